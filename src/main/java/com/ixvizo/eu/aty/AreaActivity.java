/*
 * Shows the devices assigned to one room and lets the user control them as a group, open each
 * device's settings screen, identify a device, relabel it or remove it from the room. refreshData
 * loads the room from PublicManager and refills the shared devices list that the DeviceAdapter
 * displays. deviceCountSet then brings the title count, the buttons and the empty view in line
 * with that list. Every device command goes through the inherited sendCmd, which takes a RunAction
 * that calls PublicManager and a callback that either refreshes the screen or shows an error
 * dialog. A selection mode, switched by setIsInChoose, tracks chosen rows in adapter.isSelected
 * and isChooseNum for bulk removal and relabelling, and broadCastReceiveNotify reloads the list
 * unless a removal is in progress.
 */
package com.ixvizo.eu.aty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.DeviceAdapter;
import com.ixvizo.eu.aty.scene.ScenesActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.mode.UserOperation;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.ControlPopupWindow;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.eu.view.dialog.InstructionDialog;
import com.ixvizo.eu.view.dialog.LoadingDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightOnlySwitchCommercialSwitch;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelEuScene2Keys;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.device.PanelEuScene6Keys;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.Warm;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域设备列表
 */
public class AreaActivity extends BaseDeviceListActivity {

    private CheckBox checkAll;
    private TextView tvall;
    private Button btnfinish;
    private LinearLayout include;
    private LinearLayout mllcontrolopenclose;
    private Button btnremovearea;
    private Button btnlable;

    private LoadingDialog loadingDialog;
    /**
     * Room whose devices are listed. refreshData fills it from GET_CURRENT_ROOM only while it is
     * null. allOnOrOff, deviceQuit, isSupportAdjustCct and the group step commands call methods on
     * it directly, so they depend on it already being loaded.
     */
    private Room currentArea;
    private TextView controlAllTxt;
    private Button allOnBtn;
    private Button allOffBtn;
    private Button sceneBtn;
    private Button addDeviceBtn;
    /**
     * The same list instance is handed to the adapter in initData and is only cleared and refilled
     * afterwards, never reassigned. Positions passed to the adapter listeners and the keys of
     * adapter.isSelected are indexes into this list.
     */
    private List<BaseControlDevice> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    /**
     * Last device acted on through a row's click, quit, label or removal confirm. Single-device
     * removal sends it, and showSelectLabelDialog reads its codes to prefill the dialog, including
     * in bulk mode.
     */
    private BaseControlDevice choseDevice;
    /**
     * Set to true when a removal is confirmed and back to false on success, on failure, or when
     * QuitFailedActivity returns OK. While it is true, broadCastReceiveNotify skips its reload, so
     * the list keeps the positions that deviceQuit's success handler removes by.
     */
    private boolean isDeviceRemoving = false;
    /**
     * Must equal the number of true entries in adapter.isSelected. The remove and label buttons
     * are enabled only while it is above 0, and checkAll is ticked when it equals devices.size().
     */
    private int isChooseNum = 0;//被选中的个数
    /**
     * Stays false until setIsInChoose(false) runs for an installer. initNoRoomBtn shows the
     * no-room button only once this has been set.
     */
    private boolean isInstaller;
    private boolean isshow = false; //判断底部控制弹窗是否显示
    private boolean isSingelChangeLabel = false; //是否是单个标签改变
    private PublicManager publicManager = new PublicManager();
    private RelativeLayout rlcontrolall;//控制全部设备
    private ImageView imgvoicetepcontrol;//底部控制弹窗展开和收回的图标
    /**
     * Recreated each time the control panel is opened, so its CCT support and greyed state match
     * the current devices. It is null until initPopwindow first runs.
     */
    ControlPopupWindow controlPopupWindow;

