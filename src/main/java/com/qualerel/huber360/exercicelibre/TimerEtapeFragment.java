/*
 * Shows a read-only summary of one step's timing: action, break and wait durations, plus the
 * repetition and series counts. The step is chosen from ProtocoleTypeSelMgr: in edit-step mode it
 * is read directly, otherwise it is taken from a protocol. The fragment is registered on the
 * default EventBus for its lifetime, and a type-0 EventAppUpdateParamEtape reloads the step and
 * refreshes the labels.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdateParamEtape;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;

import de.greenrobot.event.EventBus;

public class TimerEtapeFragment extends Fragment {

	private EtapeInfos mEtape;
	private ProtocoleInfos mProtocole;

	private EtapeDataSource mEtapeDataSource;
	private ProtocoleDataSource mProtocoleDataSrc;

	TextView mTextViewAction;
	TextView mTextViewBreak;
	TextView mTextViewSerie;
	TextView mTextViewRepetition;
	TextView mTextViewWait;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Registered here and unregistered in onDestroy, so the two calls stay paired across the
    	// fragment's lifetime.
    	EventBus.getDefault().register(this);
	}

	@Override public void onDestroy() {
		EventBus.getDefault().unregister(this);
	    super.onDestroy();
	}


    /**
     * Reads the data sources and text views that onCreateView sets, so the view must already be
     * created when an event arrives.
     */
    public void onEvent(EventAppUpdateParamEtape evt){
    	// Type 0: timer parameters changed, reload the step and refresh the display
    	if (evt.mTypeParamEtape == 0){
            ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
            // Uses the same source selection as onCreateView, so a refresh reads the step from the
            // same place as the first display.
            if (protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_EditEtape)
                mEtape = mEtapeDataSource.getEtape(protocoleTypeMgr.mIDEtape);
            else{
                mProtocole = mProtocoleDataSrc.getProtocol(protocoleTypeMgr.mIDEtape);
                mEtape = mProtocole.mEtapeInfos;
            }

    		// The values are not zero-padded, so 65 s is shown as "1:5".
    		mTextViewAction.setText(mEtape.mActionDuration / 60 + ":" + mEtape.mActionDuration%60);
    		mTextViewBreak.setText(mEtape.mBreakDuration / 60 + ":" + mEtape.mBreakDuration%60);
    		mTextViewRepetition .setText(String.valueOf(mEtape.mNbRepetition));
    		mTextViewWait.setText(mEtape.mWaitDuration / 60 + ":" + mEtape.mWaitDuration%60);
    		mTextViewSerie.setText(String.valueOf(mEtape.mNbSerie));    		
    	}
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		
		mEtapeDataSource = new EtapeDataSource(getActivity());
		mProtocoleDataSrc = new ProtocoleDataSource(getActivity());
		
		// In edit-step mode the step is read by id. Otherwise the same mIDEtape is passed to
		// getProtocol, and the step embedded in that protocol is shown.
		if (protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_EditEtape)
			mEtape = mEtapeDataSource.getEtape(protocoleTypeMgr.mIDEtape);
		else{
			mProtocole = mProtocoleDataSrc.getProtocol(protocoleTypeMgr.mIDEtape);
			mEtape = mProtocole.mEtapeInfos;
		}
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.exercicelibre_fragment_etape_timer,container, false);
		
		mTextViewAction = (TextView) v.findViewById(R.id.textAction);
		mTextViewAction.setText(mEtape.mActionDuration / 60 + ":" + mEtape.mActionDuration%60);
	
		mTextViewBreak = (TextView) v.findViewById(R.id.textBreak);
		mTextViewBreak.setText(mEtape.mBreakDuration / 60 + ":" + mEtape.mBreakDuration%60);
		
		mTextViewRepetition  = (TextView) v.findViewById(R.id.textRepetition);
		mTextViewRepetition .setText(String.valueOf(mEtape.mNbRepetition));
		
		mTextViewWait = (TextView) v.findViewById(R.id.textWait);
		mTextViewWait.setText(mEtape.mWaitDuration / 60 + ":" + mEtape.mWaitDuration%60);
		
		mTextViewSerie = (TextView) v.findViewById(R.id.textSerie);
		mTextViewSerie.setText(String.valueOf(mEtape.mNbSerie));
		
		return v;
		
	}

}
