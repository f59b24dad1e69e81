/*
 * Request tagged AfficherFragment_PositionsGrid that carries no data beyond its tag.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherPositionsGrid extends EventAppRequest
{
    public EventAppRequestAfficherPositionsGrid()
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_PositionsGrid);
    }
}
