/*
 * Shows one anamnese of a patient as two PostureViews, one for the front and one for the back. The
 * anamnese and patient are loaded by the ids in the arguments, and the patient's sex flag and the
 * anamnese id set up both views. Each side has buttons to add a zone, take a photo, crop a photo
 * from a file, or delete the photo. Each photo button creates a new PhotoCaptureMgr in mPhotoMgr,
 * so onActivityResult hands results to the capture started last. The menu action puts this
 * anamnese into the RapportPanier singleton.
 */
package com.qualerel.huber360.patient;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.AnamneseDataSource;
import com.qualerel.huber360.db.AnamneseInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.util.PhotoCaptureMgr;
import com.qualerel.huber360.util.StringHelper;

import java.io.File;

public class PatientAnamneseFragment extends Fragment 
{
	private long mIDAnamnese;
	private PostureView mFrontPostureView;
	private PostureView mBackPostureView;
	private PhotoCaptureMgr mPhotoMgr;
	/**
	 * Holds this fragment so the anonymous click listeners can pass the fragment, not themselves,
	 * to PhotoCaptureMgr.
	 */
	private Fragment mFragment;
	private AnamneseInfos mAnamnese;
	private PatientInfos mPatient;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mFragment = this;
		setHasOptionsMenu(true);
		
		Bundle bundle = getArguments();
		// The arguments must be set before display; getLong returns 0 for a key that is missing.
		mIDAnamnese = bundle.getLong("AnamneseID");	
		
		long IDPatient = bundle.getLong("PatientID");
		PatientDataSource patientDataSrc = new PatientDataSource(getActivity());
		mPatient = patientDataSrc.getPatient(IDPatient); 
		
		 AnamneseDataSource anamneseDataSrc = new AnamneseDataSource(getActivity());
		 mAnamnese = anamneseDataSrc.getAnamnese(mIDAnamnese);
		
		final ActionBar actionBar = getActivity().getActionBar();
		actionBar.removeAllTabs();
		
		
		// The anamnese date is appended to whatever title the action bar already has.
		String strTitle = actionBar.getTitle().toString();
		actionBar.setTitle(strTitle + " - " + StringHelper.FormatStringDateTime(mAnamnese.mDateTime));
		
		View view = inflater.inflate(R.layout.patient_fragment_anamnese, container, false);
		
		mFrontPostureView = (PostureView) view.findViewById(R.id.postureViewFront);
		// The second argument picks the side: true here for the front view, false for the back
		// view further down.
		mFrontPostureView.setDatas(mIDAnamnese, true, mPatient.mbSexeFemme, false);
		
		ImageButton addZoneFrontBtn = (ImageButton) view.findViewById(R.id.btnAddZoneFront);
		addZoneFrontBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mFrontPostureView.addZone();
			}
		});
		
		ImageButton photoFrontBtn = (ImageButton) view.findViewById(R.id.btnPosturePhotoFront);
		photoFrontBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// A new manager for each click replaces the previous one, so only the latest
				// capture gets the activity result; the strategy flag true matches the front side.
				mPhotoMgr = new PhotoCaptureMgr(mFragment, mIDAnamnese, mFrontPostureView, PostureView.PHOTO_WIDTH, PostureView.PHOTO_HEIGHT);
				mPhotoMgr.setStrategy(mPhotoMgr.new CaptureStrategyAnamnese(true));
				mPhotoMgr.startCapture();
				
			}});
		
		
		ImageButton filePhotoFrontBtn = (ImageButton) view.findViewById(R.id.btnFilePosturePhotoFront);
		filePhotoFrontBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				mPhotoMgr = new PhotoCaptureMgr(mFragment, mIDAnamnese, mFrontPostureView, PostureView.PHOTO_WIDTH, PostureView.PHOTO_HEIGHT);
				mPhotoMgr.setStrategy(mPhotoMgr.new CaptureStrategyAnamnese(true));
				mPhotoMgr.cropPictureFile();
				
			}});
		
		ImageButton deletePhotoFrontBtn = (ImageButton) view.findViewById(R.id.btnDeletePosturePhotoFront);
		deletePhotoFrontBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Only when the front photo file exists and is deleted does setDatas run again
				// with the same arguments, so the view reloads without the photo; otherwise
				// nothing changes.
				String strtrPhotoPath = FileDataBaseMgr.getInstance().formatAnamneseImagePath(mIDAnamnese, true);
				
				File file = new File(strtrPhotoPath);
				if(file.exists())
				{
					if(file.delete())
						mFrontPostureView.setDatas(mIDAnamnese, true, mPatient.mbSexeFemme, false);
				}
				
			}});
		
		mBackPostureView = (PostureView) view.findViewById(R.id.postureViewBack);
		mBackPostureView.setDatas(mIDAnamnese, false, mPatient.mbSexeFemme, false);
		
		ImageButton addZoneBackBtn = (ImageButton) view.findViewById(R.id.btnAddZoneBack);
		addZoneBackBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mBackPostureView.addZone();
			}
		});
		
		ImageButton photoBackBtn = (ImageButton) view.findViewById(R.id.btnPosturePhotoBack);
		photoBackBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				mPhotoMgr = new PhotoCaptureMgr(mFragment, mIDAnamnese, mBackPostureView, PostureView.PHOTO_WIDTH, PostureView.PHOTO_HEIGHT);
				mPhotoMgr.setStrategy(mPhotoMgr.new CaptureStrategyAnamnese(false));
				mPhotoMgr.startCapture();
				
			}});
		
		ImageButton filePhotoBackBtn = (ImageButton) view.findViewById(R.id.btnFilePosturePhotoBack);
		filePhotoBackBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				mPhotoMgr = new PhotoCaptureMgr(mFragment, mIDAnamnese, mBackPostureView, PostureView.PHOTO_WIDTH, PostureView.PHOTO_HEIGHT);
				mPhotoMgr.setStrategy(mPhotoMgr.new CaptureStrategyAnamnese(false));
				mPhotoMgr.cropPictureFile();
				
			}});
		
		ImageButton deletePhotoBackBtn = (ImageButton) view.findViewById(R.id.btnDeletePosturePhotoBack);
		deletePhotoBackBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Same as the front delete, with false selecting the back photo path and view.
				String strtrPhotoPath = FileDataBaseMgr.getInstance().formatAnamneseImagePath(mIDAnamnese, false);
				
				File file = new File(strtrPhotoPath);
				if(file.exists())
				{
					if(file.delete())
						mBackPostureView.setDatas(mIDAnamnese, false, mPatient.mbSexeFemme, false);
				}
			}});
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Before any photo button is pressed this is null, and results are ignored.
		if(mPhotoMgr != null)
			mPhotoMgr.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		inflater.inflate(R.menu.patient_anamnese, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean bRet = false;
		
		switch (item.getItemId()) 
		{
			case R.id.action_anamnese_add_pdf:
				// The basket holds a single anamnese id, so adding one replaces any id set before.
				RapportPanier.getInstance().mIDAnamnese = mIDAnamnese;
				
				Toast.makeText(this.getActivity(), getString(R.string.commun_element_ajoute_rapport), Toast.LENGTH_SHORT).show();
				bRet = true;
				break;
			default:
				bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}


}
