/*
 * Stores JSONObjects on disk under the app cache folder, one file per key, named by the key's MD5,
 * with the expiry time on the first line and the JSON after it. get hands out one shared instance
 * per folder path. Reads and writes are synchronized on that instance, so within one process a
 * read never sees a half-written file. Expired or unreadable entries read as null, and an expired
 * file is deleted by the read that finds it.
 */
package com.renvinix.znlib.cache;

import android.content.Context;

import com.renvinix.znlib.common.MyLogger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 磁盘缓存，一个key一个文件，放在应用缓存目录的ACache文件夹下
 * 文件第一行为过期时间(毫秒，-1为永不过期)，其后为json内容
 */
public class ACache {

    private static final String CACHE_DIR = "ACache";
    /**
     * 永不过期
     */
    private static final long NEVER = -1;

    /**
     * One instance per cache folder, so every caller on the same folder shares its lock.
     */
    private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

    private final File cacheDir;
    private MyLogger logger = MyLogger.getLogger("ACache");

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * 获取缓存实例
     *
     * @param ctx 上下文
     */
    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), CACHE_DIR);
        // The map is locked so two threads asking at once cannot create two instances, each with
        // its own lock on the same files.
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * 保存json，永不过期
     */
    public void put(String key, JSONObject value) {
        write(key, value, NEVER);
    }

    /**
     * 保存json
     *
     * @param saveTime 保存时间，单位秒
     */
    public void put(String key, JSONObject value, int saveTime) {
        // saveTime is multiplied as a long, so large values do not overflow int; 60 seconds saved
        // at time t expires at t + 60000.
        write(key, value, System.currentTimeMillis() + saveTime * 1000L);
    }

    /**
     * 读取json
     *
     * @return 没有缓存或已过期时返回null
     */
    public synchronized JSONObject getAsJSONObject(String key) {
        File file = keyToFile(key);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // An empty file makes readLine return null, and parseLong then throws
            // NumberFormatException, which the catch turns into a miss.
            long expireAt = Long.parseLong(reader.readLine());
            // -1 marks a permanent entry; any other value is an absolute time in milliseconds, and
            // the entry still counts as valid at exactly that time.
            if (expireAt != NEVER && System.currentTimeMillis() > expireAt) {
                // An expired entry is removed on the read that finds it.
                reader.close();
                reader = null;
                file.delete();
                return null;
            }
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, which is lossless only because the writer keeps
            // the JSON on one line.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return new JSONObject(sb.toString());
        } catch (IOException | NumberFormatException | JSONException e) {
            // A damaged file is treated as a miss.
            logger.d("读取缓存出错:" + e.getMessage());
            return null;
        } finally {
            close(reader);
        }
    }

    /**
     * Overwrites the key's file with the expiry line and the JSON; a failed write is only logged,
     * and a partly written file later reads as a miss.
     */
    private synchronized void write(String key, JSONObject value, long expireAt) {
        if (!cacheDir.exists()) {
            // The folder is created here because the shared instance exists before anything is
            // stored.
            cacheDir.mkdirs();
        }
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(keyToFile(key)), "UTF-8");
            out.write(expireAt + "\n");
            // JSONObject.toString() escapes line breaks, so the content stays on one line.
            out.write(value.toString());
        } catch (IOException e) {
            logger.d("写入缓存出错:" + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * Keys may hold "/", "+", "=" and line breaks (BaseHelper uses Base64 text), so the file name is
     * the hex MD5 of the key.
     */
    private File keyToFile(String key) {
        StringBuilder name = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the key's hashCode in hex names the file instead.
            name.append(Integer.toHexString(key.hashCode()));
        }
        return new File(cacheDir, name.toString());
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
