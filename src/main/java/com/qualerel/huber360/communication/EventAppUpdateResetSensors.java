/*
 * Update tagged ResetSensors that carries no data beyond its tag.
 */
package com.qualerel.huber360.communication;

public class EventAppUpdateResetSensors extends EventAppUpdate
{
    public EventAppUpdateResetSensors()
    {
        super(EventAppUpdateType.EventAppUpdateType_ResetSensors);
    }
}
