/*
 * Builds a request of type SendPushFileProp that describes a file by its path, an ID string and a
 * long size. The constructor stores all three unchanged.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequestSendPushFileProp extends EventMachineComRequest {
	
	public String mStrFilePath;
	public String mStrFileID;
	public long	mFileSize;

	public EventMachineComRequestSendPushFileProp(String strFilePath, String strFileID, long fileSize) {
		super(EventMachineComRequestType.EventMachineComRequestType_SendPushFileProp);
		mStrFilePath = strFilePath;
		mStrFileID = strFileID;
		mFileSize = fileSize;
	}

}
