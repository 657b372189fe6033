/*
 * Shows one scene panel from the user's device list and sends a panel button click command when
 * one of its keys is tapped. initData picks the panel by the "position" argument. initLayout
 * inflates a 2-, 4- or 6-key layout, or a pie layout for a plain PanelEuScene, into the container
 * and binds its views. initButtonNameState then writes the button names into those views. Taps
 * reach onClick for the keyed layouts, or selectPosition for the pie. They then go to setClick,
 * setOnOffClick or setEightOutClick, which first check the device version and then either send the
 * command through sendCmd or offer an upgrade dialog.
 */
package com.ixvizo.eu.fragment;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.UpgradeListActivity;
import com.ixvizo.eu.aty.base.BaseEuFragment;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.UserOperation;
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
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;

import java.util.ArrayList;
import java.util.List;

public class UserScenePanelFragment extends BaseEuFragment implements PieView.OnItemSelectListener {

    /**
     * Holds what inflate returns in initLayout; because a root is passed there, this is
     * fl_container itself, not the inflated child.
     */
    private View contextView;
    private FrameLayout fl_container;
    /**
     * The selected panel's buttons; onClick reads them by list position, while initButtonNameState
     * places them by button number.
     */
    private List<Button> buttons;
    private Panel panel;
    private List<BaseControlDevice> panels = new ArrayList<>(); //所有情景面板列表
    private List<Panel> panelsPanel = new ArrayList<>(); //所有情景面板列表
    private ImageView miv_dot_four_one;
    private ImageView miv_dot_four_two;
    private ImageView miv_dot_six_one;
    private ImageView miv_dot_six_two;
    private ImageView miv_dot_six_three;
    private ImageView miv_dot_six_four;
    private ImageView miv_dot_eight_one;
    private ImageView miv_dot_eight_two;
    private ImageView miv_dot_eight_three;
    private ImageView miv_dot_eight_four;
    private MarqueTextView tvscene1, tvscene2, tvscene3, tvscene4;
    private PieView pv;
    private MarqueTextView mtv_six_one;
    private MarqueTextView mtv_six_two;
    private MarqueTextView mtv_six_three;
    private MarqueTextView mtv_six_four;
    private MarqueTextView mtv_six_five;
    private MarqueTextView mtv_six_six;
    private MarqueTextView mtv_two_one;
    private MarqueTextView mtv_two_two;
    private MarqueTextView mtv_four_one;
    private MarqueTextView mtv_four_two;
    private MarqueTextView mtv_four_three;
    private MarqueTextView mtv_four_four;
    /**
     * Button number last chosen in onClick; selectPosition uses its own local of the same name
     * instead.
     */
    private int num;

    @Override
    protected View initFragmentView() {
        // Inflated without a parent; fl_container is the host into which initLayout later inflates
        // the panel-specific layout.
        View view = getInflater().inflate(R.layout.fragment_user_scene_panel, null);
        fl_container = view.findViewById(R.id.fl_container);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        panels = UserOperation.getUserDevice();
        int position = getArguments().getInt("position");
        for (BaseControlDevice baseControlDevice : panels) {
            // Every device is cast to Panel, so a non-Panel entry throws ClassCastException here;
            // the order matches panels, so "position" indexes both lists alike.
            panelsPanel.add((Panel) baseControlDevice);
        }
        // The "position" argument must lie within the list, otherwise get throws
        // IndexOutOfBoundsException.
        panel = panelsPanel.get(position);
        buttons = panel.getButtons();
        // initLayout must run first: it binds the text, dot and pie views that initButtonNameState
        // writes to, and those fields stay null until then.
        initLayout();
        initButtonNameState();
        setHasload(true);
    }

    @Override
    public void initEvent() {

    }

    /**
     * Sends a click for pie slots 4–7 of an eight-way panel; selectPosition is the only caller.
     */
    private void setEightOutClick(int num) {
        if (new PublicManager().IS_DEVICE_VERSION_LATEST(panel)) {
            // A PanelEuScene passes the number through adjustButtonClickEventNum; other panels use
            // it unchanged. The result is then used as a list index into getButtons(). It is
            // copied into a final local so the anonymous RunAction can capture it.
            final int finalNum = (panel instanceof PanelEuScene) ? ((PanelEuScene) panel).adjustButtonClickEventNum(num) : (num);

            // sendCmd runs the action with a callback; success needs no UI change, and any failure
            // code is shown through cmdFailDialog.
            sendCmd(new RunAction() {
                @Override
                public void run(CmdMsgCallback callback) throws Exception {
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
            // Outdated device: nothing is sent; the dialog's left button (the "set" label) opens
            // UpgradeListActivity.
            new CommonDialog(getContext(),
                    R.string.please_upgrade_device_before_use, R.string.set, R.string.cancel).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                @Override
                public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                    forward(UpgradeListActivity.class);
                }
            }).createDialog().show();
        }
    }


