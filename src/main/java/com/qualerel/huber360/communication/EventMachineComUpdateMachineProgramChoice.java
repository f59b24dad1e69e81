/*
 * Builds an update of type ProgramChoice that carries one long programme ID.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateMachineProgramChoice extends EventMachineComUpdate {

	public long		mIDProgram;
	public EventMachineComUpdateMachineProgramChoice(long IDProgram) {
		super(EventMachineComUpdateType.EventMachineComUpdateType_ProgramChoice);
		mIDProgram = IDProgram;
	}
}
