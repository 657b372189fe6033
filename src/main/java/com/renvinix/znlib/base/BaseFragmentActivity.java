package com.renvinix.znlib.base;

import android.annotation.SuppressLint;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 承载Fragment的activity基类，功能同BaseActivity（标题栏 跳转动画 网络请求 数据变化广播 前后台判断）
 * 点击事件和请求回调默认不处理，子类按需覆盖
 */
@SuppressLint("Registered")
public abstract class BaseFragmentActivity extends BaseActivity {

    /**
     * 点击事件，默认不处理
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 请求返回json对象，默认不处理
     */
    @Override
    public void onDataBinding(JSONObject obj, int tag) {

    }

    /**
     * 请求返回json数组，默认不处理
     */
    @Override
    public void onDataBinding(JSONArray array, int tag) {

    }

    /**
     * 服务器返回错误，BaseHelper已toast错误信息，默认不再处理
     */
    @Override
    public void onError(JSONObject obj) {

    }
}
