package com.ixvizo.eu.aty.scene;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.idle;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.row;
import static com.ixvizo.eu.MeshDriver.rowShowing;
import static com.ixvizo.eu.MeshDriver.tap;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.ixvizo.eu.AppDriver;
import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.AreaActivity;
import com.ixvizo.eu.aty.PanelActivity;
import com.ixvizo.eu.aty.ProjectActivity;
import com.ixvizo.eu.aty.scene.app.AppScenesActivity;
import com.ixvizo.eu.aty.scene.auto.AutoScenesActivity;
import com.ixvizo.eu.aty.scene.auto.AutoScenesEditModeActivity;
import com.ixvizo.eu.aty.scene.daylight.CalibrationIlluminanceActivity;
import com.ixvizo.eu.aty.scene.daylight.ChooseDaylightActivity;
import com.ixvizo.eu.aty.scene.daylight.ChooseLuminairesActivity;
import com.ixvizo.eu.aty.scene.daylight.DayLightScenesActivity;
import com.ixvizo.eu.aty.scene.daylight.SavaRuleActivity;
import com.ixvizo.eu.aty.scene.daylight.SetThresholdActivity;
import com.ixvizo.eu.aty.scene.panel.ButtonListActivity;
import com.ixvizo.eu.aty.scene.panel.ChooseSensorsActivity;
import com.ixvizo.eu.aty.scene.panel.ChooseTimeActivity;
import com.ixvizo.eu.aty.scene.panel.CustomSceneActivity;
import com.ixvizo.eu.aty.scene.panel.CustomTimeActivity;
import com.ixvizo.eu.aty.scene.panel.NamedButtonActivity;
import com.ixvizo.eu.aty.scene.panel.NobodyDetectedActivity;
import com.ixvizo.eu.aty.scene.panel.PanelSelectAreaActivity;
import com.ixvizo.eu.aty.scene.panel.PanelSelectPlanActivity;
import com.ixvizo.eu.aty.scene.panel.PanelSelectSceneActivity;
import com.ixvizo.eu.aty.scene.panel.SensorsFuctionActivity;
import com.ixvizo.eu.aty.scene.panel.PanelScenesActivity;
import com.ixvizo.eu.aty.scene.panel.SetButtonActivity;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelVirtualAPP;
import com.ixvizo.sdk.device.PanelVirtualAuto;
import com.ixvizo.sdk.device.PanelVirtualDaylight;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.manger.IftttManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.ButtonDaylight;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The scene and automation jobs (H1-H9), from an area's scene menu, with the mesh stand-in's nodes. */
@RunWith(RobolectricTestRunner.class)
public class ScenesJobsTest {

    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    /** The project screen, once it has connected to the mesh */
    static ProjectActivity connectedProject() {
        ProjectActivity project = MeshDriver.showProject().get();
        waitUntil("connected to the mesh", 15000, () -> MeshStandIn.connectedNode() != null
                && OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED);
        return project;
    }

