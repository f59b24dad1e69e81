/*
 * Builds an update of type MachineName that stores a new String copy of the name. A null name
 * throws NullPointerException.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateMachineName extends EventMachineComUpdate {

	public EventMachineComUpdateMachineName(String strMachineName) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_MachineName);
		mStrMachineName = new String(strMachineName);
	}
	public String  mStrMachineName;
}
