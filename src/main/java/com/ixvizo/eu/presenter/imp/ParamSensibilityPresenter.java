/*
 * Handles the sensitivity settings screen of the current microwave daylight motion sensor. The
 * view doubles as the activity that sends commands and broadcasts. getData must run before
 * saveSensibility, because the device field stays null until then. A save sends the chosen value
 * to the device; on success it broadcasts the new value and shows a toast, and on failure it
 * passes the failure code back to the view. progressToSensibility maps a slider value to one of
 * three label strings.
 */
package com.ixvizo.eu.presenter.imp;

import android.os.Bundle;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.contract.ParamSensibilityContract;
import com.ixvizo.sdk.device.SensorMotionDaylightMicrowave;
import com.ixvizo.sdk.manger.PublicManager;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

public class ParamSensibilityPresenter implements ParamSensibilityContract.Presenter {

    private ParamSensibilityContract.View mView;
    private BaseEuActivity mContext;
    private SensorMotionDaylightMicrowave device;

    public ParamSensibilityPresenter(ParamSensibilityContract.View mView) {
        this.mView = mView;
        // The view must also be a BaseEuActivity, or this cast throws ClassCastException; that
        // activity sends the command, sends the broadcast and supplies strings.
        this.mContext = (BaseEuActivity) mView;
        mView.setPresenter(this);
    }

    @Override
    public void getData() {
        // The current device must be a SensorMotionDaylightMicrowave, or the cast throws
        // ClassCastException.
        device = (SensorMotionDaylightMicrowave) new PublicManager().GET_CURRENT_DEVICE();
    }

    @Override
    public void saveSensibility(final int progress) {
        // The action sends the value to the device, and its outcome reaches either success or fail
        // below; the saving string resource is passed along with them to sendCmd.
        mContext.sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().sendSetSensorSensibility(device, progress, callback);
            }
        }, new AppCmdCallback.Callback() {

            @Override
            public void success(int succode, String content, List<?> objects) {
                Bundle bundle = new Bundle();
                // Other screens receive the saved value under the key sensibility_value, in a
                // data-change broadcast with code 21.
                bundle.putInt("sensibility_value", progress);
                mContext.sendDataChangeBroadcast(21, bundle);
                MyToast.showShort(mContext.getString(R.string.save_success));
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                mView.showErrorDialog(failcode);

            }
        }, R.string.saving);
    }

    @Override
    public void progressToSensibility(int progress) {
        // Progress 8 or more reads as high, 5 to 7 as middle, and anything lower as low; for
        // example 6 gives the middle label and 4 gives the low one.
        if (progress >= 8) {
            mView.showSensibility(R.string.label_high_sensibility);
        } else if (progress >= 5) {
            mView.showSensibility(R.string.label_middle_sensibility);
        } else {
            mView.showSensibility(R.string.label_low_sensibility);
        }
    }
}
