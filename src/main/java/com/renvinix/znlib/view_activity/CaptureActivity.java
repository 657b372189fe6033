/*
 * Runs a QR scan screen on BaseActivity: initView binds the views, initData registers for surface
 * events, onResume opens the back camera and onPause releases it. Frames reach onPreviewFrame on
 * the main thread, which opened the camera. They are decoded on MyApplication's executor, and the
 * outcome returns through runOnUiThread, where a hit ends the screen and a miss asks for the next
 * frame. Only the copied frame size and data leave the main thread; camera and hasSurface are read
 * and changed there alone.
 */
package com.renvinix.znlib.view_activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvinix.znlib.R;
import com.renvinix.znlib.base.BaseActivity;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.common.MyLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码扫描：相机预览帧用zxing解码，扫到后把内容放在"deviceinfo"里返回 RESULT_OK
 * 相机打不开时返回 RESULT_SCAN_PROBLEM(120)；返回键退出为 RESULT_CANCELED
 * 启动时可传"scanDesc"(字符串资源id)作为提示文字
 * <p>
 * One preview frame is decoded at a time: the one-shot preview callback is armed again only after
 * a frame held no QR code. The camera is opened on resume and released on pause; the preview is
 * drawn on the SurfaceView once its surface exists.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String RESULT_KEY = "deviceinfo";
    public static final String EXTRA_SCAN_DESC = "scanDesc";
    public static final int RESULT_SCAN_PROBLEM = 120;

    private MyLogger logger = MyLogger.getLogger("CaptureActivity");

    private SurfaceView previewView;
    private TextView descTxt;

    private Camera camera;
    private boolean hasSurface = false;
    private int previewWidth;
    private int previewHeight;

    @Override
    public void initView() {
        setContentView(R.layout.activity_capture);
        previewView = (SurfaceView) findViewById(R.id.capture_preview_view);
        descTxt = (TextView) findViewById(R.id.capture_desc_txt);
    }

    @Override
    public void initData() {
        // With no scanDesc, -1 comes back and fails the check below, so the layout's own text
        // stays.
        int descId = getIntent().getIntExtra(EXTRA_SCAN_DESC, -1);
        if (descId > 0) {
            descTxt.setText(descId);
        }
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setTitle(R.string.scan);
    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause, so other apps can use it while this screen
        // is hidden; onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    /**
     * 打开相机并开始预览；失败时返回120
     */
    private void openCamera() {
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; it throws RuntimeException when the camera is busy or denied, which the catch
            // below handles.
            camera = Camera.open();
            if (camera == null) {
                // 没有后置摄像头
                scanProblem();
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only when it is listed as supported, because
            // setParameters throws on values the camera does not support.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The size is read back after setParameters, so decode uses the size of the frames the
            // camera will send; the width × height luma bytes come first in each NV21 frame.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // 页面固定竖屏，后置摄像头的画面需转90度
            camera.setDisplayOrientation(90);
            // If the surface already exists, the preview is attached now; otherwise surfaceCreated
            // attaches it to this camera once the surface appears.
            if (hasSurface) {
                camera.setPreviewDisplay(previewView.getHolder());
            }
            camera.setOneShotPreviewCallback(this);
            // Without a surface yet the preview starts drawing once surfaceCreated supplies one.
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            logger.debug("open camera failed: " + e.getMessage());
            // Releasing before scanProblem frees a camera that opened before the failure, for
            // example when getParameters or startPreview threw.
            releaseCamera();
            scanProblem();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting camera to null stops the miss branch in onPreviewFrame from asking for more
            // frames.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                logger.debug("preview display failed: " + e.getMessage());
                releaseCamera();
                scanProblem();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 预览帧(NV21)在线程池中解码，结果回到主线程
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The size is copied into finals, so the worker thread never reads fields that a later
        // openCamera may change.
        final int width = previewWidth;
        final int height = previewHeight;
        MyApplication.getInstance().exec(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-null text counts as a hit, even empty text; a miss rearms only
                        // while the camera is open and the screen is not closing, so frames stop
                        // after onPause.
                        if (text != null) {
                            scanSuccess(text);
                        } else if (camera != null && !isFinishing()) {
                            // 本帧没有二维码，继续取下一帧
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * @return 二维码内容，没有时返回null
     */
    private String decode(byte[] data, int width, int height) {
        // A frame shorter than width × height bytes cannot hold the luma plane and counts as a
        // miss; for example, 640 × 480 needs at least 307200 bytes.
        if (data == null || data.length < width * height) {
            return null;
        }
        // The Y plane of an NV21 frame is the luminance, which is all the reader needs; a QR code
        // is found in any rotation, so the landscape frame is decoded as it is.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        // The UTF-8 hint makes the reader decode byte-mode text as UTF-8 instead of guessing the
        // encoding.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new QRCodeReader().decode(bitmap, hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void scanSuccess(String text) {
        // A late result for a screen that is already closing, for example after scanProblem, is
        // dropped so the result already set stays.
        if (isFinishing()) {
            return;
        }
        releaseCamera();
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, text);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void scanProblem() {
        // Code 120 is set without data, so the caller gets RESULT_SCAN_PROBLEM with a null intent.
        setResult(RESULT_SCAN_PROBLEM);
        finish();
    }

    @Override
    public void onClick(android.view.View v) {

    }

    @Override
    public void onDataBinding(JSONObject obj, int tag) {

    }

    @Override
    public void onDataBinding(JSONArray array, int tag) {

    }

    @Override
    public void onError(JSONObject obj) {

    }
}
