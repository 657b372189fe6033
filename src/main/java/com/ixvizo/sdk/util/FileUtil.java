/*
 * Helpers for firmware files: make sure a directory exists, and read a whole file into memory.
 */
package com.ixvizo.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 固件文件的目录和读取
 */
public class FileUtil {

    /**
     * 目录不存在时创建（含上级目录），返回目录是否存在
     */
    public static boolean isCreateFile(File dir) {
        if (!dir.exists()) {
            // mkdirs returns false when the directory could not be made, including when it
            // appeared between the exists check and this call.
            return dir.mkdirs();
        }
        return true;
    }

    /**
     * 读出整个文件；文件不存在或读取失败时返回空数组
     */
    public static byte[] readByteFromFile(String path) {
        File file = new File(path);
        // For a missing file, length is 0 and the stream constructor throws FileNotFoundException,
        // an IOException, so the empty array is returned. The buffer is sized once, before
        // reading.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int read = 0;
            // read may return fewer bytes than asked, so the loop repeats until the buffer is full
            // or the stream ends. If the file shrank meanwhile, the unread tail stays zero.
            while (read < bytes.length) {
                int len = fis.read(bytes, read, bytes.length - read);
                if (len < 0) {
                    break;
                }
                read += len;
            }
            return bytes;
        } catch (IOException e) {
            LogUtils.d("FileUtil", "读取文件失败: " + path);
            return new byte[0];
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
