/*
 * Builds an update of type SensorBoard that carries a barycentre as X and Y doubles plus a weight,
 * taken from the constructor's arguments.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateMachineSensorBoard extends EventMachineComUpdate {

	public EventMachineComUpdateMachineSensorBoard(	double lfValueBarycentreX,
													double lfValueBarycentreY,
													double lfWeight) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_SensorBoard);
		mlfValueBarycentreX	= lfValueBarycentreX;
		mlfValueBarycentreY	= lfValueBarycentreY;
		mlfWeight 			= lfWeight;
	}
	
	/**
	 * These initializers run before the constructor body, so the values the constructor assigns
	 * are the ones kept.
	 */
	public double mlfValueBarycentreX 	= 0;
	public double mlfValueBarycentreY 	= 0;
	public double mlfWeight			  	= 0;
}
