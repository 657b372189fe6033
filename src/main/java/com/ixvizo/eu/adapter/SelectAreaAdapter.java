/*
 * Shows the room entries of a scene module as a list of names and reports which position was
 * tapped to a single OnNameClickListener. The adapter keeps no selection of its own; the caller
 * maps the position back to its own list.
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

/**
 *区域选择列表
 */
public class SelectAreaAdapter extends RecyclerView.Adapter<SelectAreaAdapter.ViewHolder>
{
    private List<SceneModule.ModuleRoom> stringList;
    private Context context;

    private OnNameClickListener onNameClickListener;

    public SelectAreaAdapter(Context context, List<SceneModule.ModuleRoom> stringList)
    {
        this.context = context;
        this.stringList = stringList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selectarea, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // A null entry is skipped: no text and no listener are set for it.
        SceneModule.ModuleRoom name = stringList.get(position);
        if(name != null)
        {
            holder.itembtnname.setText(name.getName());
            // The listener must be registered before binding. The position is captured at bind
            // time, so the adapter must be notified after the list changes.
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
        if (stringList != null)
        {
            count = stringList.size();
        }
        return count;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView itembtnname;
        public ViewHolder(View itemView)
        {
            super(itemView);
            itembtnname = (TextView) itemView.findViewById(R.id.item_btnname);
        }
    }

    public void setOnNameClickListener(OnNameClickListener onNameClickListener)
    {
        this.onNameClickListener = onNameClickListener;
    }

    // 点击接口
    public interface OnNameClickListener
    {
        /**
         * Receives the tapped row and its adapter position.
         */
        void onClick(View view, int position);
    }

}
