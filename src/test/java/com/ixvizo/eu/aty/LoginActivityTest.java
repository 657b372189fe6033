/*
 * Checks the e-mail code login: sending is enabled only once an e-mail is typed, it is held back
 * for about a minute after a send, and a code logs in only once. A new AppDriver starts before
 * each test, and the main looper's clock is moved by hand to get through the countdown.
 */
package com.ixvizo.eu.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.ixvizo.eu.AppDriver;
import com.ixvizo.eu.R;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.stubs.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The rules of the e-mail code login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String EMAIL = "ann@example.com";

    private AppDriver app;

    @Before
    public void setUp() {
        app = AppDriver.start();
    }

    @Test
    public void aCodeIsSentAtMostOnceAMinuteAndLogsInOnce() {
        LoginActivity login = app.launch(LoginActivity.class);
        EditText email = login.findViewById(R.id.login_email_edt);
        EditText code = login.findViewById(R.id.login_vcode_edt);
        Button send = login.findViewById(R.id.login_send_ver_btn);
        Button logIn = login.findViewById(R.id.login_login_btn);
        assertFalse(send.isEnabled());
        app.type(email, EMAIL);
        assertTrue(send.isEnabled());
        // Typing an e-mail enables only sending; log in waits for a code.
        assertFalse(logIn.isEnabled());

        app.click(send);
        app.waitUntil("the countdown", () -> !send.isEnabled());
        // 30 s after the send the button is still disabled; after 31 s more, 61 s in all, it is
        // enabled with its label back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(send.isEnabled());
        assertEquals("Send code", send.getText().toString());

        // The code is the one the server recorded as last sent to this address.
        String sent = CloudServer.lastCode(EMAIL);
        app.type(code, sent);
        app.click(logIn);
        app.next(ChoseProjectActivity.class);

        // the code is spent: logged out, it logs in no more
        new PublicManager().LOGOUT();
        login = app.launch(LoginActivity.class);
        app.type((EditText) login.findViewById(R.id.login_email_edt), EMAIL);
        app.type((EditText) login.findViewById(R.id.login_vcode_edt), sent);
        app.click(login.findViewById(R.id.login_login_btn));
        // The spent code is refused with a wrong-code dialog, which is answered with OK.
        app.answerDialog("The code is wrong (302)", "OK");
    }
}
