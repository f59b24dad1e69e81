/*
 * Shows the coordination-test result of one assessment. onCreateView loads the record named by the
 * ProtocoleID argument. When mask value 0x40 is set, it writes the level and the time in seconds
 * into two text fields and passes the same two values to a CoordinationView for its graph. No menu
 * is registered, so there is no export here.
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

public class PatientBilanTestCoordinationFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        long IDBilan = bundle.getLong("ProtocoleID");

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.removeAllTabs();
        
        BilanDataSource bilanDataSource = new BilanDataSource(getActivity());
        BilanInfos bilan = bilanDataSource.getBilan(IDBilan);
        
        // A mask of 0xC0 gives 0xC0 & 0x40 = 0x40 and shows the result, while 0x80 gives 0 and
        // shows the no-data layout.
        View rootView;
        // Bit 0x40 : test de coordination effectue
		if ((bilan.mStepMask & 0x40) == 0)
			rootView = inflater.inflate(R.layout.bilan_fragment_patient_no_data, container, false);
		else
		{
            rootView = inflater.inflate(R.layout.bilan_fragment_patient_test_coordination, container, false);
            
            TextView textView = ((TextView)rootView.findViewById(R.id.textViewNiveau));
            textView.setText(String.format("%d", bilan.mCoordinationNiveau));
            
            textView = ((TextView)rootView.findViewById(R.id.textViewTemps));
            textView.setText(String.format("%d s", bilan.mCoordinationTemps));
            
            CoordinationView view = ((CoordinationView)rootView.findViewById(R.id.graphCoordination));
            view.setValue(bilan.mCoordinationNiveau, bilan.mCoordinationTemps);
		}

		return rootView;
	}
}
