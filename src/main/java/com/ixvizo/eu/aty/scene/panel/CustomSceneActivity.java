/*
 * Builds the list of devices a scene panel button will act on, lets the user set their states one
 * by one through CustomSceneAdapter or in bulk per product class/sku through a dropdown, then
 * stores them as the IFTTT actions and moves on. initData reads the edit and copy flags and calls
 * refleshData, which fills the shared devices list and the parallel baseDeviceEntityList of
 * row-kind markers from either the stored IFTTT or clones of the current room's devices. Picking a
 * dropdown entry records its class/sku, seeds the bulk fields through initState and opens
 * AllControlActivity with request code 111. onActivityResult writes the returned values into the
 * matching devices. onNextClicked saves the adapter's list and branches on panel type and
 * motion-sensor count.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.scene.CustomSceneAdapter;
import com.ixvizo.eu.adapter.scene.SkuControlAdapter;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.constant.common;
import com.ixvizo.eu.entity.BaseDeviceEntity;
import com.ixvizo.eu.util.DaylightUtil;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.util.SkuListUtil;
import com.ixvizo.eu.view.SpinerPopWindow;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorOpenClose;
import com.ixvizo.sdk.device.LightCurtainMotorRoller;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelVirtualAPP;
import com.ixvizo.sdk.device.PanelVirtualAuto;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.Warm;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.TriggerActionIfttt;
import com.ixvizo.sdk.util.LogUtils;
import com.renvinix.znlib.common.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 开关面板--自定义面板-新建/编辑/复制
 */

public class CustomSceneActivity extends BaseEuActivity {

    @Bind(R.id.custom_scene_recycleview)
    RecyclerView recyclerView;
    @Bind(R.id.group_control_txt)
    TextView mGroupControlTxt;
    @Bind(R.id.rl_all_control)
    RelativeLayout mGroupControlRl;

    private CustomSceneAdapter mAdapter;

    private SkuControlAdapter mSkuAdapter;
    private SpinerPopWindow<SkuControlAdapter> mSpiner;

    /**
     * The same list instance is handed to CustomSceneAdapter in initView, and refleshData clears
     * and refills it in place, so the adapter and this activity always share one list.
     */
    private List<BaseControlDevice> devices = new ArrayList<>();
    /**
     * Parallel to devices: entry i is the row kind for devices.get(i), where 1 starts a label
     * group, 2 continues the same group and 3 is a row without a label group.
     */
    private List<BaseDeviceEntity> baseDeviceEntityList = new ArrayList<>();//listview带标签的相关model
    /**
     * Dropdown options; onItemClick indexes this list by the clicked adapter position, so it must
     * stay in the same order as the list given to mSkuAdapter.
     */
    private List<BaseControlDevice> skuList;

    /**
     * Bulk-control values: initState seeds them before AllControlActivity opens, they are sent as
     * extras, and onActivityResult overwrites them with the returned values, defaulting each to 0
     * when an extra is missing.
     */
    private int switch_state = 1;//开关状态 0-关  1-开

    private int bright = 102;//亮度

    private int cct = 4000;//色温

    private int motorposition = 0;//窗帘位置

    private int motorangel = 0;//窗叶角度

    /**
     * Set from the chosen dropdown entry; initState and onActivityResult treat productClass and
     * productSku both being -1 as the entry that applies to every device rather than to one
     * class/sku.
     */
    private short productClass;//精简sku选择 class

    private short productSku;//精简sku选择 sku


    /**
     * Intent extra keys read in initData to choose between new, edit and copy mode.
     */
    public static String IS_EDIT = "isedit";
    public static String IS_COPY = "iscopy";

    private Boolean isedit = false;//是否是编辑状态
    private Boolean iscopy = false;//是否是复制场景状态

    private PublicManager publicManager = new PublicManager();

    @Override
    public void initView() {

        setContentView(R.layout.activity_custom_scene);
        ButterKnife.bind(this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new CustomSceneAdapter(this, devices);
        recyclerView.setAdapter(mAdapter);

        // The arrow starts pointing down, flips up when the dropdown opens and returns down when
        // it is dismissed.
        setTextImage(mGroupControlTxt, R.drawable.list_down_icon);

        skuList = SkuListUtil.skuOfLightAndDefault(this, SkuListUtil.skuList());

        mSkuAdapter = new SkuControlAdapter(this, skuList);
        mSpiner = new SpinerPopWindow<>(this, mSkuAdapter, R.layout.popwindow_sku_list, R.id.custom_scene_sku_recycleview);
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.custom_scene));
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
        isedit = getIntent().getBooleanExtra(IS_EDIT, false);
        iscopy = getIntent().getBooleanExtra(IS_COPY, false);

