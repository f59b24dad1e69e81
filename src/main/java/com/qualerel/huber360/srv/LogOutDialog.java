/*
 * Asks the user to confirm logging out in a modal yes/no dialog. Yes posts a SendLoginUnlog
 * request on the given bus, and No only closes the dialog. The Context must be able to show a
 * dialog, such as an Activity.
 */
package com.qualerel.huber360.srv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;

import de.greenrobot.event.EventBus;

/**
 * Confirmation pour log out
 */
public class LogOutDialog {
    public static void gererLogout( final Context context, EventBus localBus )
    {
        // The copy is final so the anonymous click listener can capture it.
        final EventBus cpyLocalBus = localBus ;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context );
        alertDialogBuilder.setTitle( context.getString( R.string.remote_vignette_login));
        // With setCancelable false, the back key and outside touches do not close the dialog. Only
        // Yes or No does.
        alertDialogBuilder
                .setMessage( context.getString( R.string.commun_msg_logout ) )
                .setCancelable(false)
                .setPositiveButton( context.getString( R.string.commun_yes ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // envoi la demande de unlog
                        cpyLocalBus.post ( new EventMachineComRequest ( EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendLoginUnlog ) );
                        // The unlog request is posted before the dialog closes, so it goes out
                        // even if dismissal triggers other handling.
                        dialog.cancel();
                    }
                })
                .setNegativeButton( context.getString( R.string.commun_no ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
                );

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