    /** The user opens the area at the position and pulls its list down: the devices report in and show online. */
    static AreaActivity openArea(ProjectActivity project, int position) {
        // The position is the row index in the project's list of areas; next() then picks up the
        // AreaActivity that the click starts.
        row(project.findViewById(R.id.recyclerview), position).performClick();
        AreaActivity area = next(AreaActivity.class);
        SwipeRefreshLayout swipe = area.findViewById(R.id.swiperefreshlayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil("the devices online", 5000, () -> MeshStandIn.nodes().stream().allMatch(n -> MeshDriver.device(n).isOnline()));
        return area;
    }

    /** The project's first area, its devices online; the user taps "Scenes". */
    static ScenesActivity openScenes() {
        // Always opens position 0, the project's first area, so each test puts the nodes it needs
        // in the area it makes first.
        openArea(connectedProject(), 0).findViewById(R.id.area_scene_btn).performClick();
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
        // The panel, app, automatic and daylight rows must all be enabled when the area has a
        // light, a panel and a motion sensor.
        for (int id : new int[]{R.id.rl_panel, R.id.rl_app, R.id.rl_auto, R.id.rl_daylight}) {
            assertTrue(menu.findViewById(id).isEnabled());
        }

        menu.findViewById(R.id.rl_panel).performClick();
        PanelScenesActivity panels = next(PanelScenesActivity.class);
        assertTrue(texts((RecyclerView) panels.findViewById(R.id.panel_scenes_recycleview)).contains("Smart switch"));
        // each of the other rows chooses the area's own virtual panel
        menu.findViewById(R.id.rl_app).performClick();
        next(AppScenesActivity.class);
        // A new PublicManager is made for each read, so the check relies on the current device
        // being held outside the instance; the app row must have chosen a PanelVirtualAPP.
        assertTrue(new PublicManager().GET_CURRENT_DEVICE() instanceof PanelVirtualAPP);
        // The chosen virtual panel must belong to Hall, compared by room id.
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
        // The set-up dialog has 1 s to appear; its left button accepts and leads to
        // SetButtonActivity.
        tap(dialogWith("Set up this button", 1000), R.id.dialog_left_btn);
        SetButtonActivity set = next(SetButtonActivity.class);
        set.findViewById(R.id.btn_setbutton_select2).performClick();
        // Up to 20 s are allowed for the scene list to come back after the preset is saved.
        scenes = next(AppScenesActivity.class, 20000);
        // The list is looked up again because the earlier RecyclerView belongs to the
        // AppScenesActivity shown before the preset was chosen.
        buttons = scenes.findViewById(R.id.app_scene_recycleview);
        assertTrue(texts(row(buttons, 0)).contains("Comfort"));

        // running the scene: the light takes the scene's brightness (80 % of 255)
        row(buttons, 0).findViewById(R.id.rl_app_scene).performClick();
        // 80 % of 255 is 204, so the node must be on and at level 204 once the scene runs.
        waitUntil("the scene's level", 5000, () -> light.isOn() && light.getLevel() == 204);
    }

    @Test
    public void h3_setASceneButtonFromAPreset() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        installed(MeshNode.Kind.PANEL, hall);
        MeshNode motion = installed(MeshNode.Kind.MOTION_SENSOR, hall);
        ScenesActivity menu = openScenes();
        menu.findViewById(R.id.rl_panel).performClick();
        PanelScenesActivity panels = next(PanelScenesActivity.class);
        // Row 0 is the area's only panel; its click opens the PanelActivity used for the rest of
        // the test.
        row(panels.findViewById(R.id.panel_scenes_recycleview), 0).findViewById(R.id.rl_panel_item).performClick();
        PanelActivity panel = next(PanelActivity.class);

        // the panel's third key has no scene: preset 4 (on; 20 % once nobody is there, and it
        // stays dimmed: the off delay 0xFF is "dim only"), described as it is set
        panel.findViewById(R.id.rl_four_three).performClick();
        tap(dialogWith("Set up this button", 1000), R.id.dialog_left_btn);
        SetButtonActivity presets = next(SetButtonActivity.class);
        assertTrue(texts(presets.getWindow().getDecorView()).contains("Lights dim to 20% when nobody is detected and stay dimmed"));
        presets.findViewById(R.id.btn_setbutton_select4).performClick();
        PanelActivity after = next(PanelActivity.class, 20000);
        // Index 2 of the current panel's buttons is the third key, the one just set.
        Button key3 = ((Panel) new PublicManager().GET_CURRENT_DEVICE()).getButtons().get(2);
        assertEquals("Energy saving", key3.getName());
        // The light's first rule is the one written for this key, since the light held no rule
        // before.
        MeshNode.Rule rule = light.getRules().get(0);
        assertEquals(key3.getGpNo(), rule.group);
        assertEquals(0x030D, rule.msgId);
        assertEquals(key3.getContent(), rule.para);
        // Preset 4 turns the light on at full brightness (255). 51 is 20 % of 255 for nobody
        // there, and off delay 255 is the 0xFF "dim only" value from the comment above.
        assertEquals(255, rule.bright);
        assertEquals(51, rule.noBodyDim);
        assertEquals(255, rule.noBodyOffDelay);
        // The only trigger is the motion sensor, given by the group number of its first sensor
        // event.
        assertArrayEquals(new int[]{((Sensor) MeshDriver.device(motion)).getSensorEvents().get(0).getGpNo()}, rule.sensors);
        // The node's rule id must match the rule instance of the key's device link in the
        // database, with exactly one rule row stored for that id.
        assertEquals(rule.id, DataBaseUtil.getBaseControlDeviceIftttByButton(key3).get(0).getRuleInstID());
        assertEquals(1, DataBaseUtil.getIftttByRuleInstId(rule.id).size());
        // the key runs its scene
        after.findViewById(R.id.rl_four_three).performClick();
        // Pressing the key on the new panel screen runs its scene at full level, 255.
        waitUntil("the scene's level", 5000, () -> light.isOn() && light.getLevel() == 255);

        // back on the panel opened from the scene menu, its button list: the fourth key from
        // preset 3 (60 %)
        after.finish();
        panel.findViewById(R.id.title_right_btn).performClick();
        ButtonListActivity list = next(ButtonListActivity.class);
        list.findViewById(R.id.v_button_list4).performClick();
        tap(dialogWith("Set up this button", 1000), R.id.dialog_left_btn);
        next(SetButtonActivity.class).findViewById(R.id.btn_setbutton_select3).performClick();
        next(PanelActivity.class, 20000);
        // A second rule on the light, one per key set so far.
        assertEquals(2, light.getRules().size());
        list.findViewById(R.id.v_button_list4).performClick();
        // 60 % of 255 is 153.
        waitUntil("the second scene's level", 5000, () -> light.getLevel() == 153);
    }

