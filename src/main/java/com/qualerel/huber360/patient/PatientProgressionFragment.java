/*
 * Shows one patient's overall progression in a ProgressionView, with four values and four times
 * loaded from the exercise database. Lifting a finger on that view stores "progression" as the
 * protocol selection mode, along with the patient, in the ProtocoleTypeSelMgr singleton, then
 * posts an EventAppRequestAfficherProtocole on the default EventBus.
 */
package com.qualerel.huber360.patient;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequestAfficherProtocole;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;

import de.greenrobot.event.EventBus;

public class PatientProgressionFragment extends Fragment {

	private long mIDPatient;
	private ProgressionView mProgressionView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		mIDPatient = bundle.getLong("PatientID");
		
        // Four slots each, filled in place by getProgressionTotale and passed to the view as they
        // are.
        float arDatas[] = new float[4];
        long arTime[] = new long[4];
        ExerciceDataSource db = new ExerciceDataSource(getActivity());
        db.getProgressionTotale(mIDPatient, arDatas, arTime);
		
		View view = inflater.inflate(R.layout.patient_fragment_progression, container, false);
		
		mProgressionView = (ProgressionView) view.findViewById(R.id.ProgressionView);
		mProgressionView.setDatas(arDatas, arTime);
		
        mProgressionView.setOnTouchListener(new View.OnTouchListener() {
			
	        public boolean onTouch(View v, MotionEvent event) {
	        	if (event.getAction() == MotionEvent.ACTION_UP) {
	        		ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
	        		// The singleton is filled before posting, so whoever receives the event can
	        		// read the mode and patient from it.
	        		protocoleTypeMgr.mType = ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_Progression;
                    protocoleTypeMgr.mIDPatient = mIDPatient;

                    EventBus.getDefault().post(new EventAppRequestAfficherProtocole());
	        	}
	            // Every event is consumed, including ACTION_DOWN; returning false there would stop
	            // ACTION_UP from reaching this listener.
	            return true;
	        }
        });		
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
