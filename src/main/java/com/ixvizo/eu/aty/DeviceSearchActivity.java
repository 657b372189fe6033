package com.ixvizo.eu.aty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

/**
 * 搜索新设备
 * Opened by DeviceCreateActivity and by the search result's "search again". The SDK connects to a
 * device in pairing mode with the factory password, gives the new devices short addresses and the
 * project password, then reads each one. Every phase comes as a "BUSINESS_CHANGE" broadcast and
 * every device read as a success with the devices that have no area yet. Business -1 after a phase
 * has been seen ends the pass, and the devices without an area go on to DeviceSearchResultActivity.
 */
public class DeviceSearchActivity extends BaseEuActivity {

    private ProgressBar progressBar;
    private TextView stateTxt;
    private TextView countTxt;
    private Button stopBtn;
    private Button researchBtn;
    private PublicManager publicManager;
    private BusinessBroadCastReceiver businessReceiver;
    /**
     * True from the first phase of a pass until it ends. A business -1 broadcast ends the search only
     * while this is true, so a late broadcast from an earlier business does not.
     */
    private boolean isSearching = false;

    @Override
    public void initTitleBar() {
        setLeftButtonClick(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setTitle(getString(R.string.s2_search_devices));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_device_search);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar = (ProgressBar) findViewById(R.id.device_search_progress);
        stateTxt = (TextView) findViewById(R.id.device_search_state_txt);
        countTxt = (TextView) findViewById(R.id.device_search_count_txt);
        stopBtn = (Button) findViewById(R.id.device_search_stop_btn);
        researchBtn = (Button) findViewById(R.id.device_search_research_btn);
        // Unregistered in onDestroy.
        businessReceiver = new BusinessBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BUSINESS_CHANGE");
        registerReceiver(businessReceiver, filter);
    }

    @Override
    public void initData() {
        super.initData();
        publicManager = new PublicManager();
        startSearch();
    }

    @Override
    public void initEvent() {
        stopBtn.setOnClickListener(this);
        researchBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_search_stop_btn:
                // The pass stops where it is; devices already read, and those that took the
                // project password but were not read yet (found again there as forgotten devices),
                // are on the result list.
                publicManager.SEND_STOP_SCAN();
                showSearchResult();
                break;
            case R.id.device_search_research_btn:
                startSearch();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        setSearching(true);
        stateTxt.setText(R.string.s2_search_business_scan);
        countTxt.setVisibility(View.GONE);
        // Bluetooth off: the SDK asks to turn it on and nothing is sent.
        if (!PhoneUtil.isBtOpendAndOpenDialog()) {
            setSearching(false);
            stateTxt.setText(R.string.s2_search_stopped);
            return;
        }
        // No loading dialog: it would close at the first device read, and this screen shows the
        // progress itself.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cb) throws Exception {
                publicManager.SEND_START_BLESCAN(cb);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> dataList) {
                // Each read reports all devices that have no area yet.
                if (dataList != null) {
                    countTxt.setVisibility(View.VISIBLE);
                    countTxt.setText(String.format(getString(R.string.devices_searched), dataList.size()));
                }
            }

            @Override
            public void fail(int code, String msg, List<?> dataList) {
                isSearching = false;
                setSearching(false);
                stateTxt.setText(R.string.s2_search_stopped);
                if (code == 905) {//没有未配对的新设备
                    new CommonDialog(DeviceSearchActivity.this, String.format(getString(R.string.s2_tip_cmd_no_new_devices), code), R.string.ok).createDialog().show();
                } else if (code == 909) {//设备可能已超过配对时间
                    new CommonDialog(DeviceSearchActivity.this, String.format(getString(R.string.s2_tip_cmd_devices_out_of_pairing_time), code), R.string.ok).createDialog().show();
                } else {
                    cmdFailDialog(code);
                }
            }
        }, false);
    }

    /**
     * Stop is offered while a pass runs, search again after it stopped.
     */
    private void setSearching(boolean searching) {
        progressBar.setVisibility(searching ? View.VISIBLE : View.GONE);
        stopBtn.setVisibility(searching ? View.VISIBLE : View.GONE);
        researchBtn.setVisibility(searching ? View.GONE : View.VISIBLE);
    }

    /**
     * 搜索结束，跳转到搜索结果
     * The result list takes the devices without an area, as the area's no-room badge does.
     */
    private void showSearchResult() {
        isSearching = false;
        DeviceOperation.setSearchDevices(publicManager.GET_NO_ROOM_BLE_LIST());
        forward(DeviceSearchResultActivity.class);
        finish();
    }

    /**
     * Leaving without results: a running pass is stopped, and the phone goes back to the project's
     * network (the search used the factory password), so the area screens get the devices'
     * notifications again.
     */
    private void goBack() {
        publicManager.SEND_STOP_SCAN();
        publicManager.SEND_START_RECEIVE_NOTIFY(null);
        finish();
    }

    public class BusinessBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("BUSINESS_CHANGE")) {
                final int business = BusinessManager.getInstance().getCurrentBusiness();
                LogUtils.d("Jas", "搜索业务：" + business);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (business) {
                            case -1:// 当前无业务，搜索结束
                                if (isSearching) {
                                    showSearchResult();
                                }
                                break;
                            case 0:// 扫描广播
                                isSearching = true;
                                stateTxt.setText(R.string.s2_search_business_scan);
                                break;
                            case 1:// 概要搜索
                                isSearching = true;
                                stateTxt.setText(R.string.s2_search_business_brief);
                                break;
                            case 2:// 设定短地址
                                isSearching = true;
                                stateTxt.setText(R.string.s2_search_business_short_id);
                                break;
                            case 3:// 修改密码
                                isSearching = true;
                                stateTxt.setText(R.string.s2_search_business_password);
                                break;
                            case 4:// 详细查询
                                isSearching = true;
                                stateTxt.setText(R.string.s2_search_business_detail);
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 取消保持屏幕常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(businessReceiver);
        super.onDestroy();
    }
}
