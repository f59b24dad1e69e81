/*
 * Lists patients from PatientDataSource in a searchable, letter-indexed list and fills a preview
 * panel from the selected row. A tap on a row, or a call to performItemClick that the code makes
 * itself, reads the row's columns and stores the patient _id in mID and the row index in
 * mCurrentPatientPosition. A tap on the header then posts an EventAppRequestAfficherPatient with
 * mID. Search text from the action bar filters through a FilterQueryProvider that queries the data
 * source again, and the text is kept in mSearchText so the reload after a delete keeps the same
 * filter. Deleting through the context menu and saving in PatientEditDlg both swap in a fresh
 * cursor and select the first row again.
 */
package com.qualerel.huber360.patient;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequestAfficherPatient;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.util.LogFileMgr;
import com.qualerel.huber360.util.SideSelector;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ListPatientsFragment extends Fragment implements PatientEditDlg.PatientEditDlgListener 
{	
	/**
	 * Used as the log tag when a delete finds no row.
	 */
	public final static String TAG = ListPatientsFragment.class.getCanonicalName();

	
	/**
	 * Index of the row shown in the preview; onCreateView selects it again, so a rebuilt view
	 * shows the same row for as long as this fragment instance lives.
	 */
	private int mCurrentPatientPosition = 0;
	
	private ListView mPatientsListView;
    PatientDataSource mDatasource;
    private FileDataBaseMgr mfileDataBaseMgr;
    
	private TextView mPatientNomFiche;
	private ImageView mPatientPicture;
	
	private TextView mPatientAdresse;
	private TextView mPatientTel;
	private TextView mPatientTelPortable;
	private TextView mPatientEmail;	
    
   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		setHasOptionsMenu(true);
		
		final ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.removeAllTabs();
		actionBar.setTitle(R.string.app_name);
		
		final View view = inflater.inflate(R.layout.patient_fragment_list_patients, container, false);
		
		mPatientsListView = (ListView) view.findViewById(R.id.listePatients);
		
		mPatientsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mPatientsListView.setTextFilterEnabled(true);
		mPatientsListView.setEmptyView(view.findViewById(R.id.emptyPatients));
		
		
		registerForContextMenu(mPatientsListView);

        mDatasource = new PatientDataSource(getActivity());
        // When the view is rebuilt on the same fragment, changeCursor(null) closes the old
        // adapter's cursor before the new query replaces it.
        if (mCursorAdapter != null)
        {
        	mCursorAdapter.changeCursor(null);
        }
        // A null name means no filter, matching what runQuery passes for a null constraint.
        mCursor = mDatasource.getAllPatient(null);
        
        mfileDataBaseMgr = FileDataBaseMgr.getInstance();		
		
		// Flags 0 means the adapter does not watch the database, so each change is shown by
		// handing it a new cursor explicitly.
		mCursorAdapter = new PatientsCursorAdapter(getActivity(), R.layout.patient_layout_liste_patients_item, mCursor, 0);
		
		// ListView Adapter
		mPatientsListView.setAdapter(mCursorAdapter);		
		
		// Listening to single listitem click
		mPatientsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
				// getItem returns the adapter's cursor moved to this position, so the column reads
				// below belong to this row.
				Cursor cursor = (Cursor) mCursorAdapter.getItem(position);
				
				mPatientNomFiche.setText(cursor.getString(cursor.getColumnIndex("Prenom")) + " " + cursor.getString(cursor.getColumnIndex("Nom")));
				
				// A value of 0 means no patient is selected, and the header click checks for that.
				mID = cursor.getLong(cursor.getColumnIndex("_id"));
				SetContactImage(mPatientPicture, mID);
				
				mPatientAdresse.setText(cursor.getString(cursor.getColumnIndex("Adresse")) + " " 
				  + cursor.getString(cursor.getColumnIndex("CodePostal")) + " "
				   + cursor.getString(cursor.getColumnIndex("Ville")));
				mPatientTel.setText(cursor.getString(cursor.getColumnIndex("Telephone")));
				mPatientTelPortable.setText(cursor.getString(cursor.getColumnIndex("TelPortable")));
				mPatientEmail.setText(cursor.getString(cursor.getColumnIndex("Email")));
				
				// Marks this as the single checked row, which also covers clicks made through
				// performItemClick.
				mPatientsListView.setItemChecked(position, true);
				mCurrentPatientPosition = position;
			}
		});
		
		// initialisation de la requete sur la recherche
		mCursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// CursorAdapter's filter runs this on a worker thread and then swaps the result in
				// as the adapter's cursor; a null constraint lists every patient, and any other
				// text is passed on unchanged.
				String partialItemName = null;
				if (constraint != null) 
				{
					partialItemName = constraint.toString();

				}
				return mDatasource.getAllPatient(partialItemName);
			}
		});
		
		// The side letter bar scrolls the list through the adapter's SectionIndexer methods.
		SideSelector sideSelector = (SideSelector) view.findViewById(R.id.side_selector);
		sideSelector.setListView(mPatientsListView);	
		
		
		// These views must be looked up before the performItemClick below, because the click
		// listener writes into them.
		mPatientNomFiche = (TextView) view.findViewById(R.id.patientNomFiche);
		mPatientPicture = (ImageView) view.findViewById(R.id.patientPictureFiche);
		
		mPatientAdresse = (TextView) view.findViewById(R.id.previewInfosAdresseText);
		mPatientTel = (TextView) view.findViewById(R.id.previewInfosTelText);
		mPatientTelPortable = (TextView) view.findViewById(R.id.previewInfosTelPortableText);
		mPatientEmail = (TextView) view.findViewById(R.id.previewInfosEmailText);

		
		LinearLayout header = (LinearLayout) view.findViewById(R.id.patientHeader);
		header.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{		
				if(mID != 0)
				{
					EventBus.getDefault().post(new EventAppRequestAfficherPatient(mID));
				}
			}
		});
		
		// A programmatic click fills the preview, at row 0 on first display. With an empty list
		// mID is reset to 0, so the header does nothing.
		if(mCursorAdapter.getCount() != 0)
		{	
			mPatientsListView.performItemClick(null, mCurrentPatientPosition, mCursorAdapter.getItemId(mCurrentPatientPosition));
		}
		else
		{
			mID = 0;
		}
		
		return view;
	}
	
	@Override
	public void onDestroy()
	{
		// A null cursor makes the adapter close the one it holds.
		if (mCursorAdapter != null)
		{
			mCursorAdapter.changeCursor(null);
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{		
		inflater.inflate(R.menu.patient_list, menu);
		MenuItem item = menu.findItem(R.id.action_search);
		// The SearchView is built with the action bar's themed context so it takes on the bar's
		// style.
		final SearchView sv = new SearchView(getActivity().getActionBar().getThemedContext());
		sv.setIconifiedByDefault(true);
	    MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
	            | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    MenuItemCompat.setActionView(item, sv);

		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				System.out.println("search query submit");
				sv.clearFocus();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				System.out.println("tap");
				// Saved so the re-query after a delete applies the same filter.
				mSearchText = newText;
				mCursorAdapter.getFilter().filter(newText);
				return false;
			}

		});
		
		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() 
		{
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) 
			{
				// Collapsing the search clears the filter and shows the full list again; returning
				// true lets the collapse go ahead.
				mSearchText = "";
				mCursorAdapter.getFilter().filter("");
				return true; 
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) 
			{
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean bRet = false;
		switch (item.getItemId())
		{
		case R.id.action_new_patient:
		{
			FragmentManager fm = getFragmentManager();
			PatientEditDlg patientEditDlg = new PatientEditDlg();

			Bundle bundle = new Bundle();
			// Setting this fragment as the target lets the dialog call back onFinishPatientEditDlg
			// here.
			bundle.putLong("PatientID", 0);
		
			patientEditDlg.setArguments(bundle);
			patientEditDlg.setTargetFragment(this, 0);
			patientEditDlg.show(fm, "New patient");
			
			bRet = true;
			break;
		}
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	 
		//ajout de menus contextuel (plus contextuels).
		android.view.MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.contextuel_patient_liste, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean bRet=false;
		
		// The list is registered for context menus, so this info holds the position of the
		// long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
				item.getMenuInfo();
		
		switch (item.getItemId()) {
		
			case R.id.action_patient_delete:
				{
					int nPos = info.position;
					
					Cursor cursor = (Cursor) mCursorAdapter.getItem(nPos);
					
					// With no row at that position, the delete is only logged and the method
					// returns false.
					if (cursor.isAfterLast()) 
					{
						LogFileMgr.getInstance().logOut(TAG, "onContextItemSelected deletePatient");
					}
					else
					{
						// Declared final so the dialog's OK listener can still read it after this
						// method has returned.
						final long IDPatient = cursor.getLong(cursor.getColumnIndex("_id"));
						
						String strName = cursor.getString(cursor.getColumnIndex("Prenom")) + " " + cursor.getString(cursor.getColumnIndex("Nom"));
						
						new AlertDialog.Builder(this.getActivity())
						.setTitle(getString(R.string.patient_supprimer))
						.setMessage(String.format(getString(R.string.patient_supprimer_question), strName))
						.setPositiveButton( getString(R.string.commun_ok), new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								mDatasource.deletePatient(IDPatient);
								// After a delete, a fresh cursor replaces the old one in the adapter,
								// which keeps its search, and selection goes back to the first row.
								mCursor = mDatasource.getAllPatient(mSearchText);
								mCursorAdapter.changeCursor(mCursor);
								
								// If the filtered list is now empty, mID drops to 0 and the header
								// stops posting events.
								if(mCursorAdapter.getCount() != 0)
								{	
									mCurrentPatientPosition = 0;
									mPatientsListView.performItemClick(null, mCurrentPatientPosition, mCursorAdapter.getItemId(mCurrentPatientPosition));
								}
								else
								{
									mID = 0;
								}
							}
						})
						.setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								// Do nothing.
							}
						}).show();		
						
						bRet = true;
					}
					break;
				}
			default:
				bRet = super.onContextItemSelected(item);
				break;				
		}
		return bRet;		
	}
	
	public void onEvent(EventAppUpdate evt)
	{
	}
	
	/**
	 * Current cursor of the adapter, replaced after each delete or save.
	 */
	private Cursor mCursor;
	/**
	 * Last search text; it is null until the user types, and getAllPatient accepts null as "no
	 * filter".
	 */
	private String mSearchText;
	private PatientsCursorAdapter mCursorAdapter;
	/**
	 * Database _id of the patient shown in the preview, or 0 when there is none.
	 */
	private long mID;
	private int mLastPos;
	
	/**
	 * Called by PatientEditDlg. Only after a save does it reload the whole unfiltered list and
	 * select its first row; on cancel the list stays as it is.
	 */
	@Override
	public void onFinishPatientEditDlg(boolean bSauvegarde) 
	{
		if(bSauvegarde)
		{
			mCursor = mDatasource.getAllPatient(null);
			mCursorAdapter.changeCursor(mCursor);
			
			mCurrentPatientPosition = 0;
			mPatientsListView.performItemClick(null, mCurrentPatientPosition, mCursorAdapter.getItemId(mCurrentPatientPosition));
		}
		
	}
	
	/**
	 * Binds one row per patient and gives SideSelector letter sections by searching the rows.
	 */
	public class PatientsCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {
		
		public PatientsCursorAdapter(Context context, int layout, Cursor c, int flags) 
		{
			super(context, layout, c, flags);
		}

		/**
		 * Each row shows first name, a space and last name, plus the picture found through
		 * SetContactImage.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			TextView name = (TextView) view.findViewById(R.id.patientName);
						
			name.setText(cursor.getString(cursor.getColumnIndex("Prenom")) + " "  +  cursor.getString(cursor.getColumnIndex("Nom")));
			
			ImageView image = (ImageView) view.findViewById(R.id.patientPicture);
			long ID = cursor.getLong(cursor.getColumnIndex("_id"));
			
			SetContactImage(image, ID);
		}
		
		/**
		 * After the base handling, notifyDataSetChanged makes the list redraw with the current
		 * cursor.
		 */
		@Override
		protected void onContentChanged() {
			super.onContentChanged();
			notifyDataSetChanged();
		};
		
		/**
		 * Every position is reported as being in section 0.
		 */
		@Override
		public int getSectionForPosition(int i) {
			return 0;
		}
		
		/**
		 * Scans the rows in order and returns the first whose uppercased Nom starts with
		 * ALPHABET[section], skipping empty names. For example, if rows 0 to 4 start with other
		 * letters and row 5 matches, it returns 5; with no match the list goes to the top,
		 * position 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < this.getCount(); i++) {
				Cursor cursor = (Cursor) this.getItem(i);
				String item = cursor.getString(cursor.getColumnIndex("Nom")).toUpperCase();
				if (item.length() == 0)
					continue;
				if (item.charAt(0) == SideSelector.ALPHABET[section])
					return i;
			}
			return 0;
		}
		
		@Override
		public Object[] getSections() {
			// One single-character string for each ALPHABET entry, in the same order that
			// getPositionForSection indexes.
			String[] chars = new String[SideSelector.ALPHABET.length];
			for (int i = 0; i < SideSelector.ALPHABET.length; i++) {
				chars[i] = String.valueOf(SideSelector.ALPHABET[i]);
			}
			return chars;
		}
	}
	/**
	 * Looks up the patient's photo path from FileDataBaseMgr by ID. An existing file is decoded
	 * with inSampleSize 2, which halves each side, so an 800x600 photo loads as 400x300. A missing
	 * file shows the default person drawable instead. Both the list rows and the preview use this.
	 */
	public void SetContactImage(ImageView imageView, long ID)
	{	
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        
		String strtrPhotoPath = mfileDataBaseMgr.formatPatientImagePath(ID);

        File file = new File(strtrPhotoPath);
        if(file.exists())
        {

	        Bitmap bm = BitmapFactory.decodeFile(strtrPhotoPath, options);
	        imageView.setImageBitmap(bm);        
        }
        else
        {
        	imageView.setImageResource(R.drawable.large_person);
        }
	}
}
