/*
 * Drives the login step of the machine state flow. Creation registers the object on the machine's
 * local event bus. initialisation() asks for the login screen and waits until a machine-state
 * update confirms it is displayed. Further updates either switch the machine to another state
 * (guest, administration, protocol download) or check user credentials against the patient
 * database. Draw builds a searchable patient list whose rows open a session or an assessment
 * directly, both by setting the machine's current patient and changing state.
 */
package com.qualerel.huber360.srv;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequestDisplayScreen;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineLogin;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineState;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.util.SideSelector;

import de.greenrobot.event.EventBus;

import java.io.File;

public class LoginMachineState extends MachineStdState {

	private EventBus mLocalBus;
	private MachineItem mMachineItem;
	private Cursor mCursor;
	private Context mContext;
	private SearchView mSearchView;
	PatientDataSource mDatasource;
	private FileDataBaseMgr mfileDataBaseMgr;
	private ListView mPatientsListView;
	private PatientsCursorAdapter mCursorAdapter;
	private ProgressDialog mProgressDlg;

	/**
	 * Registering here means every event posted on the shared local bus after construction also
	 * reaches this instance.
	 */
	public LoginMachineState(MachineItem machineItem) {
		mMachineItem = machineItem;
		mLocalBus = mMachineItem.mLocalBus;
		mLocalBus.register(this);
	}

	@Override
	public void initialisation() {
		// Demande d'affichage de l'écran de login
		mLocalBus
				.post(new EventMachineComRequest(
						EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_DisplayLogin));
		// The wait started here is ended in ProcessEvtMachineUpdate when the Login_Displaying
		// machine state arrives.
		startWaiting();
	}

	public void onEvent(EventMachineComUpdate evt) {
	}

	@Override
	public void ProcessEvtMachineUpdate(EventMachineComUpdate evt) {
		// Each update type is cast to its concrete event class, so the type tag and the object's
		// class must match or the cast throws.
		switch (evt.mEvtType) {
		// Changement de page en fonction de l'état de la machine
		case EventMachineComUpdateType_MachineState:
			EventMachineComUpdateMachineState stateEvt = (EventMachineComUpdateMachineState) evt;

			switch (stateEvt.mState) {
			// Confirms the login screen is shown and ends the wait begun in initialisation().
			case IHMStateType_Login_Displaying:
				stopWaiting();
				break;
			case IHMStateType_Session_GuestMenu:
				// Sélection du mode invité
				mMachineItem.ChangeState(mMachineItem.mModeInviteState);
				break;
			case IHMStateType_Administration:
				// Sélection du mode administrateur
				 mMachineItem.ChangeState(mMachineItem.mSettingsState);
				break;
			case IHMStateType_DownloadProtocol:
				// Téléchargement de protocole
				mMachineItem.ChangeState(mMachineItem.mDownloadProtocolState);
				break;
			default:
				break;
			}
			break;
		// Identification utilisateur sur la borne
		case EventMachineComUpdateType_Login:
			EventMachineComUpdateMachineLogin loginEvt = (EventMachineComUpdateMachineLogin) evt;
			PatientDataSource patientDataSource = new PatientDataSource(
					mMachineItem.mContext);
			// A returned ID of 0 is treated as "no matching patient": for example, unknown
			// credentials give 0 and the AllowUser_KO request is posted instead of opening a
			// session.
			long IDPatient = patientDataSource.getPatientID(loginEvt.mStrUserID,
					loginEvt.mStrPassword);
			if (IDPatient != 0) {
				gererOuvertureSession(IDPatient);
			} else {
				// Envoi d'un message d'erreur car le patient
				// n'est pas autorisé
				mLocalBus
						.post(new EventMachineComRequest(
								EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_AllowUser_KO));
			}
			break;
		// After cancelling any open progress dialog this case falls through to default, which only
		// breaks.
		case EventMachineComUpdateType_Test:
			if (mProgressDlg != null) {
				mProgressDlg.cancel();
			}
		default:
			break;
		}
	}

	@Override
	public MachineStateType GetStatusType() {
		return MachineStateType.MachineStateType_Login;
	}

	@Override
	public boolean isSameState(MachineStdState stateToCompare) {
		// Equality is by class alone, so any two LoginMachineState instances count as the same
		// state whatever their fields hold.
		if (stateToCompare instanceof LoginMachineState) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void Draw(Context context, ViewGroup container, Fragment parentFragment) {
		// Affichage des listes de patients, avec un bouton permettant de faire
		// le
		// bilan directement
		mContext = context;
		ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.remote_fragment_login, container, false);

		ImageButton imageBtn = (ImageButton) newView.findViewById(R.id.buttonImportProtocol);
		imageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLocalBus
						.post(new EventMachineComRequestDisplayScreen(
								EventMachineComRequestDisplayScreen.eMachineScreen.eMachineScreen_UploadCustomProtocol));
			};
		});
		
        mPatientsListView = (ListView) newView.findViewById(R.id.listePatients);
		// changeCursor on a CursorAdapter closes the previous cursor, so redrawing does not leave
		// the old patient cursor open before a new one is queried.
		if (mCursorAdapter != null) {
			mCursorAdapter.changeCursor(null);
		}
		mDatasource = new PatientDataSource(context);
		// A null filter asks for the full patient list, the same value runQuery passes when the
		// search text is null.
		mCursor = mDatasource.getAllPatient(null);
		mfileDataBaseMgr = FileDataBaseMgr.getInstance();
		
        mCursorAdapter = new PatientsCursorAdapter(context, R.layout.remote_layout_liste_patients_item , mCursor, 0);
        mPatientsListView.setAdapter(mCursorAdapter);
        mCursorAdapter.setFilterQueryProvider(new FilterQueryProvider()
        {
            // The adapter's filter calls this on each search change and swaps the returned cursor
            // into the list.
            public Cursor runQuery(CharSequence constraint)
            {
                String partialItemName = null;
                if (constraint != null)
                {
                    partialItemName = constraint.toString();
                }

                return mDatasource.getAllPatient(partialItemName);
            }
        });
        
        mSearchView = (SearchView) newView.findViewById(R.id.searchView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextSubmit(String query)
            {
                // Clearing focus hides the keyboard on submit. Returning false keeps the
                // SearchView's default handling.
                mSearchView.clearFocus();
                return false;
            }

            public boolean onQueryTextChange(String newText)
            {
                // Every keystroke re-filters, so typing "Du" runs getAllPatient("Du") and the list
                // shows that result.
                mCursorAdapter.getFilter().filter(newText);
                return false;
            }
        });
		
		gererWaiting(context);
		// Index 0 makes this view the container's first child, placed before any views already
		// present.
		container.addView(newView, 0);
	}

