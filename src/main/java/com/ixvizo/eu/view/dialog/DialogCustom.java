/*
 * Builds themed dialogs from a freshly inflated layout: a message dialog with up to three buttons
 * and a hint checkbox, an upgrade dialog that adds a detail text, a channel name and icon, and a
 * three-step plan, room and label picker. Builder collects texts, listeners and preset codes, and
 * each create method reads them once to fill and wire its layout. The picker keeps its step in
 * type and its choices as indices into the plans loaded from PublicManager, and refills one shared
 * labels list for whichever step is shown. Tab and row taps move between steps, and the save
 * callback receives the chosen label with the plan and room codes.
 */
package com.ixvizo.eu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.SelectLabelAdapter;
import com.ixvizo.eu.entity.ChannelEntity;
import com.ixvizo.eu.entity.SelectLabelEntity;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.util.StringFormatUtil;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.SceneModule;
import com.renvinix.znlib.common.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A Dialog built only through Builder; the class itself adds just the hint state constants and a
 * theme constructor.
 */
public class DialogCustom extends Dialog {

    /**
     * Passed as the which value to the hint listener when the checkbox becomes checked.
     */
    public static final int HINT_OPEN = 11;

    /**
     * Passed as the which value to the hint listener when the checkbox becomes unchecked.
     */
    public static final int HINT_CLOSE = 12;

