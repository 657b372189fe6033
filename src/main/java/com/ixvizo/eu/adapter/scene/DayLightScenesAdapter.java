/*
 * Shows a single row for one virtual daylight panel, built from the first button of that panel.
 * Whether that button has been set decides the icon colour and which controls are enabled. Clicks
 * on the row and on its three buttons are forwarded, with the position, to a listener registered
 * through setAdapterListener.
 */
package com.ixvizo.eu.adapter.scene;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.sdk.device.PanelVirtualDaylight;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;

public class DayLightScenesAdapter extends RecyclerView.Adapter<DayLightScenesAdapter.ViewHolder> {

    private Context context;
    /**
     * This is the source of the one row. Its button list must hold at least one element, since
     * every bind reads index 0.
     */
    private PanelVirtualDaylight panelVirtualDaylight;
    /**
     * Optional. While it is null, binds attach no click handlers.
     */
    private OnItemClickListener onItemClickListener;

    public DayLightScenesAdapter(Context context, PanelVirtualDaylight panelVirtualDaylight) {
        this.context = context;
        this.panelVirtualDaylight = panelVirtualDaylight;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_daylight_scence, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A set button gives a blue icon, enables delete, enable and disable, and disables the row
        // itself. An unset button gives a grey icon, disables the three buttons and leaves only
        // the row enabled. So exactly one of the two paths is tappable at a time.
        if(new PublicManager().IS_BUTTON_HAS_SETED(panelVirtualDaylight.getButtons().get(0))){

            holder.img.setImageResource(R.drawable.circle_s_blue);
            holder.disableBtn.setEnabled(true);
            holder.enableBtn.setEnabled(true);
            holder.deleteBtn.setEnabled(true);
            holder.itemLayout.setEnabled(false);

        }else{

            holder.img.setImageResource(R.drawable.circle_s_grey);

            holder.disableBtn.setEnabled(false);
            holder.enableBtn.setEnabled(false);
            holder.deleteBtn.setEnabled(false);
            holder.itemLayout.setEnabled(true);

        }

        // The label always comes from button 0, whatever the position.
        holder.ruleNameText.setText(panelVirtualDaylight.getButtons().get(0).getName()           );

        // Handlers are attached only if a listener was registered before this bind. A listener
        // registered later takes effect only after the row is bound again.
        if (onItemClickListener != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position here is always 0, since getItemCount reports a single row.
                    onItemClickListener.setOnItemClickListener(v, position);
                }
            });

            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onDeleteClick(v, position);
                }
            });

            holder.enableBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onEnableClick(v, position);
                }
            });

            holder.disableBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onDisableClick(v, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Fixed at one row, no matter how many buttons the panel has.
        return 1;
    }

    //添加适配器监听
    public void setAdapterListener(OnItemClickListener listener) {
        // Only stores the listener for later binds. Rows already on screen are not refreshed.
        this.onItemClickListener = listener;
    }

    //定义接口监听
    public interface OnItemClickListener {
        /**
         * Called for a row tap. Each of the four callbacks receives the tapped view and the row
         * position.
         */
        void setOnItemClickListener(View view, int position);

        void onDeleteClick(View view, int position);

        void onEnableClick(View view, int position);

        void onDisableClick(View view, int position);
    }

    /**
     * 自定义ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView ruleNameText;
        private android.widget.Button deleteBtn, enableBtn, disableBtn;
        private RelativeLayout itemLayout;

        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up by ID in the constructor. Each cast throws ClassCastException if
            // the layout uses a different widget type for that ID.
            ruleNameText = (TextView) itemView.findViewById(R.id.item_rule_name_txt);
            deleteBtn = (android.widget.Button) itemView.findViewById(R.id.item_delete_btn);
            enableBtn = (android.widget.Button) itemView.findViewById(R.id.item_enable_btn);
            disableBtn = (android.widget.Button) itemView.findViewById(R.id.item_disable_btn);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_item_top_rl);

            img = (ImageView) itemView.findViewById(R.id.item_daglight_scene_img);
        }
    }
}
