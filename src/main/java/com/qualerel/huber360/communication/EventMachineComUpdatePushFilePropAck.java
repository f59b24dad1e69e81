/*
 * Builds an update of type PushFilePropAck that carries a file ID string and an int maximum part
 * size, both stored as given.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdatePushFilePropAck extends EventMachineComUpdate {

	public String mStrFileID;
	public int mPartSizeMax;

	public EventMachineComUpdatePushFilePropAck(String strFileID, int partSizeMax) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_PushFilePropAck);
		mStrFileID  = strFileID;
		mPartSizeMax = partSizeMax;
	}

}
