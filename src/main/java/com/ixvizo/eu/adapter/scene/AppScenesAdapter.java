/*
 * Lists scene buttons for AppScenesActivity. Each row shows a set/unset dot, the name, and an edit
 * button that is visible only for set buttons. Tapping a set row sends a panel button click
 * through the activity's sendCmd, while tapping an unset row asks in a CommonDialog before running
 * SET_SCENE and opening SetButtonActivity with the row position. A long press skips the dialog and
 * always opens SetButtonActivity. The edit button sends the same click and, on success, builds a
 * list of room devices and opens CustomSceneActivity in edit mode.
 */
package com.ixvizo.eu.adapter.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.scene.app.AppScenesActivity;
import com.ixvizo.eu.aty.scene.panel.CustomSceneActivity;
import com.ixvizo.eu.aty.scene.panel.SetButtonActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.constant.common;
import com.ixvizo.eu.util.DaylightUtil;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * APP场景页adapter
 */
public class AppScenesAdapter extends RecyclerView.Adapter<AppScenesAdapter.ViewHolder> {

    private Context mContext;
    private AppScenesActivity mActivity;
    private List<Button> mData;

    public AppScenesAdapter(AppScenesActivity context, List<Button> data) {
        mContext = context;
        mActivity = context;
        mData = data;
    }

    /**
     * Shared by all rows. It is filled from GET_CURRENT_DEVICE the first time any edit button is
     * clicked. The cast throws ClassCastException if the current device is not a Panel.
     */
    protected Panel panel;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_app_scenes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // position is final because the handlers capture it and put it into the bundle as
        // BUTTONPOSITION. It is the position as of this bind.
        final Button button = mData.get(position);
        //圆点
        boolean isSeted = new PublicManager().IS_BUTTON_HAS_SETED(button);
        if (isSeted) {
            holder.circleImg.setImageResource(R.drawable.circle_s_blue);
        } else {
            holder.circleImg.setImageResource(R.drawable.circle_s_grey);
        }

        // Reset to INVISIBLE first because holders are recycled and would otherwise keep the
        // previous row's visible edit button. INVISIBLE keeps the button's space in the layout,
        // unlike GONE.
        holder.btneditscene.setVisibility(View.INVISIBLE);
        if (new PublicManager().IS_BUTTON_HAS_SETED(button)){
            holder.btneditscene.setVisibility(View.VISIBLE);
        }