    @Test
    public void h4_aCustomScene() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        MeshNode relay = installed(MeshNode.Kind.RELAY, hall);
        MeshNode door = installed(MeshNode.Kind.MOTION_SENSOR, hall);
        installed(MeshNode.Kind.MOTION_SENSOR, hall);
        ScenesActivity menu = openScenes();
        menu.findViewById(R.id.rl_app).performClick();
        AppScenesActivity scenes = next(AppScenesActivity.class);
        // A long click on row 1 (button 2) opens the button's set-up screen, and btn_set leads to
        // the custom editor instead of a preset.
        row(scenes.findViewById(R.id.app_scene_recycleview), 1).findViewById(R.id.rl_app_scene).performLongClick();
        next(SetButtonActivity.class).findViewById(R.id.btn_set).performClick();

        // the devices' states, each tried out on the device as it is set
        CustomSceneActivity custom = next(CustomSceneActivity.class);
        RecyclerView rows = custom.findViewById(R.id.custom_scene_recycleview);
        String lightName = MeshDriver.device(light).getDeviceName();
        // Rows are found by the device name they show rather than by position, so the order of the
        // list does not matter.
        rowShowing(rows, lightName).findViewById(R.id.btn_on).performClick();
        idle();
        // Two presses of plus take the light to 20 %, level 51 of 255. idle() runs between the
        // clicks so each one is handled before the next.
        rowShowing(rows, lightName).findViewById(R.id.v_plus).performClick();
        idle();
        rowShowing(rows, lightName).findViewById(R.id.v_plus).performClick();
        waitUntil("the light at 20 %", 5000, () -> light.getLevel() == 51);
        assertTrue(texts(rowShowing(rows, lightName)).contains("20%"));
        // The relay is set off, which shows later as brightness 0 in its rule.
        rowShowing(rows, MeshDriver.device(relay).getDeviceName()).findViewById(R.id.btn_off).performClick();
        idle();
        custom.findViewById(R.id.choose_next_btn).performClick();

        // the trigger sensors: both start chosen, the user leaves the second out
        ChooseSensorsActivity sensors = next(ChooseSensorsActivity.class);
        // Both sensors start chosen, so clicking row 1 leaves only the first, and the light's rule
        // gets one sensor.
        row(sensors.findViewById(R.id.choose_sensors_recycleview), 1).performClick();
        idle();
        sensors.findViewById(R.id.button_next).performClick();

        // nobody there: dim to 40 % (tried out on the area), then off after 120 minutes
        NobodyDetectedActivity nobody = next(NobodyDetectedActivity.class);
        nobody.findViewById(R.id.item_dim_light_turn_off_later_rl).performClick();
        idle();
        nobody.findViewById(R.id.v_plus).performClick();
        // 40 % of 255 is 102, tried on the area's light as the user sets it.
        waitUntil("the area at 40 %", 5000, () -> light.getLevel() == 102);
        nobody.findViewById(R.id.btn_next).performClick();

        NamedButtonActivity name = next(NamedButtonActivity.class);
        ((EditText) name.findViewById(R.id.create_or_modify_name_edt)).setText("Meeting");
        name.findViewById(R.id.named_button_complete_btn).performClick();
        scenes = next(AppScenesActivity.class, 20000);
        RecyclerView buttons = scenes.findViewById(R.id.app_scene_recycleview);
        assertTrue(texts(row(buttons, 1)).contains("Meeting"));
        // on the nodes: each light its own rule for button 2 (scene 12), the sensor left in
        MeshNode.Rule onLight = light.getRules().get(0);
        // para 12 is the scene of button 2. bright 51 is the 20 % set, noBodyDim 102 is the 40 %
        // dim, and 120 is the off delay in minutes.
        assertEquals(12, onLight.para);
        assertEquals(51, onLight.bright);
        assertEquals(102, onLight.noBodyDim);
        assertEquals(120, onLight.noBodyOffDelay);
        assertEquals(1, onLight.sensors.length);
        assertEquals(0, relay.getRules().get(0).bright);
        // and in the database, for the upload: a rule and a device link per light
        assertEquals(2, DataBaseUtil.getIftttList().size());
        List<DeviceIfttt> links = DataBaseUtil.getBaseControlDeviceIftttByButton(((Panel) new PublicManager().GET_CURRENT_DEVICE()).getButtons().get(1));
        assertEquals(2, links.size());
        // The link's sensor group must be the one sensor left on the light's rule.
        assertEquals(onLight.sensors[0], links.get(0).getSensorGpNo());

