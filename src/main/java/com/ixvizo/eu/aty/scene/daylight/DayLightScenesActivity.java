/*
 * Lists the rules of the current virtual daylight panel and runs delete, enable and disable
 * commands on them. initData sorts the panel's buttons by number into four fields, which the
 * adapter's click callbacks use. Tapping an unset rule button leads to scene setup, while delete,
 * enable and disable send manager commands through sendCmd with success and fail callbacks. A
 * receiver registered in initView and removed in onDestroy passes progress text to the loading
 * display while commands run.
 */
package com.ixvizo.eu.aty.scene.daylight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.scene.DayLightScenesAdapter;
import com.ixvizo.eu.aty.BaseRecyclerViewActivity;
import com.ixvizo.eu.aty.QuitFailedActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.PanelVirtualDaylight;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.ButtonDaylight;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

public class DayLightScenesActivity extends BaseRecyclerViewActivity {

    private PanelVirtualDaylight panelVirtualDaylight;
    private DayLightScenesAdapter adapter;
    private MyBroadCastReceiver receiver;

    /**
     * Roles by button number: 0 is the rule item, 1 is delete, 2 is enable and 3 is disable. A
     * number missing from the panel leaves its field null.
     */
    private Button itemButton;
    private Button deleteButton;
    private Button enableButton;
    private Button disableButton;
    @Override
    protected void recyclerViewRefresh() {

    }

    @Override
    public void initTitleBar() {
       setLeftButtonDefaultClick();
       setTitle(getString(R.string.daylight_scenes));
    }

    @Override
    public void initView() {
        // The layout is inflated and bound, and refresh is turned off, before super.initView runs.
        setContentView(R.layout.activity_daylight_scenes);
        ButterKnife.bind(this);
        setIsRefresh(false);
        super.initView();
        // Registered here and unregistered in onDestroy; only the progress_detail action is
        // delivered.
        receiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("progress_detail");
        registerReceiver(receiver, intentFilter);
    }

   @Override
    public void initData() {
        super.initData();
        // The current device must be a PanelVirtualDaylight, or this cast throws
        // ClassCastException.
        panelVirtualDaylight= (PanelVirtualDaylight) new PublicManager().GET_CURRENT_DEVICE();
        List<com.ixvizo.sdk.model.Button> buttons=panelVirtualDaylight.getButtons();
        for(com.ixvizo.sdk.model.Button button:buttons){
            // Buttons numbered above 3 are ignored. If two buttons share a number, the later one
            // in the list wins.
            switch (button.getButtonNo()){
                case 0:
                    itemButton=button;
                    break;
                case 1:
                    deleteButton=button;

                    break;
                case 2:
                    enableButton=button;
                    break;
                case 3:
                    disableButton=button;
                    break;
            }
        }
        // The adapter gets the whole panel. Clicks come back through the listener set in
        // initEvent, which needs this adapter to exist first.
        adapter=new DayLightScenesAdapter(this,panelVirtualDaylight);
        recyclerView.setAdapter(adapter);
   }


