/*
 * Request tagged AfficherFragment_Progression_Courbe that carries an exercise type code, a
 * protocole ID and a patient ID, all stored as passed.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherProgressionCourbe  extends EventAppRequest
{
    public int mExerciceType;
    public long mIDProtocole;
    public long mIDPatient;

    public EventAppRequestAfficherProgressionCourbe(int exerciceType, long IDProtocole, long IDPatient)
    {
        super(EventAppRequestType.EventAppRequestType_AfficherFragment_Progression_Courbe);
        mExerciceType = exerciceType;
        mIDProtocole = IDProtocole;
        mIDPatient = IDPatient;
    }
}
