/*
 * Base event for requests sent toward machine communication. Each instance carries one
 * EventMachineComRequestType tag, set by the constructor. Subclasses such as
 * EventMachineComRequestDisplayScreen pass a fixed tag and add fields for the request's data,
 * while tags with no subclass are sent as plain instances of this class. A receiver reads mEvtType
 * to tell which request it holds and which subclass fields apply.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequest
{
    /**
     * Each Bilan test has its own sequence of step tags, usually Preparation, then Consignes or
     * Action, then Acquisition where present, then Score. Romberg has two Consignes and two
     * Acquisition steps, and RestrictionMobilite adds a PainBoard step. Constant order fixes the
     * ordinals, so inserting a constant shifts every later ordinal.
     */
    public enum EventMachineComRequestType
    {
        EventMachineComRequestType_Cnx,
        EventMachineComRequestType_PushSeance,
        EventMachineComRequestType_BilanRombergPreparation,
        EventMachineComRequestType_BilanRombergConsignes1,
        EventMachineComRequestType_BilanRombergConsignes2,
        EventMachineComRequestType_BilanRombergAcquisition1,
        EventMachineComRequestType_BilanRombergAcquisition2,
        EventMachineComRequestType_BilanRombergScore,
        EventMachineComRequestType_MachineState,
        EventMachineComRequestType_DisplayLogin,
        EventMachineComRequestType_AllowUser_KO,
        EventMachineComRequestType_SendProgrammes,
        EventMachineComRequestType_SendSelectUserProgramme,
        EventMachineComRequestType_SendExercices,
        EventMachineComRequestType_SendExercicePlay,
        EventMachineComRequestType_SendExercicePause,
        EventMachineComRequestType_SendExerciceStop,
        EventMachineComRequestType_Test,
        EventMachineComRequestType_SendProtocoleOpen,
        EventMachineComRequestType_SendStartSensor,
        EventMachineComRequestType_SendStopSensor,
        EventMachineComRequestType_SendLoginUnlog,
        EventMachineComRequestType_SendStartCheckUp,
        EventMachineComRequestType_BilanLimitesStabilitesPreparation,
        EventMachineComRequestType_BilanLimitesStabilitesConsignes,
        EventMachineComRequestType_BilanLimitesStabilitesAcquisition,
        EventMachineComRequestType_BilanLimitesStabilitesScore,
        EventMachineComRequestType_BilanUnipodalPreparation,
        EventMachineComRequestType_BilanUnipodalAction,
        EventMachineComRequestType_BilanUnipodalScore,
        EventMachineComRequestType_BilanMarchePreparation,
        EventMachineComRequestType_BilanMarcheAction,
        EventMachineComRequestType_BilanMarcheScore,
        EventMachineComRequestType_BilanRestrictionMobilitePreparation,
        EventMachineComRequestType_BilanRestrictionMobiliteConsignes,
        EventMachineComRequestType_BilanRestrictionMobiliteAcquisition,
        EventMachineComRequestType_BilanRestrictionMobilitePainBoard,
        EventMachineComRequestType_BilanRestrictionMobiliteScore,
        EventMachineComRequestType_BilanTestForcePreparation,
        EventMachineComRequestType_BilanTestForceAction,
        EventMachineComRequestType_BilanTestForceScore,
        EventMachineComRequestType_BilanTestCoordinationPreparation,
        EventMachineComRequestType_BilanTestCoordinationAction,
        EventMachineComRequestType_BilanTestCoordinationScore,
        EventMachineComRequestType_SendStartSensorHeartRate,
        EventMachineComRequestType_SendStopSensorHeartRate,
        EventMachineComRequestType_SendPushFileProp,
        EventMachineComRequestType_SendPushFilePart,
        EventMachineComRequestType_SendGetCustomProtocols,
        EventMachineComRequestType_DisplayScreen
    };
    /**
     * Public and mutable, so the tag can be changed after construction.
     */
    public EventMachineComRequestType mEvtType;

    /**
     * Stores the tag as given; null is not rejected.
     */
    public EventMachineComRequest(EventMachineComRequestType evtType)
    {
        mEvtType = evtType;
    }
}
