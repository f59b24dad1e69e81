/*
 * Builds an update of type SensorHandle that carries one double reading for each of two handles.
 * The constructor's values replace the 0 initializers, which run first.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateMachineSensorHandle extends EventMachineComUpdate {

	public EventMachineComUpdateMachineSensorHandle(	double lfValueHandle1,
														double lfValueHandle2) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_SensorHandle);
		mlfValueHandle1	= lfValueHandle1;
		mlfValueHandle2	= lfValueHandle2;
	}
	
	public double mlfValueHandle1 = 0;
	public double mlfValueHandle2 = 0;

}
