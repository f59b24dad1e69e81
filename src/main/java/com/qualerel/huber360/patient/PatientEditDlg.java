/*
 * Shows a dialog for creating or editing one patient record and saves it to the database. onCreate
 * takes the result listener from the target fragment. onCreateDialog loads the patient whose ID is
 * in the "PatientID" argument, or starts a blank one when that ID is 0, then fills the form, the
 * photo view and the kine spinner. onStart replaces the save button's click handling: updateDatas
 * copies the form into mCurrentPatient, the login is checked, savePatientToDB writes the record,
 * and the listener is told the outcome. mCurrentPatient, mPatientDatasource and mPhotoMgr are
 * created in onCreateDialog, so the later handlers depend on it having run first.
 */
package com.qualerel.huber360.patient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.communication.EventAppUpdateCurrentPatient;
import com.qualerel.huber360.db.KineDataSource;
import com.qualerel.huber360.db.KineInfos;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.ProgrammeDataSource;
import com.qualerel.huber360.db.ProgrammeInfos;
import com.qualerel.huber360.util.PhotoCaptureMgr;
import com.qualerel.huber360.util.StringHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements DatePickerDlgListener so the DatePickerFragment it opens can hand the chosen birth
 * date back through onFinishDatePickerDlg.
 */
public class PatientEditDlg extends DialogFragment 
							implements	DatePickerFragment.DatePickerDlgListener
{

	/**
	 * Patient ID read from the arguments; 0 marks a new patient, and the same value is given to
	 * PhotoCaptureMgr.
	 */
	private long	mID;
	/**
	 * Working copy of the patient. Most fields are written only when updateDatas runs on save, but
	 * mIDKine and mDateNaissance are written as soon as the spinner or the date picker changes.
	 */
	PatientInfos	mCurrentPatient;
	private String	mStrTitle;

	private TextView        mPatientNomPrenomFiche;
	private TextView        mPatientNomEdit;
	private TextView        mPatientPrenomEdit;
	private RadioGroup      mRadioSexGroup;
	private TextView        mPatientNIREdit;
	private TextView        mPatientNaissanceEdit;
	private TextView        mPatientPoidsEdit;
	private TextView        mPatientTailleEdit;
	private RadioGroup      mRadioLateraliteGroup;
	private TextView        mPatientProfessionEdit;
	private TextView        mPatientAdresseEdit;
	private TextView        mPatientVilleEdit;
	private TextView        mPatientCodePostalEdit;
	private TextView        mPatientTelEdit;
	private TextView        mPatientTelPortableEdit;
	private TextView        mPatientEmailEdit;
	private TextView        mPatientMedecinEdit;
	private TextView        mPatientMedecinMailEdit;
    private TextView        mPatientLoginEdit;
    private TextView        mPatientPasswordEdit;

	private ImageView 		mJpgView;
	private Spinner mKineSpinner;
	
	private PhotoCaptureMgr mPhotoMgr;
	
	
	/**
	 * The listener gets true after a successful save and false when the user cancels.
	 */
	public interface PatientEditDlgListener {
        void onFinishPatientEditDlg(boolean bValid);
    }
	
	private PatientDataSource mPatientDatasource;
	
	private PatientEditDlgListener callback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    try {
	        // The caller must set a target fragment that implements the listener; otherwise the
	        // ClassCastException is rethrown with a clearer message.
	        this.callback = (PatientEditDlgListener) getTargetFragment();
	    } catch (ClassCastException e) {
	        throw new ClassCastException("Calling Fragment must implement PatientEditDlgListener");
	    }
	}
 
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Bundle.getLong returns 0 when the key is absent, so a missing argument opens the dialog
		// for a new patient.
		mID			= getArguments().getLong("PatientID");

		mPatientDatasource = new PatientDataSource(getActivity());

        if (0 != mID)
        {
            mCurrentPatient = mPatientDatasource.getPatient(mID);
            mStrTitle = mCurrentPatient.mPrenom + " " + mCurrentPatient.mNom;
        }
        else
        {
            mCurrentPatient = new PatientInfos();
            mStrTitle = getString(R.string.patient_nouveau);
         }

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The empty positive handler only makes the button appear; onStart replaces its click
		// handling so the dialog stays open when the login is already taken.
		builder.setMessage(mStrTitle)
				.setPositiveButton(getString(R.string.commun_enregistrer), 
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Ne rien faire, on surcharge ensuite dans le onStart le listener
			                            }})
				.setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									   // Cancel reports false; AlertDialog then dismisses itself.
									   callback.onFinishPatientEditDlg(false);
					            }
				});

	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
		View view = getActivity().getLayoutInflater().inflate(R.layout.patient_fragment_patient_fiche, null);

		//---------------------------------------------------------------------------
		//    Image liée au contact
		//---------------------------------------------------------------------------	    
	    mJpgView			= (ImageView)view.findViewById(R.id.contactPictureFiche);

	    mPhotoMgr			= new PhotoCaptureMgr(this, mID, mJpgView, 256, 256);
		mPhotoMgr.setStrategy(mPhotoMgr.new CaptureStrategyPatient());

		// An existing patient's stored photo is shown. For a new patient, a leftover file at the
		// shared path is deleted, because savePatientToDB later renames whatever file sits there
		// to the new patient's ID.
		if (0 != mID)
		{
			mPhotoMgr.SetContactImage();
		}
		else
		{
			// Supprimer l'éventuelle photo en cache du dernier nom saisi
			File delFile = new File(mPhotoMgr.mStrPhotoPath);  
    	    if (delFile.exists())
    	    {
    	    	delFile.delete();     	        
    	    }
		}
	    
		mPatientNomPrenomFiche 		= (TextView)view.findViewById(R.id.patientNomPrenomFiche);
		
		mPatientNomPrenomFiche.setText(mCurrentPatient.mNom + " " + mCurrentPatient.mPrenom);
		
		mPatientNomEdit 			= (TextView)view.findViewById(R.id.editPatientNom);
		mPatientNomEdit.setText(mCurrentPatient.mNom);
		
		mPatientPrenomEdit 			= (TextView)view.findViewById(R.id.editPatientPrenom);
		mPatientPrenomEdit.setText(mCurrentPatient.mPrenom);
		
		mPatientNIREdit 			= (TextView)view.findViewById(R.id.editPatientNIR);
		mPatientNIREdit.setText(mCurrentPatient.mNIR);
		
		mPatientNaissanceEdit 		= (TextView)view.findViewById(R.id.editDateDeNaissance);
		mPatientNaissanceEdit.setText(StringHelper.FormatStringDateTime(mCurrentPatient.mDateNaissance));

		Button button0 = (Button) view.findViewById(R.id.buttonDateDeNaissance);
	    // Keeps a reference to the fragment, since `this` inside the anonymous listener means the
	    // listener.
	    final PatientEditDlg dlg= this;
		
	      button0.setOnClickListener(new View.OnClickListener()
	      {
	         @Override
	         public void onClick(View v)
	         {
	            DialogFragment newFragment = new DatePickerFragment();
	            // Setting this fragment as the target is how DatePickerFragment finds
	            // onFinishDatePickerDlg.
	            newFragment.setTargetFragment((DialogFragment)dlg, 0);
	            
	            newFragment.show(getFragmentManager(), "datePicker");
	         }
	      });

		mRadioSexGroup 				= (RadioGroup)view.findViewById(R.id.radioGender);
		// Only two states are shown: any patient not flagged as female gets the male button
		// checked.
		if (mCurrentPatient.mbSexeFemme)
		{
			mRadioSexGroup.check(R.id.genderFemale);
		}
		else
		{
			mRadioSexGroup.check(R.id.genderMale);
		}

		mRadioLateraliteGroup 		= (RadioGroup)view.findViewById(R.id.radioLateralite);
		if (mCurrentPatient.mbLateraliteDroite)
		{
			mRadioLateraliteGroup.check(R.id.lateraliteDroite);
		}
		else
		{
			mRadioLateraliteGroup.check(R.id.lateraliteGauche);
		}
		
		mPatientPoidsEdit 			= (TextView)view.findViewById(R.id.editPatientPoids);
		// Weight and height are shown as whole numbers, so an unset value appears as "0".
		mPatientPoidsEdit.setText(Long.toString(mCurrentPatient.mPoids));

		mPatientTailleEdit			 = (TextView)view.findViewById(R.id.editPatientTaille);
		mPatientTailleEdit.setText(Long.toString(mCurrentPatient.mTaille));

		mPatientProfessionEdit		= (TextView)view.findViewById(R.id.editPatientProfession);
		mPatientProfessionEdit.setText(mCurrentPatient.mProfession);
		
		mPatientAdresseEdit 		= (TextView)view.findViewById(R.id.editPatientAdresse);
		mPatientAdresseEdit.setText(mCurrentPatient.mAdresse);
		
		mPatientVilleEdit 			= (TextView)view.findViewById(R.id.editPatientVille);
		mPatientVilleEdit.setText(mCurrentPatient.mVille);
		
		mPatientCodePostalEdit 		= (TextView)view.findViewById(R.id.editPatientCodePostal);
		mPatientCodePostalEdit.setText(mCurrentPatient.mCodePostal);
		
		mPatientTelEdit 			= (TextView)view.findViewById(R.id.editPatientTel);
		mPatientTelEdit.setText(mCurrentPatient.mTel);
		
		mPatientTelPortableEdit 	= (TextView)view.findViewById(R.id.editPatientTelPortable);
		mPatientTelPortableEdit.setText(mCurrentPatient.mTelPortable);

		mPatientEmailEdit 			= (TextView)view.findViewById(R.id.editPatientEmail);
		mPatientEmailEdit.setText(mCurrentPatient.mEmail);
		
		
		mPatientMedecinEdit 		= (TextView)view.findViewById(R.id.editPatientMedecin);
		mPatientMedecinEdit.setText(mCurrentPatient.mMedecin);
		
		mPatientMedecinMailEdit 	= (TextView)view.findViewById(R.id.editPatientMedecinMail);
		mPatientMedecinMailEdit.setText(mCurrentPatient.mMedecinMail);
		
		mPatientLoginEdit 			= (TextView)view.findViewById(R.id.textPatientLogin);
        // Forces capital letters with no suggestions and visible text; LoginFilter then refuses
        // anything other than digits and A–Z.
        mPatientLoginEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mPatientLoginEdit.setFilters(new InputFilter[]{new LoginFilter()});
		mPatientLoginEdit.setText(mCurrentPatient.mLogin);

		mPatientPasswordEdit 		= (TextView)view.findViewById(R.id.textPatientPassword);
        mPatientPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mPatientPasswordEdit.setFilters(new InputFilter[]{new LoginFilter()});
		mPatientPasswordEdit.setText(mCurrentPatient.mPassword);
		
		ImageButton btn				= (ImageButton)view.findViewById(R.id.btnContactPhoto);
        btn.setFocusable(true);
        // Gives the photo button the initial focus instead of a text field.
        btn.requestFocus();
        btn.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				mPhotoMgr.startCapture();
			}
        });
	    
		mKineSpinner =(Spinner) view.findViewById(R.id.spinnerKine);


		KineDataSource kineDataSrc = new KineDataSource(getActivity());
		KineSpinnerAdapter adapter = new KineSpinnerAdapter(getActivity(), kineDataSrc.getListKine());
		mKineSpinner.setAdapter(adapter);

        // If the patient's kine is not in the list, getPositionFromID falls back to the last
        // entry.
        mKineSpinner.setSelection(adapter.getPositionFromID(mCurrentPatient.mIDKine));
		mKineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
                // On selecting a spinner item
                KineInfos kineInfos = (KineInfos) parent.getItemAtPosition(pos);

                // Stores the chosen kine's database ID straight into the patient, so it needs no
                // copying in updateDatas.
                mCurrentPatient.mIDKine = kineInfos.mID;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
		});
	    // Create the AlertDialog object and return it
	    setCancelable(false);

	    builder.setView(view);
	    
		return builder.create();
	}
	
	@Override
	public void onFinishDatePickerDlg(Date dt) {
		mPatientNaissanceEdit.setText(StringHelper.FormatStringDateTime(dt));
        // The birth date goes straight into the patient, because updateDatas never reads it back
        // from the text field.
        mCurrentPatient.mDateNaissance = dt;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    AlertDialog d = (AlertDialog)getDialog();
	    // The button is null-checked through the dialog because getDialog can return null when the
	    // fragment has no dialog.
	    if(d != null)
	    {
	        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
	        // Replacing the button's listener stops the automatic dismiss, so the dialog closes
	        // only through the explicit dismiss calls below.
	        positiveButton.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
                    updateDatas();
                    // A blank login skips the availability check and saves with true as
                    // SavePatient's generation flag.
                    if(mCurrentPatient.mLogin.equals(""))//nouveau login automatique si blanc
                    {
                        savePatientToDB(true);
                        dismiss();
                        callback.onFinishPatientEditDlg(true);
                    }
                    else
                    {
                        // The patient's own ID is passed along with the login to the availability
                        // check.
                        if(mPatientDatasource.isLoginAvalaible(mCurrentPatient.mLogin, mCurrentPatient.mID))
                        {
                            savePatientToDB(false);
                            dismiss();
                            callback.onFinishPatientEditDlg(true);
                        }
                        else
                        {
                              // When the login is taken, nothing is saved yet and the edit dialog
                              // stays open behind the choice dialog.
                              gererLoginUtilise();
                        }
                    }
	            }
	        });
	    }
	}
	
	/**
	 * Gives the class an onEvent method, which greenrobot EventBus needs before register succeeds
	 * in savePatientToDB; incoming events are ignored.
	 */
	public void onEvent(EventAppUpdate evt)
	{
	}
	/**
	 * Choice list for a taken login. Item 0 saves with true as the generation flag, reports
	 * success and closes the editor. Item 1 closes only the choice dialog, so the user can edit
	 * the login again.
	 */
	private void gererLoginUtilise()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.patient_login_error));
        alertDialogBuilder.setItems(R.array.login_gestion_array,new DialogInterface.OnClickListener() {
             @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        savePatientToDB(true);
                        callback.onFinishPatientEditDlg(true);
                        dismiss();
                        break;
                    case 1:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
	/**
	 * Copies every text field and radio group into mCurrentPatient. The kine and the birth date
	 * are skipped because their listeners already store them.
	 */
	private void updateDatas()
	{
		mCurrentPatient.mNom 			= mPatientNomEdit.getText().toString();
		mCurrentPatient.mPrenom 		= mPatientPrenomEdit.getText().toString();
		mCurrentPatient.mbSexeFemme 	= mRadioSexGroup.getCheckedRadioButtonId() == R.id.genderFemale;
		mCurrentPatient.mNIR 			= mPatientNIREdit.getText().toString();
		mCurrentPatient.mProfession 	= mPatientProfessionEdit.getText().toString();
		mCurrentPatient.mAdresse 		= mPatientAdresseEdit.getText().toString();
		mCurrentPatient.mVille 			= mPatientVilleEdit.getText().toString();
		mCurrentPatient.mCodePostal 	= mPatientCodePostalEdit.getText().toString();
		mCurrentPatient.mTel 			= mPatientTelEdit.getText().toString();
		mCurrentPatient.mTelPortable 	= mPatientTelPortableEdit.getText().toString();
		mCurrentPatient.mEmail 			= mPatientEmailEdit.getText().toString();
		mCurrentPatient.mbLateraliteDroite = mRadioLateraliteGroup.getCheckedRadioButtonId() == R.id.lateraliteDroite;
		mCurrentPatient.mMedecin 		= mPatientMedecinEdit.getText().toString();
		mCurrentPatient.mMedecinMail 	= mPatientMedecinMailEdit.getText().toString();
		mCurrentPatient.mLogin 		    = mPatientLoginEdit.getText().toString();
		mCurrentPatient.mPassword 	    = mPatientPasswordEdit.getText().toString();

		try 
		{
			// Non-numeric input falls back to 0. For example, "72" gives 72, while "72.5" or an
			// empty field gives 0 because parseLong rejects them.
			mCurrentPatient.mPoids 		= Long.parseLong(mPatientPoidsEdit.getText().toString());
		} 
		catch (final NumberFormatException e) 
		{
			mCurrentPatient.mPoids 	= 0;
		}
	
		try 
		{
			mCurrentPatient.mTaille 		= Long.parseLong(mPatientTailleEdit.getText().toString());
		} 
		catch (final NumberFormatException e) 
		{
			mCurrentPatient.mTaille 	= 0;
		}
			
	}
	
	/**
	 * Returns true only when SavePatient succeeds and the patient has a nonzero ID afterwards. A
	 * patient with ID 0 before saving is treated as new, and the code relies on SavePatient having
	 * given it an ID.
	 */
	private boolean savePatientToDB(boolean bGeneratePassword)
	{
		boolean bRet = false;
		
		boolean bNewPatient = false;
		if (0 == mCurrentPatient.mID)
			bNewPatient = true;
		
		if (mPatientDatasource.SavePatient(mCurrentPatient, bGeneratePassword))
		{
			if(0 != mCurrentPatient.mID)
			{
				if (bNewPatient)  // création d'un nouveau contact
				{// Faut-il ajouter un programme

					// Each new patient gets a reserved programme linked to its new ID. If that
					// save fails, the method returns false and skips both the photo rename and the
					// update event.
					ProgrammeInfos progInfos	= new ProgrammeInfos();   
					progInfos.mIDPatient = mCurrentPatient.mID;
					progInfos.mbReserved = true;
					
					ProgrammeDataSource progDataSource = new ProgrammeDataSource(getActivity());
					
					if(!progDataSource.saveProgramme(progInfos))
					{
						return bRet;
					}

	        	    File delFile = new File(mPhotoMgr.mStrPhotoPath);

	        	    if (delFile.exists())
	        	    {
	        	    	File from		= new File(mPhotoMgr.mStrPhotoPath);  
	        	    	
	        	    	// associer l'image créée à la réservation
	        	    	File to			= new File(mPhotoMgr.mStrPhotoPath.replace("0.jpg", "") + progInfos.mIDPatient +".jpg");  
	        	        
	        	    	from.renameTo(to);
	        	    	
	        	    }
				}
				else
				{
					// For an existing patient, the field is refreshed with mLogin as it stands
					// after SavePatient.
					mPatientLoginEdit.setText(mCurrentPatient.mLogin);
				}

                // Registers just long enough to post the update carrying the patient's sex, then
                // unregisters.
                EventBus.getDefault().register(this);
				EventBus.getDefault().post(new EventAppUpdateCurrentPatient(mCurrentPatient.mbSexeFemme));
                EventBus.getDefault().unregister(this);

				bRet = true;
			}
		}
		
		return bRet;
	}

	/**
	 * Decodes the image at half resolution into mJpgView. Returns false when the file is missing
	 * or cannot be decoded.
	 */
	private boolean SetContactImage(String strPathFile)
	{
		boolean bRet = false;
		
    	File imageFile  = new File(strPathFile);
    	    
    	if (imageFile.exists())
    	{

    		BitmapFactory.Options options=new BitmapFactory.Options();
    	    // For example, a 1024×768 file is decoded as 512×384.
    	    options.inSampleSize = 2;  // on divise la taille de l'image par 2
    					
    		Bitmap bm		= BitmapFactory.decodeFile(strPathFile, options);//method to actually get the bitmap    		

    		if (null != bm)
    		{
        		mJpgView.setImageBitmap(bm);
        		bRet = true;
        	}
    	}
    	
    	return bRet;

	}

    /**
     * Accepts an insertion only if every character is 0–9 (codes 48–57) or A–Z (codes 65–90). One
     * bad character drops the whole chunk, so pasting "AB1c" inserts nothing.
     */
    public class LoginFilter implements InputFilter
    {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            for (int i = start; i < end; i++)
            {
                int code = (int) source.charAt(i);
                if ((code >= 48 && code <= 57) || (code >= 65 && code <= 90)) //digits et majuscules
                {
                    ;
                }
                else
                    return ("");
            }
            // Returning null keeps the source text unchanged, while "" discards it.
            return null;
        }
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards camera and picker results to the photo manager, which started the capture
		// through this fragment.
		mPhotoMgr.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Spinner adapter over the kine list, showing each entry as first name then surname.
	 */
	class KineSpinnerAdapter extends BaseAdapter
	{

		private LayoutInflater inflater=null;
        Context context;
		public ArrayList<KineInfos> mKinesList;

		public KineSpinnerAdapter(Context context, ArrayList<KineInfos> KinesList)
		{
            this.context = context;
            mKinesList = KinesList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mKinesList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mKinesList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Item IDs are list positions, not kine database IDs, so the spinner's id parameter
			// cannot stand in for mID.
			return position;
		}

        public int getPositionFromID(long IDKine)
        {
            for(int i = 0; i < mKinesList.size(); i++)
            {
                if(mKinesList.get(i).mID == IDKine)
                    return i;
            }
            // An unmatched ID selects the last entry; an empty list gives -1.
            return(mKinesList.size()-1);
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a fresh row each time without reusing convertView. BaseAdapter's default
			// drop-down view also uses this method.
			View view = inflater.inflate(R.layout.patient_layout_liste_kines, null);

			TextView text=(TextView) view.findViewById(R.id.kineName);

			text.setText( mKinesList.get(position).mPrenom + " " + mKinesList.get(position).mNom );
			return view;
		}
	}
}
