/*
 * Shows a non-cancelable loading dialog near the top of the screen, with a message line, a
 * progress line and an optional bottom button. The static createDialog factory inflates the
 * layout, positions the window and caches the three text views. The chained setters write only to
 * views that were found, so they do nothing on an instance built directly through a constructor.
 */
package com.ixvizo.eu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvizo.eu.R;

/**
 * Each dialog keeps its own views. The instance setters act on, and return, this dialog.
 */
public class LoadingDialog extends Dialog {
    private Context context = null;
    private TextView tvMsg;
    private TextView tvProgressMsg;
    private CancelOnclickListener cancelListener;
    private TextView tvCancel;
    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * createDialog uses this constructor, which does not store the context field.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public void onCancelListener(CancelOnclickListener cancelListener){
        this.cancelListener = cancelListener;
    }

    public static LoadingDialog createDialog(Context context) {
        LoadingDialog customProgressDialog = new LoadingDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.layout_loadingdialog);
        Window dialogWindow = customProgressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // With TOP gravity, y is the offset from the top edge: 181 dp in pixels, e.g. 362 px at
        // density 2.0.
        lp.y = dp2px(context,181);
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.setCancelable(false);
        customProgressDialog.tvMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
        customProgressDialog.tvProgressMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_progressmsg);
        customProgressDialog.tvCancel = (TextView) customProgressDialog.findViewById(R.id.tv_cancel);
        return customProgressDialog;
    }

    public LoadingDialog setMessage(int strMessage) {
        if (null != tvMsg) {
            tvMsg.setText(strMessage);
        }
        return this;
    }

    public LoadingDialog setProgress(String msg){
        if (null != tvProgressMsg) {
            tvProgressMsg.setText(msg);
        }
        return this;
    }

    public LoadingDialog setMessage(String strMessage) {
        if (null != tvMsg) {
            tvMsg.setText(strMessage);
        }
        return this;
    }
    /**
     * The click handler calls cancelListener without a null check, so onCancelListener must be set
     * before the button can be tapped. With isShow false the button is GONE and takes no space.
     */
    public LoadingDialog setBottomButtonMessage(int bottomButtonMessage,boolean isShow){
        if (null != tvCancel) {
            tvCancel.setText(bottomButtonMessage);
            tvCancel.setVisibility(isShow?View.VISIBLE:View.GONE);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelListener.onclick();
                }
            });
        }
        return this;
    }

    public interface CancelOnclickListener{
         void onclick();
    }

    /**
     * 将dp转成px
     *
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 181 dp at
        // density 1.5 gives 271.5 + 0.5 = 272.
        return (int)(dpValue * scale + 0.5f);
    }

}
