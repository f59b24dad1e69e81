/*
 * Shows the stability-limits result for the protocol whose id arrives in the "ProtocoleID"
 * argument, after clearing the action bar tabs. If that step is not marked done in the step mask,
 * it shows the no-data layout. Otherwise it feeds the stored limits to the radar chart and prints
 * the area the chart computed.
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

public class PatientBilanLimitesStabiliteFragment extends Fragment {
	private BilanInfos	mBilan;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		
		Bundle data = getArguments();
		long IDProtocole = data.getLong("ProtocoleID");
	
		ActionBar actionBar = getActivity().getActionBar();
		
		actionBar.removeAllTabs();
		
		BilanDataSource bilanDataSource = new BilanDataSource(getActivity());
		BilanInfos bilan = bilanDataSource.getBilan(IDProtocole);
		
		// bit 8 : etape limites de stabilite realisee
		if ((bilan.mStepMask & 8) == 0) {
			rootView = inflater.inflate(R.layout.bilan_fragment_patient_no_data, container, false);
		} else {
			rootView = inflater.inflate(R.layout.bilan_fragment_patient_limites_stabilite, container, false);
			LimiteStabiliteView stabiliteView = (LimiteStabiliteView) rootView.findViewById(R.id.limiteStabiliteView);
			// setArray must run first, since it is what computes mlfArea for the text below.
			stabiliteView.setArray(bilan.mArrayStabilityLimit);
			
			TextView areaTextView = (TextView)rootView.findViewById(R.id.textArea);
			areaTextView.setText(String.format(" %.2f mm\u00b2", stabiliteView.mlfArea));
		}
		return rootView;
	}

}
