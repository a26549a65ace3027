/*
 * Drives a StreamAppHandler under Robolectric through real broadcasts and the main looper. It
 * records the calls the handler makes to its manager and the broadcasts it sends. The tests cover
 * Sitemap routing, the one-time rest request, rest.zip extraction with key loading, rejection of
 * entries outside www, and the retry and exit dialog on a failed download.
 */
package io.dcloud.common.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.encrypt.ResourceKeyStore;
import io.dcloud.streamdownload.AppStreamUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StreamAppHandlerTest {
    /**
     * Starts with __W2A__, so BaseInfo.isWap2AppAppid holds for it.
     */
    private static final String APPID = "__W2A__news";
    /**
     * Each manager call is stored as {type, event, args}.
     */
    private final List<Object[]> events = new ArrayList<Object[]>();
    private Activity activity;
    private StreamAppHandler handler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The static paths must be set before the handler is built, because its constructor
        // derives appPath from sCacheFsAppsPath.
        BaseInfo.sBaseFsAppsPath = activity.getFilesDir() + "/apps";
        BaseInfo.sCacheFsAppsPath = activity.getCacheDir() + "/apps";
        // The manager lambda only records calls and returns the result of List.add.
        handler = new StreamAppHandler(activity, APPID, (type, event, args) -> events.add(new Object[]{type, event, args}));
    }

    private Intent broadcast(String appid, String flag) {
        Intent intent = new Intent(activity.getPackageName() + ".streamdownload.downloadfinish");
        intent.putExtra("appid", appid);
        intent.putExtra("flag", flag);
        return intent;
    }

    private Intent srcBroadcast(int status) {
        // Source-download result: flag wap2app_src plus a status extra named by the download SDK
        // contract constant.
        return broadcast(APPID, "wap2app_src").putExtra(AppStreamUtils.CONTRACT_INTENT_EXTRA_STATUS, status);
    }

    private void send(Intent intent) {
        activity.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> sent(String action, String flag) {
        // Returns every broadcast sent so far whose action ends with the suffix and, when flag is
        // not null, whose flag extra matches; a null flag matches any.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(it -> it.getAction().endsWith(action) && (flag == null || flag.equals(it.getStringExtra("flag"))))
                .collect(Collectors.toList());
    }

    /**
     * Arguments alternate name and content, so writeRestZip("a.js", "x") gives one entry. The
     * archive goes to <base>/<appid>/wap2app__rest.zip.
     */
    private File writeRestZip(String... namesAndContents) throws Exception {
        File zip = new File(BaseInfo.sBaseFsAppsPath + "/" + APPID + "/wap2app__rest.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes());
            }
        }
        return zip;
    }

    @Test
    public void sitemapReachesWindowManagerUnlessUpdate() {
        // A Sitemap marked as an update must leave sitemapLoading set and must not reach the
        // window manager.
        send(broadcast(APPID, "Sitemap").putExtra("update", true));
        assertTrue(handler.sitemapLoading);
        assertTrue(events.isEmpty());

        // A plain Sitemap clears sitemapLoading and sends event 49 to WindowMgr, with the receiver
        // as args.
        send(broadcast(APPID, "Sitemap"));
        assertFalse(handler.sitemapLoading);
        assertEquals(1, events.size());
        assertArrayEquals(new Object[]{IMgr.MgrType.WindowMgr, 49, handler.downloadReceiver}, events.get(0));
    }

    @Test
    public void broadcastForAnotherAppChangesNothing() {
        // A broadcast for another appid must change no state and reach no manager.
        send(broadcast("__W2A__other", "Sitemap"));
        assertTrue(handler.sitemapLoading);
        assertTrue(events.isEmpty());
    }

    @Test
    public void indexProgressAnnouncesIndexAndRequestsRestOnce() {
        // Each progress broadcast must announce the index page, two announcements here. The rest
        // request downloadwap2app must go out only once, because of the downloadingWap2app guard.
        send(broadcast(APPID, "direct_page_progressed"));
        send(broadcast(APPID, "direct_page_progressed"));
        List<Intent> index = sent(".streamdownload.downloadfinish", "StreamDownloadWap2appIndex");
        assertEquals(2, index.size());
        assertEquals(APPID, index.get(0).getStringExtra("appid"));
        List<Intent> requests = sent(".streamdownload.downloadwap2app", null);
        assertEquals(1, requests.size());
        assertEquals(APPID, requests.get(0).getStringExtra("appid"));
    }

    @Test
    public void restZipIsUnzippedAndKeysLoaded() throws Exception {
        // The manifest maps index.html to an aes key. js/app.js checks that nested directories are
        // created.
        File zip = writeRestZip("manifest.json",
                "{\"resources\":{\"index.html\":{\"algorithm\":\"aes\",\"key\":\"0123456789abcdef\"}}}",
                "js/app.js", "app");
        List<SysEventType> sysEvents = new ArrayList<SysEventType>();
        handler.registerSysEventListener((type, args) -> sysEvents.add(type));

        // A successful status starts extraction of the rest.zip written above.
        send(srcBroadcast(AppStreamUtils.CONTRACT_STATUS_SUCCESS));

        // The zip must be extracted into appPath, the completion marker written and the zip
        // deleted. The key must be loaded under APPID, exactly one unzip event fired, and no
        // receiver left for this app's action.
        assertTrue(new File(handler.appPath + "js/app.js").exists());
        assertTrue(BaseInfo.isWap2AppCompleted(APPID));
        assertFalse(zip.exists());
        assertEquals("0123456789abcdef", ResourceKeyStore.getInstance().getKeys(APPID).get("index.html"));
        assertEquals(List.of(SysEventType.onWebAppSrcUpZip), sysEvents);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(broadcast(APPID, "Sitemap")));
    }

    @Test
    public void restZipEntryOutsideWwwIsNotWritten() throws Exception {
        writeRestZip("index.html", "", "../outside.js", "app");
        send(srcBroadcast(AppStreamUtils.CONTRACT_STATUS_SUCCESS));
        assertFalse(new File(handler.appPath + "../outside.js").exists());
        assertFalse(BaseInfo.isWap2AppCompleted(APPID));
    }

    @Test
    public void failedRestDownloadOffersRetryAndExit() {
        // Android 把注册接收器的 Activity 交给 onReceive
        handler.downloadReceiver.onReceive(activity, srcBroadcast(AppStreamUtils.CONTRACT_STATUS_FAIL));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Expected title and message text of the failure dialog.
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("资源下载失败", shadowOf(dialog).getMessage());
        // The neutral button retries, which must send exactly one downloadwap2app request.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent(".streamdownload.downloadwap2app", null).size());

        // A second failure shows a new dialog. Its positive button must leave it closed.
        handler.downloadReceiver.onReceive(activity, srcBroadcast(AppStreamUtils.CONTRACT_STATUS_FAIL));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