    /**
     * Every create method passes R.style.app_customDialog as the theme.
     */
    public DialogCustom(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        /**
         * Supplies resource strings, the layout inflater and the picker adapter for every create
         * method.
         */
        private Context context;

        /**
         * Shown in dialog_desc_txt; when empty or null the create methods hide that view.
         */
        private String desc;

        /**
         * Only used when desc is also set; it is passed with desc to StringFormatUtil together
         * with the text_blue color.
         */
        private String keyWord;

        private String leftBtnText;

        private String rightBtnText;

        private String centerBtnText;

        /**
         * A non-empty value is what makes the create methods keep the hint checkbox and attach its
         * listener.
         */
        private String HintText;

        /**
         * Preset codes for the picker; createLabelSelectDialog applies a preset only when none of
         * the three equals "0", so "0" in any of them means no preset.
         */
        private String plancode = "0";
        private String roomcode = "0";
        private String labelcode = "0";

        /**
         * Each button listener is attached only when its button text is also set.
         */
        private DialogInterface.OnClickListener leftBtnClickListener;

        private DialogInterface.OnClickListener rightBtnClickListener;

        private DialogInterface.OnClickListener centerBtnClickListener;

        private DialogInterface.OnClickListener onCloseListener;

        /**
         * Called with HINT_OPEN or HINT_CLOSE as the which value each time the checkbox changes.
         */
        private DialogInterface.OnClickListener dialogHintListener;

        /**
         * Replaced by the plans from PublicManager in createLabelSelectDialog; positionPlan and
         * positionRoom index into this list and its rooms.
         */
        private List<SceneModule.ModulePlan> modulePlans = new ArrayList<>();
        /**
         * The single list shown by the picker; its rows are plans, rooms or labels depending on
         * type, and it is refilled in place for each step.
         */
        private List<SelectLabelEntity> labels = new ArrayList<>();

        /**
         * Current picker step, which decides what labels holds and what a row tap does: 1 plans, 2
         * rooms, 3 labels.
         */
        private int type = 1;

        /**
         * Index into modulePlans, or -1 while no plan is picked.
         */
        private int positionPlan = -1;
        /**
         * Index into the rooms of the plan at positionPlan, or -1; reset to -1 when a different
         * plan is picked.
         */
        private int positionRoom = -1;
        /**
         * Row index in the label list, counting the leading entry with code "0", or -1; reset to
         * -1 when the plan or room changes.
         */
        private int positionLabel = -1;

        /**
         * Codes already placed in the label list while it is built, seeded with "0" so each code
         * appears once.
         */
        private List<String> labelcodes = new ArrayList<>();

        /**
         * View references set by createLabelSelectDialog and read by its click handlers and by
         * setSelectData; they stay null until that method has run.
         */
        private RecyclerView recyclerview;
        private LinearLayout llplan;
        private LinearLayout llroom;
        private LinearLayout lllabel;

        /**
         * Step markers under the plan, room and label tabs; the handlers make one of them visible
         * for the current step.
         */
        private View view1;
        private View view2;
        private View view3;

        private SelectLabelAdapter adapter;

        /**
         * Read only by createUpgradeDialog for the channel name and icon.
         */
        private ChannelEntity channel;

        /**
         * Read only by createUpgradeDialog, which hides the detail view when this is not set.
         */
        private String detailText;
        /**
         * Only the context is taken here; everything else comes from the setters before a create
         * method is called.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog desc from resource
         */
        public Builder setDesc(int desc) {
            // The resource id is resolved at once through the builder's context and stored as
            // text.
            this.desc = (String) this.context.getText(desc);
            return this;
        }

        /**
         * Set the Dialog desc from String
         */
        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public String getKeyWord() {
            return keyWord;
        }

        /**
         * Unlike most setters this returns nothing, so it cannot be chained.
         */
        public void setKeyWord(String keyWord) {
            this.keyWord = keyWord;
        }

        /**
         * Set the Dialog left button text and listener
         */
        public Builder setLeftBtn(int leftText, OnClickListener listener) {
            // The text decides whether the left button is shown at all; a listener given with
            // empty text is never attached.
            this.leftBtnText = (String) this.context.getText(leftText);
            this.leftBtnClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog left button text and listener
         */
        public Builder setLeftBtn(String leftText, OnClickListener listener) {
            this.leftBtnText = leftText;
            this.leftBtnClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog right button text and listener
         */
        public Builder setRightBtn(int rightText, OnClickListener listener) {
            this.rightBtnText = (String) this.context.getText(rightText);
            this.rightBtnClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog right button text and listener
         */
        public Builder setRightBtn(String rightText, OnClickListener listener) {
            this.rightBtnText = rightText;
            this.rightBtnClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog center button text and listener
         */
        public Builder setCenterBtn(int centerText, OnClickListener listener) {
            this.centerBtnText = (String) this.context.getText(centerText);
            this.centerBtnClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog center button text and listener
         */
        public Builder setCenterBtn(String centerText, OnClickListener listener) {
            this.centerBtnText = centerText;
            this.centerBtnClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog hint checkbox text and listener
         */
        public Builder setHintBtn(int hintText, OnClickListener listener) {
            // The listener receives HINT_OPEN or HINT_CLOSE as its which value rather than a
            // button constant.
            this.HintText = (String) this.context.getText(hintText);
            this.dialogHintListener = listener;
            return this;
        }

        /**
         * Set the Dialog hint checkbox text and listener
         */
        public Builder setHintBtn(String hintText, OnClickListener listener) {
            this.HintText = hintText;
            this.dialogHintListener = listener;
            return this;
        }


        /**
         * An unset value makes createUpgradeDialog hide the detail view.
         */
        public void setDetailText(String detailText) {
            this.detailText = detailText;
        }

        /**
         * Its id picks the icon in createUpgradeDialog; a null channel leaves the name and icon
         * untouched.
         */
        public void setChannelEntity(ChannelEntity channelEntity) {
            this.channel = channelEntity;
        }

        /**
         * The codes are read only inside createLabelSelectDialog, so this must be called before it
         * for the preset to apply.
         */
        public void setPlanRoomLabelCode(String plancode,String roomcode,String labelcode) {
            this.plancode = plancode;
            this.roomcode = roomcode;
            this.labelcode = labelcode;
        }

        /**
         * Called from the picker's save button with the chosen label, plan and room codes.
         */
        private onSaveOnclickListerner onSaveOnclickListerner;

        /**
         * Attached only if set before createLabelSelectDialog runs; otherwise this code gives the
         * save button no click handler.
         */
        public Builder setSaveBtn(onSaveOnclickListerner onSaveOnclickListerner) {
            this.onSaveOnclickListerner = onSaveOnclickListerner;
            return this;
        }

        /**
         * Used only by the picker's close icon, which reports BUTTON_POSITIVE as the which value.
         */
        public Builder setCloseBtn(OnClickListener onCloseListener) {
            this.onCloseListener = onCloseListener;
            return this;
        }

        /**
         * Builds the message dialog: each text that is empty or null hides its view, and a
         * listener is attached only when both its text and the listener are set.
         */
        public DialogCustom create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DialogCustom dialog = new DialogCustom(context, R.style.app_customDialog);
            // Inflated without a parent; addContentView then supplies full width and wrap-content
            // height for it.
            View layout = inflater.inflate(R.layout.dialog_custom, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog desc
            if (!TextUtils.isEmpty(this.desc)) {
                StringFormatUtil enStr = null;
                // Highlighting is tried only with a keyword; with none, enStr stays null and the
                // plain desc is shown.
                if (!TextUtils.isEmpty(keyWord)) {
                    enStr = new StringFormatUtil(context, desc, keyWord, R.color.text_blue).fillColor();
                }
                if (enStr != null) {
                    ((TextView) layout.findViewById(R.id.dialog_desc_txt)).setText(enStr.getResult());
                } else {
                    ((TextView) layout.findViewById(R.id.dialog_desc_txt)).setText(desc);
                }
            } else {
                ((TextView) layout.findViewById(R.id.dialog_desc_txt)).setVisibility(View.GONE);
            }
            // set the left button
            if (!TextUtils.isEmpty(leftBtnText)) {
                ((Button) layout.findViewById(R.id.dialog_left_btn)).setText(leftBtnText);
                // With text but no listener the button is shown and has no click handler from this
                // code.
                if (leftBtnClickListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_left_btn)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // All three buttons report BUTTON_POSITIVE, so the which value cannot
                            // tell them apart; each button relies on its own listener field.
                            leftBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // A button with no text is GONE, so it also takes no space in the layout.
                layout.findViewById(R.id.dialog_left_btn).setVisibility(View.GONE);
            }
            // set the right button
            if (!TextUtils.isEmpty(rightBtnText)) {
                ((Button) layout.findViewById(R.id.dialog_right_btn)).setText(rightBtnText);
                if (rightBtnClickListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_right_btn)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            rightBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_right_btn).setVisibility(View.GONE);
            }
            // set the center button
            if (!TextUtils.isEmpty(centerBtnText)) {
                ((Button) layout.findViewById(R.id.dialog_center_btn)).setText(centerBtnText);
                if (centerBtnClickListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_center_btn)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            centerBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_center_btn).setVisibility(View.GONE);
            }

            // set the hint checkbox
            if (!TextUtils.isEmpty(HintText)) {
                // Without hint text the whole ll_ck row is hidden; with text but no listener the
                // checkbox still shows and toggles but reports nothing.
                if (dialogHintListener != null) {
                    ((CheckBox) layout.findViewById(R.id.ck_hint)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The which argument carries the new state: HINT_OPEN (11) when
                            // checked, HINT_CLOSE (12) when cleared.
                            dialogHintListener.onClick(dialog, isChecked ? HINT_OPEN : HINT_CLOSE);
                        }
                    });
                }
            } else {
                ((LinearLayout) layout.findViewById(R.id.ll_ck)).setVisibility(View.GONE);
            }
            // The content is set after all views are filled and wired, and the dialog is returned
            // unshown.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Same desc, button and hint handling as create on the upgrade layout, plus the detail
         * text, the channel name and icon, and a pair of upgrade buttons; here a missing hint text
         * hides only the ck_hint checkbox, not a surrounding row.
         */
        public DialogCustom createUpgradeDialog() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DialogCustom dialog = new DialogCustom(context, R.style.app_customDialog);
            View layout = inflater.inflate(R.layout.dialog_upgrade, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog desc
            if (!TextUtils.isEmpty(this.desc)) {
                // Keyword highlighting follows the same rule as in create.
                StringFormatUtil enStr = null;
                if (!TextUtils.isEmpty(keyWord)) {
                    enStr = new StringFormatUtil(context, desc, keyWord, R.color.text_blue).fillColor();
                }
                if (enStr != null) {
                    ((TextView) layout.findViewById(R.id.dialog_desc_txt)).setText(enStr.getResult());
                } else {
                    ((TextView) layout.findViewById(R.id.dialog_desc_txt)).setText(desc);
                }
            } else {
                ((TextView) layout.findViewById(R.id.dialog_desc_txt)).setVisibility(View.GONE);
            }
            // set the left button
            if (!TextUtils.isEmpty(leftBtnText)) {
                ((Button) layout.findViewById(R.id.dialog_left_btn)).setText(leftBtnText);
                if (leftBtnClickListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_left_btn)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            leftBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_left_btn).setVisibility(View.GONE);
            }
            // set the right button
            if (!TextUtils.isEmpty(rightBtnText)) {
                ((Button) layout.findViewById(R.id.dialog_right_btn)).setText(rightBtnText);
                if (rightBtnClickListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_right_btn)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            rightBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_right_btn).setVisibility(View.GONE);
            }
            // set the center button
            if (!TextUtils.isEmpty(centerBtnText)) {
                ((Button) layout.findViewById(R.id.dialog_center_btn)).setText(centerBtnText);
                if (centerBtnClickListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_center_btn)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            centerBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_center_btn).setVisibility(View.GONE);
            }

            // set the hint checkbox
            if (!TextUtils.isEmpty(HintText)) {
                if (dialogHintListener != null) {
                    ((CheckBox) layout.findViewById(R.id.ck_hint)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            dialogHintListener.onClick(dialog, isChecked ? HINT_OPEN : HINT_CLOSE);
                        }
                    });
                }
            } else {
                ((CheckBox) layout.findViewById(R.id.ck_hint)).setVisibility(View.GONE);
            }

