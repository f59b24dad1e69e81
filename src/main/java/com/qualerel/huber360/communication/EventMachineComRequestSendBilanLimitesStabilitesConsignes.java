/*
 * Machine-side request tagged BilanLimitesStabilitesConsignes that carries one long parameter,
 * stored as passed.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequestSendBilanLimitesStabilitesConsignes extends EventMachineComRequest
{
    public long mParameter;

    public EventMachineComRequestSendBilanLimitesStabilitesConsignes(long parameter)
    {
        super(EventMachineComRequestType.EventMachineComRequestType_BilanLimitesStabilitesConsignes);
        mParameter = parameter;
    }
}
