package io.dcloud.common.adapter.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlatformUtil {
    /** type 0：文件系统 */
    public static InputStream getInputStream(String path, int type) {
        try {
            return new FileInputStream(path.startsWith("file://") ? path.substring("file://".length()) : path);
        } catch (IOException e) {
            return null;
        }
    }
}
