/*
 * Request tagged AfficherFragment_Etape; the constructor never sets mIDProtocole, so it stays 0
 * until a caller assigns it.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherEtape  extends EventAppRequest
{
    public long mIDProtocole;

    public EventAppRequestAfficherEtape()
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_Etape);
    }
}
