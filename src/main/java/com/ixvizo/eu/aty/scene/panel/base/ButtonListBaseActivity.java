package com.ixvizo.eu.aty.scene.panel.base;

import android.view.View;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.manger.PublicManager;

import butterknife.ButterKnife;

/**
 * The current panel's four buttons as a list (activity_button_list: v_button_list1..4 and the
 * fl_container for the group controls). A tap on button n hands n (0..3) to setClick.
 */
public abstract class ButtonListBaseActivity extends BaseEuActivity {

    /**
     * 当前面板 (the current device), set in initData.
     */
    protected Panel panel;

    @Override
    public void initView() {
        setContentView(R.layout.activity_button_list);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();
        panel = (Panel) new PublicManager().GET_CURRENT_DEVICE();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        int[] ids = {R.id.v_button_list1, R.id.v_button_list2, R.id.v_button_list3, R.id.v_button_list4};
        for (int i = 0; i < ids.length; i++) {
            final int num = i;
            findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClick(num);
                }
            });
        }
    }

    /**
     * Button num of the panel was tapped.
     */
    protected abstract void setClick(int num);
}
