package io.dcloud.streamdownload;

import io.dcloud.common.util.BaseInfo;

import java.io.File;
import java.io.IOException;

/**
 * 流应用下载 SDK 的替身（stand-in）：广播约定的常量与下载完成标记
 */
public class AppStreamUtils {
    public static final String CONTRACT_INTENT_EXTRA_FILE = "file";
    public static final String CONTRACT_INTENT_EXTRA_TYPE = "type";
    public static final String CONTRACT_INTENT_EXTRA_STATUS = "status";
    public static final int CONTRACT_STATUS_SUCCESS = 1;
    public static final int CONTRACT_STATUS_FAIL = 2;

    public static void createCompletedFile(String appid) throws IOException {
        new File(BaseInfo.sBaseFsAppsPath + "/" + appid + "/wap2app__completed").createNewFile();
    }
}
