/*
 * Builds an update of type BoardTargetDraw that holds two Vector2D targets. Their initializers run
 * right after super(), even though they are written below the constructor.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.util.Vector2D;

public class EventMachineComUpdateBoardTargetDraw extends EventMachineComUpdate {

	public EventMachineComUpdateBoardTargetDraw() {
		super(EventMachineComUpdateType.EventMachineComUpdateType_BoardTargetDraw);
	}

	public Vector2D mTarget1 = new Vector2D();
	public Vector2D mTarget2 = new Vector2D();
}
