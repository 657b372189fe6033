/*
 * Collects a message, up to three button labels, an optional hint button label, and optional
 * keyword, detail text and channel, taken from plain strings or resolved from string resources. It
 * then builds a DialogCustom through its Builder with one of three create methods: plain, upgrade
 * or label-select. The constructors chain together and use -1 to mean "no such button". Button
 * handlers dismiss the stored dialog before calling the matching listener field. Those fields are
 * read at click time, and every built dialog is made non-cancelable.
 */
package com.ixvizo.eu.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixvizo.eu.entity.ChannelEntity;

/**
 * function:Dialog管理类
 */
public class CommonDialog {
    private Context context;
    /**
     * Holds the most recently built dialog. The button handlers made by the create methods dismiss
     * whatever this field holds when clicked, and each create method assigns it right after
     * building.
     */
    private DialogCustom dialog;
    private DialogLeftListener dialogLeftListener;
    private DialogRightListener dialogRightListener;
    private DialogCenterListener dialogCenterListener;
    private DialogHintListener dialoghintListener;
    private String dialogDesc;
    private String dialogLeftBtnText;
    private String dialogRightBtnText;
    private String dialogCenterBtnText;
    private String details;
    private ChannelEntity channel;

    private String keyWord;
    /**
     * Label of the optional hint button. It stays null when the constructor received -1 or has no
     * such parameter, and then no hint button is added.
     */
    private String nomorehints;

    /**
     * Codes for the label-select dialog. Only the first constructor sets them, and they reach the
     * builder only when isSingelChangeLabel is true.
     */
    private String plancode;
    private String roomcode;
    private String labelcode;
    private boolean isSingelChangeLabel;
    private onSaveOnclickListerner onSaveOnclickListerner;

    /**
     * Form for createLabelSelectDialog. It leaves the description and all button labels null, so
     * createDialog's emptiness checks would add no buttons.
     */
    public CommonDialog(Context context, String planCode, String roomCode, String labelCode, boolean isSingelChangeLabel) {
        this.context = context;
        this.plancode = planCode;
        this.roomcode = roomCode;
        this.labelcode = labelCode;
        this.isSingelChangeLabel = isSingelChangeLabel;
    }

    /**
     * Single-button form. It goes through the four-int constructor with -1 for the right button,
     * which then passes -1 for center and hint, so only the left label is resolved.
     */
    public CommonDialog(Context context, int dialogDesc, int leftBtnText) {
        this(context, dialogDesc, leftBtnText, -1);
    }

    /**
     * Resolves only the left label; the message is used as given, not looked up.
     */
    public CommonDialog(Context context, String dialogDesc, int leftBtnText) {
        this(context, dialogDesc, leftBtnText, -1);
    }

    public CommonDialog(Context context, String keyWord, String dialogDesc, int leftBtnText) {
        this(context, keyWord, dialogDesc, leftBtnText, -1);
    }

    public CommonDialog(Context context, int dialogDesc, int leftBtnText, int rightBtnText) {
        this(context, dialogDesc, leftBtnText, rightBtnText, -1, -1);
    }

    /**
     * The left id is resolved without a -1 check, so a real resource id is required here; the
     * right button is optional.
     */
    public CommonDialog(Context context, String dialogDesc, int leftBtnText, int rightBtnText) {
        this.context = context;
        this.dialogDesc = dialogDesc;
        dialogLeftBtnText = (String) context.getText(leftBtnText);
        if (rightBtnText != -1) {
            dialogRightBtnText = (String) context.getText(rightBtnText);
        }
    }

    public CommonDialog(Context context, int dialogDesc, int leftBtnText, int rightBtnText, int nomorehints) {
        this(context, dialogDesc, leftBtnText, rightBtnText, -1, nomorehints);
    }

    public CommonDialog(Context context, String keyWord, String dialogDesc, int leftBtnText, int rightBtnText) {
        this.context = context;
        // An empty keyword is stored as null, so both create methods skip setKeyWord for null and
        // "" alike.
        if (TextUtils.isEmpty(keyWord)) {
            this.keyWord = null;
        } else {
            this.keyWord = keyWord;
        }
        this.dialogDesc = dialogDesc;
        dialogLeftBtnText = (String) context.getText(leftBtnText);
        if (rightBtnText != -1) {
            dialogRightBtnText = (String) context.getText(rightBtnText);
        }
    }

