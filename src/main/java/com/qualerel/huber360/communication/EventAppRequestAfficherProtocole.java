/*
 * Request tagged AfficherFragment_Protocole. Three constructors fill different subsets of the
 * fields, and any field a constructor skips keeps its Java default (0 or false).
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherProtocole  extends EventAppRequest
{
    public int mProtocoleType;
    public boolean mbSexeFemme;
    public long mIDSeance;
    public long mIDPatient;
    public long mPosition;
    public long mIDExerciceLibre;

    /**
     * Sets only the tag, so every field stays 0 or false until the caller assigns it.
     */
    public EventAppRequestAfficherProtocole()
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_Protocole);
    }

    /**
     * Leaves mIDExerciceLibre at 0.
     */
    public EventAppRequestAfficherProtocole(int type, boolean bSexeFemme, long IDSeance, long IDPatient, long position)
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_Protocole);
        mProtocoleType = type;
        mbSexeFemme = bSexeFemme;
        mIDSeance = IDSeance;
        mIDPatient = IDPatient;
        mPosition = position;
    }

    /**
     * Variant for a free exercise: mIDSeance and mIDPatient stay 0 and mbSexeFemme stays false.
     */
    public EventAppRequestAfficherProtocole(int type, long IDExerciceLibre, long position)
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_Protocole);
        mProtocoleType = type;
        mIDExerciceLibre = IDExerciceLibre;
        mPosition = position;
    }
}
