/*
 * Lists the devices that can be upgraded one at a time, limited to those whose product class and
 * SKU match the device chosen for upgrade. initData reads that device from DeviceOperation, keeps
 * its class and SKU, and requests the OTA list. The success callback filters and sorts the shared
 * devices list, hands it back to DeviceOperation, and updates the count text and empty state.
 * Pull-to-refresh asks again with version querying on, and data-change tag 9 reloads as a
 * broadcast. Item taps either open an upgrade screen or help the user identify the physical
 * device, and BLE notify broadcasts swap in fresh device objects matched by MAC.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.SeparateUpgradeAdapter;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.view.dialog.InstructionDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelEuScene2Keys;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.device.PanelEuScene6Keys;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.ArrayList;
import java.util.List;

public class UpgradeSeparateActivity extends BaseDeviceListActivity {
    private TextView deviceCountTxt;
    /**
     * The adapter holds this same list object, so getOtaList clears and refills it in place rather
     * than replacing it, and notifyDataSetChanged then shows the new rows; the list is also handed
     * to DeviceOperation.setUpgradeDevices.
     */
    private List<BaseControlDevice> devices = new ArrayList<>();
    private SeparateUpgradeAdapter adapter;
    //升级面板
    private short productClass;
    /**
     * Both values stay 0 when there is no upgrade device, and a 0 in either makes getOtaList skip
     * the request.
     */
    private short productSku;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initView() {
        // The layout must be set before findViewById, and setIsRefresh is called before
        // super.initView; the inherited recyclerView is only used after super.initView returns.
        setContentView(R.layout.activity_single_upgrade);
        deviceCountTxt = (TextView) findViewById(R.id.single_upgrade_count_txt);
        setIsRefresh(true);
        super.initView();
        adapter = new SeparateUpgradeAdapter(this, devices);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        BaseControlDevice upgradeDevice = DeviceOperation.getUpgradeDevice();
        // With no upgrade device the title is left as is and no list is ever requested.
        if (upgradeDevice != null) {
            setTitle(String.format(getString(R.string.title_device_upgrade), upgradeDevice.getDefaultName()));
            productClass = upgradeDevice.getProductClass();
            productSku = upgradeDevice.getProductSku();
            // First load: no version query, and not treated as a broadcast reload, so an empty
            // result sends no tag 8.
            getOtaList(false, false);
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
        adapter.setAdapterListener(new SeparateUpgradeAdapter.OnItemClickListener() {
            @Override
            public void setOnUpgradeClickListener(View view, int position) {
                BaseControlDevice singleUpgradeDevice = devices.get(position);
                DeviceOperation.setSingleUpgradeDevice(singleUpgradeDevice);
                //升级的是面板，点击进行开关激活
                if (singleUpgradeDevice instanceof PanelEuScene) {
                    forward(SmartSwitchActivationActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAllUpgrade", false);
                    forward(UpgradeActivity.class, bundle);
                }
            }

            @Override
            public void setOnIdentifyItemClickListener(View view, int position) {
                BaseControlDevice device = devices.get(position);
                if (device instanceof Panel) {
                    // panel_reset246 is the default, so a Panel of any other kind keeps it; only a
                    // PanelEuScene that matches none of the three key-count classes checked first
                    // gets panel_reset8.
                    int image = R.drawable.panel_reset246;
                    if (device instanceof PanelEuScene2Keys) {
                        image = R.drawable.panel_reset246;
                    } else if (device instanceof PanelEuScene4Keys) {
                        image = R.drawable.panel_reset246;
                    } else if (device instanceof PanelEuScene6Keys) {
                        image = R.drawable.panel_reset246;
                    } else if (device instanceof PanelEuScene) {
                        image = R.drawable.panel_reset8;
                    }
                    new InstructionDialog(UpgradeSeparateActivity.this, image, R.string.panel_notify_desc, R.string.ok)
                            .setOnLeftClickListener(new InstructionDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).createDialog().show();
                } else {
                    // Devices that are not panels are sent an identify command instead of a
                    // dialog.
                    sendNotify(device);
                }
            }
        });
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        super.dataChangeHander(tag, b);
        switch (tag) {
            //更新广播
            case 9:
                // Reload triggered by a broadcast, so an empty result sends tag 8 onward.
                getOtaList(false, true);
                break;
            default:
                break;
        }
    }

    /**
     * 发送信号供设备识别
     */
    private void sendNotify(final BaseControlDevice device) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback back) throws Exception {
                // Success is ignored; only a failure gives feedback, through cmdFailDialog.
                new PublicManager().SEND_IDENTIFY(device, 1, back);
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

    /**
     * 获取OTA升级预览数据类
     */
    private void getOtaList(final boolean isQueryVersion, final boolean isBroad) {
        // Without a known class and SKU there is nothing to filter by, so the request is skipped.
        if (productClass != 0 && productSku != 0) {
            sendCmd(new RunAction() {
                @Override
                public void run(CmdMsgCallback back) throws Exception {
                    new PublicManager().GET_OTA_LIST(isQueryVersion, back);
                }
            }, new AppCmdCallback.Callback() {
                @Override
                public void success(int succode, String content, List<?> obj) {
                    // The refresh spinner is stopped on success, on failure and in the skip
                    // branch, so a pull-to-refresh always ends.
                    stopRefresh();
                    if (devices == null) {
                        devices = new ArrayList<>();
                        adapter = new SeparateUpgradeAdapter(UpgradeSeparateActivity.this, devices);
                        recyclerView.setAdapter(adapter);
                    } else {
                        devices.clear();
                        if (obj != null) {
                            for (int i = 0; i < obj.size(); i++) {
                                // Each element is cast to BaseControlDevice and kept only when
                                // both class and SKU match; for example, with class 3 and SKU 5, a
                                // device with class 3 and SKU 6 is dropped.
                                BaseControlDevice device = (BaseControlDevice) obj.get(i);
                                if ((device.getProductClass() == productClass)
                                        && (device.getProductSku() == productSku)) {
                                    devices.add(device);
                                }
                            }
                        }
                        ListUtil.sortListBySkuAndName(devices);
                        // Publishes the filtered, sorted list so other screens read the same
                        // devices.
                        DeviceOperation.setUpgradeDevices(devices);
                        refreshData();
                        // Only a broadcast-triggered reload that leaves no devices sends tag 8,
                        // with notNeedRefreshData set to true.
                        if (isBroad && devices.size() <= 0) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("notNeedRefreshData", true);
                            sendDataChangeBroadcast(8, bundle);
                        }
                    }
                }

                @Override
                public void fail(int failcode, String content, List<?> obj) {
                    stopRefresh();
                    cmdFailDialog(failcode);
                }
            }, R.string.check_updates_dialog);
        } else {
            // Ends a pull-to-refresh even though no request was sent.
            stopRefresh();
        }

    }

    /**
     * 广播接收设备返回广播数据 单个设备升级的数据返回在此处处理
     */
    @Override
    protected void broadCastReceiveNotify(Intent intent) {
        // Each listed device whose MAC matches a BLE-list entry, ignoring case, is replaced by
        // that entry; if several entries share the MAC, the last one wins, and devices with no
        // match keep their old object.
        List<BaseControlDevice> bleDevice = new PublicManager().GET_BLE_LIST();
        for (int i = 0; i < devices.size(); i++) {
            for (int j = 0; j < bleDevice.size(); j++) {
                if (devices.get(i).getMac().equalsIgnoreCase(bleDevice.get(j).getMac())) {
                    devices.set(i, bleDevice.get(j));
                }
            }
        }
        // The list is sorted again because the replacement objects may carry a different name.
        ListUtil.sortListBySkuAndName(devices);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void broadCastReceiveProgress(String mac) {

    }

    private void refreshData() {

        // The count text shows only when at least one device matches; otherwise the empty-state
        // view is shown with the no-device text.
        if (devices.size() > 0) {
            isNoData(false);
            deviceCountTxt.setVisibility(View.VISIBLE);
            deviceCountTxt.setText(String.format(getString(R.string.devices_need_upgrade), devices.size()));
        } else {
            deviceCountTxt.setVisibility(View.GONE);
            isNoData(true, getString(R.string.no_device));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void dropRefresh() {
        // Pull-to-refresh is the only path that asks the list call to query versions.
        getOtaList(true, false);
    }
}
