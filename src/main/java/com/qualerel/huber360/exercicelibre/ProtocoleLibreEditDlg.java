package com.qualerel.huber360.exercicelibre;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.ProtocoleLibreInfos;
import com.qualerel.huber360.db.RepertoireProtocoleLibreDataSource;
import com.qualerel.huber360.db.RepertoireProtocoleLibreInfos;

/**
 * Creates a free protocol (ID 0) or edits one: name, target type, strength calibration and folder.
 * It reports success with the saved ID, and reports failure on both a failed save and Cancel.
 */
public class ProtocoleLibreEditDlg extends DialogFragment {

	private ProtocoleLibreEditDlgListener mCallback;
	
	private EditText mNomEditText;
	private RadioGroup mRadioGroupTargetType;
	private CheckBox mCheckCalibrateStrength;
	private LinearLayout mLayoutStrength;
	
	/* Repertoires */
	private ListView mListRepertoiresView;
	private RepertoiresCursorAdapter mRepertoiresCursorAdapter;
	private RepertoireProtocoleLibreDataSource mRepertoireDataSrc;
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Verify that the target fragment implements the callback interface
        try {
            // Instantiate the ProtocoleLibreEditDlgListener so we can send events to the host
            mCallback = (ProtocoleLibreEditDlgListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement ProtocoleLibreEditDlgListener");
        }
    }

    /**
     * The ID is also 0 when the "ProtocoleID" argument is missing, which makes it a new protocol.
     */
    private long mIDProtocole = 0; // 0 => nouveau  
    /**
     * Holds the list position of the chosen folder, not its ID; -1 means none is chosen.
     */
    private int mCurrentRepertoirePos = -1;	// on genere une clef syntehtique du selectionneur (car lui ne peut pas garder le contexte du spinner)
	private ProtocoleLibreDataSource mProtocoleLibreDataSource;
	private ProtocoleLibreInfos mProtocoleLibreInfos;			// tjrs utiliser l'ID pour le UPDATE

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// getArguments must not be null. The caller has to set an argument bundle even for a new
    	// protocol.
    	Bundle args = this.getArguments();
    	mIDProtocole = args.getLong("ProtocoleID", 0);
    	
		mProtocoleLibreDataSource = new ProtocoleLibreDataSource(getActivity());
		
