/*
 * Builds an update of type ListDownloadCustomProtocol that carries a list of
 * DownloadCustomProtocolInfos.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.db.DownloadCustomProtocolInfos;

import java.util.ArrayList;

public class EventMachineComUpdateListDownloadCustomProtocol extends EventMachineComUpdate {

	public ArrayList<DownloadCustomProtocolInfos> mListProtocol;
	
	/**
	 * Keeps the caller's list reference, so any later change the caller makes to that list shows
	 * through mListProtocol.
	 */
	public EventMachineComUpdateListDownloadCustomProtocol(ArrayList<DownloadCustomProtocolInfos> listProtocol) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_ListDownloadCustomProtocol);
		mListProtocol = listProtocol;
	}
}
