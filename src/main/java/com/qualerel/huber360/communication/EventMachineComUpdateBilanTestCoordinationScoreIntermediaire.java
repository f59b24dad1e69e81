/*
 * Builds an update of type BilanTestCoordinationScoreIntermediaire that carries two ints, mNiveau
 * and mTemps. The constructor stores them in its argument order.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateBilanTestCoordinationScoreIntermediaire extends EventMachineComUpdate {

        public int mNiveau;
        public int mTemps;

        public EventMachineComUpdateBilanTestCoordinationScoreIntermediaire(int niveau, int temps) {
            super(EventMachineComUpdateType.EventMachineComUpdateType_BilanTestCoordinationScoreIntermediaire);
            mNiveau = niveau;
            mTemps = temps;
        }

}
