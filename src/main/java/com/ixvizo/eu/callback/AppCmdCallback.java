package com.ixvizo.eu.callback;

import org.json.JSONObject;

import java.util.List;

/**
 * The two result callbacks a screen hands to sendCmd / sendHttp. CmdMsgCallback calls them on the
 * UI thread.
 */
public interface AppCmdCallback {

    /**
     * Result of a Bluetooth command. objects carries what the SDK reports with it, e.g. the
     * devices that failed.
     */
    interface Callback {
        void success(int succode, String content, List<?> objects);

        void fail(int failcode, String content, List<?> objects);
    }

    /**
     * Result of an HTTP request to the cloud. For codes 104 and 131 CmdMsgCallback shows its own
     * dialog and fail is not called.
     */
    interface CallHttp {
        void success(JSONObject obj, String msg);

        void fail(int code, String msg);
    }
}
