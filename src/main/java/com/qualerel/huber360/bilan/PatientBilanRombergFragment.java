/*
 * Shows the standing-balance step of an assessment with eyes open and with eyes closed. When the
 * step mask has value 1 set, onCreateView reads both saved point series and lets a RombergView
 * compute each one. It then copies the computed centre, path length, area and mean speed into text
 * fields. The eyes-closed pass also divides the two areas and gives both views one shared window
 * radius. The records and both lists stay in fields for the export menu action, so onCreateView
 * must have run first.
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

public class PatientBilanRombergFragment extends Fragment {

	/**
	 * Eyes-open samples; null when the step was skipped or no file was found, and passed unchanged
	 * as the first export list.
	 */
	ArrayList<Vector2D> mPointListYO;
	/**
	 * Eyes-closed samples, passed unchanged as the second export list.
	 */
	ArrayList<Vector2D> mPointListYF;
	BilanInfos mBilanInfos;
	PatientInfos mPatientInfos;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
		
		Bundle bundle = this.getArguments();
        long IDBilan = bundle.getLong("ProtocoleID");
        long IDPatient = bundle.getLong("PatientID");

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.removeAllTabs();
        
        setHasOptionsMenu(true);
        
        BilanDataSource bilanDataSource = new BilanDataSource(getActivity());
        mBilanInfos = bilanDataSource.getBilan(IDBilan);
        
        PatientDataSource patientDataSource = new PatientDataSource(getActivity());
        mPatientInfos = patientDataSource.getPatient(IDPatient);
        

		// Mask value 1 chooses the layout: a mask of 3 gives 3 & 1 = 1 and shows the balance
		// screen, while a mask of 2 gives 0 and shows the no-data layout.
		View rootView;
		
		// Bit 1 : Romberg effectue
		if ((mBilanInfos.mStepMask & 1) == 0)
			rootView = inflater.inflate(R.layout.bilan_fragment_patient_no_data, container, false);
		else
		{
            rootView = inflater.inflate(R.layout.bilan_fragment_patient_romberg, container, false);
			RombergView patientBilanRombergViewYO = (RombergView) rootView.findViewById(R.id.rombergViewYO);
			
			mPointListYO = fileDataBaseMgr.getPointsBilan(IDBilan, "StabilityEyesOpened_");
			if (mPointListYO != null)
			{
				// compute must run before the fields below are read, since the centre, length,
				// area and speed come from it.
				patientBilanRombergViewYO.compute(mPointListYO);
				
				TextView textView = ((TextView)rootView.findViewById(R.id.centreYO));
				// The resource format string takes the two centre coordinates, X then Y.
				textView.setText(String.format(getString(R.string.bilan_romberg_centre), 
						patientBilanRombergViewYO.mEllipsoidCenter.mX,
						patientBilanRombergViewYO.mEllipsoidCenter.mY));
	
				textView = ((TextView)rootView.findViewById(R.id.longueurYO));
				textView.setText(String.format(getString(R.string.bilan_romberg_longueur), 
						patientBilanRombergViewYO.mlfLongueurVermicelle));
	
				textView = ((TextView)rootView.findViewById(R.id.areaYO));
				textView.setText(String.format(getString(R.string.bilan_romberg_aire), 
						patientBilanRombergViewYO.mlfArea));
	
				textView = ((TextView)rootView.findViewById(R.id.vitesseYO));
				textView.setText(String.format(getString(R.string.bilan_romberg_vitesse), 
						patientBilanRombergViewYO.mlfVitesseMoyenne));
			}

			RombergView patientBilanRombergViewYF = (RombergView) rootView.findViewById(R.id.rombergViewYF);
			
			// The eyes-closed block comes after the eyes-open one because its quotient and scaling
			// steps also read the eyes-open view.
			mPointListYF = fileDataBaseMgr.getPointsBilan(IDBilan, "StabilityEyesClosed_");
			if (mPointListYF != null)
			{
				patientBilanRombergViewYF.compute(mPointListYF);

				TextView textView = ((TextView)rootView.findViewById(R.id.centreYF));
				textView.setText(String.format(getString(R.string.bilan_romberg_centre), 
						patientBilanRombergViewYF.mEllipsoidCenter.mX,
						patientBilanRombergViewYF.mEllipsoidCenter.mY));
	
				textView = ((TextView)rootView.findViewById(R.id.longueurYF));
				textView.setText(String.format(getString(R.string.bilan_romberg_longueur), 
						patientBilanRombergViewYF.mlfLongueurVermicelle));
	
				textView = ((TextView)rootView.findViewById(R.id.areaYF));
				textView.setText(String.format(getString(R.string.bilan_romberg_aire), 
						patientBilanRombergViewYF.mlfArea));
	
				textView = ((TextView)rootView.findViewById(R.id.vitesseYF));
				textView.setText(String.format(getString(R.string.bilan_romberg_vitesse), 
						patientBilanRombergViewYF.mlfVitesseMoyenne));

				// Calcul du Quotient
				double lfQuotient = 0;
				// The quotient divides the eyes-closed area by the eyes-open area, so areas of 2.0
				// and 5.0 give 2.5. An eyes-open area of 0 or less leaves the quotient at 0
				// instead of dividing.
				if (patientBilanRombergViewYO.mlfArea > 0)
					lfQuotient = patientBilanRombergViewYF.mlfArea / patientBilanRombergViewYO.mlfArea;
						
				textView = ((TextView)rootView.findViewById(R.id.textQ));
				textView.setText(String.format(getString(R.string.bilan_romberg_quotient_valeur), lfQuotient));

				// Ajustement de la fenetre d'affichage
				double lfRayon1 = patientBilanRombergViewYO.getRayonCmFenetre();
				double lfRayon2 = patientBilanRombergViewYF.getRayonCmFenetre();
				
				// Both views get the larger of the two radii so their plots share one scale: radii
				// of 3.0 and 4.5 set both to 4.5, and equal radii take the else branch with the
				// same result.
				if (lfRayon1 < lfRayon2)
				{
					// Utilisation du rayon le plus grand pour avoir une meme echelle
					patientBilanRombergViewYO.setRayonCmFenetre(lfRayon2);
					patientBilanRombergViewYF.setRayonCmFenetre(lfRayon2);
				}
				else
				{
					patientBilanRombergViewYO.setRayonCmFenetre(lfRayon1);
					patientBilanRombergViewYF.setRayonCmFenetre(lfRayon1);
				}
			}
			
			// Weight and heart rate come from the record, so they are shown whenever the step was
			// done, even if a point file is missing.
			TextView textView = ((TextView)rootView.findViewById(R.id.textPoids));
			textView.setText(String.format(getString(R.string.bilan_romberg_poids_valeur), mBilanInfos.mPoids));
	
			textView = ((TextView)rootView.findViewById(R.id.textHeartRate));
			textView.setText(String.format(getString(R.string.bilan_romberg_fc_valeur), mBilanInfos.mHeartRate));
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
			// Export receives both point lists in eyes-open, eyes-closed order; either may be
			// null.
			BilanExportMgr exportMgr = new BilanExportMgr(this.getActivity(), 0, mPatientInfos, mBilanInfos);
			exportMgr.export(mPointListYO, mPointListYF);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
