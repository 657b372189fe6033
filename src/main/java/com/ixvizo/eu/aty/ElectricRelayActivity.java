/*
 * Displays a relay device's power, total energy and status, refreshing them when the screen opens
 * and on pull-to-refresh. Each refresh sends a single-device refresh command while a loading
 * dialog is shown. DeviceStateUtil fills the views, first from the current device and later from
 * the BLE device list whenever a "NOTIFY" broadcast arrives while the activity is resumed. The
 * settings button forwards the incoming "from" extra to DeviceSetActivity, and a data-change event
 * of type 19 closes the screen.
 */
package com.ixvizo.eu.aty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.DeviceStateUtil;
import com.ixvizo.eu.view.dialog.LoadingDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.List;

public class ElectricRelayActivity extends BaseEuActivity {
    @Bind(R.id.relay_power)
    TextView mPowerTxt;
    @Bind(R.id.relay_total_energy)
    TextView mTotalEnergyTxt;
    @Bind(R.id.relay_end_of_life_prompt_txt)
    TextView mStatusPromptTxt;
    @Bind(R.id.grey_view)
    View mGreyView;
    @Bind(R.id.relay_status_txt)
    TextView mStatusTxt;
    /***
     * 设备对象
     */
    protected BaseControlDevice device;
    /*
    *返回的参数
    * */
    protected String from;

    @Bind(R.id.swiperefreshlayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setRightButtonClick(R.drawable.set_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Passes on the value received in initData unchanged, under the same key.
                bundle.putString("from", from);
                forward(DeviceSetActivity.class, bundle);
            }
        });
        // The device field must already be set (initData assigns it), otherwise getDeviceName
        // throws a NullPointerException.
        setTitle(device.getDeviceName());
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_electric_relay);
        ButterKnife.bind(this);
        //设置刷新条颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
    }


    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        device = new PublicManager().GET_CURRENT_DEVICE();

        // Fills the views from the cached device right away, before the refresh reply arrives.
        sysnDeviceState(device);

        //刷新
        refresh();


    }


    @Override
    public void initEvent() {
        //刷新动作
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    //刷新
    private void refresh() {
        // The dialog is created once and reused on later refreshes, including pull-to-refresh
        // ones.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(ElectricRelayActivity.this);
            loadingDialog.setMessage(R.string.dialog_refresh_sensor_status);
        }
        loadingDialog.show();
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_REFRESH_SINGLE_DEVICE(device, callback);
            }
        }, new AppCmdCallback.Callback() {

            @Override
            public void success(int succode, String content, List<?> data) {
                dismissLoading();
            }

            @Override
            public void fail(int failcode, String content, List<?> data) {
                dismissLoading();
                cmdFailDialog(failcode);
            }
        }, false);

    }

    /*
    * 停止刷新
    * */
    protected void stopRefresh() {
        // The check means a refresh started from code, not by a swipe, does not touch the spinner
        // state.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /*
    * 停止刷新，停止弹出框
    * */
    private void dismissLoading() {
        stopRefresh();
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void sysnDeviceState(BaseControlDevice device) {
        DeviceStateUtil.sysnDeviceState(ElectricRelayActivity.this, device, mPowerTxt, mTotalEnergyTxt, mStatusPromptTxt, mGreyView, mStatusTxt);
    }

    protected void registerReceiver() {
        // A new receiver is created on every resume; it pairs with the unregister in onPause, so
        // updates arrive only while the screen is in the foreground.
        receiver = new ElectricRelayActivity.MyBroadCastReceiver();
        //注册监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTIFY");
        registerReceiver(receiver, intentFilter);
    }

    protected void unRegisterReceiver() {
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterReceiver();
    }

    public class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared case-insensitively, and broadcasts are ignored until the
            // device has been set.
            if (action != null && action.equalsIgnoreCase("NOTIFY") && null != device) {
                // The loading state is cleared on any matching broadcast, even if the device is
                // not found in the list.
                dismissLoading();
                List<BaseControlDevice> devices = DeviceManager.getInstance().getBleList(false);
                for (int i = 0; i < devices.size(); i++) {
                    // Matches by MAC ignoring case, then syncs the views from the list entry. The
                    // stored device field is not replaced, and only the first match is used.
                    if (devices.get(i).getMac().equalsIgnoreCase(device.getMac())) {
                        sysnDeviceState(devices.get(i));
                        return;
                    }
                }
            }
        }
    }

    private MyBroadCastReceiver receiver;
    private LoadingDialog loadingDialog;

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a dialog is not left attached to a window that is
        // going away.
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void dataChangeHander(int type, Bundle data) {
        super.dataChangeHander(type, data);
        switch (type) {
            // Any other type is left to the base handler only.
            case 19:
                finish();
                break;
        }
    }
}
