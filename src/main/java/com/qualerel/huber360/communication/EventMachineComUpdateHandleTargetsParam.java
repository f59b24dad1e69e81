/*
 * Builds an update of type HandleTargetsParam whose public fields start at the defaults below. Any
 * of them can be overwritten after construction.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateHandleTargetsParam extends EventMachineComUpdate {

	public long 	mTargetSize 	= 20; 	
	public long 	mStrengthRatio 	= 100;
	
	public double 	mlfLeftStrength		= 10;
	public double 	mlfRightStrength	= 10;
	
	public EventMachineComUpdateHandleTargetsParam() {
		super(EventMachineComUpdateType.EventMachineComUpdateType_HandleTargetsParam);
	}

}
