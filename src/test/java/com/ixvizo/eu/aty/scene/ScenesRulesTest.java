/*
 * Robolectric tests that drive an area's scene screens through the MeshDriver helpers. Each test
 * installs simulated nodes into named areas, connects the project and opens screens with the
 * ScenesJobsTest helpers. It then clicks through the activities, taking each started screen with
 * next(), and checks which options are enabled, which dialogs appear and what rule reaches a node.
 * The manager table and the MeshDriver are shared across tests, so tearDown clears both after each
 * one.
 */
package com.ixvizo.eu.aty.scene;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.idle;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.row;
import static com.ixvizo.eu.MeshDriver.screenStarted;
import static com.ixvizo.eu.aty.scene.ScenesJobsTest.connectedProject;
import static com.ixvizo.eu.aty.scene.ScenesJobsTest.openArea;
import static com.ixvizo.eu.aty.scene.ScenesJobsTest.openScenes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.AreaActivity;
import com.ixvizo.eu.aty.PanelActivity;
import com.ixvizo.eu.aty.ProjectActivity;
import com.ixvizo.eu.aty.scene.app.AppScenesActivity;
import com.ixvizo.eu.aty.scene.auto.AutoScenesActivity;
import com.ixvizo.eu.aty.scene.daylight.CalibrationIlluminanceActivity;
import com.ixvizo.eu.aty.scene.daylight.ChooseDaylightActivity;
import com.ixvizo.eu.aty.scene.daylight.ChooseLuminairesActivity;
import com.ixvizo.eu.aty.scene.daylight.DayLightScenesActivity;
import com.ixvizo.eu.aty.scene.daylight.SetThresholdActivity;
import com.ixvizo.eu.aty.scene.panel.ChooseSensorsActivity;
import com.ixvizo.eu.aty.scene.panel.CustomSceneActivity;
import com.ixvizo.eu.aty.scene.panel.NamedButtonActivity;
import com.ixvizo.eu.aty.scene.panel.NobodyDetectedActivity;
import com.ixvizo.eu.aty.scene.panel.SetButtonActivity;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.model.Manager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the scene jobs: what an area offers, the manager gate, the presets' and the steps' limits. */
@RunWith(RobolectricTestRunner.class)
public class ScenesRulesTest {

    /**
     * Runs after each test. Without deleting managers, the manager created in the gate test would
     * block scenes in every later test.
     */
    @After
    public void tearDown() {
        DataBaseUtil.deleteAllManagers();
        MeshDriver.reset();
    }

    /**
     * Throws a NullPointerException if the id is not in the screen's layout, so only pass ids the
     * screen really holds.
     */
    private static boolean enabled(android.app.Activity screen, int id) {
        return screen.findViewById(id).isEnabled();
    }

    /** From the scene menu and the app scenes, the preset screen of the first button (a long press) */
    private static SetButtonActivity presets(ScenesActivity menu) {
        // The app scenes row opens AppScenesActivity; a long press, not a click, on its first row
        // leads to the preset screen.
        menu.findViewById(R.id.rl_app).performClick();
        AppScenesActivity scenes = next(AppScenesActivity.class);
        row(scenes.findViewById(R.id.app_scene_recycleview), 0).findViewById(R.id.rl_app_scene).performLongClick();
        return next(SetButtonActivity.class);
    }

    @Test
    public void theSceneMenuOffersWhatTheAreaHolds() throws Exception {
        MeshDriver.logIn();
        // Hall gets a light and Store gets only a motion sensor, so one area has lights and the
        // other has none.
        installed(MeshNode.Kind.CCT_LIGHT, area("Hall"));
        installed(MeshNode.Kind.MOTION_SENSOR, area("Store"));
        ProjectActivity project = connectedProject();

        // no light: no scenes
        AreaActivity store = openArea(project, 1);
        assertFalse(store.findViewById(R.id.area_scene_btn).isEnabled());
        // Closes the Store screen before the Hall is opened from the same project.
        store.finish();
        // lights only: the app scenes, but no panel scenes and nothing that needs a sensor
        openArea(project, 0).findViewById(R.id.area_scene_btn).performClick();
        ScenesActivity menu = next(ScenesActivity.class);
        assertTrue(enabled(menu, R.id.rl_app));
        assertFalse(enabled(menu, R.id.rl_panel));
        assertFalse(enabled(menu, R.id.rl_auto));
        assertFalse(enabled(menu, R.id.rl_daylight));
    }

