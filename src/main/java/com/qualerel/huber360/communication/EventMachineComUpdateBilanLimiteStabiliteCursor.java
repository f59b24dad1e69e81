/*
 * Builds an update of type BilanLimitesStabilitesCursor that carries a single int value, stored as
 * given.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateBilanLimiteStabiliteCursor extends EventMachineComUpdate {

	public int mValue;

	public EventMachineComUpdateBilanLimiteStabiliteCursor(int value) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_BilanLimitesStabilitesCursor);
		mValue = value;
	}

}
