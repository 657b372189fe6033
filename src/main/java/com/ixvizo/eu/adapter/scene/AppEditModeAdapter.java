/*
 * Shows scene buttons as rows in a RecyclerView for AppEditModeActivity. Each row gets a dot whose
 * colour says whether PublicManager reports the button as set, the button's name, and a click that
 * runs SET_SCENE on the button and opens SetButtonActivity. Row views come from the ViewHolder,
 * which ButterKnife binds when it is created.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.scene.app.AppEditModeActivity;
import com.ixvizo.eu.aty.scene.panel.SetButtonActivity;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;

import java.util.List;

/**
 * APP场景页adapter
 */
public class AppEditModeAdapter extends RecyclerView.Adapter<AppEditModeAdapter.ViewHolder> {

    private Context mContext;
    private AppEditModeActivity mActivity;
    private List<Button> mData;

    public AppEditModeAdapter(AppEditModeActivity context, List<Button> data) {
        mContext = context;
        mActivity = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_app_scenes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Button button = mData.get(position);
        //圆点
        boolean isSeted = new PublicManager().IS_BUTTON_HAS_SETED(button);
        if (isSeted) {
            holder.circleImg.setImageResource(R.drawable.circle_s_blue);
        } else {
            holder.circleImg.setImageResource(R.drawable.circle_s_grey);
        }
        //场景名称
        String name = button.getName();
        holder.tvAppSceneName.setText(name);
        //点击响应
        holder.rlAppScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SET_SCENE runs on the captured button before forward. Unlike AppScenesAdapter,
                // no bundle or row position is passed to SetButtonActivity.
                button.SET_SCENE();
                mActivity.forward(SetButtonActivity.class);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is four whatever mData holds. The list given to the constructor or setData
        // needs at least four entries, or mData.get in onBindViewHolder throws
        // IndexOutOfBoundsException.
        return 4;
    }

    /**
     * Stores the given list reference as is and redraws every row.
     */
    public void setData(List<Button> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Fields stay package-visible so the ViewBinder in this package can assign them directly.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_app_scene_name)
        TextView tvAppSceneName;
        @Bind(R.id.rl_app_scene)
        RelativeLayout rlAppScene;
        @Bind(R.id.rl_app_circle_img)
        ImageView circleImg;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
