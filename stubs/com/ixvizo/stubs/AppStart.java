/*
 * STAND-IN FOR THE ANDROID HOST - not part of the app.
 *
 * Starts the app the way Android would, under Robolectric: the manifest's Application
 * (IxvizoEuApp) is created, then the manifest's launcher activity is launched on a phone with
 * Bluetooth LE switched on and a few factory-new mesh nodes powered nearby (one of each kind the
 * app handles, see MeshStandIn), so that a person following the start can add them. It prints the activity shown with its visible texts (and those of any
 * dialog or toast), then follows the app as it moves on by itself: each activity the app starts is
 * launched in turn and printed, until nothing changes for a while or the time runs out.
 *
 * Before the Application is created, the cloud stand-in (CloudServer) is set going and the app's
 * two base URLs (system properties ixvizo.baseUrl, ixvizo.baseUrlForNoMain) point at it. The mail
 * it would send (a login code, share codes, project info) comes out as "MAIL to=... subject=...
 * body=..." lines among the screens, as it is sent.
 *
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dixvizo.start.seconds=N sets how long it follows the app; default 30 seconds of app time)
 */
package com.ixvizo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final long STEP_MS = 250;

    private String lastScreen = "";

    /** Runs before Robolectric creates the Application. */
    @BeforeClass
    public static void startCloud() {
        CloudServer.start();
        System.out.println("== cloud stand-in at " + CloudServer.baseUrl());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== Application " + app.getClass().getName() + " created");

        // a phone with Bluetooth LE, switched on
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // factory-new mesh nodes in range, waiting to be added
        MeshStandIn.install();
        for (MeshNode node : MeshStandIn.power(MeshNode.Kind.values())) {
            System.out.println("== powered a factory-new " + node.kind + " node, " + node.address);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = launchActivity(launch);

        long limitMs = Long.getLong("ixvizo.start.seconds", 30) * 1000;
        long quietMs = 0;
        for (long t = 0; t < limitMs && quietMs < 10000; t += STEP_MS) {
            Thread.sleep(50); // the app's own worker threads run in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));

            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                current = launchActivity(next);
                quietMs = 0;
            } else if (next != null) {
                System.out.println("   (asks the system: " + next.getAction() + ")");
            }
            quietMs = print(current) ? 0 : quietMs + STEP_MS;
        }
        System.out.println("== end: " + current.getClass().getSimpleName() + " is shown");
    }

    private Activity launchActivity(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        print(activity);
        return activity;
    }

    /** Prints the screen when it differs from the one printed last; true if it did. */
    private boolean print(Activity activity) {
        StringBuilder screen = new StringBuilder();
        screen.append("== ").append(activity.getClass().getSimpleName())
                .append(activity.isFinishing() ? " (finishing)" : "").append('\n');
        appendTexts(activity.getWindow().getDecorView(), "   ", screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                screen.append("   [dialog]\n");
                appendTexts(dialog.getWindow().getDecorView(), "      ", screen);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            screen.append("   [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        String text = screen.toString();
        if (text.equals(lastScreen)) {
            return false;
        }
        lastScreen = text;
        System.out.print(text);
        return true;
    }

    private static void appendTexts(View view, String indent, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(indent).append(text.toString().trim().replace("\n", " / ")).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            for (View child : children) {
                appendTexts(child, indent, out);
            }
        }
    }
}
