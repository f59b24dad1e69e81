/*
 * Shows one patient's record as an editable form and saves it, with an ID of 0 meaning a patient
 * not yet stored. onCreateView either loads the patient or starts a blank one, then fills every
 * view from that object. The save action copies the views back through updateDatas, checks that
 * the login is free, and calls savePatientToDB. For a new patient that also creates a reserved
 * programme and renames the photo taken under ID 0. The photo goes from the camera to a square
 * crop activity and back into the image view, all through the one static photo path. The sex flag
 * is posted on EventBus when the form opens and after each save.
 */
package com.qualerel.huber360.patient;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateCurrentPatient;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.ProgrammeDataSource;
import com.qualerel.huber360.db.ProgrammeInfos;

import de.greenrobot.event.EventBus;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

public class PatientFicheFragment extends Fragment
{
    /**
     * Request codes that let onActivityResult tell the camera result apart from the crop result.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 300;

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Static, so every instance of this fragment shares it and the most recent onCreateView
	 * decides its value; the camera, crop, reset and rename steps all use this one path.
	 */
	private static String mStrPhotoPath;

	private PatientDataSource mPatientDatasource;
	private boolean mbDatasChanged = false;
	/**
	 * Patient ID taken from the arguments; 0 selects the new-patient form, menu and photo handling
	 * throughout the class.
	 */
	private long    mID;
	
	private ImageView mJpgView;
	private Uri fileUri;

	private TextView mPatientNomPrenomFiche;
	 
	private TextView mPatientNomEdit;
	private TextView mPatientPrenomEdit;
	private RadioGroup mRadioSexGroup;
	private TextView mPatientAdresseEdit;
	private TextView mPatientVilleEdit;
	private TextView mPatientCodePostalEdit;
	private TextView mPatientTelEdit;
	private TextView mPatientTelPortableEdit;
	private TextView mPatientEmailEdit;
    private TextView mPatientLoginEdit;
    private TextView mPatientPasswordEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registration lets the fragment receive events; it is undone in onDestroy so the bus
		// keeps no reference once the fragment is gone.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}	
    /**
     * The patient being edited, either loaded from the data source or a fresh object for ID 0;
     * updateDatas writes into it and savePatientToDB persists it.
     */
    PatientInfos mCurrentPatient;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// The arguments must hold a long "PatientID", since getArguments() is dereferenced
    	// directly.
    	mID = getArguments().getLong("PatientID");

        setHasOptionsMenu(true);
    	mPatientDatasource = new PatientDataSource(getActivity());

        ActionBar actionBar = getActivity().getActionBar();
		if(mID !=  0 )
		{
			mCurrentPatient = mPatientDatasource.getPatient(mID);
			
			actionBar.setTitle(mCurrentPatient.mPrenom + " " + mCurrentPatient.mNom );
		}
		else
		{
			mCurrentPatient = new PatientInfos();
			actionBar.setTitle("Nouveau Client");
		}
		


        View     view     = inflater.inflate(R.layout.patient_fragment_patient_fiche, container, false);

        GlobalOnEditorActionListener globalOnEditorActionListener = new GlobalOnEditorActionListener();

        GlobalTextWatcher globalTextWatcher = new GlobalTextWatcher();

        mJpgView = (ImageView) view.findViewById(R.id.contactPictureFiche);
		FileDataBaseMgr FileMgr = FileDataBaseMgr.getInstance();
		mStrPhotoPath = FileMgr.formatPatientImagePath( mID );

		// An existing patient shows the stored photo if there is one; for a new patient any
		// leftover file at the ID-0 path is deleted, so a photo from an earlier unsaved form does
		// not carry over.
		if( mID != 0 ) {
			SetContactImage(mStrPhotoPath);
		} else {
			File delFile = new File(mStrPhotoPath);
			
			if(delFile.exists()){
				delFile.delete();
			}
		}



