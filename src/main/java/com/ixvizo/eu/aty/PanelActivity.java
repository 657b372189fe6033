/*
 * Shows one scene panel device and turns presses on its on-screen keys into commands for that
 * device. initData reads launch options from the intent and the current panel from PublicManager.
 * initLayout then inflates a two-, four-, six-key or pie layout into fl_container, chosen by panel
 * type, and registers this activity as listener, and each onResume runs initButtonState to fill in
 * key names, set-scene dots and edit buttons. Taps, long presses, pie selections and edit buttons
 * all resolve to a button index and end in setClick, setOnOffClick, setEightOutClick, setLongClick
 * or setEditSceneClick. Each of these except setLongClick first checks the device version and
 * otherwise offers the upgrade screen.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.app.IxvizoEuApp;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.aty.scene.panel.ButtonListActivity;
import com.ixvizo.eu.aty.scene.panel.CustomSceneActivity;
import com.ixvizo.eu.aty.scene.panel.SetButtonActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.constant.common;
import com.ixvizo.eu.util.DaylightUtil;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.view.MarqueTextView;
import com.ixvizo.eu.view.PieView;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelEuScene2Keys;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.device.PanelEuScene6Keys;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, long-click and pie-selection listener, so one instance dispatches every
 * key on whichever layout initLayout inflated.
 */
public class PanelActivity extends BaseEuActivity implements View.OnLongClickListener, PieView.OnItemSelectListener {

    /**
     * Host frame that initLayout inflates the panel-specific layout into; it stays null until
     * ButterKnife.bind runs in initView.
     */
    @Bind(R.id.fl_container)
    FrameLayout fl_container;

    private MarqueTextView mtv_two_one;//面板2个按键1名称
    private MarqueTextView mtv_two_two;//面板2个按键2名称

    private MarqueTextView mtv_four_one;//面板4个按键1名称
    private MarqueTextView mtv_four_two;
    private MarqueTextView mtv_four_three;
    private MarqueTextView mtv_four_four;
    private ImageView miv_dot_four_one;//面板4个按键1对应的位置点
    private ImageView miv_dot_four_two;
    public TextView mtveditfourthree;//面板4个按键的1编辑或者设置
    public TextView mtveditfourfour;//面板四个按键的2编辑或者设置
    public Button btneditscenefourthree;//面板4个按键的1编辑按钮
    public Button btneditscenefourfour;

    private MarqueTextView mtv_six_one;//面板六个按键1名称
    private MarqueTextView mtv_six_two;
    private MarqueTextView mtv_six_three;
    private MarqueTextView mtv_six_four;
    private MarqueTextView mtv_six_five;
    private MarqueTextView mtv_six_six;
    /**
     * Dots for keys three to six of the six-key layout; initButtonState turns a dot blue when the
     * scene of the matching key (buttons.get(2) to get(5)) is set.
     */
    private ImageView miv_dot_six_one;
    private ImageView miv_dot_six_two;
    private ImageView miv_dot_six_three;
    private ImageView miv_dot_six_four;
    public TextView mtveditsixthree;
    public TextView mtveditsixfour;
    public TextView mtveditsixfive;
    public TextView mtveditsixsix;
    /**
     * Edit buttons for the pie layout's first four scenes; onClick sends them straight to
     * setEditSceneClick with the fixed indices 0 to 3.
     */
    public Button btneditsceneeightone;
    public Button btneditsceneeighttwo;
    public Button btneditsceneeightthree;
    public Button btneditsceneeightfour;
    /**
     * Edit buttons for six-key keys three to six; initButtonState shows one only when that key has
     * a scene and showedit is true.
     */
    public Button btneditscenesixthree;
    public Button btneditscenesixfour;
    public Button btneditscenesixfive;
    public Button btneditscenesixsix;

    /**
     * Text labels for the pie layout's buttons 0 to 3; buttons 4 to 7 appear only as pie slices.
     */
    private MarqueTextView tvscene1;
    private MarqueTextView tvscene2;
    private MarqueTextView tvscene3;
    private MarqueTextView tvscene4;
    private ImageView miv_dot_eight_one;
    private ImageView miv_dot_eight_two;
    private ImageView miv_dot_eight_three;
    private ImageView miv_dot_eight_four;
    public TextView mtvediteightone;
    public TextView mtvediteighttwo;
    public TextView mtvediteightthree;
    public TextView mtvediteightfour;
    /**
     * Pie selector for the eight-way panel; its slices follow the order in which initButtonState
     * adds buttons.
     */
    private PieView pv;


