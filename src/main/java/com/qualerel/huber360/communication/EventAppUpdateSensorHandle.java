/*
 * Update tagged SensorHandle that carries two handle values, either given directly or copied from
 * a machine-side sensor event.
 */
package com.qualerel.huber360.communication;

public class EventAppUpdateSensorHandle extends EventAppUpdate
{
    public double mlfValueHandle1 = 0.0;
    public double mlfValueHandle2 = 0.0;

    /**
     * Takes raw values, with lfValue1 going to handle 1 and lfValue2 to handle 2.
     */
    public EventAppUpdateSensorHandle(double lfValue1, double lfValue2)
    {
        super(EventAppUpdateType.EventAppUpdateType_SensorHandle);
        mlfValueHandle1 = lfValue1;
        mlfValueHandle2 = lfValue2;
    }

    /**
     * Copies both values from the event; a null evt throws NullPointerException.
     */
    public EventAppUpdateSensorHandle(EventMachineComUpdateMachineSensorHandle evt)
    {
        super(EventAppUpdateType.EventAppUpdateType_SensorHandle);

        mlfValueHandle1 = evt.mlfValueHandle1;
        mlfValueHandle2 = evt.mlfValueHandle2;
    }
}
