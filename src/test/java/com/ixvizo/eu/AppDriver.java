package com.ixvizo.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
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
import com.ixvizo.eu.aty.name.CreateShareNameActivity;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.DeviceFactory;
import com.ixvizo.sdk.device.PanelVirtualAPP;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.manger.IftttManager;
import com.ixvizo.sdk.manger.ManagerManager;
import com.ixvizo.sdk.manger.ProjectManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.model.IftttMotion;
import com.ixvizo.sdk.model.Manager;
import com.ixvizo.sdk.model.Room;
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
        awaitLastTestsThreads();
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

    /**
     * The app's threads left by the last test (a download's join, a list reload, a logout after
     * the server's answer) end before this one begins, or they would work on its fresh state.
     * A thread that loops on a Looper for good does not count.
     */
    private static void awaitLastTestsThreads() {
        long end = System.currentTimeMillis() + 25000;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                boolean app = false;
                boolean looping = false;
                for (StackTraceElement frame : thread.getValue()) {
                    String name = frame.getClassName();
                    app |= (name.startsWith("com.ixvizo.sdk.") || name.startsWith("com.ixvizo.eu.")
                            || name.startsWith("com.renvinix.")) && !name.startsWith("com.ixvizo.eu.AppDriver");
                    looping |= name.equals("android.os.Looper");
                }
                busy |= app && !looping && thread.getKey() != Thread.currentThread();
            }
            if (!busy) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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
        int mails = CloudServer.outbox().size();
        click(login.findViewById(R.id.login_send_ver_btn));
        waitUntil("the login code mail", () -> CloudServer.outbox().size() > mails);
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

    /** seedDevice into the open project's area of that name, the short id from the MAC's tail (12 hex digits). */
    public BaseControlDevice addProvisionedDevice(String area, int cls, int sku, String mac) {
        for (Room room : AreaManager.getInstance().getAreaList()) {
            if (room.getAreaName().equals(area)) {
                return seedDevice((short) cls, (short) sku, (short) Integer.parseInt(mac.substring(8), 16), mac, room);
            }
        }
        throw new AssertionError("no area " + area);
    }

    /** On the project's share tab (installer): shares every area and device, but the areas left out, under that name. */
    public void addShare(ProjectActivity project, String name, String... leftOut) {
        click(project.findViewById(R.id.project_tab_share_tv));
        click(project.findViewById(R.id.share_add_share_btn));
        if (dialogShowing("Upload it now?") != null) {
            answerDialog("Upload it now?", "Yes");
        }
        CreateShareNameActivity share = next(CreateShareNameActivity.class);
        type((EditText) share.findViewById(R.id.create_or_modify_name_edt), name);
        click(share.findViewById(R.id.create_or_modify_complete_edt));
        AlertDialog choose = (AlertDialog) dialog("Areas and devices to share");
        for (String area : leftOut) {
            for (int i = 0; i < choose.getListView().getCount(); i++) {
                if (area.equals(choose.getListView().getItemAtPosition(i))) {
                    shadowOf(choose.getListView()).performItemClick(i);
                }
            }
        }
        click(choose.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("the share listed", () -> shows(project, name));
    }

    // ------------------------------------------------------------------------------ local data

    /**
     * Stores a device as the app does once provisioning has found it (BLEReceiver: the factory's
     * type for its SKU, default name, online, listed and saved) and, given an area, adds it to that
     * area as the app does once the device has joined (BaseControlDevice.JOIN_ROOM): the local data
     * that upload and download carry, without the mesh.
     */
    public BaseControlDevice seedDevice(short cls, short sku, short shortId, String mac, Room area) {
        BaseControlDevice device = DeviceFactory.getInstance().getDevice(sku, cls);
        device.setProductClass(cls);
        device.setProductSku(sku);
        device.setShortID(shortId);
        device.setMac(mac);
        device.setDeviceDefaultName();
        device.setOnline(true);
        device.dealSeifBusiness();
        DeviceManager.getInstance().addBleDeviceToList(device);
        DataBaseUtil.saveBleDevice(device, true, null);
        if (area != null) {
            final AtomicBoolean joined = new AtomicBoolean();
            area.CHOOSE();
            device.JOIN_ROOM(new IMsgCallBack() {
                @Override
                public void onSuccess(int code, String status, List<?> data) {
                    joined.set(true);
                }

                @Override
                public void onFail(int code, String status, List<?> data) {
                }
            });
            waitUntil("the device in its area", joined::get);
        }
        return device;
    }

    /**
     * Stores a scene of the light's area as the app does once the light has taken it
     * (BusinessManager.setIfttt for a custom scene on the area's first app button): the rule and
     * its rule-device row.
     */
    public void seedScene(BaseControlDevice light) {
        Button button = null;
        for (BaseControlDevice device : DeviceManager.getInstance().getBleList(true)) {
            if (device instanceof PanelVirtualAPP && device.getRoom().getRoomId().equals(light.getRoom().getRoomId())) {
                button = ((PanelVirtualAPP) device).getButtons().get(0);
            }
        }
        // what IftttFactory gives a light for this template
        Ifttt rule = new IftttMotion();
        rule.setRuleInstID(1);
        rule.setRuleTmp1ID(IftttManager.MODEL_ID_11);
        rule.setDoId(12);
        rule.setGroupNo(button.getGpNo());
        rule.setMsgId(button.getMsgType());
        rule.setPara(button.getContent());
        rule.setBright(80);
        rule.saveToByteMsg();
        rule.setJsonIfttt();
        DataBaseUtil.saveIfttt(rule, true, null);
        DeviceIfttt link = new DeviceIfttt();
        link.setDeviceShortId(light.getShortID());
        link.setGpNo(rule.getGroupNo());
        link.setRuleInstID(rule.getRuleInstID());
        link.setMsgType(button.getMsgType());
        link.setContent(button.getContent());
        DataBaseUtil.saveBaseControlDeviceIfttt(link, true, null);
    }
}
