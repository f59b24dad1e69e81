/*
 * Builds an update of type SensorHeartRate that carries one long heart rate value. The constructor
 * overwrites the 0 initializer.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateMachineSensorHeartRate extends EventMachineComUpdate {

	public long mHearRateValue = 0;

	public EventMachineComUpdateMachineSensorHeartRate(long hearRateValue) {
        super(EventMachineComUpdateType.EventMachineComUpdateType_SensorHeartRate);
        mHearRateValue = hearRateValue;
    }
}
