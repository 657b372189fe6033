/*
 * Lists devices by name and MAC with one action button per row, whose text reads identify or
 * delete depending on a mode flag. setIdentify changes the flag and rebinds every row through
 * notifyDataSetChanged. Row taps and button taps go to two separate listener interfaces, each
 * given the row position.
 */
package com.ixvizo.eu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.sdk.device.BaseControlDevice;

import java.util.List;

/**
 * 未加入和加入失败的adapter
 */
public class FailedAdapter extends RecyclerView.Adapter<FailedAdapter.ViewHolder>
{
    private Context context;
    private List<BaseControlDevice> deviceList;
    private OnItemClickListener mOnItemClickListener;
    private OnDeleteClickListener onDelClickListener;
    /**
     * Chooses the button text only; the same OnDeleteClickListener receives button taps in both
     * modes.
     */
    private boolean isIdentify;

    public FailedAdapter(Context context, List<BaseControlDevice> deviceList)
    {
        this.context = context;
        this.deviceList = deviceList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_failed, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // A null entry is skipped: no text and no listeners are set for that row.
        BaseControlDevice device = deviceList.get(position);

        if(null != device)
        {
            holder.deviceNameTxt.setText(device.getDeviceName());
            holder.descTxt.setText(device.getMac());

            // The flag is read on every bind, so rows follow the latest setIdentify call.
            if(isIdentify)
                holder.delBtn.setText(context.getString(R.string.identify));
            else
                holder.delBtn.setText(context.getString(R.string.lb_delete));

            // Listeners are attached only if they were registered before this bind. The position
            // passed on is the one captured now, so the adapter must be notified after the list
            // changes.
            if(null != mOnItemClickListener)
            {
                // 设置item监听器
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mOnItemClickListener.onClick(v,position);
                    }
                });
            }

            if(null != onDelClickListener)
            {
                // 设置删除按钮监听器
                holder.delBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onDelClickListener.onClick(v,position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        int count = 0;
        if (deviceList != null)
        {
            count = deviceList.size();
        }
        return count;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView deviceNameTxt;
        private TextView descTxt;
        private Button delBtn;

        public ViewHolder(View itemView)
        {
            super(itemView);
            deviceNameTxt = (TextView) itemView.findViewById(R.id.item_failed_name_txt);
            descTxt = (TextView) itemView.findViewById(R.id.item_failed_desc_txt);
            delBtn = (Button) itemView.findViewById(R.id.item_failed_del_btn);
        }
    }

    /**
     * Register listeners before the list is shown; rows already bound get them only when they are
     * rebound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        mOnItemClickListener = onItemClickListener;
    }
    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener)
    {
        onDelClickListener = onDeleteClickListener;
    }
    public void setIdentify(boolean identify)
    {
        this.isIdentify = identify;
       // Rebinding all rows is needed because the button text is set only in onBindViewHolder.
       notifyDataSetChanged();
    }

    // 点击接口
    public interface OnItemClickListener
    {
        // 单击接口
        void onClick(View view, int position);
    }

    // 删除点击接口
    public interface OnDeleteClickListener
    {
        // 单击接口
        void onClick(View view, int position);
    }
}
