/*
 * Builds activities of a minimal BaseFragmentActivity subclass through Robolectric and checks two
 * behaviours. A data-change broadcast from one screen reaches every live screen with its tag and
 * Bundle, the sender included, and stops reaching a screen once it is destroyed. The default left
 * button of the title bar finishes the screen. Screen records the last broadcast it handled in two
 * package-visible fields that the tests read.
 */
package com.renvinix.znlib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.renvinix.znlib.R;
import com.renvinix.znlib.widget.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What every screen rests on: the data-change broadcast between screens, and the title bar's back button. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen whose page is just the title bar. */
    public static class Screen extends BaseFragmentActivity {
        /**
         * -100 is a tag no test sends, so a screen that never handled a broadcast fails the tag
         * assertions.
         */
        int lastTag = -100;
        /**
         * Stays null until a broadcast is handled; the second broadcast passes null, so it may be
         * null afterwards.
         */
        Bundle lastBundle;

        @Override
        public void initView() {
            // The page is built in code, and the id lets the second test find the title bar with
            // findViewById.
            TitleView title = new TitleView(this);
            title.setId(R.id.title);
            setContentView(title);
        }

        @Override
        public void initData() {
        }

        @Override
        public void initTitleBar() {
            // The second test reads this text back from R.id.title_text before clicking.
            setTitle("Screen");
            // Wires the left button that defaultLeftButtonClosesTheScreen clicks and expects to
            // finish the activity.
            setLeftButtonDefaultClick();
        }

        @Override
        public void initEvent() {
        }

        @Override
        public void dataChangeHander(int tag, Bundle bundle) {
            // Overwrites on each call, so only the most recent broadcast is visible to the
            // assertions.
            lastTag = tag;
            lastBundle = bundle;
        }
    }

    @Test
    public void dataChangeBroadcastReachesOtherScreensWithItsTagUntilTheyAreDestroyed() {
        Screen sender = Robolectric.buildActivity(Screen.class).setup().get();
        ActivityController<Screen> receiverCtl = Robolectric.buildActivity(Screen.class).setup();
        Screen receiver = receiverCtl.get();

        Bundle extras = new Bundle();
        extras.putString("name", "Kitchen");
        sender.sendDataChangeBroadcast(6, extras);
        // The fields are only read after the main looper has run its pending tasks, so any
        // delivery posted there has happened.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, receiver.lastTag);
        assertEquals("Kitchen", receiver.lastBundle.getString("name"));
        assertEquals(6, sender.lastTag); // the sender is a screen too

        // Once the receiver is destroyed, its lastTag must stay 6 while the still-live sender
        // moves to 18.
        receiverCtl.pause().stop().destroy();
        // A null Bundle is sent here; the sender's handler records it without the test reading it.
        sender.sendDataChangeBroadcast(18, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, receiver.lastTag);
        assertEquals(18, sender.lastTag);
    }

    @Test
    public void defaultLeftButtonClosesTheScreen() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        TitleView title = (TitleView) screen.findViewById(R.id.title);
        assertEquals("Screen", ((TextView) title.findViewById(R.id.title_text)).getText().toString());
        assertFalse(screen.isFinishing());

        // performClick runs the listener set by setLeftButtonDefaultClick synchronously, so
        // isFinishing can be checked right after.
        title.findViewById(R.id.title_left_btn).performClick();

        assertTrue(screen.isFinishing());
    }
}
