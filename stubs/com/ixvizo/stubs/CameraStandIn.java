/*
 * STAND-IN FOR THE PHONE'S CAMERA - not part of the app.
 *
 * A Robolectric shadow of android.hardware.Camera (it extends Robolectric's own ShadowCamera) that
 * holds a picture in front of the lens: a QR code drawn with zxing from the text given to
 * showQrCode(). While the camera previews and a preview callback is set, it hands that callback
 * one NV21 frame of the preview size, about every 100 ms of the main looper's clock, as a camera
 * does; a one-shot callback gets one frame and must be set again for the next. Without a picture
 * it hands over nothing, like a camera looking at nothing readable. The app's CaptureActivity is
 * unchanged: it opens the camera, reads the frames and decodes them with zxing for real.
 *
 * Use: it is registered for every test by the `shadows` key of src/test/resources/
 * robolectric.properties (not by @Config, which would make a second sandbox); call
 * CameraStandIn.showQrCode("text") before the scan, and reset() after.
 */
package com.ixvizo.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    private static final long FRAME_INTERVAL_MS = 100;
    private static final byte WHITE = (byte) 235;
    private static final byte BLACK = (byte) 16;

    /** The text of the QR code in front of the lens; null: nothing readable. */
    private static String picture;

    private boolean oneShot;
    private boolean continuous;
    private boolean framePending;

    public static void showQrCode(String text) {
        picture = text;
    }

    @Resetter
    public static void reset() {
        picture = null;
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        oneShot = cb != null;
        continuous = false;
        postFrame();
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        continuous = cb != null;
        oneShot = false;
        postFrame();
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        postFrame();
    }

    private void postFrame() {
        if (framePending || picture == null || !isPreviewing() || !(oneShot || continuous)) {
            return;
        }
        framePending = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                framePending = false;
                if (picture == null || isReleased() || !isPreviewing() || !(oneShot || continuous)) {
                    return;
                }
                byte[] frame = frame(picture);
                // A one-shot callback is used up by the frame it gets.
                oneShot = false;
                invokePreviewCallback(frame);
                postFrame();
            }
        }, FRAME_INTERVAL_MS);
    }

    /** The QR code of text, black on white in the middle of an NV21 frame of the preview size. */
    private byte[] frame(String text) {
        Camera.Size size = getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, WHITE);
        // Neutral chroma: a grey picture.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        int side = Math.min(width, height) * 3 / 4;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException("no QR code for " + text, e);
        }
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    nv21[(top + y) * width + left + x] = BLACK;
                }
            }
        }
        return nv21;
    }
}
