/*
 * Shows the devices returned by a Bluetooth search and lets the user add them to the current room
 * or take them out of it, reset them, rename them, label them or open their settings. The list
 * noRoomDevices is seeded in initData from DeviceOperation, topped up with forgotten devices, and
 * then repeatedly swapped for fresh entries from publicManager.GET_BLE_LIST and re-sorted by
 * refreshDecices after broadcasts and commands. Commands go through sendCmd, with a RunAction that
 * issues the request and an AppCmdCallback that updates the list or shows a failure dialog. A long
 * press enters multi-select mode, where adapter.isSelected and isChooseNum track the selection for
 * the add, delete and label buttons. While the RSSI refresh checkbox is checked, row click, long
 * press, rename, add and identify are refused with a toast.
 */
package com.ixvizo.eu.aty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.DeviceSearchResultAdapter;
import com.ixvizo.eu.aty.name.ModifyDeviceNameActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.eu.view.dialog.InstructionDialog;
import com.ixvizo.eu.view.dialog.LoadingDialog;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightOnlySwitchCommercialSwitch;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelEuScene2Keys;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.device.PanelEuScene6Keys;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.device.Warm;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.DialogUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;
import com.renvinix.znlib.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表页面
 */
public class DeviceSearchResultActivity extends BaseDeviceListActivity{
    @Bind(R.id.title)
    TitleView title;
    @Bind(R.id.checkbox_all)
    CheckBox checkboxAll;//全选
    @Bind(R.id.btn_finish)
    Button btnFinish;//完成
    @Bind(R.id.ll_include)
    LinearLayout llInclude;//全选+完成的容器
    @Bind(R.id.search_result_count_txt)
    TextView searchResultCountTxt;//搜索到的设备数量显示
    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    @Bind(R.id.swiperefreshlayout)
    SwipeRefreshLayout swiperefreshlayout;
    @Bind(R.id.recyclerview_no_data_txt)
    TextView recyclerviewNoDataTxt;
    @Bind(R.id.search_result_add_all_btn)
    Button searchResultAddAllBtn;
    @Bind(R.id.search_result_done_btn)
    Button searchResultDoneBtn;
    @Bind(R.id.btn_delete)
    Button btndelete;
    @Bind(R.id.btn_lable)
    Button btnlable;//修改标签
    @Bind(R.id.rl_device)
    RelativeLayout rldevice;
    @Bind(R.id.checkbox_showstate_rssi)
    CheckBox checkboxshowstaterssi;//显示蓝牙信号强度
    @Bind(R.id.check_refresh)
    CheckBox checkrefresh;//刷新结果
    @Bind(R.id.search_result_add_btn)
    Button searchResultAddBtn;


    /**
     * Built over noRoomDevices in initData. Its isSelected map, keyed by list position, holds the
     * multi-select state that the click handlers read and write.
     */
    private DeviceSearchResultAdapter adapter;
    /**
     * Set only by a per-row label click and never cleared, so showSelectLabelDialog keeps reading
     * label codes from the last device labelled that way.
     */
    private BaseControlDevice choseDevice;//选中设备
    /**
     * Fetched once in initData; its gpNo decides whether a single-device add action joins or
     * quits, and it is the group sent with that command.
     */
    private Room curRoom;
    /**
     * Created in initData. Scans, commands and BLE-list reads all go through it, and onDestroy
     * uses it to stop the scan when it exists.
     */
    private PublicManager publicManager;
    /**
     * Captured once in initData and used as the title and text of the result dialogs.
     */
    private String roomName;
    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private BusinessBroadCastReceiver businessReceiver;
    /**
     * Created lazily in dropRefresh, reused on later refreshes and nulled in onDestroy.
     */
    private LoadingDialog refreshDialog;
    /**
     * While true, broadCastReceiveNotify skips merging scan data, so the list is not rebuilt in
     * the middle of an add or quit. Both callbacks of quitOrAddDevice reset it.
     */
    private boolean isDeviceAddingOrRemoving = false;//添加或者减少某个设备中
    /**
     * Backing list for the adapter and for every position-based handler. Positions in
     * adapter.isSelected are indices into this list, so re-sorting it leaves existing selection
     * marks on whichever devices now sit at those indices.
     */
    private List<BaseControlDevice> noRoomDevices = new ArrayList<>();
    /**
     * Kept in step with adapter.isSelected by hand in each selection handler. The add, delete and
     * label buttons are enabled only when it is above zero, and the select-all box is checked when
     * it equals the list size.
     */
    private int isChooseNum = 0;//记录选中item个数
    private boolean isSingelChangeLabel = false;//true单个设备改灯光标签,false多个设备修改标签

    /**
     * The right title button stops the scan, opens the search screen again and finishes this one.
     */
    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setRightButtonClick(getString(R.string.research), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicManager.SEND_STOP_SCAN();
                forward(DeviceSearchActivity.class);
                finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_search_result);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding must come after setContentView, because every bound view is required and a
        // missing id fails.
        ButterKnife.bind(this);
        businessReceiver = new BusinessBroadCastReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("BUSINESS_CHANGE");
        // Only BUSINESS_CHANGE is listened for; the receiver acts solely when the current business
        // is -1.
        registerReceiver(businessReceiver, filter);
        setIsRefresh(true);
        setScrollBar(true);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        publicManager = new PublicManager();
        curRoom = publicManager.GET_CURRENT_ROOM();
        // The room name is cached here for the result dialogs shown after add and delete commands.
        roomName = curRoom.getAreaName();
        setTitle(String.format(getString(R.string.room_title), curRoom.getAreaName()));
        // A null search list leaves noRoomDevices empty, which isNoDataShow then reports with the
        // no-device message.
        if (DeviceOperation.getSearchDevice() != null) {//DeviceOperation.getSearchDevice()是搜索设备的新建设备列表
            noRoomDevices.addAll(DeviceOperation.getSearchDevice());
        }

