package com.ixvizo.eu.adapter.scene;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.util.DeviceAdapterUtil;
import com.ixvizo.sdk.device.BaseControlDevice;

import java.util.List;

/**
 * 精简sku选择列表: the drop-down of device types for group control in a custom scene, one row per
 * template device (icon and type name, or "all" for the default entry). A tap reports the
 * position in the list passed in.
 */
public class SkuControlAdapter extends RecyclerView.Adapter<SkuControlAdapter.ViewHolder> {

    private Context context;
    private List<BaseControlDevice> skuList;
    private SkuControlClickListener skuControlClickListener;

    public SkuControlAdapter(Context context, List<BaseControlDevice> skuList) {
        this.context = context;
        this.skuList = skuList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sku_control, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        BaseControlDevice device = skuList.get(position);
        if (device != null) {
            // Lights show their type name and icon; the default entry its own name and the
            // all-control icon.
            new DeviceAdapterUtil().skuControlAdapter(holder.skuNameTxt, holder.skuIconImg, device);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after binding.
                    if (skuControlClickListener != null) {
                        skuControlClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return skuList == null ? 0 : skuList.size();
    }

    public void setSkuControlClickListener(SkuControlClickListener skuControlClickListener) {
        this.skuControlClickListener = skuControlClickListener;
    }

    public interface SkuControlClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView skuIconImg;
        private TextView skuNameTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            skuIconImg = (ImageView) itemView.findViewById(R.id.item_sku_control_img);
            skuNameTxt = (TextView) itemView.findViewById(R.id.item_sku_control_name_txt);
        }
    }
}
