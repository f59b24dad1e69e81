/*
 * Shows the board target of the selected step in a BarycentreView and reloads it when an update
 * event arrives. The step comes from ProtocoleTypeSelMgr. In step-editing mode it is loaded by id
 * from EtapeDataSource; otherwise the same id loads a protocol, and the step embedded in it is
 * used. The fragment is registered on the EventBus from onCreate until onDestroy. onCreateView
 * must run before any event arrives, because the handler uses the data sources and the view that
 * onCreateView sets up.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdateParamEtape;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;
import com.qualerel.huber360.remote.BarycentreView;

import de.greenrobot.event.EventBus;

public class BoardTargetEtapeFragment extends Fragment {
	private EtapeInfos 					mEtape;
	private EtapeDataSource 			mEtapeDataSource;

	private ProtocoleInfos 				mProtocole;
	private ProtocoleDataSource 		mProtocoleDataSrc;

	BarycentreView mBarycentreView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// Called when an etape parameter update event is posted on the EventBus
	
	public void onEvent(EventAppUpdateParamEtape evt) {
		if (evt.mTypeParamEtape == 2) {
			ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
			if(protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_EditEtape){
				mEtape = mEtapeDataSource.getEtape(protocoleTypeMgr.mIDEtape);
			}
			else{
				// In this branch the id held as mIDEtape is passed as a protocol id.
				mProtocole = mProtocoleDataSrc.getProtocol(protocoleTypeMgr.mIDEtape);
				mEtape = mProtocole.mEtapeInfos;
			}

			mBarycentreView.setBoardTarget(mEtape.mCurrentBoardTarget);
			mEtape.mCurrentBoardTarget.invalidate();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ProtocoleTypeSelMgr	protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		
		mEtapeDataSource 	= new EtapeDataSource(this.getActivity());
		mProtocoleDataSrc 	= new ProtocoleDataSource(this.getActivity());

		if(protocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_EditEtape){
			mEtape = mEtapeDataSource.getEtape(protocoleTypeMgr.mIDEtape);
		}
		else{
			mProtocole = mProtocoleDataSrc.getProtocol(protocoleTypeMgr.mIDEtape);
			mEtape = mProtocole.mEtapeInfos;
		}
		
		
        View v = inflater.inflate(R.layout.exercicelibre_fragment_etape_board_target, container, false);

		// Affiche le barycentre
		mBarycentreView = (BarycentreView) v.findViewById(R.id.barycentreView);
		mBarycentreView.setBoardTarget(mEtape.mCurrentBoardTarget);
		mEtape.mCurrentBoardTarget.invalidate();
        
        
        return v;
	}
	
}
