/*
 * Request tagged AfficherFragment_Patient that carries a single ID, stored in mID as passed.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherPatient  extends EventAppRequest
{
    public long mID;

    public EventAppRequestAfficherPatient(long ID)
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_Patient);
        mID = ID;
    }
}
