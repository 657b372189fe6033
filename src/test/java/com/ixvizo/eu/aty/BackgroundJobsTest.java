package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.util.ActivityBackgroundUtil;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.OPScanAdapter;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.service.DeleteDeviceService;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.stubs.CloudServer;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app's background work (L): queued deletions retried, Bluetooth switched off, the background exit. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @After
    public void tearDown() {
        MeshDriver.reset();
        ReflectionHelpers.setStaticField(DeleteDeviceService.class, "needDeleteDeviceList", new ArrayList<>());
        ActivityBackgroundUtil.IS_BACKGROUND = false;
    }

    /** The MACs of the devices that the project holds on the cloud */
    private static List<String> cloudDevices() {
        List<String> macs = new ArrayList<>();
        for (CloudServer.Device device : CloudServer.project((String) SPUtils.get("opcode", "")).devices) {
            macs.add(device.mac);
        }
        return macs;
    }

    @Test
    public void l_deleteDeviceServiceRetriesTheQueuedDeletions() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall);
        MeshNode panel = installed(MeshNode.Kind.PANEL, hall);
        // the project screen starts the retry service and connects to the mesh; the user opens the hall
        AreaActivityTest.openFirstArea();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeleteDeviceService.class.getName(), started.getComponent().getClassName());

        // there the panel's deletion failed: it waits in the service's queue
        DeleteDeviceService.getInstance().addToNeedDeleteList(MeshDriver.device(panel));
        // the system runs the service: a pass on its worker thread deletes the panel (after trying
        // once more to take it out of its area) and uploads the project
        Robolectric.buildService(DeleteDeviceService.class, started).create().startCommand(0, 1);
        waitUntil("the panel deleted", 10000, () -> DataBaseUtil.getDeviceByMac(panel.getMac()) == null);
        waitUntil("the project uploaded", 10000, () -> !cloudDevices().contains(panel.getMac())
                && cloudDevices().contains(light.getMac()));
        // the next pass, 5 s later
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(5000, next.getIntervalMs());
        assertEquals(1, shadowOf(next.operation).getSavedIntent().getIntExtra("times", 0));
    }

    @Test
    public void l_bluetoothSwitchedOffStopsTheMeshWorkAndFailsThePendingCommand903() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        installed(MeshNode.Kind.CCT_LIGHT, hall);
        AreaActivity area = AreaActivityTest.openFirstArea();
        // a refresh of the area's states waits for the nodes' reports
        AreaActivityTest.pullToRefresh(area);

        // the user switches Bluetooth off: the system tells the app
        shadowOf(BLEApplication.BLEadapter).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        dialogWith("Bluetooth connection failed (903)", 5000);
        assertNotEquals(OPGATTAdapter.STATE_CONNECTED, OPGATTAdapter.getInstance().getConnectState());
        assertEquals(0, OPScanAdapter.getInstance().getScanState());
        waitUntil("the node's link dropped", 2000, () -> MeshStandIn.connectedNode() == null);
    }

    /** The app's process seen by the system: in the foreground, or behind another app. */
    private static void processInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(process));
    }

    /** How long after now the last task on the main looper is due (the app's countdown to its end, if set) */
    private static long lastTaskDueInMs() {
        MeshDriver.idle();
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void l_fifteenMinutesInTheBackgroundEndTheAppUnlessAnUpgradeRuns() throws Exception {
        MeshDriver.logIn();
        ActivityController<ProjectActivity> project = MeshDriver.showProject();
        long fifteenMinutes = 15 * 60 * 1000;

        // the user turns to another app: the app sets its end 15 minutes on (ActivityBackgroundUtil:
        // the screens finish, then System.exit, which this test must not reach)
        processInForeground(false);
        project.pause().stop();
        assertTrue(ActivityBackgroundUtil.IS_BACKGROUND);
        assertEquals(fifteenMinutes, lastTaskDueInMs());

        // back in time: the countdown is dropped
        processInForeground(true);
        project.restart().resume();
        assertFalse(ActivityBackgroundUtil.IS_BACKGROUND);
        assertTrue(lastTaskDueInMs() < fifteenMinutes);

        // away again while all devices of a kind are upgraded (SEND_MESH_OTA's target): no end is set
        BusinessManager.getInstance().setCurrentTarget(10);
        processInForeground(false);
        project.pause().stop();
        assertTrue(ActivityBackgroundUtil.IS_BACKGROUND);
        assertTrue(lastTaskDueInMs() < fifteenMinutes);
        processInForeground(true);
    }
}
