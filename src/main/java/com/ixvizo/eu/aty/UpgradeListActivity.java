/*
 * Lists the devices that have firmware updates, keeping one entry per product class and SKU pair.
 * Loading has two steps: ask the SDK for all SKU versions, then after three seconds fetch the OTA
 * list, and rebuild, de-duplicate and sort the devices list shown by the adapter. Tapping an entry
 * stores its device in DeviceOperation and opens the separate-upgrade screen or UpgradeActivity in
 * all-upgrade mode. When UpgradeActivity reports event 8, entries are removed or the list is
 * fetched again. Pull-to-refresh repeats the two-step load.
 */
package com.ixvizo.eu.aty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.UpgradeAdapter;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.view.dialog.LoadingDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.PublicManager;
import com.renvinix.znlib.common.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备升级列表页
 */

public class UpgradeListActivity extends BaseDeviceListActivity {
    /**
     * Cleared and refilled in place by refreshData, always followed by notifyDataSetChanged on the
     * adapter built from it.
     */
    private List<BaseControlDevice> devices = new ArrayList<>();
    private UpgradeAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Runs the delayed refresh; onDestroy removes its pending callbacks so no refresh starts after
     * the screen is gone.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setTitle(getString(R.string.upgrade));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_base_recyclerview_and_btn);
        setIsRefresh(true);
        super.initView();
        //设置适配器
        adapter = new UpgradeAdapter(UpgradeListActivity.this, devices);
        recyclerView.setAdapter(adapter);
        // Shown before initData starts the query and dismissed by dialogDismiss once the first
        // refreshData(false) completes.
        dialogShow();
    }

    @Override
    public void initData() {
        super.initData();
        getAllSkuVersion();
    }

    private void getAllSkuVersion() {
        PublicManager usePublicCallback = new PublicManager();
        // Sent with a null callback, so nothing waits for it; the fixed 3000 ms delay below is the
        // only gap before the OTA list is read.
        usePublicCallback.IGET_ALL_SKU_VERSIONS(null);

        // Passes false, meaning this screen's own loadingDialog is in use and is dismissed when
        // the result arrives.
        refreshHandler.postDelayed(new Runnable() {
            public void run() {
                //延时后刷新列表
                refreshData(false);
            }
        }, 3000);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        adapter.setAdapterListener(new UpgradeAdapter.OnItemClickListener() {
            @Override
            public void setOnSeparateClickListener(View view, int position) {
                BaseControlDevice device = devices.get(position);
                // DeviceOperation carries the chosen device to the next screen, where
                // getUpgradeDevice reads it back.
                DeviceOperation.setUpgradeDevice(device);
                forward(UpgradeSeparateActivity.class);
            }

            @Override
            public void setOnAllItemClickListener(View view, int position) {
                BaseControlDevice device = devices.get(position);
                DeviceOperation.setUpgradeDevice(device);
                Bundle bundle = new Bundle();
                // The extra makes UpgradeActivity take its mesh OTA path using this device's class
                // and SKU.
                bundle.putBoolean("isAllUpgrade", true);
                forward(UpgradeActivity.class, bundle);
            }
        });
    }

    @Override
    public void dataChangeHander(int dataEvent, Bundle extras) {
        super.dataChangeHander(dataEvent, extras);
        switch (dataEvent) {
            case 8:    //所有升级返回
                // When true, entries matching the upgraded device's class and SKU are dropped
                // locally; otherwise the list is fetched again with sendCmd's own loading dialog.
                Boolean notNeedRefreshData = extras.getBoolean("notNeedRefreshData");
                if (notNeedRefreshData){  //如果不需要刷新就移除
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getProductSku() == DeviceOperation.getUpgradeDevice().getProductSku()
                                && devices.get(i).getProductClass() == DeviceOperation.getUpgradeDevice().getProductClass() )
                            devices.remove(devices.get(i));
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    refreshData(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void broadCastReceiveProgress(String progress) {
    }

    @Override
    protected void broadCastReceiveNotify(Intent intent) {
    }

    @Override
    protected void dropRefresh() {
        // Shows the loading dialog again and restarts the two-step load, ending in
        // refreshData(false).
        dialogShow();
        getAllSkuVersion();
    }

    /**
     * 刷新
     */
    private void refreshData(final boolean isLoading) {

        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                PublicManager usePublicCallback = new PublicManager();
                usePublicCallback.GET_OTA_LIST(true, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String mobileCallbackMsg, List<?> otaDeviceList) {
                dialogDismiss(isLoading);
                stopRefresh();
                // Old entries are removed first, so the rebuilt list reflects only this response.
                if (devices != null && devices.size() > 0) {
                    devices.clear();
                }

                List<BaseControlDevice> allDevices = new ArrayList<>();
                if (otaDeviceList != null) {
                    for (int i = 0; i < otaDeviceList.size(); i++) {
                        BaseControlDevice controlDevice = (BaseControlDevice) otaDeviceList.get(i);
                        allDevices.add(controlDevice);
                    }
                }

                //SKU和ProductClass相同的设备只保留一个
                for (int i = 0; i < allDevices.size(); i++) {
                    boolean isAddSame = false;
                    for (int j = 0; j < devices.size(); j++) {
                        if (allDevices.get(i).getProductSku() == devices.get(j).getProductSku() && allDevices.get(i).getProductClass() == devices.get(j).getProductClass()) {
                            isAddSame = true;
                            break;
                        }
                    }
                    if (!isAddSame)
                        devices.add(allDevices.get(i));
                }

                // Sorting happens after de-duplication, so which device stands for a pair depends
                // on the response order, not the sort.
                ListUtil.sortListBySkuAndName(devices);
                if (devices.size() > 0) {
                    isNoData(false);
                } else {
                    isNoData(true, getString(R.string.no_device));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String mobileCallbackMsg, List<?> otaDeviceList) {
                dialogDismiss(isLoading);
                stopRefresh();
                // Code 901 is shown as a short toast rather than an error dialog; every other code
                // goes through cmdFailDialog.
                if (code == 901) {
                    MyToast.showShort(getString(R.string.devices_that_can_be_upgraded));
                }else {
                    cmdFailDialog(code);
                }
            }
        }, isLoading, R.string.check_updates_dialog);
    }

    private void dialogDismiss(boolean isLoading) {
        // When isLoading is true the loading indicator belongs to sendCmd, so this dialog is left
        // alone.
        if (!isLoading && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void dialogShow() {
        // Created lazily once and reused by every later dialogShow call.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(this);
            loadingDialog.setMessage(R.string.check_updates_dialog);
        }
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        refreshHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