        mPatientNomPrenomFiche = (TextView) view.findViewById(R.id.patientNomPrenomFiche);
        mPatientNomPrenomFiche.setText( mID != 0 ? mCurrentPatient.mPrenom + " " + mCurrentPatient.mNom : mCurrentPatient.mNom);

		mPatientNomEdit = (TextView) view.findViewById(R.id.editPatientNom);
        mPatientNomEdit.setText(mCurrentPatient.mNom);
        // The watcher is added after setText, so filling the field from the record does not mark
        // the form as changed; only later edits to the surname do.
        mPatientNomEdit.addTextChangedListener(globalTextWatcher);


        mPatientPrenomEdit = (TextView) view.findViewById(R.id.editPatientPrenom);
        mPatientPrenomEdit.setText(mCurrentPatient.mPrenom);

		mRadioSexGroup = (RadioGroup) view.findViewById(R.id.radioGender);
        if(mCurrentPatient.mbSexeFemme){
            mRadioSexGroup.check(R.id.genderFemale);
        } else {
            mRadioSexGroup.check(R.id.genderMale);
        }
        // Tells subscribers the current patient's sex as soon as the form opens, before any save.
        EventBus.getDefault().post(new EventAppUpdateCurrentPatient(mCurrentPatient.mbSexeFemme));


        mPatientAdresseEdit = (TextView) view.findViewById(R.id.editPatientAdresse);
        mPatientAdresseEdit.setText(mCurrentPatient.mAdresse);
        
        mPatientVilleEdit = (TextView) view.findViewById(R.id.editPatientVille);
        mPatientVilleEdit.setText(mCurrentPatient.mVille);
        
        mPatientCodePostalEdit = (TextView) view.findViewById(R.id.editPatientCodePostal);
        mPatientCodePostalEdit.setText(mCurrentPatient.mCodePostal);

        mPatientTelEdit = (TextView) view.findViewById(R.id.editPatientTel);
        mPatientTelEdit.setText(mCurrentPatient.mTel);

        mPatientTelPortableEdit = (TextView) view.findViewById(R.id.editPatientTelPortable);
        mPatientTelPortableEdit.setText(mCurrentPatient.mTelPortable);

        mPatientEmailEdit = (TextView) view.findViewById(R.id.editPatientEmail);
        mPatientEmailEdit.setText(mCurrentPatient.mEmail);

        mPatientLoginEdit = (TextView) view.findViewById(R.id.textPatientLogin);
        // Login and password share the same set-up: visible-password text with upper-case input
        // and no suggestions, plus a LoginFilter that refuses inserted text holding anything but
        // upper-case letters and digits.
        mPatientLoginEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        LoginFilter against = new LoginFilter();
        InputFilter filterAgainst[] = { against };
        mPatientLoginEdit.setFilters(filterAgainst);
        mPatientLoginEdit.setText(mCurrentPatient.mLogin);

        mPatientPasswordEdit = (TextView) view.findViewById(R.id.textPatientPassword);
        mPatientPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        LoginFilter filterPassword = new LoginFilter();
        InputFilter filterPasswordTab[] = { filterPassword };
        mPatientPasswordEdit.setFilters(filterPasswordTab);
        mPatientPasswordEdit.setText(mCurrentPatient.mPassword);

