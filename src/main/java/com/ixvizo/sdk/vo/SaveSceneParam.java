/*
 * Keeps the group number, scene number and result callback of the latest room scene save, so that
 * save can be sent again after a failure.
 */
package com.ixvizo.sdk.vo;

import com.ixvizo.sdk.bleinterface.IMsgCallBack;

/**
 * 最近一次房间保存场景的参数，失败后重试用
 */
public class SaveSceneParam {
    private int gpNo;
    private int scene;
    private IMsgCallBack callBack;

    public int getGpNo() {
        return gpNo;
    }

    public void setGpNo(int gpNo) {
        this.gpNo = gpNo;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setCallBack(IMsgCallBack callBack) {
        this.callBack = callBack;
    }
}
