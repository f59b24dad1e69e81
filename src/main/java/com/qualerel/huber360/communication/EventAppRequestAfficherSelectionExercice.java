/*
 * Request tagged Afficher_Selection_Exercice that carries one seance ID; the initial 0 is always
 * replaced by the constructor argument.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestAfficherSelectionExercice extends EventAppRequest
{
    public long mIDSeance = 0;

    public EventAppRequestAfficherSelectionExercice(long IDSeance)
    {
        super(EventAppRequestType.EventAppRequestType_Afficher_Selection_Exercice);
        mIDSeance = IDSeance;
    }
}