        // edit: the button runs, the editor opens on the scene as stored; nobody there now only
        // turns the lights off, and the scene gets a new name
        row(buttons, 1).findViewById(R.id.btn_editscene).performClick();
        custom = next(CustomSceneActivity.class);
        // The editor reopens with the stored 20 % for the light, not a default.
        assertTrue(texts(rowShowing((RecyclerView) custom.findViewById(R.id.custom_scene_recycleview),
                MeshDriver.device(light).getDeviceName())).contains("20%"));
        custom.findViewById(R.id.choose_next_btn).performClick();
        next(ChooseSensorsActivity.class).findViewById(R.id.button_next).performClick();
        nobody = next(NobodyDetectedActivity.class);
        // The checked box shows that the stored nobody-there choice was dim then off, as set
        // above.
        assertTrue(((CheckBox) nobody.findViewById(R.id.item_dim_light_turn_off_later_cb)).isChecked());
        nobody.findViewById(R.id.item_nobody_off_rl).performClick();
        idle();
        nobody.findViewById(R.id.btn_next).performClick();
        name = next(NamedButtonActivity.class);
        EditText field = name.findViewById(R.id.create_or_modify_name_edt);
        assertEquals("Meeting", field.getText().toString());
        field.setText("Meeting room");
        name.findViewById(R.id.named_button_complete_btn).performClick();
        scenes = next(AppScenesActivity.class, 20000);
        assertTrue(texts(row((RecyclerView) scenes.findViewById(R.id.app_scene_recycleview), 1)).contains("Meeting room"));
        // Editing replaces the rule rather than adding one: still one rule on the light with the
        // same id, noBodyDim now 0 for off only, and still two rows in the database.
        assertEquals(1, light.getRules().size());
        assertEquals(onLight.id, light.getRules().get(0).id);
        assertEquals(0, light.getRules().get(0).noBodyDim);
        assertEquals(2, DataBaseUtil.getIftttList().size());

