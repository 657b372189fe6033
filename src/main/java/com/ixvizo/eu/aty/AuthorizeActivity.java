/*
 * Shows the authorization text. Ticking the checkbox enables the agree button, and agreeing
 * records consent through PublicManager, then moves to SelectCharacterActivity. When started with
 * the fromabout extra set to true, the bottom area is hidden and the default back click is set up.
 */
package com.ixvizo.eu.aty;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.sdk.manger.PublicManager;

public class AuthorizeActivity extends BaseEuActivity {
    public static String FROM_ABOUT = "fromabout";

    private Button agreeBtn;
    private TextView contentTv;
    private CheckBox readCheckBox;
    private LinearLayout llbottom;

    private boolean isFromAbout = false;

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // isFromAbout is only set in initView, so the default back click applies only if initView
        // has already run by this point.
        if (isFromAbout)
            setLeftButtonDefaultClick();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_authorize);
        agreeBtn = (Button) findViewById(R.id.authorize_agree_btn);
        contentTv = (TextView) findViewById(R.id.authorize_content_tv);
        readCheckBox = (CheckBox) findViewById(R.id.authorize_read_checkbox);
        llbottom = (LinearLayout) findViewById(R.id.ll_bottom);

        // A missing extra reads as false, which keeps the bottom area visible.
        isFromAbout = getIntent().getBooleanExtra(FROM_ABOUT, false);
        llbottom.setVisibility(isFromAbout ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initEvent() {
        agreeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Consent is stored before navigating. finish removes this screen, so back from
                // the next one does not return here.
                new PublicManager().SET_AGREE_AUTHORIZE();
                forward(SelectCharacterActivity.class);
                finish();
            }
        });

        readCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeBtn.setEnabled(isChecked);
            }
        });
    }

    @Override
    public void initData() {
        contentTv.setText(R.string.label_authorize_content);
        // The button starts enabled only if the checkbox is already checked; the listener then
        // keeps the two in step.
        agreeBtn.setEnabled(readCheckBox.isChecked());
    }

}
