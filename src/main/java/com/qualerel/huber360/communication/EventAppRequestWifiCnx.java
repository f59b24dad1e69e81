/*
 * Request tagged WifiCnx whose constructor sets only the tag; the flag, SSID and password keep
 * their initial values until assigned.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestWifiCnx extends EventAppRequest
{
    public boolean mbWifiCnxOn = false;
    public String mStrSSID = new String();
    public String mStrPassWord = new String();

    public EventAppRequestWifiCnx()
    {
        super(EventAppRequestType.EventAppRequestType_WifiCnx);
    }
}
