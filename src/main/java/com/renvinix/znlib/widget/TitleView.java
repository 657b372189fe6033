/*
 * Builds a title bar by inflating its own layout into itself and binding six child views: left,
 * right and no-room buttons, title, subtitle content and a progress bar. The setters for buttons
 * and content fill a view and make it visible, and none of them hides it again; only the progress
 * bar is hidden again, by hideProgressBar. The default left action closes the page, using
 * BaseActivity's finishAnim when the page is a BaseActivity.
 */
package com.renvinix.znlib.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvinix.znlib.R;
import com.renvinix.znlib.base.BaseActivity;

/**
 * 标题栏：左按钮 标题 标题下方内容 右按钮 无区域设备按钮 加载进度
 * 放在页面布局中，id为title，BaseActivity找到后通过setTitle/setLeftButtonClick等设置
 */
public class TitleView extends RelativeLayout {

    private TextView mLeftBtn;
    private TextView mRightBtn;
    private TextView mNoRoomBtn;
    private TextView mTitle;
    private TextView mContent;
    private ProgressBar mProgressBar;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views are added under this RelativeLayout, so the
        // findViewById calls below find them on this view.
        LayoutInflater.from(context).inflate(R.layout.title_view_layout, this, true);
        // The page layout may give its own background; otherwise the bar takes the main colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.main_color);
        }
        mLeftBtn = (TextView) findViewById(R.id.title_left_btn);
        mRightBtn = (TextView) findViewById(R.id.title_right_btn);
        mNoRoomBtn = (TextView) findViewById(R.id.title_no_room_btn);
        mTitle = (TextView) findViewById(R.id.title_text);
        mContent = (TextView) findViewById(R.id.title_content);
        mProgressBar = (ProgressBar) findViewById(R.id.title_progress);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * 设置标题
     *
     * @param resId 字符串资源id
     */
    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /**
     * 设置标题下方的内容，如设备数量
     */
    public void setContent(String content) {
        mContent.setText(content);
        mContent.setVisibility(VISIBLE);
    }

    /**
     * 设置左按钮，按钮设置后才显示
     *
     * @param text     按钮文字，可为""
     * @param icon     按钮图片，-1表示不设置图片
     * @param listener 点击事件，为null时点击返回(关闭当前页面)
     */
    public void setLeftButton(String text, int icon, OnClickListener listener) {
        setButton(mLeftBtn, text, icon, true);
        // A null listener gets a back action instead of no action, so a left button set without a
        // listener closes the page.
        if (listener != null) {
            mLeftBtn.setOnClickListener(listener);
        } else {
            mLeftBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }
    }

    /**
     * 设置右按钮，按钮设置后才显示
     *
     * @param text     按钮文字，可为""
     * @param icon     按钮图片，-1表示不设置图片
     * @param listener 点击事件，可为null
     */
    public void setRightButton(String text, int icon, OnClickListener listener) {
        setButton(mRightBtn, text, icon, false);
        // Unlike the left button, a null listener here leaves the button with no click action.
        mRightBtn.setOnClickListener(listener);
    }

    /**
     * 设置无区域设备按钮，显示在右按钮左边；可重复调用以更新数量
     *
     * @param count    无区域设备数量
     * @param icon     按钮图片
     * @param bg       按钮背景
     * @param listener 点击事件
     */
    public void setNoRoomBtn(String count, int icon, int bg, OnClickListener listener) {
        mNoRoomBtn.setText(count);
        // The icon is drawn to the left of the count; an icon of 0 shows none.
        mNoRoomBtn.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        mNoRoomBtn.setBackgroundResource(bg);
        mNoRoomBtn.setOnClickListener(listener);
        mNoRoomBtn.setVisibility(VISIBLE);
    }

    /**
     * 显示加载进度
     */
    public void showProgressBar() {
        mProgressBar.setVisibility(VISIBLE);
    }

    /**
     * 隐藏加载进度
     */
    public void hideProgressBar() {
        mProgressBar.setVisibility(GONE);
    }

    private void setButton(TextView button, String text, int icon, boolean iconLeft) {
        button.setText(text);
        // -1 maps to 0, which setCompoundDrawablesWithIntrinsicBounds takes as no drawable; any
        // earlier icon on the button is removed as well.
        int res = icon == -1 ? 0 : icon;
        // The left button draws its icon before the text, and the right button draws it after.
        if (iconLeft) {
            button.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
        }
        button.setVisibility(VISIBLE);
    }

    /**
     * 返回：BaseActivity用右滑出动画关闭
     */
    private void back() {
        Context context = getContext();
        // The context is checked because a TitleView whose context is not an Activity cannot be
        // cast; in that case the click does nothing.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).finishAnim();
        } else if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
