/*
 * Update event that carries no data, only the ResetSensors type passed to its base class.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateResetSensors extends EventMachineComUpdate {

    public EventMachineComUpdateResetSensors() {
        super(EventMachineComUpdateType.EventMachineComUpdateType_ResetSensors);
    }
}
