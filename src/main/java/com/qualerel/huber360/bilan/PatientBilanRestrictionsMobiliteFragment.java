/*
 * Shows the mobility-restriction results of one assessment. onCreateView reads the assessment id
 * from the arguments, loads the record, and either inflates the no-data layout or hands the
 * record's mobility-limit array to a RestrictionMobiliteViewEx. No options menu is registered, so
 * this screen offers no export.
 */
package com.qualerel.huber360.bilan;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BilanInfos;

public class PatientBilanRestrictionsMobiliteFragment extends Fragment {

	private BilanInfos mBilan;

	public PatientBilanRestrictionsMobiliteFragment() {
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        long IDBilan = bundle.getLong("ProtocoleID");

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.removeAllTabs();
        
        BilanDataSource bilanDataSource = new BilanDataSource(getActivity());
        BilanInfos bilan = bilanDataSource.getBilan(IDBilan);
        
		// Mask value 0x10 selects the view: a mask of 0x30 gives 0x10 and shows the chart, while
		// 0x0F gives 0 and shows the no-data layout.
		View rootView;
		// Bit 0x10 : restrictions de mobilite effectuees
		if ((bilan.mStepMask & 0x10) == 0)
			rootView = inflater.inflate(R.layout.bilan_fragment_patient_no_data, container, false);
		else
		{
            rootView = inflater.inflate(R.layout.bilan_fragment_patient_restrictions_mobilite, container, false);
			RestrictionMobiliteViewEx theView = (RestrictionMobiliteViewEx) rootView.findViewById(R.id.restrictionMobiliteView);
			
			theView.setArray(bilan.mArrayMobilityLimit);
		}

		return rootView;
	}

}
