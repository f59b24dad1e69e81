/*
 * Builds a request of type SendExercices that carries a list of ExerciceInfos.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.db.ExerciceInfos;

import java.util.ArrayList;

public class EventMachineComRequestSendExercices extends EventMachineComRequest {
	
	long mIDPatient;
	
	public ArrayList<ExerciceInfos> mListExercices; 
	
	/**
	 * Keeps the caller's list reference, so any later change the caller makes to that list shows
	 * through mListExercices.
	 */
	public EventMachineComRequestSendExercices(ArrayList<ExerciceInfos> listExercices) {
		super(EventMachineComRequestType.EventMachineComRequestType_SendExercices);
		mListExercices = listExercices;
	}
}
