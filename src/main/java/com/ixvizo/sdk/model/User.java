/*
 * Represents an account and mirrors it into preferences. CREATE_OR_UPDATE_USER writes the row
 * through DataBaseUtil, then stores or blanks credentials in SPUtils according to the level.
 */
package com.ixvizo.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.util.SPUtils;

/**
 * Stored by IxvizoId. InstallerId has no DatabaseField, so it is never written to the DB and lives
 * only in preferences.
 */
@DatabaseTable
public class User {
    /**
     * Values held in Level; only installer and manager keep their credentials in preferences.
     */
    public static final int TYPE_INSTALLER = 0;
    public static final int TYPE_MANAGER = 1;
    public static final int TYPE_USER = 2;

    @DatabaseField(id = true)
    private String IxvizoId;

    @DatabaseField
    private String IxvizoToken;

    @DatabaseField
    private boolean isNew;

    @DatabaseField
    private int Level;

    @DatabaseField
    private String email;

    private String InstallerId;

    public String getIxvizoId() {
        return IxvizoId;
    }

    public void setIxvizoId(String ixvizoId) {
        IxvizoId = ixvizoId;
    }

    public String getIxvizoToken() {
        return IxvizoToken;
    }

    public void setIxvizoToken(String ixvizoToken) {
        IxvizoToken = ixvizoToken;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInstallerId() {
        return InstallerId;
    }

    public void setInstallerId(String installerId) {
        InstallerId = installerId;
    }

    /**
     * Saves first, then updates preferences. Installer or manager: id, token, level, email and
     * installer id are stored. Any other level: id, token and email are blanked, user_type still
     * records the level, and installer_oppid keeps whatever was stored before.
     */
    public void CREATE_OR_UPDATE_USER() {
        DataBaseUtil.saveUser(this);
        if (getLevel() == TYPE_INSTALLER || getLevel() == TYPE_MANAGER) {
            SPUtils.put("oppid", getIxvizoId());
            SPUtils.put("token", getIxvizoToken());
            SPUtils.put("user_type", getLevel());
            SPUtils.put("user_email", getEmail());
            SPUtils.put("installer_oppid", getInstallerId());
        } else {
            SPUtils.put("oppid", "");
            SPUtils.put("token", "");
            SPUtils.put("user_type", getLevel());
            SPUtils.put("user_email", "");
        }
    }
}
