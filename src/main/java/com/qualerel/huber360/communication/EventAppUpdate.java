/*
 * Base event for updates pushed to the app. Each instance carries one EventAppUpdateType tag, set
 * by the constructor. Subclasses in this package pass a fixed tag to this constructor and add
 * public fields for the update's data, so the tag tells a receiver which subclass fields to read.
 */
package com.qualerel.huber360.communication;

public class EventAppUpdate
{
    /**
     * The order of the constants fixes their ordinals, so inserting one in the middle shifts every
     * later ordinal.
     */
    public enum EventAppUpdateType
    {
        EventAppUpdateType_Machine,
        EventAppUpdateType_Machine_Initial,
        EventAppUpdateType_File,
        EventAppUpdateType_File_Initial,
        EventAppUpdateType_Bilan,
        EventAppUpdateType_WifiStatus,
        EventAppUpdateType_RemoveMachine,
        EventAppUpdateType_CurrentMachine,
        EventAppUpdateType_AddMachine,
        EventAppUpdateType_SrvReady,
        EventAppUpdateType_RemoteStatus,
        EventAppUpdateType_HotSpotStatus,
        EventAppUpdateType_CurrentPatient,
        EventAppUpdateType_SensorHandle,
        EventAppUpdateType_SensorBoard,
        EventAppUpdateType_SeanceDone,
        EventAppUpdateType_ExerciceDone,
        EventAppUpdateType_UpdateDone,
        EventAppUpdateType_UpdateRestore,
        EventAppUpdateType_UpdateError,
        EventAppUpdateType_HandleTargetsParam,
        EventAppUpdateType_ResetSensors,
        EventAppUpdateType_ParamEtape,
        EventAppUpdateType_ImportProtocoleLibre,
        EventAppUpdateType_UpdateCustomProtocol
    };
    /**
     * Public and mutable, so the tag can be changed after construction.
     */
    public EventAppUpdateType mEvtType;

    public EventAppUpdate(EventAppUpdateType evtType)
    {
        mEvtType = evtType;
    }
}
