/*
 * Lists app-side scene buttons by name. Tapping a row sends a panel button click for that button
 * through the hosting activity. The stored context is cast to BaseEuActivity on every tap, so the
 * adapter must be created with such an activity. Success does nothing, and failure shows the
 * activity's command-fail dialog.
 */
package com.ixvizo.eu.adapter.scene;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;

import java.util.List;

public class UserNotPanelAppSceneAdapter extends RecyclerView.Adapter<UserNotPanelAppSceneAdapter.ViewHolder> {

    private Context mContext;
    private List<Button> buttons;

    public UserNotPanelAppSceneAdapter(Context context, List<Button> data) {
        mContext = context;
        buttons = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_app_scene, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The button is captured when the row is bound. setData triggers a rebind, so handlers
        // then pick up the buttons of the new list.
        final Button button = buttons.get(i);
        viewHolder.tvAppSceneName.setText(button.getName());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setButtonClick(button);
            }
        });
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setData(List<Button> data) {
        buttons = data;
        notifyDataSetChanged();
    }

    /**
     * sendCmd runs the action and passes it a callback. SEND_PANEL_BUTTON_CLICK receives the
     * button exactly as listed, and nothing here checks its state first.
     */
    private void setButtonClick(final Button button) {
        ((BaseEuActivity) mContext).sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_PANEL_BUTTON_CLICK(button, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {

            }

            @Override
            public void fail(int succode, String content, List<?> objects) {
                ((BaseEuActivity) mContext).cmdFailDialog(succode);
            }
        });
    }

    /**
     * Only the name view is bound, because the click handler sits on the whole item view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_app_scene_name)
        TextView tvAppSceneName;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