    /**
     * Sends a click for a button number on a device with current firmware. onClick uses it for
     * numbers other than 0 and 1, and selectPosition for numbers 0–3.
     */
    private void setClick(int num) {
        if (new PublicManager().IS_DEVICE_VERSION_LATEST(panel)) {
            sendCmd(new RunAction() {
                @Override
                public void run(CmdMsgCallback callback) throws Exception {
                    // num is used as an index, so number 3 sends getButtons().get(3); this relies
                    // on list position matching button number, and an index at or past the list
                    // size throws inside run.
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
            new CommonDialog(getContext(),
                    R.string.please_upgrade_device_before_use, R.string.set, R.string.cancel).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                @Override
                public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                    forward(UpgradeListActivity.class);
                }
            }).createDialog().show();
        }
    }

    /**
     * Same version check and send as setClick; onClick routes button numbers 0 and 1 here.
     */
    public void setOnOffClick(final int num) {
        if (new PublicManager().IS_DEVICE_VERSION_LATEST(panel)) {
            sendCmd(new RunAction() {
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
            new CommonDialog(getContext(),
                    R.string.please_upgrade_device_before_use, R.string.set, R.string.cancel).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                @Override
                public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                    forward(UpgradeListActivity.class);
                }
            }).createDialog().show();
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped key to a button number through its list position, e.g. rl_four_three
        // reads buttons.get(2).getButtonNo(); the list must hold at least as many entries as the
        // layout has keys.
        switch (v.getId()) {
            case R.id.rl_six_one:
                num = buttons.get(0).getButtonNo();
                break;
            case R.id.rl_six_two:
                num = buttons.get(1).getButtonNo();
                break;
            case R.id.rl_six_three:
                num = buttons.get(2).getButtonNo();
                break;
            case R.id.rl_six_four:
                num = buttons.get(3).getButtonNo();
                break;
            case R.id.rl_six_five:
                num = buttons.get(4).getButtonNo();
                break;
            case R.id.rl_six_six:
                num = buttons.get(5).getButtonNo();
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
            case R.id.rl_four_four:
                num = buttons.get(3).getButtonNo();
                break;
            case R.id.rl_two_one:
                num = buttons.get(0).getButtonNo();
                break;
            case R.id.rl_two_two:
                num = buttons.get(1).getButtonNo();
                break;
            // An id not listed leaves the field num holding its previous value.
            default:
                break;
        }
        // Numbers 0 and 1 go to setOnOffClick and all others to setClick; both end up sending
        // getButtons().get(num).
        if (num == 0 || num == 1) {
            setOnOffClick(num);
        } else {
            setClick(num);
        }

    }

    /**
     * Turns a pie selection into a button event number, then sends it. The column comes from
     * position; the block comes from whether the view part was hit and from a long press.
     */
    @Override
    public void selectPosition(int position, PieView pieView, boolean isview, boolean isLongClick) {
        int num = 0;
        // (position + 1) % 4 gives the column c: position 0→1, 1→2, 2→3, 3→0, and 4–7 wrap the
        // same way. Each case yields c for a short view hit, c+4 for a short non-view hit, c+8 for
        // a long view hit and c+12 for a long non-view hit. Example: position 2, short, not view →
        // c=3 → num 7 → setEightOutClick(7).
        switch ((position + 1) % 4) {
            case 0:
                if (isLongClick) {
                    if (isview) {
                        num = 8;
                    } else {
                        num = 12;
                    }
                } else {
                    if (isview) {
                        num = 0;
                    } else {
                        num = 4;
                    }

                }
                break;
            case 1:
                if (isLongClick) {
                    if (isview) {
                        num = 9;
                    } else {
                        num = 13;
                    }
                } else {
                    if (isview) {
                        num = 1;
                    } else {
                        num = 5;
                    }
                }
                break;
            case 2:
                if (isLongClick) {
                    if (isview) {
                        num = 10;
                    } else {
                        num = 14;
                    }
                } else {
                    if (isview) {
                        num = 2;
                    } else {
                        num = 6;
                    }
                }
                break;
            case 3:
                if (isLongClick) {
                    if (isview) {
                        num = 11;
                    } else {
                        num = 15;
                    }
                } else {
                    if (isview) {
                        num = 3;
                    } else {
                        num = 7;
                    }
                }
                break;

            // Reached only for a negative position, since Java's % keeps the sign (position -2
            // gives -1); num then stays 0.
            default:
                break;
        }
        // 0–3 go to setClick and 4–7 to setEightOutClick; long-press values 8–15 send nothing and
        // are only logged below.
        if (num < 4) {
            setClick(num);
        } else if (num < 8) {
            setEightOutClick(num);
        }
        // Reads the pie list at position, so an out-of-range position throws here, after any
        // command has already been dispatched.
        Log.e("fgq", "user端========num: " + num + "    ======name: " + pieView.getList().get(position).name + "     ====isview " + isview + "   =====isLongClick: " + isLongClick);
    }


