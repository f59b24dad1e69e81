/*
 * Request tagged AfficherFragment_Programme that carries a show flag plus the programme, seance
 * and patient IDs.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherProgramme  extends EventAppRequest
{
    /**
     * The false initializer is always overwritten, because the only constructor assigns bShow.
     */
    public boolean mbShow = false;
    public long mIDProgramme;
    public long mIDSeance;
    public long mIDPatient;

    public EventAppRequestAfficherProgramme(boolean bShow, long IDProgramme, long IDSeance, long IDPatient)
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_Programme);
        mbShow = bShow;
        mIDProgramme = IDProgramme;
        mIDSeance = IDSeance;
        mIDPatient = IDPatient;
    }
}
