/*
 * Shows a list of SceneModule.ModulePlan entries as rows that display each plan's name, and
 * reports a tap on a row to a single OnNameClickListener together with that row's adapter
 * position. The click handler is attached only while onBindViewHolder runs, so the listener must
 * be set before rows are bound, or before the adapter is told to rebind them.
 */
package com.ixvizo.eu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.sdk.model.SceneModule;

import java.util.List;

public class SelectPlanAdapter extends RecyclerView.Adapter<SelectPlanAdapter.ViewHolder> {
    /**
     * Assigned from the constructor without copying, so the caller's later changes show up only
     * after the adapter is notified.
     */
    private List<SceneModule.ModulePlan> stringList;
    private Context context;

    public SelectPlanAdapter(Context context, List<SceneModule.ModulePlan> list) {
        this.context = context;
        this.stringList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selectplan, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SceneModule.ModulePlan m = stringList.get(position);
        // Null entries are skipped, which leaves the recycled row showing whatever text and
        // handler it had before.
        if (m != null) {
            holder.itembtnname.setText(m.getName());
            // With no listener set at bind time the row gets no handler at all, and setting one
            // later does not reach rows that are already bound.
            if (onNameClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured when the row was bound, so the caller
                        // indexes its own list with it.
                        onNameClickListener.onClick(v, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which also means onBindViewHolder is never asked to read
        // from it.
        return stringList != null ? stringList.size() : 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itembtnname;

        public ViewHolder(View itemView) {
            super(itemView);
            itembtnname = (TextView) itemView.findViewById(R.id.item_btnname);

        }
    }

    private OnNameClickListener onNameClickListener;

    public void setOnNameClickListener(OnNameClickListener onNameClickListener) {
        this.onNameClickListener = onNameClickListener;
    }

    public interface OnNameClickListener {
        void onClick(View v, int position);

    }


}
