package com.ixvizo.eu.aty.scene;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.idle;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.row;
import static com.ixvizo.eu.MeshDriver.tap;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.AreaActivity;
import com.ixvizo.eu.aty.ProjectActivity;
import com.ixvizo.eu.aty.scene.app.AppScenesActivity;
import com.ixvizo.eu.aty.scene.auto.AutoScenesActivity;
import com.ixvizo.eu.aty.scene.daylight.DayLightScenesActivity;
import com.ixvizo.eu.aty.scene.panel.PanelScenesActivity;
import com.ixvizo.eu.aty.scene.panel.SetButtonActivity;
import com.ixvizo.sdk.device.PanelVirtualAPP;
import com.ixvizo.sdk.device.PanelVirtualAuto;
import com.ixvizo.sdk.device.PanelVirtualDaylight;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The scene and automation jobs (H1-H9), from an area's scene menu, with the mesh stand-in's nodes. */
@RunWith(RobolectricTestRunner.class)
public class ScenesJobsTest {

    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    /**
     * The project screen, connected to the mesh; the user opens the first area, pulls its list down
     * (the devices report in and show online) and taps "Scenes".
     */
    static ScenesActivity openScenes() {
        ProjectActivity project = MeshDriver.showProject().get();
        waitUntil("connected to the mesh", 15000, () -> MeshStandIn.connectedNode() != null
                && OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED);
        row(project.findViewById(R.id.recyclerview), 0).performClick();
        AreaActivity area = next(AreaActivity.class);
        SwipeRefreshLayout swipe = area.findViewById(R.id.swiperefreshlayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil("the devices online", 5000, () -> MeshStandIn.nodes().stream().allMatch(n -> MeshDriver.device(n).isOnline()));
        area.findViewById(R.id.area_scene_btn).performClick();
        return next(ScenesActivity.class);
    }

    @Test
    public void h1_anAreasSceneMenu() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        installed(MeshNode.Kind.CCT_LIGHT, hall);
        installed(MeshNode.Kind.PANEL, hall);
        installed(MeshNode.Kind.MOTION_SENSOR, hall);
        ScenesActivity menu = openScenes();
        for (int id : new int[]{R.id.rl_panel, R.id.rl_app, R.id.rl_auto, R.id.rl_daylight}) {
            assertTrue(menu.findViewById(id).isEnabled());
        }

        menu.findViewById(R.id.rl_panel).performClick();
        PanelScenesActivity panels = next(PanelScenesActivity.class);
        assertTrue(texts((RecyclerView) panels.findViewById(R.id.panel_scenes_recycleview)).contains("Smart switch"));
        // each of the other rows chooses the area's own virtual panel
        menu.findViewById(R.id.rl_app).performClick();
        next(AppScenesActivity.class);
        assertTrue(new PublicManager().GET_CURRENT_DEVICE() instanceof PanelVirtualAPP);
        assertEquals(hall.getRoomId(), new PublicManager().GET_CURRENT_DEVICE().getRoom().getRoomId());
        menu.findViewById(R.id.rl_auto).performClick();
        next(AutoScenesActivity.class);
        assertTrue(new PublicManager().GET_CURRENT_DEVICE() instanceof PanelVirtualAuto);
        menu.findViewById(R.id.rl_daylight).performClick();
        next(DayLightScenesActivity.class);
        assertTrue(new PublicManager().GET_CURRENT_DEVICE() instanceof PanelVirtualDaylight);
        assertEquals(hall.getRoomId(), new PublicManager().GET_CURRENT_DEVICE().getRoom().getRoomId());
    }

    @Test
    public void h2_runAppScenesAndTheQuickGroupControls() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall);
        installed(MeshNode.Kind.MOTION_SENSOR, hall);
        ScenesActivity menu = openScenes();
        menu.findViewById(R.id.rl_app).performClick();
        AppScenesActivity scenes = next(AppScenesActivity.class);

        scenes.findViewById(R.id.easily_control_all_on_btn).performClick();
        waitUntil("the area's light on", 5000, light::isOn);
        scenes.findViewById(R.id.easily_control_reduce_bright_btn).performClick();
        waitUntil("dimmer", 5000, () -> light.getLevel() == 50);
        scenes.findViewById(R.id.easily_control_all_warm).performClick();
        waitUntil("warmer", 5000, () -> light.getCct() == 3500);
        scenes.findViewById(R.id.easily_control_all_cool).performClick();
        waitUntil("cooler", 5000, () -> light.getCct() == 4000);
        scenes.findViewById(R.id.easily_control_all_off_btn).performClick();
        waitUntil("the area's light off", 5000, () -> !light.isOn());

        // button 1 is not set yet: the app offers to set it, the user takes preset 2 (80 %)
        RecyclerView buttons = scenes.findViewById(R.id.app_scene_recycleview);
        row(buttons, 0).findViewById(R.id.rl_app_scene).performClick();
        tap(dialogWith("Set up this button", 1000), R.id.dialog_left_btn);
        SetButtonActivity set = next(SetButtonActivity.class);
        set.findViewById(R.id.btn_setbutton_select2).performClick();
        scenes = next(AppScenesActivity.class, 20000);
        buttons = scenes.findViewById(R.id.app_scene_recycleview);
        assertTrue(texts(row(buttons, 0)).contains("Comfort"));

        // running the scene: the light takes the scene's level
        row(buttons, 0).findViewById(R.id.rl_app_scene).performClick();
        waitUntil("the scene's level", 5000, () -> light.isOn() && light.getLevel() == 80);
    }
}