    /**
     * Fills the labels of the layout that initLayout inflated and hides its dot images; a panel of
     * none of the four types is left untouched.
     */
    public void initButtonNameState() {
        // The keyed types are tested before the plain PanelEuScene, so if a keyed type is also a
        // PanelEuScene, its own branch still wins.
        if (panel instanceof PanelEuScene2Keys) {
            if (ListUtil.isNotEmpty(buttons)) {
                for (Button button : buttons) {
                    // Names are placed by button number, not list order; a number outside the
                    // layout's key range is skipped, and an empty list leaves the labels as
                    // inflated.
                    int num = button.getButtonNo();
                    if (num == 0) {
                        mtv_two_one.setText(button.getName());
                    } else if (num == 1) {
                        mtv_two_two.setText(button.getName());
                    }
                }
            }

        } else if (panel instanceof PanelEuScene4Keys) {
            if (ListUtil.isNotEmpty(buttons)) {
                for (Button button : buttons) {
                    int num = button.getButtonNo();
                    if (num == 0) {
                        mtv_four_one.setText(button.getName());
                    } else if (num == 1) {
                        mtv_four_two.setText(button.getName());
                    } else if (num == 2) {
                        mtv_four_three.setText(button.getName());
                    } else if (num == 3) {
                        mtv_four_four.setText(button.getName());
                    }
                }
            }
            // The dots are hidden whether or not any names were found; the 2-key layout binds no
            // dot views, so its branch sets none.
            miv_dot_four_one.setVisibility(View.GONE);
            miv_dot_four_two.setVisibility(View.GONE);
        } else if (panel instanceof PanelEuScene6Keys) {
            if (ListUtil.isNotEmpty(buttons)) {
                for (Button button : buttons) {
                    int num = button.getButtonNo();
                    if (num == 0) {
                        mtv_six_one.setText(button.getName());
                    } else if (num == 1) {
                        mtv_six_two.setText(button.getName());
                    } else if (num == 2) {
                        mtv_six_three.setText(button.getName());
                    } else if (num == 3) {
                        mtv_six_four.setText(button.getName());
                    } else if (num == 4) {
                        mtv_six_five.setText(button.getName());
                    } else if (num == 5) {
                        mtv_six_six.setText(button.getName());
                    }
                }
            }
            miv_dot_six_one.setVisibility(View.GONE);
            miv_dot_six_two.setVisibility(View.GONE);
            miv_dot_six_three.setVisibility(View.GONE);
            miv_dot_six_four.setVisibility(View.GONE);
        } else if (panel instanceof PanelEuScene) {
            // Pie entries are added in buttons list order, so slice order follows the list, not
            // the button number; only number 0 gets the circle drawables, 1–7 get fault_icon, and
            // other numbers are left out.
            List<PieView.Data> list = new ArrayList<>();
            if (ListUtil.isNotEmpty(buttons)) {
                for (Button button : buttons) {
                    int num = button.getButtonNo();
                    if (num == 0) {
                        // Only numbers 0–3 also have a plain text label; 4–7 appear only as pie
                        // entries.
                        tvscene1.setText(button.getName());
                        list.add(new PieView.Data(button.getName(), R.drawable.circle_s_blue, R.drawable.circle_s_grey));
                    } else if (num == 1) {
                        tvscene2.setText(button.getName());
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon, R.drawable.fault_icon));
                    } else if (num == 2) {
                        tvscene3.setText(button.getName());
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon, R.drawable.fault_icon));
                    } else if (num == 3) {
                        tvscene4.setText(button.getName());
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon, R.drawable.fault_icon));
                    } else if (num == 4) {
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon, R.drawable.fault_icon));
                    } else if (num == 5) {
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon, R.drawable.fault_icon));
                    } else if (num == 6) {
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon, R.drawable.fault_icon));
                    } else if (num == 7) {
                        list.add(new PieView.Data(button.getName(), R.drawable.fault_icon, R.drawable.fault_icon));
                    }
                }
            }
            // Set even when empty, which gives the pie an empty list rather than leaving it unset.
            pv.setList(list);
            miv_dot_eight_one.setVisibility(View.GONE);
            miv_dot_eight_two.setVisibility(View.GONE);
            miv_dot_eight_three.setVisibility(View.GONE);
            miv_dot_eight_four.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates the layout that matches the panel type into fl_container and binds the views that
     * initButtonNameState and onClick use.
     */
    public void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (panel instanceof PanelEuScene2Keys) {
            // inflate with a non-null root attaches the layout to fl_container and returns that
            // root, so findViewById here searches the newly added children.
            contextView = inflater.inflate(R.layout.panel_two, fl_container);
            // These keys go to onClick, whose switch must list each id registered here.
            contextView.findViewById(R.id.rl_two_one).setOnClickListener(this);
            contextView.findViewById(R.id.rl_two_two).setOnClickListener(this);
            mtv_two_one = contextView.findViewById(R.id.tv_two_one);
            mtv_two_two = contextView.findViewById(R.id.tv_two_two);

        } else if (panel instanceof PanelEuScene4Keys) {
            contextView = inflater.inflate(R.layout.panel_four, fl_container);
            contextView.findViewById(R.id.rl_four_one).setOnClickListener(this);
            contextView.findViewById(R.id.rl_four_two).setOnClickListener(this);
            contextView.findViewById(R.id.rl_four_three).setOnClickListener(this);
            contextView.findViewById(R.id.rl_four_four).setOnClickListener(this);
            miv_dot_four_one = contextView.findViewById(R.id.iv_dot_four_one);
            miv_dot_four_two = contextView.findViewById(R.id.iv_dot_four_two);
            mtv_four_one = contextView.findViewById(R.id.tv_four_one);
            mtv_four_two = contextView.findViewById(R.id.tv_four_two);
            mtv_four_three = contextView.findViewById(R.id.tv_four_three);
            mtv_four_four = contextView.findViewById(R.id.tv_four_four);

        } else if (panel instanceof PanelEuScene6Keys) {
            contextView = inflater.inflate(R.layout.panel_six, fl_container);
            contextView.findViewById(R.id.rl_six_one).setOnClickListener(this);
            contextView.findViewById(R.id.rl_six_two).setOnClickListener(this);
            contextView.findViewById(R.id.rl_six_three).setOnClickListener(this);
            contextView.findViewById(R.id.rl_six_four).setOnClickListener(this);
            contextView.findViewById(R.id.rl_six_five).setOnClickListener(this);
            contextView.findViewById(R.id.rl_six_six).setOnClickListener(this);
            miv_dot_six_one = contextView.findViewById(R.id.iv_dot_six_one);
            miv_dot_six_two = contextView.findViewById(R.id.iv_dot_six_two);
            miv_dot_six_three = contextView.findViewById(R.id.iv_dot_six_three);
            miv_dot_six_four = contextView.findViewById(R.id.iv_dot_six_four);
            mtv_six_one = contextView.findViewById(R.id.tv_six_one);
            mtv_six_two = contextView.findViewById(R.id.tv_six_two);
            mtv_six_three = contextView.findViewById(R.id.tv_six_three);
            mtv_six_four = contextView.findViewById(R.id.tv_six_four);
            mtv_six_five = contextView.findViewById(R.id.tv_six_five);
            mtv_six_six = contextView.findViewById(R.id.tv_six_six);
        } else if (panel instanceof PanelEuScene) {
            // The PanelEuScene test is last, so it only catches panels that none of the keyed
            // branches matched.
            contextView = inflater.inflate(R.layout.panel_eight, fl_container);
            pv = contextView.findViewById(R.id.pickview);
            miv_dot_eight_one = contextView.findViewById(R.id.iv_dot_eight_one);
            miv_dot_eight_two = contextView.findViewById(R.id.iv_dot_eight_two);
            miv_dot_eight_three = contextView.findViewById(R.id.iv_dot_eight_three);
            miv_dot_eight_four = contextView.findViewById(R.id.iv_dot_eight_four);
            tvscene1 = contextView.findViewById(R.id.tv_scene1);
            tvscene2 = contextView.findViewById(R.id.tv_scene2);
            tvscene3 = contextView.findViewById(R.id.tv_scene3);
            tvscene4 = contextView.findViewById(R.id.tv_scene4);
            // The pie layout registers no key listeners; its selections arrive through
            // selectPosition instead of onClick.
            pv.setOnItemSelectListener(this);
        }

    }

}
