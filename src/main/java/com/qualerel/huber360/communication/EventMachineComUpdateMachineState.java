/*
 * Builds an update of type MachineState that reports which IHMStateType the machine is in. The
 * nested enum lists every state, from IHMStateType_No through the login, session, checkup,
 * administration and protocol download states.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateMachineState extends EventMachineComUpdate {

	public enum IHMStateType {
		IHMStateType_No,
		IHMStateType_Login_WaitDisplayScreen,
		IHMStateType_Login_Displaying,
		IHMStateType_Session_UserMenu,
		IHMStateType_Session_Work,
		IHMStateType_Checkup_Work,
		IHMStateType_Session_GuestMenu,
		IHMStateType_Administration,
        IHMStateType_DownloadProtocol
	}
	
	
	/**
	 * Set only by the constructor, and it accepts null.
	 */
	public IHMStateType mState;
	
	public EventMachineComUpdateMachineState(IHMStateType state) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_MachineState);
		mState = state;
	}
}
