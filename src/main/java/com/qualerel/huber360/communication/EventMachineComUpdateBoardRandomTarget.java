/*
 * Builds an empty update of type BoardRandomTarget that describes an area by centre, length,
 * width, inclination and thickness. All of these start at 0 and are set after construction.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.util.Vector2D;

public class EventMachineComUpdateBoardRandomTarget extends EventMachineComUpdate {
	

	public long 		mNBTarget 		= 0;
	public long			mTargetSize 	= 0;
	public Vector2D		mCenter			= new Vector2D();
	public long			mLength 		= 0; 
	public long			mWidth 			= 0; 
	public long 		mInclination	= 0;
	public long 		mThickness		= 0;

	/**
	 * Has no initializer, so it starts false, the Java default for boolean fields.
	 */
	public boolean 		mbDistributedDraw;

	public EventMachineComUpdateBoardRandomTarget() {
		super(EventMachineComUpdateType.EventMachineComUpdateType_BoardRandomTarget);
	}
}