        // edited once more: nobody there now only dims, to the 20 % the stars show untouched
        row((RecyclerView) scenes.findViewById(R.id.app_scene_recycleview), 1).findViewById(R.id.btn_editscene).performClick();
        next(CustomSceneActivity.class).findViewById(R.id.choose_next_btn).performClick();
        next(ChooseSensorsActivity.class).findViewById(R.id.button_next).performClick();
        nobody = next(NobodyDetectedActivity.class);
        // The stored choice is now off only; choosing dim without touching the stars keeps the
        // level they show.
        assertTrue(((CheckBox) nobody.findViewById(R.id.item_nobody_off_cb)).isChecked());
        nobody.findViewById(R.id.item_dim_light_rl).performClick();
        idle();
        nobody.findViewById(R.id.btn_next).performClick();
        next(NamedButtonActivity.class).findViewById(R.id.named_button_complete_btn).performClick();
        next(AppScenesActivity.class, 20000);
        assertEquals(1, light.getRules().size());
        // 51 is the untouched 20 % of 255, and off delay 255 means the lights stay dimmed, as in
        // H3.
        assertEquals(51, light.getRules().get(0).noBodyDim);
        assertEquals(255, light.getRules().get(0).noBodyOffDelay);
    }

    @Test
    public void h5_copyASceneFromAProjectTemplate() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode down = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        MeshNode spot = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        installed(MeshNode.Kind.MOTION_SENSOR, hall);
        // the lights were labelled from the templates' luminaires (D8)
        label(down, "Down light", "p1r1l1");
        label(spot, "Spot light", "p1r1l2");
        ScenesActivity menu = openScenes();
        menu.findViewById(R.id.rl_app).performClick();
        AppScenesActivity scenes = next(AppScenesActivity.class);
        // Row 0 is button 1; the long click opens its set-up screen, where btn_copy leads to the
        // template plans.
        row(scenes.findViewById(R.id.app_scene_recycleview), 0).findViewById(R.id.rl_app_scene).performLongClick();
        next(SetButtonActivity.class).findViewById(R.id.btn_copy).performClick();

        // plan "Home", room "Living room", scene "Reading"
        PanelSelectPlanActivity plans = next(PanelSelectPlanActivity.class);
        rowShowing(plans.findViewById(R.id.recyclerview), "Home").performClick();
        PanelSelectAreaActivity rooms = next(PanelSelectAreaActivity.class);
        rowShowing(rooms.findViewById(R.id.recyclerview), "Living room").performClick();
        PanelSelectSceneActivity templates = next(PanelSelectSceneActivity.class);
        rowShowing(templates.findViewById(R.id.recyclerview), "Reading").findViewById(R.id.btn_copy).performClick();

        // the copy: each light as its label's luminaire in the template, then the H4 steps
        CustomSceneActivity custom = next(CustomSceneActivity.class);
        // The rows' text is also the assertion message, so a failure shows what was listed.
        String rows = texts((RecyclerView) custom.findViewById(R.id.custom_scene_recycleview));
        assertTrue(rows, rows.contains("Down light") && rows.contains("Spot light"));
        custom.findViewById(R.id.choose_next_btn).performClick();
        next(ChooseSensorsActivity.class).findViewById(R.id.button_next).performClick();
        next(NobodyDetectedActivity.class).findViewById(R.id.btn_next).performClick();
        NamedButtonActivity name = next(NamedButtonActivity.class);
        assertEquals("Reading", ((EditText) name.findViewById(R.id.create_or_modify_name_edt)).getText().toString());
        name.findViewById(R.id.named_button_complete_btn).performClick();

        scenes = next(AppScenesActivity.class, 20000);
        RecyclerView buttons = scenes.findViewById(R.id.app_scene_recycleview);
        assertTrue(texts(row(buttons, 0)).contains("Reading"));
        // 90 % and 70 % of 255 at 4000 K
        assertEquals(229, down.getRules().get(0).bright);
        assertEquals(4000, down.getRules().get(0).cct);
        assertEquals(178, spot.getRules().get(0).bright);
        assertEquals(2, DataBaseUtil.getIftttList().size());
        // The plan recorded as the user's choice is "p1", the plan the lights were labelled with.
        assertEquals("p1", new PublicManager().getUserChooseSceneModulePlan().getCode());
        row(buttons, 0).findViewById(R.id.rl_app_scene).performClick();
        waitUntil("the lights at the template's levels", 5000, () -> down.getLevel() == 229 && spot.getLevel() == 178);
    }

    @Test
    public void h6_automaticScenesRunSetUpAndEdit() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        installed(MeshNode.Kind.MOTION_SENSOR, hall);
        installed(MeshNode.Kind.MOTION_SENSOR, hall);
        ScenesActivity menu = openScenes();
        menu.findViewById(R.id.rl_auto).performClick();
        AutoScenesActivity auto = next(AutoScenesActivity.class);

        // the automatic scene is not set: the user sets it up (light on at 20 %; when nobody is
        // there only dim); every motion sensor of the area becomes a trigger
        row(auto.findViewById(R.id.recyclerview), 0).performClick();
        tap(dialogWith("Set up this button", 1000), R.id.dialog_left_btn);
        CustomSceneActivity custom = next(CustomSceneActivity.class);
        RecyclerView rows = custom.findViewById(R.id.custom_scene_recycleview);
        // Two presses of plus on row 0 take its light to 20 %; no sensor screen follows here,
        // because every motion sensor of the area becomes a trigger.
        row(rows, 0).findViewById(R.id.btn_on).performClick();
        idle();
        row(rows, 0).findViewById(R.id.v_plus).performClick();
        idle();
        row(rows, 0).findViewById(R.id.v_plus).performClick();
        idle();
        custom.findViewById(R.id.choose_next_btn).performClick();
        NobodyDetectedActivity nobody = next(NobodyDetectedActivity.class);
        nobody.findViewById(R.id.item_dim_light_rl).performClick();
        idle();
        nobody.findViewById(R.id.btn_next).performClick();
        NamedButtonActivity name = next(NamedButtonActivity.class);
        ((EditText) name.findViewById(R.id.create_or_modify_name_edt)).setText("Presence");
        name.findViewById(R.id.named_button_complete_btn).performClick();
        auto = next(AutoScenesActivity.class, 20000);
        assertTrue(texts((RecyclerView) auto.findViewById(R.id.recyclerview)).contains("Presence"));
        MeshNode.Rule rule = light.getRules().get(0);
        // The rule has two sensors, both of the area's motion sensors, with brightness and dim
        // both 51 (20 %) and off delay 255 for dim only.
        assertEquals(19, rule.para);
        assertEquals(51, rule.bright);
        assertEquals(2, rule.sensors.length);
        assertEquals(51, rule.noBodyDim);
        assertEquals(255, rule.noBodyOffDelay);
        assertEquals(2, DataBaseUtil.getIftttList().size());

        // run it
        row(auto.findViewById(R.id.recyclerview), 0).performClick();
        // Once set, tapping the same row runs the scene instead of opening set-up.
        waitUntil("the scene's level", 5000, () -> light.isOn() && light.getLevel() == 51);

        // edit mode: a tap sets the scene anew (here: the light off, nobody there: off)
        auto.findViewById(R.id.title_right_btn).performClick();
        AutoScenesEditModeActivity edit = next(AutoScenesEditModeActivity.class);
        row(edit.findViewById(R.id.recyclerview), 0).performClick();
        custom = next(CustomSceneActivity.class);
        custom.findViewById(R.id.choose_next_btn).performClick();
        next(NobodyDetectedActivity.class).findViewById(R.id.btn_next).performClick();
        name = next(NamedButtonActivity.class);
        ((EditText) name.findViewById(R.id.create_or_modify_name_edt)).setText("Away");
        name.findViewById(R.id.named_button_complete_btn).performClick();
        auto = next(AutoScenesActivity.class, 20000);
        assertTrue(texts((RecyclerView) auto.findViewById(R.id.recyclerview)).contains("Away"));
        // Same id and one rule: the edit rewrote the rule in place, with noBodyDim 0 for off only.
        assertEquals(1, light.getRules().size());
        assertEquals(rule.id, light.getRules().get(0).id);
        assertEquals(0, light.getRules().get(0).noBodyDim);
    }

    @Test
    public void h7_aDaylightRule() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode window = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        MeshNode door = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        // The sensor starts at 320 lux, the value the threshold screen must show.
        MeshNode sensor = installed(MeshNode.Kind.MOTION_SENSOR, hall).setReadings(false, 320, 0, 0, 0);
        ScenesActivity menu = openScenes();
        menu.findViewById(R.id.rl_daylight).performClick();
        DayLightScenesActivity daylight = next(DayLightScenesActivity.class);
        row(daylight.findViewById(R.id.recyclerview), 0).findViewById(R.id.item_item_top_rl).performClick();
        tap(dialogWith("Set up this button", 1000), R.id.dialog_left_btn);

        // the lights: all start chosen, the user leaves the one by the door out
        ChooseLuminairesActivity lights = next(ChooseLuminairesActivity.class);
        // Every light starts chosen; tapping the door light's row, found by its MAC, leaves it
        // out.
        rowShowing(lights.findViewById(R.id.choose_daylight_recycleview), door.getMac()).performClick();
        idle();
        lights.findViewById(R.id.choose_next_btn).performClick();
        // the area's one sensor, chosen
        next(ChooseDaylightActivity.class).findViewById(R.id.choose_next_btn).performClick();
        next(CalibrationIlluminanceActivity.class).findViewById(R.id.calibration_next_btn).performClick();

        // calibration: the user brightens the chosen light until the room is right; the sensor
        // then reads 450 lux, which becomes the threshold
        SetThresholdActivity threshold = next(SetThresholdActivity.class);
        assertTrue(AppDriver.shows(threshold, "Sensor value: 320 lux"));
        threshold.findViewById(R.id.v_plus).performClick();
        // Plus raises only the chosen light; the door light keeps level 100.
        waitUntil("the chosen light brighter", 5000, () -> window.getLevel() == 114);
        assertEquals(100, door.getLevel());
        sensor.setReadings(false, 450, 0, 0, 0);
        threshold.findViewById(R.id.tv_next).performClick();

        // The save screen gets 25 s, the longest wait in these tests.
        SavaRuleActivity save = next(SavaRuleActivity.class, 25000);
        ((EditText) save.findViewById(R.id.create_or_modify_name_edt)).setText("Window side");
        save.findViewById(R.id.create_or_modify_complete_btn).performClick();
        daylight = next(DayLightScenesActivity.class, 20000);
        assertTrue(texts((RecyclerView) daylight.findViewById(R.id.recyclerview)).contains("Window side"));
        MeshNode.Rule rule = window.getRules().get(0);
        // Only the window light holds the rule: template 0x12, threshold 450, mode 1 and the
        // sensor's first event group as its trigger; the door light holds none.
        assertEquals(0x12, rule.template);
        assertEquals(450, rule.threshold);
        assertEquals(1, rule.mode);
        assertArrayEquals(new int[]{((Sensor) MeshDriver.device(sensor)).getSensorEvents().get(0).getGpNo()}, rule.sensors);
        assertTrue(door.getRules().isEmpty());
        // One device link and one rule row are stored for the rule id.
        assertEquals(1, DataBaseUtil.getBaseControlDeviceIftttByRuleId(rule.id).size());
        assertEquals(1, DataBaseUtil.getIftttByRuleInstId(rule.id).size());
        // The daylight panel's button at index 1 holds the new rule's id.
        assertEquals(rule.id, ((ButtonDaylight) ((Panel) new PublicManager().GET_CURRENT_DEVICE()).getButtons().get(1)).getRuleInstID());
    }

    @Test
    public void h8_enableDisableAndDeleteTheDaylightRule() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode window = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        MeshNode door = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        MeshNode sensor = installed(MeshNode.Kind.MOTION_SENSOR, hall);
        ScenesActivity menu = openScenes();
        // The rule is made through SDK calls before the daylight row is tapped, so the list shows
        // "Window side" from the start.
        int ruleId = daylightRule(hall, sensor, window, door);
        menu.findViewById(R.id.rl_daylight).performClick();
        DayLightScenesActivity daylight = next(DayLightScenesActivity.class);
        RecyclerView list = daylight.findViewById(R.id.recyclerview);
        assertTrue(texts(list).contains("Window side"));

        // Disable and enable each reach both lights; idle() lets the row settle before the next
        // button is pressed.
        row(list, 0).findViewById(R.id.item_disable_btn).performClick();
        waitUntil("the rule disabled on the lights", 5000, () -> !window.getRules().get(0).enabled && !door.getRules().get(0).enabled);
        idle();
        row(list, 0).findViewById(R.id.item_enable_btn).performClick();
        waitUntil("the rule enabled again", 5000, () -> window.getRules().get(0).enabled && door.getRules().get(0).enabled);
        idle();

        row(list, 0).findViewById(R.id.item_delete_btn).performClick();
        // Deleting needs the confirmation dialog's left button.
        tap(dialogWith("Delete the rule", 1000), R.id.dialog_left_btn);
        waitUntil("the rule deleted from the lights", 10000, () -> window.getRules().isEmpty() && door.getRules().isEmpty());
        // Both the rule rows and the device links for the id must be gone, not only the rules on
        // the nodes.
        waitUntil("and from the database", 5000, () -> DataBaseUtil.getIftttByRuleInstId(ruleId).isEmpty()
                && DataBaseUtil.getBaseControlDeviceIftttByRuleId(ruleId).isEmpty());
        // the row can be set up again
        waitUntil("the row set up anew", 5000, () -> row(list, 0).findViewById(R.id.item_item_top_rl).isEnabled());
        assertTrue(!row(list, 0).findViewById(R.id.item_delete_btn).isEnabled());
    }

    @Test
    public void h9_sensorFunctionPresets() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        installed(MeshNode.Kind.MOTION_SENSOR, hall);
        ScenesActivity menu = openScenes();
        menu.findViewById(R.id.rl_app).performClick();
        AppScenesActivity scenes = next(AppScenesActivity.class);

        // button 3: instead of the nobody-there choice, a sensor function: off after 10 minutes
        toNobodyDetected(scenes, 2).findViewById(R.id.title_right_btn).performClick();
        next(SensorsFuctionActivity.class).findViewById(R.id.rl_sensors_function2).performClick();
        next(ChooseTimeActivity.class).findViewById(R.id.rl_choose_time2).performClick();
        NamedButtonActivity name = next(NamedButtonActivity.class);
        ((EditText) name.findViewById(R.id.create_or_modify_name_edt)).setText("Off after 10");
        name.findViewById(R.id.named_button_complete_btn).performClick();
        scenes = next(AppScenesActivity.class, 20000);
        MeshNode.Rule off = light.getRules().get(0);
        // para 13 for button 3 and, below, 14 for button 4, after the 12 of button 2 in H4. doId
        // is the function row picked, and delay is in minutes.
        assertEquals(13, off.para);
        assertEquals(2, off.doId);
        assertEquals(10, off.delay);

        // button 4: on with motion, off after a time the user sets: 45 minutes
        toNobodyDetected(scenes, 3).findViewById(R.id.title_right_btn).performClick();
        next(SensorsFuctionActivity.class).findViewById(R.id.rl_sensors_function3).performClick();
        next(ChooseTimeActivity.class).findViewById(R.id.setting_custom_time_view).performClick();
        CustomTimeActivity time = next(CustomTimeActivity.class);
        ((SeekBar) time.findViewById(R.id.custom_time_seekbar)).setProgress(44);
        assertTrue(AppDriver.shows(time, "45 min"));
        time.findViewById(R.id.custom_time_next_btn).performClick();
        name = next(NamedButtonActivity.class);
        ((EditText) name.findViewById(R.id.create_or_modify_name_edt)).setText("Motion 45");
        name.findViewById(R.id.named_button_complete_btn).performClick();
        scenes = next(AppScenesActivity.class, 20000);
        assertTrue(texts((RecyclerView) scenes.findViewById(R.id.app_scene_recycleview)).contains("Motion 45"));
        // Index 1 is button 4's rule, since button 3's was written first.
        MeshNode.Rule motion = light.getRules().get(1);
        assertEquals(14, motion.para);
        assertEquals(3, motion.doId);
        assertEquals(45, motion.delay);
        assertEquals(2, DataBaseUtil.getIftttList().size());
    }

    /** From the app scenes, a custom scene for the button at the position, as far as its nobody-there choice. */
    private static NobodyDetectedActivity toNobodyDetected(AppScenesActivity scenes, int position) {
        row(scenes.findViewById(R.id.app_scene_recycleview), position).findViewById(R.id.rl_app_scene).performLongClick();
        next(SetButtonActivity.class).findViewById(R.id.btn_set).performClick();
        CustomSceneActivity custom = next(CustomSceneActivity.class);
        row(custom.findViewById(R.id.custom_scene_recycleview), 0).findViewById(R.id.btn_on).performClick();
        idle();
        custom.findViewById(R.id.choose_next_btn).performClick();
        next(ChooseSensorsActivity.class).findViewById(R.id.button_next).performClick();
        return next(NobodyDetectedActivity.class);
    }

    /**
     * A daylight rule of the area's lights, named "Window side", written and stored as H7's screens
     * leave it (their SDK calls): returns its rule id.
     */
    private static int daylightRule(Room area, MeshNode sensor, MeshNode... lights) throws Exception {
        // The area is chosen first. The first entry refreshed for it is cast to the daylight
        // virtual panel, and a ClassCastException follows if another type comes first.
        area.CHOOSE();
        PanelVirtualDaylight panel = (PanelVirtualDaylight) area.REFRESH_DATA(false, (short) 0x3000, (short) 8).get(0);
        panel.CHOOSE();
        Button button = panel.getButtons().get(0);
        // SET_SCENE on button 0 comes before the UPDATE_ calls, which then fill the pending rule
        // held by PublicManager.
        button.SET_SCENE();
        List<BaseControlDevice> devices = new ArrayList<>();
        for (MeshNode light : lights) {
            devices.add(MeshDriver.device(light));
        }
        PublicManager app = new PublicManager();
        // The pending rule is filled in full (actions, template MODEL_ID_12, triggers, threshold
        // 450, mode 1) before GET_TRIGGER_ACTION_IFTTT reads it back for the send.
        app.UPDATE_IFTTT_ACTIONS(devices);
        app.UPDATE_IFTTT_RULETMPID(IftttManager.MODEL_ID_12);
        app.UPDATE_IFTTT_TRIGGERS(Collections.singletonList(MeshDriver.device(sensor)));
        app.UPDATE_IFTTT_SENSOR_THRESHOLD(450);
        app.UPDATE_IFTTT_DAYLIGHT_MODE(1);
        CountDownLatch done = new CountDownLatch(1);
        app.SEND_SET_IFTTT_TO_DEVICE(app.GET_TRIGGER_ACTION_IFTTT(), MeshDriver.latch(done));
        // The send counts the latch down through MeshDriver.latch; the test fails if the send
        // takes more than 30 s.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Named only after the send. The id is then read from the button at index 1, where the
        // rule is found after the set, not from button 0.
        button.REFRESH_NAME(panel, "Window side");
        return ((ButtonDaylight) panel.getButtons().get(1)).getRuleInstID();
    }

    /** Labels the node's device with a luminaire of the templates, as D8 does. */
    private static void label(MeshNode node, String luminaire, String code) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The luminaire code "p1r1l1" or "p1r1l2" starts with room "p1r1", which starts with plan
        // "p1"; the latch is counted down once the change is done.
        new PublicManager().listModifyLabel(Collections.singletonList(MeshDriver.device(node)), luminaire, code, "p1r1", "p1",
                MeshDriver.latch(done));
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
