/*
 * Builds a request of type BilanTestCoordinationPreparation that bundles four int strengths: push
 * and pull, each for the left and the right side.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequestSendBilanTestCoordinationPreparation extends EventMachineComRequest {

    public int mPushLeftStrength;
    public int mPushRightStrength;
    public int mPullLeftStrength;
    public int mPullRightStrength;

    /**
     * Arguments go in the order push-left, push-right, pull-left, pull-right. All four are ints,
     * so swapping two of them still compiles without any warning.
     */
    public EventMachineComRequestSendBilanTestCoordinationPreparation(int pushLeftStrength, int pushRightStrength, int pullLeftStrength, int pullRightStrength) {
        super(EventMachineComRequestType.EventMachineComRequestType_BilanTestCoordinationPreparation);
        mPushLeftStrength = pushLeftStrength;
        mPushRightStrength = pushRightStrength;
        mPullLeftStrength = pullLeftStrength;
        mPullRightStrength = pullRightStrength;
    }

}
