/*
 * Update event of the Test type that carries one string value.
 */
package com.qualerel.huber360.communication;

public class EventMachineComUpdateTest extends EventMachineComUpdate {

    public String mStrValue;

    public EventMachineComUpdateTest(String strValue) {
        super(EventMachineComUpdateType.EventMachineComUpdateType_Test);
        // Stores the reference as given, so null is accepted here.
        mStrValue = strValue;
    }
}
