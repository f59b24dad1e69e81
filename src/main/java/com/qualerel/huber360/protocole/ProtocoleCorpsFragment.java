/*
 * Shows one body-protocol page: it reads the protocol name from its arguments, sets up a selection
 * manager whose strategy depends on the current mode in the shared ProtocoleTypeSelMgr singleton,
 * and fills a ProtocoleCorpsView with that protocol's zones. When a touch on the page is released,
 * it is hit-tested against the drawn zones, and a hit is passed to the selection manager. The
 * fragment stays registered on the default EventBus from onCreate until onDestroy.
 */
package com.qualerel.huber360.protocole;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProtocoleCorpsFragment extends Fragment {
	// fragment s'occupant de l'affichage et des details du protocole corps
	
    // clic dans protocoleCorpsView -> selection du protocole via ProtocoleSelectionMgrEx
	
	private String mStrProtocoleName;
	
	ProtocoleSelectionMgr mProtocoleSelectionMgr;
	ProtocoleSelectionMgrEx mProtocoleSelectionMgrEx;
    
	private ProtocoleCorpsView mProtocoleView;
	
	private ArrayList<ProtocoleInfos> mProtocoleList;
	
	private ProtocoleDataSource mProtocoleDataSrc;
	private ExerciceDataSource mExerciceDataSrc;
	
	/** lifecycle */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// The creator must set this key; ProtocoleFragment sets it to a fixed protocol name for
		// each body page.
		mStrProtocoleName = getArguments().getString("ProtocoleNom");
		
		View view;
		
		ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
		// SELECTION
		mProtocoleSelectionMgrEx = new ProtocoleSelectionMgrEx(getActivity(), mStrProtocoleName);
		// Viewer and step-adding modes share the viewer strategy; a mode not listed here leaves
		// the manager without any strategy call.
		switch (protocoleTypeMgr.mType) {
		
		case ProtocoleTypeSel_Viewer:
		case ProtocoleTypeSel_AjoutEtape:
			mProtocoleSelectionMgrEx.setViewerStrategy(); 
			break;
		
		case ProtocoleTypeSel_AjoutExercice:
			mProtocoleSelectionMgrEx.setAjoutStrategy(protocoleTypeMgr.mIDPatient, protocoleTypeMgr.mIDSeance, protocoleTypeMgr.mPosition);
			break;
			
		case ProtocoleTypeSel_Progression:
			mProtocoleSelectionMgrEx.setProgressionStrategy(protocoleTypeMgr.mIDPatient);
			break;
			
		}
		view = inflater.inflate(R.layout.protocole_fragment_corps, container, false);
		
        mProtocoleView = (ProtocoleCorpsView)view.findViewById(R.id.protocoleCorpsView);
        
        ProtocoleDataSource dataSource = new ProtocoleDataSource(getActivity());
        // The protocol is looked up by sex flag and name; when nothing is found, the view receives
        // no protocol.
        ProtocoleInfos protocole = dataSource.getProtocol(protocoleTypeMgr.mbSexeFemme, mStrProtocoleName);
        if (protocole != null) {
	        mProtocoleView.setProtocole(protocoleTypeMgr.mbSexeFemme, protocole);
        }
        
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // Only the release of a touch counts as a tap; axis values 0 and 1 are the X and Y
                // coordinates.
                if (e.getAction()==MotionEvent.ACTION_UP){
                	ProtocoleInfos protocole = null;
                	protocole = mProtocoleView.onClick(e.getAxisValue(0), e.getAxisValue(1));
                	if (protocole != null) {
                		// SELECTION
                		mProtocoleSelectionMgrEx.show(protocole);
                	}
                }
                // Returning true for every event, including the down event, is what keeps the
                // later events of the gesture, and so ACTION_UP, coming to this listener.
                return true;
            }
        });

		return view;
	
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	// onEvent
	public void onEvent(EventAppUpdate evt) {
	}
	
}
