/*
 * Sends GET and POST requests for a BaseInterface host, caches JSON responses and relays in-app
 * data-change broadcasts to that host. requestForGet turns the URL and parameters into a cache key
 * and checks the cache according to a CacheTime. It then answers from the cache, goes to the
 * network, or does both. Each network call gets its own MyJsonHttpResponseHandler, which shows
 * loading on start and hides it on failure. On success it passes the JSON to successHandler, which
 * also hides loading and unpacks the head/body envelope into onDataBinding or onError, and then it
 * writes the cache entry.
 */
package com.renvinix.znlib.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renvinix.znlib.R;
import com.renvinix.znlib.common.HttpUtil;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.common.MyLogger;
import com.renvinix.znlib.common.MyToast;
import com.renvinix.znlib.receiver.DataChangeBroadcastReceiver;

import java.security.MessageDigest;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础功能接口
 *
 */
public class BaseHelper {

    private BaseInterface base;//获取当前的activity
    private MyLogger logger = MyLogger.getLogger("BaseUtils");

    /**
     * 构造函数
     *
     * @param base 接口
     */
    public BaseHelper(BaseInterface base) {
        this.base = base;
    }

    /**
     * get 请求获取json
     *
     * @param url       url
     * @param tag       标记
     * @param params    参数
     * @param bodyField 子json
     * @param cacheTime 缓存时间
     */
    final public void requestForGet(String url, int tag, RequestParams params, String bodyField, CacheTime cacheTime) {
        // Valid tags are zero and above, or exactly -1. Any other negative tag, such as -2,
        // returns here without a request or callback.
        if (tag < 0 && tag != -1) {
            return;
        }
        String k = null;//md5字串
        // May be null if hashing fails. The SHORT and LONG branches then skip the cache read and
        // go to the network.
        k = urlAndParamsToMd5(url, params);

        switch (cacheTime) {

            case NOCACHE://不使用缓存
                // Built with NOCACHE and no key, so the onSuccess cache switch stores nothing.
                HttpUtil.get(url, params, getResponseHandler(tag, bodyField, cacheTime));
                return;

            case FOREVER:// 如果命中forever缓存,那么立即给ui返回消息,再向服务器请求
                if (k != null) {
                    JSONObject obj = MyApplication.mCache.getAsJSONObject(k);
                    if (obj != null) {
                        // A FOREVER hit reaches the UI at once. The request below still goes out,
                        // and its success overwrites the entry, so onDataBinding can run twice for
                        // one tag.
                        successHandler(obj, tag, bodyField);
                    }
                    logger.debug("缓存hit:" + url);
                    HttpUtil.get(url, params, getResponseHandler(tag, bodyField, cacheTime, k));
                }
                return;

            case SHORT:
            case LONG:
                // A SHORT or LONG hit is served from the cache alone and makes no network call
                // until the entry expires.
                if (k != null && MyApplication.mCache.getAsJSONObject(k) != null) {//首先从缓存中读(short,long)
                    JSONObject obj = MyApplication.mCache.getAsJSONObject(k);
                    successHandler(obj, tag, bodyField);
                    logger.debug("缓存hit:" + url);
                    return;
                }
                break;
        }

        // 到这里说明未命中缓存
        HttpUtil.get(url, params, getResponseHandler(tag, bodyField, cacheTime, k));
    }


    /**
     * post获取数据
     *
     * @param url       url
     * @param params    请求参数
     * @param tag       标记
     * @param bodyField 子json
     */
    public void requestForPost(String url, RequestParams params, int tag, String bodyField) {
        // Passes false, which the other overload documents as form data rather than a JSON body.
        requestForPost(url, params, tag, bodyField, false);
    }

