/*
 * Request tagged AfficherFragment_SeancesChild2 that carries a show flag plus programme and seance
 * IDs.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherChild2  extends EventAppRequest
{
    /**
     * Field initializers run before the constructor body, so this false is always replaced by
     * bShow.
     */
    public boolean mbShow = false;
    public long mIDProgramme;
    public long mIDSeance;

    public EventAppRequestAfficherChild2(boolean bShow, long IDProgramme, long IDSeance)
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_SeancesChild2);
        mbShow = bShow;
        mIDProgramme = IDProgramme;
        mIDSeance = IDSeance;
    }
}
