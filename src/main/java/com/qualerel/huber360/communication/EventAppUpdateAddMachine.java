/*
 * Update tagged AddMachine that holds a reference to the MachineItem to add, stored as passed.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.srv.MachineItem;

public class EventAppUpdateAddMachine extends EventAppUpdate
{

    public MachineItem mMachineItemToAdd;

    public EventAppUpdateAddMachine(MachineItem machineItemToAdd)
    {
        super(EventAppUpdateType.EventAppUpdateType_AddMachine);
        mMachineItemToAdd = machineItemToAdd;
    }
}
