/*
 * Shows the current panel's scene buttons in a two-column grid, with a bar of one-touch controls
 * that send on, off, brightness and colour-temperature step commands to the current room's group.
 * initView binds the views and attaches the adapter, initData reads the room and builds the bar,
 * and onResume reloads the buttons. The bar's layout depends on whether the room holds any Warm
 * device, and the warm and cool buttons exist only in that case. Each command goes through
 * sendCmd, and only failures are reported, through cmdFailDialog.
 */
package com.ixvizo.eu.aty.scene.app;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.scene.AppScenesAdapter;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Warm;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * APP模式-场景列表
 */
public class AppScenesActivity extends BaseEuActivity {

    /**
     * Both views are filled by ButterKnife.bind in initView and are null before it runs. The
     * fields cannot be private, because the binder class assigns them directly.
     */
    @Bind(R.id.app_scene_recycleview)
    RecyclerView recyclerView;
    @Bind(R.id.fl_container)
    FrameLayout fl_container;

    private AppScenesAdapter mAdapter;
    /**
     * Starts empty so the adapter has a list in initView; onResume replaces it with the panel's
     * own button list and passes that to the adapter.
     */
    List<Button> mData = new ArrayList<>();
    /**
     * The room whose group number every one-touch command targets and whose devices decide the
     * bar's layout. It is set in initData, so the commands and isSupportAdjustCct depend on
     * initData having run.
     */
    private Room currentArea;

