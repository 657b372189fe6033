/*
 * Holds a share record keyed by its share code and deletes it server-first. DELETE asks
 * InterFaceManager to remove the share remotely. Only when that succeeds does it drop the share
 * from ShareManager and the local database, then report success.
 */
package com.ixvizo.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.InterFaceManager;
import com.ixvizo.sdk.manger.ShareManager;

import org.json.JSONObject;

@DatabaseTable
public class Share {
    @DatabaseField(id = true)
    String sharecode;
    @DatabaseField
    String sharename;

    public String getSharecode() {
        return sharecode;
    }

    public void setSharecode(String sharecode) {
        this.sharecode = sharecode;
    }

    public String getSharename() {
        return sharename;
    }

    public void setSharename(String sharename) {
        this.sharename = sharename;
    }

    /**
     * On failure the code and message pass through unchanged and the local copies stay.
     */
    public void DELETE(final IHttpCallBack callBack) {
        InterFaceManager interFaceManager = new InterFaceManager();
        interFaceManager.deleteShare(this, new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject obj, String msg) {
                ShareManager.getInstance().deleteShare(Share.this);
                DataBaseUtil.deleteShare(Share.this);
                callBack.onSuccess(obj, msg);
            }

            @Override
            public void onFail(int code, String msg) {
                callBack.onFail(code, msg);
            }
        });
    }
}
