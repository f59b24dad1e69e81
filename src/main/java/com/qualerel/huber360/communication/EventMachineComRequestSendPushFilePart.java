/*
 * Builds a request of type SendPushFilePart that carries one string part of a file. The part is
 * tagged with a file ID string and a long part index.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequestSendPushFilePart extends EventMachineComRequest {
	
	public String mStrFileID;
	public long	mPartIndex;
	public String mStrData;

	public EventMachineComRequestSendPushFilePart(String strFileID, long partIndex, String strData) {
		super(EventMachineComRequestType.EventMachineComRequestType_SendPushFilePart);
		mStrFileID = strFileID;
		mPartIndex = partIndex;
		mStrData = strData;
	}

}
