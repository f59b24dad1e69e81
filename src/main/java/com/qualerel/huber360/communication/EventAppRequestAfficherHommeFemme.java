/*
 * Request tagged AfficherFragment_HommeFemme that carries no data beyond its tag.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherHommeFemme extends EventAppRequest
{
    public EventAppRequestAfficherHommeFemme()
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_HommeFemme);
    }
}