    @Test
    public void onceTheInstallerHasCreatedAManagerScenesAreTheManagers() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        installed(MeshNode.Kind.PANEL, hall);
        installed(MeshNode.Kind.CCT_LIGHT, hall);
        // The manager is stored before the area is opened, so the gate is already in force at the
        // first click.
        Manager manager = new Manager();
        manager.setEmail("manager@example.com");
        manager.setName("Facility");
        DataBaseUtil.createOrUpdateManager(manager);

        AreaActivity area = openArea(connectedProject(), 0);
        area.findViewById(R.id.area_scene_btn).performClick();
        // Dismisses the dialog with its left button; no screen may start afterwards.
        MeshDriver.tap(dialogWith("A manager was already created", 1000), R.id.dialog_left_btn);
        assertFalse(screenStarted());
        // nor a key of the panel, opened from the area's list
        row(area.findViewById(R.id.recyclerview), 0).findViewById(R.id.item_device_top_layout).performClick();
        PanelActivity panel = next(PanelActivity.class);
        // A panel key leads to the same manager dialog as the area's scene button. Here the dialog
        // is only checked and not dismissed.
        panel.findViewById(R.id.rl_four_three).performClick();
        dialogWith("A manager was already created", 1000);
        assertFalse(screenStarted());
    }

    @Test
    public void presetsNeedAMotionSensorAndPreset4NewerLights() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // The two versions sit on either side of the limit: 0x1080 passes, and 0x107F is one below
        // it. A single older light is enough to block preset 4 and show the low-version note.
        MeshNode newer = installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        installed(MeshNode.Kind.CCT_LIGHT, hall, 0x107F);
        // The daylight sensor does not count toward the motion sensors the presets need.
        installed(MeshNode.Kind.DAYLIGHT_SENSOR, hall);
        installed(MeshNode.Kind.MOTION_SENSOR, hall);
        SetButtonActivity set = presets(openScenes());
        // one motion sensor (the daylight sensor is none): presets 1-3; a light below 0x1080: no 4
        assertTrue(enabled(set, R.id.btn_setbutton_select1));
        assertTrue(enabled(set, R.id.btn_setbutton_select3));
        assertFalse(enabled(set, R.id.btn_setbutton_select4));
        assertEquals(View.VISIBLE, set.findViewById(R.id.low_version_container).getVisibility());

        // a custom scene: its nobody-there step cannot dim those lights either
        set.findViewById(R.id.btn_set).performClick();
        next(CustomSceneActivity.class).findViewById(R.id.choose_next_btn).performClick();
        ChooseSensorsActivity sensors = next(ChooseSensorsActivity.class);
        sensors.findViewById(R.id.button_next).performClick();
        NobodyDetectedActivity nobody = next(NobodyDetectedActivity.class);
        assertEquals(View.VISIBLE, nobody.findViewById(R.id.low_version_container).getVisibility());
        // Both dim options of the nobody-there step are disabled because the older light is
        // present.
        assertFalse(enabled(nobody, R.id.item_dim_light_rl));
        assertFalse(enabled(nobody, R.id.item_dim_light_turn_off_later_rl));
        // Closes the nobody-there screen to return to the sensor list, where the skip button is
        // tried.
        nobody.finish();
        // an app button may skip the sensors: the scene then has no trigger
        sensors.findViewById(R.id.title_right_btn).performClick();
        NamedButtonActivity name = next(NamedButtonActivity.class);
        ((EditText) name.findViewById(R.id.create_or_modify_name_edt)).setText("No sensor");
        name.findViewById(R.id.named_button_complete_btn).performClick();
        // Saving sends rules over the mesh, so the wait for AppScenesActivity is much longer than
        // the dialog waits.
        next(AppScenesActivity.class, 20000);
        // The first rule stored on the newer light has an empty sensors array, because the sensor
        // step was skipped. Its doId is checked as 12.
        assertEquals(0, newer.getRules().get(0).sensors.length);
        assertEquals(12, newer.getRules().get(0).doId);
    }

    @Test
    public void presetsNeedAtMostTenMotionSensorsAndAnAutomaticSceneOneToTen() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        // Eleven motion sensors is one more than the ten the presets allow.
        for (int i = 0; i < 11; i++) {
            installed(MeshNode.Kind.MOTION_SENSOR, hall);
        }
        ScenesActivity menu = openScenes();
        SetButtonActivity set = presets(menu);
        // All four presets are disabled by the sensor count alone.
        for (int id : new int[]{R.id.btn_setbutton_select1, R.id.btn_setbutton_select2, R.id.btn_setbutton_select3, R.id.btn_setbutton_select4}) {
            assertFalse(enabled(set, id));
        }
        // The only light is version 0x1080, so the low-version note stays hidden. The custom
        // button remains enabled.
        assertEquals(View.GONE, set.findViewById(R.id.low_version_container).getVisibility());
        assertTrue(enabled(set, R.id.btn_set));
        set.finish();

        // the automatic scene asks which sensors trigger it: ten start chosen, eleven are too many
        // and none too few; it cannot be skipped
        menu.findViewById(R.id.rl_auto).performClick();
        AutoScenesActivity auto = next(AutoScenesActivity.class);
        row(auto.findViewById(R.id.recyclerview), 0).performClick();
        MeshDriver.tap(dialogWith("Set up this button", 1000), R.id.dialog_left_btn);
        next(CustomSceneActivity.class).findViewById(R.id.choose_next_btn).performClick();
        ChooseSensorsActivity sensors = next(ChooseSensorsActivity.class);
        // The skip button is hidden, so an automatic scene cannot skip its sensor step.
        assertFalse(sensors.findViewById(R.id.title_right_btn).isShown());
        RecyclerView list = sensors.findViewById(R.id.choose_sensors_recycleview);
        // One row per installed motion sensor: 11.
        assertEquals(11, list.getAdapter().getItemCount());
        // Row index 10 is the eleventh sensor. With ten chosen at the start, clicking it makes
        // eleven.
        row(list, 10).performClick();
        // Lets the list apply the click before the next action.
        idle();
        sensors.findViewById(R.id.button_next).performClick();
        // With eleven chosen, Next shows the upper-limit dialog and the screen stays.
        MeshDriver.tap(dialogWith("Choose at most 10 sensors", 1000), R.id.dialog_left_btn);
        // Clicking every row toggles all eleven chosen sensors off, which leaves none chosen.
        for (int i = 0; i < 11; i++) {
            row(list, i).performClick();
            idle();
        }
        sensors.findViewById(R.id.button_next).performClick();
        dialogWith("Choose at least one sensor", 1000);
        // Neither too many nor too few sensors let the flow continue.
        assertFalse(screenStarted());
    }

    @Test
    public void aDaylightRuleNeedsALightAndANewReading() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        installed(MeshNode.Kind.CCT_LIGHT, hall, 0x1080);
        // the sensor reports no daylight at all
        installed(MeshNode.Kind.MOTION_SENSOR, hall).setReadings(false, 0, 0, 0, 0);
        openScenes().findViewById(R.id.rl_daylight).performClick();
        DayLightScenesActivity daylight = next(DayLightScenesActivity.class);
        // Daylight rows are clicked on their top layout, not on the row itself.
        row(daylight.findViewById(R.id.recyclerview), 0).findViewById(R.id.item_item_top_rl).performClick();
        MeshDriver.tap(dialogWith("Set up this button", 1000), R.id.dialog_left_btn);

        ChooseLuminairesActivity lights = next(ChooseLuminairesActivity.class);
        // The light starts chosen, so this first click unchooses it and Next is refused.
        row(lights.findViewById(R.id.choose_daylight_recycleview), 0).performClick();
        idle();
        lights.findViewById(R.id.choose_next_btn).performClick();
        MeshDriver.tap(dialogWith("Choose at least one light", 1000), R.id.dialog_left_btn);
        assertFalse(screenStarted());
        // A second click chooses the light again, so the flow can go on.
        row(lights.findViewById(R.id.choose_daylight_recycleview), 0).performClick();
        idle();
        lights.findViewById(R.id.choose_next_btn).performClick();
        // The flow passes the daylight, calibration and threshold screens in that order, each with
        // its own next button.
        next(ChooseDaylightActivity.class).findViewById(R.id.choose_next_btn).performClick();
        next(CalibrationIlluminanceActivity.class).findViewById(R.id.calibration_next_btn).performClick();
        next(SetThresholdActivity.class).findViewById(R.id.tv_next).performClick();
        // After the threshold step, no new reading arrives from the sensor, so an error dialog
        // appears after a long wait and no further screen starts.
        dialogWith("No new daylight value was received (916)", 25000);
        assertFalse(screenStarted());
    }
}
