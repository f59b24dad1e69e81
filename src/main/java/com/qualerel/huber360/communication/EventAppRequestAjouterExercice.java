/*
 * Request tagged Ajouter_Exercice that holds an ExerciceInfos reference, so later changes to that
 * object are seen through this event.
 */
package com.qualerel.huber360.communication;

import com.qualerel.huber360.db.ExerciceInfos;

public class EventAppRequestAjouterExercice extends EventAppRequest
{
    public ExerciceInfos mExerciceInfos;

    public EventAppRequestAjouterExercice(ExerciceInfos ExerciceInfos)
    {
        super(EventAppRequestType.EventAppRequestType_Ajouter_Exercice);
        mExerciceInfos = ExerciceInfos;
    }
}
