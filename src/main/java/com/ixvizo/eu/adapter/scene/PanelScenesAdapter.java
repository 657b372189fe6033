/*
 * Lists scene panels, one row per device. Each row shows a picture chosen by panel type and online
 * state, the name and the MAC, and the picture blinks while the device reports a notify. Whether
 * PublicManager reports the device version as latest picks the row background and also decides
 * what a row tap does. A latest-version device is chosen and the panel screen opens with display
 * options; any other device gets a dialog leading to the upgrade list. The identify button only
 * shows an instruction picture dialog and sends nothing.
 */
package com.ixvizo.eu.adapter.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.PanelActivity;
import com.ixvizo.eu.aty.UpgradeListActivity;
import com.ixvizo.eu.aty.scene.panel.PanelScenesActivity;
import com.ixvizo.eu.util.AnimUtil;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.eu.view.dialog.InstructionDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelEuScene2Keys;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.device.PanelEuScene6Keys;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.List;

public class PanelScenesAdapter extends RecyclerView.Adapter<PanelScenesAdapter.ViewHolder> {

    private Context mContext;
    private List<BaseControlDevice> mData;
    /**
     * This is the same object as mContext, typed so the click handlers can call forward.
     */
    private PanelScenesActivity mActivity;

    public PanelScenesAdapter(PanelScenesActivity context, List<BaseControlDevice> data) {
        mContext = context;
        mActivity = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_panel_scenes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final BaseControlDevice device = mData.get(i);

        // The type and online state pick the picture. For example, an online PanelEuScene4Keys
        // shows panel_scene_four_online, and an offline one shows panel_scene_four_outline.
        if (device instanceof PanelEuScene2Keys) {
            viewHolder.ivPanel.setImageDrawable(ContextCompat.getDrawable(mContext, device.isOnline() ? R.drawable.panel_scene_two_online : R.drawable.panel_scene_two_outline));
        } else if (device instanceof PanelEuScene4Keys) {
            viewHolder.ivPanel.setImageDrawable(ContextCompat.getDrawable(mContext, device.isOnline() ? R.drawable.panel_scene_four_online : R.drawable.panel_scene_four_outline));
        } else if (device instanceof PanelEuScene6Keys) {
            viewHolder.ivPanel.setImageDrawable(ContextCompat.getDrawable(mContext, device.isOnline() ? R.drawable.panel_scene_six_online : R.drawable.panel_scene_six_outline));
        } else if (device instanceof PanelEuScene) {
            viewHolder.ivPanel.setImageDrawable(ContextCompat.getDrawable(mContext, device.isOnline() ? R.drawable.panel_scene_eight_online : R.drawable.panel_scene_eight_outline));
        }

        // The clearAnimation branch matters because holders are reused. Without it, a recycled row
        // could keep blinking for a device with no notify.
        if (device.isGetNotify()) {
            AnimUtil.setImgTwinkle(viewHolder.ivPanel);
        } else {
            viewHolder.ivPanel.clearAnimation();
        }

        // Latest-version rows get the stroked background. The same check runs again when the row
        // is tapped, so a version change after binding still decides what the tap does.
        if(new PublicManager().IS_DEVICE_VERSION_LATEST(device)){
            viewHolder.itemView.setBackgroundResource(R.drawable.layout_grey_stroke_bg);
        }else{
            viewHolder.itemView.setBackgroundResource(R.drawable.layout_grey_bg);
        }

        viewHolder.tvPanelName.setText(device.getDeviceName());
        viewHolder.tvModelAndMac.setText(device.getMac());
        viewHolder.rlPanelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(new PublicManager().IS_DEVICE_VERSION_LATEST(device)) {

                    // CHOOSE is called on the device before moving on. The bundle passed to
                    // PanelActivity holds only display flags: rightimagestate 2, and canlongclick
                    // and showedit both true.
                    device.CHOOSE();
                    Bundle bundle = new Bundle();
                    bundle.putInt("rightimagestate", 2);
                    bundle.putBoolean("canlongclick", true);
                    bundle.putBoolean("showedit", true);
                    mActivity.forward(PanelActivity.class, bundle);

                }else{

                    // The dialog's left button opens UpgradeListActivity without passing any
                    // device along.
                    new CommonDialog(mActivity, R.string.please_upgrade_device_before_use, R.string.set, R.string.cancel)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btn, DialogInterface dialog, int viewId) {
                                    mActivity.forward(UpgradeListActivity.class);
                                }
                            })
                            .createDialog()
                            .show();

                }

            }
        });

        viewHolder.rlIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same picture choice as in ChooseSensorsAdapter. panel_reset8 is used
                // only when none of the key-count types matches but PanelEuScene does; otherwise
                // panel_reset246 is used.
                int resId = R.drawable.panel_reset246;
                if (device instanceof PanelEuScene2Keys) {
                    resId = R.drawable.panel_reset246;
                } else if (device instanceof PanelEuScene4Keys) {
                    resId = R.drawable.panel_reset246;
                } else if (device instanceof PanelEuScene6Keys) {
                    resId = R.drawable.panel_reset246;
                } else if (device instanceof PanelEuScene) {
                    resId = R.drawable.panel_reset8;
                }
                new InstructionDialog(mContext, resId, R.string.panel_notify_desc, R.string.ok)
                        .setOnLeftClickListener(new InstructionDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btn, DialogInterface dialog, int viewId) {
                                dialog.dismiss();
                            }
                        })
                        .createDialog()
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the list reference and redraws every row, so the pictures and version checks are
     * redone for the new devices.
     */
    public void setData(List<BaseControlDevice> data) {
        mData = data;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_panel)
        ImageView ivPanel;
        @Bind(R.id.rl_panel_item)
        RelativeLayout rlPanelItem;
        @Bind(R.id.tv_panel_name)
        TextView tvPanelName;
        @Bind(R.id.tv_model_and_mac)
        TextView tvModelAndMac;
        /**
         * Declared as a Button, so the view with this ID in the layout must be one, or the cast
         * during binding fails.
         */
        @Bind(R.id.rl_identify)
        Button rlIdentify;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
