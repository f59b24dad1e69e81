/*
 * Builds a request of type BilanTestForceAction that pairs an acquisition mode with an action.
 * Each is meant to take one of the int constants declared below.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequestSendBilanTestForceAction extends EventMachineComRequest {
	
	public static final int ACQUISITION_PUSH	= 0x00;
	public static final int ACQUISITION_PULL	= 0x01;
	
	public static final int ACTION_CONSIGNES	= 0x00;
	public static final int ACTION_ACQUISITION	= 0x01;
	
	/**
	 * Both fields are plain ints, and the constructor stores any value it is given without
	 * checking it against the constants.
	 */
	public int mAcquisition;
	public int mAction;

	public EventMachineComRequestSendBilanTestForceAction(int nAcquisition, int nAction) {
		super(EventMachineComRequestType.EventMachineComRequestType_BilanTestForceAction);
		mAcquisition = nAcquisition;
		mAction = nAction;
	}

}
