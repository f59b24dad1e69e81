package com.qualerel.huber360.communication;

import de.greenrobot.event.EventBus;

/*
  Simulated communication with machine
  receives EventMachineComRequest from the local event bus; no request is handled yet
 */

public class MachineComSimulator {

    public EventBus mLocalBus;

    public MachineComSimulator(EventBus LocalBus ) {
        mLocalBus = LocalBus;
        mLocalBus.register(this);
    }



    //Request received on the local bus
    public void onEvent(EventMachineComRequest evt) {

        // Every request type falls to default, so nothing is answered.
        switch(evt.mEvtType) {
            default:
            break;
        }

    }
}
