/*
 * Picks which Ifttt subclass to create for a device from a model ID, through a lazily created
 * singleton; each call returns a new object.
 */
package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.model.IftttDaylight;
import com.ixvizo.sdk.model.IftttMotion;
import com.ixvizo.sdk.model.IftttMotionCutrain;

/**
 * ifttt 的工厂类
 */
class IftttFactory {

    private static volatile IftttFactory iftttFactory;

    public static IftttFactory getInstance() {
        if (iftttFactory == null) {
            synchronized (IftttFactory.class) {
                if (iftttFactory == null) {
                    iftttFactory = new IftttFactory();
                }
            }
        }

        return iftttFactory;
    }

    public Ifttt getIfttt(BaseControlDevice device, long modleId) {
        Ifttt ifttt;
        // The long ID is cast to int first, keeping only its low 32 bits, so 0x100000011 also
        // selects case 0x11; 0x11 gives the curtain motion rule for a LightCurtainMotor and the
        // plain motion rule otherwise.
        switch ((int) modleId) {
            case 0x11:
                if (device instanceof LightCurtainMotor) {
                    ifttt = new IftttMotionCutrain();
                } else {
                    ifttt = new IftttMotion();
                }
                break;
            case 0x12:
                ifttt = new IftttDaylight();
                break;

            default:
                ifttt = new Ifttt();
                break;

        }

        return ifttt;


    }
}
