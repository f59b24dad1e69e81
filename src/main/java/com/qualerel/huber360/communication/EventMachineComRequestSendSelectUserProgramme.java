/*
 * Builds a request of type SendSelectUserProgramme that carries a programme's long ID and a name
 * string. The constructor stores both unchanged.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequestSendSelectUserProgramme extends EventMachineComRequest {

    public long mIDProgramme;
    public String mStrNom;


    public EventMachineComRequestSendSelectUserProgramme(long IDProgramme, String strNom) {
        super(EventMachineComRequestType.EventMachineComRequestType_SendSelectUserProgramme);
        mIDProgramme = IDProgramme;
        mStrNom = strNom;
    }
}
