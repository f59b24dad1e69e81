/*
 * Shows a machine's guest mode and waits for the machine to reach its login screen. The
 * constructor subscribes to the machine item's local event bus. When ProcessEvtMachineUpdate
 * receives a connection update, it posts a request for the machine state. When the state reply
 * reports the login wait screen, it switches the item to its login state. Draw adds this mode's
 * layout to the parent view.
 */
package com.qualerel.huber360.srv;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineState;
import com.qualerel.huber360.communication.EventMachineComUpdateSysConnected;

import de.greenrobot.event.EventBus;

public class ModeInviteMachineState extends MachineStdState {

    private MachineItem mMachineItem;
    private EventBus mLocalBus;

    //---------------------------------------------------------------------------------------------
    public ModeInviteMachineState(MachineItem machineItem)
    {
        mMachineItem = machineItem;
        // Uses the item's own bus, so requests posted here reach the same subscribers as the rest
        // of that machine item.
        mLocalBus    = mMachineItem.mLocalBus;

        mLocalBus.register(this);
    }

    /**
     * Left empty, but greenrobot EventBus refuses to register an object that has no onEvent
     * method, so this keeps the constructor's register call valid.
     */
    public void onEvent(EventMachineComUpdate evtMachineComUpdate)
    {
    }

    @Override
    public void initialisation() {

    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void ProcessEvtMachineUpdate(EventMachineComUpdate evtMachineComUpdate) {
        switch (evtMachineComUpdate.mEvtType){


            case EventMachineComUpdateType_SysConnected:
                // The cast relies on the event type tag matching the event's actual subclass.
                EventMachineComUpdateSysConnected evtSysConnected = (EventMachineComUpdateSysConnected)evtMachineComUpdate;
                Log.d("IdleMachineState",evtSysConnected.mStrVersion);
                // On demande l'état de la machine
                mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_MachineState));
                break;

            case EventMachineComUpdateType_MachineState:
                EventMachineComUpdateMachineState evtMachineState = (EventMachineComUpdateMachineState)evtMachineComUpdate;
                // Only the login wait screen causes a transition; any other reported state leaves
                // the item in guest mode.
                switch(evtMachineState.mState){
                    case IHMStateType_Login_WaitDisplayScreen:
                        mMachineItem.ChangeState(mMachineItem.mLoginState);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public MachineStateType GetStatusType() {
        return MachineStateType.MachineStateType_ModeInvite;
    }

    @Override
    public boolean isSameState(MachineStdState stateToCompare) {
        // Any instance matches, whatever machine item it belongs to.
        if (stateToCompare instanceof ModeInviteMachineState){
            return true;
        }
        return false;
    }

    @Override
    public void Draw(Context context, ViewGroup viewParent, android.app.Fragment fragmentParent) {
        // The view is inflated without being attached, then inserted at index 0 so it sits behind
        // the parent's existing children.
        ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.remote_fragment_mode_invite, viewParent, false);
        viewParent.addView(newView, 0);

    }

}
