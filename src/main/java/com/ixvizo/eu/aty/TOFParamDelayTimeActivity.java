package com.ixvizo.eu.aty;

/**
 * Delay picker of the TOF presence sensor (SensorMotionDaylightTOF), opened by
 * ParamSettingTofActivity with "delayTime" in seconds. Its normal delay is one minute where the
 * PIR's is fifteen, so the range starts at 10 s instead of 30 s, still above the 5 s of test mode.
 * The value goes out like the microwave sensor's (smart parameter 0x3) and comes back as tag 16.
 */
public class TOFParamDelayTimeActivity extends ParamDelayTimeActivity {
    //TOF延时最小值 10秒
    private final static int TOF_MIN_DELAY_TIME = 10;

    @Override
    public void initView() {
        // Set before super.initView(), which sizes the seekbar from minValue and maxValue.
        minValue = TOF_MIN_DELAY_TIME;
        super.initView();
    }
}
