package com.ixvizo.eu.callback;

/**
 * The work of one sendCmd / sendHttp call. It runs on a background thread and passes the callback
 * on to the SDK (PublicManager takes it as IMsgCallBack or IHttpCallBack). An exception thrown
 * here reaches the screen as a failure with code 0.
 */
public interface RunAction {
    void run(CmdMsgCallback callback) throws Exception;
}
