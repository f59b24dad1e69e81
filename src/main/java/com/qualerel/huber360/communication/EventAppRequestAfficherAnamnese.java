/*
 * Request tagged AfficherFragment_Anamnese that carries the patient ID and the anamnese ID exactly
 * as passed to the constructor.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherAnamnese extends EventAppRequest
{
    public long mIDPatient;
    public long mIDAnamnese;

    public EventAppRequestAfficherAnamnese(long IDPatient, long IDAnamnese)
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_Anamnese);
        mIDPatient = IDPatient;
        mIDAnamnese = IDAnamnese;
    }
}
