/*
 * Request tagged Cnx that carries the machine index passed to the constructor.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestCnx extends EventAppRequest
{
    public int mIndexMachine;

    public EventAppRequestCnx(int nIndexMachine)
    {
        super(EventAppRequestType.EventAppRequestType_Cnx);
        mIndexMachine = nIndexMachine;
    }
}
