package com.ixvizo.eu.aty.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvizo.eu.AppDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.ProjectActivity;
import com.ixvizo.eu.aty.SelectCharacterActivity;
import com.ixvizo.eu.aty.WelcomeActivity;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.manger.VersionManager;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.stubs.CameraStandIn;
import com.ixvizo.stubs.CloudServer;
import com.renvinix.znlib.view_activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The end user's jobs (I5), from the role choice and the user's area screen, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class EndUserJobsTest {

    private static final String INSTALLER = "ines.installer@example.com";
    private static final String LOBBY_LIGHT = "A4C138000101";
    private static final String TERRACE_LIGHT = "A4C138000201";

    private AppDriver app;
    private String opcode;

    /**
     * An installer's project: a light in the lobby, one on the terrace, the share "Guests" of both
     * areas and "Terrace crew" of the terrace only; then the installer logs out and hands the
     * phone to the end user.
     */
    @Before
    public void setUp() {
        app = AppDriver.start();
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        opcode = (String) SPUtils.get("opcode", "");
        app.addArea(project, "Lobby");
        app.addArea(project, "Terrace");
        app.addProvisionedDevice("Lobby", 0x0011, 0x0503, LOBBY_LIGHT);
        app.addProvisionedDevice("Terrace", 0x0011, 0x0503, TERRACE_LIGHT);
        app.addShare(project, "Guests");
        app.addShare(project, "Terrace crew", "Lobby");
        new PublicManager().LOGOUT();
    }

    @After
    public void tearDown() {
        CameraStandIn.reset();
    }

    private static String code(String shareName) {
        for (CloudServer.Share share : CloudServer.shares()) {
            if (share.name.equals(shareName)) {
                return share.code;
            }
        }
        throw new AssertionError("no share " + shareName);
    }

    /** The shared devices on the phone: MAC -> area. */
    private static Map<String, String> devicesByArea() {
        Map<String, String> devices = new TreeMap<>();
        for (BaseControlDevice device : DataBaseUtil.getBleList()) {
            if (device.getMac().startsWith("A4C138")) {
                devices.put(device.getMac(), device.getRoom() == null ? null
                        : DataBaseUtil.getRoomById(device.getRoom().getRoomId()).getAreaName());
            }
        }
        return devices;
    }

    /**
     * The user's role (the camera allowed when the app first asks), the camera held to a share's
     * code: the scanner's answer goes back to the role choice.
     */
    private SelectCharacterActivity scanFromTheRoleChoice(String code) {
        CameraStandIn.showQrCode(code);
        SelectCharacterActivity roles = app.launch(SelectCharacterActivity.class);
        app.click(roles.findViewById(R.id.select_character_user_layout));
        ShadowActivity.PermissionsRequest asked = shadowOf(roles).getLastRequestedPermission();
        if (asked != null && asked.requestedPermissions[0].equals(Manifest.permission.CAMERA)) {
            shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
            roles.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        app.returnResult(roles, app.next(CaptureActivity.class));
        return roles;
    }

    /** What the installer's own phone sends the cloud meanwhile (with the installer's session). */
    private static void installerElsewhere(String path, FormBody form) throws Exception {
        CloudServer.User installer = CloudServer.user(INSTALLER);
        Request request = new Request.Builder().header("lang", "0").post(form)
                .url(CloudServer.baseUrl() + path + "?userid=" + installer.id + "&token=" + installer.token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"StatusCode\":200"));
        }
    }

    @Test
    public void i5_joinAsAnEndUserByScanningAShareCode() {
        scanFromTheRoleChoice(code("Guests"));
        UserAreaActivity areas = app.next(UserAreaActivity.class);
        assertTrue(AppDriver.shows(areas, "Lobby"));
        assertTrue(AppDriver.shows(areas, "Terrace"));
        Map<String, String> expected = new TreeMap<>();
        expected.put(LOBBY_LIGHT, "Lobby");
        expected.put(TERRACE_LIGHT, "Terrace");
        assertEquals(expected, devicesByArea());
        assertEquals(CloudServer.project(opcode).opPwd, SPUtils.get("newpwd", ""));
        assertEquals(code("Guests"), SPUtils.get("now_share", ""));
        assertEquals(2, (int) (Integer) SPUtils.get("user_type", -1));

        // another code, scanned from the user's screen, replaces what the first one brought
        CameraStandIn.showQrCode(code("Terrace crew"));
        app.tap(areas, "Scan");
        app.returnResult(areas, app.next(CaptureActivity.class));
        UserAreaActivity terrace = app.next(UserAreaActivity.class);
        assertFalse(AppDriver.shows(terrace, "Lobby"));
        assertTrue(AppDriver.shows(terrace, "Terrace"));
        expected.remove(LOBBY_LIGHT);
        assertEquals(expected, devicesByArea());
        assertEquals(code("Terrace crew"), SPUtils.get("now_share", ""));
        assertEquals(2, (int) (Integer) SPUtils.get("user_type", -1));
    }

    @Test
    public void aRevokedShareCodeIsRefused127() throws Exception {
        String guests = code("Guests");
        scanFromTheRoleChoice(guests);
        app.next(UserAreaActivity.class);

        // the installer deletes the share: the next start refuses it and goes to the role choice
        installerElsewhere("/api/bsdevice/deleteshare", new FormBody.Builder()
                .add("sharecodes", guests).add("opcode", opcode).build());
        SPUtils.put("user_agree_authorize", true);
        app.launch(WelcomeActivity.class);
        app.answerDialog("(127)", "OK");
        app.next(SelectCharacterActivity.class);

        // scanning it again is refused too; nothing is started
        SelectCharacterActivity roles = scanFromTheRoleChoice(guests);
        app.answerDialog("This QR code is disabled (127)", "OK");
        app.assertNothingStarted(1000);
        assertFalse(roles.isFinishing());
    }

    @Test
    public void theShareComesDownAgainOnlyWhenTheProjectIsNewer() throws Exception {
        scanFromTheRoleChoice(code("Guests"));
        app.next(UserAreaActivity.class);
        int version = CloudServer.project(opcode).version;
        assertEquals(version, VersionManager.getInstance().getUserClientDeviceDbVersion());
        SPUtils.put("user_agree_authorize", true);

        // a start with nothing newer on the server brings nothing down (the devices, dropped
        // here from the phone, stay away)
        DataBaseUtil.deleteAllDevices(true);
        app.launch(WelcomeActivity.class);
        app.next(UserAreaActivity.class);
        assertTrue(devicesByArea().isEmpty());

        // the installer removes the terrace light and uploads: the next start brings the new set
        JsonArray devices = new JsonArray();
        for (CloudServer.Device device : CloudServer.project(opcode).devices) {
            if (!device.mac.equals(TERRACE_LIGHT)) {
                JsonObject item = new JsonObject();
                item.addProperty("mac", device.mac);
                item.addProperty("devicename", device.devicename);
                item.addProperty("jsondata", device.jsondata);
                devices.add(item);
            }
        }
        installerElsewhere("/api/bsdevice/add", new FormBody.Builder().add("data", devices.toString())
                .add("version", String.valueOf(version + 1)).add("opcode", opcode).build());
        app.launch(WelcomeActivity.class);
        app.next(UserAreaActivity.class);
        Map<String, String> expected = new TreeMap<>();
        expected.put(LOBBY_LIGHT, "Lobby");
        assertEquals(expected, devicesByArea());
        assertEquals(version + 1, VersionManager.getInstance().getUserClientDeviceDbVersion());
    }
}
