/*
 * Shows the trajectory of the current step in a TrajectoireView and redraws it when an
 * EventAppUpdateParamEtape of type 3 arrives on the EventBus. In edit-step mode the step comes
 * straight from EtapeDataSource; in any other mode it is the step inside the protocol loaded
 * through ProtocoleDataSource, with ProtocoleTypeSelMgr.mIDEtape as the id in both cases. After
 * each load the current trajectory is bound to the view, computed, then invalidated.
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

import de.greenrobot.event.EventBus;

public class TrajectoireEtapeFragment extends Fragment
	{
	private ProtocoleDataSource mProtocoleDataSrc;
	private EtapeDataSource mEtapeDataSource;

	private ProtocoleInfos mProtocole;
	private EtapeInfos mEtape;
	TrajectoireView mTrajectoireView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    	{
        super.onCreate(savedInstanceState);

        // Registered from onCreate to onDestroy, so events can arrive before onCreateView has
        // created the data sources; onEvent skips those by checking mEtapeDataSource.
        EventBus.getDefault().register(this);
    	}
	
    @Override
    public void onDestroy()
    	{
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    	}
    
	@SuppressWarnings("unused")
	public void onEvent(EventAppUpdateParamEtape xEvent)
		{
		// 3 : mise à jour du détail de la trajectoire
		if(xEvent.mTypeParamEtape == 3 && mEtapeDataSource != null)
			{
	    	ProtocoleTypeSelMgr lProtocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
	    	// The step is reloaded from the data sources instead of reusing mEtape, so changes
	    	// saved elsewhere show up here.
	    	if(lProtocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_EditEtape)
	    		{
	    		mEtape = mEtapeDataSource.getEtape(lProtocoleTypeMgr.mIDEtape);
	    		}
	    	else
	    		{
	    		mProtocole = mProtocoleDataSrc.getProtocol(lProtocoleTypeMgr.mIDEtape);
	    		mEtape = mProtocole.mEtapeInfos;
	    		}
	        mEtape.mCurrentTrajectory.setView(mTrajectoireView);
			// Refresh display
	        mEtape.mCurrentTrajectory.compute();
	        mEtape.mCurrentTrajectory.invalidate();
			}
		}

	@Override
	public View onCreateView(LayoutInflater xInflater, ViewGroup xViewGroup, Bundle xBundle) 
		{
    	ProtocoleTypeSelMgr lProtocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
    	mEtapeDataSource = new EtapeDataSource(getActivity());
    	mProtocoleDataSrc = new ProtocoleDataSource(getActivity());
    	
    	// The same mode test as in onEvent: edit-step mode reads the step directly, and any other
    	// mode reads the protocol and takes its embedded step.
    	if(lProtocoleTypeMgr.mType == ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_EditEtape)
			{
    		mEtape = mEtapeDataSource.getEtape(lProtocoleTypeMgr.mIDEtape);
			}
		else
			{
    		mProtocole = mProtocoleDataSrc.getProtocol(lProtocoleTypeMgr.mIDEtape);
    		mEtape = mProtocole.mEtapeInfos;
			}
    	
    	View lViewRoot = xInflater.inflate(R.layout.exercicelibre_fragment_etape_trajectoire, xViewGroup, false);
    	mTrajectoireView = (TrajectoireView) lViewRoot.findViewById(R.id.trajectoireView);
    	mEtape.mCurrentTrajectory.setView(mTrajectoireView);
		// Refresh display
    	mEtape.mCurrentTrajectory.compute();
    	mEtape.mCurrentTrajectory.invalidate();
    	
        return lViewRoot;
		}
	}
