/*
 * Builds a request of type BilanUnipodalAction that names a leg and an action. Each is meant to
 * hold one of the constants declared below.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequestSendBilanUnipodalAction extends EventMachineComRequest {

    public static final int UNIPODAL_LEG_LEFT       = 0x00;
    public static final int UNIPODAL_LEG_RIGHT      = 0x01;

    public static final int UNIPODAL_ACTION_CONSIGNES   = 0x00;
    public static final int UNIPODAL_ACTION_ACQUISITION = 0x01;

    /**
     * Neither field is checked against the constants. Both constant pairs use the values 0 and 1,
     * so passing leg and action in swapped order compiles and is stored as is.
     */
    public int mLeg;
	public int mAction;

	public EventMachineComRequestSendBilanUnipodalAction(int nLeg, int nAction) {
		super(EventMachineComRequestType.EventMachineComRequestType_BilanUnipodalAction);
		mLeg = nLeg;
		mAction = nAction;
	}

}
