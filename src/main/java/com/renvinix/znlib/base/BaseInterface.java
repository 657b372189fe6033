package com.renvinix.znlib.base;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.renvinix.znlib.base.BaseHelper.CacheTime;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 界面基础接口：生命周期模板方法 页面跳转 网络请求 加载提示 数据变化广播 请求结果回调
 * BaseHelper and CmdMsgCallback reach the screen only through this interface.
 */
public interface BaseInterface {

    /* 初始化模板方法，BaseActivity.onCreate按顺序调用 */

    /**
     * 初始化view
     */
    void initView();

    /**
     * 初始化数据
     */
    void initData();

    /**
     * 初始化title标题
     */
    void initTitleBar();

    /**
     * 事件监听
     */
    void initEvent();

    /* 页面跳转 */

    void forward(Class<?> toActivity);

    void forward(Class<?> toActivity, Bundle b);

    /**
     * @param flg Intent flags; only values above 0 are added
     */
    void forward(Class<?> toActivity, Bundle b, int flg);

    void backforward(Class<?> toActivity);

    /* 网络请求 */

    void requestForGet(String path, String httpMethod);

    void requestForGet(String path, RequestParams params, String httpMethod);

    void requestForGet(String path, int tag, String httpMethod);

    void requestForGet(String path, int tag, RequestParams params, String httpMethod);

    void requestForGet(String path, int tag, RequestParams params, String httpMethod, CacheTime cachetime);

    void requestForPost(String path, RequestParams params, String httpMethod);

    void requestForPost(String path, RequestParams params, int tag, String httpMethod);

    void requestForPost(String path, RequestParams params, int tag, String httpMethod, boolean isJsonStream);

    /* 加载提示，请求开始和结束时由BaseHelper调用 */

    void showLoading();

    void hideLoading();

    /* 数据变化广播 */

    void sendDataChangeBroadcast(int tag, Bundle bundle);

    /**
     * 收到数据变化广播
     *
     * @param tag    广播发送时的标示
     * @param bundle 广播携带的数据，含"tag"
     */
    void dataChangeHander(int tag, Bundle bundle);

    /* 请求结果回调 */

    /**
     * 请求成功，返回的数据为json对象
     */
    void onDataBinding(JSONObject obj, int tag);

    /**
     * 请求成功，返回的数据为json数组
     */
    void onDataBinding(JSONArray array, int tag);

    /**
     * 服务器返回错误(status 0)，参数为body
     */
    void onError(JSONObject obj);
}
