package io.dcloud.common.stream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.encrypt.ResourceKeyStore;
import io.dcloud.streamdownload.AppStreamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * 启动示例：在 Robolectric 下代替运行时与流应用下载 SDK，跑一个流应用
 * mvn -q test -Dtest=StreamAppExample [-Dzip=其他 rest.zip]
 */
@RunWith(RobolectricTestRunner.class)
public class StreamAppExample {
    private static final String APPID = "__W2A__sample";
    private final List<Intent> sdkBroadcasts = new ArrayList<Intent>();
    private Activity activity;

    // 下载 SDK 发的广播
    private void send(String flag) {
        Intent intent = new Intent(activity.getPackageName() + ".streamdownload.downloadfinish");
        intent.putExtra("appid", APPID);
        intent.putExtra("flag", flag);
        // Success status, so the receiver treats each step as finished, not failed.
        intent.putExtra(AppStreamUtils.CONTRACT_INTENT_EXTRA_STATUS, AppStreamUtils.CONTRACT_STATUS_SUCCESS);
        sdkBroadcasts.add(intent);
        activity.sendBroadcast(intent);
        // Runs the queued receiver before the next step, so the steps stay in order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before the handler, whose constructor builds appPath from sCacheFsAppsPath.
        BaseInfo.sBaseFsAppsPath = activity.getFilesDir() + "/apps";
        BaseInfo.sCacheFsAppsPath = activity.getCacheDir() + "/apps";
        StreamAppHandler handler = new StreamAppHandler(activity, APPID, (type, event, args) -> {
            System.out.println("manager event: " + type + " " + event);
            return null;
        });
        handler.registerSysEventListener((type, args) -> {
            System.out.println("system event: " + type);
            return true;
        });

        // Sitemap first, then index progress, which makes the handler request the rest archive.
        send("Sitemap");
        send("direct_page_progressed");
        String zip = System.getProperty("zip");
        // Same fixed name under the download root that the tests write. It must exist before
        // wap2app_src is announced.
        File restZip = new File(BaseInfo.sBaseFsAppsPath + "/" + APPID + "/wap2app__rest.zip");
        restZip.getParentFile().mkdirs();
        try (InputStream in = zip != null ? new FileInputStream(zip) : getClass().getResourceAsStream("/wap2app__rest.zip")) {
            // No REPLACE_EXISTING: this throws if the file is already there.
            Files.copy(in, restZip.toPath());
        }
        send("wap2app_src");

        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            // contains compares by identity, since Intent does not override equals, so only
            // broadcasts the app sent are printed.
            if (!sdkBroadcasts.contains(intent)) {
                System.out.println("app sent: " + intent.getAction() + " appid=" + intent.getStringExtra("appid")
                        + " flag=" + intent.getStringExtra("flag"));
            }
        }
        try (Stream<Path> files = Files.walk(Paths.get(handler.appPath))) {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("unzipped: " + file));
        }
        InputStream index = ResourceKeyStore.openStream(handler.appPath + "index.html", handler);
        // Checked for null because the archive may lack index.html.
        if (index != null) {
            System.out.println("index.html: " + new String(index.readAllBytes(), StandardCharsets.UTF_8));
        }
        File data = new File(handler.appPath + "data.bin");
        if (data.exists()) {
            System.out.println("data.bin: " + ResourceKeyStore.decryptData(activity, Files.readAllBytes(data.toPath())));
        }
    }
}
