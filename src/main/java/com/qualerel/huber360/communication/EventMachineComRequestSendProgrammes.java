/*
 * Builds a request of type SendProgrammes that carries a list of ProgrammeInfos.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.db.ProgrammeInfos;

import java.util.ArrayList;

public class EventMachineComRequestSendProgrammes extends EventMachineComRequest {
	
	long mIDPatient; 
	public ArrayList<ProgrammeInfos> mListProgrammes; 
	
	/**
	 * Keeps the caller's list reference, so any later change the caller makes to that list shows
	 * through mListProgrammes.
	 */
	public EventMachineComRequestSendProgrammes(ArrayList<ProgrammeInfos> listProgrammes) {
		super(EventMachineComRequestType.EventMachineComRequestType_SendProgrammes);
		mListProgrammes = listProgrammes;
	}
}
