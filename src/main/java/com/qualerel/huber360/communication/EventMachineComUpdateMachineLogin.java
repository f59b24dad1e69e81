/*
 * Builds an update of type Login that stores new String copies of the user ID and password. A null
 * argument makes the constructor throw NullPointerException.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateMachineLogin extends EventMachineComUpdate {

	public EventMachineComUpdateMachineLogin(String strUserID, String strPassword) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_Login);
		mStrUserID = new String(strUserID);
		mStrPassword = new String(strPassword);
	}
	public String mStrUserID;
	public String mStrPassword;
}
