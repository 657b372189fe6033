package com.ixvizo.eu.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.ixvizo.eu.AppDriver;
import com.ixvizo.eu.R;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.stubs.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher's gates before any screen of the account. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = AppDriver.start();
    }

    @Test
    public void launcherShowsTheVersion() throws Exception {
        Intent launch = app.app.getPackageManager().getLaunchIntentForPackage(app.app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        TextView version = (TextView) welcome.findViewById(R.id.welcome_version_txt);
        assertEquals("Version 1.0", version.getText().toString());
    }

    @Test
    public void bluetoothRefusedAtTheStartIsAskedForOnceAndTheStartGoesOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The stored consent flag is set before launch so that the start gets past it and reaches
        // the Bluetooth check.
        SPUtils.put("user_agree_authorize", true);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app.app, WelcomeActivity.class)).setup();
        Intent prompt = shadowOf(app.app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());

        // the user refuses: the screen comes back from the prompt
        welcome.pause();
        shadowOf(welcome.get()).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        welcome.resume();
        // Nothing is queued right after the refusal, so the enable request is not made a second
        // time; the move to SelectCharacterActivity comes later, and no other screen opens in the
        // 5 s after it.
        assertNull(shadowOf(app.app).peekNextStartedActivity());
        app.next(SelectCharacterActivity.class);
        app.assertNothingStarted(5000);
    }

    @Test
    public void aVersionTheServerNoLongerAcceptsStopsAtTheUpgradeDialog() {
        CloudServer.catalogue().getAsJsonObject("appVersion").addProperty("lowestUsable", "2");
        SPUtils.put("user_agree_authorize", true);
        WelcomeActivity welcome = app.launch(WelcomeActivity.class);
        app.dialog("This version of the app can no longer be used: please update it (918)");
        app.assertNothingStarted(5000);
        app.answerDialog("(918)", "Exit the app");
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aTokenReplacedByAnotherLoginEndsTheSessionAtTheStart() {
        SPUtils.put("user_agree_authorize", true);
        app.logIn("ann@example.com");
        CloudServer.user("ann@example.com").token = "of-a-login-on-another-phone";
        app.launch(WelcomeActivity.class);
        app.dialog("Your login has expired: please log in again (104)");
        // the answer 104 itself logs the app out (a second later, while the dialog shows)
        app.waitUntil("the logout", () -> "".equals(SPUtils.get("token", "x")));
        app.answerDialog("(104)", "OK");
        app.next(SelectCharacterActivity.class);
    }
}
