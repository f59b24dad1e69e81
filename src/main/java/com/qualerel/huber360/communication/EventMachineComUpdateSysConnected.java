/*
 * Update event of the connected type that holds a version string copied at construction.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateSysConnected extends EventMachineComUpdate {

    public String mStrVersion;

    public EventMachineComUpdateSysConnected(String strVersion) {
        super(EventMachineComUpdateType.EventMachineComUpdateType_SysConnected);
        // new String throws NullPointerException on null, so a version is required.
        mStrVersion = new String(strVersion);
    }
}
