/*
 * Holds one message-block string with accessors and no other state.
 */
package com.ixvizo.sdk.model;

public class Trigger {
    String MsgBlock;

    public String getMsgBlock() {
        return MsgBlock;
    }

    public void setMsgBlock(String msgBlock) {
        MsgBlock = msgBlock;
    }
}
