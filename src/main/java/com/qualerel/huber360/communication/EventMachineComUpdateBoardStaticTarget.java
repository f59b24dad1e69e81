/*
 * Builds an empty update of type BoardStaticTarget that holds a target count, a target size and
 * two Vector2D centres. All are set after construction.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.util.Vector2D;

public class EventMachineComUpdateBoardStaticTarget extends EventMachineComUpdate {
	
	public long 		mNBTarget 		= 0;
	public long			mTargetSize 	= 0;
	public Vector2D		mCenter1		= new Vector2D();
	public Vector2D		mCenter2		= new Vector2D();
	
	public EventMachineComUpdateBoardStaticTarget() {
		super(EventMachineComUpdateType.EventMachineComUpdateType_BoardStaticTarget);
	}

}
