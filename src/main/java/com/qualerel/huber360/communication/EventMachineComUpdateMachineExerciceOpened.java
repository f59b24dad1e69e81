/*
 * Builds an update of type ExerciceOpened that identifies an exercise by a long ID and an int
 * index. ExerciceEnd carries the same pair.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateMachineExerciceOpened extends EventMachineComUpdate {

	public long 	mIDExercice;
	public int 		mIndexExercice;
	public EventMachineComUpdateMachineExerciceOpened(long IDExercice, int IndexExercice) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_ExerciceOpened);
		mIDExercice = IDExercice;
		mIndexExercice = IndexExercice;
	}
}