            // The detail text is set only when StringUtil reports it as non-null.
            TextView tvDetail = (TextView) layout.findViewById(R.id.tv_detail);
            if (StringUtil.isNotNullString(detailText)) {
                tvDetail.setText(detailText);
            }
            // Visibility is set in both cases, so the detail view shows only with detail text.
            tvDetail.setVisibility(StringUtil.isNotNullString(detailText) ? View.VISIBLE : View.GONE);
            TextView tvor= (TextView) layout.findViewById(R.id.tv_or);
            TextView tvchennelname= (TextView) layout.findViewById(R.id.tv_chennelname);
            ImageView ivright=(ImageView)layout.findViewById(R.id.iv_right);
            // With no channel set, the name and icon views keep whatever the layout gives them.
            if(null!=channel){
                tvchennelname.setText(channel.getChannelName());
                // Channel ids "1" to "6" each pick their own icon, and any id outside "1" to "7"
                // falls back to the same icon as "1"; getChannelId must not be null, as equals is
                // called on it.
                if(channel.getChannelId().equals("1")){//应用宝
                    ivright.setBackgroundResource(R.drawable.yingyongbao_icon);
                }else if(channel.getChannelId().equals("2")){//小米
                    ivright.setBackgroundResource(R.drawable.xiaomi_icon);
                }else if(channel.getChannelId().equals("3")){//华为
                    ivright.setBackgroundResource(R.drawable.huawei_icon);
                }else if(channel.getChannelId().equals("4")){//oppo
                    ivright.setBackgroundResource(R.drawable.oppo_icon);
                }else if(channel.getChannelId().equals("5")){//vivo
                    ivright.setBackgroundResource(R.drawable.vivo_icon);
                }else if(channel.getChannelId().equals("6")){//魅族
                    ivright.setBackgroundResource(R.drawable.meizu_icon);
                }else if(channel.getChannelId().equals("7")){//google
                    // Id "7" also hides the right upgrade button and the tv_or text between the
                    // two buttons.
                    ivright.setBackgroundResource(R.drawable.goole_icon);
                    layout.findViewById(R.id.dialog_upgrade_right_btn).setVisibility(View.GONE);
                    tvor.setVisibility(View.GONE);
                }else {
                    // Fallback for unknown ids; for example id "9" shows the same icon as id "1".
                    ivright.setBackgroundResource(R.drawable.yingyongbao_icon);
                }
            }

