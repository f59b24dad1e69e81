/*
 * Drives the remote-machine screen on which the current patient picks a session programme.
 * initialisation loads, for each non-reserved programme of the patient, its current session,
 * exercises and "done+1/total" index, plus the free protocols those exercises use, their steps and
 * the overall progression. It stores all of this on the shared MachineItem, then posts a request
 * on the local bus to send the programmes. Draw builds the list from that same MachineItem data,
 * so initialisation has to run first. A click posts a selection and waits, and
 * ProcessEvtMachineUpdate stops the wait, switches MachineItem to another state or loads the
 * chosen programme.
 */
package com.qualerel.huber360.srv;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequestSendSelectUserProgramme;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineProgramChoice;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineState;
import com.qualerel.huber360.db.CurrentSeanceProgrammeInfos;
import com.qualerel.huber360.db.DefinitionProtocoleLibreInfos;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.ProgrammeDataSource;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.ProtocoleLibreInfos;
import com.qualerel.huber360.db.SeanceDataSource;
import com.qualerel.huber360.patient.ProgressionView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChoixSeanceState extends MachineStdState {

	private EventBus mLocalBus;
	private ListView mListProgrammes;
	private Cursor mProgrammesCursor;
	private ProgrammesCursorAdapter mProgrammesCursorAdapter;
	ProgrammesListAdapter mProgrammesListAdapter;
	private ProgrammeDataSource mProgrammeDataSource;
	private ProgressDialog mProgressDlg;
	private Context mContext;
	
	private long mCurrentIDProgramme = 1;
	private int mCurrentProgrammePosition = 0;
	
	private MachineItem mMachineItem;
	
	
	/**
	 * Registering on the MachineItem's local bus lets EventBus deliver EventMachineComUpdate
	 * events to onEvent; each new instance registers once, here.
	 */
	public ChoixSeanceState( MachineItem machineItem ) {
		mMachineItem = machineItem;
		mLocalBus = mMachineItem.mLocalBus;
		mLocalBus.register(this);
	}
	
	public void initialisation() {
		// On doit aller récupérer les séances et les protocoles libres du patient 
		SeanceDataSource seanceDataSource =  new SeanceDataSource( mMachineItem.mContext );
		ProgrammeDataSource programmeDataSource =  new ProgrammeDataSource( mMachineItem.mContext );
		ExerciceDataSource exerciceDataSource =  new ExerciceDataSource( mMachineItem.mContext );
		ProtocoleLibreDataSource protocoleLibreDataSource =  new ProtocoleLibreDataSource( mMachineItem.mContext );
		EtapeDataSource etapeDataSource =  new EtapeDataSource( mMachineItem.mContext );
		
		// Used only as a set of free-protocol IDs: keys are unique, so a protocol referenced by
		// several exercises is fetched once below, and the stored values are never read.
		LongSparseArray<Long> mapProtocoleLibreID = new LongSparseArray<Long>();
		
		mMachineItem.mListProgrammes = programmeDataSource.getListCurrentSeanceProgrammePatient(mMachineItem.mCurrentPatient.mID, false);
		for( int iProgramme=0; iProgramme<mMachineItem.mListProgrammes.size(); iProgramme++) {
			CurrentSeanceProgrammeInfos currentSeanceProgrammeInfos = mMachineItem.mListProgrammes.get( iProgramme );
			// Reserved programmes get no session, exercise or index lookup here, so their
			// mStrIndex is whatever the list loader set.
			if( currentSeanceProgrammeInfos.mProgrammeInfos.mbReserved == false ) {
				currentSeanceProgrammeInfos.mSeanceInfos = seanceDataSource.getCurrentSeance( currentSeanceProgrammeInfos.mProgrammeInfos.mID );
				if( currentSeanceProgrammeInfos.mSeanceInfos != null ) {
					currentSeanceProgrammeInfos.mListExercices = exerciceDataSource.getAllExerciceSeance( currentSeanceProgrammeInfos.mSeanceInfos, mMachineItem.mCurrentPatient.mID );
					// besoin de la liste des protocoles libres associés
					for( int iExo=0; iExo<currentSeanceProgrammeInfos.mListExercices.size(); iExo++) {
						currentSeanceProgrammeInfos.mListExercices.get(iExo).fillIDMap( mapProtocoleLibreID );
					}
					// Le nombre de séances effectuées , on rajoute 1 pour la séance actuelle
					currentSeanceProgrammeInfos.mStrIndex = String.format( "%d/%d", seanceDataSource.getNBSeancesDone( currentSeanceProgrammeInfos.mProgrammeInfos.mID )+1L, seanceDataSource.getNBSeances( currentSeanceProgrammeInfos.mProgrammeInfos.mID ) );
					
				}
			}
		}
		
		//	Récupération des protocoles libres utilisés par les exercices
		mMachineItem.mListProtocoleLibres = new ArrayList<DefinitionProtocoleLibreInfos>();
		// IDs for which getProtocole returns null are skipped, so the protocol list can be shorter
		// than the ID set.
		for( int iProtocole =0; iProtocole<mapProtocoleLibreID.size(); iProtocole++) {
			long ID = mapProtocoleLibreID.keyAt(iProtocole);
			ProtocoleLibreInfos protocole = protocoleLibreDataSource.getProtocole(ID);
			if( protocole != null ) {
				DefinitionProtocoleLibreInfos defProtocole = new DefinitionProtocoleLibreInfos();
				defProtocole.mProtocoleLibreInfos = protocole;
				mMachineItem.mListProtocoleLibres.add( defProtocole );
				// besoin des étapes
				defProtocole.mListeEtapes = etapeDataSource.getAllEtapesExerciceLibre( defProtocole.mProtocoleLibreInfos.mID );
			}
		}

		// The two MachineItem progression arrays are passed in here and later handed to
		// ProgressionView in Draw.
		exerciceDataSource.getProgressionTotale( mMachineItem.mCurrentPatient.mID, mMachineItem.marProgressionPercent, mMachineItem.marProgressionTime);

		// Posted last, so the request goes out only once every list above is stored on
		// MachineItem.
		mLocalBus.post(new EventMachineComRequest( EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendProgrammes ) );
	}
	
	public void onEvent(EventMachineComUpdate evt) {
		
    }	
	
	/**
	 * UserMenu only ends the wait, and Work ends it and moves to the exercise state. The login
	 * wait screen goes back to the login state, the guest menu goes to the guest state, and any
	 * other machine state is ignored. A ProgramChoice update loads the chosen programme.
	 */
	public void ProcessEvtMachineUpdate( EventMachineComUpdate evtCpy ) {
		switch( evtCpy.mEvtType ) {
		case EventMachineComUpdateType_MachineState: {
			EventMachineComUpdateMachineState stateEvt = (EventMachineComUpdateMachineState)evtCpy;
			switch( stateEvt.mState ) {
			case	IHMStateType_Session_UserMenu:
				stopWaiting();		// Normalement, TODO on a du reprendre la main avant !!
				break;
			case	IHMStateType_Session_Work: {
				stopWaiting();		// TODO on a du reprendre la main avant !!
				mMachineItem.ChangeState( mMachineItem.mSeanceExerciceState );
				break;
			}
			case	IHMStateType_Login_WaitDisplayScreen:
				mMachineItem.ChangeState( mMachineItem.mLoginState );
				break;
			case	IHMStateType_Session_GuestMenu:
				mMachineItem.ChangeState( mMachineItem.mModeInviteState );
				break;
			}
			break;
		}
		case EventMachineComUpdateType_ProgramChoice: {
			EventMachineComUpdateMachineProgramChoice evtTmp = (EventMachineComUpdateMachineProgramChoice)evtCpy;
			GererSelectionProgramme( evtTmp.mIDProgram );
			break;
		}
		}
	}
	
	/**
	 * If getProgramme returns null, mCurrentProgramme becomes null while the session and exercise
	 * fields keep their earlier values; a null session likewise leaves the exercise list as it
	 * was.
	 */
	private void GererSelectionProgramme( long IDProgramme ) {
		ProgrammeDataSource programmeDataSource =  new ProgrammeDataSource( mMachineItem.mContext );
		SeanceDataSource seanceDataSource =  new SeanceDataSource( mMachineItem.mContext );
		ExerciceDataSource exerciceDataSource =  new ExerciceDataSource( mMachineItem.mContext );
		
		mMachineItem.mCurrentProgramme = programmeDataSource.getProgramme(IDProgramme);
		if( mMachineItem.mCurrentProgramme != null ) {
			mMachineItem.mCurrentSeanceInfos = seanceDataSource.getCurrentSeance(IDProgramme);
			if( mMachineItem.mCurrentSeanceInfos!= null ) {
				mMachineItem.mCurrentListExercices = exerciceDataSource.getAllExerciceSeance(mMachineItem.mCurrentSeanceInfos, mMachineItem.mCurrentPatient.mID);
			}
		}
	}

	private void GererSelectionProgrammeLibre( long IDProgramme ) {
	}
	
	
	public MachineStateType GetStatusType() {
		return MachineStateType.MachineStateType_ChoixSeance;
	}

	@Override
	public boolean isSameState(MachineStdState stateToCompare) {
		// Any ChoixSeanceState counts as the same state, whichever instance it is.
		return (stateToCompare instanceof ChoixSeanceState );
	}
	
	public void Draw( Context context, ViewGroup container, Fragment parentFragment ) {

		mContext = context;
		
		ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.remote_fragment_choix_seance, container, false);
		TextView name = (TextView) newView.findViewById(R.id.patientNomFiche);
		name.setText( mMachineItem.mCurrentPatient.mPrenom + " " + mMachineItem.mCurrentPatient.mNom );
		
		
		ImageView image = (ImageView) newView.findViewById(R.id.patientPictureFiche);
		FileDataBaseMgr fileDBMgr = FileDataBaseMgr.getInstance();
		fileDBMgr.SetContactImage( image, mMachineItem.mCurrentPatient.mID);
		
		ProgressionView progressionView = (ProgressionView) newView.findViewById(R.id.ProgressionView);
		progressionView.setDatas( mMachineItem.marProgressionPercent, mMachineItem.marProgressionTime );
		
		mListProgrammes = (ListView) newView.findViewById(R.id.listProgrammes);
		mProgrammeDataSource = new ProgrammeDataSource( context );
		// The cursor from an earlier Draw is closed before being replaced, so repeated draws do
		// not leave cursors open.
		if( mProgrammesCursor != null ) {
			mProgrammesCursor.close();
		}
		mProgrammesCursor = mProgrammeDataSource.getAllProgrammePatient( mMachineItem.mCurrentPatient.mID, false );
		// The adapter holds the same list object as mMachineItem.mListProgrammes, so it shows what
		// initialisation loaded.
		mProgrammesListAdapter = new ProgrammesListAdapter(context, mMachineItem.mListProgrammes);
		mListProgrammes.setAdapter( mProgrammesListAdapter );
		mListProgrammes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            	CurrentSeanceProgrammeInfos currentSeanceProg = mProgrammesListAdapter.getItem( position );
                
        		// Only a programme with a current session and at least one exercise can be sent.
        		// The session is tested first, and initialisation fills mListExercices only when
        		// the session is non-null.
        		if( currentSeanceProg.mSeanceInfos != null && currentSeanceProg.mListExercices.size() != 0) {
        			// The machine's answer arrives as a state update, which
        			// ProcessEvtMachineUpdate uses to stop the wait.
        			mLocalBus.post(new EventMachineComRequestSendSelectUserProgramme( currentSeanceProg.mProgrammeInfos.mID, currentSeanceProg.mProgrammeInfos.mStrNom ));
                	//	Il faudra attendre la réponse de la machine
                	startWaiting();
                	gererWaiting( mContext );
                } else {
                	Toast.makeText(mContext, mContext.getString(R.string.remote_seance_unavailable), Toast.LENGTH_SHORT).show();
                }            	
            }
        });

		ImageButton imageButton = (ImageButton) newView.findViewById(R.id.buttonLogOut);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogOutDialog.gererLogout(mContext, mLocalBus);
			}
		});
		
		// Called on every draw as well as after a click, each time with the context the view was
		// built from.
		gererWaiting( context );
		// Index 0 places the new view first among the container's children.
		container.addView(newView, 0);
	}
	
	private	void sendMessage() {
	}
	
	

	public class ProgrammesCursorAdapter extends ResourceCursorAdapter {
		
	
		public ProgrammesCursorAdapter(Context context, int layout, Cursor c, int flags) {
			super(context, layout, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView name = (TextView) view.findViewById(R.id.programmeName);
			// A non-zero Reserved column shows the generic free-programme label instead of the
			// stored name.
			long bReserved = cursor.getLong(cursor.getColumnIndex("Reserved"));
			if( bReserved == 0 )
				name.setText(cursor.getString(cursor.getColumnIndex("Nom")));
			else
				name.setText(R.string.programme_libre);
		}
	}

	private class ProgrammesListAdapter extends BaseAdapter {
		
		private ArrayList<CurrentSeanceProgrammeInfos>	mData;
		private LayoutInflater  mInflater;

		public ProgrammesListAdapter( Context context, ArrayList<CurrentSeanceProgrammeInfos> mArray) {
			super();
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = mArray;
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public CurrentSeanceProgrammeInfos getItem(int position) {
			return mData.get( position );
		}

		@Override
		public long getItemId(int position) {
			// Rows have no separate identifier, so the position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every call and convertView is never reused; each row shows
			// the programme name and its "done+1/total" index.
			View view =  mInflater.inflate(R.layout.remote_layout_liste_programmes_item, null);  
			
			CurrentSeanceProgrammeInfos prog = mData.get( position );
			
			TextView name = (TextView) view.findViewById(R.id.programmeName);
			name.setText( prog.mProgrammeInfos.mStrNom );
			
			TextView index = (TextView) view.findViewById(R.id.programmeIndex);
			index.setText( prog.mStrIndex );
			
			return view;
		}
	};

	
}
