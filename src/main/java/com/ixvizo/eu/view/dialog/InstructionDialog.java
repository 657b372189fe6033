package com.ixvizo.eu.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.eu.R;

/**
 * function:操作说明Dialog — one or two pictures of what to do on the device (e.g. how to press a
 * panel so that it shows itself), a text and one button. Built like CommonDialog.
 */
public class InstructionDialog {

    private Context context;
    private int imageResId;
    /**
     * 0 when there is only one picture.
     */
    private int imageResId2;
    private String dialogDesc;
    private String dialogLeftBtnText;
    private DialogLeftListener dialogLeftListener;
    private DialogCustom dialog;

    public InstructionDialog(Context context, int imageResId, int dialogDesc, int leftBtnText) {
        this(context, imageResId, 0, context.getString(dialogDesc), leftBtnText);
    }

    public InstructionDialog(Context context, int imageResId, int imageResId2, String dialogDesc, int leftBtnText) {
        this.context = context;
        this.imageResId = imageResId;
        this.imageResId2 = imageResId2;
        this.dialogDesc = dialogDesc;
        this.dialogLeftBtnText = context.getString(leftBtnText);
    }

    /**
     * The listener is read at click time, so it may also be set after createDialog.
     */
    public InstructionDialog setOnLeftClickListener(DialogLeftListener listener) {
        this.dialogLeftListener = listener;
        return this;
    }

    /**
     * function:加载说明Dialog. The button dismisses the dialog, then calls the listener; back and
     * taps outside do not close it.
     */
    public DialogCustom createDialog() {
        dialog = new DialogCustom(context, R.style.app_customDialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_instruction, null);
        ((ImageView) layout.findViewById(R.id.instruction_img)).setImageResource(imageResId);
        ImageView secondImg = (ImageView) layout.findViewById(R.id.instruction_img2);
        if (imageResId2 != 0) {
            secondImg.setImageResource(imageResId2);
        } else {
            secondImg.setVisibility(View.GONE);
        }
        ((TextView) layout.findViewById(R.id.instruction_desc_txt)).setText(dialogDesc);
        Button leftBtn = (Button) layout.findViewById(R.id.instruction_left_btn);
        leftBtn.setText(dialogLeftBtnText);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogLeftListener != null)
                    dialogLeftListener.dialogLeftBtnListener("", dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);//点击外面不可dismiss
        dialog.setCancelable(false);//返回键不可dismiss
        return dialog;
    }

    /**
     * 描述：Dialog中的按钮的Listener
     */
    public interface DialogLeftListener {
        /**
         * strParam is always an empty string when called from this class.
         */
        void dialogLeftBtnListener(String strParam, DialogInterface dialogInterface, int i);
    }
}
