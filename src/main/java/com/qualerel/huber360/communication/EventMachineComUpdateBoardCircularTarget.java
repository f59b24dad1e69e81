/*
 * Builds an empty update of type BoardCircularTarget whose public fields are set after
 * construction. The count, size, diameter and velocity start at 0, and the direction flag starts
 * true.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.util.Vector2D;

public class EventMachineComUpdateBoardCircularTarget extends EventMachineComUpdate {
	

	public long 		mNBTarget 		= 0;
	public long			mTargetSize 	= 0;
	public Vector2D		mCenter			= new Vector2D();
	public long			mDiameter 		= 0; 
	public long 		mVelocity		= 0;
	public boolean 		mbSensHoraire	= true;

	public EventMachineComUpdateBoardCircularTarget() {
		super(EventMachineComUpdateType.EventMachineComUpdateType_BoardCircularTarget);
	}
}