            // The upgrade buttons are wired whether or not any text was set and call the same left
            // and right listeners as the generic buttons without a null check, so a tap requires
            // the matching setLeftBtn or setRightBtn listener.
            layout.findViewById(R.id.dialog_upgrade_left_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    leftBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            layout.findViewById(R.id.dialog_upgrade_right_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rightBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Builds the picker: type selects which list labels holds, the three position fields hold
         * the picks with -1 for none, and the tabs with their markers show the step; a preset from
         * setPlanRoomLabelCode opens it straight at the label step.
         */
        public DialogCustom createLabelSelectDialog() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DialogCustom dialog = new DialogCustom(context, R.style.app_customDialog);
            View layout = inflater.inflate(R.layout.popwindow_selectlabel, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The save row; it is shown only while plan, room and label indices are all set.
            final LinearLayout llsave = (LinearLayout) layout.findViewById(R.id.ll2);
            final Button btnsave = (Button) layout.findViewById(R.id.btn_save);
            final ImageView ivclose = (ImageView) layout.findViewById(R.id.iv_close);
            llplan = (LinearLayout) layout.findViewById(R.id.ll_plan);
            llroom = (LinearLayout) layout.findViewById(R.id.ll_room);
            lllabel = (LinearLayout) layout.findViewById(R.id.ll_label);
            recyclerview = (RecyclerView) layout.findViewById(R.id.recyclerview);

            view1 = layout.findViewById(R.id.view1);
            view2 = layout.findViewById(R.id.view2);
            view3 = layout.findViewById(R.id.view3);

            // Start state is the plan step with marker view1, and the room and label tabs
            // INVISIBLE so they keep their space but take no taps until a plan is picked.
            llroom.setVisibility(View.INVISIBLE);
            lllabel.setVisibility(View.INVISIBLE);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.INVISIBLE);
            view3.setVisibility(View.INVISIBLE);

            // Loaded fresh on each call; all plan and room indices below refer to this list.
            PublicManager publicManager = new PublicManager();
            modulePlans = publicManager.getSceneModule().getModulePlans();

            // The adapter is given the labels field; every step changes this list in place and
            // then calls notifyDataSetChanged, and labels is never reassigned.
            adapter = new SelectLabelAdapter(context, labels);
            recyclerview.setAdapter(adapter);
            recyclerview.setLayoutManager(new LinearLayoutManager(context));

            if (null != onSaveOnclickListerner) {
                btnsave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the step and the labels list are checked here. The three indices come from the
                        // current selection, and each must be set (not -1) and in range when save
                        // is tapped. Invisible views receive no touches, and elsewhere the save
                        // row is shown only when all three are set.
                        if (type == 3 && ListUtil.isNotEmpty(labels)) {
                            // For example, with plan index 1, room index 0 and label index 2 over
                            // the list [all, x, y, z], the callback gets y's name and code, then
                            // the code of plan 1 and the code of room 0 in it.
                            onSaveOnclickListerner.SaveOnclickListerner
                                    (labels.get(positionLabel).getName(),
                                            labels.get(positionLabel).getCode(),
                                            modulePlans.get(positionPlan).getCode(),
                                            modulePlans.get(positionPlan).getRooms().get(positionRoom).getCode());
                        }
                    }
                });
            }

            // The close icon only reports the tap; dismissing is left to the listener.
            if (null != onCloseListener) {
                ivclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCloseListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // The plan list is the starting content; a resolved preset below clears it and puts
            // the label list in its place.
            if (ListUtil.isNotEmpty(modulePlans)) {
                for (SceneModule.ModulePlan modulePlan : modulePlans) {
                    labels.add(new SelectLabelEntity(modulePlan.getName(), modulePlan.getCode(), false));
                }
            }
            // A full preset jumps straight to the label step with the matches marked, and shows
            // the save row when all three are found. Otherwise the save row stays gone until all three are picked.
            if (!plancode.equals("0") && !roomcode.equals("0") && !labelcode.equals("0")) {
                // setSelectData needs the views, modulePlans and adapter assigned above, which is
                // why it runs only after them.
                setSelectData(plancode, roomcode, labelcode);
                // A preset code with no match leaves its index at -1, which keeps the save row
                // gone.
                llsave.setVisibility((positionPlan != -1 && positionRoom != -1 && positionLabel != -1) ? View.VISIBLE : View.GONE);
            } else {
                llsave.setVisibility(View.GONE);
            }

            // Plan tab: returns to step 1 and rebuilds the plan rows, marking the current plan if
            // any.
            llplan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type = 1;

                    // The list is cleared before the emptiness check, so with no plans the shown
                    // rows stay until the next refresh.
                    labels.clear();

                    if (!ListUtil.isEmpty(modulePlans)) {
                        for (SceneModule.ModulePlan modulePlan : modulePlans) {
                            labels.add(new SelectLabelEntity(modulePlan.getName(), modulePlan.getCode(), false));
                            // The current plan is marked once enough rows exist and re-marked on
                            // later passes; with positionPlan 2 the mark lands when the third plan
                            // is added. With no plan picked the continue skips marking.
                            if (ListUtil.isNotEmpty(labels)) {
                                if (positionPlan != -1) {
                                    if (positionPlan<labels.size()) {
                                        labels.get(positionPlan).setIsselect(true);
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();
                        // In the tab handlers the save row becomes INVISIBLE rather than GONE, so
                        // from then on it keeps its space in the layout.
                        llsave.setVisibility((positionPlan != -1 && positionRoom != -1 && positionLabel != -1) ? View.VISIBLE : View.INVISIBLE);

                        llplan.setVisibility(View.VISIBLE);
                        llroom.setVisibility(View.VISIBLE);
                        lllabel.setVisibility(View.VISIBLE);

                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.INVISIBLE);
                        view3.setVisibility(View.INVISIBLE);
                    }

                }
            });

            // Room tab: returns to step 2 and rebuilds the rooms of the current plan, marking the
            // current room if any.
            llroom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type = 2;
                    labels.clear();

                    // type and the list are reset up front; the rebuild, refresh and tab updates
                    // run only when a plan is picked and it has rooms.
                    if (positionPlan != -1 && !ListUtil.isEmpty(modulePlans.get(positionPlan).getRooms())) {
                        for (SceneModule.ModuleRoom moduleRoom : modulePlans.get(positionPlan).getRooms()) {
                            labels.add(new SelectLabelEntity(moduleRoom.getName(), moduleRoom.getCode(), false));

                            if (ListUtil.isNotEmpty(labels)) {
                                // Same marking rule as the plan tab, applied to positionRoom.
                                if (positionRoom != -1) {
                                    if (positionRoom<labels.size()) {
                                        labels.get(positionRoom).setIsselect(true);
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();
                        llsave.setVisibility((positionPlan != -1 && positionRoom != -1 && positionLabel != -1) ? View.VISIBLE : View.INVISIBLE);

                        llplan.setVisibility(View.VISIBLE);
                        llroom.setVisibility(View.VISIBLE);
                        lllabel.setVisibility(View.VISIBLE);

                        view1.setVisibility(View.INVISIBLE);
                        view2.setVisibility(View.VISIBLE);
                        view3.setVisibility(View.INVISIBLE);
                    }

                }
            });

            // Label tab: returns to step 3 and rebuilds the label rows of the current room,
            // marking the current label if any.
            lllabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type = 3;
                    labels.clear();
                    labelcodes.clear();
                    // Seeding with "0", the code of the leading entry, keeps a scene label whose
                    // code is "0" from being added again.
                    labelcodes.add("0");
                    // The label step needs both a plan and a room; with either at -1 only type,
                    // labels and labelcodes change.
                    if (positionRoom != -1 && positionPlan != -1) {
                        List<SceneModule.ModuleScene> scenes = modulePlans.get(positionPlan).getRooms().get(positionRoom).getScenes();
                        if (!ListUtil.isEmpty(scenes)) {
                            // Row 0 is a fixed entry from the label_text string with code "0", so
                            // each scene label's row is one past its place among the unique
                            // labels.
                            labels.add(new SelectLabelEntity(context.getString(R.string.label_text), "0", false));

                            for (int i = 0; i < scenes.size(); i++) {
                                List<SceneModule.ModuleLabel> lableList = modulePlans.get(positionPlan).getRooms().get(positionRoom).getScenes().get(i).getLables();
                                for (SceneModule.ModuleLabel moduleLable : lableList) {
                                    // The inner loop adds a label at most once: the first pass
                                    // adds its code to labelcodes, so later passes and later
                                    // scenes with the same code find it present. Scenes with
                                    // labels [x, y] and [y, z] give [all, x, y, z].
                                    for(int j=0;j<labelcodes.size();j++){
                                        if(!labelcodes.contains(moduleLable.getCode())){
                                            labels.add(new SelectLabelEntity(moduleLable.getName(), moduleLable.getCode(), false));
                                            labelcodes.add(moduleLable.getCode());
                                        }
                                    }
                                    // Marks positionLabel once the list has grown past it, as in
                                    // the other tabs.
                                    if (ListUtil.isNotEmpty(labels)) {
                                        if (positionLabel != -1) {
                                            if (positionLabel<labels.size()) {
                                                labels.get(positionLabel).setIsselect(true);
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                }
                            }

                            // Refresh, save row and markers run only when the room has scenes.
                            adapter.notifyDataSetChanged();
                            llsave.setVisibility((positionPlan != -1 && positionRoom != -1 && positionLabel != -1) ? View.VISIBLE : View.INVISIBLE);

                            llplan.setVisibility(View.VISIBLE);
                            llroom.setVisibility(View.VISIBLE);
                            lllabel.setVisibility(View.VISIBLE);

                            view1.setVisibility(View.INVISIBLE);
                            view2.setVisibility(View.INVISIBLE);
                            view3.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Row taps advance the step: a plan row loads that plan's rooms, a room row loads that
            // room's labels, and a label row records the choice.
            adapter.setOnNameClickListener(new SelectLabelAdapter.OnNameClickListener() {
                @Override
                public void onClick(View v, int position) {
                    if (type == 1) {
                        type = 2;
                        // Re-picking the current plan keeps room, label and the label tab; a
                        // different plan resets both to -1 and hides the label tab so it cannot be
                        // reached before a room is picked.
                        if (position == positionPlan) {
                            llplan.setVisibility(View.VISIBLE);
                            llroom.setVisibility(View.VISIBLE);
                            lllabel.setVisibility(View.VISIBLE);

                        } else {
                            llplan.setVisibility(View.VISIBLE);
                            llroom.setVisibility(View.VISIBLE);
                            lllabel.setVisibility(View.INVISIBLE);

                            positionRoom = -1;
                            positionLabel = -1;
                        }

                        // Judged before positionPlan changes; on a new plan room and label were
                        // just reset, so the row hides, while re-picking the same plan keeps the
                        // earlier state.
                        llsave.setVisibility((positionPlan != -1 && positionRoom != -1 && positionLabel != -1) ? View.VISIBLE : View.INVISIBLE);
                        positionPlan = position;
                        view1.setVisibility(View.INVISIBLE);
                        view2.setVisibility(View.VISIBLE);
                        view3.setVisibility(View.INVISIBLE);
                        // position is a row in the plan list, so it indexes modulePlans directly;
                        // room rows are built unmarked, even when positionRoom is kept.
                        List<SceneModule.ModuleRoom> rooms = modulePlans.get(positionPlan).getRooms();
                        labels.clear();
                        if (!ListUtil.isEmpty(rooms)) {

                            for (SceneModule.ModuleRoom moduleRoom : rooms) {
                                labels.add(new SelectLabelEntity(moduleRoom.getName(), moduleRoom.getCode(), false));
                            }

                        }
                        adapter.notifyDataSetChanged();
                    } else if (type == 2) { //position=房间
                        type = 3;

                        if (position == positionRoom) {
                            llplan.setVisibility(View.VISIBLE);
                            llroom.setVisibility(View.VISIBLE);
                            lllabel.setVisibility(View.VISIBLE);
                        } else {
                            llplan.setVisibility(View.VISIBLE);
                            llroom.setVisibility(View.VISIBLE);
                            lllabel.setVisibility(View.VISIBLE);

                            positionLabel = -1;
                        }

                        llsave.setVisibility((positionPlan != -1 && positionRoom != -1 && positionLabel != -1) ? View.VISIBLE : View.INVISIBLE);
                        // Assigned after the save-row check, which therefore still sees the
                        // earlier room.
                        positionRoom = position;

                        labels.clear();
                        labelcodes.clear();
                        labelcodes.add("0");
                        if (positionRoom != -1) {
                            List<SceneModule.ModuleScene> scenes = modulePlans.get(positionPlan).getRooms().get(positionRoom).getScenes();
                            // Here the leading "0" entry is added even when the room has no
                            // scenes, while the refresh and markers below run only when scenes
                            // exist.
                            labels.add(new SelectLabelEntity(context.getString(R.string.label_text), "0", false));

                            if (!ListUtil.isEmpty(scenes)) {

                                for (int i = 0; i < scenes.size(); i++) {
                                    List<SceneModule.ModuleLabel> lableList = modulePlans.get(positionPlan).getRooms().get(positionRoom).getScenes().get(i).getLables();
                                    // Scenes with an empty label list add nothing and are skipped.
                                    if (ListUtil.isEmpty(lableList)) {
                                        continue;
                                    }
                                    for (SceneModule.ModuleLabel moduleLable : lableList) {
                                        for(int j=0;j<labelcodes.size();j++){
                                            if(!labelcodes.contains(moduleLable.getCode())){
                                                labels.add(new SelectLabelEntity(moduleLable.getName(), moduleLable.getCode(), false));
                                                labelcodes.add(moduleLable.getCode());
                                            }
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();

                                view1.setVisibility(View.INVISIBLE);
                                view2.setVisibility(View.INVISIBLE);
                                view3.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (type == 3) {//position=标签
                        // A label row tap: position counts the leading entry, so row 0 picks the
                        // entry with code "0".
                        positionLabel = position;
                        if (positionLabel != -1 && !ListUtil.isEmpty(labels)) {
                            // All marks are cleared first so only the tapped row shows as
                            // selected.
                            for (SelectLabelEntity entity : labels) {
                                entity.setIsselect(false);
                            }
                            if (labels.get(positionLabel) != null) {
                                labels.get(positionLabel).setIsselect(true);
                            }
                            adapter.notifyDataSetChanged();
                            view1.setVisibility(View.INVISIBLE);
                            view2.setVisibility(View.INVISIBLE);
                            view3.setVisibility(View.VISIBLE);

                            // Now all three indices can be set, which is the usual way the save
                            // row appears.
                            llsave.setVisibility((positionPlan != -1 && positionRoom != -1 && positionLabel != -1) ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Moves the picker to the label step for the given codes: it finds the plan and room
         * indices by code, rebuilds that room's label list and marks the label whose code matches.
         * It reads the view fields, modulePlans and adapter that createLabelSelectDialog assigns,
         * so it must run after those are set. An index whose code is not found keeps its earlier
         * value, which is -1 on a fresh builder.
         */
        public void setSelectData(String planId, String RoomId, String LabelId) {
            type = 3;

            llplan.setVisibility(View.VISIBLE);
            llroom.setVisibility(View.VISIBLE);
            lllabel.setVisibility(View.VISIBLE);

            view1.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
            view3.setVisibility(View.VISIBLE);

            // Linear search for the first plan with this code; for plan codes [a, b] and planId b,
            // positionPlan becomes 1.
            for (int i=0;i<modulePlans.size();i++) {
                if (modulePlans.get(i).getCode().equals(planId)) {
                    positionPlan = i;
                    break;
                }
            }

            // Rooms are searched only in the matched plan, so an unknown plan code leaves
            // positionRoom unchanged as well.
            if (positionPlan != -1) {
                List<SceneModule.ModuleRoom> rooms = modulePlans.get(positionPlan).getRooms();
                for (int i=0;i<rooms.size();i++) {
                    if (rooms.get(i).getCode().equals(RoomId)) {
                        positionRoom = i;
                        break;
                    }
                }
            }

            // The label list is rebuilt only when both plan and room were found; otherwise labels
            // keeps its current rows.
            if (positionRoom != -1 && positionPlan != -1) {
                labels.clear();
                labelcodes.clear();
                labelcodes.add("0");
                // These guard the plan and room objects against null; the indices are already in
                // range from the searches above.
                if (modulePlans.get(positionPlan) != null && modulePlans.get(positionPlan).getRooms().get(positionRoom) != null) {
                    List<SceneModule.ModuleScene> scenes = modulePlans.get(positionPlan).getRooms().get(positionRoom).getScenes();
                    if (!ListUtil.isEmpty(scenes)) {
                        // Same leading "0" entry and de-duplication as the label tab, so preset
                        // rows line up with rows built by taps.
                        labels.add(new SelectLabelEntity(context.getString(R.string.label_text), "0", false));

                        for (int i = 0; i < scenes.size(); i++) {
                            List<SceneModule.ModuleLabel> lableList = modulePlans.get(positionPlan).getRooms().get(positionRoom).getScenes().get(i).getLables();
                            for (SceneModule.ModuleLabel moduleLable : lableList) {
                                for(int j=0;j<labelcodes.size();j++){
                                    if(!labelcodes.contains(moduleLable.getCode())){
                                        labels.add(new SelectLabelEntity(moduleLable.getName(), moduleLable.getCode(), false));
                                        labelcodes.add(moduleLable.getCode());
                                    }
                                }
                            }
                        }

                        // For the list [all, x, y, z] and LabelId y, positionLabel becomes 2;
                        // LabelId "0" would match row 0.
                        for (int i=0;i<labels.size();i++) {
                            if (labels.get(i).getCode().equals(LabelId)) {
                                positionLabel = i;
                                break;
                            }
                        }

                        if (positionLabel != -1) {
                            labels.get(positionLabel).setIsselect(true);
                            // positionLabel indexes this same list, and the scroll brings the
                            // preset label into view.
                            recyclerview.scrollToPosition(positionLabel);   //快速定位到某item项
                        }

                        // One refresh after marking shows the rebuilt list with its selection.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Receives the picker's result when save is tapped at the label step.
         */
        public interface onSaveOnclickListerner {
            /**
             * Argument order is label name, label code, plan code, room code.
             */
            void SaveOnclickListerner(String name,String labelCode, String plancode,String roomCode);
        }
    }

}
