/*
 * Request tagged AfficherFragment_Bilan that carries the patient ID and the bilan ID exactly as
 * passed in.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherBilan extends EventAppRequest
{
    public long mIDPatient;
    public long mIDBilan;

    public EventAppRequestAfficherBilan(long IDPatient, long IDBilan)
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_Bilan);
        mIDPatient = IDPatient;
        mIDBilan = IDBilan;
    }
}
