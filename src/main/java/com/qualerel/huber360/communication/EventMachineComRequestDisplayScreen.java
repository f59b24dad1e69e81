/*
 * Machine-side request tagged DisplayScreen that names which of two machine screens to show.
 */
package com.qualerel.huber360.communication;

public class EventMachineComRequestDisplayScreen extends EventMachineComRequest
{
    public enum eMachineScreen
    {
        eMachineScreen_Login,
        eMachineScreen_UploadCustomProtocol,
    }
    /**
     * The Login default is always replaced by the constructor argument, which may be null.
     */
    public eMachineScreen mMachineScreen = eMachineScreen.eMachineScreen_Login;

    public EventMachineComRequestDisplayScreen(eMachineScreen machineScreen)
    {
        super(EventMachineComRequestType.EventMachineComRequestType_DisplayScreen);
        mMachineScreen = machineScreen;
    }


}
