/*
 * Update tagged RemoteStatus that tells whether the remote side is online.
 */
package com.qualerel.huber360.communication;

public class EventAppUpdateRemoteStatus  extends EventAppUpdate
{
    public boolean mbRemoteOnline = false;

    public EventAppUpdateRemoteStatus(boolean bRemoteOnline)
    {
        super(EventAppUpdateType.EventAppUpdateType_RemoteStatus);
        mbRemoteOnline = bRemoteOnline;
    }
}