        // Copy mode hides the bulk-control row, so the sku dropdown and AllControlActivity cannot
        // be reached while copying.
        if (iscopy) {
            mGroupControlRl.setVisibility(View.GONE);
        } else {
            mGroupControlRl.setVisibility(View.VISIBLE);
        }
        refleshData(isedit, iscopy);
    }

    /**
     * Fills devices for the current mode: copy loads the stored IFTTT actions grouped by label,
     * edit loads them unchanged, and new takes clones of the current room's devices with sensors
     * and panels removed. It then passes devices and the row-kind markers to the adapter.
     */
    private void refleshData(Boolean isedit, Boolean iscopy) {

        devices.clear();
        if (iscopy) {//复制状态

            TriggerActionIfttt ifttt = publicManager.GET_TRIGGER_ACTION_IFTTT();

            if (ifttt != null) {
                devices.addAll(ifttt.getActionDevices());
            }
            //拼装listview所需要的带标签的数据
            List<BaseControlDevice> haslabellist = new ArrayList<>();//有标签分组
            List<BaseControlDevice> nolabellist = new ArrayList<>();//无标签列表
            // A label code of "0" means the device has no label; such devices are kept apart and
            // appended after all labelled groups.
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getLabelCode().equals("0")) {
                    nolabellist.add(devices.get(i));
                } else {
                    haslabellist.add(devices.get(i));
                }
            }
            // devices is emptied here so it can be rebuilt in display order: sorted labelled
            // devices first, then unlabelled ones.
            devices.clear();//先将所有设备清空,加入有标签列表
            if (ListUtil.isNotEmpty(haslabellist)) {
                ListUtil.sortDeviceListByLabel(haslabellist);//对设备排序
                String labelcode_temp = "";
                // Marks each row by comparing its label with the previous one. For sorted labels
                // A, A, B the kinds become 1, 2, 1, and any unlabelled devices after them get 3.
                for (int i = 0; i < haslabellist.size(); i++) {
                    BaseDeviceEntity baseDeviceEntity;
                    if (i == 0) {//第一个
                        labelcode_temp = haslabellist.get(0).getLabelCode();
                        baseDeviceEntity = new BaseDeviceEntity(1);
                    } else {
                        if (haslabellist.get(i).getLabelCode().equals(labelcode_temp)) {
                            baseDeviceEntity = new BaseDeviceEntity(2);
                        } else {
                            labelcode_temp = haslabellist.get(i).getLabelCode();
                            baseDeviceEntity = new BaseDeviceEntity(1);
                        }
                    }
                    devices.add(haslabellist.get(i));
                    baseDeviceEntityList.add(baseDeviceEntity);
                }
            }
            if (ListUtil.isNotEmpty(nolabellist)) {
                //添加无标签列表
                for (int i = 0; i < nolabellist.size(); i++) {
                    devices.add(nolabellist.get(i));
                    baseDeviceEntityList.add(new BaseDeviceEntity(3));
                }
            }

        } else {//非复制状态
            if (isedit) {//编辑状态
                TriggerActionIfttt ifttt = publicManager.GET_TRIGGER_ACTION_IFTTT();
                if (ifttt != null) {
                    devices.addAll(ifttt.getActionDevices());
                }
            } else {//新建状态
                // New mode copies each room device with clone, so the switch-state changes below
                // act on the copies rather than on the objects the room returned. A device whose
                // clone throws is left out of the list.
                List<BaseControlDevice> baseControlDevices = publicManager.GET_CURRENT_ROOM().REFRESH_DATA(true, (short) 0, (short) 0);
                for (int i = 0; i < baseControlDevices.size(); i++) {
                    try {
                        BaseControlDevice b = (BaseControlDevice) baseControlDevices.get(i).clone();
                        devices.add(b);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                //去除传感器和面板,并设置默认开关状态,新建时状态为打开
                for (int i = 0; i < devices.size(); i++) {
                    // Removing shifts later elements left, so i-- makes the loop re-check the same
                    // index. For example, with [Sensor, Light], the Sensor at 0 is removed, i
                    // returns to 0, and the Light is then switched on.
                    if (devices.get(i) instanceof Sensor || devices.get(i) instanceof Panel) {//不包括传感器和面板
                        devices.remove(i);
                        i--;
                    } else {
                        devices.get(i).setSwitchState(1);//打开
                    }
                }
            }
            //设置标签相关
            for (int i = 0; i < devices.size(); i++) {
                baseDeviceEntityList.add(new BaseDeviceEntity(3));
            }
        }
        mAdapter.setData(devices, baseDeviceEntityList);
        // Logging only; it prints the cct and hash of each light in the final list.
        for (BaseControlDevice bd : devices) {
            if (bd instanceof Light) {
                LogUtils.d("sunshine_ac", "cct:" + ((Light) bd).getCct() + "   hash:" + bd.hashCode());
            }
        }

    }

    @Override
    public void initEvent() {
        super.initEvent();
        mSpiner.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextImage(mGroupControlTxt, R.drawable.list_down_icon);

            }
        });

        mSkuAdapter.setSkuControlClickListener(new SkuControlAdapter.SkuControlClickListener() {
            @Override
            public void onItemClick(int position) {
                // Closes the dropdown first; its dismiss listener then restores the down arrow.
                mSpiner.dismiss();
                //sku集合点击事件
                BaseControlDevice baseControlDevice = skuList.get(position);
                productClass = baseControlDevice.getProductClass();
                productSku = baseControlDevice.getProductSku();
                //初始化窗帘初始位置
                if (baseControlDevice instanceof LightCurtainMotor) {
                    motorposition = ((LightCurtainMotor) baseControlDevice).getPercent();
                    if (baseControlDevice instanceof LightCurtainMotorShutter) {
                        motorangel = ((LightCurtainMotorShutter) baseControlDevice).getAngel();
                    }
                }
                Intent intent = new Intent(CustomSceneActivity.this, AllControlActivity.class);
                // initState filters devices by productClass/productSku, so it must run after the
                // two lines above have set them.
                initState();
                intent.putExtra("bright", bright);
                intent.putExtra("SwitchState", switch_state);
                intent.putExtra("productClass", productClass);
                intent.putExtra("productSku", productSku);
                intent.putExtra("device_cct", cct);
                intent.putExtra("process_position", motorposition);
                intent.putExtra("process_angel", motorangel);
                Log.e("fgq", "=========发送cct:" + cct + "    bright：" + bright + "    motorposition:" + motorposition + "  motorangel:" + motorangel + "   switch_state：" + switch_state);
                // Request code 111 is the only one onActivityResult handles.
                startActivityForResult(intent, 111);
            }
        });
    }

    @OnClick(R.id.rl_all_control)
    public void onAllControlClicked() {
        setTextImage(mGroupControlTxt, R.drawable.list_up_icon);
        // The popup is sized to the width of the row it drops down from.
        mSpiner.setWidth(mGroupControlRl.getWidth());
        mSpiner.showAsDropDown(mGroupControlRl);
    }

    @OnClick(2131624081)
    public void onNextClicked() {

        // Only the three scene panel types are handled; for any other current device the click
        // does nothing.
        BaseControlDevice currentDevice = publicManager.GET_CURRENT_DEVICE();

        //设置ifttt的不同的actions列表
        if (currentDevice instanceof PanelEuScene || currentDevice instanceof PanelVirtualAuto || currentDevice instanceof PanelVirtualAPP) {


            List<BaseControlDevice> sensors = DaylightUtil.obtainCanMotionSensor();//获取当前房间的可作为人传感器条件(有人传感器)
            List<BaseControlDevice> devices = mAdapter.getDeviceList();//选择选入场景的设备
            //如果设备为关闭,则亮度都为0
            for (BaseControlDevice bd : devices) {
                if (bd.getSwitchState() == 0) {
                    ((Light) bd).setBright(0);
                }
            }
            // The adapter's current list, including any per-row edits, becomes the IFTTT actions
            // before either next screen opens.
            publicManager.UPDATE_IFTTT_ACTIONS(devices);
            if (currentDevice instanceof PanelEuScene || currentDevice instanceof PanelVirtualAPP) {
                // Scene and APP panels go to sensor selection when at least one motion sensor
                // exists. With none, they set the DOID and rule template ids directly and skip to
                // naming.
                if (sensors.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(ChooseSensorsActivity.IS_EDIT, isedit);
                    bundle.putBoolean(common.ISCOPY, iscopy);
                    forward(ChooseSensorsActivity.class, bundle);
                } else {
                    publicManager.UPDATE_IFTTT_DOID(12);
                    publicManager.UPDATE_IFTTT_RULETMPID(17);
                    forward(NamedButtonActivity.class);
                }
            } else if (currentDevice instanceof PanelVirtualAuto) {
                // Auto panels go to sensor selection only when there are more than 10 motion
                // sensors; otherwise every sensor found becomes a trigger. For example, 3 sensors
                // are all used as triggers, and the user goes straight to NobodyDetectedActivity.
                if (sensors.size() > 10) {//有人传感器10个以上
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(ChooseSensorsActivity.IS_EDIT, isedit);
                    bundle.putBoolean(common.ISCOPY, iscopy);
                    forward(ChooseSensorsActivity.class, bundle);
                } else {
                    publicManager.UPDATE_IFTTT_TRIGGERS(sensors);
                    forward(NobodyDetectedActivity.class);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 111 that carries data is applied. The returned values
        // replace the bulk fields before they are written into the devices.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            bright = data.getIntExtra("bright", 0);
            switch_state = data.getIntExtra("SwitchState", 0);
            cct = data.getIntExtra("device_cct", 0);
            motorposition = data.getIntExtra("process_position", 0);
            motorangel = data.getIntExtra("process_angel", 0);
            for (BaseControlDevice bd : devices) {
                //非选中sku设备状态改变
                if (productClass == -1 && productSku == -1) {
                    ((Light) bd).setBright(bright);
                    bd.setSwitchState(switch_state);
                    if (bd instanceof Warm) {
                        ((Light) bd).setCct(cct);
                    }
                } else {
                    //选中sku设备状态改变(根据设备类型不同操作不同)
                    if (bd.getProductClass() == productClass && bd.getProductSku() == productSku) {
                        if (bd instanceof LightCurtainMotorShutter) {
                            ((LightCurtainMotorShutter) bd).setPercent(motorposition);
                            ((LightCurtainMotorShutter) bd).setAngel(motorangel);
                            bd.setSwitchState(switch_state);
                        } else if (bd instanceof LightCurtainMotorOpenClose) {
                            ((LightCurtainMotorOpenClose) bd).setPercent(motorposition);
                            bd.setSwitchState(switch_state);
                        } else if (bd instanceof LightCurtainMotorRoller) {
                            ((LightCurtainMotorRoller) bd).setPercent(motorposition);
                            bd.setSwitchState(switch_state);
                        } else {
                            bd.setSwitchState(switch_state);
                            ((Light) bd).setBright(bright);
                            if (bd instanceof Warm) {
                                ((Light) bd).setCct(cct);
                            }
                        }
                    }
                }
            }
            Log.e("fgq", "=========回调后cct:" + cct + "    bright：" + bright + "    motorposition:" + motorposition + "  motorangel:" + motorangel + "   switch_state：" + switch_state);
            // Every row is rebuilt as kind 3, so any label grouping from copy mode is not kept
            // after a bulk change.
            baseDeviceEntityList.clear();
            for (int i = 0; i < devices.size(); i++) {
                baseDeviceEntityList.add(new BaseDeviceEntity(3));
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加下拉箭头图片
     */
    private void setTextImage(TextView txt_all_color, int id) {

        Drawable stateDrawable = getResources().getDrawable(id);
        // 这一步必须要做,否则不会显示.
        stateDrawable.setBounds(0, 0, DisplayUtil.dip2px(16), DisplayUtil.dip2px(10));
        // The arrow is drawn 16×10 dp on the right side of the text only; the left, top and bottom
        // drawables are cleared.
        txt_all_color.setCompoundDrawables(null, null, stateDrawable, null);

    }


    /**
     * Seeds the bulk fields from the current list before AllControlActivity opens. With an empty
     * list it returns and leaves earlier values in place. For the all-devices entry it reads the
     * first device's switch state and, if it is a Light, its brightness. For a specific class/sku
     * it reads only the first matching device, then stops at break. cct is never read here, so it
     * keeps its last returned value or 4000.
     */
    private void initState() {

        if (devices == null || devices.size() == 0) {
            return;
        }

        if (productClass == -1 && productSku == -1) {//不是精简sku选择
            switch_state = devices.get(0).getSwitchState();
            if (devices.get(0) instanceof Light) {
                bright = ((Light) devices.get(0)).getBright();
            }
        } else {
            for (BaseControlDevice bd : devices) {
                if (productClass == bd.getProductClass() && productSku == bd.getProductSku()) {
                    switch_state = bd.getSwitchState();
                    //初始化窗帘初始位置
                    if (bd instanceof LightCurtainMotor) {
                        motorposition = ((LightCurtainMotor) bd).getPercent();
                        if (bd instanceof LightCurtainMotorShutter) {
                            motorangel = ((LightCurtainMotorShutter) bd).getAngel();
                        } else if (bd instanceof LightCurtainMotorOpenClose) {
                        } else if (bd instanceof LightCurtainMotorRoller) {
                        }

                    } else {
                        if (bd instanceof Light) {
                            bright = ((Light) bd).getBright();
                        }
                    }
                    break;
                }
            }
        }
    }
}
