/*
 * Shows selectable labels by name and marks the chosen ones by making a row's checkbox visible
 * when the entity's isIsselect flag is true. Taps only report the position to OnNameClickListener,
 * and the adapter never changes the flag itself. The caller must update the entity and notify the
 * adapter for the checkbox to change.
 */
package com.ixvizo.eu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.entity.SelectLabelEntity;

import java.util.List;

/**
 *标签选择列表
 */
public class SelectLabelAdapter extends RecyclerView.Adapter<SelectLabelAdapter.ViewHolder>
{
    private List<SelectLabelEntity> labels;
    private Context context;

    private OnNameClickListener onNameClickListener;

    public SelectLabelAdapter(Context context, List<SelectLabelEntity> stringList)
    {
        this.context = context;
        this.labels = stringList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selectlabel, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        SelectLabelEntity selectLabelEntity = labels.get(position);
        if(selectLabelEntity != null)
        {
            holder.itembtnname.setText(selectLabelEntity.getName());
            // The checkbox acts as a marker: its visibility, not its checked state, shows
            // selection.
            holder.itemcheckbox.setVisibility(selectLabelEntity.isIsselect()?View.VISIBLE:View.GONE);
            // Set the listener before binding; the reported position is captured at bind time.
            if(onNameClickListener!=null)
            {
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onNameClickListener.onClick(v,position);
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
        if (labels != null)
        {
            count = labels.size();
        }
        return count;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView itembtnname;
        private CheckBox itemcheckbox;
        public ViewHolder(View itemView)
        {
            super(itemView);
            itembtnname = (TextView) itemView.findViewById(R.id.item_btnname);
            itemcheckbox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
        }
    }

    public void setOnNameClickListener(OnNameClickListener onNameClickListener)
    {
        this.onNameClickListener = onNameClickListener;
    }

    // 点击接口
    public interface OnNameClickListener
    {
        void onClick(View view, int position);
    }

}
