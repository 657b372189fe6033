/*
 * Robolectric tests that set a device's parameters from its details screen and check the value
 * both on the node and in the text shown. parameters walks the path shared by every test: the area
 * list, the device's own page, its gear, and then the parameter button. Each test then changes a
 * value through press, a delay picker, sensitivity taps or a slide, and waits for the node's
 * parameter to match. Tap helpers and list lookup are reused from DeviceControlJobsTest, and
 * MeshDriver is reset after each test.
 */
package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static com.ixvizo.eu.aty.DeviceControlJobsTest.listed;
import static com.ixvizo.eu.aty.DeviceControlJobsTest.open;
import static com.ixvizo.eu.aty.DeviceControlJobsTest.openArea;
import static com.ixvizo.eu.aty.DeviceControlJobsTest.tap;
import static com.ixvizo.eu.aty.DeviceControlJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.view.StarRatingView;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device's parameters, from its details screen (G jobs). */
@RunWith(RobolectricTestRunner.class)
public class DeviceParamJobsTest {

    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    /**
     * In a new area of the project, the device's own page (a sensor's readings, a light's power),
     * its gear, then "Parameters": the screen the app opens for the device.
     */
    static <T extends Activity> T parameters(MeshNode node, Class<? extends Activity> page, Class<T> screen) {
        // The area opens through openArea, so each call starts again from the first area and waits
        // until the node is listed online.
        AreaActivity area = openArea(a -> listed(a, node).isOnline());
        Activity own = open(area, node, page);
        tap(own, R.id.title_right_btn);
        DeviceSetActivity details = next(DeviceSetActivity.class);
        // DeviceSetActivity's parameter button opens a screen that depends on the device kind, so
        // the caller names the class it expects.
        tap(details, R.id.device_param_setting_btn);
        return next(screen);
    }

    /** A finger on a switch, check box or radio button (the screens act only on pressed ones) */
    static void press(Activity screen, int id) {
        CompoundButton button = screen.findViewById(id);
        assertTrue(button.isShown() && button.isEnabled());
        // The pressed state is set only around the click and is cleared afterwards, so the button
        // is not left looking pressed.
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        MeshDriver.idle();
    }