    /**
     * Every all-int constructor ends here. Each id equal to -1 leaves its label null and
     * createDialog then skips that button: for example (ctx, msg, ok, -1, -1, -1) yields one left
     * button.
     */
    public CommonDialog(Context context, int dialogDesc, int leftBtnText, int rightBtnText, int centerBtnText, int nomorehints) {
        this.context = context;
        if (nomorehints != -1) {
            this.nomorehints = (String) context.getText(nomorehints);
        }
        // The message id has no -1 check and is always resolved.
        this.dialogDesc = (String) context.getText(dialogDesc);

        if (leftBtnText != -1) {
            dialogLeftBtnText = (String) context.getText(leftBtnText);
        }
        if (rightBtnText != -1) {
            dialogRightBtnText = (String) context.getText(rightBtnText);
        }
        if (centerBtnText != -1) {
            dialogCenterBtnText = (String) context.getText(centerBtnText);
        }
    }

    public CommonDialog(Context context, String dialogDesc, int leftBtnText, int rightBtnText, int centerBtnText) {
        this.context = context;
        this.dialogDesc = dialogDesc;
        if (leftBtnText != -1) {
            dialogLeftBtnText = (String) context.getText(leftBtnText);
        }
        if (rightBtnText != -1) {
            dialogRightBtnText = (String) context.getText(rightBtnText);
        }
        if (centerBtnText != -1) {
            dialogCenterBtnText = (String) context.getText(centerBtnText);
        }
    }


    /**
     * Carries the detail text and channel that only createUpgradeDialog hands to the builder.
     */
    public CommonDialog(Context context, String dialogDesc, int leftBtnText, int rightBtnText, int centerBtnText, int nomorehints, String details, ChannelEntity channel) {
        this.context = context;
        this.dialogDesc = dialogDesc;
        this.details = details;
        this.channel = channel;
        if (leftBtnText != -1) {
            dialogLeftBtnText = (String) context.getText(leftBtnText);
        }
        if (rightBtnText != -1) {
            dialogRightBtnText = (String) context.getText(rightBtnText);
        }
        if (centerBtnText != -1) {
            dialogCenterBtnText = (String) context.getText(centerBtnText);
        }
        if (nomorehints != -1) {
            this.nomorehints = (String) context.getText(nomorehints);
        }
    }

    /**
     * Like the previous constructor without details or hint, so createUpgradeDialog passes a null
     * detail text for such an instance.
     */
    public CommonDialog(Context context, String dialogDesc, int leftBtnText, int rightBtnText, int centerBtnText, ChannelEntity channel) {
        this.context = context;
        this.dialogDesc = dialogDesc;
        this.channel = channel;
        if (leftBtnText != -1) {
            dialogLeftBtnText = (String) context.getText(leftBtnText);
        }
        if (rightBtnText != -1) {
            dialogRightBtnText = (String) context.getText(rightBtnText);
        }
        if (centerBtnText != -1) {
            dialogCenterBtnText = (String) context.getText(centerBtnText);
        }
    }

