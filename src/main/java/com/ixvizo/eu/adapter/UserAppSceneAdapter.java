/*
 * Shows each panel device as a row of four names taken from its first four buttons. Tapping a name
 * sends a panel-button-click command for that button through the host UserSceneActivity's sendCmd,
 * wrapped in a RunAction, and a failed command is reported back through the activity's
 * cmdFailDialog with the failure code. The adapter needs a UserSceneActivity rather than a plain
 * Context, because commands and error dialogs go through that activity.
 */
package com.ixvizo.eu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.user.UserSceneActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.MarqueTextView;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;

import java.util.List;

public class UserAppSceneAdapter extends RecyclerView.Adapter<UserAppSceneAdapter.ViewHolder> {
    /**
     * Same object as context: context is used for inflating rows, activity for sending commands
     * and showing failures.
     */
    private UserSceneActivity activity;
    private Context context;
    /**
     * Kept by reference from the caller, and read again on every bind.
     */
    private List<BaseControlDevice> appPanels;

    public UserAppSceneAdapter(UserSceneActivity context, List<BaseControlDevice> appPanels) {
        this.context = context;
        this.activity = context;
        this.appPanels = appPanels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_scene, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseControlDevice device = appPanels.get(position);
        if (device != null) {
            // Every non-null entry must be a Panel with at least four buttons; any other device
            // type makes the cast throw, and a shorter list makes get throw.
            Panel panel = (Panel) device;
            // Declared final so the click handlers can capture it, and they read the button from
            // this list only when the tap happens.
            final List<Button> buttons = panel.getButtons();
            holder.nameTxt1.setText(buttons.get(0).getName());
            holder.nameTxt2.setText(buttons.get(1).getName());
            holder.nameTxt3.setText(buttons.get(2).getName());
            holder.nameTxt4.setText(buttons.get(3).getName());
            // Each of the four views is tied to its own button index, 0 through 3, in the same
            // order as the names set above.
            holder.nameTxt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setButtonClick(buttons.get(0));
                }
            });

            holder.nameTxt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setButtonClick(buttons.get(1));
                }
            });

            holder.nameTxt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setButtonClick(buttons.get(2));
                }
            });

            holder.nameTxt4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setButtonClick(buttons.get(3));
                }
            });
        }
    }

    /**
     * Builds a RunAction that creates a PublicManager and sends the click for this button, passing
     * along the CmdMsgCallback that sendCmd supplies, then lets the activity run it with the
     * result callback below.
     */
    private void setButtonClick(final Button button) {
        activity.sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                PublicManager manager = new PublicManager();
                manager.SEND_PANEL_BUTTON_CLICK(button, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> exts) {

            }

            // A failed send is shown through the activity's dialog using the failure code, while a
            // success updates nothing here.
            @Override
            public void fail(int code, String msg, List<?> exts) {
                activity.cmdFailDialog(code);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound from it.
        return appPanels == null ? 0 : appPanels.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private MarqueTextView nameTxt1;
        private MarqueTextView nameTxt2;
        private MarqueTextView nameTxt3;
        private MarqueTextView nameTxt4;

        /**
         * Resolves the four name views once per inflated row, so binding only sets their text and
         * handlers.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            nameTxt1 = (MarqueTextView) itemView.findViewById(R.id.item_app_scene_name_txt1);
            nameTxt2 = (MarqueTextView) itemView.findViewById(R.id.item_app_scene_name_txt2);
            nameTxt3 = (MarqueTextView) itemView.findViewById(R.id.item_app_scene_name_txt3);
            nameTxt4 = (MarqueTextView) itemView.findViewById(R.id.item_app_scene_name_txt4);
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);

    }

}
