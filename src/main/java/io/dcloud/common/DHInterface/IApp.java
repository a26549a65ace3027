/*
 * Exposes an app's activity, id and running mode to shared helpers.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IApp {
    Activity getActivity();

    String obtainAppId();

    /** 1：调试运行 */
    int obtainRunningAppMode();
}
