/*
 * Lists BaseControlDevice entries with their image, name and SKU text filled by DeviceAdapterUtil
 * and the latest cloud version for their product class and SKU. Each row offers a separate-upgrade
 * control and an upgrade-all button, which report the view and row position to the single
 * OnItemClickListener given through setAdapterListener. The upgrade-all button is disabled for
 * PanelEuScene devices, and handlers are attached only if the listener is set before binding.
 */
package com.ixvizo.eu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.util.DeviceAdapterUtil;
import com.ixvizo.eu.view.MarqueTextView;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.List;

public class UpgradeAdapter extends RecyclerView.Adapter<UpgradeAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so positions handed to the listener refer to the caller's own list.
     */
    private List<BaseControlDevice> deviceList;

    public UpgradeAdapter(Context context, List<BaseControlDevice> list) {
        this.context = context;
        this.deviceList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_upgrade, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        BaseControlDevice device = deviceList.get(position);
        if (device != null) {
            // This overload takes no error view, unlike the one used for per-device upgrades.
            new DeviceAdapterUtil().deviceAdapter(context, device, holder.img, holder.tvDeviceName, holder.tvsku);
            // A new PublicManager is made on each bind; devices with the same product class and
            // SKU show the same latest version.
            holder.textLatestVersion.setText(new PublicManager().GET_SKU_CLOUD_VERSION(device.getProductClass(), device.getProductSku()) + "");

            // Both branches set the state explicitly, because a recycled row may still hold the
            // enabled state of the device it showed before.
            if (device instanceof PanelEuScene) {
                holder.allBtn.setEnabled(false);
            } else {
                holder.allBtn.setEnabled(true);
            }

            // The handler on allBtn is attached even for PanelEuScene rows, but tapping a disabled
            // button does not reach it.
            if (listener != null) {
                holder.separateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time, which goes stale if rows
                        // move without a rebind.
                        listener.setOnSeparateClickListener(v, position);
                    }
                });

                holder.allBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setOnAllItemClickListener(v, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called against it.
        return deviceList == null ? 0 : deviceList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView tvDeviceName;
        private TextView tvsku;
        /**
         * The separate-upgrade control is a MarqueTextView, not a Button, and it still takes a
         * click listener like any View.
         */
        private MarqueTextView separateBtn;
        private Button allBtn;
        private TextView textLatestVersion;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.item_upgrade_img);
            tvDeviceName = (TextView) itemView.findViewById(R.id.item_upgrade_mac_txt);
            separateBtn = (MarqueTextView) itemView.findViewById(R.id.item_upgrade_separate_btn);
            allBtn = (Button) itemView.findViewById(R.id.item_upgrade_all_btn);
            textLatestVersion = (TextView) itemView.findViewById(R.id.item_upgrade_latest_version_txt);
            tvsku = (TextView) itemView.findViewById(R.id.text_sku);
        }
    }


    private OnItemClickListener listener;

    public void setAdapterListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void setOnSeparateClickListener(View v, int position);

        void setOnAllItemClickListener(View v, int position);


    }

}
