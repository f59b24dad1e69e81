/*
 * Base event for requests raised inside the app. Each instance carries one EventAppRequestType
 * tag, set by the constructor, which tells a receiver which request it holds. Subclasses in this
 * package pass their own fixed tag to this constructor and add public fields for that request's
 * data, so reading mEvtType first tells which subclass fields apply.
 */
package com.qualerel.huber360.communication;

public class EventAppRequest
{
    /**
     * The order of these constants fixes their ordinal values, so inserting one in the middle
     * shifts the ordinal of every constant after it.
     */
    public enum EventAppRequestType
    {
        EventAppRequestType_Cnx,
        EventAppRequestType_Cnx_Initial,
        EventAppRequestType_AfficherFragment_Patient,
        EventAppRequestType_AfficherFragment_NewPatient,
        EventAppRequestType_WifiCnx,
        EventAppRequestType_AfficherFragment_SeancesChild2,
        EventAppRequestType_AfficherFragment_Programme,
        EventAppRequestType_Ajouter_Exercice,
        EventAppRequestType_Afficher_Selection_Exercice,
        EventAppRequestType_CurrentMachine,
        EventAppRequestType_DemarrerChoixSeanceExercice,
        EventAppRequestType_DemarrerSeanceExercice,
        EventAppRequestType_DemarrerSeanceBilan,
        EventAppRequestType_StopSeance,
        EventAppRequestType_Simulation_AjouterMachine,
        EventAppRequestType_Simulation_SupprimerMachine,
        EventAppRequestType_TestDB,
        EventAppRequestType_RemoteStatus,
        EventAppRequestType_AfficherFragment_Protocole,
        EventAppRequestType_AfficherFragment_Progression_Courbe,
        EventAppRequestType_AfficherFragment_Bilan,
        EventAppRequestType_Update,
        EventAppRequestType_Quit,
        EventAppRequestType_IsSrvReady,
        EventAppRequestType_AfficherFragment_Etape,
        EventAppRequestType_AfficherFragment_HommeFemme,
        EventAppRequestType_AfficherFragment_PositionsGrid,
        EventAppRequestType_AfficherFragment_Anamnese
    };
    /**
     * Public and not final, so any code holding the event can change the tag after construction.
     */
    public EventAppRequestType mEvtType;

    /**
     * Stores the tag exactly as given; a null tag is not rejected here.
     */
    public EventAppRequest(EventAppRequestType evtType)
    {
        mEvtType = evtType;
    }
}
