/*
 * Update event of the step-indication type that carries one step kind, which the constructor
 * leaves unset for the caller to assign afterwards.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateStepIndication extends EventMachineComUpdate {

    /**
     * Stays null until assigned; stepType_NULL is a separate enum value, not the default.
     */
    public stepType mStepType;

    public enum stepType {
        stepType_NULL, stepType_Idle, stepType_ActionStarted, stepType_ActionStopped, stepType_BreakStarted,
        stepType_BreakStopped, stepType_WaitStarted, stepType_WaitStopped,
        stepType_StrengthTestStarted, stepType_StrengthTestActionStarted, stepType_StrengthTestActionStopped,
        stepType_StrengthTestStopped, stepType_StepStarted, stepType_StepStopped
    }

    public EventMachineComUpdateStepIndication() {
        super(EventMachineComUpdateType.EventMachineComUpdateType_StepIndication);
    }
}
