/*
 * Robolectric tests that drive one device's own screens from the phone and check each result
 * twice: on the MeshNode the test installed, and in the text the screen shows. Each test logs in,
 * installs nodes with chosen readings or settings, and then calls openArea. openArea pulls the
 * area's list and waits until a caller's predicate holds on the listed devices. open then taps the
 * device's row and takes the screen that opens, and the test taps controls and polls the node with
 * waitUntil. The helpers are static so that DeviceParamJobsTest can reuse them, and MeshDriver is
 * reset after every test.
 */
package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.device;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.row;
import static com.ixvizo.eu.MeshDriver.rowShowing;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.scene.panel.AllControlActivity;
import com.ixvizo.eu.aty.scene.panel.CustomSceneActivity;
import com.ixvizo.eu.aty.scene.panel.SetButtonActivity;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Predicate;

/** Controlling one device from its own screen, and what it reports there (E jobs). */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlJobsTest {

    /**
     * MeshDriver is shared static state, so it is reset after each test; every test here begins
     * again with its own MeshDriver.logIn().
     */
    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    /** The area's screen, its list pulled until it shows the nodes' reports. */
    static AreaActivity openArea(Predicate<AreaActivity> reported) {
        // The predicate is given the open AreaActivity, so it can test what the list holds and not
        // only the node. The wait gives up after 5000 ms.
        AreaActivity area = AreaActivityTest.openFirstArea();
        AreaActivityTest.pullToRefresh(area);
        waitUntil("the area's devices report", 5000, () -> reported.test(area));
        return area;
    }

    /** The device of a node as the area's list holds it */
    static BaseControlDevice listed(AreaActivity area, MeshNode node) {
        // Reads the activity's private "devices" list by reflection. MACs are compared ignoring
        // case and the first match is returned; if none matches, an AssertionError naming the MAC
        // fails the test.
        for (BaseControlDevice d : ReflectionHelpers.<List<BaseControlDevice>>getField(area, "devices")) {
            if (d.getMac().equalsIgnoreCase(node.getMac())) {
                return d;
            }
        }
        throw new AssertionError("not listed: " + node.getMac());
    }

    /** Taps the device's row in the area: the screen the app opens for it. */
    static <T extends Activity> T open(AreaActivity area, MeshNode node, Class<T> screen) {
        // The row position is taken to be the device's index in that same "devices" list. The
        // click goes to the row's top layout, not the row itself, and next then returns the
        // activity of the class the caller expects.
        List<BaseControlDevice> devices = ReflectionHelpers.getField(area, "devices");
        row(area.findViewById(R.id.recyclerview), devices.indexOf(listed(area, node)))
                .findViewById(R.id.item_device_top_layout).performClick();
        return next(screen);
    }

    /**
     * Shorthand for openArea followed by open, for tests that need only one device's screen.
     */
    static <T extends Activity> T openDevice(MeshNode node, Class<T> screen, Predicate<AreaActivity> reported) {
        return open(openArea(reported), node, screen);
    }

    /** Pulls a screen's list or page down to refresh it */
    static void pull(Activity screen) {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swiperefreshlayout);
        // The screen's refresh listener is read from SwipeRefreshLayout's private mListener and
        // called directly. This runs the screen's own refresh without any touch gesture on the
        // layout.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        MeshDriver.idle();
    }

    static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        // The view must be shown and enabled before the click, because performClick alone would
        // still run the listener of a hidden or disabled control. A tap the user could not make
        // fails the test instead of passing silently.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        MeshDriver.idle();
    }

    static String text(Activity screen, int id) {
        // If the id is not in the layout, findViewById gives null and getText throws; an id of a
        // view that is not a TextView throws ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void e2_controlACurtainMotor() throws Exception {
        // setPosition takes the open percent and the slat angle, so the shutter starts at 40 % and
        // 0°. The area waits until the listed motor also reports 40 before the screen opens.
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode shutter = installed(MeshNode.Kind.SHUTTER, hall);
        shutter.setPosition(40, 0);
        DooyaMotorActivity motor = openDevice(shutter, DooyaMotorActivity.class,
                a -> ((LightCurtainMotor) listed(a, shutter)).getPercent() == 40);
        // the position the motor reported
        assertEquals("40%", text(motor, R.id.tv_process));

        // Each wait is on the node, so the command must really reach it. btn_add_auto opens to
        // 100, rl_low steps 10 back (100 to 90), rl_angel_add turns the slats from 0 to 30°, and
        // btn_low_auto closes to 0.
        tap(motor, R.id.btn_add_auto);
        waitUntil("the curtain open", 5000, () -> shutter.getPercent() == 100);
        assertEquals("100%", text(motor, R.id.tv_process));
        tap(motor, R.id.rl_low);
        waitUntil("10 % closed", 5000, () -> shutter.getPercent() == 90);
        tap(motor, R.id.btn_stop_auto);
        // Stopping is checked by the node's stop count, which must be exactly 1 after one tap.
        waitUntil("stopped", 5000, () -> shutter.getStopCount() == 1);
        tap(motor, R.id.rl_angel_add);
        waitUntil("the slats turned", 5000, () -> shutter.getAngle() == 30);
        assertEquals("30°", text(motor, R.id.tv_angel_process));
        tap(motor, R.id.btn_low_auto);
        waitUntil("the curtain closed", 5000, () -> shutter.getPercent() == 0);
    }

    @Test
    public void e2_aMotorWithoutItsTravelSetIsNotDriven() throws Exception {
        MeshDriver.logIn();
        // With its travel not set, the listed motor's isSetted is false, and the screen shows the
        // no-travel error text as it opens.
        MeshNode curtain = installed(MeshNode.Kind.CURTAIN, area("Hall")).setTravelSet(false);
        DooyaMotorActivity motor = openDevice(curtain, DooyaMotorActivity.class,
                a -> !((LightCurtainMotor) listed(a, curtain)).isSetted());
        assertEquals(motor.getString(R.string.motor_error_noset), text(motor, R.id.tv_errordetail));

        // The tap only raises a toast. idle and a 200 ms sleep give any command time to reach the
        // node before its percent is checked to still be 0.
        tap(motor, R.id.btn_add_auto);
        assertEquals(motor.getString(R.string.motor_noset_travel), ShadowToast.getTextOfLatestToast());
        MeshDriver.idle();
        Thread.sleep(200);
        assertEquals(0, curtain.getPercent());
    }

    @Test
    public void theCurtainsStepsStayWithinItsTravel() throws Exception {
        MeshDriver.logIn();
        // Fully open at 100 % with the slats at 180°: both ends of the travel this test checks.
        MeshNode shutter = installed(MeshNode.Kind.SHUTTER, area("Hall")).setPosition(100, 180);
        DooyaMotorActivity motor = openDevice(shutter, DooyaMotorActivity.class,
                a -> ((LightCurtainMotor) listed(a, shutter)).getPercent() == 100);
        assertEquals("180°", text(motor, R.id.tv_angel_process));
        // open and turned as far as they go: one step more stays there
        tap(motor, R.id.rl_add);
        assertEquals("100%", text(motor, R.id.tv_process));
        tap(motor, R.id.rl_angel_add);
        assertEquals("180°", text(motor, R.id.tv_angel_process));
        // After closing to 0, rl_low is a step past the other end. The text stays "0%", and after
        // a 300 ms sleep the node is still at 0 % with its angle unchanged at 180.
        tap(motor, R.id.btn_low_auto);
        waitUntil("closed", 5000, () -> shutter.getPercent() == 0);
        tap(motor, R.id.rl_low);
        assertEquals("0%", text(motor, R.id.tv_process));
        Thread.sleep(300);
        assertEquals(0, shutter.getPercent());
        assertEquals(180, shutter.getAngle());
    }

    @Test
    public void e3_setACurtainMotorsPullingForce() throws Exception {
        MeshDriver.logIn();
        // Parameter 0x80 starts at 0, which the settings screen shows as check_low once it has
        // read the motor.
        MeshNode curtain = installed(MeshNode.Kind.CURTAIN, area("Hall")).setParam(0x80, 0);
        DooyaMotorActivity motor = openDevice(curtain, DooyaMotorActivity.class, a -> listed(a, curtain).isOnline());
        // The gear on the motor page opens DeviceSetActivity, and its parameter button opens the
        // motor's setting screen.
        tap(motor, R.id.title_right_btn);
        DeviceSetActivity settings = next(DeviceSetActivity.class);
        tap(settings, R.id.device_param_setting_btn);
        DooyaMotorSettingActivity force = next(DooyaMotorSettingActivity.class);
        // the force the motor keeps
        waitUntil("the motor's force read", 5000, () -> ((CheckBox) force.findViewById(R.id.check_low)).isChecked());

        // Tapping ll_high must set parameter 0x80 to 2 on the node. The two check boxes then act
        // as a pair, with high checked and low cleared.
        tap(force, R.id.ll_high);
        waitUntil("a high force", 5000, () -> curtain.getParam(0x80) == 2);
        assertTrue(((CheckBox) force.findViewById(R.id.check_high)).isChecked());
        assertFalse(((CheckBox) force.findViewById(R.id.check_low)).isChecked());
    }

    @Test
    public void e4_readARelaysPowerAndEnergy() throws Exception {
        MeshDriver.logIn();
        // setMeter takes power and energy in tenths: 125 shows as "12.5 W" and 34567 as "3456.7
        // kWh".
        MeshNode relay = installed(MeshNode.Kind.RELAY, area("Hall")).setMeter(125, 34567);
        ElectricRelayActivity meter = openDevice(relay, ElectricRelayActivity.class, a -> listed(a, relay).isOnline());
        // the page asks the relay as it opens
        waitUntil("the relay's figures", 5000, () -> text(meter, R.id.relay_total_energy).equals("3456.7 kWh"));
        assertEquals("12.5 W", text(meter, R.id.relay_power));
        assertEquals("OK", text(meter, R.id.relay_status_txt));

        // the load changes; a pull on the page asks the relay again
        relay.setMeter(300, 34600);
        pull(meter);
        // A whole figure prints without ".0": 34600 tenths becomes "3460 kWh" and 300 becomes "30
        // W".
        waitUntil("the relay's new figures", 5000, () -> text(meter, R.id.relay_total_energy).equals("3460 kWh"));
        assertEquals("30 W", text(meter, R.id.relay_power));

        // a heavy load: above 3276.7 W the meter's 16-bit figure has its high bit set
        relay.setMeter(40000, 34700);
        pull(meter);
        waitUntil("the relay's heavy load", 5000, () -> text(meter, R.id.relay_total_energy).equals("3470 kWh"));
        // 40000 tenths is 4000 W. Read as a signed 16-bit value, 40000 would be 40000 - 65536 =
        // -25536, so "4000 W" shows the figure is taken unsigned.
        assertEquals("4000 W", text(meter, R.id.relay_power));
    }

    @Test
    public void e5_readASensorsMeasurements() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // As the expected texts show, setReadings gives motion, lux, temperature in tenths,
        // humidity and CO2. 205 becomes "20.5 ℃", and 190 becomes "19.0 ℃", keeping one decimal
        // even when it is zero.
        MeshNode motion = installed(MeshNode.Kind.MOTION_SENSOR, hall).setReadings(true, 250, 205, 40, 0);
        MeshNode air = installed(MeshNode.Kind.DAYLIGHT_SENSOR, hall).setReadings(false, 480, 226, 41, 650).setAir(2, 0);
        MeshNode dust = installed(MeshNode.Kind.PM25_SENSOR, hall).setReadings(false, 300, 190, 55, 0).setAir(0, 80);
        // All three sensors must be online in the list first, since all three pages are opened
        // from this one area screen.
        AreaActivity area = openArea(a -> listed(a, dust).isOnline() && listed(a, air).isOnline() && listed(a, motion).isOnline());

        SensorSettingActivity sensor = open(area, motion, SensorSettingActivity.class);
        // texts gathers all the text in the window, so the checks are substring tests. The whole
        // text is the assertion message when one of them fails.
        String shown = texts(sensor.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Lux: 250") && shown.contains("20.5 ℃") && shown.contains("40%") && shown.contains("Motion"));
        // nobody there any more: a pull on the page asks the sensor again
        motion.setReadings(false, 260, 205, 40, 0);
        pull(sensor);
        // The page must change to "No motion" after the pull; the new lux of 260 is not checked.
        waitUntil("the sensor's new reading", 5000, () -> texts(sensor.getWindow().getDecorView()).contains("No motion"));
        // Each sensor page is finished before the next device's page is opened from the same area.
        sensor.finish();

        SensorSettingActivity co2 = open(area, air, SensorSettingActivity.class);
        shown = texts(co2.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Lux: 480") && shown.contains("22.6 ℃") && shown.contains("41%")
                && shown.contains("CO2: 650 ppm  Good") && shown.contains("Lightly polluted"));
        co2.finish();

        SensorSettingActivity pm25 = open(area, dust, SensorSettingActivity.class);
        shown = texts(pm25.getWindow().getDecorView());
        // The PM2.5 sensor's 80 from setAir(0, 80) is shown with the label "Lightly polluted" on
        // the same line.
        assertTrue(shown, shown.contains("PM2.5: 80  Lightly polluted") && shown.contains("19.0 ℃") && shown.contains("55%"));
    }

    @Test
    public void e7_seeADevicesDetailsAndHealth() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // setHealth gives each node a state, and the area waits until the listed state equals it:
        // 0x20 for the lamp and 0x10 for the relay.
        MeshNode lamp = installed(MeshNode.Kind.DOWN_LIGHT, hall).setHealth(0x20);
        MeshNode relay = installed(MeshNode.Kind.RELAY, hall).setHealth(0x10);
        AreaActivity area = openArea(a -> listed(a, lamp).getState() == 0x20 && listed(a, relay).getState() == 0x10);

        DeviceSetActivity details = open(area, lamp, DeviceSetActivity.class);
        // The details show the edition, SKU and MAC rows, then the lamp's state as "End of life"
        // together with its prompt text.
        assertEquals("4096", text(details, R.id.device_edition_txt));
        assertEquals("00160501", text(details, R.id.device_sku_txt));
        assertEquals(lamp.getMac(), text(details, R.id.device_mac_txt));
        assertEquals("End of life", text(details, R.id.tv_status));
        assertEquals(details.getString(R.string.relay_status_end_of_life_prompt), text(details, R.id.tv_fault_detail));
        details.finish();

        // a relay's health shows on its own page, its details behind the gear
        ElectricRelayActivity meter = open(area, relay, ElectricRelayActivity.class);
        // The relay's 0x10 state reads "Fault" on its meter page, while in its details the
        // rl_state row is hidden.
        assertEquals("Fault", text(meter, R.id.relay_status_txt));
        tap(meter, R.id.title_right_btn);
        details = next(DeviceSetActivity.class);
        assertEquals(relay.getMac(), text(details, R.id.device_mac_txt));
        assertEquals("00100505", text(details, R.id.device_sku_txt));
        assertFalse(details.findViewById(R.id.rl_state).isShown());
    }

    @Test
    public void e6_pressAWallPanelsKeysFromThePhone() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall);
        // Four panel kinds are tried: the 2-, 4- and 6-key panels have key views with ids, and the
        // 8-key panel draws its keys on one view.
        MeshNode two = installed(MeshNode.Kind.PANEL_2, hall);
        MeshNode four = installed(MeshNode.Kind.PANEL, hall);
        MeshNode six = installed(MeshNode.Kind.PANEL_6, hall);
        MeshNode eight = installed(MeshNode.Kind.PANEL_8, hall);
        // the light joined the area after the panels: it is in the group of their on/off keys
        for (MeshNode panel : new MeshNode[]{two, four, six, eight}) {
            // device(panel) gives the SDK Panel for the node. The light joins the group number of
            // the panel's first command button, so commands sent from that key reach it.
            light.joinGroup(((Panel) device(panel)).getCommandButtons().get(0).getGpNo());
        }
        AreaActivity area = openArea(a -> listed(a, light).isOnline());

        PanelActivity keys = open(area, two, PanelActivity.class);
        pressKeys(keys, light, R.id.rl_two_one, R.id.rl_two_two);
        keys.finish();

        keys = open(area, four, PanelActivity.class);
        pressKeys(keys, light, R.id.rl_four_one, R.id.rl_four_two);
        // a scene key with no scene offers to set one up
        tap(keys, R.id.rl_four_three);
        // With no scene set on the key, the tap brings up a dialog within 1000 ms, and its right
        // button is tapped.
        MeshDriver.tap(dialogWith("Set up this button", 1000), R.id.dialog_right_btn);
        keys.finish();

        keys = open(area, six, PanelActivity.class);
        pressKeys(keys, light, R.id.rl_six_one, R.id.rl_six_two);
        keys.finish();

        // the round 8-key panel: the user taps where it shows "ON", then "OFF"
        keys = open(area, eight, PanelActivity.class);
        // The disc has no child view per key, so tapLabel finds each key by where its text is
        // drawn.
        View disc = keys.findViewById(R.id.pickview);
        tapLabel(disc, "ON");
        waitUntil("the light on", 5000, light::isOn);
        tapLabel(disc, "OFF");
        waitUntil("the light off", 5000, () -> !light.isOn());
    }

    /** Touches a drawn view just above where it writes the label (the labels hang below their point). */
    private static void tapLabel(View view, String label) {
        // The view must be laid out so the bitmap gets a size; a zero width would fail in
        // createBitmap.
        assertTrue(view.getWidth() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing into a software canvas lets Robolectric's ShadowCanvas record each drawText call
        // with its text, position and paint.
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
            // The first drawn text equal to the label is used. The touch lands one text size above
            // the baseline: drawn at y 200 with size 40, the tap is at y 160.
            if (text.text.equals(label)) {
                touch(view, text.x, text.y - text.paint.getTextSize());
                return;
            }
        }
        throw new AssertionError("no " + label + " drawn");
    }

    private static void pressKeys(PanelActivity keys, MeshNode light, int on, int off) {
        // Both waits are on the node, so each key must really switch the light, not just change
        // the screen.
        tap(keys, on);
        waitUntil("the light on", 5000, light::isOn);
        tap(keys, off);
        waitUntil("the light off", 5000, () -> !light.isOn());
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap. idle then follows, as after
        // the other helpers.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        MeshDriver.idle();
    }

    @Test
    public void e1_controlSingleLights() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // Two CCT boxes and a spot are installed. Only box is driven from its row, so box2 and
        // spot stay off until the all-light screens are used.
        MeshNode box = installed(MeshNode.Kind.CCT_LIGHT, hall);
        MeshNode box2 = installed(MeshNode.Kind.CCT_LIGHT, hall);
        MeshNode spot = installed(MeshNode.Kind.DOWN_LIGHT, hall);
        MeshNode panel = installed(MeshNode.Kind.PANEL, hall);
        AreaActivity area = openArea(a -> listed(a, spot).isOnline() && listed(a, box).isOnline());
        // the custom-scene editor of a panel key, reached by a long press on the key
        PanelActivity keys = open(area, panel, PanelActivity.class);
        // A long press on the 4-key panel's third key opens SetButtonActivity, and its btn_set
        // opens the custom-scene editor.
        keys.findViewById(R.id.rl_four_three).performLongClick();
        SetButtonActivity set = next(SetButtonActivity.class);
        tap(set, R.id.btn_set);
        CustomSceneActivity editor = next(CustomSceneActivity.class);

        // a light's row: on, a step brighter, the cool end, off
        View row = editorRow(editor, box);
        row.findViewById(R.id.btn_on).performClick();
        waitUntil("the light on", 5000, box::isOn);
        row = editorRow(editor, box);
        row.findViewById(R.id.v_plus).performClick();
        // One v_plus step brings the box to level 38.
        waitUntil("a step brighter", 5000, () -> box.getLevel() == 38);
        row = editorRow(editor, box);
        View cct = row.findViewById(R.id.cct_seekbar);
        // Dragging to width - 1 reaches 6500, the cool end; the later drag to x = 1 reaches 2700,
        // the warm end.
        drag(cct, cct.getWidth() - 1);
        waitUntil("the cool end", 5000, () -> box.getCct() == 6500);
        row = editorRow(editor, box);
        row.findViewById(R.id.btn_off).performClick();
        waitUntil("the light off", 5000, () -> !box.isOn());
        // A row's controls act on its own light only, so box2 and spot must both still be off.
        assertFalse(box2.isOn() || spot.isOn());

        // every light of one SKU, one by one
        editor.findViewById(R.id.rl_all_control).performClick();
        // The SKU choice is a PopupWindow held in the editor's private field mSpiner. rowShowing
        // picks the row that shows the box's default name.
        PopupWindow skus = ReflectionHelpers.getField(editor, "mSpiner");
        RecyclerView skuList = skus.getContentView().findViewById(R.id.custom_scene_sku_recycleview);
        rowShowing(skuList, device(box).getDefaultName()).performClick();
        AllControlActivity all = next(AllControlActivity.class);
        tap(all, R.id.btn_on);
        waitUntil("both boxes on", 5000, () -> box.isOn() && box2.isOn());
        tap(all, R.id.v_plus);
        // One step on this screen leaves both boxes at 51, which is 38 + 13.
        waitUntil("both a step above the box's 38", 5000, () -> box.getLevel() == 51 && box2.getLevel() == 51);
        View allCct = all.findViewById(R.id.cct_seekbar);
        drag(allCct, 1);
        waitUntil("both at the warm end", 5000, () -> box.getCct() == 2700 && box2.getCct() == 2700);
        assertFalse(spot.isOn());
        tap(all, R.id.btn_next);

        // all the area's lights: one group command
        editor.findViewById(R.id.rl_all_control).performClick();
        // The SKU list found earlier is used again. The "all lights" row opens a screen whose
        // commands also reach the spot, which the single-SKU screen left off.
        rowShowing(skuList, editor.getString(R.string.all_lights)).performClick();
        all = next(AllControlActivity.class);
        tap(all, R.id.btn_on);
        waitUntil("every light on", 5000, () -> box.isOn() && box2.isOn() && spot.isOn());
        tap(all, R.id.btn_off);
        waitUntil("every light off", 5000, () -> !box.isOn() && !box2.isOn() && !spot.isOn());
    }

    /** The editor's row of a node's light, laid out */
    private static View editorRow(CustomSceneActivity editor, MeshNode node) {
        // The light is matched by MAC, ignoring case, in the editor's private "devices" list, and
        // its index is used as the row position. An AssertionError is thrown when no entry
        // matches.
        List<BaseControlDevice> devices = ReflectionHelpers.getField(editor, "devices");
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getMac().equalsIgnoreCase(node.getMac())) {
                return row(editor.findViewById(R.id.custom_scene_recycleview), i);
            }
        }
        throw new AssertionError("no row for " + node.getMac());
    }

    /** A finger put down on a slider, moved to x and lifted */
    private static void drag(View slider, float x) {
        // The finger goes down at the middle of the slider, then a move to x and a lift there
        // follow, 50 ms apart, all at half the height.
        assertTrue(slider.isShown() && slider.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        MeshDriver.idle();
    }
}
