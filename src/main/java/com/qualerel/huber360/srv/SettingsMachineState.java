/*
 * Implements the settings state of a machine item's state machine, using the item's local event
 * bus and its login state. The constructor subscribes to that bus, Draw inserts the settings
 * layout into the main view, and a machine-state update reporting the login wait screen switches
 * the item back to its login state.
 */
package com.qualerel.huber360.srv;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineState;

import de.greenrobot.event.EventBus;

public class SettingsMachineState extends MachineStdState
{
    private MachineItem mMachineItem ;

    private EventBus mLocalBus;

    public SettingsMachineState(MachineItem machineItem)
    {
        mMachineItem = machineItem;
        // The bus is taken from the machine item, so this state listens on the same bus as the
        // item.
        mLocalBus = mMachineItem.mLocalBus;
        mLocalBus.register(this);
    }

    public void onEvent(EventMachineComUpdate event)
    {
    }

    @Override
    public void initialisation()
    {

    }

    @Override
    public void ProcessEvtMachineUpdate(EventMachineComUpdate event)
    {
        // Only machine-state updates are handled; other event types fall through unchanged.
        switch (event.mEvtType)
        {
            case EventMachineComUpdateType_MachineState :
                EventMachineComUpdateMachineState evtState = (EventMachineComUpdateMachineState) event;

                // Any state other than the login wait screen leaves the item in settings.
                switch (evtState.mState)
                {
                    // The machine went back to its login screen
                    case IHMStateType_Login_WaitDisplayScreen :
                        mMachineItem.ChangeState(mMachineItem.mLoginState);
                    break;
                }
                break;
        }
    }

    @Override
    public MachineStateType GetStatusType()
    {
        return MachineStateType.MachineStateType_Settings;
    }

    @Override
    public boolean isSameState(MachineStdState stdState)
    {
        // Any settings state counts as the same, whichever machine item it belongs to.
        if (stdState instanceof SettingsMachineState)
            return true;

        return false;
    }

    @Override
    public void Draw(Context context, ViewGroup mainView, Fragment mainFragment)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating with attachToRoot false lets the view be added explicitly at index 0, so it
        // becomes the first child and is drawn beneath existing children.
        ViewGroup viewToAdd  = (ViewGroup) inflater.inflate(R.layout.remote_fragment_settings, mainView, false);
        mainView.addView(viewToAdd, 0);
    }
}
