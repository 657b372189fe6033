package com.ixvizo.eu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvizo.eu.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享二维码Dialog: shows a share code as a QR code (the one the end user scans) with the code
 * written under it. Back, a tap outside or the button close it.
 */
public class ShareDialog extends Dialog {

    /**
     * Side of the QR picture in dp.
     */
    private static final int QR_SIZE_DP = 220;

    private ImageView qrCodeImg;
    private TextView shareCodeTxt;

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ShareDialog createDialog(Context context) {
        final ShareDialog shareDialog = new ShareDialog(context, R.style.app_customDialog);
        shareDialog.setContentView(R.layout.dialog_share);
        shareDialog.qrCodeImg = (ImageView) shareDialog.findViewById(R.id.share_qrcode_img);
        shareDialog.shareCodeTxt = (TextView) shareDialog.findViewById(R.id.share_code_txt);
        shareDialog.findViewById(R.id.share_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog.setCanceledOnTouchOutside(true);
        return shareDialog;
    }

    /**
     * Draws shareCode as a QR code into the dialog and writes it under the picture.
     */
    public ShareDialog setQRCode(String shareCode) {
        shareCodeTxt.setText(shareCode);
        int size = LoadingDialog.dp2px(getContext(), QR_SIZE_DP);
        qrCodeImg.setImageBitmap(createQRCode(shareCode, size));
        return this;
    }

    /**
     * A black-on-white QR bitmap of size × size pixels, or null when the text can't be encoded
     * (null or empty).
     */
    private static Bitmap createQRCode(String content, int size) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Log.e("ShareDialog", "QR encode failed: " + e.getMessage());
            return null;
        }
    }
}
