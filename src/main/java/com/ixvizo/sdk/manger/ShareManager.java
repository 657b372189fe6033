/*
 * Keeps the shares read from the database in a list held by the instance getInstance creates on
 * first use. Changes go only to the list, and shares are matched by share code, ignoring case.
 */
package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.model.Share;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {

    private static volatile ShareManager shareManager;

    private List<Share> shareList;

    public ShareManager() {
        shareList = new ArrayList<>();
    }

    /**
     * 单列模式
     */
    public static ShareManager getInstance() {
        if (shareManager == null) {
            synchronized (ShareManager.class) {
                if (shareManager == null) {
                    shareManager = new ShareManager();
                }
            }
        }
        return shareManager;
    }

    public void init() {
        readShareListFromDb();
    }

    public List<Share> readShareListFromDb() {
        shareList = DataBaseUtil.getShareList();
        return shareList;
    }


    public void addOrUpdateShareToList(Share share) {
        for (int i = 0; i < shareList.size(); i++) {
            String sharecode = shareList.get(i).getSharecode();
            // Entries with a null share code are skipped. A new share whose own code is null never
            // matches, so it is appended.
            if(sharecode!=null)
            if (shareList.get(i).getSharecode().equalsIgnoreCase(share.getSharecode())) {
                shareList.set(i, share);
                return;
            }
        }
        shareList.add(share);
    }

    public List<Share> getShareList() {
        return shareList;
    }

    public void setShareList(List<Share> shareList) {
        this.shareList = shareList;
    }

    public void deleteShare(Share share) {
        for (int i = 0; i < shareList.size(); i++) {
            String sharecode = shareList.get(i).getSharecode();
            if (sharecode != null && sharecode.equalsIgnoreCase(share.getSharecode())) {
                // Only the first share with a matching code is removed, because the loop stops
                // right after the removal.
                shareList.remove(i--);
                break;
            }
        }
    }
}
