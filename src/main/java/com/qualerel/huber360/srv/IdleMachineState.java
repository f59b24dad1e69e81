/*
 * Shows the waiting screen of a machine that is not yet connected and moves the owning MachineItem
 * to its login state once the machine is ready. The constructor subscribes to the MachineItem's
 * local bus, so that bus must be set before construction. A SysConnected update makes it post a
 * machine-state request on the same bus. When the reply arrives as a MachineState update carrying
 * Login_WaitDisplayScreen, it changes state. Every other update leaves it idle.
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

/**
 * Gestion ecran encore non connecté
 */
public class IdleMachineState extends MachineStdState {
    /**
     * ----------------------------------------------------------------------------------------------------------------------------
     * 	variables membres
     * ----------------------------------------------------------------------------------------------------------------------------
     */
    private MachineItem 		mMachineItem ;
    private EventBus 			mLocalBus ;

    /**
     * ----------------------------------------------------------------------------------------------------------------------------
     * 	construction
     * ----------------------------------------------------------------------------------------------------------------------------
     */
    public IdleMachineState( MachineItem oMachine )
    {
        mMachineItem = oMachine ;
        // The bus is shared with the MachineItem, not created here. If it is still null, the
        // register call below throws.
        mLocalBus = mMachineItem.mLocalBus ;
        // Registering in the constructor means the instance receives bus events as soon as it
        // exists, before initialisation runs.
        mLocalBus.register ( this );
    }

    /**
     * ----------------------------------------------------------------------------------------------------------------------------
     * 	evenements
     * ----------------------------------------------------------------------------------------------------------------------------
     */

    // evenement recu (non traite)
    public void onEvent( EventMachineComUpdate evt )
    {
    }

    @Override
    public void initialisation () {

    }

    @Override
    public void ProcessEvtMachineUpdate ( EventMachineComUpdate evt )
    {
        // Each branch casts by the mEvtType tag, so the tag must match the event's real subclass
        // or the cast throws ClassCastException.
        switch( evt.mEvtType){
            case EventMachineComUpdateType_MachineState :
                // demande de connexion
                EventMachineComUpdateMachineState evtMachineState = (EventMachineComUpdateMachineState)evt ;

                switch( evtMachineState.mState)
                {
                    // Only this IHM state leaves idle. Any other reported state falls to the
                    // default branch and the screen stays idle.
                    case IHMStateType_Login_WaitDisplayScreen:
                        mMachineItem.ChangeState( mMachineItem.mLoginState );
                        break ;
                

                    default:
                        break;
                }
                break ;

            // This is the first step of the handshake: SysConnected leads to a state request,
            // whose MachineState reply is handled in the case above.
            case EventMachineComUpdateType_SysConnected :
                EventMachineComUpdateSysConnected sysConnectedEvt = (EventMachineComUpdateSysConnected)evt ;
                Log.d( "IdleMachineState", sysConnectedEvt.mStrVersion );

                // demande l'etat machine
                mLocalBus.post ( new EventMachineComRequest ( EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_MachineState ) );
                break ;

            default:
                // pas traite
                break ;
        }
    }

    @Override
    public MachineStateType GetStatusType () {
        return MachineStateType.MachineStateType_Idle ;
    }

    @Override
    public boolean isSameState ( MachineStdState stateToCompare ) {
        // Reports a match only for another IdleMachineState; any other state gives false.
        if ( stateToCompare instanceof IdleMachineState )
            return true ;

        return false ;
    }

    @Override
    public void Draw ( Context context, ViewGroup container, Fragment fragment ) {
        // The layout is inflated with attachToRoot false, then added at index 0, so it sits
        // beneath any children the container already holds.
        ViewGroup rl = (ViewGroup) LayoutInflater.from( context ).inflate(R.layout.remote_fragment_idle, container, false);
        container.addView ( rl, 0 );
    }

}
