/*
 * Lists BaseControlDevice entries for upgrading one device at a time, each row showing the
 * device's current version, the latest cloud version for its product class and SKU, and the image,
 * name, description and error views that DeviceAdapterUtil fills from the device. Each row has an
 * identify button and an upgrade button, and both forward the tapped view and row position to the
 * single OnItemClickListener given through setAdapterListener. Handlers are attached only during
 * binding and only when that listener is already set, so it must be registered before the list is
 * shown.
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
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.List;

public class SeparateUpgradeAdapter extends RecyclerView.Adapter<SeparateUpgradeAdapter.ViewHolder> {

    private Context context;
    /**
     * Shared with the caller by reference, so the positions reported to the listener index this
     * same list.
     */
    private List<BaseControlDevice> deviceList;

    public SeparateUpgradeAdapter(Context context, List<BaseControlDevice> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_separate_upgrade, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        BaseControlDevice device = deviceList.get(position);
        // Null devices are skipped, leaving the recycled row's previous text and handlers in
        // place.
        if (device != null) {
            // The int cast narrows the version before the empty-string concatenation turns it into
            // text.
            holder.curVersionTxt.setText((int) device.getVersion() + "");
            // A new PublicManager is made on every bind, and the lookup is keyed on product class
            // and SKU, so every device of the same product shows the same latest version.
            holder.latestVersionTxt.setText(new PublicManager().GET_SKU_CLOUD_VERSION(device.getProductClass(), device.getProductSku()) + "");
            // Hands the device and the row's image, description, name and error views to
            // DeviceAdapterUtil.deviceAdapter in the order that overload takes them.
            new DeviceAdapterUtil().deviceAdapter(context, device, holder.img, holder.skuMacTxt, holder.deviceNameTxt, holder.itemiverror);

            // Both buttons are wired together, so either both report clicks or, with no listener,
            // neither does.
            if (onItemClickListener != null) {
                holder.identifyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured at bind time; the caller looks up the device in
                        // its own list with it.
                        onItemClickListener.setOnIdentifyItemClickListener(v, position);
                    }
                });

                holder.upgradeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.setOnUpgradeClickListener(v, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports no rows, so onBindViewHolder is never called against it.
        return deviceList == null ? 0 : deviceList.size();
    }


    /**
     * Resolves every child view once when the row is inflated, so binding only sets text and
     * handlers.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView deviceNameTxt;
        private TextView skuMacTxt;
        private TextView curVersionTxt;
        private TextView latestVersionTxt;
        private Button upgradeBtn;
        private Button identifyBtn;
        private ImageView itemiverror;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.item_separate_upgrade_img);
            deviceNameTxt = (TextView) itemView.findViewById(R.id.item_separate_upgrade_device_name_txt);
            skuMacTxt = (TextView) itemView.findViewById(R.id.item_separate_upgrade_device_desc_txt);
            curVersionTxt = (TextView) itemView.findViewById(R.id.item_separate_upgrade_cur_version_txt);
            latestVersionTxt = (TextView) itemView.findViewById(R.id.item_separate_upgrade_latest_version_txt);
            upgradeBtn = (Button) itemView.findViewById(R.id.item_separate_upgrade_btn);
            identifyBtn = (Button) itemView.findViewById(R.id.item_separate_upgrade_identify_btn);
            itemiverror = (ImageView) itemView.findViewById(R.id.item_iv_error);
        }
    }


    private OnItemClickListener onItemClickListener;

    public void setAdapterListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The identify and upgrade buttons each report to their own method, so the caller can tell the
     * two actions apart by which one fires.
     */
    public interface OnItemClickListener {
        void setOnIdentifyItemClickListener(View v, int position);

        void setOnUpgradeClickListener(View v, int position);


    }
}