    static boolean checked(Activity screen, int id) {
        // The id must name a CompoundButton, or the cast throws.
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    /** The delay picker set to a value in seconds, then saved */
    static void pickDelay(ParamDelayTimeActivity picker, int seconds, int min) {
        ((SeekBar) picker.findViewById(R.id.param_delay_time_seekbar)).setProgress(seconds - min);
        // The seek bar's progress is seconds minus the picker's minimum: 600 s on a 30 s picker is
        // progress 570, and 20 s on a 10 s picker is 10.
        MeshDriver.idle();
        tap(picker, R.id.param_delay_time_save_btn);
    }

    @Test
    public void g1_setAMotionSensorsDelayAndMode() throws Exception {
        MeshDriver.logIn();
        MeshNode pir = installed(MeshNode.Kind.MOTION_SENSOR, area("Hall"));
        ParamSettingActivity params = parameters(pir, SensorSettingActivity.class, ParamSettingActivity.class);
        // what the sensor keeps: 15 minutes, normal mode
        waitUntil("the delay read", 5000, () -> text(params, R.id.param_set_delay_time_txt).equals("15 min"));
        assertTrue(checked(params, R.id.param_set_normal_rbtn));

        // Test mode sets the node's delay to 5 s and disables the delay row; normal mode puts 900
        // back.
        press(params, R.id.param_set_test_rbtn);
        waitUntil("test mode", 5000, () -> pir.getPirDelay() == 5);
        waitUntil("5 s shown", 5000, () -> text(params, R.id.param_set_delay_time_txt).equals("5 s"));
        assertFalse(params.findViewById(R.id.param_set_delay_time_rl).isEnabled());
        press(params, R.id.param_set_normal_rbtn);
        waitUntil("normal mode", 5000, () -> pir.getPirDelay() == 900);

        params.findViewById(R.id.param_set_delay_time_rl).performClick();
        ParamDelayTimeActivity picker = next(ParamDelayTimeActivity.class);
        // 10 minutes on a picker that starts at 30 s is progress 570, and the node must then keep
        // 600.
        pickDelay(picker, 10 * 60, 30);
        waitUntil("10 minutes kept", 5000, () -> pir.getPirDelay() == 600);
        waitUntil("10 minutes shown", 5000, () -> text(params, R.id.param_set_delay_time_txt).equals("10 min"));
    }

    @Test
    public void g2_setAMicrowaveSensorsSensitivity() throws Exception {
        MeshDriver.logIn();
        MeshNode radar = installed(MeshNode.Kind.MICROWAVE_SENSOR, area("Hall")).setParam(0x02, 3);
        ParamSettingActivity params = parameters(radar, SensorSettingActivity.class, ParamSettingActivity.class);
        // Parameter 0x02 at 3 shows as "Low"; five plus taps take it to 3 + 5 = 8, which the
        // picker shows as "High".
        waitUntil("the sensitivity read", 5000, () -> text(params, R.id.param_set_sensibility_txt).equals("Low"));
        assertEquals("15 min", text(params, R.id.param_set_delay_time_txt));

        params.findViewById(R.id.param_set_sensibility_rl).performClick();
        ParamSensibilityActivity sensitivity = next(ParamSensibilityActivity.class);
        for (int i = 0; i < 5; i++) {
            tap(sensitivity, R.id.v_sensibility_plus);
        }
        assertEquals("High", text(sensitivity, R.id.sensibility_value_txt));
        tap(sensitivity, R.id.param_sensibility_save_btn);
        waitUntil("a high sensitivity kept", 5000, () -> radar.getParam(0x02) == 8);
        waitUntil("a high sensitivity shown", 5000, () -> text(params, R.id.param_set_sensibility_txt).equals("High"));
    }

    @Test
    public void g3_setATofSensorsDelay() throws Exception {
        MeshDriver.logIn();
        MeshNode tof = installed(MeshNode.Kind.TOF_SENSOR, area("Hall"));
        ParamSettingTofActivity params = parameters(tof, SensorSettingActivity.class, ParamSettingTofActivity.class);
        // A TOF sensor's screen shows its delay as "1 min" once read, and it also has a
        // sensitivity row.
        waitUntil("the delay read", 5000, () -> text(params, R.id.param_set_delay_time_txt).equals("1 min"));
        assertTrue(params.findViewById(R.id.param_set_sensibility_rl).isShown());

        params.findViewById(R.id.param_set_delay_time_rl).performClick();
        TOFParamDelayTimeActivity picker = next(TOFParamDelayTimeActivity.class);
        // 20 s is progress 10 on the 10 s picker. Under a minute the text stays in seconds, "20
        // s".
        pickDelay(picker, 20, 10);
        waitUntil("20 s kept", 5000, () -> tof.getParam(0x03) == 20);
        waitUntil("20 s shown", 5000, () -> text(params, R.id.param_set_delay_time_txt).equals("20 s"));
    }

    @Test
    public void g4_setHowOftenEnvironmentSensorsReport() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // Parameter 0x05 at 3 shows CO2 as fast, and parameter 0x06 at 1 shows PM2.5 as slow.
        MeshNode air = installed(MeshNode.Kind.DAYLIGHT_SENSOR, hall).setParam(0x05, 3);
        MeshNode dust = installed(MeshNode.Kind.PM25_SENSOR, hall).setParam(0x06, 1);
        ReportParamSettingActivity report = parameters(air, SensorSettingActivity.class, ReportParamSettingActivity.class);
        tap(report, R.id.sensor_report_btn);
        SensorReportSetActivity rules = next(SensorReportSetActivity.class);
        // the rules the sensor keeps: CO2 fast, the others medium
        waitUntil("the rules read", 5000, () -> checked(rules, R.id.sensor_co2_fast));
        assertTrue(checked(rules, R.id.sensor_voc_medium) && checked(rules, R.id.sensor_lux_medium)
                && checked(rules, R.id.sensor_temp_hum_medium));

        // Each press changes one parameter on the node: slow is 1, fast is 3, and VOC's filter is
        // 4. Each is waited for before the next press.
        press(rules, R.id.sensor_co2_slow);
        waitUntil("CO2 reported slowly", 5000, () -> air.getParam(0x05) == 1);
        // The choices in a row exclude each other, so pressing slow clears fast.
        assertFalse(checked(rules, R.id.sensor_co2_fast));
        press(rules, R.id.sensor_voc_filter);
        waitUntil("VOC on change", 5000, () -> air.getParam(0x04) == 4);
        press(rules, R.id.sensor_temp_hum_fast);
        waitUntil("temperature reported fast", 5000, () -> air.getParam(0x02) == 3);
        press(rules, R.id.sensor_lux_slow);
        waitUntil("lux reported slowly", 5000, () -> air.getParam(0x01) == 1);

        // a PM2.5 sensor has a PM2.5 row in place of CO2 and VOC
        report = parameters(dust, SensorSettingActivity.class, ReportParamSettingActivity.class);
        tap(report, R.id.sensor_report_btn);
        SensorReportSetActivity dustRules = next(SensorReportSetActivity.class);
        waitUntil("the rules read", 5000, () -> checked(dustRules, R.id.sensor_pm25_slow));
        // The PM2.5 layout has no CO2 row: findViewById gives null for sensor_co2_slow.
        assertTrue(dustRules.findViewById(R.id.sensor_co2_slow) == null);
        press(dustRules, R.id.sensor_pm25_fast);
        waitUntil("PM2.5 reported fast", 5000, () -> dust.getParam(0x06) == 3);
    }

