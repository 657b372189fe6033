/*
 * Lists scene buttons for any Context. Each row shows a blue or grey dot for whether PublicManager
 * reports the button as set, its name, and an edit label that is visible only when the adapter was
 * built with isEdit true. Taps and long presses are passed, with the row position, to an
 * OnItemClickListener the owner sets through setAdapterListener. Row views are found by id in the
 * ViewHolder constructor.
 */
package com.ixvizo.eu.adapter.scene;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;

import java.util.List;

public class AutoScenesAdapter extends RecyclerView.Adapter<AutoScenesAdapter.ViewHolder> {

    private Context context;
    private List<Button> mData;
    private boolean isEdit;
    private OnItemClickListener onItemClickListener;

    public AutoScenesAdapter(Context context, List<Button> mData, boolean isEdit) {
        this.context = context;
        this.mData = mData;
        this.isEdit = isEdit;
    }

    @Override
    public AutoScenesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_auto_scene, parent, false);
        return new AutoScenesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AutoScenesAdapter.ViewHolder holder, final int position) {

        final Button button = mData.get(position);
        // A null entry still takes a row but is left unbound, so a recycled holder shows the
        // previous row's views and keeps its listeners.
        if (button != null) {
            if (isEdit) {
                holder.edtTxt.setVisibility(View.VISIBLE);
            } else {
                holder.edtTxt.setVisibility(View.GONE);
            }
            if (new PublicManager().IS_BUTTON_HAS_SETED(button)) {
                holder.img.setImageResource(R.drawable.circle_s_blue);
            } else {
                holder.img.setImageResource(R.drawable.circle_s_grey);
            }
            holder.sceneNameTxt.setText(button.getName());
            // Handlers are attached only when a listener is already set at bind time. They read
            // the field when clicked, so a later setAdapterListener call reaches rows that already
            // have handlers, while rows bound earlier without one stay inert until rebound.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.setOnItemClickListener(v, position);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemClickListener.setOnItemLongClickListener(v, position);
                        // Returning true consumes the long press, so the click callback
                        // does not also fire when the finger lifts.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mData != null ? mData.size() : 0;
    }

    public void setAdapterListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Both methods receive the tapped row view and the position captured at bind time.
     */
    public interface OnItemClickListener {

        void setOnItemClickListener(View v, int position);

        void setOnItemLongClickListener(View v, int position);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private TextView sceneNameTxt;
        private TextView edtTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            this.img = (ImageView) itemView.findViewById(R.id.item_auto_scene_img);
            this.sceneNameTxt = (TextView) itemView.findViewById(R.id.item_auto_scene_name_txt);
            this.edtTxt = (TextView) itemView.findViewById(R.id.item_chose_area_device_txt);
        }
    }
}
