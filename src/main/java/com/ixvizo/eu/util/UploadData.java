package com.ixvizo.eu.util;

import com.ixvizo.sdk.manger.PublicManager;

/**
 * Whether the project data must be uploaded before a new area is created.
 */
public class UploadData {
    /**
     * Time of the last failed upload (set by the caller). After a failure the upload is not
     * forced again for UPLOAD_INTERVAL, so a bad connection does not block creating areas.
     */
    public static long timeStamp = 0;

    public static final long UPLOAD_INTERVAL = 10 * 60 * 1000;

    /**
     * True when the local data is newer than the cloud's (PublicManager.GET_IS_DATA_NEED_UPDATE,
     * never for end users) and the last failed upload is at least UPLOAD_INTERVAL ago.
     */
    public static boolean isUpload(long currentTime) {
        if (!new PublicManager().GET_IS_DATA_NEED_UPDATE()) {
            return false;
        }
        return currentTime - timeStamp >= UPLOAD_INTERVAL;
    }
}