    @Test
    public void g5_setALightsFade() throws Exception {
        MeshDriver.logIn();
        // Parameter 0x81 holds the fade in milliseconds, so 3000 shows as "3 s".
        MeshNode box = installed(MeshNode.Kind.CCT_LIGHT, area("Hall")).setParam(0x81, 3000);
        CctParamSettingActivity menu = parameters(box, ElectricRelayActivity.class, CctParamSettingActivity.class);
        tap(menu, R.id.fade_setting_btn);
        CctFadeSetActivity fade = next(CctFadeSetActivity.class);
        waitUntil("the fade read", 5000, () -> text(fade, R.id.param_delay_delay_time_txt).equals("3 s"));
        assertFalse(checked(fade, R.id.btn_fade_switch));
        // With fading off, the fade-time controls are hidden, and they appear only after the
        // switch turns fading on.
        assertFalse(fade.findViewById(R.id.fade_time_contain).isShown());

        press(fade, R.id.btn_fade_switch);
        waitUntil("fading on", 5000, () -> box.getParam(0x80) == 1);
        waitUntil("the fade time offered", 5000, () -> fade.findViewById(R.id.fade_time_contain).isShown());
        SeekBar time = fade.findViewById(R.id.param_delay_time_seekbar);
        // At 80 % of the width the exact progress depends on the layout, so the wait accepts any
        // progress above the starting 3 s, as long as 0x81 equals 1000 times it.
        slide(time, 0.8f);
        waitUntil("the new fade time kept", 5000, () -> box.getParam(0x81) == 1000 * time.getProgress() && time.getProgress() > 3);
        assertEquals(time.getProgress() + " s", text(fade, R.id.param_delay_delay_time_txt));
    }

