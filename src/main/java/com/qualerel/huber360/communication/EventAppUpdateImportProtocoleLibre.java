/*
 * Update tagged ImportProtocoleLibre that carries the ID of the imported protocole.
 */
package com.qualerel.huber360.communication;

public class EventAppUpdateImportProtocoleLibre extends EventAppUpdate
{
    public long mProtocoleID = 0;

    public EventAppUpdateImportProtocoleLibre(long protocoleID)
    {
        super(EventAppUpdateType.EventAppUpdateType_ImportProtocoleLibre);
        mProtocoleID = protocoleID;
    }
}
