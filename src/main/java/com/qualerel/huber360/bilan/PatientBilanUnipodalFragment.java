/*
 * Shows the one-leg stance step of an assessment for the left and the right foot. When mask value
 * 2 is set, onCreateView shows each foot's stance time, reads that foot's saved points and lets a
 * RombergView compute them. It then copies the centre, path length and area into text fields; mean
 * speed is not shown here. Both views then get one shared window radius. The records and both
 * lists stay in fields for the export menu action, so onCreateView must run first.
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

public class PatientBilanUnipodalFragment extends Fragment {
	/**
	 * Left-foot samples; null when the step was skipped or no file was read, and passed first to
	 * the export.
	 */
	private ArrayList<Vector2D> mPointListGauche;
	/**
	 * Right-foot samples, passed second to the export.
	 */
	private ArrayList<Vector2D> mPointListDroite;
	BilanInfos mBilanInfos;
	PatientInfos mPatientInfos;

	public PatientBilanUnipodalFragment() {
	}
	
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
        
		// Mask value 2 picks the layout: a mask of 6 gives 6 & 2 = 2 and shows both feet, while a
		// mask of 5 gives 0 and shows the no-data layout.
		View rootView;
		// Bit 2 : unipodal effectue
		if ((mBilanInfos.mStepMask & 2) == 0)
			rootView = inflater.inflate(R.layout.bilan_fragment_patient_no_data, container, false);
		else
		{       
            rootView = inflater.inflate(R.layout.bilan_fragment_patient_unipodal, container, false);
			
			// Pied Gauche
			TextView textView = ((TextView)rootView.findViewById(R.id.textDureeGauche));
			// The stance time comes from the record, so it is shown even when the left point file
			// is missing.
			textView.setText(String.format(getString(R.string.bilan_romberg_temps_valeur), mBilanInfos.mTempsUnipodalGauche));

			RombergView patientBilanRombergViewGauche = (RombergView) rootView.findViewById(R.id.unipodalGauche);
			
			mPointListGauche = fileDataBaseMgr.getPointsBilan(IDBilan, "UnipodalLeft_");
			if (mPointListGauche != null)
			{
				// compute fills the centre, path length and area read just below, so it must come
				// first.
				patientBilanRombergViewGauche.compute(mPointListGauche);
				
				textView = ((TextView)rootView.findViewById(R.id.centreGauche));
				textView.setText(String.format(getString(R.string.bilan_romberg_centre), 
						patientBilanRombergViewGauche.mEllipsoidCenter.mX,
						patientBilanRombergViewGauche.mEllipsoidCenter.mY));
	
				textView = ((TextView)rootView.findViewById(R.id.longueurGauche));
				textView.setText(String.format(getString(R.string.bilan_romberg_longueur), 
						patientBilanRombergViewGauche.mlfLongueurVermicelle));
	
				textView = ((TextView)rootView.findViewById(R.id.areaGauche));
				textView.setText(String.format(getString(R.string.bilan_romberg_aire), 
						patientBilanRombergViewGauche.mlfArea));
			}

			// Pied Droit
			textView = ((TextView)rootView.findViewById(R.id.textDureeDroite));
			// The right foot follows the same steps as the left, using its own stance time from
			// the record.
			textView.setText(String.format(getString(R.string.bilan_romberg_temps_valeur), mBilanInfos.mTempsUnipodalDroite));
			
			RombergView patientBilanRombergViewDroite = (RombergView) rootView.findViewById(R.id.unipodalDroite);
			
			mPointListDroite = fileDataBaseMgr.getPointsBilan(IDBilan, "UnipodalRight_");
			if (mPointListDroite != null)
			{
				patientBilanRombergViewDroite.compute(mPointListDroite);

				textView = ((TextView)rootView.findViewById(R.id.centreDroite));
				textView.setText(String.format(getString(R.string.bilan_romberg_centre), 
						patientBilanRombergViewDroite.mEllipsoidCenter.mX,
						patientBilanRombergViewDroite.mEllipsoidCenter.mY));
	
				textView = ((TextView)rootView.findViewById(R.id.longueurDroite));
				textView.setText(String.format(getString(R.string.bilan_romberg_longueur), 
						patientBilanRombergViewDroite.mlfLongueurVermicelle));
	
				textView = ((TextView)rootView.findViewById(R.id.areaDroite));
				textView.setText(String.format(getString(R.string.bilan_romberg_aire), 
						patientBilanRombergViewDroite.mlfArea));
			}

			// Ajustement de la fenetre d'affichage
			double lfRayon1 = patientBilanRombergViewGauche.getRayonCmFenetre();
			double lfRayon2 = patientBilanRombergViewDroite.getRayonCmFenetre();
			
			// The larger radius is given to both views so the two feet share one scale: 2.0 and
			// 3.5 set both to 3.5. This step runs even when a point list was null, using whatever
			// radius that view reports.
			if (lfRayon1 < lfRayon2)
			{
				// Utilisation du rayon le plus grand pour avoir une meme echelle
				patientBilanRombergViewGauche.setRayonCmFenetre(lfRayon2);
				patientBilanRombergViewDroite.setRayonCmFenetre(lfRayon2);
			}
			else
			{
				patientBilanRombergViewGauche.setRayonCmFenetre(lfRayon1);
				patientBilanRombergViewDroite.setRayonCmFenetre(lfRayon1);
			}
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
			// Export receives the left then the right point list; either may be null.
			BilanExportMgr exportMgr = new BilanExportMgr(this.getActivity(), 1, mPatientInfos, mBilanInfos);
			exportMgr.export(mPointListGauche, mPointListDroite);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
