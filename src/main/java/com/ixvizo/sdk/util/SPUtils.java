/*
 * Static helper around the single SharedPreferences file "ble_mesh". init must run first, because
 * every operation reopens the file through the Context stored by it. put and get choose the typed
 * setter or getter from the runtime type of the value or default given. Each write is finished
 * through SharedPreferencesCompat, which calls the editor's apply reflectively when available and
 * falls back to commit. The KEY_ constants are only names that callers pass in; the class itself
 * never reads them.
 */
package com.ixvizo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * <pre>
 *     desc   : SharedPreferences通用工具类
 * </pre>
 */
public class SPUtils {

    /**
     * Throws on construction, so the class is usable only through its static members.
     */
    public SPUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Null until init is called; any method that opens the file before then throws
     * NullPointerException.
     */
    private static Context context;

    public static void init(Context context) {
        SPUtils.context = context;
    }

    /**
     * SharedPreferences储存文件名
     */
    public static final String FILE_NAME = "ble_mesh";

    /**
     * Plain key names; nothing here ties a key to a value type, so callers must use the same type
     * in put and get for each key.
     */
    public static final String KEY_VERSION_USER_DEVICE_SERVER = "version_user_device_server";
    public static final String KEY_VERSION_USER_DEVICE_CLIENT = "version_user_device_client";
    public static final String KEY_VERSION_BASIC_DATA_SERVER = "version_basic_server";
    public static final String KEY_VERSION_BASIC_DATA_CLIENT = "version_basic_client";
    public static final String KEY_VERSION_ROOM_SERVER = "version_room_server";
    public static final String KEY_VERSION_ROOM_CLIENT = "version_room_client";
    public static final String KEY_VERSION_DEVICE_SERVER = "version_device_server";
    public static final String KEY_VERSION_DEVICE_CLIENT = "version_device_client";
    public static final String KEY_VERSION_DEVICEIFTTT_SERVER = "version_deviceifttt_server";
    public static final String KEY_VERSION_DEVICEIFTTT_CLIENT = "version_deviceifttt_client";
    public static final String KEY_VERSION_IFTTT_SERVER = "version_ifttt_server";
    public static final String KEY_VERSION_IFTTT_CLIENT = "version_ifttt_client";

    public static final String KEY_NOW_SHARE = "now_share";
    public static final String KEY_USER_EMAIL = "user_email";
    public static final String KEY_NEW_PWD = "newpwd";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ROOM_GPNO = "room_gp_no";
    public static final String KEY_ROOM_ID = "room_id";
    public static final String KEY_OPPID = "oppid";
    public static final String KEY_USER_TYPE = "user_type";
    public static final String KEY_OPCODE = "opcode";
    public static final String KEY_OPCODE_DOWNLOAD_SUCCESS = "opcode_download_success";
    public static final String KEY_INSTALLER_OPPID = "installer_oppid";
    public static final String KEY_SCENE_MODULE = "scene_module";
    public static final String KEY_NOTIFY_COST_TIME = "notify_cost_time";
    public static final String KEY_OPNAME = "op_name";
    public static final String KEY_SINGLE_OTA_MAC = "single_ota_mac";
    public static final String KEY_SINGLE_RETRY_NUM_LIMIT = "single_retry_num_retry";

    public static final String KEY_TL_BRIEF_BACK_COST_TIME = "brief_search_cost_time";
    public static final String KEY_TL_BACK_COST_TIME_LESS_10 = "tl_back_less_10";
    public static final String KEY_TL_BACK_COST_TIME_10_TO_50 = "tl_back_10_to_50";
    public static final String KEY_TL_BACK_COST_TIME_50_TO_100 = "tl_back_50_to_100";
    public static final String KEY_TL_BACK_COST_TIME_MORE_100 = "tl_back_more_100";
    public static final String KEY_BRIEF_END_TIME = "brief_time";
    public static final String KEY_NORMAL_TIMEOUT_TIME = "normal_timeout_time";
    public static final String KEY_NOTIFY_END_TIME = "notify_end_time";
    public static final String KEY_DETAIL_END_TIME = "detail_end_time";
    public static final String KEY_DEVICE_MAC = "device_mac";
    public static final String KEY_CHOOSE_PLAN_ID = "choose_plan_id";
    public static final String KEY_USER_AGREE_AUTHORIZE = "user_agree_authorize";
    public static final String KEY_RSSI_DOWN = "rssi_down";

    /**
     * 保存数据的方法，拿到数据保存数据的基本类型，然后根据类型调用不同的保存方法
     *
     * @param key    键
     * @param object 值
     */
    public static void put(String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Checks String, Integer, Boolean, Float and Long in turn. Any other type is stored as its
        // toString() text: put(k, 3.5d) stores the String "3.5", which get(k, "") returns as
        // "3.5". A null object matches no branch and throws NullPointerException at toString().
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        // Commits the edit through the compat helper, asynchronously when apply is available.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 得到保存数据的方法，拿到数据保存数据的基本类型，然后根据类型调用不同的获取方法
     *
     * @param key           键
     * @param defaultObject 默认值
     * @return 键对应的值
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // The default's type picks the getter. If the stored value has a different type (for
        // example a String read with an Integer default), SharedPreferences throws
        // ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Reached for a null default or any other type such as Double; returns null without
        // reading the file.
        return null;
    }

    /**
     * 移除某个key值已经对应的值
     *
     * @param key 键
     */
    public static void remove(String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     *
     */
    public static void clear() {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every entry in the "ble_mesh" file, not just keys declared in this class.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     *
     * @param key 键
     * @return 是否存在
     */
    public static boolean contains(String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @return Map<String, ?>
     */
    public static Map<String, ?> getAll() {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    private static long startTimes = 0;

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is initialised; null if Editor has no public apply
         * method.
         */
        private static final Method sApplyMethod = findApplyMethod();


        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
                // A missing method is swallowed, so the lookup yields null instead of failing
                // class initialisation.
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply queues the write to disk asynchronously. The return keeps the commit
                    // below from writing the same edits a second time.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when apply was not found or its reflective call threw; commit performs the
            // write synchronously instead.
            editor.commit();
        }
    }
}