private void sendMessage() {

}

	/**
	 * When getPatient finds nothing the current patient is set to null and the machine stays in
	 * this state without any message.
	 */
	private void gererOuvertureSession(long IDPatient) {
		// Selection du Patient ayant autorisé la connexion à la borne
		PatientDataSource patientDataSource = new PatientDataSource(
				mMachineItem.mContext);
		mMachineItem.mCurrentPatient = patientDataSource.getPatient(IDPatient);
		if (mMachineItem.mCurrentPatient != null) {
			mMachineItem.ChangeState(mMachineItem.mChoixSeanceState);
		}
	}

	public void SetContactImage(ImageView imageView, long ID) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes the photo at half width and height, so an 800×600 file
		// becomes a 400×300 bitmap.
		options.inSampleSize = 2;
		String strtrPhotoPath = mfileDataBaseMgr.formatPatientImagePath(ID);
		File file = new File(strtrPhotoPath);
		// Patients with no photo file on disk get the default person drawable instead.
		if (file.exists()) {
			Bitmap bm = BitmapFactory
					.decodeFile(strtrPhotoPath, options);
			imageView.setImageBitmap(bm);
		} else {
			imageView.setImageResource(R.drawable.large_person);
		}
	}
// Adaptateur de la liste des patients
    public class PatientsCursorAdapter extends ResourceCursorAdapter implements SectionIndexer
    {

        /**
         * Rows are inflated from the given layout and bound from cursor columns Nom, Prenom and
         * _id.
         */
        public PatientsCursorAdapter(Context context, int layout, Cursor c, int flags)
        {
            super(context, layout, c, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            TextView name = (TextView) view.findViewById(R.id.patientName);
            name.setText(cursor.getString(cursor.getColumnIndex("Nom")));
            
            TextView phone = (TextView) view.findViewById(R.id.patientDetail);
            phone.setText(cursor.getString(cursor.getColumnIndex("Prenom")));
       
            // The ID is final so each row's click listeners capture that row's patient. Listeners
            // are reassigned on every bind, so recycled row views never keep a previous patient.
            final long IDPatient = cursor.getLong(cursor.getColumnIndex("_id"));
    		ImageView image = (ImageView) view.findViewById(R.id.patientPicture);
    		SetContactImage(image, IDPatient);
    		
    		Button buttonExercice = (Button) view.findViewById(R.id.buttonExercice);
    		buttonExercice.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// Shares the credential-login path, so a tap here behaves like a successful
    				// login for this patient.
    				gererOuvertureSession(IDPatient);
    			};
    		});
    		
    		
    		Button buttonBilan = (Button) view.findViewById(R.id.buttonBilan);
    		buttonBilan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Selection du Patient pour le bilan
					PatientDataSource patientDataSource = new PatientDataSource(
							mMachineItem.mContext);
					mMachineItem.mCurrentPatient = patientDataSource.getPatient(IDPatient);
                    // Unlike gererOuvertureSession, this path changes to the assessment state
                    // without checking that the patient was found.
                    mMachineItem.ChangeState(mMachineItem.mSeanceBilanState);							
				};
			});
    		
        }

        @Override
        protected void onContentChanged()
        {
            // Called when the Cursor data has changed.
            super.onContentChanged();
            // Re-notifying makes the list redraw as soon as the underlying cursor reports changed
            // data.
            notifyDataSetChanged();
        }

        @Override
        public Object[] getSections()
        {
            // One section per SideSelector.ALPHABET entry, in the same order, so a section index
            // maps straight to ALPHABET[section] in getPositionForSection.
            String[] chars = new String[SideSelector.ALPHABET.length];
            for (int i = 0; i < SideSelector.ALPHABET.length; i++)
            {
                chars[i] = String.valueOf(SideSelector.ALPHABET[i]);
            }
            return chars;
        }

        @Override
        public int getPositionForSection(int section)
        {
            // This is a linear scan over the adapter in cursor order. It returns the first row
            // whose upper-cased Nom starts with the section letter. If no row matches, it returns
            // 0, the top of the list.
            for (int i = 0; i < getCount(); i++)
            {
                Cursor item = (Cursor) getItem(i);
                String itemName = item.getString(item.getColumnIndex("Nom")).toUpperCase();
                if (itemName.charAt(0) == SideSelector.ALPHABET[section])
                {
                    return i;
                }
            }

            return 0;
        }

        @Override
        public int getSectionForPosition(int itemIndex)
        {
            return 0;
        }

    }


}
