/*
 * Screen for setting sensitivity on a star scale, acting as the view side of
 * ParamSensibilityContract. Its plus and minus buttons keep the scale between 1 and 10. The
 * presenter created in initView handles the data, the conversion of progress and the saving. The
 * activity forwards each progress change to progressToSensibility and shows a string resource
 * through showSensibility. Save failures arrive as codes in showErrorDialog.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.contract.ParamSensibilityContract;
import com.ixvizo.eu.presenter.imp.ParamSensibilityPresenter;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.StarRatingView;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.util.PhoneUtil;

public class ParamSensibilityActivity extends BaseEuActivity implements ParamSensibilityContract.View{

    @Bind(R.id.sensibility_starRatingView)
    StarRatingView seekbar;

    @Bind(R.id.sensibility_value_txt)
    TextView mSensibilityTxt;

    @Bind(R.id.v_sensibility_less)
    View vLess;

    @Bind(R.id.v_sensibility_plus)
    View vPlus;

    private ParamSensibilityContract.Presenter mPresenter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_param_sensibility);
        // Must follow setContentView, because binding looks up the views in the inflated layout.
        ButterKnife.bind(this);
        // the presenter registers itself through setPresenter
        new ParamSensibilityPresenter(this);
        // Works only because the constructor call above has already set mPresenter; without that,
        // this line would throw NullPointerException.
        mPresenter.getData();
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
        // Defaults to 5 when the intent carries no value.
        int sensitivity = getIntent().getIntExtra("sensibility",5);

        seekbar.setMinProgress(1);
        seekbar.setProgress(sensitivity);
        // Reads back getProgress rather than using the extra directly, so the label reflects what
        // the star view actually holds.
        mPresenter.progressToSensibility(seekbar.getProgress());
    }

    @OnClick(R.id.param_sensibility_save_btn)
    public void save(){
        // Sends the star count as currently shown; the presenter handles the conversion and
        // sending.
        mPresenter.saveSensibility(seekbar.getProgress());
    }

    @Override
    public void initEvent() {

        vPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekbar.getProgress();
                // Plus stops at 10 and minus at 1. Each step moves the stars and refreshes the
                // label with the new value.
                if (progress < 10) {
                    seekbar.setProgress(progress + 1);
                    mPresenter.progressToSensibility( progress + 1);
                }
            }
        });

        vLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekbar.getProgress();
                if (progress > 1) {
                    seekbar.setProgress(progress - 1);
                    mPresenter.progressToSensibility(progress - 1);
                }
            }
        });

        seekbar.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int rate) {
               // Each rate change refreshes the label, while the end-of-touch callback below does
               // nothing.
               mPresenter.progressToSensibility(rate);
            }

            @Override
            public void onStopTrackingTouch(int rate) {

            }
        });




    }
    @Override
    public void showErrorDialog(int failcode){
        String desc = null;
        // Same mapping of codes to messages as ParamDelayTimeActivity: 919 reuses 902's text and
        // adds one to count.
        if (failcode == 901) {
            desc = String.format(getString(R.string.tip_cmd_setting_failed), failcode);
        } else if (failcode == 902) {
            desc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
        } else if (failcode == 919) {
            count++;
            desc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
        } else if (failcode == 903) {
            desc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
        } else {
            desc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
        }
        new CommonDialog(ParamSensibilityActivity.this, desc, R.string.ok).createDialog().show();

        Boolean boolean1 = (Boolean) SharedPreferencesUtils.getParam(ParamSensibilityActivity.this, "isshowhint", false);
        // The prompt needs location off, hints not suppressed and count at two or more. Its left
        // button opens the system location settings, and its hint box saves the tick state to
        // "isshowhint".
        if (!PhoneUtil.isOPenGPS() && !boolean1 && count >= 2) {
            CommonDialog   builder_no_answer =new CommonDialog(ParamSensibilityActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
                    .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String msg, DialogInterface dialogInterface, int i) {
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                        @Override
                        public void dialogHintBtnListener(String msg, DialogInterface dialogInterface, boolean isCheck) {
                            SharedPreferencesUtils.setParam(ParamSensibilityActivity.this, "isshowhint", isCheck);
                        }
                    });
            builder_no_answer.createDialog().show();
        // Resetting count means count has to reach two again before the prompt returns.
        count=0;
        }
    }

    @Override
    public void setPresenter(ParamSensibilityContract.Presenter presenter) {
    this.mPresenter=presenter;
    }

    @Override
    public void showSensibility(int resId) {
        // resId is a string resource id, so the label shows that resource's text rather than a
        // number.
        mSensibilityTxt.setText(resId);
    }
}
