/*
 * Shows a step's four handle values as text: left and right in daN, strength ratio and target size
 * in %. onCreateView builds the data sources and loads the step. In EditEtape mode it reads the
 * step by ID; otherwise it reads the protocol and uses its embedded step. The fragment stays on
 * the EventBus from onCreate to onDestroy, and an EventAppUpdateParamEtape of type 1 repeats that
 * load and rewrites the four texts. onEvent uses the data sources and TextViews assigned in
 * onCreateView.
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

public class HandleEtapeFragment extends Fragment  {

	TextView mTextViewLeft;
	TextView mTextViewRight;
	TextView mTextViewTargetSize;
	TextView mTextViewStrengthRatio;
	
	private EtapeDataSource mEtapeDataSource;
	private ProtocoleDataSource mProtocoleDataSrc;
	private EtapeInfos mEtape;
	private ProtocoleInfos mProtocole;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        // Registration lasts until onDestroy, matching the unregister there.
        EventBus.getDefault().register(this);		   	// register our listener
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);			// unregister our listener
		
		super.onDestroy();		
	}

	public void onEvent(EventAppUpdateParamEtape requestEvt) {
		// Only parameter type 1 is handled; events of any other type leave the display unchanged.
		if (requestEvt.mTypeParamEtape == 1)	// Param Resistance
		{
			// Recuperer les infos
			ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
			// Mirrors the branch in onCreateView; both must stay in step so a reload reads the
			// step from the same source as the first display.
			if (protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_EditEtape)
			{
				mEtape = mEtapeDataSource.getEtape(protocoleTypeMgr.mIDEtape);	// on passe par l'id (pas deux etapes identiques)
			}
			else
			{
				// Outside EditEtape mode, the same mIDEtape value is used as a protocol ID, and
				// the step shown is the one held inside that protocol.
				mProtocole = mProtocoleDataSrc.getProtocol(protocoleTypeMgr.mIDEtape);
				mEtape = mProtocole.mEtapeInfos;
			}
			
			// Concatenating with "" turns the long into text, e.g. 12 becomes "12 daN".
			mTextViewLeft.setText(""+mEtape.mHandleLeft+" daN");
			mTextViewRight.setText(""+mEtape.mHandleRight+" daN");
			mTextViewStrengthRatio.setText(""+mEtape.mHandleStrengthRatio+" %");
			mTextViewTargetSize.setText(""+mEtape.mHandleTargetSize+" %");
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		
		// recuperer les infos etape
		mEtapeDataSource = new EtapeDataSource(getActivity());
		mProtocoleDataSrc = new ProtocoleDataSource(getActivity());
		
		// Any mode other than EditEtape is treated as protocol editing.
		if (protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_EditEtape)
		{
			mEtape = mEtapeDataSource.getEtape(protocoleTypeMgr.mIDEtape);
		}
		else
		{	// ProtocoleTypeSel_Edit
			mProtocole = mProtocoleDataSrc.getProtocol(protocoleTypeMgr.mIDEtape);
			mEtape = mProtocole.mEtapeInfos;
		}
		
		// UI creation
		View view = inflater.inflate(R.layout.exercicelibre_fragment_etape_handle, container, false);

		mTextViewLeft = (TextView) view.findViewById(R.id.textLeft);
		mTextViewLeft.setText(""+mEtape.mHandleLeft+" daN");
		mTextViewRight = (TextView) view.findViewById(R.id.textRight);
		mTextViewRight.setText(""+mEtape.mHandleRight+" daN");
		mTextViewStrengthRatio = (TextView) view.findViewById(R.id.textStrengthRatio);
		mTextViewStrengthRatio.setText(""+mEtape.mHandleStrengthRatio+" %");
		mTextViewTargetSize = (TextView) view.findViewById(R.id.textTargetSize);
		mTextViewTargetSize.setText(""+mEtape.mHandleTargetSize+" %");
		
        return view;       
	}
}
