/*
 * Shows the database update screen and follows the update through events on the EventBus.
 * onCreateView reads the from and to versions from the arguments and fills in the instruction
 * text. onEventMainThread then reacts to each EventAppUpdate. When the server is ready, it stops
 * the hotspot and posts an EventAppRequestUpdate carrying both versions. Success shows "OK" and
 * restarts the hotspot, and the restore case changes only the text. On error it swaps the progress
 * bar for a quit button that posts a quit request. The handlers rely on onCreateView having set
 * the version strings and view fields before events arrive.
 */
package com.qualerel.huber360.update;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequest;
import com.qualerel.huber360.communication.EventAppRequestUpdate;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.hotspot.HotspotMgr;
import com.qualerel.huber360.util.LogFileMgr;

import de.greenrobot.event.EventBus;

public class UpdateFragment extends Fragment {

	private final static String TAG = "UpdateFragment";
	
	/**
	 * Set in onCreateView from the fragment arguments, and reused later when the update request is
	 * posted.
	 */
	String mStrFrom;
	String mStrTo;
	
	TextView mTextInstruction;
	ProgressBar mUpdateProgressBar;
	Button mQuitButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registering here lets onEventMainThread receive EventAppUpdate events, and the matching
		// unregister in onDestroy stops delivery.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
    @Override
    public void onResume() {
            super.onResume();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {	
    	
    	// The fragment must be created with an arguments bundle holding "VersionFrom" and
    	// "VersionTo", or these calls fail.
    	Bundle bundle = getArguments();
    	mStrFrom = bundle.getString("VersionFrom");
    	mStrTo = bundle.getString("VersionTo");

    	View updateView = inflater.inflate(R.layout.update_fragment, container, false);

    	mTextInstruction = (TextView) updateView.findViewById(R.id.updateInstruction);
    	Resources res = getResources();
    	// The format string takes the from version first and the to version second.
    	mTextInstruction.setText(String.format(res.getString(R.string.update_instruction), mStrFrom, mStrTo));

    	mUpdateProgressBar = (ProgressBar) updateView.findViewById(R.id.updateProgress);
    	
    	mQuitButton = (Button) updateView.findViewById(R.id.buttonQuit);
    	// Kept hidden until an update error makes quitting the only way forward.
    	mQuitButton.setVisibility(View.GONE);
    	mQuitButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {	
    			// The click only posts a quit request, and whatever subscribes to EventAppRequest
    			// carries it out.
    			EventBus.getDefault().post(new EventAppRequest (EventAppRequest.EventAppRequestType.EventAppRequestType_Quit));
    		}
    	});
    	
    	return updateView;
    }
    
    /**
     * The MainThread suffix makes EventBus call this on the UI thread, so the view updates below
     * can touch widgets directly.
     */
    public void onEventMainThread(EventAppUpdate evt)
    {
    	switch(evt.mEvtType)
    	{
	    	case EventAppUpdateType_SrvReady:
	    	{
	    		// The hotspot is stopped before the update is requested, and only the UpdateDone
	    		// case starts it again.
	    		HotspotMgr.getInstance(getActivity()).stopHotSpot();
	    		EventBus.getDefault().post(new EventAppRequestUpdate(mStrFrom, mStrTo));
	    		LogFileMgr.getInstance().logOut(TAG, "Update DB from " + mStrFrom + " to " + mStrTo);
	    	}
	    	break;
	    	case EventAppUpdateType_UpdateDone:
	    	{
	    		LogFileMgr.getInstance().logOut(TAG, "Update OK");
	    		mTextInstruction.setText("OK");
	    		HotspotMgr.getInstance(getActivity()).startHotSpot();
	    	}
	    	break;
	    	case EventAppUpdateType_UpdateRestore:
	    		mTextInstruction.setText("Restauration base de données initiale");
	    	break;
	    	case EventAppUpdateType_UpdateError:
	    	{
	    		LogFileMgr.getInstance().logOut(TAG, "Update Error");
	    		mTextInstruction.setText("Erreur: Veuillez contacter le service client.");
	    		// After an error the progress bar disappears and the quit button is shown, so the
	    		// user can leave the screen.
	    		mUpdateProgressBar.setVisibility(View.GONE);
	    		mQuitButton.setVisibility(View.VISIBLE);
	    	}
	    	break;
	    	default:
	    	break;
    	}
    }
}