		ImageButton btn = (ImageButton) view.findViewById(R.id.btnContactPhoto);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onClickPhoto(v);
			}
		});



        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	// Existing and new patients get different menu resources.
    	if( mID != 0 )
    	{
    		inflater.inflate(R.menu.patient_fiche, menu);	
    	}
    	else
    	{
    		inflater.inflate(R.menu.patient_new, menu);
    	}
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch( item.getItemId() )
        {
            case R.id.action_save:
                updateDatas();
                // An empty login is saved with the generation flag set; a non-empty one is checked
                // against other patients, excluding this patient's own ID, and a taken login opens
                // the choice dialog.
                if(mCurrentPatient.mLogin.equals("")){
                    savePatientToDB(true);
                } else {
                    if (mPatientDatasource.isLoginAvalaible(mCurrentPatient.mLogin, mCurrentPatient.mID)) {
                        savePatientToDB(false);
                    } else {
                        gererLoginUtilise();
                    }
                }

                break;
            case R.id.action_cancel:
                getFragmentManager().popBackStack();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Empty subscriber method; greenrobot EventBus expects a subscriber to declare at least one
     * onEvent method when it registers.
     */
    public void onEvent(EventAppUpdate evt)
    {
    }
    /**
     * Offers the choices from login_gestion_array when the login is taken: index 0 saves with the
     * generation flag, as for an empty login, and index 1 closes the dialog without saving; any
     * other index does nothing.
     */
    private void gererLoginUtilise() {
        final int GENERER_LOGIN = 0;
        final int CANCEL_LOGIN = 1;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle("Login non disponible");

        alertDialogBuilder.setItems(R.array.login_gestion_array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case GENERER_LOGIN:
                        savePatientToDB(true);
                        break;
                    case CANCEL_LOGIN:
                        dialog.cancel();
                        break;
                }
            }

        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    private void updateDatas()
    {
        // Copies every field this form edits into mCurrentPatient before saving.
        mCurrentPatient.mNom = mPatientNomEdit.getText().toString();
        mCurrentPatient.mPrenom = mPatientPrenomEdit.getText().toString();
        // The sex is stored as a boolean, so any checked button other than genderFemale, or none
        // at all, is saved as male.
        mCurrentPatient.mbSexeFemme = mRadioSexGroup.getCheckedRadioButtonId() == R.id.genderFemale;
        mCurrentPatient.mAdresse = mPatientAdresseEdit.getText().toString();
        mCurrentPatient.mVille = mPatientVilleEdit.getText().toString();
        mCurrentPatient.mCodePostal = mPatientCodePostalEdit.getText().toString();
        mCurrentPatient.mTel = mPatientTelEdit.getText().toString();
        mCurrentPatient.mTelPortable = mPatientTelPortableEdit.getText().toString();
        mCurrentPatient.mEmail = mPatientEmailEdit.getText().toString();
        mCurrentPatient.mLogin = mPatientLoginEdit.getText().toString();
        mCurrentPatient.mPassword = mPatientPasswordEdit.getText().toString();
    }

    /**
     * Returns false when the data source save fails, when the programme save fails, or when the
     * patient still has ID 0 after saving.
     */
    private boolean savePatientToDB(boolean bGeneratePassword)
    {
        boolean bNewPatient = false;
        
        // Whether the patient is new must be noted before the save, because the ID is read again
        // afterwards to judge success.
        if(mCurrentPatient.mID == 0){
            bNewPatient = true;
        }
        if( mPatientDatasource.SavePatient(mCurrentPatient, bGeneratePassword) == false )
        {
            return false;
        }
        if( mCurrentPatient.mID != 0 ){
            if(bNewPatient){
                ProgrammeInfos progInfos = new ProgrammeInfos();
                progInfos.mIDPatient = mCurrentPatient.mID;
                progInfos.mbReserved = true;
                // A new patient gets one programme record marked reserved, linked by the ID the
                // save has just produced.
                ProgrammeDataSource progDataSource = new ProgrammeDataSource(getActivity());
                if(progDataSource.saveProgramme(progInfos)==false){
                    return false;
                }

                File delFile = new File(mStrPhotoPath);

                if(delFile.exists()){
                    File source = new File(mStrPhotoPath);
                    // Moves the photo taken under ID 0 to the new ID: a path ending in "0.jpg" for
                    // new ID 42 loses "0.jpg" and gains "42.jpg". String.replace removes every
                    // occurrence of "0.jpg", not only the last one.
                    String newPath = mStrPhotoPath.replace("0.jpg", "");
                    File dest = new File(newPath + progInfos.mIDPatient + ".jpg");
                    source.renameTo(dest);
                }
                // After a new patient is saved, the form closes by popping the back stack; an
                // existing patient stays on screen.
                getFragmentManager().popBackStack();

            } else {
                // Shows the login held by the patient object after the save in the login field.
                mPatientLoginEdit.setText(mCurrentPatient.mLogin);
            }

        } else {
            return false;
        }

        EventBus.getDefault().post(new EventAppUpdateCurrentPatient(mCurrentPatient.mbSexeFemme));
        
		return true;
    }
	/**
	 * Returns false, leaving the view unchanged, when the file is missing or cannot be decoded.
	 * inSampleSize 2 halves each side, so a 256x256 crop is decoded as 128x128.
	 */
	public boolean SetContactImage(final String strPathFile){


		File    jpgFile = new File(strPathFile);
		boolean bOk     = false;

		if( jpgFile.exists() == false ){
			return( bOk);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;

		Bitmap bm = BitmapFactory.decodeFile( strPathFile, options );

		if( bm == null ){
			return( bOk );
		}

		mJpgView.setImageBitmap(bm);
		
		
		bOk = true;

		return( bOk );


	}
	/**
	 * Restores the default picture and deletes the file only when a photo file exists at the path;
	 * otherwise nothing changes.
	 */
	private void resetPatientImage(){
		File delFile = new File(mStrPhotoPath);
		
		if(delFile.exists())
		{
			mJpgView.setImageResource(R.drawable.large_person);
			delFile.delete();
		}
	}

	/**
	 * The camera is told to write straight to the patient's photo path, so a new shot replaces the
	 * earlier file before it is cropped.
	 */
	public void onClickPhoto(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}
	/**
	 * The URI always points at mStrPhotoPath, whatever type is passed.
	 */
	private Uri getOutputMediaFileUri(int type){
		return Uri.fromFile(new File(mStrPhotoPath));
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A successful capture starts a crop of that same file to a 1:1, 256x256 image; a failed
		// capture starts no crop.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK){
				// Crop the captured photo to a square thumbnail
				Intent intent = new Intent(getActivity(), CropImage.class);
				intent.putExtra("image-path", mStrPhotoPath      );
				intent.putExtra("scale", true                    );
				intent.putExtra("aspectX", 1                     );
				intent.putExtra("aspectY", 1                     );
				intent.putExtra("outputX", 256                   );
				intent.putExtra("outputY", 256                   );

				startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);

			}
		}
		if( requestCode == CROP_IMAGE_ACTIVITY_REQUEST_CODE )
		{
			if( resultCode == Activity.RESULT_OK )
			{
				// A crop that reports no path clears the photo; otherwise the image is read from
				// the shared photo path, not from the returned path.
				String path = data.getStringExtra("image-path");
				if (path == null) {
					resetPatientImage();
				} else {
					SetContactImage(mStrPhotoPath);
				}
			}
			else
				if( resultCode == Activity.RESULT_CANCELED )
				{
					// A cancelled crop deletes the uncropped capture, so only cropped photos are
					// kept.
					resetPatientImage();
				}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Shows a short toast when a hardware keyboard is exposed or hidden; any other value shows
		// nothing.
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
			Toast.makeText(getActivity(), "keyboard visible", Toast.LENGTH_SHORT).show();
		}else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
			Toast.makeText(getActivity(), "keyboard hidden", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On the keyboard's Done action, hides the soft keyboard and returns true to consume the
	 * action; any other action returns false so the default handling still runs.
	 */
	class GlobalOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				handled = true;

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
				.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return handled;
		}
	}

	class GlobalTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after )
		{

		}

		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count )
		{


		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit marks the form as changed; nothing in this class clears the flag.
			mbDatasChanged = true;
		}
	}
    // Rejects any input containing characters other than digits and upper-case letters
    public class LoginFilter implements InputFilter
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole inserted range is refused as soon as one character fails, by returning the
            // empty string; returning null keeps the input as typed. isLetterOrDigit accepts
            // non-ASCII letters, so an upper-case accented letter such as 'É' passes.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) || Character.isLowerCase(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    }


}
