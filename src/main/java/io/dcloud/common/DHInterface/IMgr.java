/*
 * Receives numbered events addressed to a manager type, with arguments.
 */
package io.dcloud.common.DHInterface;

public interface IMgr {
    enum MgrType { WindowMgr }

    Object processEvent(MgrType type, int event, Object args);
}
