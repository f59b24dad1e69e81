/*
 * Builds an update of type ExerciceEnd that gathers one exercise's results: level, strength,
 * coordination and hit counts for each handle, board coordination and hits, heart rate pulse, and
 * the exercise's ID and index. Every field starts at 0 and is set after construction.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateMachineExerciceEnd extends EventMachineComUpdate {

	public long mLevel 						= 0;
	public long mLeftHandleAverageStrength 	= 0;
	public long mLeftHandleCoordination 	= 0;
	public long mLeftHandleNbHit 			= 0;
	public long mRightHandleAverageStrength	= 0;
	public long mRightHandleCoordination 	= 0;
	public long mRightHandleNbHit 			= 0;
	public long mBoardCoordination 			= 0;
	public long mBoardNbHit 				= 0;
	public long mHeartRatePulse				= 0;
	public long mIDExercice					= 0;
	public int  mIndexExercice				= 0;
	

	public EventMachineComUpdateMachineExerciceEnd() {
		super(EventMachineComUpdateType.EventMachineComUpdateType_ExerciceEnd);
	}
}
