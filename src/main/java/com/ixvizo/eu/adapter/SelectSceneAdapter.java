/*
 * Shows SceneModule.ModuleScene entries as rows with each scene's name, and reports taps on the
 * row's copy button, not on the row itself, to one OnNameClickListener with the row position. The
 * handler is wired only during binding and only when a listener is already set, so
 * setOnNameClickListener must be called before the list is displayed or rebound.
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
import com.ixvizo.sdk.model.SceneModule;

import java.util.List;

public class SelectSceneAdapter extends RecyclerView.Adapter<SelectSceneAdapter.ViewHolder> {
    /**
     * Kept by reference from the constructor, so it must not be changed without notifying the
     * adapter.
     */
    private List<SceneModule.ModuleScene> stringList;
    private Context context;

    public SelectSceneAdapter(Context context, List<SceneModule.ModuleScene> list) {
        this.context = context;
        this.stringList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selectscene, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null entry leaves the row's name and button handler as they were when the view was
        // last bound.
        SceneModule.ModuleScene m = stringList.get(position);
        if (m != null) {
            holder.itemivscenename.setText(m.getName());
            // Only the copy button gets the handler; tapping elsewhere on the row reports nothing.
            if (onNameClickListener != null)
                holder.btncopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is fixed at bind time, so rows that move without a rebind
                        // report their old index.
                        onNameClickListener.onClick(v, position);
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never reads from it.
        return stringList != null ? stringList.size() : 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Button btncopy;
        private TextView itemivscenename;

        /**
         * Looks up both child views once per inflated row, so binding only fills them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            btncopy = (Button) itemView.findViewById(R.id.btn_copy);
            itemivscenename = (TextView) itemView.findViewById(R.id.item_iv_scenename);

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
