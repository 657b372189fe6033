package com.ixvizo.eu.aty.scene.daylight;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.scene.ChooseDaylightAdapter;
import com.ixvizo.eu.util.DaylightUtil;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.manger.IftttManager;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择灯具
 * Step 1 of the daylight rule, opened by DayLightScenesActivity after SET_SCENE on its button: the
 * lights of the current area that the rule keeps at a constant illuminance. Every light starts
 * chosen. Next stores the choice in DaylightUtil (devices, and isAllChoose, with which
 * SetThresholdActivity uses the area's group commands) and as the rule's actions, sets the daylight
 * rule's template, then goes on to the choice of the daylight sensor. The list, its rows (name, MAC, identify) and Next are those of
 * ChooseDaylightActivity, with any number of rows chosen instead of one.
 */
public class ChooseLuminairesActivity extends ChooseDaylightActivity {

    private ChooseDaylightAdapter luminairesAdapter;
    private List<ChooseSensor> luminaireList = new ArrayList<>();
    /**
     * Every light of the area, curtain motors included: the group commands reach them all, so
     * isAllChoose holds only when this many lights are chosen.
     */
    private int areaLightCount = 0;

    @Override
    public void initView() {
        super.initView();
        luminairesAdapter = new ChooseDaylightAdapter(this, luminaireList);
        recyclerView.setAdapter(luminairesAdapter);
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.s2_choose_luminaires));
        setLeftButtonDefaultClick();
    }

    /**
     * ChooseDaylightActivity's initData and initEvent are not called: they fill and wire its list of
     * sensors, which this screen does not show.
     */
    @Override
    public void initData() {
        List<BaseControlDevice> devices = ListUtil.sortListBySkuAndName(new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(true, (short) 0, (short) 0));
        for (BaseControlDevice device : devices) {
            if (device instanceof Light) {
                areaLightCount++;
                // A curtain motor is a light to the mesh, but no luminaire.
                if (!(device instanceof LightCurtainMotor)) {
                    ChooseSensor luminaire = new ChooseSensor();
                    luminaire.setDevice(device);
                    luminaire.setChoose(true);
                    luminaireList.add(luminaire);
                }
            }
        }
        luminairesAdapter.setData(luminaireList);
    }

    @Override
    public void initEvent() {
        luminairesAdapter.setAdapterListener(new ChooseDaylightAdapter.OnItemClickListener() {
            @Override
            public void onItemCilck(int position) {
                // Several lights may be chosen, so a tap flips only the tapped row.
                ChooseSensor luminaire = luminaireList.get(position);
                luminaire.setChoose(!luminaire.isChoose());
                luminairesAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reached through ChooseDaylightActivity's binding of the Next button.
     */
    @Override
    public void OnNextBtnClick() {
        List<BaseControlDevice> luminaires = new ArrayList<>();
        for (ChooseSensor luminaire : luminaireList) {
            if (luminaire.isChoose()) {
                luminaires.add(luminaire.getDevice());
            }
        }
        if (luminaires.size() == 0) {
            new CommonDialog(this, R.string.s2_tip_choose_1_luminaire_at_least, R.string.ok)
                    .createDialog().show();
            return;
        }
        // The same list object is kept, since the later steps read DaylightUtil.devices directly.
        DaylightUtil.devices.clear();
        DaylightUtil.devices.addAll(luminaires);
        DaylightUtil.isAllChoose = luminaires.size() == areaLightCount;
        new PublicManager().UPDATE_IFTTT_ACTIONS(luminaires);
        // the daylight rule's template: one rule id shared by the chosen lights
        new PublicManager().UPDATE_IFTTT_RULETMPID(IftttManager.MODEL_ID_12);
        forward(ChooseDaylightActivity.class);
    }
}
