/*
 * Update tagged HandleTargetsParam that copies four handle-target settings from an
 * EventMachineComUpdateHandleTargetsParam.
 */
package com.qualerel.huber360.communication;

public class EventAppUpdateHandleTargetsParam extends EventAppUpdate
{
    /**
     * These initial values are always overwritten by the constructor copy.
     */
    public long mTargetSize = 20;
    public long mStrengthRatio = 100;
    public double mlfLeftStrength = 10.0;
    public double mlfRightStrength = 10.0;

    /**
     * A null evt throws NullPointerException on the first field read.
     */
    public EventAppUpdateHandleTargetsParam(EventMachineComUpdateHandleTargetsParam evt)
    {
        super(EventAppUpdateType.EventAppUpdateType_HandleTargetsParam);

        mTargetSize     = evt.mTargetSize;
        mStrengthRatio  = evt.mStrengthRatio;
        mlfLeftStrength = evt.mlfLeftStrength;
        mlfRightStrength   = evt.mlfRightStrength;
    }
}
