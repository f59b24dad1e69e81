/*
 * Update tagged CurrentPatient that carries only the patient's sex flag.
 */
package com.qualerel.huber360.communication;

public class EventAppUpdateCurrentPatient extends EventAppUpdate
{
    public boolean mbSexeFemme;

    public EventAppUpdateCurrentPatient(boolean bSexeFemme)
    {
        super(EventAppUpdateType.EventAppUpdateType_CurrentPatient);
        mbSexeFemme = bSexeFemme;
    }
}