		if (mIDProtocole == 0)
		{
			mProtocoleLibreInfos = new ProtocoleLibreInfos();
			mProtocoleLibreInfos.mStrNom = getActivity().getString(R.string.protocole_libre_nouveau);
		}
		else
			mProtocoleLibreInfos = mProtocoleLibreDataSource.getProtocole(mIDProtocole);
        
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.protocole_libre_protocole_libre)
               .setPositiveButton(getString(R.string.commun_enregistrer), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   updateDatas();

                	   // on enregistre que si c'est un success => ainsi que ca, l'info est cree uniquement si l'enregistrement est valide :)
                	   if (mProtocoleLibreDataSource.saveProtocoleLibre(mProtocoleLibreInfos)) {
                		   // mID is read after saveProtocoleLibre returns, so the host gets
                		   // whatever ID the save left in the object.
                		   mCallback.onFinishProtocoleLibreEditDlgSuccess(mProtocoleLibreInfos.mID);	// send success
                	   }
                	   else
                		   mCallback.onFinishProtocoleLibreEditDlgFailure(); 
                   }
               })
               .setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
            		   mCallback.onFinishProtocoleLibreEditDlgFailure();	// send failure (cancelled)
                   }
               });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.exercicelibre_fragment_protocole_libre_edit_dlg, null);
        mNomEditText = (EditText) view.findViewById(R.id.editTextNom);
        mNomEditText.setText(mProtocoleLibreInfos.mStrNom);
        
        // Strength en conditionnel sur le RadioGroup
        mLayoutStrength = (LinearLayout) view.findViewById(R.id.layoutStrength);
        mRadioGroupTargetType = (RadioGroup) view.findViewById(R.id.radioGroupTargetType);
        
        // The strength block only applies to Handle. For Board it is hidden here, and for Handle
        // the layout's own visibility is kept.
        if (mProtocoleLibreInfos.mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Handle)
        	mRadioGroupTargetType.check(R.id.radioTargetTypeHandle);
        else
        {
        	mRadioGroupTargetType.check(R.id.radioTargetTypeBoard);
        	mLayoutStrength.setVisibility(LinearLayout.GONE);
        }

        // check() above runs before this listener is set, so the initial visibility must be set
        // explicitly, as done above.
        mRadioGroupTargetType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioTargetTypeHandle)
					mLayoutStrength.setVisibility(LinearLayout.VISIBLE);
				else
					mLayoutStrength.setVisibility(LinearLayout.GONE);
			}
        });
        
        
        mCheckCalibrateStrength = (CheckBox) view.findViewById(R.id.chkCalibrateStrength);
        mCheckCalibrateStrength.setChecked(mProtocoleLibreInfos.mbCalibrateStrength);
        
        /*  Repertoires */
        mListRepertoiresView = (ListView) view.findViewById(R.id.listRepertoires);
        mListRepertoiresView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	// on ne permet le choix que d'un repertoire

        mRepertoireDataSrc = new RepertoireProtocoleLibreDataSource(getActivity());
        // This is used only when the protocol is new, and it must be non-null then.
        RepertoireProtocoleLibreInfos firstRepAvailable = mRepertoireDataSrc.getFirstRepertoireAvailable();	// on prend le premier si nouveau protocole
        // creer le cursor (retourne par le datasource)
        mRepertoiresCursorAdapter = new RepertoiresCursorAdapter(getActivity(), R.layout.exercicelibre_layout_liste_exercices_folder, mRepertoireDataSrc.getAllRepertoire(), 0);
        mListRepertoiresView.setAdapter(mRepertoiresCursorAdapter);
        mListRepertoiresView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		
        		// updateDatas reads the folder from this saved position, not from the ListView's
        		// checked item.
        		mCurrentRepertoirePos = position;	// on peut le faire car le CheckListView ne conserve pas le contexte du spinner !!!!!
        	}
        });
        
        
        if (mIDProtocole == 0)
        	mProtocoleLibreInfos.mIDRepertoire = firstRepAvailable.mID;
        // The result is -1 when the stored folder ID is not in the cursor.
        int position = mRepertoiresCursorAdapter.getItemPositionByObjectId(mProtocoleLibreInfos.mIDRepertoire);
        mCurrentRepertoirePos = position;
        mListRepertoiresView.setItemChecked(position, true);

        setCancelable(false);
        builder.setView(view);
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  // clavier cache a l'ouverture
    	return container;
	}
	
    private void updateDatas()
    {
    	mProtocoleLibreInfos.mStrNom = mNomEditText.getText().toString();
    	// Any state other than the Handle radio, including no selection, is saved as Board.
    	mProtocoleLibreInfos.mTargetType = mRadioGroupTargetType.getCheckedRadioButtonId() == R.id.radioTargetTypeHandle ? ProtocoleDataSource.eTargetType.eTargetType_Handle : ProtocoleDataSource.eTargetType.eTargetType_Board;
    	mProtocoleLibreInfos.mbCalibrateStrength = mCheckCalibrateStrength.isChecked();
    	
    	// CursorAdapter.getItem moves the shared cursor to that row and returns it, so the next
    	// line reads that row's _id. The ID becomes 0 when the cursor is null or no folder is chosen.
    	Cursor cursorRepertoire = (Cursor) mRepertoiresCursorAdapter.getItem(mCurrentRepertoirePos);
    	mProtocoleLibreInfos.mIDRepertoire = cursorRepertoire != null && mCurrentRepertoirePos >= 0 ? cursorRepertoire.getLong(cursorRepertoire.getColumnIndex("_id")) : 0;
    }

    @Override
    public void onDestroyView() {
    	mRepertoiresCursorAdapter.changeCursor(null);	// ferme le cursor des repertoires
    	super.onDestroyView();
    }
        
    // target Fragment must implement this interface
    public interface ProtocoleLibreEditDlgListener {
    	void onFinishProtocoleLibreEditDlgFailure();
    	void onFinishProtocoleLibreEditDlgSuccess(long protocoleLibreID);
    }
    
    
    /* Repertoires */
    public class RepertoiresCursorAdapter extends ResourceCursorAdapter
    {
		public RepertoiresCursorAdapter(Context context, int layout, Cursor c, int flags) {		
			super(context, layout, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// flushing du Folder Name
			TextView textFolderName = (TextView)view.findViewById(R.id.folderName);
			
			// recuperation des valeurs
			String strName = cursor.getString(cursor.getColumnIndex("Nom"));

			// set des datas
			textFolderName.setText(strName);
		}
		
		/**
		 * Linear scan that returns the row index in cursor order, which is the same as the list
		 * position. For example, with rows whose IDs are 4, 7 and 9, asking for 7 returns 1. It
		 * returns -1 if the ID is absent. It moves the adapter's cursor and leaves it on the
		 * matching row, or after the last row.
		 */
		public int getItemPositionByObjectId(long objID)
		{
			int position = -1;
			Cursor cursor = getCursor();
			cursor.moveToFirst();
	
			while (!cursor.isAfterLast())
			{
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				if (objID == id) {
					position = cursor.getPosition();
					break;
				}
				cursor.moveToNext();
			}
			return position;
		}
    };
    
}
