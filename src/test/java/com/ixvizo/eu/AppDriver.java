package com.ixvizo.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvizo.eu.aty.ChoseProjectActivity;
import com.ixvizo.eu.aty.LoginActivity;
import com.ixvizo.eu.aty.ProjectActivity;
import com.ixvizo.eu.aty.SelectCharacterActivity;
import com.ixvizo.eu.aty.name.CreateAreaActivity;
import com.ixvizo.eu.aty.name.CreateProjectActivity;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.sdk.manger.ManagerManager;
import com.ixvizo.sdk.manger.ProjectManager;
import com.ixvizo.sdk.model.Manager;
import com.ixvizo.sdk.util.PhoneUtil;
import com.ixvizo.stubs.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does, for the job tests: the cloud stand-in running and empty, a phone
 * with Bluetooth LE on, screens launched as the app starts them, taps on what the user taps, and
 * bounded waits while the app's own threads work (the main looper is idled, its clock moving on,
 * between short real sleeps).
 */
public final class AppDriver {

    private static final long WAIT_MS = 15000;

    public final Application app;

    /** What an app thread threw last: Bugly's crash handler would end the JVM, this fails the test. */
    private static volatile Throwable crash;

    private AppDriver() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * For a test's @Before: the stand-in empty and serving no newer app version (a test of the
     * update prompt says otherwise), the app's singletons as after a fresh start.
     */
    public static AppDriver start() {
        CloudServer.start();
        CloudServer.reset();
        CloudServer.catalogue().getAsJsonObject("appVersion").addProperty("latest", PhoneUtil.getVersion());
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crash = e;
            e.printStackTrace();
        });
        AppDriver driver = new AppDriver();
        shadowOf(driver.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // singletons that the Application does not reload from its fresh database
        ProjectManager.getInstance().init();
        ManagerManager.getInstance().setManagerList(new ArrayList<Manager>());
        DeviceOperation.isHasDataDownload = false;
        return driver;
    }

    // ------------------------------------------------------------------------------ screens

    public <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    /** Waits until the app starts a screen, which must be the given one, and launches it. */
    public <T extends Activity> T next(Class<T> screen) {
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the app starts an activity (skipping what it asks of the system) and returns its intent. */
    public Intent nextIntent() {
        final Intent[] next = new Intent[1];
        waitUntil("a screen to start", () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Once the started screen finishes, hands its result to the screen that started it for one. */
    public void returnResult(Activity caller, Activity started) {
        waitUntil(started.getClass().getSimpleName() + " to finish", started::isFinishing);
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        idle();
    }

    /** No screen started while the main looper idles for the given app time. */
    public void assertNothingStarted(long appMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(appMs));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                fail("started " + intent.getComponent().getClassName());
            }
        }
    }

    // ------------------------------------------------------------------------------ waiting

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (moving its clock on) between short real sleeps until the condition holds. */
    public void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (crash != null) {
                throw new AssertionError("an app thread crashed", crash);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                List<String> dialogs = new ArrayList<>();
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) {
                        dialogs.add(texts(dialog));
                    }
                }
                fail("waited in vain for " + what + "; dialogs showing: " + dialogs);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // ------------------------------------------------------------------------------ taps

    /**
     * Taps the view, once its window has taken it, on the thread that runs that window (the app
     * shows some dialogs from its own threads).
     */
    public void click(final View view) {
        assertTrue("shown: " + view, view.isShown());
        assertTrue("enabled: " + view, view.isEnabled());
        waitUntil("the window to take the view", view::isAttachedToWindow);
        Looper looper = view.getHandler().getLooper();
        if (looper == Looper.getMainLooper()) {
            view.performClick();
        } else {
            final AtomicBoolean done = new AtomicBoolean();
            new Handler(looper).post(() -> {
                view.performClick();
                done.set(true);
            });
            waitUntil("the tap on its thread", done::get);
        }
        idle();
    }

    /** Idles for the given real time and fails if a new dialog shows meanwhile. */
    public void assertNoDialogFor(long realMs) {
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        long end = System.currentTimeMillis() + realMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && !before.contains(dialog)) {
                    fail("a dialog shows: " + texts(dialog));
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void type(EditText field, String text) {
        field.setText(text);
        idle();
    }

    /** Taps what shows the text on the screen: the view itself or the row holding it. */
    public void tap(Activity screen, String text) {
        idle();
        click(clickable(find(screen.getWindow().getDecorView(), text)));
    }

    /** Whether the screen shows the text. */
    public static boolean shows(Activity screen, String text) {
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    /** The dialog showing the text, once one shows. */
    public Dialog dialog(String showing) {
        final Dialog[] found = new Dialog[1];
        waitUntil("a dialog showing " + showing, () -> (found[0] = dialogShowing(showing)) != null);
        return found[0];
    }

    /** Waits for a dialog showing the text and taps the button with the other text in it. */
    public void answerDialog(String showing, String button) {
        click(clickable(find(dialog(showing).getWindow().getDecorView(), button)));
    }

    /** The top dialog among those showing the text, or null. */
    public static Dialog dialogShowing(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && texts(dialogs.get(i)).contains(text)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView()).toString();
    }

    private static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return root == root.getRootView() ? fail("nothing shows \"" + text + "\": " + texts(root)) : null;
    }

    private static View clickable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                return v;
            }
        }
        return view;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root.isShown() && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static <T> T fail(String message) {
        throw new AssertionError(message);
    }

    // ------------------------------------------------------------------------------ common paths

    /**
     * From the role choice, logs an installer or manager in with the code the stand-in mails:
     * returns the project list that the login leads to.
     */
    public ChoseProjectActivity logIn(String email) {
        SelectCharacterActivity roles = launch(SelectCharacterActivity.class);
        click(roles.findViewById(R.id.select_character_installer_or_manager_layout));
        LoginActivity login = next(LoginActivity.class);
        type((EditText) login.findViewById(R.id.login_email_edt), email);
        click(login.findViewById(R.id.login_send_ver_btn));
        waitUntil("the login code mail", () -> CloudServer.lastCode(email) != null);
        type((EditText) login.findViewById(R.id.login_vcode_edt), CloudServer.lastCode(email));
        click(login.findViewById(R.id.login_login_btn));
        return next(ChoseProjectActivity.class);
    }

    /** On the project list: creates a project of that name and opens it. */
    public ProjectActivity openNewProject(ChoseProjectActivity list, String name) {
        click(list.findViewById(R.id.chose_project_create_btn));
        CreateProjectActivity create = next(CreateProjectActivity.class);
        type((EditText) create.findViewById(R.id.create_or_modify_name_edt), name);
        click(create.findViewById(R.id.create_or_modify_complete_edt));
        waitUntil("the new project in the list", () -> shows(list, name));
        tap(list, name);
        return next(ProjectActivity.class);
    }

    /** On the project's area tab (installer): creates an area of that name. */
    public void addArea(ProjectActivity project, String name) {
        click(project.findViewById(R.id.area_add_area_btn));
        CreateAreaActivity area = next(CreateAreaActivity.class);
        type((EditText) area.findViewById(R.id.create_or_modify_name_edt), name);
        click(area.findViewById(R.id.create_or_modify_complete_edt));
        waitUntil("the area saved", area::isFinishing);
    }
}
