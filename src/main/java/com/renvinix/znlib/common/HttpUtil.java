package com.renvinix.znlib.common;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求工具类，所有请求共用一个AsyncHttpClient
 */
public class HttpUtil {

    /**
     * 相对路径的服务器地址: the app's cloud host; the system property ixvizo.baseUrl (the setting
     * that points the app at another server) overrides it.
     */
    private static final String BASE_URL = System.getProperty("ixvizo.baseUrl", "https://iotctrl.example");

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * get请求
     *
     * @param url             相对路径或完整地址
     * @param params          请求参数，可为null
     * @param responseHandler 回调
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * post请求
     *
     * @param url             相对路径或完整地址
     * @param params          请求参数，可为null
     * @param responseHandler 回调
     * @param isJsonStream    true 参数以json发送 false 表单数据
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean isJsonStream) {
        if (params == null) {
            params = new RequestParams();
        }
        params.setUseJsonStreamer(isJsonStream);
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * 获取完整地址
     * A full address (http:// or https://) is returned unchanged, so BaseHelper's cache key is the
     * same whether it is built from the path asked for or from the request URI of the reply.
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        if (relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://")) {
            return relativeUrl;
        }
        return BASE_URL + relativeUrl;
    }
}
