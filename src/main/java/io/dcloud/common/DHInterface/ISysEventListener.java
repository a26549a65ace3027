/*
 * Callback for system events such as a web app source unzip.
 */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType { onWebAppSrcUpZip }

    boolean onExecute(SysEventType type, Object args);
}