    /**
     * Intent extra keys read by initData; the FROM value is also handed on to the settings screen.
     */
    public static final String FROM = "from";
    public static final String SHOW_EDIT = "showedit";
    public static final String RIGHT_IMAGE_STATE = "rightimagestate";//标题栏显示图标
    public static final String CAN_LONGCLICK = "canlongclick";//是否长按进入设置场景
    private String from;
    /**
     * When true, edit buttons appear for keys whose scene is set; when false they are set to GONE.
     */
    private boolean showedit = false;
    /**
     * Stays 0, meaning no title-bar icon, until initData reads the extra.
     */
    private int right_image_state;
    /**
     * Gates short taps in onClick and selectPosition as well as setLongClick; while false,
     * pressing keys sends nothing.
     */
    private boolean can_longclick;
    private Room currentArea;
    /**
     * Current device from PublicManager cast to Panel; the instanceof tests on it choose the
     * layout, the labels and the click mapping.
     */
    public Panel panel;
    /**
     * Read once from panel in initData; onClick and onLongClick take button numbers from it, while
     * the action methods index panel.getButtons() again.
     */
    public List<com.ixvizo.sdk.model.Button> buttons;
    /**
     * Button number picked by the most recent click or long click; selectPosition works with its
     * own local num instead.
     */
    public int num;
    /**
     * Shared instance used by initButtonState and the edit-scene success path; the other calls
     * create a fresh PublicManager each time.
     */
    private PublicManager publicManager;

    /**
     * initLayout inflates into fl_container, so this binding has to happen before initData runs.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_panel_all);
        ButterKnife.bind(this);
    }

    /**
     * Labels, dots and edit buttons are refreshed on every return to this screen, so changes made
     * on screens opened from here show up without rebuilding the layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initButtonState();
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        // 1 shows the settings icon, which opens DeviceSetActivity with the same FROM value; 2 the
        // edit icon (below); any other value shows no icon.
        switch (right_image_state) {
            case 1:
                setRightButtonClick(R.drawable.set_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FROM, from);
                        forward(DeviceSetActivity.class, bundle);
                    }
                });
                break;
            // 2 (opened from the scene screens, or back from a scene set up in button-list mode)
            // shows the edit icon, which opens the panel's button list.
            case 2:
                setRightButtonClick(R.drawable.edit_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forward(ButtonListActivity.class);
                    }
                });
                break;
            // 0, the default when the extra is missing, leaves the right button unset.
            case 0:
                break;
        }

        // Loads the panel here if initData has not set it yet, so getDeviceName is never called on
        // null.
        if (panel == null) {
            panel = (Panel) new PublicManager().GET_CURRENT_DEVICE();
        }
        setTitle(panel.getDeviceName());
    }

    @Override
    public void initData() {
        // Missing extras default to null, false, 0 and false: no edit buttons, no title icon, and
        // key presses disabled.
        from = getIntent().getStringExtra(FROM);
        showedit = getIntent().getBooleanExtra(SHOW_EDIT, false);
        right_image_state = getIntent().getIntExtra(RIGHT_IMAGE_STATE, 0);
        can_longclick = getIntent().getBooleanExtra(CAN_LONGCLICK, false);

        // The panel is loaded before initLayout because the layout is chosen from its type.
        panel = (Panel) new PublicManager().GET_CURRENT_DEVICE();
        currentArea = new PublicManager().GET_CURRENT_ROOM();
        buttons = panel.getButtons();
        publicManager = new PublicManager();
        // Builds views and listeners once; initButtonState, run later from onResume, relies on the
        // views assigned here.
        initLayout();
        IxvizoEuApp.getInstance().setButtonList(false);
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        super.dataChangeHander(tag, b);
        switch (tag) {
            // Tag 13 closes this screen; all other tags are left to the base handler called above.
            case 13:
                finish();
                break;
        }
    }

    /**
     * Runs a pie slice's local action (num 4 to 7 from selectPosition) as a button press. On a
     * PanelEuScene, adjustButtonClickEventNum maps num to the list index of the button to press,
     * and the result is copied into a final local so the command closure can capture it. Success
     * is silent, a failed command shows cmdFailDialog with its code, and an outdated device gets a
     * dialog whose left button opens UpgradeListActivity.
     */
    private void setEightOutClick(final int num) {
        if (new PublicManager().IS_DEVICE_VERSION_LATEST(panel)) {
            final int finalNum;
            if (panel instanceof PanelEuScene) {
                finalNum = ((PanelEuScene) panel).adjustButtonClickEventNum(num);
            } else {
                finalNum = num;
            }
            sendCmd(new com.ixvizo.eu.callback.RunAction() {
                @Override
                public void run(CmdMsgCallback callback) throws Exception {
                    // finalNum indexes panel.getButtons(), so the adjusted number must fall inside
                    // the list or get throws.
                    new PublicManager().SEND_PANEL_BUTTON_CLICK(panel.getButtons().get(finalNum), callback);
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
        } else {
            CommonDialog dialog = new CommonDialog(PanelActivity.this, R.string.please_upgrade_device_before_use, R.string.set, R.string.cancel);
            dialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                @Override
                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                    forward(UpgradeListActivity.class);
                }
            });
            dialog.createDialog().show();
        }
    }