    @Override
    public void initView() {
        // ButterKnife.bind must follow setContentView, since the views it finds come from this
        // layout, and must come before recyclerView is first used below.
        setContentView(R.layout.activity_app_scenes);
        ButterKnife.bind(this);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        mAdapter = new AppScenesAdapter(this, mData);
        recyclerView.setAdapter(mAdapter);

    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.app_scenes));
        setLeftButtonDefaultClick();
        setRightButtonClick(R.drawable.edit_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑模式
                forward(AppEditModeActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // currentArea is read before initGroupControlButton because that method asks it for its
        // devices. fl_container must already be bound there, so initView has to run before this
        // method.
        currentArea = new PublicManager().GET_CURRENT_ROOM();
        initGroupControlButton();
    }

    @Override
    public void onClick(View v) {
        // The activity is the click listener set in initGroupControlButton. The warm and cool ids
        // reach this switch only when the colour-temperature layout was inflated.
        switch (v.getId()) {
            case R.id.easily_control_all_off_btn:
                // 所有面板的所有按键一键关灯
                allOnOrOff(false);
                break;
            case R.id.easily_control_all_on_btn:
                // 所有面板的所有按键一键开灯
                allOnOrOff(true);
                break;
            case R.id.easily_control_reduce_bright_btn:
                // 所有面板的所有按键一键调暗
                sendGroupDim(false);
                break;
            case R.id.easily_control_add_bright_btn:
                // 所有面板的所有按键一键调亮
                sendGroupDim(true);
                break;
            case R.id.easily_control_all_warm:
                // 所有面板的所有按键一键变暖
                sendGroupCct(false);
                break;
            case R.id.easily_control_all_cool:
                // 所有面板的所有按键一键变冷
                sendGroupCct(true);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast throws a ClassCastException if the current device is not a Panel. The list is
        // fetched again on every resume, so the grid shows the panel's buttons as they are each
        // time the screen returns to the front.
        Panel panel = (Panel) new PublicManager().GET_CURRENT_DEVICE();
        mData = panel.getButtons();
        mAdapter.setData(mData);
    }

    /**
     * 所有面板的所有按键一键开关灯
     */
    private void allOnOrOff(final boolean isOn) {
        // sendCmd takes the command to run and the callback for its result. Success needs no
        // action, and a failure code is shown through cmdFailDialog. The command targets the
        // room's group number, not a single panel.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_GROUP_ON_OFF(currentArea.getGpNo(), isOn, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                cmdFailDialog(failcode);
            }
        });
    }

    /**
     * 一键调光
     *
     * @param isUp t 调亮， f 调暗
     */
    private void sendGroupDim(final boolean isUp) {
        // Same send-and-report pattern as allOnOrOff; onClick passes true for the add button and
        // false for the reduce button.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_GROUP_DIM_STEP_UP_DOWN(currentArea.getGpNo(), isUp, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                cmdFailDialog(failcode);
            }
        });
    }

    /**
     * 一键调色温
     *
     * @param isUp t 变冷， f 变暖
     */
    private void sendGroupCct(final boolean isUp) {
        // Same pattern again; onClick passes true for the cool button and false for the warm one.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_GROUP_CCT_STEP_UP_DOWN(currentArea.getGpNo(), isUp, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                cmdFailDialog(failcode);
            }
        });
    }

    private void initGroupControlButton() {
        // Inflating with fl_container as the parent attaches the layout's views to it, so the
        // findViewById calls below can reach them.
        fl_container.setVisibility(View.VISIBLE);
        LayoutInflater reuse = LayoutInflater.from(this);
//      判断该分区是否有支持调色温的灯
        if (isSupportAdjustCct()) {
            reuse.inflate(R.layout.merge_scene_dim_cct, fl_container);
            findViewById(R.id.easily_control_all_warm).setOnClickListener(this);
            findViewById(R.id.easily_control_all_cool).setOnClickListener(this);
            final ImageView addImg = (ImageView) findViewById(R.id.add_img);
            final ImageView reduceImg = (ImageView) findViewById(R.id.reduce_img);
            // Swaps the add button's icon with the press state. ACTION_DOWN, and a MOVE while the
            // button is still pressed, show add_dim. A MOVE after the finger slides off, and every
            // other action, show add_dim_blue.
            findViewById(R.id.easily_control_add_bright_btn).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            addImg.setImageResource(R.drawable.add_dim);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (v.isPressed()) {
                                addImg.setImageResource(R.drawable.add_dim);
                                break;
                            } else {
                                addImg.setImageResource(R.drawable.add_dim_blue);
                                break;
                            }
                        default:
                            addImg.setImageResource(R.drawable.add_dim_blue);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the button still handles it
                    // and the click listener set at the end of this method still fires.
                    return false;
                }
            });
            // Same icon swap for the dim-down button. Any other action, such as up or cancel,
            // restores the normal icon here.
            findViewById(R.id.easily_control_reduce_bright_btn).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            reduceImg.setImageResource(R.drawable.reduce_dim);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (v.isPressed()) {
                                reduceImg.setImageResource(R.drawable.reduce_dim);
                                break;
                            } else {
                                reduceImg.setImageResource(R.drawable.reduce_dim_blue);
                                break;
                            }
                        default:
                            reduceImg.setImageResource(R.drawable.reduce_dim_blue);

                    }
                    return false;
                }
            });
        } else {
            // This layout has no warm or cool buttons, and no icon listeners are attached to it.
            reuse.inflate(R.layout.merge_easily_control_scence, fl_container);
        }
        // Both layouts must contain these four ids. findViewById returns null for a missing id,
        // and the call would then throw a NullPointerException.
        findViewById(R.id.easily_control_all_on_btn).setOnClickListener(this);
        findViewById(R.id.easily_control_all_off_btn).setOnClickListener(this);
        findViewById(R.id.easily_control_add_bright_btn).setOnClickListener(this);
        findViewById(R.id.easily_control_reduce_bright_btn).setOnClickListener(this);

    }

    private boolean isSupportAdjustCct() {
        boolean result = false;
        // Asks the room for its devices and stops at the first Warm instance. An empty list leaves
        // the result false, so the plain layout is used.
        List<BaseControlDevice> devices = currentArea.REFRESH_DATA(true, (short) 0, (short) 0);
        for (BaseControlDevice device : devices) {
            if (device instanceof Warm) {
                result = true;
                break;
            }
        }
        return result;
    }

}