    /**
     * function:加载普通的Dialog的功能
     */
    public DialogCustom createDialog() {
        // Each button is added only when its label is non-empty, which turns the constructors' -1
        // values into missing buttons.
        DialogCustom.Builder builder = new DialogCustom.Builder(context);
        if (!TextUtils.isEmpty(keyWord)) {
            builder.setKeyWord(keyWord);
        }
        builder.setDesc(dialogDesc);
        if (!TextUtils.isEmpty(dialogLeftBtnText)) {
            builder.setLeftBtn(dialogLeftBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The dialog is dismissed before the listener runs, and the listener always
                    // receives an empty string as strParam.
                    dialog.dismiss();
                    if (dialogLeftListener != null)
                        dialogLeftListener.dialogLeftBtnListener("", dialogInterface, i);
                }
            });
        }
        if (!TextUtils.isEmpty(dialogRightBtnText)) {
            builder.setRightBtn(dialogRightBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                    if (dialogRightListener != null)
                        dialogRightListener.dialogRightBtnListener("", dialogInterface, i);
                }
            });
        }
        if (!TextUtils.isEmpty(dialogCenterBtnText)) {
            builder.setCenterBtn(dialogCenterBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                    if (dialogCenterListener != null)
                        dialogCenterListener.dialogCenterBtnListener("", dialogInterface, i);
                }
            });
        }
        // Unlike the other buttons, the hint handler does not dismiss the dialog. It only reports
        // to the listener whether the which value passed in equals 11.
        if (!TextUtils.isEmpty(nomorehints)) {
            builder.setHintBtn(nomorehints, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (null != dialoghintListener)
                        dialoghintListener.dialogHintBtnListener("", dialogInterface, i == 11);
                }
            });
        }
        dialog = builder.create();
        // With both flags false, the dialog can be closed only through its buttons.
        dialog.setCanceledOnTouchOutside(false);//点击外面不可dismiss
        dialog.setCancelable(false);//返回键不可dismiss
        return dialog;
    }

    /**
     * function:加载普通的升级Dialog的功能
     */
    public DialogCustom createUpgradeDialog() {
        // Unlike createDialog, left, right and center buttons are passed to the builder even when
        // their labels are null; handling a null label is left to DialogCustom.Builder.
        DialogCustom.Builder builder = new DialogCustom.Builder(context);
        if (!TextUtils.isEmpty(keyWord)) {
            builder.setKeyWord(keyWord);
        }
        builder.setDesc(dialogDesc);
        builder.setLeftBtn(dialogLeftBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                if (dialogLeftListener != null)
                    dialogLeftListener.dialogLeftBtnListener("", dialogInterface, i);
            }
        });
        builder.setRightBtn(dialogRightBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                if (dialogRightListener != null)
                    dialogRightListener.dialogRightBtnListener("", dialogInterface, i);
            }
        });
        builder.setCenterBtn(dialogCenterBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                if (dialogCenterListener != null)
                    dialogCenterListener.dialogCenterBtnListener("", dialogInterface, i);
            }
        });
        if (!TextUtils.isEmpty(nomorehints)) {
            builder.setHintBtn(nomorehints, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (null != dialoghintListener)
                        dialoghintListener.dialogHintBtnListener("", dialogInterface, i == 11);
                }
            });
        }
        // Details and channel are set only by the two ChannelEntity constructors; otherwise both
        // are null here.
        builder.setDetailText(details);
        builder.setChannelEntity(channel);
        // The result replaces the dialog field that the handlers above dismiss.
        dialog = builder.createUpgradeDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    public DialogCustom createLabelSelectDialog() {
        DialogCustom.Builder builder = new DialogCustom.Builder(context);

        // Plan, room and label codes are passed only for a single-label change; otherwise the
        // builder gets none.
        if (isSingelChangeLabel) {
            builder.setPlanRoomLabelCode(plancode, roomcode, labelcode);
        }
        builder.setSaveBtn(new DialogCustom.Builder.onSaveOnclickListerner() {
            @Override
            public void SaveOnclickListerner(String label, String code, String planCode, String roomCode) {
                // Dismisses the stored dialog, then forwards the label, code, plan code and room
                // code unchanged to the outer listener, if one is set.
                dialog.dismiss();
                if (onSaveOnclickListerner != null)
                    onSaveOnclickListerner.SaveOnclickListerner(label, code, planCode, roomCode);
            }
        });

        builder.setCloseBtn(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Here dialog is the handler's parameter, which shadows the field. This dismisses
                // the interface the builder passed in and notifies no listener.
                dialog.dismiss();
            }
        });
        dialog = builder.createLabelSelectDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Receives the values of a save in the label-select dialog, forwarded from the builder's own
     * save callback.
     */
    public interface onSaveOnclickListerner {
        void SaveOnclickListerner(String label, String code, String planCode, String roomCode);
    }

    /**
     * Each setter stores its listener and returns this for chaining. The handlers read these
     * fields at click time, so a listener set after a create method is still used.
     */
    public CommonDialog setOnLeftClickListener(DialogLeftListener listener) {
        this.dialogLeftListener = listener;
        return this;
    }

    public CommonDialog setOnRightClickListener(DialogRightListener listener) {
        this.dialogRightListener = listener;
        return this;
    }

    public CommonDialog setOnCenterClickListener(DialogCenterListener listener) {
        this.dialogCenterListener = listener;
        return this;
    }

    public CommonDialog setDialogHintListener(DialogHintListener listener) {
        this.dialoghintListener = listener;
        return this;
    }

    public CommonDialog setOnSaveListener(onSaveOnclickListerner onSaveOnclickListerner) {
        this.onSaveOnclickListerner = onSaveOnclickListerner;
        return this;
    }

    /**
     * 描述：Dialog中的左边的按钮的Listener
     */
    public interface DialogLeftListener {
        void dialogLeftBtnListener(String strParam, DialogInterface dialogInterface, int i);
    }

    /**
     * 描述：Dialog中的右边的按钮的Listener
     */
    public interface DialogRightListener {
        void dialogRightBtnListener(String strParam, DialogInterface dialogInterface, int i);
    }

    /**
     * 描述：Dialog中的中间的按钮的Listener
     */
    public interface DialogCenterListener {
        void dialogCenterBtnListener(String strParam, DialogInterface dialogInterface, int i);
    }

    /**
     * isConfirm is true when the hint button's which value equals 11.
     */
    public interface DialogHintListener {
        void dialogHintBtnListener(String strParam, DialogInterface dialogInterface, boolean isConfirm);
    }
}
