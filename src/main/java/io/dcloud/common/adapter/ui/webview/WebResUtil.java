/*
 * Maps resource URIs to app-relative paths and locates wap2app template files under the shared
 * apps directory.
 */
package io.dcloud.common.adapter.ui.webview;

import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.util.BaseInfo;

import java.io.File;

public class WebResUtil {
    /** uri 中 /<appid>/www/ 之后的部分 */
    public static String getRelPath(String uri, IApp app) {
        String www = "/" + app.obtainAppId() + "/www/";
        int index = uri.indexOf(www);
        return index < 0 ? uri : uri.substring(index + www.length());
    }

    public static String handleWap2appTemplateFilePath(String path) {
        return BaseInfo.sBaseFsAppsPath + "/__w2a__template__/" + path;
    }

    public static boolean isWap2appTemplateFile(Context ctx, String path) {
        // True only when the template file already exists at the path that
        // handleWap2appTemplateFilePath builds.
        return new File(handleWap2appTemplateFilePath(path)).exists();
    }
}
