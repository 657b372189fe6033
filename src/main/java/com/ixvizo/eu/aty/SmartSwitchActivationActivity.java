/*
 * Shows the three activation steps a scene panel needs before upgrading, then hands off to
 * UpgradeActivity. initData reads the device from DeviceOperation.getSingleUpgradeDevice and picks
 * the images and step texts by panel type. initEvent wires the next button, which opens
 * UpgradeActivity with isAllUpgrade set to false and closes this screen.
 */
package com.ixvizo.eu.aty;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelEuScene2Keys;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.device.PanelEuScene6Keys;

//智能开关 激活设备
public class SmartSwitchActivationActivity extends BaseEuActivity {

    private Button nextBtn;
    private TextView mStepOne, mStepTwo, mStepthree;
    private ImageView ivstep1,ivstep2;
    private TextView tvstep1detail,tvstep3detail;

    @Override
    public void initTitleBar() {
        // Uses the base class's default handling for the title bar's left button.
        setLeftButtonDefaultClick();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_smart_switch_activation);
        nextBtn = findViewById(R.id.ss_activation_next_btn);
        mStepOne = findViewById(R.id.panel_step_one_txt);
        mStepTwo = findViewById(R.id.panel_step_two_txt);
        mStepthree = findViewById(R.id.panel_step_three_txt);
        ivstep1=findViewById(R.id.iv_step1);
        ivstep2=findViewById(R.id.iv_step2);
        tvstep1detail=findViewById(R.id.tv_step1_detail);
        tvstep3detail=findViewById(R.id.tv_step3_detail);


    }

    @Override
    public void initData() {


        BaseControlDevice currentDevice = DeviceOperation.getSingleUpgradeDevice();
        // The 2-, 4- and 6-key panels differ only in the first image; they share the second image
        // and both step texts. Any other PanelEuScene, tested last, gets the 8 images and the
        // plain texts. A device matching none of these types keeps the layout's defaults.
        if (currentDevice instanceof PanelEuScene2Keys) {
            ivstep1.setImageResource(R.drawable.update_up2);
            ivstep2.setImageResource(R.drawable.update_down246);
            tvstep1detail.setText(R.string.smart_switch_activation246);
            tvstep3detail.setText(R.string.smart_switch_activation_step3_246);
        } else if (currentDevice instanceof PanelEuScene4Keys) {
            ivstep1.setImageResource(R.drawable.update_up4);
            ivstep2.setImageResource(R.drawable.update_down246);
            tvstep1detail.setText(R.string.smart_switch_activation246);
            tvstep3detail.setText(R.string.smart_switch_activation_step3_246);
        } else if (currentDevice instanceof PanelEuScene6Keys) {
            ivstep1.setImageResource(R.drawable.update_up6);
            ivstep2.setImageResource(R.drawable.update_down246);
            tvstep1detail.setText(R.string.smart_switch_activation246);
            tvstep3detail.setText(R.string.smart_switch_activation_step3_246);
        } else if (currentDevice instanceof PanelEuScene) {
            ivstep1.setImageResource(R.drawable.update_up8);
            ivstep2.setImageResource(R.drawable.update_down8);
            tvstep1detail.setText(R.string.smart_switch_activation);
            tvstep3detail.setText(R.string.smart_switch_activation_step3);
        }
        // Each step title fills the same format string with its own number, 1 to 3.
        mStepOne.setText(String.format(getString(R.string.label_panel_step), String.valueOf(1)));
        mStepTwo.setText(String.format(getString(R.string.label_panel_step), String.valueOf(2)));
        mStepthree.setText(String.format(getString(R.string.label_panel_step), String.valueOf(3)));
    }



    @Override
    public void initEvent() {
        super.initEvent();
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // Passes isAllUpgrade as false. Finishing afterwards removes this screen from the
                // back stack, so going back from UpgradeActivity does not return here.
                data.putBoolean("isAllUpgrade", false);
                forward(UpgradeActivity.class, data);
                SmartSwitchActivationActivity.this.finish();
            }
        });

    }

}
