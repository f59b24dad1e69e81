/*
 * Shows the strength-test results of one assessment. onCreateView loads the record by the
 * ProtocoleID argument. When mask value 0x20 is set, it fills four text fields with the maximum
 * push and pull forces for the left and right side, and passes each value to its own ForceView.
 * The boolean given to setForceValue is true for the two push graphs and false for the two pull
 * graphs. No options menu is registered.
 */
package com.qualerel.huber360.bilan;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BilanInfos;

public class PatientBilanTestForceFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        long IDBilan = bundle.getLong("ProtocoleID");

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.removeAllTabs();
        
        BilanDataSource bilanDataSource = new BilanDataSource(getActivity());
        BilanInfos bilan = bilanDataSource.getBilan(IDBilan);
        
        // A mask of 0x21 gives 0x21 & 0x20 = 0x20 and shows the results, while 0x1F gives 0 and
        // shows the no-data layout.
        View rootView;
        // Bit 0x20 : test de force effectue
		if ((bilan.mStepMask & 0x20) == 0)
			rootView = inflater.inflate(R.layout.bilan_fragment_patient_no_data, container, false);
		else
		{
            rootView = inflater.inflate(R.layout.bilan_fragment_patient_test_force, container, false);
            
            TextView textView = ((TextView)rootView.findViewById(R.id.textFMaxGauchePousser));
            // Values go through %d, so each force is printed as an integer with the daN unit
            // appended, for example 12 daN.
            textView.setText(String.format("%d daN", bilan.mPushLeftStrength));
            
            textView = ((TextView)rootView.findViewById(R.id.textFMaxDroitePousser));
            textView.setText(String.format("%d daN", bilan.mPushRightStrength));
            
            ForceView view = ((ForceView)rootView.findViewById(R.id.graphGauchePousser));
            view.setForceValue(bilan.mPushLeftStrength, true);
            
            view = ((ForceView)rootView.findViewById(R.id.graphDroitePousser));
            view.setForceValue(bilan.mPushRightStrength, true);
            
            textView = ((TextView)rootView.findViewById(R.id.textFMaxGaucheTirer));
            textView.setText(String.format("%d daN", bilan.mPullLeftStrength));
            
            textView = ((TextView)rootView.findViewById(R.id.textFMaxDroiteTirer));
            textView.setText(String.format("%d daN", bilan.mPullRightStrength));
            
            view = ((ForceView)rootView.findViewById(R.id.graphGaucheTirer));
            view.setForceValue(bilan.mPullLeftStrength, false);
            
            view = ((ForceView)rootView.findViewById(R.id.graphDroiteTirer));
            view.setForceValue(bilan.mPullRightStrength, false);
		}

		return rootView;
	}
}
