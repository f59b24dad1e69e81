/*
 * Update tagged RemoveMachine that holds a reference to the MachineItem to remove, stored as
 * passed.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.srv.MachineItem;

public class EventAppUpdateRemoveMachine extends EventAppUpdate
{
    public MachineItem mMachineItemToRemove;

    public EventAppUpdateRemoveMachine(MachineItem machineItemToRemove)
    {
        super(EventAppUpdateType.EventAppUpdateType_RemoveMachine);
        mMachineItemToRemove = machineItemToRemove;
    }
}
