/*
 * Request tagged DemarrerChoixSeanceExercice that carries a patient ID.
 */
package com.qualerel.huber360.communication;

public class EventAppRequestDemarrerChoixSeanceExercice extends EventAppRequest
{
    /**
     * Package-private, so code outside this package cannot read the ID directly.
     */
    long mIDPatient;

    public  EventAppRequestDemarrerChoixSeanceExercice(long IDPatient)
    {
        super(EventAppRequestType.EventAppRequestType_DemarrerChoixSeanceExercice);
        mIDPatient = IDPatient;
    }
}
