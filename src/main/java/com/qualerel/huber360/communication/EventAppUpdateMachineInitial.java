/*
 * Update that carries a list of machine items, stored by reference so later changes to the
 * caller's list are seen here.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.srv.MachineItem;

import java.util.ArrayList;

public class EventAppUpdateMachineInitial extends EventAppUpdate
{
    public ArrayList<MachineItem> mMachineList;

    public EventAppUpdateMachineInitial(ArrayList<MachineItem> machineList)
    {
        super(EventAppUpdateType.EventAppUpdateType_File_Initial);
        mMachineList = machineList;
    }
}
