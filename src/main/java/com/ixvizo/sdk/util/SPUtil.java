/*
 * Saves and reads a single string under the key "oppid" in a named private SharedPreferences file,
 * reusing one editor created in the constructor for every save.
 */
package com.ixvizo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于保存当前的Opid
 */
public class SPUtil {
    private static final String KEY_OPPID = "oppid";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SPUtil(Context context, String sp_name) {
        sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void saveOppidToSp(String oppid) {
        editor.putString(KEY_OPPID, oppid);
        // commit writes synchronously, so the value is persisted before this method returns.
        editor.commit();
    }

    public String getOppidFromSp() {
        // Falls back to an empty string if nothing has been saved under the key yet.
        return sp.getString(KEY_OPPID, "");
    }
}
