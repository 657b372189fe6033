/*
 * Base screen listing devices after a failed operation, with two buttons whose actions come from
 * the subclass. initView sets the layout and then lets the parent register the progress receiver.
 * initData takes the current room, the affected device and the failed-device list from
 * DeviceOperation, and binds that list to a FailedAdapter. Deleting a row asks for confirmation
 * and sends a delete command. Success removes the row; failure shows a dialog chosen by return
 * code and may suggest turning on location.
 */
package com.ixvizo.eu.aty;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.FailedAdapter;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.util.RecyclerViewAndRefresh;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.util.StringFormatUtil;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFailActivity extends BaseBroadcastProgressActivity {

    protected Context context;
    protected Room room;
    protected BaseControlDevice device;
    protected List<BaseControlDevice> devices;
    protected FailedAdapter adapter;
    protected TextView descTxt;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView contentTxt;
    private Button leftBtn;
    private Button rightBtn;

    @Override
    public void initView() {
        setContentView(R.layout.activity_failed);
        // Keeps this activity as a Context for the dialogs built inside the listeners.
        context = this;
        super.initView();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        contentTxt = (TextView) findViewById(R.id.fail_content);
        descTxt = (TextView) findViewById(R.id.fail_desc);
        leftBtn = (Button) findViewById(R.id.fail_left_btn);
        rightBtn = (Button) findViewById(R.id.fail_right_btn);
        // The two false values sit in the positions where BaseRecyclerViewActivity passes
        // isNeedRefresh and isShowScrollBar.
        RecyclerViewAndRefresh.setRecyclerViewAndRefresh(this, recyclerView, swipeRefreshLayout, false, false);
    }

    @Override
    public void initData() {
        super.initData();
        PublicManager publicManager = new PublicManager();
        room = publicManager.GET_CURRENT_ROOM();
        device = DeviceOperation.getDelOrAddOrQuitDevice();
        devices = DeviceOperation.getDelOrQuitOrAddFailDevice();

        // The adapter shares the devices list object, so remove, clear and addAll on it appear
        // after notifyDataSetChanged without rebinding.
        adapter = new FailedAdapter(this, devices);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                left();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                right();
            }
        });
        adapter.setOnDeleteClickListener(new FailedAdapter.OnDeleteClickListener() {
            @Override
            public void onClick(View v, final int position) {
                deleteDevice(position);
            }
        });
    }

    protected void deleteDevice(final int position) {
        // position comes from the adapter's delete click. The device name is the dialog title and
        // is also formatted into the warning text.
        final BaseControlDevice delDevice = devices.get(position);
        String string = String.format(getString(R.string.sure_warn), String.format(getString(R.string.del_device_remind), delDevice.getDeviceName()));
        CommonDialog commonDialog = new CommonDialog(context, delDevice.getDeviceName(), string, R.string.yes, R.string.no);
        commonDialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
            @Override
            public void dialogLeftBtnListener(String text, DialogInterface dialog, int which) {
                delDevice(delDevice, position);
            }
        }).createDialog().show();
    }

    private void delDevice(final BaseControlDevice delDevice, final int position) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                delDevice.DELETE(callback, true);
            }
        }, new AppCmdCallback.Callback() {

            @Override
            public void success(int returnCode, String returnMsg, List<?> data) {
                // Removes the row at the position captured when it was tapped, then sends
                // data-change broadcasts with codes 3, 2 and 4.
                devices.remove(position);
                adapter.notifyDataSetChanged();
                sendDataChangeBroadcast(3, null);
                sendDataChangeBroadcast(2, null);
                sendDataChangeBroadcast(4, null);
            }

            @Override
            public void fail(int returnCode, String returnMsg, List<?> data) {
                // Code 104 shows a single-button dialog that logs out and restarts at
                // SelectCharacterActivity with the task cleared, so back cannot reach the earlier
                // screens. Code 131 restarts at ChoseProjectActivity in the same way without
                // logging out.
                if (returnCode == 104) {
                    String errorDesc = String.format(getString(R.string.tip_http_normal_fail_token), returnCode);
                    CommonDialog commonDialog = new CommonDialog(BaseFailActivity.this, errorDesc, R.string.ok);
                    commonDialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String text, DialogInterface dialog, int which) {
                            new PublicManager().LOGOUT();
                            forward(SelectCharacterActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                    }).createDialog().show();
                } else if (returnCode == 131) {
                    String errorDesc = String.format(getString(R.string.tip_http_normal_fail_opcode_not_belong_user), returnCode);
                    CommonDialog commonDialog = new CommonDialog(BaseFailActivity.this, errorDesc, R.string.ok);
                    commonDialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String text, DialogInterface dialog, int which) {
                            forward(ChoseProjectActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                    }).createDialog().show();
                } else {
                    // Every other code gets a retry dialog whose left button calls delDevice again
                    // with the same device and position. Codes 902 and 919 share one message, 903
                    // has its own, and any other code gets a generic message with the code.
                    String errorDesc;
                    if (returnCode == 902) {
                        errorDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), returnCode);
                    } else if (returnCode == 919) {
                        // Only 919 increments count, and nothing here resets it except the
                        // location prompt. For example, two 919 failures with location off and
                        // hints not muted take count to 2, show the prompt and set count back to
                        // 0.
                        count++;
                        errorDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), returnCode);
                    } else if (returnCode == 903) {
                        errorDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), returnCode);
                    } else {
                        errorDesc = String.format(getString(R.string.tip_cmd_normal_failed), returnCode);
                    }

                    CommonDialog commonDialog = new CommonDialog(BaseFailActivity.this, errorDesc, R.string.retry, R.string.cancel);
                    commonDialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String text, DialogInterface dialog, int which) {
                            delDevice(delDevice, position);
                        }
                    }).createDialog().show();

                    // The isshowhint preference defaults to false. The dialog's hint checkbox
                    // stores its checked state there, so checking it suppresses later prompts.
                    Boolean isShowHint = (Boolean) SharedPreferencesUtils.getParam(BaseFailActivity.this, "isshowhint", false);
                    if (!PhoneUtil.isOPenGPS() && !isShowHint && count >= 2) {
                        new CommonDialog(BaseFailActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).
                                setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                    @Override
                                    public void dialogLeftBtnListener(String text, DialogInterface dialog, int which) {
                                        // Opens the system location settings screen.
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                            @Override
                            public void dialogHintBtnListener(String text, DialogInterface dialog, boolean stateChecked) {
                                SharedPreferencesUtils.setParam(BaseFailActivity.this, "isshowhint", stateChecked);
                            }
                        }).createDialog().show();
                        count = 0;
                    }
                }
            }

        }, R.string.tip_deleting_device);
    }

    /**
     * Null data leaves the list untouched. Otherwise the same list object is cleared, then
     * refilled with the elements of data cast to BaseControlDevice and ordered by
     * sortListBySkuAndName. A non-device element makes the cast throw.
     */
    protected void retryFailToRefresh(List<?> data) {
        if (data != null) {
            if (devices != null && devices.size() > 0) {
                devices.clear();
            }
            List<BaseControlDevice> mDevices = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                BaseControlDevice controlDevide = (BaseControlDevice) data.get(i);
                mDevices.add(controlDevide);
            }
            devices.addAll(ListUtil.sortListBySkuAndName(mDevices));
            adapter.notifyDataSetChanged();
        }
    }

    protected void setBtnText(String left, String right) {
        leftBtn.setText(left);
        rightBtn.setText(right);
    }

    protected void setContent(int type) {
        String string = null;
        // Type 1 uses the join-failure text and type 2 the removal text, both with the device and
        // area names; type 3 uses the scene-save text with the device name only. Any other type
        // leaves string null when it is handed to StringFormatUtil, which colors the device name
        // text_blue within the text.
        if (type == 1) {
            string = String.format(getString(R.string.failed_to_join), device.getDeviceName(), room.getAreaName());
        } else if (type == 2) {
            string = String.format(getString(R.string.failed_to_remove), device.getDeviceName(), room.getAreaName());
        } else if (type == 3) {
            string = String.format(getString(R.string.failed_to_save_scene), device.getDeviceName());
        }
        StringFormatUtil formatUtil = new StringFormatUtil(this, string, device.getDeviceName(), R.color.text_blue).fillColor();
        contentTxt.setText(formatUtil.getResult());
    }

    protected abstract void left();

    protected abstract void right();
}
