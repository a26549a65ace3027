/*
 * Represents one stream app. It derives the unzipped resource directory, registers a
 * download-finish receiver that is given this handler, and exposes package-level hooks for the
 * download flow. startWap2appDownload sends its request broadcast at most once per handler.
 * onSrcUnzipped reads www/manifest.json, passes it to ResourceKeyStore and then sets the parsed
 * flag. Registered listeners are called in the order they were added.
 */
package io.dcloud.common.stream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.encrypt.ResourceKeyStore;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个流应用：注册下载广播接收器，请求 rest.zip，解压后载入 manifest 的资源密钥
 * 运行时的 webview、更新与统计不在本项目中：handleSitemap、updateDirectPage、
 * checkOrLoadLaunchWebview、smartUpdate、submitTypes5 只记日志
 */
public class StreamAppHandler implements IApp {
    private static final String TAG = "StreamAppHandler";
    private final Activity activity;
    private final List<ISysEventListener> sysEventListeners = new ArrayList<ISysEventListener>();
    /**
     * Set only after manifest.json was read and its keys loaded without an exception; nothing here
     * resets it.
     */
    private boolean manifestParsed = false;
    final String appId;
    final String appPath;
    final IMgr manager;
    final DownloadBroadcastReceiver downloadReceiver;
    boolean sitemapLoading = true;
    // 运行时的启动页等待资源时置 true
    boolean pendingLaunchWebview = false;
    /**
     * Guard for startWap2appDownload; nothing here clears it.
     */
    boolean downloadingWap2app = false;

    public StreamAppHandler(Activity activity, String appId, IMgr manager) {
        this.activity = activity;
        this.appId = appId;
        this.manager = manager;
        // For sCacheFsAppsPath /c/apps and app id A, this is /c/apps/A/www/. Later code relies on
        // the trailing slash when it appends file names.
        appPath = BaseInfo.sCacheFsAppsPath + "/" + appId + "/www/";
        downloadReceiver = new DownloadBroadcastReceiver(this);
        // The action carries the package-name prefix, e.g. com.x.streamdownload.downloadfinish.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        activity.registerReceiver(downloadReceiver,
                new IntentFilter(activity.getPackageName() + ".streamdownload.downloadfinish"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String obtainAppId() {
        return appId;
    }

    @Override
    public int obtainRunningAppMode() {
        // Always 0, so the app never reports the debug mode 1.
        return 0;
    }

    public void registerSysEventListener(ISysEventListener listener) {
        // Duplicates are kept, so a listener added twice runs twice.
        sysEventListeners.add(listener);
    }

    void callSysEventListener(ISysEventListener.SysEventType type, Object args) {
        // The return values of onExecute are ignored. A listener that throws stops the remaining
        // ones.
        for (ISysEventListener listener : sysEventListeners) {
            listener.onExecute(type, args);
        }
    }

    // 进度广播会来多次，只请求一次
    void startWap2appDownload() {
        if (downloadingWap2app) {
            return;
        }
        // The flag is set before sending, so repeated progress broadcasts return at the check
        // above.
        downloadingWap2app = true;
        // The request carries only the app id, as the extra appid.
        Intent intent = new Intent(activity.getPackageName() + ".streamdownload.downloadwap2app");
        intent.putExtra("appid", appId);
        activity.sendBroadcast(intent);
    }

    void onSrcUnzipped(IApp app) {
        try {
            // Reads appPath + manifest.json, e.g. /c/apps/A/www/manifest.json, and stores its keys
            // under the id of the app argument.
            byte[] manifest = Files.readAllBytes(new File(appPath + "manifest.json").toPath());
            ResourceKeyStore.loadKeys(app.obtainAppId(), new JSONObject(new String(manifest, StandardCharsets.UTF_8)));
            manifestParsed = true;
        } catch (Exception e) {
            // Any failure here (a missing file, bad JSON or a throw from loadKeys) is only logged
            // and leaves manifestParsed false.
            Logger.e(TAG, "manifest.json: " + e);
        }
    }

    boolean manifestBeParsed() {
        return manifestParsed;
    }

    void handleSitemap() {
        Logger.d(TAG, "handleSitemap " + appId);
    }

    void updateDirectPage(String url) {
        Logger.d(TAG, "updateDirectPage " + url);
    }

    void checkOrLoadLaunchWebview() {
        // Clears the pending flag before logging.
        pendingLaunchWebview = false;
        Logger.d(TAG, "checkOrLoadLaunchWebview " + appId);
    }

    void smartUpdate() {
        Logger.d(TAG, "smartUpdate " + appId);
    }

    void submitTypes5() {
        Logger.d(TAG, "submitTypes5 " + appId);
    }
}
