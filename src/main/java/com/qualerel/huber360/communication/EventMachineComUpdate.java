/*
 * Base class for update events. Each instance holds one EventMachineComUpdateType, set by the
 * constructor. Every subclass here passes its own constant to this constructor and adds the fields
 * for its message. The class is not abstract and its constructor is public, so an update that
 * needs no data can be built from this base class alone.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdate {
	
	/**
	 * Constants are grouped by topic: connection, login, session and exercise flow, sensors, ping
	 * and pong, then one block per Bilan with its Preparation, Consignes, Acquisition and Score
	 * steps, then board and handle targets and file and protocol transfers. Ordinal values follow
	 * declaration order, so inserting a constant in the middle shifts the ordinal of every
	 * constant after it.
	 */
	public enum EventMachineComUpdateType {
		// ------------------
		// Connexion
		// ------------------
		EventMachineComUpdateType_Cnx,
		EventMachineComUpdateType_Disconnect,
		
		
		EventMachineComUpdateType_PushSeanceOK,
		
		EventMachineComUpdateType_LoginOK,
		EventMachineComUpdateType_LoginCancel,		
		
		EventMachineComUpdateType_SeanceTerminee,
		EventMachineComUpdateType_BilanRombergPreparation,
		EventMachineComUpdateType_BilanRombergConsignes1,
		EventMachineComUpdateType_BilanRombergConsignes2,
		EventMachineComUpdateType_BilanRombergAcquisition1,
		EventMachineComUpdateType_BilanRombergAcquisition2,
		EventMachineComUpdateType_BilanRombergScore,
		EventMachineComUpdateType_Test,
		
		EventMachineComUpdateType_MachineState,
		EventMachineComUpdateType_SysConnected,
		EventMachineComUpdateType_MachineName,
		EventMachineComUpdateType_Login,
		EventMachineComUpdateType_ProgramChoice,
		EventMachineComUpdateType_ExerciceOpened,
		EventMachineComUpdateType_ExerciceEnd,
		EventMachineComUpdateType_ExercicePlayed,
		EventMachineComUpdateType_ExercicePaused,
		EventMachineComUpdateType_ExerciceStopped,
		EventMachineComUpdateType_SessionClosed,
		
		/**
		 * SensorHandle, SensorBoard and SensorHeartRate each have a subclass here that adds the
		 * sensor readings.
		 */
		EventMachineComUpdateType_SensorHandle,
		EventMachineComUpdateType_SensorBoard,
		EventMachineComUpdateType_SensorHeartRate,
		
		EventMachineComUpdateType_Ping,
		EventMachineComUpdateType_Pong,
		
		EventMachineComUpdateType_BilanLimitesStabilitesPreparation,
		EventMachineComUpdateType_BilanLimitesStabilitesConsignes,
		EventMachineComUpdateType_BilanLimitesStabilitesAcquisition,
		/**
		 * Used by EventMachineComUpdateBilanLimiteStabiliteCursor, which adds one int value.
		 */
		EventMachineComUpdateType_BilanLimitesStabilitesCursor,
		EventMachineComUpdateType_BilanLimitesStabilitesScore,
		
		EventMachineComUpdateType_BilanUnipodalPreparation,
        EventMachineComUpdateType_BilanUnipodalAction,
        EventMachineComUpdateType_BilanUnipodalScore,

        EventMachineComUpdateType_BilanMarchePreparation,
        EventMachineComUpdateType_BilanMarcheAction,
        EventMachineComUpdateType_BilanMarcheLegDown,
        EventMachineComUpdateType_BilanMarcheScore,

		EventMachineComUpdateType_BilanRestrictionMobilitePreparation,
		EventMachineComUpdateType_BilanRestrictionMobiliteConsignes,
		EventMachineComUpdateType_BilanRestrictionMobiliteAcquisition,
		EventMachineComUpdateType_BilanRestrictionMobiliteAcquisitionWait,
		EventMachineComUpdateType_BilanRestrictionMobiliteScore,
		/**
		 * Used by EventMachineComUpdateBilanrestrictionMobilitePainBoard, which adds one int
		 * value.
		 */
		EventMachineComUpdateType_BilanRestrictionMobilitePainBoard,
		EventMachineComUpdateType_BilanRestrictionMobiliteBoardOrigin,

		EventMachineComUpdateType_BilanTestForcePreparation,
		EventMachineComUpdateType_BilanTestForceAction,
		/**
		 * Used by EventMachineComUpdateBilanTestForceScoreIntermediaire, which adds two doubles.
		 */
		EventMachineComUpdateType_BilanTestForceScoreIntermediaire,
		EventMachineComUpdateType_BilanTestForceScore,

        EventMachineComUpdateType_BilanTestCoordinationPreparation,
        EventMachineComUpdateType_BilanTestCoordinationAction,
        /**
         * Used by EventMachineComUpdateBilanTestCoordinationScoreIntermediaire, which adds two
         * ints.
         */
        EventMachineComUpdateType_BilanTestCoordinationScoreIntermediaire,
        EventMachineComUpdateType_BilanTestCoordinationScore,

		EventMachineComUpdateType_SeanceDone,
		EventMachineComUpdateType_ExerciceDone,
		
		// Board / Handles
		EventMachineComUpdateType_HandleTargetsParam,
		/**
		 * The four target kinds (static, circular, elliptical, random) each have a subclass here
		 * whose fields are filled after construction.
		 */
		EventMachineComUpdateType_BoardStaticTarget,
		EventMachineComUpdateType_BoardCircularTarget,
		EventMachineComUpdateType_BoardEllipticalTarget,
		EventMachineComUpdateType_StepIndication,
		
		EventMachineComUpdateType_ResetSensors,

		/**
		 * Used by EventMachineComUpdatePushFilePropAck, which carries a file ID and a maximum part
		 * size.
		 */
		EventMachineComUpdateType_PushFilePropAck,

		EventMachineComUpdateType_BoardRandomTarget,
		EventMachineComUpdateType_BoardTargetDraw,

        EventMachineComUpdateType_ListDownloadCustomProtocol,
        /**
         * The trailing comma after the last constant is legal in a Java enum.
         */
        EventMachineComUpdateType_UpdateCustomProtocol,
	}
	
	/**
	 * The constructor stores whatever type it is given, including null.
	 */
	public EventMachineComUpdate(EventMachineComUpdateType evtType) {
		mEvtType = evtType;
	}

	/**
	 * Public and not final, so code holding the event can read it directly and can also reassign
	 * it later.
	 */
	public EventMachineComUpdateType mEvtType;
}
