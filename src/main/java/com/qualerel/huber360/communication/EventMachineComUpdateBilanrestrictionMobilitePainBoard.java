/*
 * Builds an update of type BilanRestrictionMobilitePainBoard that carries a single int value,
 * stored as given.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateBilanrestrictionMobilitePainBoard extends EventMachineComUpdate {

	public int mValue;

	public EventMachineComUpdateBilanrestrictionMobilitePainBoard(int value) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_BilanRestrictionMobilitePainBoard);
		mValue = value;
	}

}
