/*
 * Puts the shared panel screen into edit mode. It titles the screen for editing and shows the edit
 * labels that match the panel's type. A tap on an extra button row of a four- or six-key panel
 * opens SetButtonActivity with that button's number. A pie tap is turned into a slot number, and
 * slots on the view side are passed to setLongClick. The panel, the buttons list, the num field
 * and the label views are all inherited from PanelActivity.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.PanelActivity;
import com.ixvizo.eu.constant.common;
import com.ixvizo.eu.view.PieView;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelEuScene2Keys;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.device.PanelEuScene6Keys;

public class PanelEditActivity extends PanelActivity {


    @Override
    public void initData() {
        // initEditTextview runs after super.initData and reads panel, so the panel must already be
        // set by then.
        super.initData();
        initEditTextview();
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.edit_mode));
        setLeftButtonDefaultClick();
    }

    @Override
    public void onClick(View v) {
        // Only rows three and up of the four- and six-key layouts are handled. Each row maps to a
        // fixed index in buttons, from row three at index 2 up to row six at index 5. What is
        // stored is that button's own number, not the index.
        switch (v.getId()) {
            case R.id.rl_four_three:
                num = buttons.get(2).getButtonNo();
                break;
            case R.id.rl_four_four:
                num = buttons.get(3).getButtonNo();
                break;
            case R.id.rl_six_three:
                num = buttons.get(2).getButtonNo();
                break;
            case R.id.rl_six_four:
                num = buttons.get(3).getButtonNo();
                break;
            case R.id.rl_six_five:
                num = buttons.get(4).getButtonNo();
                break;
            case R.id.rl_six_six:
                num = buttons.get(5).getButtonNo();
                break;
            default:
                // -1 marks a view that is not an editable row, so nothing is forwarded.
                num = -1;
                break;
        }

        if (num != -1){
            Bundle bundle = new Bundle();
            bundle.putInt(common.BUTTONPOSITION,num);
            forward(SetButtonActivity.class,bundle);
        }
    }

    @Override
    public void selectPosition(int position, PieView pieView, boolean isview, boolean isLongClick) {
        // This num is local and hides the inherited num field, so it leaves the value onClick set
        // untouched.
        int num = 0;
        // mod cycles as position grows: position 0 gives 1 and position 3 gives 0. The slot is mod
        // for a short tap with isview true, plus 4 when isview is false, and plus 8 on a long
        // click. For example, position 5 with isview true and a long click gives mod 2 and slot
        // 10.
        int mod = (position + 1) % 4;
        switch (mod) {
            case 0:
                if (isLongClick) {
                    num = isview ? 8 : 12;
                } else {
                    num = isview ? 0 : 4;
                }
                break;

            case 1:
                if (isLongClick) {
                    num = isview ? 9 : 13;
                } else {
                    num = isview ? 1 : 5;
                }
                break;
            case 2:
                if (isLongClick) {
                    num = isview ? 10 : 14;
                } else {
                    num = isview ? 2 : 6;
                }
                break;
            case 3:
                if (isLongClick) {
                    num = isview ? 11 : 15;
                } else {
                    num = isview ? 3 : 7;
                }
                break;

        }

        // Only view-side slots (0 to 3 and 8 to 11) reach setLongClick, and always as 0 to 3. Slot
        // 10 gives setLongClick(2), while slots 4 to 7 and 12 to 15 do nothing here. num + 8 - 8
        // is just num.
        if (num < 4) {
            setLongClick(num + 8 - 8);
        }else if(num >=8 && num < 12){
            setLongClick(num - 8);
        }

        Log.e("fgq", "PanelEditActivity编辑" + "========" + "num: "
                + num + "    ======" + "name: " + pieView.getList().get(position).name + "     ====" + "isview "
                + isview + "   =====" + "isLongClick: " + isLongClick);
    }

    public void initEditTextview() {
        // PanelEuScene is tested last, so a panel matching any earlier type never gets the four
        // eight-key labels.
        if (panel instanceof PanelEuScene2Keys) {
            // 两键面板没有额外的编辑标签
        } else if (panel instanceof PanelEuScene4Keys) {
            mtveditfourthree.setVisibility(View.VISIBLE);
            mtveditfourfour.setVisibility(View.VISIBLE);
        } else if (panel instanceof PanelEuScene6Keys) {
            mtveditsixthree.setVisibility(View.VISIBLE);
            mtveditsixfour.setVisibility(View.VISIBLE);
            mtveditsixfive.setVisibility(View.VISIBLE);
            mtveditsixsix.setVisibility(View.VISIBLE);
        } else if (panel instanceof PanelEuScene) {
            mtvediteightone.setVisibility(View.VISIBLE);
            mtvediteighttwo.setVisibility(View.VISIBLE);
            mtvediteightthree.setVisibility(View.VISIBLE);
            mtvediteightfour.setVisibility(View.VISIBLE);
        }
    }
}
