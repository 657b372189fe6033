package com.ixvizo.eu.util;

import android.app.Activity;
import android.content.Intent;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.SelectCharacterActivity;
import com.ixvizo.sdk.manger.PublicManager;

/**
 * 退出登录
 */
public class LogoutUtil {

    /**
     * Clears the session, then starts the role choice as the only screen of a new task, so Back
     * cannot return to the screens of the logged-out account.
     */
    public void logout(Activity activity) {
        if (activity == null) {
            return;
        }
        new PublicManager().LOGOUT();
        Intent intent = new Intent(activity, SelectCharacterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
