/*
 * Update tagged CurrentMachine that carries the selected MachineItem and the sender object, so a
 * receiver can tell where the change came from.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.srv.MachineItem;

public class EventAppUpdateCurrentMachine extends EventAppUpdate
{

    public Object mSender;
    public MachineItem mMachineItem;

    public EventAppUpdateCurrentMachine(Object sender, MachineItem machineItem)
    {
        super(EventAppUpdateType.EventAppUpdateType_CurrentMachine);
        mSender = sender;
        mMachineItem = machineItem;
    }
}
