/*
 * Request tagged Update that carries two version strings; the constructor replaces the initial
 * empty strings and accepts null.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestUpdate  extends EventAppRequest
{
    public String mStrVersionFrom = new  String();
    public String mStrVersionTo = new  String();

    public EventAppRequestUpdate(String strFrom, String strTo)
    {
        super(EventAppRequestType.EventAppRequestType_Update);
        mStrVersionFrom = strFrom;
        mStrVersionTo = strTo;
    }
}
