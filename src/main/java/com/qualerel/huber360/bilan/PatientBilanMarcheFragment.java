/*
 * Shows the walking step of a stored assessment. onCreateView loads the assessment and patient
 * records using the ids in the fragment arguments. It then picks either a no-data layout or the
 * walking layout from the step mask, and feeds the saved walk points into a MarcheView. The
 * records and the point list stay in fields so the export menu action can hand them to
 * BilanExportMgr later, so onCreateView must run before that menu item is used.
 */
package com.qualerel.huber360.bilan;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BilanInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.util.Vector2D;

import java.util.ArrayList;

public class PatientBilanMarcheFragment extends Fragment {
	/**
	 * Walk samples read from file storage; they stay null when the step was not done and are
	 * passed unchanged to the export.
	 */
	private ArrayList<Vector2D> mPointList;
	BilanInfos mBilanInfos;
	PatientInfos mPatientInfos;

	public PatientBilanMarcheFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
		
		Bundle bundle = this.getArguments();
        long IDBilan = bundle.getLong("ProtocoleID");
        long IDPatient = bundle.getLong("PatientID");

        ActionBar actionBar = getActivity().getActionBar();
        // Clears any tabs left by a previous screen, so this single-page fragment shows none.
        actionBar.removeAllTabs();
        
        // Without this call onCreateOptionsMenu is not invoked, and the export entry never
        // appears.
        setHasOptionsMenu(true);
        
        BilanDataSource bilanDataSource = new BilanDataSource(getActivity());
        mBilanInfos = bilanDataSource.getBilan(IDBilan);
        
        PatientDataSource patientDataSource = new PatientDataSource(getActivity());
        mPatientInfos = patientDataSource.getPatient(IDPatient);
        
		// The mask test picks the layout: a mask of 0x15 gives 0x15 & 4 = 4, so the walking layout
		// is shown, while 0x11 gives 0 and the no-data layout is used.
		View rootView;
		// Bit 4 : marche effectuee
		if ((mBilanInfos.mStepMask & 4) == 0)
			rootView = inflater.inflate(R.layout.bilan_fragment_patient_no_data, container, false);
		else
		{
            rootView = inflater.inflate(R.layout.bilan_fragment_patient_marche, container, false);
			mPointList = fileDataBaseMgr.getPointsBilan(IDBilan, "Walk_");
			// A null or empty list leaves the graph without data, but the support count below is
			// still shown.
			if ((mPointList != null) && (mPointList.size() != 0))
			{
				MarcheView theView = (MarcheView) rootView.findViewById(R.id.graph);
				theView.setArray(mPointList);
			}
			
			TextView AppuiTextView = ((TextView)rootView.findViewById(R.id.textNBAppui));
			AppuiTextView.setText(String.format("%d", mBilanInfos.mMarcheNBAppuis));
		}

		return rootView;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)    
    {
       inflater.inflate(R.menu.patient_bilan_export, menu);
       super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) 
		{
		case R.id.action_bilan_export:
			BilanExportMgr exportMgr = new BilanExportMgr(this.getActivity(), 2, mPatientInfos, mBilanInfos);
			// The walk has a single point series, so the second list argument is null.
			exportMgr.export(mPointList, null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
