package com.qualerel.huber360.srv;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ViewGroup;

import com.qualerel.huber360.communication.EventMachineComUpdate;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Classe pour ETAT de la machine
 */
public abstract class MachineStdState {
    public abstract void initialisation () ;
    public abstract void ProcessEvtMachineUpdate(EventMachineComUpdate evt);
    public abstract void Draw ( Context context, ViewGroup vGroup, Fragment pFrag ) ;
    public abstract MachineStateType GetStatusType () ;

    public abstract boolean isSameState( MachineStdState stateToCompare );

    public static enum MachineStateType
    {
        MachineStateType_NoMachine,                 // ecran de non detection de la machine
        MachineStateType_Idle,                      // ecran d'attente connexion
        MachineStateType_Login,                     // ecran login
        MachineStateType_ChoixSeance,               // ecran choix seance
        MachineStateType_SeanceExerciceCible,       // ecran execution seance clonage
        MachineStateType_SeanceBilan,               // ecran bilan seance
        MachineStateType_SeanceExerciceScore,       // ecran execution seance objectif score
        MachineStateType_ModeInvite,                // mode invite
        MachineStateType_Settings,
        MachineStateType_DownloadProtocol

    }
    // progress dialog quand IHMs sont en cours d'attente
    protected ProgressDialog mWaitProgressDlg;
    // controle du progress dialog
    public boolean mbWaiting = false ;

    // controle l'actif de l'etat
    public boolean  mbActif ;

    // timer gerant la remontee du wait progress dialog
    protected Timer mWatchDogTimer ;

    // tache du watch dog timer
    protected TimerTask mWatchdogTimerTask = new TimerTask() {
        @Override
        public void run()
        {
        }
    } ;

    // begin waiting progess dialog
    protected void startWaiting () {
        // Only sets the flag; nothing is shown until gererWaiting is called with a context.
        mbWaiting = true ;
    }

    // gere le wait dans le temps
    protected void gererWaiting ( Context context )
    {
        // The dialog shows only while the state is active and a wait is pending.
        if ( mbActif )
        {
            if ( mbWaiting )
            {
                // Each call builds and shows a new dialog, closing any earlier one kept in
                // mWaitProgressDlg.
                if ( mWaitProgressDlg != null )
                    mWaitProgressDlg.cancel();
                mWaitProgressDlg = new ProgressDialog( context );
                mWaitProgressDlg.setMessage("Please wait...");
                mWaitProgressDlg.setIndeterminate(true);
                mWaitProgressDlg.setMax(100);
                mWaitProgressDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER);
                // The user can dismiss the spinner without mbWaiting being cleared.
                mWaitProgressDlg.setCancelable( true );
                mWaitProgressDlg.show();
            }
        }
    }

    // stop waiting
    protected void stopWaiting ()
    {
        {
            // stop le dialog
            mbWaiting = false ;
            // No dialog exists until gererWaiting has shown one, hence the null check; clearing
            // the flag first keeps later gererWaiting calls from showing a new one.
            if ( mWaitProgressDlg != null )
                mWaitProgressDlg.cancel();
        }
    }

}
