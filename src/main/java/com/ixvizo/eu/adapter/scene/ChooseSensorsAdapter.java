/*
 * Shows a checkable list of devices. Each row gives a device's name and MAC, taken from a
 * ChooseSensor entry. Tapping a row flips that entry's chosen flag and redraws the list, so the
 * selection lives in the list entries rather than in the views. The identify button does one of
 * two things: for panels it shows an instruction picture, and for other devices it asks the
 * activity to send an identify command, with failures reported through the activity's dialog.
 */
package com.ixvizo.eu.adapter.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.scene.panel.ChooseSensorsActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.dialog.InstructionDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelEuScene2Keys;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.device.PanelEuScene6Keys;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.List;

public class ChooseSensorsAdapter extends RecyclerView.Adapter<ChooseSensorsAdapter.ViewHolder> {


    private Context mContext;
    private List<ChooseSensorsActivity.ChooseSensor> mData;
    /**
     * This is the same object as mContext, kept with its concrete type so the identify handler can
     * call sendCmd and cmdFailDialog.
     */
    private ChooseSensorsActivity mActivity;

    public ChooseSensorsAdapter(ChooseSensorsActivity context, List<ChooseSensorsActivity.ChooseSensor> data) {
        mContext = context;
        mActivity = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_sensors, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final ChooseSensorsActivity.ChooseSensor chooseSensor = mData.get(i);
        final BaseControlDevice device = chooseSensor.getDevice();

        viewHolder.tvChooseSensorsItemName.setText(device.getDeviceName());
        viewHolder.tvChooseSensorsItemModel.setText(device.getMac());

        // The checkbox state is set on every bind because holders are recycled and may carry
        // another row's state. The row click below is the only code here that changes the chosen
        // flag.
        if (chooseSensor.isChose()) {
            viewHolder.cbChooseSensorsItem.setChecked(true);
        } else {
            viewHolder.cbChooseSensorsItem.setChecked(false);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the entry, then redraws every row rather than just this one. For
                // example, an unchosen entry becomes chosen, and its checkbox reads checked on the
                // next bind.
                chooseSensor.setChose(!chooseSensor.isChose());
                notifyDataSetChanged();
            }
        });

        viewHolder.btnChooseSensorsItemIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Panels get a picture dialog and no command is sent. The first type that matches
                // picks the picture. Only a PanelEuScene that is none of the 2, 4 or 6 key types
                // gets panel_reset8, and any other Panel keeps the default panel_reset246.
                if (device instanceof Panel) {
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
                    new InstructionDialog(mContext, resId, R.string.panel_notify_desc, R.string.ok)
                            .setOnLeftClickListener(new InstructionDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btn, DialogInterface dialog, int viewId) {
                                    // The dialog's only action closes it.
                                    dialog.dismiss();
                                }
                            })
                            .createDialog()
                            .show();
                } else {

                    // For devices that are not panels, sendCmd runs the action and hands it the
                    // callback. SEND_IDENTIFY is given the device and the value 1. Success does
                    // nothing, and failure passes the code to cmdFailDialog.
                    mActivity.sendCmd(new RunAction() {
                        @Override
                        public void run(CmdMsgCallback callback) throws Exception {
                            new PublicManager().SEND_IDENTIFY(device, 1, callback);
                        }
                    }, new AppCmdCallback.Callback() {
                        @Override
                        public void success(int succode, String content, List<?> objects) {

                        }

                        @Override
                        public void fail(int succode, String content, List<?> objects) {
                            mActivity.cmdFailDialog(succode);
                        }
                    });
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the list reference and redraws every row. From then on, row taps toggle entries of
     * the new list.
     */
    public void setData(List<ChooseSensorsActivity.ChooseSensor> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * The views are filled by ButterKnife.bind in the constructor, so the fields are set before
     * onBindViewHolder ever runs.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cb_choose_sensors_item)
        CheckBox cbChooseSensorsItem;
        @Bind(R.id.tv_choose_sensors_item_name)
        TextView tvChooseSensorsItemName;
        @Bind(R.id.tv_choose_sensors_item_model)
        TextView tvChooseSensorsItemModel;
        @Bind(R.id.btn_choose_sensors_item_identify)
        Button btnChooseSensorsItemIdentify;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
