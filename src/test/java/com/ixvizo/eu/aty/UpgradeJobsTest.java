package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.row;
import static com.ixvizo.eu.MeshDriver.rowShowing;
import static com.ixvizo.eu.MeshDriver.tap;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.OTAMaganer;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The firmware jobs (J1-J3) against the cloud stand-in's firmware list and the mesh stand-in's nodes. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {

    /** The cloud stand-in's firmware version for the panel and the motion sensor (catalogue) */
    private static final int LATEST = 0x1001;

    @After
    public void tearDown() throws InterruptedException {
        endSdkThreads();
        MeshDriver.reset();
        ReflectionHelpers.setStaticField(OTAMaganer.class, "otaMaganer", null);
    }

    /**
     * The SDK's threads of this test end while its singletons still hold their state: the check
     * 15 s after a firmware transfer (BridgeDevice) is woken to run now, the list reloads after a
     * version query (AreaManager) are waited for.
     */
    private static void endSdkThreads() throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                boolean check = frame.getClassName().startsWith(BridgeDevice.class.getName() + "$");
                if (check || frame.getClassName().startsWith(AreaManager.class.getName() + "$")) {
                    if (check) {
                        thread.getKey().interrupt();
                    }
                    thread.getKey().join(2000);
                    break;
                }
            }
        }
    }

    /**
     * The app is done with the nodes' replies, as it is a moment later for a user: the query has
     * wound down (stop mesh, notify; no target), the stand-in's binder thread runs none of the
     * app's work (the later replies to a query that ended early) and no device-list reload runs.
     */
    private static boolean settled() {
        return repliesHandled() && BusinessManager.getInstance().getCurrentTarget() == -1;
    }

    /** The stand-in's binder thread runs none of the app's work and no device-list reload runs. */
    private static boolean repliesHandled() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean binder = thread.getKey().getName().equals("mesh-binder");
            for (StackTraceElement frame : thread.getValue()) {
                if (binder && frame.getClassName().startsWith("com.ixvizo.sdk.")
                        || frame.getClassName().startsWith(AreaManager.class.getName() + "$")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The result dialogs shown since the first given number of dialogs */
    private static int resultDialogs(int since) {
        int shown = 0;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(since, dialogs.size())) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("Upgrade finished")) {
                shown++;
            }
        }
        return shown;
    }

    /**
     * The project screen, connected to the mesh; on its settings tab the user taps "Upgrade" and
     * allows the storage the firmware goes to: the upgrade list, once it has asked the cloud for
     * each kind's firmware and, three seconds later, the nodes for their versions.
     */
    static UpgradeListActivity openUpgradeList() {
        ProjectActivity project = MeshDriver.showProject().get();
        waitUntil("connected to the mesh", 15000, () -> MeshStandIn.connectedNode() != null
                && OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED);
        project.findViewById(R.id.project_tab_set_layout).performClick();
        MeshDriver.idle();
        project.findViewById(R.id.set_upgrade_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(project).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        project.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        UpgradeListActivity list = next(UpgradeListActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("the list checked", 15000, () -> MeshDriver.dialog() == null
                || !texts(MeshDriver.dialog().getWindow().getDecorView()).contains("Check for updates"));
        waitUntil("the nodes' replies handled", 5000, UpgradeJobsTest::settled);
        return list;
    }

    private static String rows(UpgradeListActivity list) {
        return texts((RecyclerView) list.findViewById(R.id.recyclerview));
    }

    @Test
    public void j1_whichDevicesNeedAFirmwareUpdate() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        installed(MeshNode.Kind.CCT_LIGHT, hall);
        installed(MeshNode.Kind.PANEL, hall);
        // the sensor was upgraded from another phone: the app still holds its old version
        MeshNode sensor = installed(MeshNode.Kind.MOTION_SENSOR, hall);
        sensor.setVersion(LATEST);

        UpgradeListActivity list = openUpgradeList();
        // one row per kind that has newer firmware, with the cloud's version: the panel only
        assertEquals("Smart switch, 4 keys\nSKU:02000307\n" + LATEST + "\nOne by one\nUpgrade all\n", rows(list));
    }

    @Test
    public void j2_upgradeAllDevicesOfOneType() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // the light is the node in best reach: the phone links to it
        installed(MeshNode.Kind.CCT_LIGHT, hall).setRssi(-40);
        MeshNode hallSensor = installed(MeshNode.Kind.MOTION_SENSOR, hall);
        MeshNode officeSensor = installed(MeshNode.Kind.MOTION_SENSOR, area("Office"));
        UpgradeListActivity list = openUpgradeList();

        row(list.findViewById(R.id.recyclerview), 0).findViewById(R.id.item_upgrade_all_btn).performClick();
        next(UpgradeActivity.class);
        Dialog done = dialogWith("Upgrade finished", 60000);
        assertEquals(LATEST, hallSensor.getVersion());
        assertEquals(LATEST, officeSensor.getVersion());
        assertEquals(LATEST, MeshDriver.device(hallSensor).getVersion());
        assertEquals(LATEST, MeshDriver.device(officeSensor).getVersion());

        // back on the list, checked again: nothing is left to upgrade
        tap(done, R.id.dialog_left_btn);
        waitUntil("the list checked again", 15000, () -> rows(list).contains("No devices")
                || ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 0);
        waitUntil("the nodes' replies handled", 5000, UpgradeJobsTest::settled);
    }

    @Test
    public void j3_upgradeOneDeviceWithAPanelsActivationAfterAMeshUpgrade() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode hallSensor = installed(MeshNode.Kind.MOTION_SENSOR, hall);
        MeshNode doorSensor = installed(MeshNode.Kind.MOTION_SENSOR, hall);
        MeshNode door = installed(MeshNode.Kind.PANEL, hall);
        MeshNode window = installed(MeshNode.Kind.PANEL, hall);
        UpgradeListActivity list = openUpgradeList();
        RecyclerView kinds = list.findViewById(R.id.recyclerview);

        // first, in the same run of the app, all motion sensors through the mesh
        int before = ShadowDialog.getShownDialogs().size();
        rowShowing(kinds, "SKU:02000201").findViewById(R.id.item_upgrade_all_btn).performClick();
        next(UpgradeActivity.class);
        Dialog meshDone = dialogWith("Upgrade finished", 60000);
        assertEquals(LATEST, hallSensor.getVersion());
        assertEquals(LATEST, doorSensor.getVersion());
        waitUntil("the nodes' replies handled", 5000, UpgradeJobsTest::settled);
        assertEquals(1, resultDialogs(before));
        tap(meshDone, R.id.dialog_left_btn);
        waitUntil("the list checked again", 15000, () -> !rows(list).contains("SKU:02000201"));
        waitUntil("the nodes' replies handled", 5000, UpgradeJobsTest::settled);

        // panels are upgraded one by one: the devices of that kind, then the panel's activation steps
        rowShowing(kinds, "SKU:02000307").findViewById(R.id.item_upgrade_separate_btn).performClick();
        UpgradeSeparateActivity panels = next(UpgradeSeparateActivity.class);
        waitUntil("the panels listed", 5000, () -> texts(panels.getWindow().getDecorView()).contains("2 devices need an upgrade"));
        rowShowing(panels.findViewById(R.id.recyclerview), door.getMac()).findViewById(R.id.item_separate_upgrade_btn).performClick();
        SmartSwitchActivationActivity activation = next(SmartSwitchActivationActivity.class);
        assertTrue(texts(activation.getWindow().getDecorView()).contains("Step 3"));
        before = ShadowDialog.getShownDialogs().size();
        activation.findViewById(R.id.ss_activation_next_btn).performClick();
        UpgradeActivity upgrade = next(UpgradeActivity.class);
        Dialog done = dialogWith("Upgrade finished", 60000);
        // one result, once the transfer is over and the panel's new version read and recorded
        assertTrue(texts(upgrade.getWindow().getDecorView()).contains("Transferring the firmware 100%"));
        assertEquals(LATEST, door.getVersion());
        assertEquals(LATEST, DataBaseUtil.getDeviceByMac(door.getMac()).getVersion());
        assertEquals(LATEST, MeshDriver.device(door).getVersion());
        assertEquals(0x1000, window.getVersion());
        waitUntil("the nodes' replies handled", 5000, UpgradeJobsTest::repliesHandled);
        assertEquals(1, resultDialogs(before));

        // back on the panels' list: one is left
        tap(done, R.id.dialog_left_btn);
        waitUntil("the list of panels checked again", 5000, () -> texts(panels.getWindow().getDecorView()).contains("1 devices need an upgrade"));
    }

    @Test
    public void aDeviceNeedsAnUpdateOnlyWhenTheCloudHasAHigherVersion() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode older = installed(MeshNode.Kind.PANEL, hall, LATEST - 1);
        installed(MeshNode.Kind.PANEL, hall, LATEST);
        installed(MeshNode.Kind.MOTION_SENSOR, hall, LATEST + 1);
        // the cloud has no firmware for this kind
        installed(MeshNode.Kind.CCT_LIGHT, hall, 0);

        PublicManager app = new PublicManager();
        app.IGET_ALL_SKU_VERSIONS(null);
        waitUntil("the cloud's versions", 5000, () -> app.GET_SKU_CLOUD_VERSION(MeshNode.Kind.PANEL.cls, MeshNode.Kind.PANEL.sku) == LATEST
                && app.GET_SKU_CLOUD_VERSION(MeshNode.Kind.MOTION_SENSOR.cls, MeshNode.Kind.MOTION_SENSOR.sku) == LATEST);
        assertEquals(0, app.GET_SKU_CLOUD_VERSION(MeshNode.Kind.CCT_LIGHT.cls, MeshNode.Kind.CCT_LIGHT.sku));
        List<String> needUpdate = new ArrayList<>();
        CountDownLatch listed = new CountDownLatch(1);
        app.GET_OTA_LIST(false, new IMsgCallBack() {
            @Override
            public void onSuccess(int code, String content, List<?> devices) {
                for (Object device : devices) {
                    needUpdate.add(((BaseControlDevice) device).getMac());
                }
                listed.countDown();
            }

            @Override
            public void onFail(int code, String content, List<?> devices) {
            }
        });
        assertTrue(listed.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(older.getMac()), needUpdate);
    }
}
