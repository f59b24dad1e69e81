/*
 * Builds an empty update of type BoardEllipticalTarget. It adds length, width and inclination to
 * the circular target's fields. The numeric fields start at 0, and the direction flag starts true
 * until it is set after construction.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.util.Vector2D;

public class EventMachineComUpdateBoardEllipticalTarget extends EventMachineComUpdate {
	

	public long 		mNBTarget 		= 0;
	public long			mTargetSize 	= 0;
	public Vector2D		mCenter			= new Vector2D();
	public long			mLength 		= 0; 
	public long			mWidth 			= 0; 
	public long 		mInclination	= 0;
	public long 		mVelocity		= 0;
	public boolean 		mbSensHoraire	= true;

	public EventMachineComUpdateBoardEllipticalTarget() {
		super(EventMachineComUpdateType.EventMachineComUpdateType_BoardEllipticalTarget);
	}
}
