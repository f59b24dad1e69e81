/*
 * Builds an update of type BilanTestForceScoreIntermediaire that carries two doubles. The
 * constructor sets mValueGauche first and mValueDroite second, in its argument order.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateBilanTestForceScoreIntermediaire extends EventMachineComUpdate {

    public double mValueGauche;
    public double mValueDroite;

    public EventMachineComUpdateBilanTestForceScoreIntermediaire(double valueGauche, double valueDroite) {
        super(EventMachineComUpdateType.EventMachineComUpdateType_BilanTestForceScoreIntermediaire);
        mValueGauche = valueGauche;
        mValueDroite = valueDroite;
    }

}
