/*
 * Builds a request of type BilanRestrictionMobiliteConsignes that carries one long parameter,
 * stored exactly as the constructor receives it.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequestSendBilanRestrictionMobiliteConsignes extends EventMachineComRequest {

	public long mParameter;

	public EventMachineComRequestSendBilanRestrictionMobiliteConsignes(long parameter) {
		super(EventMachineComRequestType.EventMachineComRequestType_BilanRestrictionMobiliteConsignes);
		mParameter = parameter;
	}

}