        noRoomDevices = refreshDecices(noRoomDevices);

        // Shows the loading dialog and asks for forgotten devices. The dialog is closed through
        // refreshDialogDismiss, either when that query fails or when a BUSINESS_CHANGE broadcast
        // reports business -1.
        dropRefresh();

        adapter = new DeviceSearchResultAdapter(this, noRoomDevices);
        recyclerView.setAdapter(adapter);
        // Starts in normal mode: the select bar and the delete, label and add-selected buttons are
        // hidden, while the device header, add-all and done are shown.
        setIsInChoose(false);
        isNoDataShow();

        // RSSI display and the visibility of the refresh checkbox follow whatever state the RSSI
        // checkbox has at load time.
        adapter.setRssiState(checkboxshowstaterssi.isChecked());
        checkrefresh.setVisibility(checkboxshowstaterssi.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * One handler serves every clickable bound view and dispatches on the view id.
     */
    @OnClick( {R.id.btn_lable, R.id.checkbox_all, R.id.check_refresh, R.id.checkbox_showstate_rssi, R.id.search_result_add_all_btn, R.id.search_result_add_btn,  R.id.search_result_done_btn, R.id.btn_delete, R.id.btn_finish, R.id.tv_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_lable://修改标签
                // False makes the label dialog apply to the devices currently selected in the
                // adapter rather than to choseDevice.
                isSingelChangeLabel=false;
                showSelectLabelDialog();
                break;
            case R.id.checkbox_all://全选
                // Unchecking clears only the positions that are currently true and decrements once
                // for each, so the count drops by the number actually selected. Checking resets
                // the count and then marks every position. Example: with 5 devices and 2 selected,
                // checking gives isChooseNum 5, and unchecking afterwards gives 0.
                if(checkboxAll.isChecked()==false){
                    for(int i=0;i<noRoomDevices.size();i++){
                        if(Boolean.TRUE.equals(adapter.isSelected.get(i))){
                            adapter.isSelected.put(i, false);
                            isChooseNum--;
                        }
                    }
                }else {
                    isChooseNum=0;
                    for(int i=0;i<noRoomDevices.size();i++){
                        adapter.isSelected.put(i, true);
                        isChooseNum++;
                    }
                }
                // The three action buttons can be used only while at least one device is selected.
                searchResultAddBtn.setEnabled(isChooseNum==0 ? false : true);
                btndelete.setEnabled(isChooseNum==0 ? false : true);
                btnlable.setEnabled(isChooseNum==0 ? false : true);
                adapter.notifyDataSetChanged();
                break;
            case R.id.check_refresh://开启或停止蓝牙信号强度刷新
                // A CheckBox has already toggled its state when the click listener runs. Checked
                // therefore starts periodic RSSI updates, and unchecked stops the scan without
                // re-sorting the list.
                if (checkrefresh.isChecked()) {
                    setCheckrefresh();
                } else {
                    stopCheckrefresh(false);
                }
                break;
            case R.id.checkbox_showstate_rssi://显示刷新设备信号强度-自动刷新
                // Turning RSSI display on also starts refreshing and disables pull-to-refresh, so
                // only one refresh path is active at a time.
                if (checkboxshowstaterssi.isChecked()) {
                    setCheckrefresh();
                    checkrefresh.setChecked(true);
                    swiperefreshlayout.setEnabled(false);
                } else {
                    // checkrefresh is unchecked before stopCheckrefresh(true), so refreshDecices
                    // picks the online, SKU and MAC order instead of RSSI order.
                    checkrefresh.setChecked(false);
                    stopCheckrefresh(true);
                    swiperefreshlayout.setEnabled(true);
                }
                adapter.setRssiState(checkboxshowstaterssi.isChecked());
                checkrefresh.setVisibility(checkboxshowstaterssi.isChecked() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case R.id.search_result_add_all_btn://一键入网
                // Adding is refused during RSSI refresh. A null list makes addAllDevice send the
                // add-all command rather than a per-device one.
                if (checkrefresh.isChecked()) {
                    Toast.makeText(context, context.getString(R.string.tip_stop_refreshing_byrssi), Toast.LENGTH_LONG).show();
                } else {
                    addAllDevice(null);
                }
                break;
            case R.id.search_result_add_btn://选中入网
                // Sends only the selected devices, then leaves multi-select mode immediately
                // without waiting for the command result.
                addAllDevice(adapter.getChooseedDevices());
                setIsInChoose(false);
                break;
            case R.id.search_result_done_btn:
                sendDataChangeBroadcast(3, null);
                sendDataChangeBroadcast(2, null);
                finish();
                break;
            case R.id.btn_delete://删除选中的设备
                // The reset runs only after the user confirms with the left button; cancelling
                // leaves the selection as it is.
                new CommonDialog(this, R.string.tip_confirm_delete_selected_devices, R.string.ok, R.string.cancel).
                        setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int w) {
                                reSetDevices(adapter.getChooseedDevices());
                                setIsInChoose(false);
                            }
                        }).createDialog().show();
                break;
            case R.id.tv_all://全选
                // The text label toggles the select-all checkbox itself, then applies the same
                // selection logic as a direct click on the checkbox.
                checkboxAll.setChecked(!checkboxAll.isChecked());
                if(checkboxAll.isChecked()==false){
                    for(int i=0;i<noRoomDevices.size();i++){
                        if(Boolean.TRUE.equals(adapter.isSelected.get(i))){
                            adapter.isSelected.put(i, false);
                            isChooseNum--;
                        }
                    }
                }else {
                    isChooseNum=0;
                    for(int i=0;i<noRoomDevices.size();i++){
                        adapter.isSelected.put(i, true);
                        isChooseNum++;
                    }
                }
                searchResultAddBtn.setEnabled(isChooseNum==0 ? false : true);
                btndelete.setEnabled(isChooseNum==0 ? false : true);
                btnlable.setEnabled(isChooseNum==0 ? false : true);
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_finish://退出多选模式
                // setIsInChoose clears isSelected only on entry, so the marks left here are reset
                // at the next long press.
                setIsInChoose(false);
                break;
        }
    }

    /**
     * Wires the adapter's per-row callbacks. It needs the adapter that initData creates, and the
     * base class's initEvent runs first.
     */
    @Override
    public void initEvent() {
        super.initEvent();
        adapter.setAdapterListener(new DeviceSearchResultAdapter.OnItemClickListener() {
            // Clicks on a row's checkbox do nothing in this activity.
            @Override
            public void setOnCheckClickListener(View view, int position) {
            }

            //长按进入多选模式
            @Override
            public void setOnItemLongClickListener(View view, int position) {
                if (checkrefresh.isChecked()) {
                    Toast.makeText(context, context.getString(R.string.tip_stop_refreshing_byrssi), Toast.LENGTH_LONG).show();
                } else {
                    // Entering the mode clears every selection, so the pressed row becomes the
                    // only one and the count is set straight to 1. With a single device in the
                    // list, the select-all box ends up checked.
                    setIsInChoose(true);
                    adapter.isSelected.put(position, true);
                    isChooseNum = 1;
                    searchResultAddBtn.setEnabled(true);
                    btndelete.setEnabled(true);
                    btnlable.setEnabled(true);
                    checkboxAll.setChecked(isChooseNum == noRoomDevices.size() ? true : false);
                }
            }

            @Override
            public void setOnItemClickListener(View view, int position) {
                if (checkrefresh.isChecked()) {
                    Toast.makeText(context, context.getString(R.string.tip_stop_refreshing_byrssi), Toast.LENGTH_LONG).show();
                } else {
                    final BaseControlDevice device = noRoomDevices.get(position);

                    // The device is marked with CHOOSE before the next screen opens; the bundle
                    // carries only the source tag and display flags, not the device itself.
                    device.CHOOSE();
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "device_search_result");
                    // Panels are tested first, so any panel subtype takes that branch. Curtain
                    // motors are opened with no bundle, and any type not matched below opens the
                    // generic settings screen.
                    if (device instanceof Panel) {
                        bundle.putInt("rightimagestate", 1);
                        bundle.putBoolean("canlongclick", false);
                        forward(PanelActivity.class, bundle);
                    } else if (device instanceof LightCurtainMotor) {
                        forward(DooyaMotorActivity.class, null);
                    } else if (device instanceof LightOnlySwitchCommercialSwitch || device instanceof Warm) {
                        forward(ElectricRelayActivity.class, bundle);
                    } else if (device instanceof SensorMotionDaylight){
                        forward(SensorSettingActivity.class, bundle);
                    } else {
                        forward(DeviceSetActivity.class, bundle);
                    }
                }
            }

            @Override
            public void setOnModifyNameListener(View view, int position) {
                if (checkrefresh.isChecked()) {
                    Toast.makeText(context, context.getString(R.string.tip_stop_refreshing_byrssi), Toast.LENGTH_LONG).show();
                } else {
                    noRoomDevices.get(position).CHOOSE();
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "device_search_result");
                    forward(ModifyDeviceNameActivity.class, bundle);
                }
            }

            @Override
            public void setOnAddClickListener(View view, int position) {
                if (checkrefresh.isChecked()) {
                    Toast.makeText(context, context.getString(R.string.tip_stop_refreshing_byrssi), Toast.LENGTH_LONG).show();
                } else {
                    final BaseControlDevice device = noRoomDevices.get(position);

                    // A panel must report the latest version before it can join or leave a room;
                    // otherwise the upgrade prompt is shown and the busy flag is left unchanged.
                    if (device instanceof Panel) {
                        if (publicManager.IS_DEVICE_VERSION_LATEST(device)) {
                            // 面板是最高版本，可以操作
                            isDeviceAddingOrRemoving = true;
                            // A device whose room has the same gpNo as the current room is taken
                            // out of it; any other device, including one with no room, is added.
                            // Example: with current gpNo 3, a device in gpNo 3 sends quit, and a
                            // device with no room sends add.
                            if (device.getRoom() != null && device.getRoom().getGpNo() == curRoom.getGpNo()) {//点击此设备所在房间为当前所在页面的房间
                                quitOrAddDevice(false, device);
                            } else {
                                quitOrAddDevice(true, device);
                            }
                        } else {
                            // 面板不是最高版本，提示需要先升级
                            notLatestVersionDialog();
                        }
                    } else {
                        // 非面板
                        isDeviceAddingOrRemoving = true;
                        if (device.getRoom() != null && device.getRoom().getGpNo() == curRoom.getGpNo()) {
                            quitOrAddDevice(false, device);
                        } else {
                            quitOrAddDevice(true, device);
                        }
                    }
                }
            }

            @Override
            public void setOnIdentifyListener(View view, int position) {
                // The device is read before the RSSI check, so the position must be valid even
                // when the action is then refused.
                final BaseControlDevice device = noRoomDevices.get(position);
                if (checkrefresh.isChecked()) {
                    Toast.makeText(context, context.getString(R.string.tip_stop_refreshing_byrssi), Toast.LENGTH_LONG).show();
                } else {
                    // Panels are not identified by command; an instruction dialog with a reset
                    // picture is shown instead. The key-count types are tested before PanelEuScene
                    // and each keeps panel_reset246; only a PanelEuScene that matches none of them
                    // gets panel_reset8.
                    if (device instanceof Panel) {
                        int iamgeID = R.drawable.panel_reset246;
                        if (device instanceof PanelEuScene2Keys) {
                            iamgeID = R.drawable.panel_reset246;
                        } else if (device instanceof PanelEuScene4Keys) {
                            iamgeID = R.drawable.panel_reset246;
                        } else if (device instanceof PanelEuScene6Keys) {
                            iamgeID = R.drawable.panel_reset246;
                        } else if (device instanceof PanelEuScene) {
                            iamgeID = R.drawable.panel_reset8;
                        }
                        new InstructionDialog(DeviceSearchResultActivity.this, iamgeID, R.string.panel_notify_desc,
                                R.string.ok).setOnLeftClickListener(new InstructionDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int w) {
                                dialog.dismiss();
                            }
                        }).createDialog().show();
                    } else {
                        sendCmd(new RunAction() {
                            @Override
                            public void run(CmdMsgCallback c) throws Exception {
                                // Other devices get an identify command with argument 1. Success
                                // needs no action, and failure shows the shared command-failure
                                // dialog.
                                publicManager.SEND_IDENTIFY(device, 1, c);
                            }
                        }, new AppCmdCallback.Callback() {
                            @Override
                            public void success(int succode, String content, List<?> objects) {
                            }

                            @Override
                            public void fail(int failcode, String content, List<?> objects) {
                                cmdFailDialog(failcode);
                            }
                        });
                    }
                }
            }

            @Override
            public void OnItemviewClickListener(View view, int position) {
                // Toggles one row, changes isChooseNum by one and redraws only that row. Unlike
                // the other row actions, this one is not blocked during RSSI refresh.
                if(!Boolean.TRUE.equals(adapter.isSelected.get(position))) {
                    adapter.isSelected.put(position, true);
                    adapter.notifyItemChanged(position);
                    isChooseNum++;
                }else {
                    adapter.isSelected.put(position, false);
                    adapter.notifyItemChanged(position);
                    isChooseNum--;
                }
                searchResultAddBtn.setEnabled(isChooseNum==0 ? false : true);
                btndelete.setEnabled(isChooseNum==0 ? false : true);
                btnlable.setEnabled(isChooseNum==0 ? false : true);
                // Select-all stays checked only when every row is selected.
                checkboxAll.setChecked(isChooseNum == noRoomDevices.size() ? true : false);
            }

            @Override
            public void OnItemLabelClickListener(View view, int position) {
                // Stores the device for the label dialog and switches that dialog to single-device
                // mode; this action has no RSSI check.
                choseDevice = noRoomDevices.get(position);
                isSingelChangeLabel = true;
                showSelectLabelDialog();
            }


        });
    }

    /**
     * The left (set) button opens the upgrade list; cancel only closes the dialog.
     */
    private void notLatestVersionDialog() {
        CommonDialog nullHintDialog = new CommonDialog(this, R.string.please_upgrade_device_before_use, R.string.set, R.string.cancel).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
            @Override
            public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int w) {
                forward(UpgradeListActivity.class);
            }
        });
        nullHintDialog.createDialog().show();
    }

    /**
     * Replaces each listed device with the scan entry that has the same MAC (case-insensitive),
     * copying the listed entry's new flag onto the replacement, then re-sorts the list. Listed
     * devices missing from the scan stay as they are, and no scan entry is added. The whole step
     * is skipped while an add or quit is in progress.
     */
    @Override
    protected void broadCastReceiveNotify(Intent intent) {
        if (!isDeviceAddingOrRemoving) {
            List<BaseControlDevice> devices = publicManager.GET_BLE_LIST();
            for (int i = 0; i < noRoomDevices.size(); i++) {
                for (int j = 0; j < devices.size(); j++) {
                    if (noRoomDevices.get(i).getMac().equalsIgnoreCase(devices.get(j).getMac())) {
                        devices.get(j).setNew(noRoomDevices.get(i).isNew());
                        noRoomDevices.set(i, devices.get(j));
                    }
                }
            }

            noRoomDevices = refreshDecices(noRoomDevices);

            isNoDataShow();
        }
    }

    @Override
    protected void broadCastReceiveProgress(String progress) {
        resetPgsTxt(progress);
    }

    /**
     * Works in two passes. The first copies room info from the current room's refreshed data onto
     * entries with a matching MAC. The second swaps each entry for its scan twin and drops entries
     * that are absent from the scan. It finishes by re-sorting, updating the summary and stopping
     * the refresh indicator.
     */
    private void refreshList() {
        List<BaseControlDevice> roomBeforeDates = curRoom.REFRESH_DATA(true, (short) 0, (short) 0);
        for (int i = 0; i < noRoomDevices.size(); i++) {
            for (int j = 0; j < roomBeforeDates.size(); j++) {
                // 将房间信息赋值给未分区的新设备
                if (noRoomDevices.get(i).getMac().equalsIgnoreCase(roomBeforeDates.get(j).getMac())) {
                    noRoomDevices.get(i).setRoom(roomBeforeDates.get(j).getRoom());
                    break;
                }
            }
        }

        List<BaseControlDevice> devices = publicManager.GET_BLE_LIST();
        for (int i = 0; i < noRoomDevices.size(); i++) {
            boolean exitst = false;
            for (int j = 0; j < devices.size(); j++) {
                if (noRoomDevices.get(i).getMac().equalsIgnoreCase(devices.get(j).getMac()) ) {
                    noRoomDevices.set(i, devices.get(j));
                    exitst = true;
                }
            }
            if (!exitst) {
                // 去除蓝牙列表中已经不存在的设备
                noRoomDevices.remove(i--);
            }
        }
        noRoomDevices = refreshDecices(noRoomDevices);
        isNoDataShow();
        stopRefresh();
    }

    /**
     * Enables add-all only when at least one listed device is online. A non-empty list shows the
     * count and the RSSI checkbox; an empty one hides both and shows the no-device message. Either
     * way the method ends by redrawing the adapter.
     */
    private void isNoDataShow() {
        if (noRoomDevices.size() > 0) {
            boolean isHasOnlineDevice = false;
            for (BaseControlDevice device : noRoomDevices) {
                if (device.isOnline()) {
                    isHasOnlineDevice = true;
                    break;
                }
            }
            if (isHasOnlineDevice) {
                searchResultAddAllBtn.setEnabled(true);
            } else {
                searchResultAddAllBtn.setEnabled(false);
            }

            isNoData(false);
            searchResultCountTxt.setVisibility(View.VISIBLE);
            searchResultCountTxt.setText(String.format(getString(R.string.devices_searched), noRoomDevices.size()));
            checkboxshowstaterssi.setVisibility(View.VISIBLE);
        } else {
            searchResultAddAllBtn.setEnabled(false);
            searchResultCountTxt.setVisibility(View.GONE);
            checkboxshowstaterssi.setVisibility(View.GONE);
            isNoData(true, getString(R.string.no_device));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the current business on the broadcast thread and acts on that captured value on the UI
     * thread; only -1 is handled, by stopping refresh, updating the summary and closing the
     * loading dialog.
     */
    public class BusinessBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("BUSINESS_CHANGE")) {
                final int business = BusinessManager.getInstance().getCurrentBusiness();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (business) {
                            case -1:// 当前无业务
                                Log.v("liu_search_result", "BUSINESS_NONE");
                                refreshDialogDismiss();
                                break;
                        }
                    }
                });

            }
        }
    }

    /**
     * Only code 4 is handled here, after the base class has processed it. It reloads the list
     * through refreshList and is the code that savaLabel's success sends.
     */
    @Override
    public void dataChangeHander(int from, Bundle data) {
        super.dataChangeHander(from, data);
        switch (from) {
            case 4:
                refreshList();
                break;
        }
    }


    /**
     * 退出或添加一个设备
     *
     * @param isAdd
     */
    private void quitOrAddDevice(final boolean isAdd, final BaseControlDevice device) {
        // isAdd true joins the device to curRoom's gpNo, false takes it out. The last argument
        // only chooses between the adding and removing progress texts.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback c) throws Exception {
                publicManager.SEND_ADD_QUIT_GROUP(device, isAdd, curRoom.getGpNo(), c);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                refreshList();
                isDeviceAddingOrRemoving = false;
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                // The flag is cleared first on failure, so later scan broadcasts update the list
                // again whichever failure path follows.
                isDeviceAddingOrRemoving = false;
                // For fail code 901, a panel or sensor that comes back with an object list goes to
                // QuitFailedActivity under request 111, and an OK result there triggers
                // refreshList in onActivityResult. Any other device type, or a null list, gets the
                // plain add or remove failure dialog.
                if (failcode == 901) {
                    // 面板或传感器处理失败时，跳转到失败设备页面
                    if (device instanceof Panel || device instanceof Sensor) {
                        DeviceOperation.setDelOrAddOrQuitDevice(device);
                        if (objects != null) {
                            DeviceOperation.setDelOrQuitOrAddFailDevice(objects);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isAdd", isAdd);
                            Intent intent = new Intent(DeviceSearchResultActivity.this, QuitFailedActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 111);
                        } else {
                            removeOrAddFailDialog(isAdd, device, failcode);
                        }
                    } else {
                        removeOrAddFailDialog(isAdd, device, failcode);
                    }
                } else {
                    String strDesc = "";
                    if (failcode == 908) {
                        strDesc = String.format(getString(R.string.tip_cmd_gpno_is_same_witsaveh_another_device), failcode);
                    } else if (failcode == 910) {
                        strDesc = String.format(getString(R.string.tip_cmd_not_all_device_online), failcode);
                    } else if (failcode == 902) {
                        strDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                    } else if (failcode == 919) {
                        // In this method only fail code 919 raises count. When count reaches 2
                        // while GPS is off and isshowhint is false, the location-settings prompt
                        // is shown and count returns to 0. Example: two 919 failures with GPS off
                        // show the prompt on the second one.
                        count++;
                        strDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                    } else if (failcode == 903) {
                        strDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                    } else {
                        strDesc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                    }
                    new CommonDialog(DeviceSearchResultActivity.this, strDesc, R.string.ok).createDialog().show();
                    // isshowhint holds the checkbox state from the prompt's no-more-hints option;
                    // true suppresses the GPS prompt from then on.
                    Boolean isCheck = (Boolean) SharedPreferencesUtils.getParam(DeviceSearchResultActivity.this, "isshowhint", false);
                    if (!PhoneUtil.isOPenGPS() && !isCheck && count >= 2) {
                        new CommonDialog(DeviceSearchResultActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int w) {
                                // Opens the system location settings through the settings action
                                // string.
                                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                startActivity(intent);
                            }
                        }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                            @Override
                            public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
                                SharedPreferencesUtils.setParam(DeviceSearchResultActivity.this, "isshowhint", ischeck);
                            }
                        }).createDialog().show();
                        count = 0;
                    }
                }
            }
        }, (isAdd ? R.string.tip_adding_device : R.string.tip_removing_device));
    }

    /**
     * Picks the add or the remove failure text and formats the fail code into it.
     */
    private void removeOrAddFailDialog(boolean isAdd, BaseControlDevice device, int failcode) {
        String desc = "";
        if (isAdd) {
            desc = String.format(getString(R.string.tip_add_light_failed), failcode);
        } else {
            desc = String.format(getString(R.string.tip_remove_light_failed), failcode);
        }
        new CommonDialog(DeviceSearchResultActivity.this, desc, R.string.ok).createDialog().show();
    }

    /**
     * 一键入网
     */
    private void addAllDevice(final List<BaseControlDevice> needaddLists) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback c) throws Exception {
                // A null or empty list, as judged by ListUtil.isEmpty, sends the add-all-no-room
                // command; otherwise only the given devices are added. Both branches take the gpNo
                // from a freshly fetched current room, not from curRoom.
                if(ListUtil.isEmpty(needaddLists)) {
                    //一键入网进来
                    publicManager.SEND_ADD_ALL_NO_ROOM_DEVICE_TO_ROOM(publicManager.GET_CURRENT_ROOM().getGpNo(), c);
                }else {
                    //多选入网进来
                    publicManager.sendDevicesAddToArea(needaddLists, publicManager.GET_CURRENT_ROOM().getGpNo(), c);
                }
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                // The success count is the number of returned objects. addAllRefreshData swaps in
                // entries that now have a room before the dialog appears.
                List<BaseControlDevice> deviceList = getObjectData(objects);
                String desc = String.format(getString(R.string.dialog_add_all_devices_success), deviceList.size(), roomName);
                addAllRefreshData();
                new CommonDialog(DeviceSearchResultActivity.this, roomName, desc, R.string.ok).createDialog().show();
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                // Fail code 901 still refreshes the list and reports how many devices came back,
                // together with the code; any other code shows the generic failure dialog.
                if (failcode == 901) {
                    List<BaseControlDevice> deviceList = getObjectData(objects);
                    addAllRefreshData();
                    String desc = String.format(getString(R.string.dialog_add_all_devices_fail), deviceList.size(), roomName, failcode);
                    new CommonDialog(DeviceSearchResultActivity.this, roomName, desc, R.string.ok).createDialog().show();
                } else {
                    cmdFailDialog(failcode);
                }
            }
        }, R.string.tip_adding_devices);
    }

    /**
     * dialog返回添加成功或失败数据
     *
     * @param objects
     * @return
     */
    private List<BaseControlDevice> getObjectData(List<?> objects) {
        List<BaseControlDevice> deviceList = new ArrayList<>();
        // Null input gives an empty list, so callers can always take size() on the result.
        if (objects != null) {
            for (int i = 0; i < objects.size(); ++i) {
                BaseControlDevice device = (BaseControlDevice) objects.get(i);
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    // 用蓝牙列表中已分区的设备替换列表中未分区的设备，不做重新刷新
    private void addAllRefreshData() {
        List<BaseControlDevice> devices = publicManager.GET_BLE_LIST();
        for (int i = 0; i < noRoomDevices.size(); i++) {
            for (int j = 0; j < devices.size(); j++) {
                // Only an entry with no room whose scan twin now has a room is replaced; unlike
                // refreshList, this never removes entries.
                if (noRoomDevices.get(i).getMac().equalsIgnoreCase(devices.get(j).getMac())
                        && noRoomDevices.get(i).getRoom() == null && devices.get(j).getRoom() != null) {
                    noRoomDevices.set(i, devices.get(j));
                }
            }
        }
        noRoomDevices = refreshDecices(noRoomDevices);
        isNoDataShow();
        stopRefresh();
    }


    @Override
    protected void dropRefresh() {
        // The loading dialog is created once and reused. A successful forgotten-device query does
        // not close it; refreshDialogDismiss does.
        if (refreshDialog == null) {
            refreshDialog = LoadingDialog.createDialog(this);
            refreshDialog.setMessage(R.string.tip_refresh);
        }
        refreshDialog.show();
        findForgetDevice(); // 用于获取遗忘灯光
    }

    /**
     * 获取遗忘设备，加入未分区设备列表
     */
    private void findForgetDevice() {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback c) throws Exception {
                publicManager.SEND_FIND_FORGET_DEVICE(c);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                Log.v("liu_search_result", "findForgetDevice()---true");
                // Returned devices are appended only when no listed entry shares their MAC
                // (case-insensitive), so repeats are dropped. The list is then re-sorted, but the
                // summary is not redrawn on this path.
                if (objects != null) {
                    List<BaseControlDevice> lights = new ArrayList<BaseControlDevice>();
                    for (int i = 0; i < objects.size(); ++i) {
                        BaseControlDevice device = (BaseControlDevice) objects.get(i);
                        lights.add(device);
                    }
                    for (int i = 0; i < lights.size(); ++i) {
                        boolean isExist = false;
                        for (int j = 0; j < noRoomDevices.size(); ++j) {
                            // 已在列表中的设备则舍去
                            if (noRoomDevices.get(j).getMac().equalsIgnoreCase(lights.get(i).getMac())) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            noRoomDevices.add(lights.get(i));
                        }
                    }
                }
                // 将新添加的灯排序
                noRoomDevices = refreshDecices(noRoomDevices);
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                Log.v("liu_search_result", "findForgetDevice()---false");
                // On failure the refresh is ended and the summary redrawn before the failure
                // dialog is shown.
                refreshDialogDismiss();
                cmdFailDialog(failcode);
            }
        }, false);
    }

    /**
     * Stops pull-to-refresh and updates the summary, then closes the dialog; the null and showing
     * checks make it a no-op for a dialog that is missing or already closed.
     */
    private void refreshDialogDismiss() {
        stopRefresh();
        isNoDataShow();
        if (refreshDialog != null && refreshDialog.isShowing()) {
            refreshDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used when QuitFailedActivity is opened from quitOrAddDevice.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            refreshList();
        }
    }


    @Override
    protected void onDestroy() {
        // Dismisses the dialog before dropping the reference so its window is not left attached to
        // a finished activity. The rest of the method clears keep-screen-on, unregisters the
        // receiver from initView and stops any scan.
        if (refreshDialog != null) {
            if (refreshDialog.isShowing()) {
                refreshDialog.dismiss();
            }
            refreshDialog = null;
        }
        // 取消保持屏幕常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unregisterReceiver(businessReceiver);
        if (publicManager != null) {
            publicManager.SEND_STOP_SCAN();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onDestroy();
    }

    /**
     * 编辑设备模式
     */
    public void setIsInChoose(boolean isInChoose) {
        // Entering the mode clears every position in isSelected and unchecks select-all; leaving
        // it clears neither isSelected nor isChooseNum. The two branches show or hide the same
        // views: the device header, done and add-all in normal mode, and the select bar with
        // delete, label and add-selected in choose mode.
        if (isInChoose) {//长按进入编辑模式后
            for (int i = 0; i < noRoomDevices.size(); i++) {
                adapter.isSelected.put(i, false);
            }
            checkboxAll.setChecked(false);

            rldevice.setVisibility(View.GONE);
            adapter.setCheckBoxState(isInChoose);
            llInclude.setVisibility(View.VISIBLE);
            btndelete.setVisibility(View.VISIBLE);
            btnlable.setVisibility(View.VISIBLE);
            searchResultDoneBtn.setVisibility(View.GONE);
            searchResultAddBtn.setVisibility(View.VISIBLE);
            searchResultAddAllBtn.setVisibility(View.GONE);
        } else {
            rldevice.setVisibility(View.VISIBLE);
            adapter.setCheckBoxState(isInChoose);
            llInclude.setVisibility(View.GONE);
            btndelete.setVisibility(View.GONE);
            btnlable.setVisibility(View.GONE);
            searchResultDoneBtn.setVisibility(View.VISIBLE);
            searchResultAddBtn.setVisibility(View.GONE);
            searchResultAddAllBtn.setVisibility(View.VISIBLE);
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 重置选中列表中设备
     */
    private void reSetDevices(final List<BaseControlDevice> Lists) {
        // All chosen devices are reset one by one within a single command.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback c) throws Exception {
                //多选重置删除进来
                publicManager.sendResetDevicesOneByOne(Lists, c);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                List<BaseControlDevice> deviceList = getObjectData(objects);
                String desc = String.format(getString(R.string.dialog_delete_devices_success), deviceList.size());
                // On success every chosen device leaves the list by equality, the count resets,
                // and the list is re-sorted and redrawn before the result dialog appears.
                noRoomDevices.removeAll(Lists);
                isChooseNum = 0;
                noRoomDevices = refreshDecices(noRoomDevices);
                isNoDataShow();
                stopRefresh();
                new CommonDialog(DeviceSearchResultActivity.this, roomName, desc, R.string.ok).createDialog().show();

            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                if (failcode == 901) {//处理失败
                    if (objects != null) {
                        // For 901 the returned objects are taken out of Lists, so those devices
                        // stay in the displayed list while the rest are removed. This mutates the
                        // list passed in. Example: with 3 chosen and 1 returned, 2 leave the list
                        // and the dialog reports 1 with the code.
                        Lists.removeAll(objects);
                    }
                    noRoomDevices.removeAll(Lists);
                    isChooseNum = 0;
                    noRoomDevices = refreshDecices(noRoomDevices);
                    isNoDataShow();
                    stopRefresh();
                    List<BaseControlDevice> deviceList = getObjectData(objects);
                    addAllRefreshData();
                    String dialogDesc = String.format(getString(R.string.dialog_delete_devices_fail), deviceList.size(), failcode);
                    new CommonDialog(DeviceSearchResultActivity.this, roomName, dialogDesc, R.string.ok).createDialog().show();
                } else {
                    cmdFailDialog(failcode);
                }

            }
        }, R.string.tip_deleting_devices);
    }

    /**
     * The sort follows checkrefresh: RSSI order while refresh is on, otherwise online, SKU and MAC
     * order. Callers store the returned list back into noRoomDevices.
     */
    private List<BaseControlDevice> refreshDecices(List<BaseControlDevice> Lists) {
        return checkrefresh.isChecked() ? ListUtil.sortDeviceListByRssi(Lists) : ListUtil.sortListByOnlineAndSkuAndMac(Lists);
    }

    private void setCheckrefresh() {
        // Registers for RSSI updates. Each accepted success, run on the UI thread, copies signal
        // values onto listed devices by MAC, re-sorts, logs the order before and after, and
        // redraws.
        publicManager.sendRefreshDevicesRSSI(new IMsgCallBack() {
            @Override
            public void onSuccess(int code, String message,
                                  List<?> backMacList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long nowTime = System.currentTimeMillis();
                        // The last update time is kept in shared preferences, so the throttle
                        // holds across activity instances; -1 means there has been no update yet.
                        Long lastTime = (Long) SharedPreferencesUtils.getParam(DeviceSearchResultActivity.this, "lastTime",
                                (long) -1);

                        // Updates that arrive less than 1000 ms after the stored time are dropped.
                        // Example: with the last update at 10000 ms, one at 10600 ms is skipped,
                        // while one at 11000 ms is accepted and stored.
                        if(lastTime == -1 || (nowTime-lastTime) >= 1000) {
                            SharedPreferencesUtils.setParam(DeviceSearchResultActivity.this, "lastTime", nowTime);

                            List<BaseControlDevice> nowdevices = publicManager.GET_BLE_LIST();
                            for (int i=0; i < noRoomDevices.size(); i++) {
                                for (int j=0; j < nowdevices.size(); j++) {
                                    if (noRoomDevices.get(i).getMac().equalsIgnoreCase(nowdevices.get(j).getMac())) {
                                        noRoomDevices.get(i).setRssi(nowdevices.get(j).getRssi());
                                    }
                                }
                            }

                            String rssi = "";
                            for (int i=0; i < noRoomDevices.size(); i++) {
                                rssi += noRoomDevices.get(i).getDeviceName() + noRoomDevices.get(i).getRssi() + "=====";
                            }
                            LogUtils.d("Las", "fgq=====getRssi蓝牙强度前=====" + rssi);

                            noRoomDevices = refreshDecices(noRoomDevices);

                            rssi = "";
                            for (int i=0; i < noRoomDevices.size(); i++) {
                                rssi += noRoomDevices.get(i).getDeviceName() + noRoomDevices.get(i).getRssi() + "=====";
                            }
                            LogUtils.d("Las", "fgq=====getRssi蓝牙强度后=====" + rssi);
                            // Each accepted update zeroes the selection count but leaves
                            // isSelected untouched.
                            isChooseNum=0;
                            isNoDataShow();
                            stopRefresh();
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String message,
                                List<?> backMacList) {
                // Failure only closes the shared normal dialog from DialogUtil.
                DialogUtil.dismissNormalDialog();
            }

        });
    }

    /**
     * Always stops the scan and redraws, but re-sorts only when asked. The RSSI-checkbox path
     * asks, after first unchecking checkrefresh so the sort goes back to online, SKU and MAC
     * order.
     */
    private void stopCheckrefresh(boolean isRefreshList) {
        publicManager.SEND_STOP_SCAN();
        if (isRefreshList) {
            noRoomDevices = refreshDecices(noRoomDevices);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 保存或修改标签
     */
    private void savaLabel(final List<BaseControlDevice> choosedevices, final String label, final String planCode
            , final String roomCode, final String code) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback c) throws Exception {
                // A new PublicManager is created inside the action; the field is not used here.
                PublicManager publicManager = new PublicManager();
                publicManager.listModifyLabel(choosedevices, label, code, roomCode, planCode, c);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                // Success sends code 4 (the list reload) and resets the busy flag and the
                // selection count.
                sendDataChangeBroadcast(4, null);
                isDeviceAddingOrRemoving = false;
                isChooseNum=0;

            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                // Failure leaves isChooseNum and the busy flag unchanged and only shows the
                // failure dialog.
                cmdFailDialog(failcode);
            }
        },true, R.string.change_label_dialog);
    }

    /**
     * 选择标签类型dialog
     */
    public void showSelectLabelDialog() {
        // With no chosen device the dialog starts from "0" for plan, room and label. Because
        // choseDevice is set only by a per-row label click, multi-device labelling also starts
        // from that device's codes once one has been set.
        String planCode = choseDevice == null ? "0" : choseDevice.getModulePlanCode();
        String roomCode = choseDevice == null ? "0" : choseDevice.getModuleRoomCode();
        String labelCode = choseDevice == null ? "0" : choseDevice.getLabelCode();

        new CommonDialog(context, planCode, roomCode, labelCode, isSingelChangeLabel).setOnSaveListener(new CommonDialog.onSaveOnclickListerner() {
            @Override
            public void SaveOnclickListerner(String labelName, String code, String planString, String roomString) {
                List<BaseControlDevice> labeldevices = new ArrayList<>();
                // The device list is taken when save is pressed, before setIsInChoose leaves
                // multi-select mode.
                if (isSingelChangeLabel) {
                    labeldevices.add(choseDevice);
                } else {
                    labeldevices = adapter.getChooseedDevices();
                }
                savaLabel(labeldevices, labelName, planString, roomString, code);
                setIsInChoose(false);
            }

        }).createLabelSelectDialog().show();
    }
}