    @Override
    public void initTitleBar() {
        // When currentArea has not been loaded yet, the title is left as it is; otherwise it is
        // the area name formatted through room_title.
        if (currentArea != null) {
            setTitle(String.format(getString(R.string.room_title), currentArea.getAreaName()));
        }

        setLeftButtonDefaultClick();

        // Only installers and managers get the edit button that opens AreaSetActivity.
        if (UserOperation.isInstaller() || UserOperation.isManager()) {
            setRightButtonClick(R.drawable.edit_white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forward(AreaSetActivity.class);
                }
            });
        }
    }

    /**
     * For installers only, puts a title-bar button showing how many devices belong to no room.
     * Tapping it stores that list through DeviceOperation.setSearchDevices and opens
     * DeviceSearchResultActivity.
     */
    private void initNoRoomBtn() {
        if (isInstaller) {
            //查询无区域的设备信息
            PublicManager manager = new PublicManager();
            List<BaseControlDevice> devices = manager.GET_NO_ROOM_BLE_LIST();

            LogUtils.d("Kai add_quit", "noRoomdevices.size()=" + devices.size());

            // The count is passed as a string and falls back to "0" when the list is null.
            getTitleBar().setNoRoomBtn(String.valueOf(devices == null ? 0 : devices.size()), R.drawable.no_room_icon, R.drawable.no_room_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The no-room list is fetched again on tap rather than reusing the one counted
                    // above, so devices removed from a room after the button was drawn are
                    // included.
                    PublicManager publicManager = new PublicManager();
                    List<BaseControlDevice> noroomdevices = publicManager.GET_NO_ROOM_BLE_LIST();
                    DeviceOperation.setSearchDevices(noroomdevices);
                    forward(DeviceSearchResultActivity.class);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the no-room count reflects changes made on other screens.
        // deviceQuit also calls it after a successful removal.
        initNoRoomBtn();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_area);
        //保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        controlAllTxt = (TextView) findViewById(R.id.control_all_txt);
        allOnBtn = (Button) findViewById(R.id.control_all_on_btn);
        allOffBtn = (Button) findViewById(R.id.control_all_off_btn);
        sceneBtn = (Button) findViewById(R.id.area_scene_btn);
        addDeviceBtn = (Button) findViewById(R.id.area_add_device_btn);
        checkAll = findViewById(R.id.checkbox_all);
        tvall = findViewById(R.id.tv_all);
        btnfinish = findViewById(R.id.btn_finish);
        include = findViewById(R.id.ll_include);
        mllcontrolopenclose = findViewById(R.id.ll_control_openclose);
        btnremovearea = findViewById(R.id.btn_remove_area);
        btnlable = findViewById(R.id.btn_lable);
        rlcontrolall = findViewById(R.id.rl_controlall);
        imgvoicetepcontrol = findViewById(R.id.img_voice_tep_control);

        // The control-all row is always shown on this screen; tapping it opens and closes the
        // control popup.
        rlcontrolall.setVisibility(View.VISIBLE);
        controlAllTxt.setText(getString(R.string.control_area_device));
        setScrollBar(true);
        super.initView();
    }

    @Override
    public void initData() {
        // The order matters. refreshData fills devices before the adapter wraps them.
        // setIsInChoose calls the adapter without a null check, so it must run after the adapter
        // exists. initPopwindow calls isSupportAdjustCct, which needs currentArea loaded.
        super.initData();
        refreshData();
        adapter = new DeviceAdapter(this, devices);
        recyclerView.setAdapter(adapter);
        setIsInChoose(false);
        initPopwindow();
    }

    /**
     * 控制器
     */
    public void initPopwindow() {
        // The third argument is true when the room contains at least one Warm device, which lets
        // the popup offer colour temperature control.
        controlPopupWindow = new ControlPopupWindow(this, R.layout.popwindow_control, isSupportAdjustCct());
        controlPopupWindow.setOutsideTouchable(false);
        controlPopupWindow.setFocusable(false);
        controlPopupWindow.setTouchable(true);
        controlPopupWindow.setIsClick(ListUtil.isEmpty(devices));//设备为空置灰控制面板
        // The warm buttons send colour-temperature steps and the bright buttons send brightness
        // steps to the whole room group. isCheck chooses the direction, up or down.
        controlPopupWindow.seWarmAndBrightListener(new ControlPopupWindow.OnWarmAndBrightClickListener() {

            @Override
            public void warmonClick(View view, boolean isCheck) {
                sendGroupCct(isCheck);
            }

            @Override
            public void brightonClick(View view, boolean isCheck) {
                sendGroupDim(isCheck);
            }
        });
    }

    @Override
    public void dataChangeHander(int type, Bundle arg) {
        super.dataChangeHander(type, arg);
        switch (type) {
            case 6:
                if (currentArea != null) {
                    // Sets the raw area name, without the room_title format that initTitleBar
                    // uses.
                    setTitle(currentArea.getAreaName());
                }
                break;
            case 3:
                refreshData();
                break;
            case 14:
                //当前区域被删除，返回列表页面
                finish();
                break;
            default:

        }
    }

    @Override
    public void initEvent() {

        super.initEvent();
        /**
         * 控制所有展开或收缩底部控制弹出窗
         */
        rlcontrolall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup toggle is ignored while the adapter shows selection checkboxes.
                if (!adapter.getCheckBoxState()) {
                    if (isshow) {
                        controlPopupWindow.dismiss();
                        imgvoicetepcontrol.setImageDrawable(getResources().getDrawable(R.drawable.control_down));
                        isshow = false;
                    } else {
                        // Opening always builds a new popup instead of reshowing the old one, so
                        // CCT support and the empty-list greyed state are recomputed from the
                        // current room.
                        controlPopupWindow = null;
                        initPopwindow();
                        controlPopupWindow.showAsDropDown(mllcontrolopenclose);
                        imgvoicetepcontrol.setImageDrawable(getResources().getDrawable(R.drawable.control_up));
                        isshow = true;
                    }
                }
            }
        });

        //移除设备
        btnremovearea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bulk removal passes -1 as position because the selected list is used instead.
                // This button is only enabled while isChooseNum is above 0.
                List<BaseControlDevice> choosedevices = adapter.getChooseedDevices();
                quitDeviceDialog(-1, choosedevices);
            }
        });

        //修改标签
        btnlable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False makes the save apply to every selected device rather than to choseDevice
                // alone.
                isSingelChangeLabel = false;
                showSelectLabelDialog();
            }
        });

        btnfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsInChoose(false);
            }
        });

        tvall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text label flips the checkbox itself, then repeats the checkAll listener's
                // logic, because a programmatic setChecked does not fire an OnClickListener.
                checkAll.setChecked(!checkAll.isChecked());
                if (!checkAll.isChecked()) {
                    // Unticking decrements the count once for each row that was selected. For
                    // example, with 5 rows all selected, the count drops from 5 to 0.
                    for (int i = 0; i < devices.size(); i++) {
                        if (Boolean.TRUE.equals(adapter.isSelected.get(i))) {
                            adapter.isSelected.put(i, false);
                            isChooseNum--;
                        }
                    }
                } else {
                    // Resetting to 0 before counting avoids double-counting rows that were already
                    // selected. With 5 rows of which 2 are selected, ticking all gives 0 + 5 = 5,
                    // not 7.
                    isChooseNum = 0;
                    for (int i = 0; i < devices.size(); i++) {
                        adapter.isSelected.put(i, true);
                        isChooseNum++;
                    }
                }
                btnremovearea.setEnabled(isChooseNum == 0 ? false : true);
                btnlable.setEnabled(isChooseNum == 0 ? false : true);
                adapter.notifyDataSetChanged();
            }
        });

        //全选监听
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already changed its own state when this listener runs, so
                // isChecked reports the new state.
                if (!checkAll.isChecked()) {
                    for (int i = 0; i < devices.size(); i++) {
                        if (Boolean.TRUE.equals(adapter.isSelected.get(i))) {
                            adapter.isSelected.put(i, false);
                            isChooseNum--;
                        }
                    }
                } else {
                    isChooseNum = 0;
                    for (int i = 0; i < devices.size(); i++) {
                        adapter.isSelected.put(i, true);
                        isChooseNum++;
                    }
                }
                btnremovearea.setEnabled(isChooseNum == 0 ? false : true);
                btnlable.setEnabled(isChooseNum == 0 ? false : true);
                adapter.notifyDataSetChanged();
            }
        });

        allOnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends one group on command to the room's group number rather than one command
                // per device.
                allOnOrOff(true);
            }
        });

        allOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allOnOrOff(false);
            }
        });

        sceneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When IS_INSTALLER_HAS_MANAGER returns true, a tip_already_created_manager dialog
                // is shown instead of opening ScenesActivity.
                if (new PublicManager().IS_INSTALLER_HAS_MANAGER()) {
                    new CommonDialog(AreaActivity.this, R.string.tip_already_created_manager, R.string.ok).createDialog().show();
                } else {
                    forward(ScenesActivity.class);

                }
            }
        });

        //添加设备
        addDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(DeviceCreateActivity.class);
            }
        });

        // CHOOSE is called on the tapped device before forwarding. The device type then picks the
        // settings screen, and the instanceof checks run in order, so a device matching more than
        // one type goes to the first matching screen. LightCurtainMotor is forwarded without the
        // bundle.
        adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // 设备详情
                choseDevice = devices.get(position);
                (choseDevice).CHOOSE();

                Bundle bundle = new Bundle();
                bundle.putString("from", "device");
                // Panels get the extra flags rightimagestate=1, canlongclick and showedit in
                // addition to from=device.
                if (choseDevice instanceof Panel) {
                    bundle.putInt("rightimagestate", 1);
                    bundle.putBoolean("canlongclick", true);
                    bundle.putBoolean("showedit", true);

                    forward(PanelActivity.class, bundle);
                } else if (choseDevice instanceof LightCurtainMotor) {
                    forward(DooyaMotorActivity.class, null);

                } else if (choseDevice instanceof LightOnlySwitchCommercialSwitch || choseDevice instanceof Warm) {
                    forward(ElectricRelayActivity.class, bundle);
                } else if (choseDevice instanceof Sensor) {
                    forward(SensorSettingActivity.class, bundle);
                } else {
                    forward(DeviceSetActivity.class, bundle);
                }
            }
        });


        adapter.setOnItemLongClickListener(new DeviceAdapter.OnItemLongClickListener() {
            @Override
            public void onClick(View v, int position) {
                //长按跳入编辑状态
                if (UserOperation.isInstaller()) {
                    setIsInChoose(true);
                    adapter.isSelected.put(position, true);
                    isChooseNum = 1;
                    btnremovearea.setEnabled(true);
                    btnlable.setEnabled(true);
                    // The control popup is closed and its arrow reset, because the control row is
                    // hidden in selection mode.
                    controlPopupWindow.dismiss();
                    imgvoicetepcontrol.setImageDrawable(getResources().getDrawable(R.drawable.control_down));
                    isshow = false;
                    checkAll.setChecked(isChooseNum == (devices.size()) ? true : false);
                }
            }
        });

        adapter.setOnIdentifyListener(new DeviceAdapter.OnIdentifyListener() {
            @Override
            public void onClick(View v, final int position) {
                final BaseControlDevice device = devices.get(position);

                // Panels are not sent an identify command. A dialog with a panel image and
                // instructions is shown instead.
                if (device instanceof Panel) {
                    //面板闪灯提示
                    int resId = R.drawable.panel_reset246;
                    if (device instanceof PanelEuScene2Keys) {
                        resId = R.drawable.panel_reset246;
                    } else if (device instanceof PanelEuScene4Keys) {
                        resId = R.drawable.panel_reset246;
                    } else if (device instanceof PanelEuScene6Keys) {
                        resId = R.drawable.panel_reset246;
                    } else if (device instanceof PanelEuScene) {
                        resId = R.drawable.panel_reset8;
                    }
                    new InstructionDialog(AreaActivity.this, resId, R.string.panel_notify_desc, R.string.ok)
                            .setOnLeftClickListener(new InstructionDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String msg, DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .createDialog().show();
                } else {
                    sendCmd(new RunAction() {
                        @Override
                        public void run(CmdMsgCallback callback) throws Exception {
                            // For non-panel devices, SEND_IDENTIFY is sent with the argument 1.
                            // Success is silent and failure shows the standard command error
                            // dialog.
                            new PublicManager().SEND_IDENTIFY(device, 1, callback);
                        }
                    }, new AppCmdCallback.Callback() {
                        @Override
                        public void success(int code, String msg, List<?> objects) {
                        }

                        @Override
                        public void fail(int code, String msg, List<?> objects) {
                            cmdFailDialog(code);
                        }
                    });
                }
            }
        });

        adapter.setOnQuitClickListener(new DeviceAdapter.OnQuitClickListener() {
            @Override
            public void onClick(View v, final int position) {

                choseDevice = devices.get(position);
                if (choseDevice instanceof Panel) {

                    // A panel can only be removed when IS_DEVICE_VERSION_LATEST is true; otherwise
                    // the user is offered the firmware upgrade screen.
                    if (new PublicManager().IS_DEVICE_VERSION_LATEST(choseDevice)) {
                        quitDeviceDialog(position, null);
                    } else {
                        notLatestVersionDialog();
                    }

                } else {
                    quitDeviceDialog(position, null);
                }
            }
        });

        adapter.setOnItemviewClickListener(new DeviceAdapter.OnItemviewClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A row tap in selection mode toggles that row, adjusts the count by one and
                // redraws only that row. For example, with 3 rows of which 2 are selected, tapping
                // the third makes the count 3, which equals the size, so checkAll is ticked.
                if (!Boolean.TRUE.equals(adapter.isSelected.get(position))) {
                    adapter.isSelected.put(position, true);
                    adapter.notifyItemChanged(position);
                    isChooseNum++;
                } else {
                    adapter.isSelected.put(position, false);
                    adapter.notifyItemChanged(position);
                    isChooseNum--;
                }
                btnremovearea.setEnabled(isChooseNum == 0 ? false : true);
                btnlable.setEnabled(isChooseNum == 0 ? false : true);
                checkAll.setChecked(isChooseNum == (devices.size()) ? true : false);
            }
        });

        adapter.setOnItemLabelClickListener(new DeviceAdapter.OnItemLabelClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The label icon on a row relabels only that device. The single flag makes the
                // save handler use choseDevice instead of the adapter's selection.
                choseDevice = devices.get(position);
                isSingelChangeLabel = true;
                showSelectLabelDialog();
            }
        });

    }

    /**
     * 保存标签
     */
    private void savaLabel(final List<BaseControlDevice> choosedevices, final String com_name, final String module_plan_code, final String module_room_code, final String label_code) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().listModifyLabel(choosedevices, com_name, label_code, module_room_code, module_plan_code, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> objects) {
                //设备列表刷新
                sendDataChangeBroadcast(3, null);
                // Resets the removal flag and the selection count after a successful save.
                // setIsInChoose(false) has already left selection mode when the save was
                // confirmed.
                isDeviceRemoving = false;
                isChooseNum = 0;
            }

            @Override
            public void fail(int code, String msg, List<?> objects) {
                cmdFailDialog(code);
            }
        }, true, R.string.change_label_dialog);
    }

    /**
     * 移除设备
     */
    private void quitDeviceDialog(final int position, final List<BaseControlDevice> choosedevices) {
        // The message is the single-device text when choosedevices is empty and the
        // selected-devices text otherwise. The same emptiness test later decides which command
        // deviceQuit sends.
        new CommonDialog(this,
                ListUtil.isEmpty(choosedevices) ? R.string.tip_confirm_remove_device : R.string.tip_confirm_remove_selected_devices,
                R.string.ok, R.string.cancel)
                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String msg, DialogInterface dialog, int which) {
                        // Setting this before sending stops broadCastReceiveNotify from rebuilding
                        // the list while the removal is pending.
                        isDeviceRemoving = true;

                        //移除设备则停止自动刷新
                        if (ListUtil.isEmpty(choosedevices)) {
                            // In single mode, choseDevice is taken from the row position again so
                            // the command targets the row that was confirmed.
                            choseDevice = devices.get(position);
                        }
                        deviceQuit(position, choosedevices);
                    }
                })
                .createDialog().show();
    }

    private void notLatestVersionDialog() {
        new CommonDialog(this,
                R.string.please_upgrade_device_before_use,
                R.string.set, R.string.cancel)
                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String msg, DialogInterface dialog, int which) {
                        //转到固件升级
                        forward(UpgradeListActivity.class);
                    }
                })
                .createDialog().show();
    }

    /**
     * 空间发生变化，重新刷新当前空间
     */
    private void refreshData() {
        // The room is looked up only once; later calls reuse the same Room object and ask it again
        // for its devices.
        if (currentArea == null) {
            currentArea = new PublicManager().GET_CURRENT_ROOM();
        }
        if (devices != null && devices.size() > 0) {
            devices.clear();
        }
        if (currentArea != null) {
            // REFRESH_DATA(true, 0, 0) supplies the room's devices, which are sorted by SKU and
            // then name before display. If currentArea is still null, the list stays empty and
            // deviceCountSet is not called.
            devices.addAll(ListUtil.sortListBySkuAndName(currentArea.REFRESH_DATA(true, (short) 0, (short) 0)));
            deviceCountSet();
        }
        if (controlPopupWindow != null) {
            // The popup is greyed when the list is empty and enabled otherwise.
            controlPopupWindow.setIsClick(ListUtil.isEmpty(devices));
        }
    }

    /**
     * 设置设备数量和分区按钮和底部导航栏状态
     */
    private void deviceCountSet() {
        // Sets the title-bar subtitle to the device count, for example 4 devices formatted through
        // devices_count.
        setTitleContent(String.format(getString(R.string.devices_count), devices.size()));

        // All on and all off are only enabled when the room has devices; with none, the no_device
        // empty view is shown instead.
        if (devices.size() > 0) {
            allOffBtn.setEnabled(true);
            allOnBtn.setEnabled(true);
            isNoData(false);
        } else {
            allOffBtn.setEnabled(false);
            allOnBtn.setEnabled(false);
            isNoData(true, getString(R.string.no_device));
        }

        boolean isHasLight = false;
        // The scene button is enabled only when at least one device is a Light.
        for (BaseControlDevice device : devices) {
            if (device instanceof Light) {
                isHasLight = true;
                break;
            }
        }

        if (isHasLight) {
            sceneBtn.setEnabled(true);
        } else {
            sceneBtn.setEnabled(false);
        }

        // The adapter may still be null here because initData calls refreshData before creating
        // it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void dropRefresh() {
        // Pull-to-refresh sends a device refresh command instead of only re-reading the room
        // locally.
        refresh();
    }

    //刷新设备数据
    private void refresh() {
        // The loading dialog is created on first use and reused on later refreshes.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(this);
            loadingDialog.setMessage(R.string.tip_refresh);
        }

        loadingDialog.show();

        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                // Success only closes the loading state and does not reload devices itself;
                // broadCastReceiveNotify also calls dismissLoading before reloading.
                new PublicManager().SEND_REFRESH_BLE_LIST(callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> objects) {
                dismissLoading();
            }

            @Override
            public void fail(int code, String msg, List<?> objects) {
                dismissLoading();
                cmdFailDialog(code);
            }
        }, false);
    }

    private void allOnOrOff(final boolean isOn) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                // Switches the whole room group on or off. On success refreshData re-reads the
                // room so the rows show the new states.
                new PublicManager().SEND_GROUP_ON_OFF(currentArea.getGpNo(), isOn, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> objects) {
                refreshData();
            }

            @Override
            public void fail(int code, String msg, List<?> objects) {
                cmdFailDialog(code);
            }
        });
    }

    /**
     * Single mode sends SEND_ADD_QUIT_GROUP for choseDevice with false and the room's group
     * number; bulk mode sends sendDevicesRemovedFromArea for the whole list. On success the local
     * list is trimmed rather than reloaded.
     */
    private void deviceQuit(final int position, final List<BaseControlDevice> datadevices) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                if (ListUtil.isEmpty(datadevices)) {
                    new PublicManager().SEND_ADD_QUIT_GROUP(choseDevice, false, currentArea.getGpNo(), callback);
                } else {
                    new PublicManager().sendDevicesRemovedFromArea(datadevices, currentArea.getGpNo(), callback);
                }
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> objects) {
                LogUtils.d("Kai add_quit", "position=" + position + " devices.size=" + devices.size());
                if (ListUtil.isEmpty(datadevices)) {
                    // Removes by index, which relies on the list being unchanged since the dialog
                    // was confirmed; isDeviceRemoving holds back broadcast reloads until here.
                    devices.remove(position);
                } else {
                    devices.removeAll(datadevices);
                }
                // The popup is greyed when the last device was removed.
                controlPopupWindow.setIsClick(ListUtil.isEmpty(devices));
                LogUtils.d("Kai add_quit", "after devices.size=" + devices.size());
                deviceCountSet();

                // Announces data-change type 2, then resets the removal flag and the selection
                // count. The no-room button count is refreshed because the removed devices now
                // belong to no room.
                sendDataChangeBroadcast(2, null);
                isDeviceRemoving = false;
                isChooseNum = 0;
                initNoRoomBtn();

                if (ListUtil.isNotEmpty(datadevices)) {
                    // For bulk removal, the success dialog reports how many devices came back in
                    // objects and names the room.
                    List<BaseControlDevice> quitedevices = getObjectData(objects);
                    String desc = String.format(getString(R.string.dialog_remove_devices_success), quitedevices.size(), currentArea.getAreaName());
                    new CommonDialog(AreaActivity.this, currentArea.getAreaName(), desc, R.string.ok).createDialog().show();
                }
            }

            @Override
            public void fail(int code, String msg, List<?> objects) {
                isDeviceRemoving = false;

                // Code 901 is handled by removal mode. Bulk removal shows a failure summary with
                // the returned count. A single Panel or Sensor with returned objects opens
                // QuitFailedActivity with request code 111. Every other single case shows
                // removeFailDialog.
                if (code == 901) {
                    if (ListUtil.isNotEmpty(datadevices)) {
                        List<BaseControlDevice> quitedevices = getObjectData(objects);
                        String desc = String.format(getString(R.string.dialog_remove_devices_fail), quitedevices.size(), currentArea.getAreaName(), code);
                        new CommonDialog(AreaActivity.this, currentArea.getAreaName(), desc, R.string.ok).createDialog().show();
                    } else {
                        if (choseDevice instanceof Panel || choseDevice instanceof Sensor) {
                            if (objects != null) {
                                // The device and the failed objects are stored in DeviceOperation
                                // before QuitFailedActivity starts. isAdd=false marks the
                                // operation as a removal.
                                DeviceOperation.setDelOrAddOrQuitDevice(choseDevice);
                                DeviceOperation.setDelOrQuitOrAddFailDevice(objects);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isAdd", false);
                                Intent intent = new Intent(AreaActivity.this, QuitFailedActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 111);
                            } else {
                                removeFailDialog(position, code);
                            }
                        } else {
                            removeFailDialog(position, code);
                        }
                    }
                } else {
                    String dialogDesc;
                    // Any other code picks a message resource: 908, 910 and 903 each have their
                    // own text, 902 and 919 share the no-available-device text, and anything else
                    // gets the generic failure text, each formatted with the code.
                    if (code == 908) {
                        dialogDesc = String.format(getString(R.string.tip_cmd_gpno_is_same_witsaveh_another_device), code);
                    } else if (code == 910) {
                        dialogDesc = String.format(getString(R.string.tip_cmd_not_all_device_online), code);
                    } else if (code == 902) {
                        dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);

                    } else if (code == 919) {
                        // Only code 919 increments count, which decides whether the GPS hint below
                        // is shown.
                        count++;
                        Log.e("abc", "============区域：" + count);
                        dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                    } else if (code == 903) {
                        dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), code);
                    } else {
                        dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed), code);
                    }

                    new CommonDialog(AreaActivity.this, dialogDesc, R.string.ok).createDialog().show();


                    //提示弹框
                    Boolean isshowhint = (Boolean) SharedPreferencesUtils.getParam(AreaActivity.this, "isshowhint", false);
                    // The GPS hint appears only when GPS is off, the user has not opted out, and
                    // count is at least 2. For example, the first 919 makes count 1 and shows no
                    // hint; the second makes it 2 and shows the hint, after which count is reset
                    // to 0.
                    if (!PhoneUtil.isOPenGPS() && !isshowhint && count >= 2) {
                        new CommonDialog(AreaActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
                                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                    @Override
                                    public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {

                                        // The confirm button opens the system location settings.
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                })
                        .setDialogHintListener(new CommonDialog.DialogHintListener() {
                            @Override
                            public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
                                // The don't-show-again choice is saved under isshowhint; once it
                                // is true, the hint is no longer shown.
                                SharedPreferencesUtils.setParam(AreaActivity.this,"isshowhint",ischeck);
                            }
                        })
                                .createDialog().show();
                        count = 0;
                    }
                }
            }
        }, ListUtil.isEmpty(datadevices) ? R.string.tip_removing_device : R.string.tip_removing_devices);

        // Runs right after the command is issued, without waiting for its result, so selection
        // mode is left straight away.
        setIsInChoose(false);
    }

    private void removeFailDialog(int position, int code) {
        // Formats tip_remove_light_failed with the failure code and shows it with a single OK
        // button.
        String dialogDesc = String.format(getString(R.string.tip_remove_light_failed), code);
        new CommonDialog(context, dialogDesc, R.string.ok).createDialog().show();
    }

    @Override
    protected void broadCastReceiveNotify(Intent intent) {
        //重新获取当前空间数据源
        dismissLoading();
        if (!isDeviceRemoving) {
            if (devices != null && devices.size() > 0) {
                devices.clear();
            }
            devices.addAll(ListUtil.sortListBySkuAndName(currentArea.REFRESH_DATA(true, (short) 0, (short) 0)));
            deviceCountSet();
        }
    }

    @Override
    protected void broadCastReceiveProgress(String msg) {
        // Passes progress text from the broadcast to the inherited progress label.
        resetPgsTxt(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 is QuitFailedActivity. An OK result clears the removal flag and reloads
        // the room's devices.
        if (111 == requestCode && Activity.RESULT_OK == resultCode) {
            isDeviceRemoving = false;
            refreshData();
        }
    }

    private void dismissLoading() {
        // Clears both kinds of loading indicator, because refresh can be started by
        // pull-to-refresh or by the loading dialog.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed before the activity goes away, then the reference is
        // dropped.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        //清除保持常亮的Flag
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * True enters selection mode: every row is cleared, the bottom bar with remove and label is
     * shown, and the add, scene and control rows are hidden. False leaves it: the bar is hidden
     * and the scene button and control row are shown. The add button is shown only for installers,
     * and this is where isInstaller gets set. isChooseNum is not changed here.
     */
    public void setIsInChoose(boolean b) {
        if (b) {

            checkAll.setChecked(false);
            for (int i = 0; i < devices.size(); i++) {
                // Selection keys are list positions 0 to size-1, matching how the listeners index
                // devices.
                adapter.isSelected.put(i, false);
            }
            adapter.setCheckBoxState(b);
            include.setVisibility(View.VISIBLE);
            btnremovearea.setVisibility(View.VISIBLE);
            btnlable.setVisibility(View.VISIBLE);
            addDeviceBtn.setVisibility(View.GONE);
            sceneBtn.setVisibility(View.GONE);
            mllcontrolopenclose.setVisibility(View.GONE);
        } else {
            adapter.setCheckBoxState(b);
            include.setVisibility(View.GONE);
            btnremovearea.setVisibility(View.GONE);
            btnlable.setVisibility(View.GONE);
            addDeviceBtn.setVisibility(View.GONE);
            sceneBtn.setVisibility(View.VISIBLE);
            if (UserOperation.isInstaller()) {
                isInstaller = true;
                addDeviceBtn.setVisibility(View.VISIBLE);
            }
            // Leaving selection mode resets the arrow and isshow, but it does not dismiss the
            // popup itself.
            imgvoicetepcontrol.setImageDrawable(getResources().getDrawable(R.drawable.control_down));
            isshow = false;
            mllcontrolopenclose.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * list<?>类型转换
     */
    private List<BaseControlDevice> getObjectData(List<?> objects) {
        // Converts the callback's untyped objects into a device list. A null input gives an empty
        // list, and a non-device element would throw ClassCastException from the cast.
        List<BaseControlDevice> quitdevices = new ArrayList<>();
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                BaseControlDevice device = (BaseControlDevice) objects.get(i);
                quitdevices.add(device);
            }
        }
        return quitdevices;
    }

    public boolean isSupportAdjustCct() {

        boolean isSupport = false;
        // Asks the room for its devices again instead of reading the devices field, so it works
        // before refreshData has filled the list. Returns true as soon as one Warm device is
        // found.
        List<BaseControlDevice> baseControlDeviceList = currentArea.REFRESH_DATA(true, (short) 0, (short) 0);

        for (BaseControlDevice device : baseControlDeviceList) {
            if (device instanceof Warm) {
                isSupport = true;
                break;
            }
        }

        return isSupport;
    }

    /**
     * 向组群发送 调光 命令
     */
    private void sendGroupDim(final boolean isup) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                // Steps the brightness of the whole room group up or down by isup. Success needs
                // no UI change; failure shows the standard error dialog.
                new PublicManager().SEND_GROUP_DIM_STEP_UP_DOWN(currentArea.getGpNo(), isup, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> objects) {
            }

            @Override
            public void fail(int code, String msg, List<?> objects) {
                cmdFailDialog(code);
            }
        });
    }

    /**
     * 向组群发送 调色温 命令
     */
    private void sendGroupCct(final boolean isUp) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                // Steps the colour temperature of the whole room group up or down by isUp, with
                // the same silent success and error-dialog failure as sendGroupDim.
                new PublicManager().SEND_GROUP_CCT_STEP_UP_DOWN(currentArea.getGpNo(), isUp, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> objects) {
            }

            @Override
            public void fail(int code, String msg, List<?> objects) {
                cmdFailDialog(code);
            }
        });
    }

    /**
     * 标签选择dialog
     */
    public void showSelectLabelDialog() {
        // Each code defaults to "0" when no device has been chosen. In bulk mode, choseDevice may
        // still hold an earlier tapped device, and the dialog is then prefilled from it.
        String modepan_plan_code = choseDevice == null ? "0" : choseDevice.getModulePlanCode();
        String modepan_room_code = choseDevice == null ? "0" : choseDevice.getModuleRoomCode();
        String label_code = choseDevice == null ? "0" : choseDevice.getLabelCode();
        new CommonDialog(context, modepan_plan_code, modepan_room_code, label_code, isSingelChangeLabel)
                .setOnSaveListener(new CommonDialog.onSaveOnclickListerner() {
                    @Override
                    public void SaveOnclickListerner(String com_name, String label_code, String module_plan_code, String module_room_code) {
                        // Single mode saves only choseDevice; bulk mode saves whatever the adapter
                        // reports as chosen. Selection mode is left right after the save is sent.
                        List<BaseControlDevice> labeldevices = new ArrayList<>();
                        if (isSingelChangeLabel) {
                            labeldevices.add(choseDevice);
                        } else {
                            labeldevices = adapter.getChooseedDevices();
                        }
                        savaLabel(labeldevices, com_name, module_plan_code, module_room_code, label_code);
                        setIsInChoose(false);
                    }
                }).createLabelSelectDialog().show();
    }


}
