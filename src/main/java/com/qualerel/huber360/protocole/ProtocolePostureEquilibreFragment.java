/*
 * Shows a posture and balance figure whose touched regions select child protocols of the protocol
 * named in the "ProtocoleNom" argument. onCreateView picks a ProtocoleSelectionMgrEx strategy from
 * the ProtocoleTypeSelMgr singleton's mode and loads the child protocols for the stored sex. On
 * each finger lift it asks PostureEquilibreView which region was hit, then shows the protocol at
 * that index.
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
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProtocolePostureEquilibreFragment extends Fragment 
{
	private String mStrProtocoleName;
	ArrayList<ProtocoleInfos> mProtocolList;
	ProtocoleSelectionMgr mProtocoleSelectionMgr;
	ProtocoleSelectionMgrEx mProtocoleSelectionMgrEx;
	PostureEquilibreView mPostureEquilibreView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mStrProtocoleName = getArguments().getString("ProtocoleNom");
		
		ProtocoleTypeSelMgr typeMgr = ProtocoleTypeSelMgr.getInstance();
		
		mProtocoleSelectionMgrEx = new ProtocoleSelectionMgrEx(getActivity(), mStrProtocoleName);
		
		// Viewer and step-adding modes share the viewer strategy; a mode matching no case calls no
		// strategy setter.
		switch (typeMgr.mType)
		{
			case ProtocoleTypeSel_Viewer:
			case ProtocoleTypeSel_AjoutEtape:
				mProtocoleSelectionMgrEx.setViewerStrategy();
				break;
			case ProtocoleTypeSel_AjoutExercice:
				mProtocoleSelectionMgrEx.setAjoutStrategy(typeMgr.mIDPatient, typeMgr.mIDSeance, typeMgr.mPosition);
				break;
			case ProtocoleTypeSel_Progression:
				mProtocoleSelectionMgrEx.setProgressionStrategy(typeMgr.mIDPatient);
				break;
		}
		
		
		ProtocoleDataSource datasource = new ProtocoleDataSource(getActivity());
		ProtocoleInfos protocol = datasource.getProtocol(typeMgr.mbSexeFemme, mStrProtocoleName);
        // The hit index returned by the view is used directly as an index into this list, so
        // region order in the view must match child protocol order.
        mProtocolList = datasource.getChildProtocol(protocol);

		View v = inflater.inflate(R.layout.protocole_fragment_posture_equilibre, container, false);
		
		mPostureEquilibreView = (PostureEquilibreView)v.findViewById(R.id.postureEquilibreView);
		v.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{

				// Only ACTION_UP selects, but returning true consumes every event, including the
				// down that must be accepted for the up to be delivered.
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_UP:
						float eventX = event.getAxisValue(MotionEvent.AXIS_X);
						float eventY = event.getAxisValue(MotionEvent.AXIS_Y);
			
						int nIndex = mPostureEquilibreView.onClick(eventX, eventY);
						// -1 means the touch hit no region.
						if (nIndex != -1)
						{
							mProtocoleSelectionMgrEx.show(mProtocolList.get(nIndex));
						}
						
						break;
				}
				
				return true;
			}
		}); 
	  	
		return v;
	}

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
	public void onEvent(EventAppUpdate evt) 
	{
	}
}