    /**
     * Presses a scene key by index into panel.getButtons(). If the key already has a scene, the
     * press is sent and only failures are reported. If not, and the installer check does not block
     * it, the user is offered scene setup. num comes from getButtonNo in onClick, so the list is
     * expected to hold each button at the index equal to its number.
     */
    public void setClick(final int num) {
        if (new PublicManager().IS_DEVICE_VERSION_LATEST(panel)) {
            if (new PublicManager().IS_BUTTON_HAS_SETED(panel.getButtons().get(num))) {
                sendCmd(new com.ixvizo.eu.callback.RunAction() {
                    @Override
                    public void run(CmdMsgCallback callback) throws Exception {
                        new PublicManager().SEND_PANEL_BUTTON_CLICK(panel.getButtons().get(num), callback);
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
            } else {
                // When IS_INSTALLER_HAS_MANAGER is true only a tip is shown and no scene setup
                // starts.
                if (new PublicManager().IS_INSTALLER_HAS_MANAGER()){
                    new CommonDialog(PanelActivity.this, R.string.tip_already_created_manager, R.string.ok).createDialog().show();
                }else {
                    CommonDialog commonDialog = new CommonDialog(PanelActivity.this, R.string.button_list_dialog_text1, R.string.button_list_dialog_text2, R.string.cancel);
                    commonDialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                            // The copy flag is cleared before SET_SCENE; setEditSceneClick later
                            // reads it to decide whether to pass IS_COPY, so a fresh setup here
                            // leads to no IS_COPY unless the flag is set again elsewhere.
                            panel.getButtons().get(num).setCopyFromModule(false);
                            panel.getButtons().get(num).SET_SCENE();
                            Bundle b = new Bundle();
                            b.putInt(common.BUTTONPOSITION, num);
                            forward(SetButtonActivity.class, b);
                        }
                    }).createDialog().show();
                }
            }
        } else {
            // Same upgrade prompt as setEightOutClick, shown instead of any command when the
            // device version is not the latest.
            final CommonDialog dialog = new CommonDialog(PanelActivity.this, R.string.please_upgrade_device_before_use, R.string.set, R.string.cancel);
            dialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                @Override
                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                    forward(UpgradeListActivity.class);
                }
            });
            dialog.createDialog().show();
        }
    }

    /**
     * Sends the press without checking whether a scene is set, unlike setClick; onClick routes
     * button numbers 0 and 1 here.
     */
    public void setOnOffClick(final int num) {
        if (new PublicManager().IS_DEVICE_VERSION_LATEST(panel)) {
            sendCmd(new com.ixvizo.eu.callback.RunAction() {
                @Override
                public void run(CmdMsgCallback callback) throws Exception {
                    new PublicManager().SEND_PANEL_BUTTON_CLICK(panel.getButtons().get(num), callback);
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
        } else {
            final CommonDialog dialog = new CommonDialog(PanelActivity.this, R.string.please_upgrade_device_before_use, R.string.set, R.string.cancel);
            dialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                @Override
                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                    forward(UpgradeListActivity.class);
                }
            });
            dialog.createDialog().show();
        }
    }

    /**
     * Opens scene setup for button num directly, without the version or is-set checks of setClick,
     * and does nothing unless can_longclick is true. selectPosition calls it with num minus 8, so
     * pie long presses 8 to 11 set up buttons 0 to 3.
     */
    public void setLongClick(int num) {
        if (can_longclick){
            if (new PublicManager().IS_INSTALLER_HAS_MANAGER()){
                new CommonDialog(PanelActivity.this, R.string.tip_already_created_manager, R.string.ok).createDialog().show();
            }else {
                panel.getButtons().get(num).setCopyFromModule(false);
                panel.getButtons().get(num).SET_SCENE();
                Bundle b = new Bundle();
                b.putInt(common.BUTTONPOSITION, num);
                forward(SetButtonActivity.class, b);
            }
        }
    }

    /**
     * Edits the scene of a key. For a key with a scene and no installer block, it first sends the
     * key press. Only when that succeeds does it gather the room's devices and the sensor list,
     * pass them with the button to getButtonTriggerActionIfttts, and open CustomSceneActivity in
     * edit mode. A key without a scene gets the same setup offer as setClick, and an outdated
     * device gets the upgrade prompt.
     */
    public void setEditSceneClick(final int num) {
        if (new PublicManager().IS_DEVICE_VERSION_LATEST(panel)) {
            if (new PublicManager().IS_BUTTON_HAS_SETED(panel.getButtons().get(num))) {//按钮已经设置过场景
                if (new PublicManager().IS_INSTALLER_HAS_MANAGER()){
                    new CommonDialog(PanelActivity.this, R.string.tip_already_created_manager, R.string.ok).createDialog().show();
                }else {
                    sendCmd(new com.ixvizo.eu.callback.RunAction() {
                        @Override
                        public void run(CmdMsgCallback callback) throws Exception {
                            new PublicManager().SEND_PANEL_BUTTON_CLICK(panel.getButtons().get(num), callback);
                        }
                    }, new AppCmdCallback.Callback() {
                        @Override
                        public void success(int succode, String content, List<?> objects) {
                            // Holds clones of the room's devices; setSwitchState below is called
                            // on these clones, not on the elements of deviceList.
                            List<BaseControlDevice> devices = new ArrayList<>();

                            List<BaseControlDevice> deviceList = new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(true, (short) 0, (short) 0);
                            for (int i = 0; i < deviceList.size(); i++) {
                                BaseControlDevice device = null;
                                // A device whose clone throws CloneNotSupportedException is logged
                                // and left out of devices.
                                try {
                                    device = (BaseControlDevice) deviceList.get(i).clone();
                                    devices.add(device);
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }

                            }
                            // Drops sensors and panels and sets switch state 1 on every device
                            // that remains. i is stepped back after a removal so the element that
                            // shifts into slot i is checked too: for [light, sensor, panel, plug],
                            // removing the sensor at 1 moves the panel to 1, which is then
                            // removed, and the plug gets state 1.
                            for (int i = 0; i < devices.size(); i++) {
                                if (devices.get(i) instanceof Sensor || devices.get(i) instanceof Panel) {
                                    devices.remove(i);
                                    i--;
                                }else {
                                    devices.get(i).setSwitchState(1);
                                }
                            }
                            List<BaseControlDevice> sensorList = ListUtil.sortListBySkuAndName(DaylightUtil.obtainCanMotionSensor());


                            // Called on the shared publicManager field with the button at num and
                            // both lists, before CustomSceneActivity opens.
                            publicManager.getButtonTriggerActionIfttts(panel.getButtons().get(num), devices, sensorList);

                            // IS_EDIT is always true here; IS_COPY is added only when the button's
                            // copy flag is set, and is otherwise absent rather than false.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(CustomSceneActivity.IS_EDIT, true);
                            if (panel.getButtons().get(num).isCopyFromModule()){//是从之前已经创建好了的场景进行多沿用的
                                bundle.putBoolean(CustomSceneActivity.IS_COPY, true);
                            }

                            forward(CustomSceneActivity.class, bundle);
                        }

                        @Override
                        public void fail(int failcode, String content, List<?> objects) {
                            cmdFailDialog(failcode);
                        }
                    });
                }
            } else {//按钮没有设置过场景的时候
                CommonDialog commonDialog = new CommonDialog(PanelActivity.this, R.string.button_list_dialog_text1, R.string.button_list_dialog_text2, R.string.cancel);
                commonDialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                        panel.getButtons().get(num).setCopyFromModule(false);
                        panel.getButtons().get(num).SET_SCENE();
                        Bundle b = new Bundle();
                        b.putInt(common.BUTTONPOSITION, num);
                        forward(SetButtonActivity.class, b);
                    }
                }).createDialog().show();
            }
        } else {
            final CommonDialog dialog = new CommonDialog(PanelActivity.this, R.string.please_upgrade_device_before_use, R.string.set, R.string.cancel);
            dialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                @Override
                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                    forward(UpgradeListActivity.class);
                }
            });
            dialog.createDialog().show();
        }
    }

    /**
     * Maps a tapped view to a button number and dispatches it. Edit buttons return early into
     * setEditSceneClick; the pie layout's edit buttons pass fixed indices 0 to 3 instead of
     * reading button numbers. Key taps fall through to the bottom, which acts only when
     * can_longclick is true. A view not listed here leaves num at its previous value.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_two_one:
                // Each key takes the number of the button at that list position, so rl_four_three
                // uses whatever getButtonNo returns for buttons.get(2).
                num = buttons.get(0).getButtonNo();
                break;
            case R.id.rl_two_two:
                num = buttons.get(1).getButtonNo();
                break;
            case R.id.rl_four_one:
                num = buttons.get(0).getButtonNo();
                break;
            case R.id.rl_four_two:
                num = buttons.get(1).getButtonNo();
                break;
            case R.id.rl_four_three:
                num = buttons.get(2).getButtonNo();
                break;
            case R.id.btn_editscene_four_three:
                num = buttons.get(2).getButtonNo();
                setEditSceneClick(num);
                return;//编辑按钮不需要执行下面的点击事件
            case R.id.rl_four_four:
                num = buttons.get(3).getButtonNo();
                break;
            case R.id.btn_editscene_four_four:
                num = buttons.get(3).getButtonNo();
                setEditSceneClick(num);
                return;
            case R.id.rl_six_one:
                num = buttons.get(0).getButtonNo();
                break;
            case R.id.rl_six_two:
                num = buttons.get(1).getButtonNo();
                break;
            case R.id.rl_six_three:
                num = buttons.get(2).getButtonNo();
                break;
            case R.id.btn_editscene_six_three:
                num = buttons.get(2).getButtonNo();
                setEditSceneClick(num);
                return;
            case R.id.rl_six_four:
                num = buttons.get(3).getButtonNo();
                break;
            case R.id.btn_editscene_six_four:
                num = buttons.get(3).getButtonNo();
                setEditSceneClick(num);
                return;
            case R.id.rl_six_five:
                num = buttons.get(4).getButtonNo();
                break;
            case R.id.btn_editscene_six_five:
                num = buttons.get(4).getButtonNo();
                setEditSceneClick(num);
                return;
            case R.id.rl_six_six:
                num = buttons.get(5).getButtonNo();
                break;
            case R.id.btn_editscene_six_six:
                num = buttons.get(5).getButtonNo();
                setEditSceneClick(num);
                return;
            case R.id.btn_editscene_eight_one:
                setEditSceneClick(0);
                return;
            case R.id.btn_editscene_eight_two:
                setEditSceneClick(1);
                return;
            case R.id.btn_editscene_eight_four:
                setEditSceneClick(3);
                return;
            case R.id.btn_editscene_eight_three:
                setEditSceneClick(2);
                return;
        }
        // Numbers 0 and 1 go to setOnOffClick and all others to setClick. Example: on a four-key
        // panel, a tap on rl_four_three whose button number is 2 runs setClick(2), while
        // rl_four_one with number 0 runs setOnOffClick(0).
        if (can_longclick){
            if (num == 0 || num == 1){
                setOnOffClick(num);
            }else {
                setClick(num);
            }
        }
    }

    /**
     * Only scene keys start setup: four-key keys three and four, and six-key keys three to six;
     * long presses on other keys match no case. Returning true consumes every long press, so
     * Android does not follow it with onClick for the same press.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()){
            case R.id.rl_four_three:
                num = buttons.get(2).getButtonNo();
                setLongClick(num);
                break;
            case R.id.rl_four_four:
                num = buttons.get(3).getButtonNo();
                setLongClick(num);
                break;
            case R.id.rl_six_three:
                num = buttons.get(2).getButtonNo();
                setLongClick(num);
                break;
            case R.id.rl_six_four:
                num = buttons.get(3).getButtonNo();
                setLongClick(num);
                break;
            case R.id.rl_six_five:
                num = buttons.get(4).getButtonNo();
                setLongClick(num);
                break;
            case R.id.rl_six_six:
                num = buttons.get(5).getButtonNo();
                setLongClick(num);
                break;
        }
        return true;
    }

    /**
     * Turns a pie selection into a button number from 0 to 15. (position + 1) % 4 picks the column
     * and the two flags pick the band: short with isview gives 0 to 3, short without gives 4 to 7,
     * long with isview 8 to 11, and long without 12 to 15. Example: position 0, short, isview
     * gives (0 + 1) % 4 = 1, so num 1, while position 3 gives 0. Positions four apart, such as 0
     * and 4, map to the same number.
     */
    @Override
    public void selectPosition(int position, PieView pieview, boolean isview, boolean isLongClick) {
        // This local shadows the num field, which this method leaves unchanged.
        int num = 0;
        switch ((position + 1) % 4) {
            case 0:
                if (isLongClick){
                    num = isview ? 8 : 12;
                }else {
                    num = isview ? 0 : 4;
                }
                break;
            case 1:
                if (isLongClick){
                    num = isview ? 9 : 13;
                }else {
                    num = isview ? 1 : 5;
                }
                break;
            case 2:
                if (isLongClick){
                    num = isview ? 10 : 14;
                }else {
                    num = isview ? 2 : 6;
                }
                break;
            case 3:
                if (isLongClick){
                    num = isview ? 11 :15;
                }else {
                    num = isview ? 3 : 7;
                }
                break;
        }

        // Below 4 goes through setClick, 4 to 7 to setEightOutClick, 8 to 11 to setLongClick on
        // buttons 0 to 3, and 12 to 15 does nothing; with can_longclick false nothing is sent or
        // logged.
        if (can_longclick){
            if (num < 4){
                setClick(num);
            }else if (num < 8){//本地控制8路
                setEightOutClick(num);
            }else if (num < 12){//设置场景8路
                setLongClick(num-8);
            }

            // The log reads the slice at position from pieview's list, so position has to be a
            // valid index there.
            Log.e("fgq", "========num: " + num + "    ======name: " + pieview.getList().get(position).name + "     ====isview " + isview + "   =====isLongClick: " + isLongClick);
        }
    }

    /**
     * Refreshes the on-screen state from buttons, using the views initLayout assigned for the same
     * panel type. Labels are placed by each button's getButtonNo, so list order does not matter
     * for them, while dots and edit buttons read fixed list positions. The first matching
     * instanceof branch wins, so the two-, four- and six-key types are tested before PanelEuScene.
     */
    public void initButtonState() {
        if (panel instanceof PanelEuScene2Keys) {
            if (ListUtil.isNotEmpty(buttons)) {//只要设置过场景 就要在面板上显示其名字
                for (com.ixvizo.sdk.model.Button button : buttons) {
                    int position = button.getButtonNo();
                    if (position == 0) {
                        mtv_two_one.setText(button.getName());
                    } else if (position == 1) {
                        mtv_two_two.setText(button.getName());
                    }
                }
            }

        } else if (panel instanceof PanelEuScene4Keys) {
            if (ListUtil.isNotEmpty(buttons)) {//只要设置过场景 就要在面板上显示其名字
                for (com.ixvizo.sdk.model.Button button : buttons) {
                    int position = button.getButtonNo();
                    if (position == 0) {
                        mtv_four_one.setText(button.getName());
                    } else if (position == 1) {
                        mtv_four_two.setText(button.getName());
                    } else if (position == 2) {
                        mtv_four_three.setText(button.getName());
                    } else if (position == 3) {
                        mtv_four_four.setText(button.getName());
                    }
                }
            }


            // Needs at least four buttons, or get(2) and get(3) throw IndexOutOfBoundsException.
            // Dot one marks key three and dot two key four. A key whose scene is not set has
            // neither its dot nor its edit button touched, so both keep their layout defaults.
            if (publicManager.IS_BUTTON_HAS_SETED(buttons.get(2))) {
                miv_dot_four_one.setImageResource(R.drawable.circle_s_blue);
                btneditscenefourthree.setVisibility(showedit ? View.VISIBLE : View.GONE);
            }
            if (publicManager.IS_BUTTON_HAS_SETED(buttons.get(3))) {
                miv_dot_four_two.setImageResource(R.drawable.circle_s_blue);
                btneditscenefourfour.setVisibility(showedit ? View.VISIBLE : View.GONE);
            }

        } else if (panel instanceof PanelEuScene6Keys) {
            if (ListUtil.isNotEmpty(buttons)) {//只要设置过场景 就要在面板上显示其名字
                for (com.ixvizo.sdk.model.Button button : buttons) {
                    int position = button.getButtonNo();
                    if (position == 0) {
                        mtv_six_one.setText(button.getName());
                    } else if (position == 1) {
                        mtv_six_two.setText( button.getName());
                    } else if (position == 2) {
                        mtv_six_three.setText(button.getName());
                    } else if (position == 3) {
                        mtv_six_four.setText(button.getName());
                    } else if (position == 4) {
                        mtv_six_five.setText(button.getName());
                    } else if (position == 5) {
                        mtv_six_six.setText(button.getName());
                    }
                }
            }

            // Needs six buttons; dots one to four and their edit buttons stand for keys three to
            // six.
            if (publicManager.IS_BUTTON_HAS_SETED(buttons.get(2))) {
                miv_dot_six_one.setImageResource(R.drawable.circle_s_blue);
                btneditscenesixthree.setVisibility(showedit ? View.VISIBLE : View.GONE);
            }
            if (publicManager.IS_BUTTON_HAS_SETED(buttons.get(3))) {
                miv_dot_six_two.setImageResource(R.drawable.circle_s_blue);
                btneditscenesixfour.setVisibility(showedit ? View.VISIBLE : View.GONE);
            }
            if (publicManager.IS_BUTTON_HAS_SETED(buttons.get(4))) {
                miv_dot_six_three.setImageResource(R.drawable.circle_s_blue);
                btneditscenesixfive.setVisibility(showedit ? View.VISIBLE : View.GONE);
            }
            if (publicManager.IS_BUTTON_HAS_SETED(buttons.get(5))) {
                miv_dot_six_four.setImageResource(R.drawable.circle_s_blue);
                btneditscenesixsix.setVisibility(showedit ? View.VISIBLE : View.GONE);
            }


        } else if (panel instanceof PanelEuScene) {
            // Slices are added in the list order of buttons, not by number, so a slice's position
            // in selectPosition is its index here; buttons numbered outside 0 to 7 add no slice.
            List<PieView.Data> list = new ArrayList<>();
            if (ListUtil.isNotEmpty(buttons)) {//只要设置过场景 就要在面板上显示其名字
                for (com.ixvizo.sdk.model.Button button : buttons) {
                    int position = button.getButtonNo();

                    if (position == 0) {
                        tvscene1.setText(button.getName());
                        // Only button 0 gets the circle drawables; buttons 1 to 7 use fault_icon
                        // for both states.
                        list.add(new PieView.Data(button.getName(), R.drawable.circle_s_blue,R.drawable.circle_s_grey));
                    } else if (position == 1) {
                        tvscene2.setText(button.getName());
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon,R.drawable.fault_icon));
                    } else if (position == 2) {
                        tvscene3.setText(button.getName());
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon,R.drawable.fault_icon));
                    } else if (position == 3) {
                        tvscene4.setText(button.getName());
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon,R.drawable.fault_icon));
                    } else if (position == 4) {
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon,R.drawable.fault_icon));
                    } else if (position == 5) {
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon,R.drawable.fault_icon));
                    } else if (position == 6) {
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon,R.drawable.fault_icon));
                    } else if (position == 7) {
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon,R.drawable.fault_icon));
                    }
                }
            }

            // Replaces the pie's data on every resume, even when the list is empty.
            pv.setList(list);

            // Needs four buttons; only the first four keys have a dot and an edit button, and keys
            // 4 to 7 have neither.
            if (publicManager.IS_BUTTON_HAS_SETED(buttons.get(0))) {//场景1已设置
                miv_dot_eight_one.setImageResource(R.drawable.circle_s_blue);
                btneditsceneeightone.setVisibility(showedit ? View.VISIBLE : View.GONE);
            }
            if (publicManager.IS_BUTTON_HAS_SETED(buttons.get(1))) {
                miv_dot_eight_two.setImageResource(R.drawable.circle_s_blue);
                btneditsceneeighttwo.setVisibility(showedit ? View.VISIBLE : View.GONE);
            }
            if (publicManager.IS_BUTTON_HAS_SETED(buttons.get(2))) {
                miv_dot_eight_three.setImageResource(R.drawable.circle_s_blue);
                btneditsceneeightthree.setVisibility(showedit ? View.VISIBLE : View.GONE);
            }
            if (publicManager.IS_BUTTON_HAS_SETED(buttons.get(3))) {
                miv_dot_eight_four.setImageResource(R.drawable.circle_s_blue);
                btneditsceneeightfour.setVisibility(showedit ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Inflates the layout that matches the panel type into fl_container and caches its views.
     * Views of the other types stay null; initButtonState tests the same types in the same order,
     * so it only touches the views set here. A panel of none of these types leaves the container
     * empty and registers no listeners.
     */
    public void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (panel instanceof PanelEuScene2Keys) {
            // Both two-key keys get long-click listeners, though onLongClick has no case for them
            // and just consumes the press.
            inflater.inflate(R.layout.panel_two, fl_container);
            findViewById(R.id.rl_two_one).setOnClickListener(this);
            findViewById(R.id.rl_two_two).setOnClickListener(this);
            findViewById(R.id.rl_two_one).setOnLongClickListener(this);
            findViewById(R.id.rl_two_two).setOnLongClickListener(this);

            mtv_two_one = (MarqueTextView) findViewById(R.id.tv_two_one);
            mtv_two_two = (MarqueTextView) findViewById(R.id.tv_two_two);

        } else if (panel instanceof PanelEuScene4Keys) {
            inflater.inflate(R.layout.panel_four, fl_container);
            findViewById(R.id.rl_four_one).setOnClickListener(this);
            findViewById(R.id.rl_four_two).setOnClickListener(this);
            findViewById(R.id.rl_four_three).setOnClickListener(this);
            findViewById(R.id.rl_four_four).setOnClickListener(this);
            findViewById(R.id.rl_four_one).setOnLongClickListener(this);
            findViewById(R.id.rl_four_two).setOnLongClickListener(this);
            findViewById(R.id.rl_four_three).setOnLongClickListener(this);
            findViewById(R.id.rl_four_four).setOnLongClickListener(this);

            miv_dot_four_one = (ImageView) findViewById(R.id.iv_dot_four_one);
            miv_dot_four_two = (ImageView) findViewById(R.id.iv_dot_four_two);
            mtv_four_one = (MarqueTextView) findViewById(R.id.tv_four_one);
            mtv_four_two = (MarqueTextView) findViewById(R.id.tv_four_two);
            mtv_four_three = (MarqueTextView) findViewById(R.id.tv_four_three);
            mtv_four_four = (MarqueTextView) findViewById(R.id.tv_four_four);
            mtveditfourthree = (TextView) findViewById(R.id.tv_edit_four_three);
            mtveditfourfour = (TextView) findViewById(R.id.tv_edit_four_four);
            // Only keys three and four have edit buttons; keys one and two have none.
            btneditscenefourthree = (Button) findViewById(R.id.btn_editscene_four_three);
            btneditscenefourfour = (Button) findViewById(R.id.btn_editscene_four_four);
            btneditscenefourthree.setOnClickListener(this);
            btneditscenefourfour.setOnClickListener(this);

        } else if (panel instanceof PanelEuScene6Keys) {
            inflater.inflate(R.layout.panel_six, fl_container);
            findViewById(R.id.rl_six_one).setOnClickListener(this);
            findViewById(R.id.rl_six_two).setOnClickListener(this);
            findViewById(R.id.rl_six_three).setOnClickListener(this);
            findViewById(R.id.rl_six_four).setOnClickListener(this);
            findViewById(R.id.rl_six_five).setOnClickListener(this);
            findViewById(R.id.rl_six_six).setOnClickListener(this);
            findViewById(R.id.rl_six_one).setOnLongClickListener(this);
            findViewById(R.id.rl_six_two).setOnLongClickListener(this);
            findViewById(R.id.rl_six_three).setOnLongClickListener(this);
            findViewById(R.id.rl_six_four).setOnLongClickListener(this);
            findViewById(R.id.rl_six_five).setOnLongClickListener(this);
            findViewById(R.id.rl_six_six).setOnLongClickListener(this);

            miv_dot_six_one = (ImageView) findViewById(R.id.iv_dot_six_one);
            miv_dot_six_two = (ImageView) findViewById(R.id.iv_dot_six_two);
            miv_dot_six_three = (ImageView) findViewById(R.id.iv_dot_six_three);
            miv_dot_six_four = (ImageView) findViewById(R.id.iv_dot_six_four);
            mtv_six_one = (MarqueTextView) findViewById(R.id.tv_six_one);
            mtv_six_two = (MarqueTextView) findViewById(R.id.tv_six_two);
            mtv_six_three = (MarqueTextView) findViewById(R.id.tv_six_three);
            mtv_six_four = (MarqueTextView) findViewById(R.id.tv_six_four);
            mtv_six_five = (MarqueTextView) findViewById(R.id.tv_six_five);
            mtv_six_six = (MarqueTextView) findViewById(R.id.tv_six_six);
            mtveditsixthree = (TextView) findViewById(R.id.tv_edit_six_three);
            mtveditsixfour = (TextView) findViewById(R.id.tv_edit_six_four);
            mtveditsixfive = (TextView) findViewById(R.id.tv_edit_six_five);
            mtveditsixsix = (TextView) findViewById(R.id.tv_edit_six_six);
            btneditscenesixthree = (Button) findViewById(R.id.btn_editscene_six_three);
            btneditscenesixfour = (Button) findViewById(R.id.btn_editscene_six_four);
            btneditscenesixfive = (Button) findViewById(R.id.btn_editscene_six_five);
            btneditscenesixsix = (Button) findViewById(R.id.btn_editscene_six_six);

            btneditscenesixthree.setOnClickListener(this);
            btneditscenesixfour.setOnClickListener(this);
            btneditscenesixfive.setOnClickListener(this);
            btneditscenesixsix.setOnClickListener(this);

        } else if (panel instanceof PanelEuScene) {
            // No rl_* key listeners here: the pie and its four edit buttons are the only inputs,
            // reaching selectPosition and onClick.
            inflater.inflate(R.layout.panel_eight, fl_container);

            pv = (PieView) findViewById(R.id.pickview);
            miv_dot_eight_one = (ImageView) findViewById(R.id.iv_dot_eight_one);
            miv_dot_eight_two = (ImageView) findViewById(R.id.iv_dot_eight_two);
            miv_dot_eight_three = (ImageView) findViewById(R.id.iv_dot_eight_three);
            miv_dot_eight_four = (ImageView) findViewById(R.id.iv_dot_eight_four);
            tvscene1 = (MarqueTextView) findViewById(R.id.tv_scene1);
            tvscene2 = (MarqueTextView) findViewById(R.id.tv_scene2);
            tvscene3 = (MarqueTextView) findViewById(R.id.tv_scene3);
            tvscene4 = (MarqueTextView) findViewById(R.id.tv_scene4);
            mtvediteightone = (TextView) findViewById(R.id.tv_edit_eight_one);
            mtvediteighttwo = (TextView) findViewById(R.id.tv_edit_eight_two);
            mtvediteightthree = (TextView) findViewById(R.id.tv_edit_eight_three);
            mtvediteightfour = (TextView) findViewById(R.id.tv_edit_eight_four);
            btneditsceneeightone = (Button) findViewById(R.id.btn_editscene_eight_one);
            btneditsceneeighttwo = (Button) findViewById(R.id.btn_editscene_eight_two);
            btneditsceneeightthree = (Button) findViewById(R.id.btn_editscene_eight_three);
            btneditsceneeightfour = (Button) findViewById(R.id.btn_editscene_eight_four);
            btneditsceneeightone.setOnClickListener(this);
            btneditsceneeighttwo.setOnClickListener(this);
            btneditsceneeightthree.setOnClickListener(this);
            btneditsceneeightfour.setOnClickListener(this);

            // Routes pie selections to selectPosition; without this, slice presses would do
            // nothing.
            pv.setOnItemSelectListener(this);

        }
    }
}
