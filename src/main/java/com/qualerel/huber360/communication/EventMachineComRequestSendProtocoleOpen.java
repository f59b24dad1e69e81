/*
 * Builds a request of type SendProtocoleOpen that carries the int index of an exercise, stored as
 * given.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequestSendProtocoleOpen extends EventMachineComRequest {

	public int mIndexExercice;

	public EventMachineComRequestSendProtocoleOpen(int indexExercice) {
		super(EventMachineComRequestType.EventMachineComRequestType_SendProtocoleOpen);
		mIndexExercice = indexExercice;
	}
}
