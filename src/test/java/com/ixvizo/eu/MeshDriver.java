package com.ixvizo.eu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvizo.eu.aty.AuthorizeActivity;
import com.ixvizo.eu.aty.ChoseProjectActivity;
import com.ixvizo.eu.aty.ProjectActivity;
import com.ixvizo.eu.aty.WelcomeActivity;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.DeviceFactory;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.BLEReceiver;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.OPScanAdapter;
import com.ixvizo.sdk.manger.TransManger;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.BLEPacketUtil;
import com.ixvizo.sdk.util.FastPacketUtil;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The mesh jobs' test helper: the stand-in's nodes in a project that already holds them, waits
 * bounded in real time (the app's SDK threads run in real time), the screens the app starts, and
 * the reset of the SDK's BLE singletons between tests.
 */
public final class MeshDriver {

    private static int nextShortId = 2;

    private MeshDriver() {
    }

    /**
     * The app starts for the first time (it takes the basic data: trigger tables, templates), an
     * installer logs in and opens a new project, all through the screens against the cloud
     * stand-in: the project screen (areas tab) is shown.
     */
    public static ProjectActivity openProject() {
        AppDriver driver = AppDriver.start();
        driver.launch(WelcomeActivity.class);
        driver.next(AuthorizeActivity.class);
        ChoseProjectActivity projects = driver.logIn("installer@example.com");
        ProjectActivity project = driver.openNewProject(projects, "Office");
        MeshStandIn.install();
        return project;
    }

    /**
     * An installer logged in, with a project opened and left again: its areas and devices can now
     * be set up, then showProject() opens it once more.
     */
    public static void logIn() {
        openProject().finish();
        idle();
    }

    /** The project screen, as opening the chosen project shows it */
    public static ActivityController<ProjectActivity> showProject() {
        ActivityController<ProjectActivity> project = Robolectric.buildActivity(ProjectActivity.class).setup();
        idle();
        return project;
    }

    /** The open project's mesh password, as the app keeps it */
    public static String password() {
        return (String) SPUtils.get("newpwd", "");
    }

    /** An area of the open project, as "create area" makes it. */
    public static Room area(String name) throws Exception {
        Room room = new Room(name);
        CountDownLatch done = new CountDownLatch(1);
        room.CREATE(latch(done));
        await(done);
        return room;
    }

    /**
     * A node that was added to the project earlier: on the project's network with a short id, in
     * the app's device list, and in the area given (null: none).
     */
    public static MeshNode installed(MeshNode.Kind kind, Room area) throws Exception {
        return installed(kind, area, -1);
    }

    /** As installed(kind, area), on the given firmware version (-1: the node's own) */
    public static MeshNode installed(MeshNode.Kind kind, Room area, int version) throws Exception {
        int shortId = nextShortId++;
        MeshNode node = MeshStandIn.power(kind).joinNetwork(password(), shortId);
        if (version >= 0) {
            node.setVersion(version);
        }
        BaseControlDevice device = DeviceFactory.getInstance().getDevice(kind.sku, kind.cls);
        device.setProductClass(kind.cls);
        device.setProductSku(kind.sku);
        device.setVersion((short) node.getVersion());
        device.setShortID((short) shortId);
        device.setMac(node.getMac());
        device.setDeviceDefaultName();
        if (area != null) {
            device.setRoom(area);
            node.joinGroup(area.getGpNo());
        }
        DataBaseUtil.saveBleDevice(device, true, null);
        CountDownLatch done = new CountDownLatch(1);
        AreaManager.getInstance().init(new IMsgCallBack() {
            @Override
            public void onSuccess(int code, String content, List<?> data) {
                DeviceManager.getInstance().initBleList(latch(done));
            }

            @Override
            public void onFail(int code, String content, List<?> data) {
            }
        });
        await(done);
        return node;
    }

    /**
     * A node on the project's network that the app does not know: it was added from another phone,
     * or the app lost it.
     */
    public static MeshNode lost(MeshNode.Kind kind) {
        return MeshStandIn.power(kind).joinNetwork(password(), nextShortId++);
    }

    /** The app's device of a node */
    public static BaseControlDevice device(MeshNode node) {
        for (BaseControlDevice d : DeviceManager.getInstance().getBleList(false)) {
            if (d.getMac().equalsIgnoreCase(node.getMac())) {
                return d;
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds, for at most ms of real time. */
    public static void waitUntil(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                StringBuilder dialogs = new StringBuilder();
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing()) {
                        dialogs.append(" [").append(texts(d.getWindow().getDecorView()).replace('\n', ' ')).append(']');
                    }
                }
                fail("still waiting for: " + what + "; dialogs showing:" + dialogs);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * As waitUntil, while the app's clock runs on (10 s of app time a real second): for what
     * waits out the app's own timeouts (an unanswered command fails after 3 to 5 s).
     */
    public static void waitAdvancing(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("still waiting for: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the next activity the app starts (waiting up to 10 s for it) and returns it. */
    public static <T extends Activity> T next(Class<T> expected) {
        return next(expected, 10000);
    }

    /** Launches the next activity the app starts (waiting up to ms for it) and returns it. */
    public static <T extends Activity> T next(Class<T> expected, long ms) {
        Intent[] started = new Intent[1];
        waitUntil(expected.getSimpleName() + " started", ms,
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            fail("started " + started[0].getComponent().getClassName() + " instead of " + expected.getName());
        }
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Whether the app has started a screen that is not launched yet */
    public static boolean screenStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** The dialog shown last, if it is showing */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a dialog showing the text and returns it. */
    public static Dialog dialogWith(String text, long ms) {
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog saying " + text, ms, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps a button of a dialog */
    public static void tap(Dialog dialog, int id) {
        View button = dialog.findViewById(id);
        assertNotNull(button);
        button.performClick();
        idle();
    }

    /** The visible texts under a view, one a line */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row view of a list at a position, laid out as on screen */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The row of a list that shows the text (a device's MAC, say) */
    public static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + texts(list));
    }

    /** The texts of a list's rows, laid out as on screen */
    public static String texts(RecyclerView list) {
        layOut(list);
        return texts((View) list);
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Back to a phone without the mesh: the stand-in's nodes are gone and the SDK's BLE
     * singletons start afresh with the next test's application.
     */
    public static void reset() {
        MeshStandIn.reset();
        nextShortId = 2;
        // the link is let go, and a connection watchdog still counting does nothing more
        OPGATTAdapter gatt = OPGATTAdapter.getInstance();
        gatt.setGattConnectStateType(OPGATTAdapter.STATE_BREAK_CONNECT_MANNUAL);
        gatt.disConnect();
        stop(ReflectionHelpers.getField(gatt, "checkGattThread"));
        // a scan still waiting for adverts gives up without a word (it would report to the next
        // test's empty singletons)
        OPScanAdapter scanner = OPScanAdapter.getInstance();
        scanner.stopBlescan();
        ReflectionHelpers.setField(scanner, "isCheckingScanList", true);
        stop(ReflectionHelpers.getField(scanner, "scanThread"));
        ReflectionHelpers.setStaticField(BusinessManager.class, "businessManager", null);
        // no business running: a task of the last test still sleeping finds nothing of its own
        BusinessManager.getInstance().setCurrentTarget(-1);
        BusinessManager.getInstance().setCurrentBusiness(-1);
        ReflectionHelpers.setStaticField(OPGATTAdapter.class, "opGattAdapter", null);
        ReflectionHelpers.setStaticField(OPGATTAdapter.class, "mBluetoothGatt", null);
        ReflectionHelpers.setStaticField(OPGATTAdapter.class, "servicetype", 0);
        OPGATTAdapter.connectDevice = null;
        ReflectionHelpers.setStaticField(OPScanAdapter.class, "mOpScanAdapter", null);
        ReflectionHelpers.setStaticField(DeviceManager.class, "mDeviceManger", null);
        ReflectionHelpers.setStaticField(BLEReceiver.class, "mBleReceiver", null);
        ReflectionHelpers.setStaticField(AreaManager.class, "areaManager", null);
        ReflectionHelpers.setStaticField(FastPacketUtil.class, "hasLastTL", false);
        synchronized (TransManger.class) {
            TransManger.TransArray.clear();
        }
        Object packets = ReflectionHelpers.getStaticField(BLEPacketUtil.class, "pi");
        ReflectionHelpers.callInstanceMethod(packets, "reset");
        if (BLEApplication.TransHandler != null) {
            BLEApplication.TransHandler.removeCallbacksAndMessages(null);
        }
        // a ButterKnife click waits for its "enable again" on the main looper; a test that ends
        // right after a tap would leave every later ButterKnife click ignored
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Wakes a thread of the app's that is waiting out a timer, and lets it finish. */
    private static void stop(Thread thread) {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A callback that counts the latch down on success */
    public static IMsgCallBack latch(CountDownLatch done) {
        return new IMsgCallBack() {
            @Override
            public void onSuccess(int code, String content, List<?> data) {
                done.countDown();
            }

            @Override
            public void onFail(int code, String content, List<?> data) {
            }
        };
    }

    private static void await(CountDownLatch done) throws InterruptedException {
        if (!done.await(10, TimeUnit.SECONDS)) {
            fail("the app's lists did not reload");
        }
        idle();
    }
}
