/*
 * Receives stream-app download broadcasts, keeps only those for the app owned by the
 * StreamAppHandler, and acts on the "flag" extra. A sitemap broadcast lets the handler process the
 * sitemap and then either refresh the direct page or notify the window manager. A direct-page
 * progress broadcast sends a finish notice while no manifest exists yet, and starts the wap2app
 * download if it is not recorded as complete. When the wap2app rest package finishes, it is
 * unzipped into the app's www cache and the handler is told, or on failure a retry/exit dialog is
 * shown. The receiver and its dialog callbacks share the handler's fields and the dialogShown
 * flag.
 */
package io.dcloud.common.stream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.adapter.util.InvokeExecutorHelper;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.ZipUtils;

import java.io.File;

/**
 * 按 flag 处理流应用下载广播
 * 1、sitemap
 * 2、index压缩包下载进度
 * 3、rest压缩包下载完成
 */
class DownloadBroadcastReceiver extends BroadcastReceiver {
    /**
     * Stops failure dialogs from stacking: it is set after show, cleared by the dismiss listener,
     * and checked before a new dialog is built.
     */
    boolean dialogShown = false;
    /**
     * Supplies the app id, the paths and the download state flags that this receiver reads and
     * updates.
     */
    final StreamAppHandler handler;

    DownloadBroadcastReceiver(StreamAppHandler streamAppHandler) {
        handler = streamAppHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing or empty appid extra passes the check. Only a non-empty id that differs
            // from handler.obtainAppId() drops the broadcast, and so does any exception here.
            String appidCheck = intent.getStringExtra("appid");
            if (!TextUtils.isEmpty(appidCheck)) {
                if (!handler.obtainAppId().equals(appidCheck)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Bundle b = intent.getExtras();
        String flag = intent.getStringExtra("flag");
        // Extra keys and status codes are looked up by name through AppStreamUtils. A path that
        // lacks the app id is ignored, while a missing path is accepted.
        String path = b.getString(InvokeExecutorHelper.AppStreamUtils.getString("CONTRACT_INTENT_EXTRA_FILE"));
        if (path != null) {
            if (!path.contains(handler.appId)) {
                return;
            }
        }
        int type = b.getInt(InvokeExecutorHelper.AppStreamUtils.getString("CONTRACT_INTENT_EXTRA_TYPE"));
        int status = b.getInt(InvokeExecutorHelper.AppStreamUtils.getString("CONTRACT_INTENT_EXTRA_STATUS"));
        int SUCCESS = InvokeExecutorHelper.AppStreamUtils.getInt("CONTRACT_STATUS_SUCCESS");
        int FAIL = InvokeExecutorHelper.AppStreamUtils.getInt("CONTRACT_STATUS_FAIL");
        Logger.e("download_manager", "listenDownloadBroadcast MaskLayer" + " status= " + status + ";flag="
                + flag + ";SUCCESS=" + SUCCESS);
        // Each flag value selects one branch, and a broadcast with any other flag has no effect.
        if (flag.compareTo("Sitemap") == 0) {// 发现有sitemap下载任务
            handler.handleSitemap();
            boolean isUpdate = b.getBoolean("update");
            // If update is true, the direct page is refreshed. Otherwise sitemap loading is marked
            // done and event 49 is sent to WindowMgr with this receiver as the argument.
            if (isUpdate) {
                handler.updateDirectPage(null);
            } else {
                handler.sitemapLoading = false;
                handler.manager.processEvent(IMgr.MgrType.WindowMgr, 49, this);
            }
        } else if (flag.compareTo("direct_page_progressed") == 0) {
            // The finish broadcast goes out only while manifest.json is missing under appPath.
            // Progress defaults to 50 when the extra is absent and is only logged.
            File fmanifest = new File(handler.appPath + "manifest.json");
            if (!fmanifest.exists()) {
                int progress = intent.getIntExtra("progress", 50);
                Logger.i("Direct_page", "direct_page_progressed download " + handler.appId + " index.zip rest.zip" + " progress=" + progress);
                Intent finishIntent = new Intent();
                finishIntent.setAction(context.getPackageName() + ".streamdownload.downloadfinish");
                finishIntent.putExtra("appid", handler.appId);
                finishIntent.putExtra("flag", "StreamDownloadWap2appIndex");
                context.sendBroadcast(finishIntent);
            }

            // The download starts unless BaseInfo already records it as completed, so every
            // progress broadcast before completion calls startWap2appDownload again.
            if (!BaseInfo.isWap2AppCompleted(handler.appId)) {
                Logger.d("Direct_page", "index.zip 启动下载 " + handler.manifestBeParsed() + ";STREAMAPP_KEY_WAP2APP_SRC=");
                handler.startWap2appDownload();
            }
        } else if (flag.compareTo("wap2app_src") == 0) {// 在线 wap2app 安装包下载完毕
            Logger.d("Direct_page", "rest.zip 下载完毕 " + handler.manifestBeParsed() + ";STREAMAPP_KEY_WAP2APP_SRC=");
            // This runs before the status check, so the pending launch webview is handled and
            // downloadingWap2app is cleared on both success and failure.
            if (handler.pendingLaunchWebview) {
                handler.checkOrLoadLaunchWebview();
            }
            handler.downloadingWap2app = false;
            try {
                File zipFile = new File(BaseInfo.sBaseFsAppsPath + "/" + handler.appId + "/wap2app__rest.zip");
                // Success needs SUCCESS status and a non-empty rest.zip under the apps path. The
                // zip is unpacked into the cache path's www directory, a completed marker is
                // created, and the zip is deleted before the handler hooks run.
                if (status == SUCCESS && zipFile.exists() && zipFile.length() != 0) {
                    ZipUtils.upZipFile(zipFile, BaseInfo.sCacheFsAppsPath + "/" + handler.appId + "/www");
                    InvokeExecutorHelper.AppStreamUtils.invoke("createCompletedFile", handler.appId);
                    zipFile.delete();
                    handler.onSrcUnzipped(handler);
                    handler.smartUpdate();
                    Logger.e("download_manager", "download wap2app successful");
                    handler.callSysEventListener(ISysEventListener.SysEventType.onWebAppSrcUpZip, this);
                    // If unregistering throws, the error is only logged, so submitTypes5 still
                    // runs.
                    try {
                        handler.getActivity().unregisterReceiver(handler.downloadReceiver);
                    } catch (Exception e) {
                        Logger.e("WebApp", "e.getMessage()==" + e.getMessage());
                    }
                    handler.submitTypes5();
                } else if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    Logger.e("download_manager", "zipFile.length = " + zipFile.length());
                    // Skipped when a dialog is already up, or when completion was recorded in the
                    // meantime.
                    if (dialogShown)
                        return;
                    if (BaseInfo.isWap2AppCompleted(handler.appId)) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final AlertDialog dialog = builder.create();
                    dialog.setTitle("提示");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage(BaseInfo.isForQihooBrowser(context) ? "连接服务器失败" : "资源下载失败");
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            dialogShown = false;
                        }
                    });

                    // Both buttons rebroadcast a downloadwap2app request for this app id. Retry
                    // then shows the dialog again with a downloading message, and Exit only
                    // dismisses it.
                    DialogInterface.OnClickListener mWaitingDialogListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Activity activity = handler.getActivity();
                            Intent it = new Intent();
                            it.setAction(activity.getPackageName() + ".streamdownload.downloadwap2app");
                            it.putExtra("appid", handler.appId);
                            activity.sendBroadcast(it);
                            switch (which) {
                                case DialogInterface.BUTTON_NEUTRAL: {
                                    dialog.setMessage("正在下载资源...");
                                    dialog.show();
                                }
                                break;
                                case DialogInterface.BUTTON_POSITIVE: {
                                    dialog.dismiss();
                                }
                                break;
                            }
                        }
                    };
                    // The Back key dismisses the dialog and consumes the event, and the dismiss
                    // listener then resets dialogShown.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "重试", mWaitingDialogListener);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "退出", mWaitingDialogListener);

                    dialog.show();
                    dialogShown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
