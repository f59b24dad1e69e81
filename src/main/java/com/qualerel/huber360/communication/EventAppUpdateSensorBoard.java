/*
 * Update tagged SensorBoard that copies the barycentre X and Y values from an
 * EventMachineComUpdateMachineSensorBoard.
 */
package com.qualerel.huber360.communication;

public class EventAppUpdateSensorBoard extends EventAppUpdate
{
    public double mlfValueBarycentreX = 0.0;
    public double mlfValueBarycentreY = 0.0;

    /**
     * A null evt throws NullPointerException.
     */
    public EventAppUpdateSensorBoard(EventMachineComUpdateMachineSensorBoard evt)
    {
        super(EventAppUpdateType.EventAppUpdateType_SensorBoard);

        mlfValueBarycentreX = evt.mlfValueBarycentreX;
        mlfValueBarycentreY = evt.mlfValueBarycentreY;
    }
}
