/*
 * Base activity for screens that gives them a fixed startup sequence and shared behaviour.
 * onCreate locks portrait, drops the window title, registers the data-change receiver and adds the
 * activity to ActivityStackControlUtil. It then calls the subclass hooks initView, initData,
 * initTitleBar and initEvent in that order, looking up the optional title bar and progress bar
 * after initView. Network requests and data-change broadcasts go through one BaseHelper, and a
 * flag on MyApplication tracks foreground state across activities. Touch dispatch hides the
 * keyboard and can feed a swipe-right gesture that closes the screen.
 */
package com.renvinix.znlib.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.loopj.android.http.RequestParams;
import com.renvinix.znlib.R;
import com.renvinix.znlib.base.BaseHelper.CacheTime;
import com.renvinix.znlib.common.ActivityStackControlUtil;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.common.MyLogger;
import com.renvinix.znlib.common.MyToast;
import com.renvinix.znlib.receiver.DataChangeBroadcastReceiver;
import com.renvinix.znlib.widget.TitleView;

import org.json.JSONObject;

/**
 * activity基类 自定义布局setContentView 系统Title设置 TitleView初始化 Activity打开 回退动画 网络请求 广播注册
 * 生命周期监听，判断前后台 滑动关闭Activity Toast
 *
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends FragmentActivity implements
        OnClickListener, BaseInterface {
    /**
     * Created with the instance, before onCreate runs, and used for receiver registration, GET and
     * POST requests and data-change broadcasts.
     */
    private BaseHelper baseUtils = new BaseHelper(this);
    // 进度条
    protected ProgressBar mProgressBar;

    /**
     * Stays null unless the layout set in initView contains a view with id title; every title
     * helper checks for null, so on screens without it those calls do nothing.
     */
    protected TitleView mTitleBar;

    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    protected DataChangeBroadcastReceiver mReceiver;

    private MyLogger logger = MyLogger.getLogger("BaseActivity");

    /**
     * Read only inside setContentView, so addWaterMark has to run before the layout is set in
     * initView to have any effect.
     */
    private boolean isWaterMark = false;
    /**
     * Read on every touch dispatch, so swipe-back can be switched on or off at any time after
     * onCreate.
     */
    private boolean isSwipeBack = false;

    public int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must run before any content is added, which is why it comes ahead
        // of initView; Android throws if it is called after the layout is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mReceiver = baseUtils.regeditBroadcastReceiver(this);
        ActivityStackControlUtil.add(this);
        // 初始化view
        initView();

        // These lookups run after initView because findViewById only finds views once the subclass
        // has set its layout there.
        View titleBar = findViewById(R.id.title);
        if (titleBar != null) {
            mTitleBar = (TitleView) titleBar;
        }

        View progressBar = findViewById(R.id.progress_bar);

        if (progressBar != null) {
            mProgressBar = (ProgressBar) progressBar;
        }
        // 初始化数据
        initData();
        // 初始化title标题
        initTitleBar();
        // 事件监听
        initEvent();
        // Built last; the detector is only consulted while swipe-back is enabled.
        initGesture();
    }

    /**
     * 开启水印时，把布局放入水印布局中
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (isWaterMark) {
            // On the watermark path the subclass layout is inflated without a parent and placed
            // inside the content_view container of water_mark_layout. Both layout roots must be
            // ViewGroups or the casts throw.
            ViewGroup mView = (ViewGroup) inflater.inflate(
                    R.layout.water_mark_layout, null);

            ViewGroup body = (ViewGroup) inflater.inflate(layoutResID, null);

            ViewGroup body2 = (ViewGroup) mView
                    .findViewById(R.id.content_view);

            // Inflating with a null root drops the layout root's own params, so width and height
            // are set here explicitly to fill the container.
            body2.addView(body, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            super.setContentView(mView);
        } else {
            super.setContentView(layoutResID);
        }

    }

    /**
     * 关闭水印 默认关闭
     */
    protected final void closeWaterMark() {
        isWaterMark = false;
    }

    /**
     * 加入水印
     */
    protected final void addWaterMark() {
        isWaterMark = true;
    }

    /**
     * 关闭滑动关闭activity 默认关闭
     */
    protected final void closeSwipeBack() {
        isSwipeBack = false;
    }

    /**
     * 开启滑动关闭activity
     */
    protected final void addSwipeBack() {
        isSwipeBack = true;
    }

    @Override
    protected void onStart() {
        // The application-wide flag means onForeground runs only on the first start after the flag
        // was cleared, not on every switch between activities.
        super.onStart();
        // 首先判断后台是否进入前台
        if (!((MyApplication) getApplication()).isActive()) {// 进入前台

            ((MyApplication) getApplication()).setIsActive(true);
            // 当前Activity处于前台执行进入前台的操作
            onForeground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The flag is cleared here only when isAppOnForeground reports false, which lets the next
        // onStart call onForeground again.
        super.onStop();
        // 判断前台是否退到后台
        if (!((MyApplication) getApplication()).isAppOnForeground()) {// 退到后台

            ((MyApplication) getApplication()).setIsActive(false);
            // 当前Activity处于后台执行退到后台的操作
            onBackground();
        }

    }

    /**
     * 进入前台的操作
     */
    protected void onForeground() {
        logger.debug("进入前台");

    }

    /**
     * 进入后台的操作
     */
    protected void onBackground() {
        logger.debug("进入后台");

    }

    @Override
    public final void forward(Class<?> toActivity) {
        // A flag of -1 means no intent flags, because forward only adds flags greater than 0.
        forward(toActivity, null, -1);
    }

    @Override
    public void backforward(Class<?> toActivity) {
        // Starts the target with the right-push animation so it reads as a backward move; the
        // current activity is not finished here.
        if (toActivity != null) {
            Intent intent = new Intent(this, toActivity);
            startActivity(intent);
            this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Every startActivityForResult call, including calls made by subclasses, gets the
        // left-push transition.
        this.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * The overload that takes options is only available from API 16, hence the TargetApi marker.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        this.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @Override
    public final void forward(Class<?> toActivity, Bundle b) {
        forward(toActivity, b, -1);
    }

    @Override
    public final void forward(Class<?> toActivity, Bundle b, int flg) {
        // A null target does nothing at all; a null bundle simply adds no extras.
        if (toActivity != null) {
            Intent intent = new Intent(this, toActivity);
            if (b != null) {
                intent.putExtras(b);
            }
            if (flg > 0) {
                intent.addFlags(flg);
            }
            startActivity(intent);
            this.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);

        }

    }

    /**
     * 可在标题栏设置标题
     */
    protected final void setTitle(String title) {
        if (title != null && mTitleBar != null) {
            mTitleBar.setTitle(title);
        }

    }

    /**
     * 设置标题中间部分内容
     */
    protected final void setTitleContent(String content) {
        if (content != null && mTitleBar != null) {
            mTitleBar.setContent(content);
        }
    }

    @Override
    public void setTitle(int resid) {
        // Overrides Activity.setTitle without calling super, so the window title is left alone; a
        // non-positive id or a missing title bar makes the call a no-op.
        if (resid > 0 && mTitleBar != null) {
            mTitleBar.setTitle(resid);
        }

    }

    protected final TitleView getTitleBar() {
        return mTitleBar;
    }

    /**
     * 默认左按钮，显示返回图标，不设置点击事件
     */
    protected final void setLeftButtonDefaultClick() {
        setLeftButtonClick(R.drawable.back, null);
    }

    /**
     * 可设置左侧按钮点击事件
     */
    protected final void setLeftButtonClick(OnClickListener leftButtonClickListener) {
        setLeftButtonClick("", leftButtonClickListener);
    }

    /**
     * 可设置左按钮的内容和点击事件
     */
    protected final void setLeftButtonClick(String buttonText,
                                            OnClickListener leftButtonClickListener) {
        // All left-button overloads lead into the three-argument version, which fills in an empty
        // text and icon -1 for anything the caller leaves out.
        setLeftButtonClick(buttonText, -1, leftButtonClickListener);
    }

    /**
     * 可设置左按钮图片和点击事件
     */
    protected final void setLeftButtonClick(int buttonIcon,
                                            OnClickListener leftButtonClickListener) {
        setLeftButtonClick("", buttonIcon, leftButtonClickListener);
    }

    /**
     * 设置左按钮的内容、图片和点击事件，图片为-1表示不设置图片
     */
    protected final void setLeftButtonClick(String buttonText, int buttonIcon,
                                            OnClickListener leftButtonClickListener) {
        if (mTitleBar != null) {
            mTitleBar.setLeftButton(buttonText, buttonIcon,
                    leftButtonClickListener);
        }
    }

    /**
     * 可设置右按钮点击事件
     */
    protected final void setRightButtonClick(
            OnClickListener rightButtonClickListener) {
        setRightButtonClick("", rightButtonClickListener);
    }

    /**
     * 可设置右按钮内容和点击事件
     */
    protected final void setRightButtonClick(String buttonText,
                                             OnClickListener rightButtonClickListener) {
        // Works the same way as the left button: missing text becomes an empty string and a
        // missing icon becomes -1.
        setRightButtonClick(buttonText, -1, rightButtonClickListener);
    }

    /**
     * 可设置右按钮图片和点击事件
     */
    protected final void setRightButtonClick(int buttonIcon,
                                             OnClickListener rightButtonClickListener) {
        setRightButtonClick("", buttonIcon, rightButtonClickListener);
    }

    /**
     * 设置右按钮的内容、图片和点击事件，图片为-1表示不设置图片
     */
    protected final void setRightButtonClick(String buttonText, int buttonIcon,
                                             OnClickListener rightButtonClickListener) {
        if (mTitleBar != null) {
            mTitleBar.setRightButton(buttonText, buttonIcon,
                    rightButtonClickListener);
        }
    }

    /**
     * 点击输入框以外的区域时隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 判断是否是触摸抬起事件
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only the lifting of a finger is checked, so presses and drags never close the
            // keyboard.
            View v = this.getCurrentFocus();
            // 判断是否需要隐藏软键盘
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        boolean ret = true;
        // With swipe-back on, the gesture detector sees the event first; if it consumes the event,
        // the || skips the call to super and child views never receive it.
        if (isSwipeBack) {
            ret = backDectector.onTouchEvent(ev)
                    || super.dispatchTouchEvent(ev);
        } else {
            ret = super.dispatchTouchEvent(ev);
        }

        return ret;
    }

    /**
     * 判断是否需要隐藏键盘
     */
    private final boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // rectangle; any other focused view keeps the keyboard as it is.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside. Example: an
            // EditText at (0,100) sized 300x50 spans x 0–300 and y 100–150, so a tap at (150,200)
            // returns true and the keyboard is hidden.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText时，不需要隐藏
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏键盘
     */
    private final void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /* 基础请求封装开始 */

    /**
     * get请求
     *
     * @param path       路径
     * @param httpMethod 请求名称HttpMethod
     */
    @Override
    public final void requestForGet(String path, String httpMethod) {
        // The GET overloads fill in defaults one step at a time (tag -1, params null,
        // CacheTime.NOCACHE) until the full form passes everything to BaseHelper.
        requestForGet(path, -1, httpMethod);
    }

    /**
     * get请求
     *
     * @param path       路径
     * @param params     请求参数
     * @param httpMethod 请求名称HttpMethod
     */
    @Override
    public final void requestForGet(String path, RequestParams params,
                                    String httpMethod) {
        requestForGet(path, -1, params, httpMethod);
    }

    /**
     * get请求
     *
     * @param path       路径
     * @param tag        标识Tag
     * @param httpMethod 请求名称HttpMethod
     */
    @Override
    public final void requestForGet(String path, int tag, String httpMethod) {
        requestForGet(path, tag, null, httpMethod);
    }

    /**
     * get请求
     *
     * @param path       路径
     * @param tag        标识Tag
     * @param params     请求参数
     * @param httpMethod 请求名称HttpMethod
     */
    @Override
    public final void requestForGet(String path, int tag, RequestParams params,
                                    String httpMethod) {
        requestForGet(path, tag, params, httpMethod, CacheTime.NOCACHE);

    }

    /**
     * get请求
     *
     * @param path       路径
     * @param tag        标识Tag
     * @param params     请求参数
     * @param httpMethod 请求名称HttpMethod
     * @param cachetime  缓存时间
     */
    @Override
    public final void requestForGet(String path, int tag, RequestParams params,
                                    String httpMethod, CacheTime cachetime) {
        baseUtils.requestForGet(path, tag, params, httpMethod, cachetime);
    }

    /**
     * post请求
     *
     * @param path       路径
     * @param params     请求参数
     * @param httpMethod 请求名称HttpMethod
     */
    @Override
    public final void requestForPost(String path, RequestParams params,
                                     String httpMethod) {
        // The POST overloads default the tag to -1 and isJsonStream to false. Only the full form
        // is non-final, so a subclass can change how posts are sent.
        requestForPost(path, params, -1, httpMethod);
    }

    /**
     * post请求
     *
     * @param path       路径
     * @param params     请求参数
     * @param tag        标识Tag
     * @param httpMethod 请求名称HttpMethod
     */
    @Override
    public final void requestForPost(String path, RequestParams params,
                                     int tag, String httpMethod) {
        requestForPost(path, params, tag, httpMethod, false);
    }

    @Override
    public void requestForPost(String path, RequestParams params, int tag,
                               String httpMethod, boolean isJsonStream) {
        baseUtils.requestForPost(path, params, tag, httpMethod, isJsonStream);

    }

    /**
     * 默认获取失败用toast提示
     */
    protected final void onFail(JSONObject obj) {
        // The response object is ignored; every failure shows the same short network-failure
        // toast.
        MyToast.showShort(R.string.net_failure_mes);
    }

    /* 基础请求封装结束 */

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the receiver registration from onCreate, and the next line removes the stack
        // entry that onCreate added.
        unregisterReceiver(mReceiver);
        ActivityStackControlUtil.remove(this);
    }

    @Override
    public void showLoading() {
        // The title bar's indicator takes priority; the standalone progress bar is used only when
        // there is no title bar.
        if (mTitleBar != null) {
            mTitleBar.showProgressBar();
        } else if (mProgressBar != null) {
            mProgressBar.setVisibility(ProgressBar.VISIBLE);
        }

    }

    @Override
    public void hideLoading() {
        // Uses the same order as showLoading, so the indicator that was shown is the one that gets
        // hidden.
        if (mTitleBar != null) {
            mTitleBar.hideProgressBar();
        } else if (mProgressBar != null) {
            mProgressBar.setVisibility(ProgressBar.GONE);
        }
    }

    /* 数据变换广播 */

    /**
     * 发送数据变化的广播
     *
     * @param tag    标示
     * @param bundle 参数
     */
    @Override
    public final void sendDataChangeBroadcast(int tag, Bundle bundle) {
        // Passes the tag and bundle on to BaseHelper along with this activity.
        baseUtils.sendDataChangeBroadcast(tag, bundle, this);
    }

    /**
     * 监听数据改变刷新的方法，默认不处理
     */
    @Override
    public void dataChangeHander(int tag, Bundle bundle) {

    }


    /* 数据变换广播结束 */

    /**
     * 滑动关闭activity detector
     */
    private GestureDetector backDectector;

    /**
     * 初始化滑动手势
     */
    private void initGesture() {
        // The null check keeps a single detector. A right swipe reported by
        // SwipeBackGestureListener calls plain finish, so it closes without the exit animation
        // that finishAnim adds.
        if (backDectector == null) {
            backDectector = new GestureDetector(this,
                    new SwipeBackGestureListener() {

                        @Override
                        public void swipeRightHandler() {
                            finish();
                        }
                    });
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    public void finishAnim() {
        finish();
        // Calling overridePendingTransition right after finish makes the right-push pair the
        // closing animation.
        this.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

}
