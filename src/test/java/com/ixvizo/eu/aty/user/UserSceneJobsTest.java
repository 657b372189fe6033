/*
 * Runs one end-to-end flow: an installer builds a project on the mesh nodes and shares it, then
 * the end user scans the share's code and controls the light. Every command is checked on the
 * node's own state with waitUntil polling, since the effect reaches the node only after a delay.
 * The QR code shown to the camera and the mesh set up by MeshDriver and MeshStandIn outlive a
 * test, so tearDown clears both after each run.
 */
package com.ixvizo.eu.aty.user;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.row;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.ixvizo.eu.AppDriver;
import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.AuthorizeActivity;
import com.ixvizo.eu.aty.ProjectActivity;
import com.ixvizo.eu.aty.SelectCharacterActivity;
import com.ixvizo.eu.aty.WelcomeActivity;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.CameraStandIn;
import com.ixvizo.stubs.CloudServer;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;
import com.renvinix.znlib.view_activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The end user's control of the shared areas (I6) on the mesh stand-in's nodes. */
@RunWith(RobolectricTestRunner.class)
public class UserSceneJobsTest {

    @After
    public void tearDown() {
        // Clears the code held to the camera so a later test's scan does not read this test's
        // share.
        CameraStandIn.reset();
        MeshDriver.reset();
    }

    @Test
    public void i6_theEndUserControlsTheirAreasPanelsAndAppScenes() throws Exception {
        // the installer's project: a light and a 4-key panel in the lounge, the light in the
        // panel's key group as adding it to the area made it; shared as "Family"
        AppDriver app = AppDriver.start();
        // The first launch is expected to go through AuthorizeActivity before the installer can
        // log in.
        app.launch(WelcomeActivity.class);
        app.next(AuthorizeActivity.class);
        ProjectActivity project = app.openNewProject(app.logIn("installer@example.com"), "Home");
        // The mesh is installed before the nodes are added, since the nodes are added into it.
        MeshStandIn.install();
        Room lounge = area("Lounge");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, lounge);
        MeshNode panel = installed(MeshNode.Kind.PANEL, lounge);
        // The light takes the group number of the panel's first key, so that key's commands reach
        // the light.
        light.joinGroup(((Panel) MeshDriver.device(panel)).getButtons().get(0).getGpNo());
        app.addShare(project, "Family");
        // Index 0 is used because "Family" is the only share the cloud holds in this test.
        String code = CloudServer.shares().get(0).code;
        new PublicManager().LOGOUT();

        // the end user scans the share's code (allowing the camera) and gets its areas
        CameraStandIn.showQrCode(code);
        SelectCharacterActivity roles = app.launch(SelectCharacterActivity.class);
        app.click(roles.findViewById(R.id.select_character_user_layout));
        // No null check here: the test expects the camera request on this click, and without one
        // it fails at once.
        ShadowActivity.PermissionsRequest asked = shadowOf(roles).getLastRequestedPermission();
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        roles.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        app.returnResult(roles, app.next(CaptureActivity.class));
        UserAreaActivity areas = app.next(UserAreaActivity.class);
        // Both conditions are needed; a node picked by MeshStandIn alone does not mean the app's
        // GATT adapter has finished connecting.
        waitUntil("connected to the mesh", 15000, () -> MeshStandIn.connectedNode() != null
                && OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED);

        // the area on from its row
        row(areas.findViewById(R.id.recyclerview), 0).findViewById(R.id.item_area_on_btn).performClick();
        // Row 0 is the lounge, the project's only area.
        waitUntil("the lounge on", 5000, light::isOn);

        // in the area: the panel's "off" key, an app scene, the bottom bar's dimmer and warmer
        row(areas.findViewById(R.id.recyclerview), 0).performClick();
        UserSceneActivity scenes = app.next(UserSceneActivity.class);
        scenes.findViewById(R.id.rl_four_two).performClick();
        waitUntil("the panel's off key", 5000, () -> !light.isOn());

        row(scenes.findViewById(R.id.user_scene_recycleview), 0).findViewById(R.id.item_app_scene_name_txt1).performClick();
        waitUntil("the app scene recalled", 5000, () -> light.getScene() == 11);

        scenes.findViewById(R.id.easily_control_all_on_btn).performClick();
        waitUntil("the lounge on again", 5000, light::isOn);
        scenes.findViewById(R.id.easily_control_reduce_bright_btn).performClick();
        // Each wait compares an exact value, so a step that lands on any other level or colour
        // temperature fails only when its time runs out.
        waitUntil("dimmer", 5000, () -> light.getLevel() == 50);
        scenes.findViewById(R.id.easily_control_all_warm).performClick();
        waitUntil("warmer", 5000, () -> light.getCct() == 3500);
    }
}