        //场景名称
        String name = button.getName();
        holder.tvAppSceneName.setText(name);
        //点击响应
        holder.rlAppScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The set state is read again at click time, not taken from bind, so a button set
                // after the row was drawn already sends its click.
                if (new PublicManager().IS_BUTTON_HAS_SETED(button)) {
                    // The work goes to sendCmd as a RunAction and the result comes back through
                    // the Callback. Success does nothing here; fail passes the error code to the
                    // activity's cmdFailDialog.
                    mActivity.sendCmd(new RunAction() {
                        @Override
                        public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
                            //发送触发按键
                            new PublicManager().SEND_PANEL_BUTTON_CLICK(button, cmdMsgCallback);
                        }
                    }, new AppCmdCallback.Callback() {
                        @Override
                        public void success(int what, String deviceMac, List<?> val) {

                        }

                        @Override
                        public void fail(int error, String deviceMac, List<?> val) {
                            mActivity.cmdFailDialog(error);
                        }
                    });
                } else {
                    // For an unset button, the dialog's left action clears the copy flag, runs
                    // SET_SCENE and opens SetButtonActivity with the row position.
                    new CommonDialog(mActivity, R.string.button_list_dialog_text1, R.string.button_list_dialog_text2, R.string.cancel)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String text,
                                                                  DialogInterface dia,
                                                                  int which) {
                                    button.setCopyFromModule(false);
                                    button.SET_SCENE();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(common.BUTTONPOSITION, position);
                                    mActivity.forward(SetButtonActivity.class, bundle);
                                }
                            }).createDialog()
                            .show();
                }
            }
        });

        //长按到迁移到修改页面
        holder.rlAppScene.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // These are the same steps as the confirmed dialog path, but without asking and
                // whether or not the button is set. Returning true consumes the long press, so the
                // click handler does not also run.
                button.setCopyFromModule(false);
                button.SET_SCENE();
                Bundle bundle = new Bundle();
                bundle.putInt(common.BUTTONPOSITION, position);
                mActivity.forward(SetButtonActivity.class, bundle);
                return true;
            }
        });

        //编辑按键
        holder.btneditscene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolved only on first use. Later clicks on any row reuse the stored value even
                // if the current device has changed.
                if (panel == null) {
                    panel = (Panel) new PublicManager().GET_CURRENT_DEVICE();
                }
                if (new PublicManager().IS_BUTTON_HAS_SETED(button)) {

                    // The click command goes out first, and CustomSceneActivity is opened only
                    // from success. A failed send leaves the user on this screen with the error
                    // dialog.
                    mActivity.sendCmd(new RunAction() {
                        @Override
                        public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
                            //发送触发按键
                            new PublicManager().SEND_PANEL_BUTTON_CLICK(button, cmdMsgCallback);
                        }
                    }, new AppCmdCallback.Callback() {
                        @Override
                        public void success(int what, String deviceMac, List<?> val) {
                            //根据button 获取触发对象集合
                            List<BaseControlDevice> iftttActionList = new ArrayList<BaseControlDevice>();
                            //触发出的集合 包含场景选中的{sensor, panel}
                            List<BaseControlDevice> iftttActionList_mid = new PublicManager()
                                    .GET_CURRENT_ROOM().REFRESH_DATA(true, (short) 0, (short) 0);

                            // Each device is cloned so the setSwitchState calls below change
                            // copies, not the room's own objects. A device whose clone throws
                            // CloneNotSupportedException is logged and left out.
                            for (int i = 0; i < iftttActionList_mid.size(); i++) {
                                try {
                                    //copy each baseControlDevice
                                    BaseControlDevice device = (BaseControlDevice) iftttActionList_mid.get(i).clone();
                                    iftttActionList.add(device);
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                            }
                            //过滤{sensor, panel}
                            for (int i = 0; i < iftttActionList.size(); i++) {
                                if (iftttActionList.get(i) instanceof Sensor || iftttActionList
                                        .get(i) instanceof Panel) {
                                    iftttActionList.remove(i);
                                    i = i - 1;
                                    continue;
                                } else {
                                    // Every device that survives the filter is set to switch state
                                    // 1 before the list is handed to getButtonTriggerActionIfttts.
                                    iftttActionList.get(i).setSwitchState(1);
                                }
                            }
                            //获取传感器
                            List<BaseControlDevice> motionSensorList = DaylightUtil.obtainCanMotionSensor();
                            List<BaseControlDevice> iftttMotionSensorList = ListUtil
                                    .sortListBySkuAndName(motionSensorList);
                            //给iftttActionList赋值
                            new PublicManager().getButtonTriggerActionIfttts(button,
                                    iftttActionList, iftttMotionSensorList);
                            Bundle bundle = new Bundle();
                            //edit 模式
                            bundle.putBoolean(CustomSceneActivity.IS_EDIT, true);
                            // IS_COPY is put only when the button came from a module copy.
                            // Otherwise the key is absent rather than false.
                            if (button.isCopyFromModule()) {
                                bundle.putBoolean(CustomSceneActivity.IS_COPY, true);
                            }
                            mActivity.forward(CustomSceneActivity.class, bundle);
                        }

                        @Override
                        public void fail(int error, String deviceMac, List<?> val) {
                            mActivity.cmdFailDialog(error);
                        }
                    });
                } else {
                    // This is the same dialog and path as the row click for an unset button. An
                    // edit tap on a button PublicManager no longer reports as set therefore falls
                    // back to setup.
                    new CommonDialog(mActivity, R.string.button_list_dialog_text1, R.string.button_list_dialog_text2, R.string.cancel)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String text,
                                                                  DialogInterface dia,
                                                                  int which) {
                                    button.setCopyFromModule(false);
                                    button.SET_SCENE();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(common.BUTTONPOSITION, position);
                                    mActivity.forward(SetButtonActivity.class, bundle);
                                }
                            }).createDialog()
                            .show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Fixed at four rows whatever mData holds. The list must have at least four entries, or
        // mData.get in onBindViewHolder throws.
        return 4;
    }

    /**
     * Replaces the list reference and redraws all rows. The cached panel is kept.
     */
    public void setData(List<Button> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * btneditscene is typed with the full android.widget.Button name because Button in this file
     * means the sdk model.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_app_scene_name)
        TextView tvAppSceneName;
        @Bind(R.id.rl_app_scene)
        RelativeLayout rlAppScene;
        @Bind(R.id.rl_app_circle_img)
        ImageView circleImg;
        @Bind(R.id.btn_editscene)
        android.widget.Button btneditscene;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
