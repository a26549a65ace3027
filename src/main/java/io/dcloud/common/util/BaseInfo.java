/*
 * Holds the process-wide app directory paths and a cache of decrypted template files, plus checks
 * on app ids and completion markers.
 */
package io.dcloud.common.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class BaseInfo {
    /** 下载目录：<sBaseFsAppsPath>/<appid>/... ，运行时启动时设置 */
    public static String sBaseFsAppsPath;
    /** 解压后的应用资源目录 */
    public static String sCacheFsAppsPath;
    /** 已解密的 wap2app 模板文件 */
    public static HashMap<String, byte[]> mW2AE = new HashMap<String, byte[]>();

    public static boolean isWap2AppAppid(String appid) {
        // Case-sensitive prefix check; a null appid throws.
        return appid.startsWith("__W2A__");
    }

    public static boolean isWap2AppCompleted(String appid) {
        // Completion means only that the marker file exists, e.g. <base>/A/wap2app__completed.
        return new File(sBaseFsAppsPath + "/" + appid + "/wap2app__completed").exists();
    }

    /** 360 浏览器 */
    public static boolean isForQihooBrowser(Context context) {
        return "com.qihoo.browser".equals(context.getPackageName());
    }
}
