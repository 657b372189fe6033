/*
 * Shows manager rows from a list the caller supplies and owns. onCreateViewHolder inflates
 * item_manager, and ViewHolder caches its four views. onBindViewHolder fills the name and e-mail
 * and wires the two buttons to the single listener field. The listener must be set through
 * setAdapterListener before the first bind, because the buttons are wired only when it is non-null
 * at bind time. Each callback carries the position the row had when bound, so the caller looks the
 * manager up in its own list.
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
import com.ixvizo.sdk.model.Manager;

import java.util.List;

/**
 * 管理员列表: one row per manager with name and e-mail; the rename and delete buttons report the
 * row position to one listener.
 */
public class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.ViewHolder> {
    private Context context;
    /**
     * The list is kept by reference, so callers change it in place and then notify the adapter;
     * the rows then rebind with fresh positions.
     */
    private List<Manager> managerList;

    public ManagerAdapter(Context context, List<Manager> list) {
        this.context = context;
        this.managerList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_manager, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only called for positions below getItemCount, so a null list, counted as zero, never
        // reaches this get.
        Manager manager = managerList.get(position);
        if (manager != null) {
            holder.nameTv.setText(manager.getName());
            holder.emailTv.setText(manager.getEmail());
            // The listener is read at bind time, so it must be set before the rows bind.
            if (listener != null) {
                holder.renameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setOnRenameClickListener(v, position);
                    }
                });
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setOnDeleteClickListener(v, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return managerList != null ? managerList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private TextView emailTv;
        private Button renameBtn;
        private Button deleteBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.item_manager_name_tv);
            emailTv = (TextView) itemView.findViewById(R.id.item_manager_email_tv);
            renameBtn = (Button) itemView.findViewById(R.id.item_manager_rename_btn);
            deleteBtn = (Button) itemView.findViewById(R.id.item_manager_delete_btn);
        }
    }

    /**
     * Bound rows call whatever listener is set when they are clicked. Rows bound while it was null
     * have no button handlers until they rebind.
     */
    private OnItemClickListener listener;

    public void setAdapterListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        //修改管理员名称
        void setOnRenameClickListener(View view, int position);

        //删除管理员
        void setOnDeleteClickListener(View view, int position);
    }
}