    /**
     * post获取数据
     *
     * @param url          url
     * @param params       请求参数
     * @param tag          标记
     * @param bodyField    子json
     * @param isJsonStream true json false 表单数据
     */
    public void requestForPost(String url, RequestParams params, int tag, String bodyField, boolean isJsonStream) {
        // Uses the same tag rule as requestForGet. POST handlers use NOCACHE, so POST responses
        // are never cached.
        if (tag >= 0 || tag == -1) {
            HttpUtil.post(url, params, getResponseHandler(tag, bodyField), isJsonStream);
        }
    }

    /**
     * 注册广播接收器
     *
     * @param context 上下文
     * @return DataChangeBroadcastReceiver
     */
    public DataChangeBroadcastReceiver regeditBroadcastReceiver(Context context) {
        // Forwards each decoded (tag, bundle) to base.dataChangeHander. The caller keeps the
        // returned receiver and must unregister it with the same context.
        DataChangeBroadcastReceiver mReceiver = new DataChangeBroadcastReceiver();
        mReceiver.setOnDataChangeListener(new DataChangeBroadcastReceiver.OnDataChangeListener() {
            @Override
            public void onDataChange(int tag, Bundle bundle) {
                base.dataChangeHander(tag, bundle);
            }
        });
        IntentFilter intentFilter = new IntentFilter(
                "clue.com.renvinix.datachange.broadcast.BroadcastAction");
        // From API 33 the three-argument overload marks the receiver not exported, so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            // 4 = Context.RECEIVER_NOT_EXPORTED
            context.registerReceiver(mReceiver, intentFilter, 4);
        } else {
            context.registerReceiver(mReceiver, intentFilter);
        }
        return mReceiver;
    }

    /**
     * 发送一条广播
     *
     * @param tag     tag
     * @param bundle  传递的数据,可没有
     * @param context 发送这条广播的上下文
     */
    public void sendDataChangeBroadcast(int tag, Bundle bundle, Context context) {
        Intent intent = new Intent();
        intent.setAction("clue.com.renvinix.datachange.broadcast.BroadcastAction");
        // Restricts delivery to this app's package, which matches the not-exported receiver.
        intent.setPackage(context.getPackageName());
        // A caller's bundle is changed in place: any existing "tag" entry is overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("tag", tag);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Used only by POST, so those responses are never cached.
     */
    private MyJsonHttpResponseHandler getResponseHandler(int tag, String bodyField) {
        return new MyJsonHttpResponseHandler(tag, bodyField, CacheTime.NOCACHE);
    }

    private MyJsonHttpResponseHandler getResponseHandler(int tag, String bodyField, CacheTime cacheTime) {
        return new MyJsonHttpResponseHandler(tag, bodyField, cacheTime);
    }

    /**
     * Only this overload sets cacheKey. The others leave it null.
     */
    private MyJsonHttpResponseHandler getResponseHandler(int tag, String bodyField, CacheTime cacheTime, String cacheKey) {
        MyJsonHttpResponseHandler handler = new MyJsonHttpResponseHandler(tag, bodyField, cacheTime);
        handler.cacheKey = cacheKey;
        return handler;
    }

    /**
     * Expects {"head":{"status":n},"body":{...}}. For example, status 1 with body {"list":[...]}
     * and bodyField "list" binds the JSONArray. A non-object, non-array field such as a string is
     * ignored, and any status other than 0 or 1 only hides loading.
     */
    private void successHandler(JSONObject response, int tag, String bodyField) {
        base.hideLoading();
        try {
            try {
                // Any JSONException in the inner block sends the code to the root-level fallback.
                // That includes a missing head or body, or a missing errCode in an error body.
                int status = response.getJSONObject("head").getInt("status");
                JSONObject body = response.getJSONObject("body");
                if (status == 0) {//返回错误
                    //对异地登陆专门处理
                    int code = body.getInt("errCode");
                    String errMessage = body.getString("errMessage");
                    // Errors with code 403 are dropped silently, with no toast and no onError.
                    if (code != 403) {
                        MyToast.showShort(errMessage);
                        base.onError(body);
                    }

                } else if (status == 1) {
                    //对返回值status==1对处理
                    if (bodyField != null) {
                        Object data = body.get(bodyField);
                        if (data instanceof JSONObject) {
                            base.onDataBinding(body.getJSONObject(bodyField), tag);
                        } else if (data instanceof JSONArray) {
                            base.onDataBinding(body.getJSONArray(bodyField), tag);
                        }
                    } else {
                        base.onDataBinding(body, tag);
                    }
                }
            } catch (JSONException e1) {
                // 没有head/body结构时直接从根json取数据
                if (bodyField != null) {
                    // If the root lacks bodyField, get throws to the outer catch, which shows the
                    // network-exception toast instead of binding.
                    Object data = response.get(bodyField);
                    if (data instanceof JSONObject) {
                        base.onDataBinding(response.getJSONObject(bodyField), tag);
                    } else if (data instanceof JSONArray) {
                        base.onDataBinding(response.getJSONArray(bodyField), tag);
                    }
                } else {
                    base.onDataBinding(response, tag);
                }
            }
        } catch (JSONException e) {
            MyToast.showShort(R.string.net_exception_mes);
        }
    }

    /**
     * url + 参数 转成md5
     */
    private String urlAndParamsToMd5(String url, RequestParams params) {
        // The key text is the absolute URL, plus "?" and params.toString() when params is
        // non-null.
        String md5Str = HttpUtil.getAbsoluteUrl(url).concat(params == null ? "" : "?" + params.toString());//url + 参数
        String str = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");//md5转换
            byte[] strTemp = md5.digest(md5Str.getBytes("UTF-8"));//编码
            // The 16-byte digest encodes to 24 Base64 characters. DEFAULT flags also append a line
            // break, which becomes part of the key.
            str = new String(Base64.encode(strTemp, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            // On failure the method returns null, which callers treat as "no cache key".
            logger.d("url生成md5出错:" + e.getMessage());
        }
        return str;
    }

    /**
     * One instance is made per request. It carries the tag, bodyField, CacheTime and optional
     * cache key that the callbacks need.
     */
    private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

        private int tag;
        private String bodyField;
        private MyLogger logger = MyLogger.getLogger("BaseUtils.MyJsonHttpResponseHandler");
        private CacheTime cacheTime;
        private String cacheKey;

        public MyJsonHttpResponseHandler(int tag, String bodyField, CacheTime cacheTime) {
            super();
            this.tag = tag;
            this.bodyField = bodyField;
            this.cacheTime = cacheTime;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            base.hideLoading();
            super.onFailure(statusCode, headers, responseString, throwable);

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            logger.d("answerList onFailure");
            base.hideLoading();
            MyToast.showShort("请检查您的网络！");
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs for every request, and is paired with hideLoading in successHandler and both
            // onFailure paths.
            base.showLoading();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            logger.d("onSuccess" + response.toString());

            // The UI is updated before the cache write, so a write problem cannot delay delivery.
            successHandler(response, tag, bodyField);

            // On write, the key is the same one used for the cache read in requestForGet.
            String k = cacheKey;
            switch (cacheTime) {
                case FOREVER:// 如果是forever,直接cache
                    // A FOREVER entry is replaced on every success and has no expiry.
                    MyApplication.mCache.put(k, response);
                    break;
                case SHORT:
                case LONG://缓存时间不一样
                    if (MyApplication.mCache.getAsJSONObject(k) == null) {//之前没有缓存
                        // Stores only when no entry exists, so a live entry is never extended. The
                        // lifetime passed is 180 for SHORT and 300 for LONG.
                        MyApplication.mCache.put(k, response, cacheTime.value());
                    }
                    break;
            }
        }
    }

    public enum CacheTime {
        /**
         * Only SHORT and LONG values reach the cache as lifetimes. NOCACHE and FOREVER are told
         * apart by the switches, not by -2 and -1.
         */
        NOCACHE(-2), FOREVER(-1), SHORT(60 * 3), LONG(60 * 5);

        private int value;

        private CacheTime(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