    @Test
    public void theDelayPickersKeepTheirRangeAndWholeMinutes() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode pir = installed(MeshNode.Kind.MOTION_SENSOR, hall);
        MeshNode tof = installed(MeshNode.Kind.TOF_SENSOR, hall);
        ParamSettingActivity params = parameters(pir, SensorSettingActivity.class, ParamSettingActivity.class);
        waitUntil("the delay read", 5000, () -> text(params, R.id.param_set_delay_time_txt).equals("15 min"));
        params.findViewById(R.id.param_set_delay_time_rl).performClick();
        ParamDelayTimeActivity picker = next(ParamDelayTimeActivity.class);
        SeekBar bar = picker.findViewById(R.id.param_delay_time_seekbar);
        // 30 s to 60 min
        bar.setProgress(0);
        assertEquals("30 s", text(picker, R.id.param_delay_delay_time_txt));
        bar.setProgress(bar.getMax());
        assertEquals("60 min", text(picker, R.id.param_delay_delay_time_txt));
        // from a minute up, whole minutes: 2 min 5 s is kept as 2 min
        pickDelay(picker, 125, 30);
        assertEquals("2 min", text(picker, R.id.param_delay_delay_time_txt));
        waitUntil("2 minutes kept", 5000, () -> pir.getPirDelay() == 120);

        // a TOF sensor's picker starts at 10 s
        ParamSettingTofActivity tofParams = parameters(tof, SensorSettingActivity.class, ParamSettingTofActivity.class);
        waitUntil("the delay read", 5000, () -> text(tofParams, R.id.param_set_delay_time_txt).equals("1 min"));
        tofParams.findViewById(R.id.param_set_delay_time_rl).performClick();
        TOFParamDelayTimeActivity tofPicker = next(TOFParamDelayTimeActivity.class);
        ((SeekBar) tofPicker.findViewById(R.id.param_delay_time_seekbar)).setProgress(0);
        // Progress 0 on the TOF picker is 10 s, against 30 s on the motion sensor's picker.
        assertEquals("10 s", text(tofPicker, R.id.param_delay_delay_time_txt));
    }

    @Test
    public void theSensitivityStaysBetweenOneAndTen() throws Exception {
        MeshDriver.logIn();
        MeshNode radar = installed(MeshNode.Kind.MICROWAVE_SENSOR, area("Hall")).setParam(0x02, 1);
        ParamSettingActivity params = parameters(radar, SensorSettingActivity.class, ParamSettingActivity.class);
        waitUntil("the sensitivity read", 5000, () -> text(params, R.id.param_set_sensibility_txt).equals("Low"));
        params.findViewById(R.id.param_set_sensibility_rl).performClick();
        ParamSensibilityActivity sensitivity = next(ParamSensibilityActivity.class);
        StarRatingView stars = sensitivity.findViewById(R.id.sensibility_starRatingView);
        // Starting at 1, a minus tap stays at 1. Twelve plus taps would reach 13 but stop at 10,
        // and 10 is what is saved.
        assertEquals(1, stars.getProgress());
        tap(sensitivity, R.id.v_sensibility_less);
        assertEquals(1, stars.getProgress());
        for (int i = 0; i < 12; i++) {
            tap(sensitivity, R.id.v_sensibility_plus);
        }
        assertEquals(10, stars.getProgress());
        tap(sensitivity, R.id.param_sensibility_save_btn);
        waitUntil("the highest sensitivity kept", 5000, () -> radar.getParam(0x02) == 10);
    }

    /** A finger slides a seek bar to a share of its width and lifts */
    static void slide(View bar, float share) {
        // The bar must be laid out for the share to mean a place on it.
        assertTrue(bar.getWidth() > 0);
        float y = bar.getHeight() / 2f;
        float x = bar.getWidth() * share;
        long t = SystemClock.uptimeMillis();
        // The move and the lift are 1 px past the down point, so the bar receives a real drag. For
        // example, with a width of 500 and a share of 0.8, the finger goes down at 400 and lifts
        // at 401.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 1, y, 0));
        MeshDriver.idle();
    }
}
