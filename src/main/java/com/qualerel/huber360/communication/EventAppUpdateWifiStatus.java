/*
 * Update tagged WifiStatus that tells whether Wi-Fi is on.
 */
package com.qualerel.huber360.communication;

public class EventAppUpdateWifiStatus extends EventAppUpdate
{
    public boolean mbWifiStatusOn = false;

    public EventAppUpdateWifiStatus(boolean bWifiStatus)
    {
        super(EventAppUpdateType.EventAppUpdateType_WifiStatus);
        mbWifiStatusOn = bWifiStatus;
    }
}
