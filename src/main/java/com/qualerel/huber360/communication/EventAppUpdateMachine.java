/*
 * Update tagged Machine that holds a reference to one MachineItem, stored as passed.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.srv.MachineItem;

public class EventAppUpdateMachine extends EventAppUpdate
{
    public MachineItem mMachineItem;

    public EventAppUpdateMachine(MachineItem machineItem)
    {
        super(EventAppUpdateType.EventAppUpdateType_Machine);
        mMachineItem = machineItem;
    }
}
