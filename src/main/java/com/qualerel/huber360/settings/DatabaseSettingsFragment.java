/*
 * Offers export and import of the app database from a settings screen. Export starts at once,
 * while import first asks for confirmation. Either way a progress dialog is shown and a worker
 * thread runs ImportExportMgr on "Huber360.zip". The thread reports through mHandler, which
 * dismisses the dialog and shows a toast on failure. A successful import also posts a quit request
 * on the EventBus.
 */
package com.qualerel.huber360.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequest;
import com.qualerel.huber360.communication.EventAppUpdate;

import de.greenrobot.event.EventBus;

public class DatabaseSettingsFragment extends Fragment {
///////////////////////////////////////////////////////////////////////////////////////
	public static final int MSG_OK = 0;
	public static final int MSG_KO = 1;
	public static final int MSG_IND = 2;
	
	/**
	 * Created during construction, so it is bound to that thread's looper and handles worker
	 * messages there. MSG_IND falls through to default and changes nothing.
	 */
	final Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch(msg.what){
	            case MSG_OK:
	            	// mProgressDialog is set before the worker starts, so it is non-null by the
	            	// time any message arrives.
	            	if (mProgressDialog.isShowing()) {
	            		mProgressDialog.dismiss();
	            	}
	                break;
	            case MSG_KO:
	            	String err = (String)msg.obj;
	            	Toast.makeText(DatabaseSettingsFragment.this.getActivity(), "Error", Toast.LENGTH_LONG).show();
	            	if (mProgressDialog.isShowing()) {
	            		mProgressDialog.dismiss();
	            	}
	                break;
	            default:
	                break;
	        }
	    }
	};
	
	
    protected ProgressDialog mProgressDialog;
////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The empty public onEvent handler gives this class a subscriber method, which register
		// needs; updates themselves are ignored.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment_database, container, false);
		Button btnExport = (Button) view.findViewById(R.id.buttonExport);
		
		btnExport.setOnClickListener(new View.OnClickListener()
	    {
	            @Override
	            public void onClick(View arg0)
	            {
	            	ImportExportDatabase(true);
	            }
	    });
		
		Button btnImport = (Button) view.findViewById(R.id.buttonImport);
		
		btnImport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Afficher la boite de confirmation et dire que l'on va effacer les donnees
				new AlertDialog.Builder(DatabaseSettingsFragment.this.getActivity())
			    .setTitle(getString(R.string.settings_import))
			    .setMessage(getString(R.string.settings_import_question))
			    .setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener() 
			    {
			        @Override
			        public void onClick(DialogInterface dialog, int whichButton) 
			        {
			        	// Runs only after the user confirms, because importing replaces the stored
			        	// data.
			        	ImportExportDatabase(false);
			        }
			    })
			    .setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() 
			    {
			        @Override
			        public void onClick(DialogInterface dialog, int whichButton) 
			        {
			            // Do nothing.
			        }
			    }).show();
			}
		});
		
		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEvent(EventAppUpdate evt) {
	}
	
	private void ImportExportDatabase(final boolean bExport) {
		String strMsg;
		
		if (bExport) {
			strMsg = "Export database...";
		} else {
			strMsg = "Import database...";
		}
		
		// Shown as indeterminate, since the worker reports no progress amounts.
		mProgressDialog = ProgressDialog.show(getActivity(), "Please wait...", strMsg, true);
        
		new Thread(new Runnable() {
            @Override
            public void run() {
            	String progressBarData = "Doing long operation 1...";
                Message msg = mHandler.obtainMessage(MSG_IND,progressBarData);
                mHandler.sendMessage(msg);
                
                boolean bRes;

                if (bExport) {
                	bRes = ImportExportMgr.exportDB("Huber360.zip");
                } else {
                	bRes = ImportExportMgr.importDB("Huber360.zip");
                	if (bRes) {
                		// Posted from the worker thread right after a successful import, before
                		// MSG_OK is sent.
                		EventBus.getDefault().post(new EventAppRequest(EventAppRequest.EventAppRequestType.EventAppRequestType_Quit));
                	}
                }
                	

                // Any false result, from export or import, maps to MSG_KO; the handler shows a
                // generic toast and ignores the message text.
                if (!bRes){
                	msg = mHandler.obtainMessage(MSG_KO, "error while parsing the file status:");                
                    mHandler.sendMessage(msg);
                } else {
                	msg = mHandler.obtainMessage(MSG_OK, "Ok:");
                	mHandler.sendMessage(msg);
                }
            }
        }).start();
	}
	
	private static final int BUFFER_SIZE = 1024;
}
