/*
 * Lists the sensors offered by ChooseDaylightActivity. Each row shows the device name, its MAC, a
 * checkbox mirroring the entry's chosen flag, and an identify button. Row taps are only forwarded
 * by position to an OnItemClickListener, so the owner decides what is chosen and must update the
 * entries and call setData or a notify method before the checkboxes change. The identify button
 * sends SEND_IDENTIFY for the row's device through the activity's sendCmd and shows the activity's
 * failure dialog on error.
 */
package com.ixvizo.eu.adapter.scene;

import android.content.Context;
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
import com.ixvizo.eu.aty.scene.daylight.ChooseDaylightActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.List;

/**
 * 选择日光传感器
 */
public class ChooseDaylightAdapter extends RecyclerView.Adapter<ChooseDaylightAdapter.ViewHolder> {

    private Context       mContext;
    private ChooseDaylightActivity mActivity;
    private List<ChooseDaylightActivity.ChooseSensor> mData;

    public ChooseDaylightAdapter(ChooseDaylightActivity context,
                                 List<ChooseDaylightActivity.ChooseSensor> data) {
        mContext = context;
        mActivity = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_sensors, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ChooseDaylightActivity.ChooseSensor chooseSensor = mData.get(position);
        // final because the identify handler captures the device for use at click time.
        final BaseControlDevice device = chooseSensor.getDevice();
        holder.tvChooseSensorsItemName.setText(device.getDeviceName());
        holder.tvChooseSensorsItemModel.setText(device.getMac());

        //只显示
        holder.cbChooseSensorsItem.setEnabled(false);

        // Both branches set the state because a recycled holder keeps the last row's check.
        if (chooseSensor.isChoose()) {
            holder.cbChooseSensorsItem.setChecked(true);
        } else {
            holder.cbChooseSensorsItem.setChecked(false);
        }

        //点击设置勾选一个
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after binding still receives
                // taps. With none set, the tap does nothing.
                if (OnItemClickListener != null) {
                    OnItemClickListener.onItemCilck(position);
                }
            }
        });

        holder.btnChooseSensorsItemIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SEND_IDENTIFY gets the device, 1 and the callback as they stand. Success does
                // nothing, and fail passes the error code to cmdFailDialog.
                mActivity.sendCmd(new RunAction() {
                    @Override
                    public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
                        new PublicManager().SEND_IDENTIFY(device, 1, cmdMsgCallback);
                    }
                },new AppCmdCallback.Callback(){
                    @Override
                    public void success(int what, String deviceMac, List<?> val) {

                    }

                    @Override
                    public void fail(int error, String deviceMac, List<?> val) {
                        mActivity.cmdFailDialog(error);
                    }
                });

            }
        });

    }

    @Override
    public int getItemCount() {
        // Unlike AutoScenesAdapter, a null list throws here, so the constructor and setData need a
        // non-null list.
        return mData.size();
    }

    public void setAdapterListener(OnItemClickListener listener) {
        this.OnItemClickListener = listener;
    }

    /**
     * Stores the given list reference and redraws every row, which is how new chosen flags reach
     * the checkboxes.
     */
    public void setData(List<ChooseDaylightActivity.ChooseSensor> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemCilck(int position);
    }

    /**
     * Fields stay package-visible so the ViewBinder in this package can assign them directly.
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

    /**
     * Shares its name with the interface type. Inside this class, OnItemClickListener in an
     * expression means this field, which stays null until setAdapterListener is called.
     */
    private OnItemClickListener OnItemClickListener;
}