    @Override
    public void initEvent() {
        super.initEvent();
        adapter.setAdapterListener(new DayLightScenesAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Only a rule button that is not set yet opens the dialog; tapping a rule that is
                // already set does nothing here.
                if(!new PublicManager().IS_BUTTON_HAS_SETED(itemButton)){
                    new CommonDialog(DayLightScenesActivity.this, R.string.button_list_dialog_text1, R.string.button_list_dialog_text2, R.string.cancel)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                    // Runs only on the dialog's left button; the cancel button
                                    // closes the dialog and changes nothing.
                                    itemButton.SET_SCENE();
                                    forward(ChooseLuminairesActivity.class);


                                }
                            })
                            .createDialog().show();
                }
            }

            @Override
            public void onDeleteClick(View view, int position) {
                // Nothing is sent until the user confirms with the left button.
                new CommonDialog(DayLightScenesActivity.this, R.string.delete_rule_dialog, R.string.ok,R.string.cancel)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                sendCmd(new RunAction() {
                                    @Override
                                    public void run(CmdMsgCallback callback) throws Exception {
                                         // Deletion uses button 1, cast to ButtonDaylight, and the
                                         // room currently selected in AreaManager.
                                         new PublicManager().SEND_DELETE_IFTTT((ButtonDaylight) deleteButton, AreaManager.getInstance().getCurrentRoom(),callback);
                                    }
                                }, new AppCmdCallback.Callback() {
                                    @Override
                                    public void success(int succode, String content, List<?> objects) {
                                        // Redraws the list from the panel's data after the delete
                                        // succeeds.
                                        adapter.notifyDataSetChanged();

                                    }

                                    @Override
                                    public void fail(int failcode, String content, List<?> faildevices) {
                                        // Code 901 with a non-empty list of failing devices hands
                                        // over to QuitFailedActivity. The panel and the failing
                                        // devices are stored in DeviceOperation, and the bundle
                                        // marks the operation as a daylight scene delete with an
                                        // empty name.
                                        if (failcode == 901 && faildevices != null && faildevices.size() > 0) {
                                            DeviceOperation.setDelOrAddOrQuitDevice(new PublicManager().GET_CURRENT_DEVICE());
                                            DeviceOperation.setDelOrQuitOrAddFailDevice(faildevices);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("typeString", "deletescenedaylight");
                                            bundle.putString("nameString", "");
                                            forward(QuitFailedActivity.class, bundle);
                                        } else {
                                            String desc = "";
                                            // Picks the message by fail code and formats the code
                                            // into it. Codes 902 and 919 share one text, and any
                                            // code not listed gets the generic one.
                                            if (failcode == 910) {
                                                desc = String.format(getString(R.string.tip_turn_on_all_select_light), failcode);
                                            } else if (failcode == 902) {
                                                desc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                                            } else if (failcode == 919) {
                                                // Only 919 adds to count, which is inherited state
                                                // rather than a field of this class.
                                                count++;
                                                desc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                                            } else if(failcode == 903){
                                                desc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                                            }else {
                                                desc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                                            }

                                            new CommonDialog(DayLightScenesActivity.this, desc, R.string.ok).createDialog().show();
                                            Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(DayLightScenesActivity.this, "isshowhint", false);
                                            // The prompt needs GPS off, the hint not turned off,
                                            // and at least two 919 failures since the last reset.
                                            // For example, 919 then 919 with GPS off shows it on
                                            // the second failure, while 919 then 902 does not.
                                            if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {
                                                new CommonDialog(DayLightScenesActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                                    @Override
                                                    public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                        startActivity(intent);
                                                    }
                                                }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                                                    @Override
                                                    public void dialogHintBtnListener(String btnType, DialogInterface dialogInterface, boolean isCheck) {
                                                        // The check box result is stored under isshowhint,
                                                        // which SavaRuleActivity also reads, so checking it
                                                        // stops the prompt on both screens.
                                                        SharedPreferencesUtils.setParam(DayLightScenesActivity.this, "isshowhint", isCheck);
                                                    }
                                                }).createDialog().show();
                                                // Reset right after the prompt shows, so two more
                                                // 919 failures are needed before it appears again.
                                                count = 0;
                                            }
                                        }


                                    }
                                }, R.string.delect_ifttt_dialog);
                            }
                        })
                        .createDialog().show();




            }

            @Override
            public void onEnableClick(View view, int position) {
                // The loading shown here is hidden by both the success and the fail callback
                // below.
                showLoadingByIsGatt(R.string.enable_ifttt_dialog);
                sendCmd(new RunAction() {
                    @Override
                    public void run(CmdMsgCallback callback) throws Exception {
                        // Enable uses button 2 with true, and disable below uses button 3 with
                        // false, both for the current room.
                        new PublicManager().SEND_GROUP_ENABLE_DISABLE_IFTTT((ButtonDaylight) enableButton, AreaManager.getInstance().getCurrentRoom(), true, callback);

                    }
                }, new AppCmdCallback.Callback() {
                    @Override
                    public void success(int succode, String content, List<?> objects) {
                        hideLoading();
                    }

                    @Override
                    public void fail(int failcode, String content, List<?> faildevices) {
                        hideLoading();
                        // Unlike delete, a failure here only shows cmdFailDialog, with no
                        // QuitFailedActivity handoff and no GPS prompt.
                        cmdFailDialog(failcode);

                    }
                }, false);
            }

            @Override
            public void onDisableClick(View view, int position) {
                showLoadingByIsGatt(R.string.disable_ifttt_dialog);
                sendCmd(new RunAction() {
                    @Override
                    public void run(CmdMsgCallback callback) throws Exception {
                        new PublicManager().SEND_GROUP_ENABLE_DISABLE_IFTTT((ButtonDaylight) disableButton, AreaManager.getInstance().getCurrentRoom(), false, callback);

                    }
                }, new AppCmdCallback.Callback() {
                    @Override
                    public void success(int succode, String content, List<?> objects) {
                        hideLoading();
                    }

                    @Override
                    public void fail(int failcode, String content, List<?> faildevices) {
                        hideLoading();
                        cmdFailDialog(failcode);

                    }
                },false);
            }
        });
    }

    /**
     * Skips the loading dialog when the manager reports a GATT connection.
     */
    private void showLoadingByIsGatt(int msgResId) {
        if (!new PublicManager().GET_IS_GATT_CONNECTED()) {
            showLoading(msgResId);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // adapter stays null until initData has built it. After that, the list is redrawn each
        // time the screen starts again, for example on return from the luminaire or failure
        // screens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Loading is dismissed and the receiver removed before the base teardown. Unregistering is
        // skipped if initView never created the receiver.
        hideLoading();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    public class MyBroadCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is matched without regard to case. The key_progress_detail extra becomes
            // the loading text and is null when the extra is absent.
            if (action != null && action.equalsIgnoreCase("progress_detail")) {
                resetPgsTxt(intent.getStringExtra("key_progress_detail"));
            }
        }
    }




}
