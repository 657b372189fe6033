/*
 * Shows one room's scenes and a bottom bar of group controls, using the room currently chosen in
 * PublicManager. initView loads the room's scene panels. When there are any, it pages them with
 * one UserScenePanelFragment each and lists the room's app panels horizontally. Otherwise it
 * inflates a two-column grid with the buttons of the first app panel. The bottom bar gets
 * colour-temperature controls only if the room contains a Warm device. Every control click becomes
 * a group command on the room's group number through the inherited sendCmd, and failures show
 * cmdFailDialog.
 */
package com.ixvizo.eu.aty.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.UserAppSceneAdapter;
import com.ixvizo.eu.adapter.scene.UserNotPanelAppSceneAdapter;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.fragment.UserScenePanelFragment;
import com.ixvizo.eu.mode.UserOperation;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.Warm;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.SKUUtil;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * 用户房间场景界面,显示面板场景和底部组控按钮.
 *
 */
public class UserSceneActivity extends BaseEuActivity {

    private List<BaseControlDevice> panels;//打开对应房间页面要显示面板,有面板则显示
    private List<BaseControlDevice> appPanels;//房间内的APP面板,根据是否有面板以不同样式显示
    private boolean isHasPanel;//是否有面板设备,用于控制显示
    /**
     * Set in initView and read by the title bar and by every group command.
     */
    private Room curRoom;
    private LinearLayout mPanelSceneLayout;
    /**
     * panelSceneLayout and mPanelSceneLayout are different views (user_scene_layout and
     * panel_scene_layout) and are hidden under different conditions.
     */
    private LinearLayout panelSceneLayout;
    private Button noPanelSceneImg;
    private RecyclerView recyclerView;
    private FrameLayout fl_container;
    /**
     * Only created when the room has scene panels; in the no-panel case the grid uses a local
     * UserNotPanelAppSceneAdapter instead.
     */
    private UserAppSceneAdapter adapter;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        // curRoom is assigned in initView, so this must run after it or getAreaName fails on null.
        setTitle(String.format(getString(R.string.room_title), curRoom.getAreaName()));
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_user_scene);//设置布局
        panelSceneLayout = (LinearLayout) findViewById(R.id.user_scene_layout);
        noPanelSceneImg = (Button) findViewById(R.id.user_scene_no_panel_img);
        fl_container = (FrameLayout) findViewById(R.id.fl_container);
        mPanelSceneLayout = (LinearLayout) findViewById(R.id.panel_scene_layout);
        curRoom = new PublicManager().GET_CURRENT_ROOM();
        //从房间里把所有的面板读取出来
        List<BaseControlDevice> detailDatas = curRoom.REFRESH_DATA(PanelEuScene.class);
        panels = detailDatas;
        // A null result leaves isHasPanel false and changes no visibility, so it falls through to
        // the no-panel grid just like an empty list.
        if (panels != null) {
            if (panels.size() > 0) {
                isHasPanel = true;
                panelSceneLayout.setVisibility(View.VISIBLE);
                noPanelSceneImg.setVisibility(View.GONE);
                //把当前房间有的面板设备设置到UserOperation中
                UserOperation.setUserDevices(panels);
                ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
                CircleIndicator mIndicator = (CircleIndicator) findViewById(R.id.indicator);
                TabPageIndicatorAdapter pageIndicatorAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pageIndicatorAdapter);
                mIndicator.setViewPager(viewPager);
            } else {
                // Only the pager area is hidden here; noPanelSceneImg keeps its layout visibility.
                panelSceneLayout.setVisibility(View.GONE);
            }
        }
        // App panels are loaded in both cases; only how they are shown depends on isHasPanel.
        appPanels = curRoom.REFRESH_DATA(false, SKUUtil.CLASS_APP_PANEL, SKUUtil.SKU_APP_PANEL);

        if (isHasPanel) {

            adapter = new UserAppSceneAdapter(this, appPanels);

            recyclerView = (RecyclerView) findViewById(R.id.user_scene_recycleview);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            mPanelSceneLayout.setVisibility(View.GONE);

            ViewStub viewStub = (ViewStub) findViewById(R.id.app_scene_viewStub);
            // The ViewStub is inflated only in the no-panel case, and this grid's RecyclerView is
            // looked up inside the inflated view.
            View view = viewStub.inflate();

            recyclerView = (RecyclerView) view.findViewById(R.id.user_scene_recycleview);

            recyclerView.setHasFixedSize(true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);

            // With no app panel the method returns here, so initGroupControlButton is skipped and
            // the bottom group controls never appear.
            if (appPanels.size() <= 0) {
                return;
            }
            // Only the first app panel's buttons are shown; the cast assumes every app panel entry
            // is a Panel.
            Panel panel = (Panel) appPanels.get(0);
            List<com.ixvizo.sdk.model.Button> buttons = panel.getButtons();
            UserNotPanelAppSceneAdapter userNotPanelSceneAdapter = new UserNotPanelAppSceneAdapter(this, buttons);
            recyclerView.setAdapter(userNotPanelSceneAdapter);

        }

        initGroupControlButton();
    }

    /**
     * 底部组控按钮,房间有色温灯时增加冷暖调节
     */
    private void initGroupControlButton() {

        // fl_container is the host for whichever merge layout is inflated below.
        fl_container.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);

        if (isSupportAdjustCct()) {
            inflater.inflate(R.layout.merge_scene_dim_cct, fl_container);

            findViewById(R.id.easily_control_all_warm).setOnClickListener(this);
            findViewById(R.id.easily_control_all_cool).setOnClickListener(this);

            final ImageView addImg = (ImageView) findViewById(R.id.add_img);
            final ImageView reduceImg = (ImageView) findViewById(R.id.reduce_img);
            // The touch listeners only swap the brightness icons. They return false, so the same
            // press still reaches onClick and sends the dim command.
            findViewById(R.id.easily_control_add_bright_btn).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // 按下
                        case MotionEvent.ACTION_DOWN:
                            addImg.setImageResource(R.drawable.add_dim);
                            break;
                        // 移动
                        case MotionEvent.ACTION_MOVE:
                            // While moving, the pressed icon stays as long as the view still
                            // reports pressed, and the normal icon returns once the finger has
                            // slid off.
                            if (v.isPressed()) {
                                addImg.setImageResource(R.drawable.add_dim);
                            } else {
                                addImg.setImageResource(R.drawable.add_dim_blue);
                            }
                            break;
                        // 抬起
                        default:
                            addImg.setImageResource(R.drawable.add_dim_blue);
                            break;
                    }
                    return false;
                }
            });
            findViewById(R.id.easily_control_reduce_bright_btn).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            reduceImg.setImageResource(R.drawable.reduce_dim);
                            break;
                        // 移动
                        case MotionEvent.ACTION_MOVE:
                            if (v.isPressed()) {
                                reduceImg.setImageResource(R.drawable.reduce_dim);
                            } else {
                                reduceImg.setImageResource(R.drawable.reduce_dim_blue);
                            }
                            break;
                        default:
                            reduceImg.setImageResource(R.drawable.reduce_dim_blue);
                            break;
                    }
                    return false;
                }
            });
        } else {
            inflater.inflate(R.layout.merge_easily_control_scence, fl_container);
        }

        // These four ids are looked up after either layout is inflated, so both merge layouts must
        // contain them.
        findViewById(R.id.easily_control_all_on_btn).setOnClickListener(this);
        findViewById(R.id.easily_control_all_off_btn).setOnClickListener(this);
        findViewById(R.id.easily_control_add_bright_btn).setOnClickListener(this);
        findViewById(R.id.easily_control_reduce_bright_btn).setOnClickListener(this);


    }

    private boolean isSupportAdjustCct() {
        // The list is scanned until the first Warm device is found; an empty list leaves the
        // result false and selects the layout without colour-temperature controls.
        List<BaseControlDevice> devices = curRoom.REFRESH_DATA(true, (short) 0, (short) 0);
        boolean isSupport = false;
        for (BaseControlDevice device : devices) {
            if (device instanceof Warm) {
                isSupport = true;
                break;
            }
        }

        return isSupport;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.easily_control_all_off_btn:
                sendGroupOnOrOff(false);
                break;
            case R.id.easily_control_all_on_btn:
                sendGroupOnOrOff(true);
                break;
            case R.id.easily_control_reduce_bright_btn:
                sendGroupDim(false);
                break;
            case R.id.easily_control_add_bright_btn:
                sendGroupDim(true);
                break;
            case R.id.easily_control_all_warm:
                // Warm sends a CCT step with isUp false, and cool sends it with isUp true.
                sendGroupCct(false);
                break;
            case R.id.easily_control_all_cool:
                sendGroupCct(true);
                break;
        }
    }

    private void sendGroupDim(final boolean isUp) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback action) throws Exception {
                // The group number is read from curRoom when the command runs, not when the button
                // is clicked.
                new PublicManager().SEND_GROUP_DIM_STEP_UP_DOWN(curRoom.getGpNo(), isUp, action);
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

    private void sendGroupOnOrOff(final boolean isOn) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback action) throws Exception {
                // Switches the whole room group at once, like the per-room on/off on the room list
                // screen.
                new PublicManager().SEND_GROUP_ON_OFF(curRoom.getGpNo(), isOn, action);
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
     * Steps the colour temperature of the whole group; it is reached only from the buttons in the
     * CCT layout.
     */
    private void sendGroupCct(final boolean isUp) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback action) throws Exception {
                new PublicManager().SEND_GROUP_CCT_STEP_UP_DOWN(curRoom.getGpNo(), isUp, action);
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
     * 面板场景分页的adapter
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment whose only argument is its position.
            Fragment fragment = new UserScenePanelFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per scene panel; this adapter is only attached when panels is non-empty.
            return panels.size();
        }
    }

}
