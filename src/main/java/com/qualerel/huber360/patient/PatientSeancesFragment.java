/*
 * Shows one patient's programmes and the seances of the selected programme in two drag-sortable
 * lists, and saves the order changes made by dragging. The patient id comes from the "PatientID"
 * argument. Picking a programme, whether by a tap or by performItemClick, rebuilds the seances
 * adapter from the database. Tapping a seance, or the open action, posts an
 * EventAppRequestAfficherProgramme on the EventBus. Menu actions create, rename or delete
 * programmes through dialogs, then reload the programme list and select the remembered position
 * again. An EventAppUpdate of type SeanceDone reloads the seances of the current programme.
 */
package com.qualerel.huber360.patient;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequestAfficherProgramme;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.ProgrammeDataSource;
import com.qualerel.huber360.db.ProgrammeInfos;
import com.qualerel.huber360.db.SeanceDataSource;
import com.qualerel.huber360.db.SeanceExerciceInfos;
import com.qualerel.huber360.db.SeanceExerciceInfosTodo;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * mCurrentProgrammePosition is the only record of which programme is selected. Drops, menu actions
 * and the event handler all read it, so any code that changes the programme list must keep it
 * pointing at the same programme, or at least inside the list.
 */
public class PatientSeancesFragment extends Fragment
{
	/*
	 * Patient infos
	 */
	private long mIDPatient;

	/*
	 * Options / view
	 */
	private DragSortListView mListProgrammes;
	private DragSortListView mListSeances;
	/**
	 * Adapters are replaced, not refilled, whenever data is reloaded. The listeners and dialogs
	 * below read these fields when they run, so they always see the latest adapter.
	 */
	private ProgrammesListAdapter mProgrammesListAdapter;
	private SeancesListAdapter mSeancesListAdapter;
	private ProgrammesCursorAdapter mProgrammesCursorAdapter;
	private SeancesCursorAdapter mSeancesCursorAdapter;

	/*
	 * Variables / SQL
	 */
	private ProgrammeDataSource mProgrammeDataSource;
	/**
	 * Created in onCreateView, after the programme click listener is installed but before that
	 * listener can first run.
	 */
	private SeanceDataSource mSeanceDataSource;
	private Cursor mSeancesCursor;
	private Cursor mProgrammesCursor;

	/*
	 * Current Selections
	 */
	private int mCurrentProgrammePosition		= 0;

	// =========================================================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Subscribe to the application events
		EventBus.getDefault().register(this);
	}

	// =========================================================================================================================
	@Override
	public void onDestroy()
	{
		// Mirrors the register call in onCreate. The bus keeps a reference to each subscriber, so
		// without this it would go on delivering events to a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// ========================================================================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Get the patient info
		this.mIDPatient = this.getArguments().getLong("PatientID");

		// Specify that this Fragment has a menu
		this.setHasOptionsMenu(true);

		// 1st get the View
		View view = inflater.inflate(R.layout.patient_fragment_seances, container, false);

		// Get the Views
		mListProgrammes = (DragSortListView) view.findViewById(R.id.listProgrammes);
		mListSeances = (DragSortListView) view.findViewById(R.id.listSeances);

		/*
		 * Fill the Programmes list
		 */
		mProgrammeDataSource = new ProgrammeDataSource(this.getActivity());
		// The adapter wraps the list returned by the data source. Drops and reorder() then change
		// that list in place.
		mProgrammesListAdapter = new ProgrammesListAdapter(this.getActivity(), mProgrammeDataSource.getListProgrammePatient(this.mIDPatient, false));
		mListProgrammes.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);
		mListProgrammes.setEmptyView(view.findViewById(R.id.emptyProgrammes));
		mListProgrammes.setAdapter(mProgrammesListAdapter);

		// ---------------------------------------------------------------------------------------------------------------------
		// Drop listener / sorting
		mListProgrammes.setDropListener(mProgrammesListAdapter);

		// Each list has its own controller as its float view manager. With removal off, a drag can
		// only move a row, and the adapter's drop() receives the from and to positions.
		DragSortController controllerProgrammes = new DragSortController(mListProgrammes);
		controllerProgrammes.setRemoveEnabled(false); // Disable Removing via Drag-through
		controllerProgrammes.setSortEnabled(true);
		mListProgrammes.setFloatViewManager(controllerProgrammes);
		mListProgrammes.setDragEnabled(true);

		// enable list selection
		mListProgrammes.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ProgrammeInfos programmeInfos = (ProgrammeInfos) mProgrammesListAdapter.getItem(position);

				// Update members
				mCurrentProgrammePosition = position;

				// Call the adapter
				long programmeID = mProgrammesListAdapter.getItemId(position);
				// mSeanceDataSource is only assigned further down in onCreateView. This works
				// because the first call into this listener is the performItemClick at the end of
				// onCreateView.
				mSeancesListAdapter = new SeancesListAdapter(PatientSeancesFragment.this.getActivity(), mSeanceDataSource.getListAllSeanceProgramme(programmeID));

				// Link the adpter to the view
				mListSeances.setAdapter(mSeancesListAdapter);
			}
		});

		/*
		 * Fill the seances list
		 */
		mSeanceDataSource = new SeanceDataSource(this.getActivity());
		// Empty until a programme is selected. performItemClick below fills it with the seances of
		// the selected programme whenever the programme list is not empty.
		mSeancesListAdapter = new SeancesListAdapter(this.getActivity(), new ArrayList<SeanceExerciceInfos>());
		// Starts with an empty list so the seances list has an adapter before any programme is
		// selected.
		mListSeances.setAdapter(mSeancesListAdapter);
		mListSeances.setDropListener(mSeancesListAdapter);
		mListSeances.setEmptyView(view.findViewById(R.id.emptySeances));

		// ---------------------------------------------------------------------------------------------------------------------
		// Drop & drag support
		DragSortController controllerSeances = new DragSortController(mListSeances);
		controllerSeances.setRemoveEnabled(false); // Disable Removing via Drag-through
		controllerSeances.setSortEnabled(true);
		mListSeances.setFloatViewManager(controllerSeances);
		mListSeances.setDragEnabled(true);

		// enable list selection
		mListSeances.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Get the infos
				SeanceExerciceInfos seanceExerciceInfos = (SeanceExerciceInfos) mSeancesListAdapter.getItem(position);

				// Warn the parent
				long programmeID = mProgrammesListAdapter.getItemId(PatientSeancesFragment.this.mCurrentProgrammePosition);
				// Sends the id of the selected programme, the tapped seance's mID and the patient
				// id. The programme is looked up through mCurrentProgrammePosition, not through
				// the seance itself.
				EventBus.getDefault().post(new EventAppRequestAfficherProgramme(true, programmeID, seanceExerciceInfos.mID, PatientSeancesFragment.this.mIDPatient));
			}

			public void onEvent(EventAppUpdate evt)
			{}
		});

		// 2nd execute a selection
		this.performItemClick();

		return view;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------
	// Click on the current programme item to refresh the other views
	private void performItemClick()
	{
		// Then select the current programme
		if (mCurrentProgrammePosition < mListProgrammes.getCount())
		{
			// Auto-select the current row
			mListProgrammes.performItemClick(null, mCurrentProgrammePosition, mProgrammesListAdapter.getItemId(mCurrentProgrammePosition));
			// performItemClick above calls the programme list's click listener directly. That
			// updates mCurrentProgrammePosition and rebuilds the seances adapter, and setSelection
			// then scrolls to the row. On an empty programme list the guard skips both, so the
			// seances list keeps whatever adapter it had.
			mListProgrammes.setSelection(mCurrentProgrammePosition);
		}
	}

	// =========================================================================================================================
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Adds the patient_seances menu; onOptionsItemSelected handles its four programme actions.
		inflater.inflate(R.menu.patient_seances, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	// =========================================================================================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each handled case breaks out to return true. Rename and delete instead return false
		// early when the remembered position is not below the list count, for example when the
		// patient has no programmes.
		switch (item.getItemId())
		{
		// Creation d'un nouveau programme
		case R.id.action_new_programme:
		{
			final EditText input = new EditText(this.getActivity());
			input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			input.setSingleLine();
			// Pre-fills the default name; the user may edit or keep it.
			input.setText(getString(R.string.patient_nouveau_programme_nom));

			new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.patient_nouveau_programme)).setView(input).setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Create a new programme
					ProgrammeInfos prog = new ProgrammeInfos();
					prog.mStrNom = input.getText().toString();
					prog.mIDPatient = PatientSeancesFragment.this.mIDPatient;
					// Sets the position to the current count so the new programme is stored after
					// the existing ones. With three programmes at positions 0 to 2, it gets
					// position 3.
					prog.mPosition = mProgrammesListAdapter.getCount();// queue in
																			// last
																			// in
																			// the
																			// list
					mProgrammeDataSource.saveProgramme(prog);

					// Create an empty seance for the new programme
					SeanceExerciceInfosTodo newSeance = new SeanceExerciceInfosTodo();
					// Reads prog.mID as saveProgramme left it, so the empty seance is tied to the
					// programme just saved.
					newSeance.mIDProgramme = prog.mID;
					mSeanceDataSource.saveSeance(newSeance);

					// Reload the list
					mProgrammesListAdapter = new ProgrammesListAdapter(PatientSeancesFragment.this.getActivity(), mProgrammeDataSource
							.getListProgrammePatient(PatientSeancesFragment.this.mIDPatient, false));
					mListProgrammes.setAdapter(mProgrammesListAdapter);
					// Selection stays on mCurrentProgrammePosition, so the seances list shows the
					// programme that was selected before, not the new one.
					PatientSeancesFragment.this.performItemClick();
				}
			}).setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Canceled.
				}
			}).show();
		}
			break;

		// Renommer programme existant
		case R.id.action_edit_programme:
		{
			final EditText input = new EditText(this.getActivity());
			input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			input.setSingleLine();

			// Checked before the dialog opens because getItem on an out-of-range position would
			// fail on the underlying list.
			if (mCurrentProgrammePosition >= mListProgrammes.getCount())
			{
				return false;
			}

			// Captured when the menu item is chosen. The OK handler edits this same object even if
			// the list is reloaded while the dialog is open.
			final ProgrammeInfos programmeInfos = (ProgrammeInfos) mProgrammesListAdapter.getItem(mCurrentProgrammePosition);
			input.setText(programmeInfos.mStrNom);

			new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.patient_renommer_programme)).setView(input).setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Rename the programme
					if (programmeInfos.mbReserved == false)
					{
						// Reserved programmes keep their name: for them OK just closes the dialog,
						// with nothing saved or reloaded.
						programmeInfos.mStrNom = input.getText().toString();
						mProgrammeDataSource.saveProgramme(programmeInfos);

						// Reload the list
						mProgrammesListAdapter = new ProgrammesListAdapter(PatientSeancesFragment.this.getActivity(), mProgrammeDataSource
								.getListProgrammePatient(PatientSeancesFragment.this.mIDPatient, false));
						mListProgrammes.setAdapter(mProgrammesListAdapter);
						PatientSeancesFragment.this.performItemClick();
					}
				}
			}).setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Canceled.
				}
			}).show();
		}
			break;

		// Edition / consultation d'un programme existant
		case R.id.action_open_programme:
		{
			if (mCurrentProgrammePosition < mListProgrammes.getCount())
			{
				// Warn the parent
				long programmeID = mProgrammesListAdapter.getItemId(PatientSeancesFragment.this.mCurrentProgrammePosition);
				// Passes 0 as the seance id, unlike a seance tap, which passes that seance's mID.
				EventBus.getDefault().post(new EventAppRequestAfficherProgramme(true, programmeID, 0, PatientSeancesFragment.this.mIDPatient));
			}
		}
			break;

		// Suppression d'un programme (exercices inclus)
		case R.id.action_delete_programme:
		{
			if (mCurrentProgrammePosition >= mListProgrammes.getCount())
			{
				return false;
			}

			// The programme to delete is read again on OK from the current position, not captured
			// here.
			new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.patient_supprimer_programme)).setMessage(getString(R.string.patient_supprimer_programme_msg)).setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Delete the current programme
					ProgrammeInfos programmeInfos = (ProgrammeInfos) mProgrammesListAdapter.getItem(mCurrentProgrammePosition);
					if (programmeInfos.mbReserved == false)
					{
						mProgrammeDataSource.deleteProgramme(programmeInfos.mID);

						// Reload the list
						mProgrammesListAdapter = new ProgrammesListAdapter(PatientSeancesFragment.this.getActivity(), mProgrammeDataSource
								.getListProgrammePatient(PatientSeancesFragment.this.mIDPatient, false));
						// Renumbers the remaining programmes 0 to n-1 and saves each one, closing
						// the gap left by the deleted position.
						mProgrammesListAdapter.reorder();
						mListProgrammes.setAdapter(mProgrammesListAdapter);

						// Ajustement de l'index
						if (PatientSeancesFragment.this.mCurrentProgrammePosition != 0)
						{
							// Moves the selection to the previous row. Deleting position 2 of 3
							// selects position 1. Deleting position 0 keeps 0, which now holds the
							// programme that followed.
							PatientSeancesFragment.this.mCurrentProgrammePosition--;
						}

						// Trigger event
						if (mProgrammesListAdapter.getCount() == 0)
						{
							// With no programmes left, the seances list loses its adapter and so
							// no longer shows the deleted programme's seances.
							mListSeances.setAdapter(null);
						} else
						{
							PatientSeancesFragment.this.performItemClick();
						}
					}
				}
			}).setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Canceled.
				}
			}).show();
		}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		// Tells the framework the menu item was consumed.
		return true;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------
	class ProgrammesListAdapter extends BaseAdapter implements DragSortListView.DropListener
	{
		private LayoutInflater inflater = null;
		Context context;
		public ArrayList<ProgrammeInfos> mProgrammesList;
		private static final int TYPE_MAX_COUNT = 2;
		private long mNBProgrammes = 0;

		public ProgrammesListAdapter(Context context, ArrayList<ProgrammeInfos> programmesList)
		{
			this.context = context;
			this.mProgrammesList = programmesList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// =========================================================================================================================
		// Drag & drop mecanism
		// =========================================================================================================================
		@Override
		public void drop(int from, int to)
		{
			// Moves the item, saves the new positions, and then shifts mCurrentProgrammePosition
			// so it still points at the same programme. With the selection at 2, a drop from 0 to
			// 3 moves it to 1, and a drop from 4 to 1 moves it to 3. A drop that skips the
			// selected row leaves it unchanged.
			if (from != to)
			{
				ProgrammeInfos item = (ProgrammeInfos) getItem(from);
				this.remove(from);
				this.insert(item, to);
				notifyDataSetChanged();

				// Reorder --> change indexes !!!
				reorder();

				// Shall we update the member index
				if (PatientSeancesFragment.this.mCurrentProgrammePosition == from)
				{
					// Take care of index changes
					PatientSeancesFragment.this.mCurrentProgrammePosition = to;

					// The dragged row was the selected one, so the selection follows it to its new
					// position. Clicking it again rebuilds the seances list.
					mListProgrammes.performItemClick(null, PatientSeancesFragment.this.mCurrentProgrammePosition, mProgrammesListAdapter.getItemId(PatientSeancesFragment.this.mCurrentProgrammePosition));
				}
				// Check Up
				else if ((from < PatientSeancesFragment.this.mCurrentProgrammePosition) && (to >= PatientSeancesFragment.this.mCurrentProgrammePosition))
				{
					// Rows between from and to moved up one, including the selected one.
					PatientSeancesFragment.this.mCurrentProgrammePosition--;
					mListProgrammes.performItemClick(null, PatientSeancesFragment.this.mCurrentProgrammePosition, mProgrammesListAdapter.getItemId(PatientSeancesFragment.this.mCurrentProgrammePosition));
				} else if ((from > PatientSeancesFragment.this.mCurrentProgrammePosition) && (to <= PatientSeancesFragment.this.mCurrentProgrammePosition))
				{
					// Rows between to and from moved down one, including the selected one.
					PatientSeancesFragment.this.mCurrentProgrammePosition++;
					mListProgrammes.performItemClick(null, PatientSeancesFragment.this.mCurrentProgrammePosition, mProgrammesListAdapter.getItemId(PatientSeancesFragment.this.mCurrentProgrammePosition));
				}
			}
		}

		// =========================================================================================================================
		public void reorder()
		{
			// Reorder all
			long index = 0;
			// Gives every programme its list index as its position and saves each one. This is one
			// database write per programme on every drop or delete.
			for (int i = 0; i < this.mProgrammesList.size(); i++)
			{
				ProgrammeInfos programme = this.mProgrammesList.get(i);
				programme.mPosition = index++;
				mProgrammeDataSource.saveProgramme(programme);
			}
		}

		@Override
		public int getViewTypeCount()
		{
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount()
		{
			return mProgrammesList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.mProgrammesList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Returns the programme's database id, not its row. The fragment uses it as the
			// programme id in data source calls and events.
			return this.mProgrammesList.get(position).mID;
		}

		public void remove(int position)
		{
			mProgrammesList.remove(position);
		}

		public void insert(ProgrammeInfos item, int position)
		{
			mProgrammesList.add(position, item);
		}

		// ------------------------------------------------------------------------
		// get all the visible informations
		// ------------------------------------------------------------------------
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ProgrammeInfos programme = this.mProgrammesList.get(position);

			// Inflates a new row on every call; convertView is not reused.
			View vi = inflater.inflate(R.layout.patient_layout_liste_programmes_item, null);

			// Set the size
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			vi.setLayoutParams(layoutParams);

			TextView textView = (TextView) vi.findViewById(R.id.programmeName);
			textView.setTextColor(Color.WHITE);

			// Reserved programmes show the programme_libre string in place of their stored name.
			if (programme.mbReserved == false)
			{
				textView.setText(programme.mStrNom);
			} else
			{
				textView.setText(R.string.programme_libre);
			}

			return vi;
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------
	public class ProgrammesCursorAdapter extends ResourceCursorAdapter
	{
		public ProgrammesCursorAdapter(Context context, int layout, Cursor c, int flags)
		{
			super(context, layout, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			TextView textView = (TextView) view.findViewById(R.id.programmeName);
			textView.setTextColor(Color.WHITE);

			// Same rule as getView: a Reserved value of 0 shows Nom, and any other value shows
			// programme_libre.
			if (cursor.getLong(cursor.getColumnIndex("Reserved")) == 0)
			{
				textView.setText(cursor.getString(cursor.getColumnIndex("Nom")));
			} else
			{
				textView.setText(R.string.programme_libre);
			}
		}
	}

	// =========================================================================================================================
	// SEANCES
	// =========================================================================================================================
	class SeancesListAdapter extends BaseAdapter implements DragSortListView.DropListener
	{
		private LayoutInflater inflater = null;
		Context context;
		public ArrayList<SeanceExerciceInfos> mSeancesList;
		private static final int TYPE_MAX_COUNT = 2;
		private long mNBExercices = 0;

		public SeancesListAdapter(Context context, ArrayList<SeanceExerciceInfos> SeancesList)
		{
			this.context = context;
			this.mSeancesList = SeancesList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Runs before any getView so each row has its number and the total ready.
			this.computeIndex(); // compute all real indexes
		}

		// =========================================================================================================================
		// Drag & drop mecanism
		// =========================================================================================================================
		@Override
		public void drop(int from, int to)
		{
			// The target check looks at the item now at the target index, before the move. If that
			// item refuses drops, the list data is left as it was.
			if (from != to)
			{
				// Cant drop on a section
				if (mSeancesList.get(to).IsDropable() == true)
				{
					SeanceExerciceInfos item = (SeanceExerciceInfos) getItem(from);
					this.remove(from);
					this.insert(item, to);
					notifyDataSetChanged();

					// Reorder
					this.computeIndex(); // compute the "real"index
					// computeIndex must run first so the row labels match the new order. reorder()
					// then saves positions.
					reorder();
				}
			}
		}

		// =========================================================================================================================
		/*
		 * Calculates the index, sections excluded
		 */
		public void computeIndex()
		{
			// Numbers only non-section rows, starting at 1. For [section, A, B, section, C], A
			// gets 1, B gets 2 and C gets 3, and the total is 3. Sections keep whatever mRealIndex
			// they already had.
			long index = 1;
			for (int i = 0; i < this.mSeancesList.size(); i++)
			{
				SeanceExerciceInfos exercice = this.mSeancesList.get(i);
				if (exercice.IsSection() == false)
				{
					exercice.mRealIndex = index++;

				}
			}
			this.mNBExercices = index - 1;
		}

		// =========================================================================================================================
		public void reorder()
		{
			// Reorder ALL !!!!
			long index = 0;
			// Positions count from 0 and skip done seances and sections, which keep their stored
			// positions. For [done X, A, section, B], A gets 0 and B gets 1, and only A and B are
			// saved.
			for (int i = 0; i < this.mSeancesList.size(); i++)
			{
				SeanceExerciceInfos exercice = this.mSeancesList.get(i);
				
				// Not responsible of Done && sections dont need to be ordered
				if ((exercice.mDone == false) && (exercice.IsSection() == false))
				{
					exercice.mPosition = index++;
					mSeanceDataSource.saveSeance(exercice); // Save the position
				}
			}
		}

		@Override
		public int getViewTypeCount()
		{
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount()
		{
			return mSeancesList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.mSeancesList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position serves as the id, since this adapter needs no database id.
			return position;
		}

		public void remove(int position)
		{
			mSeancesList.remove(position);
		}

		public void insert(SeanceExerciceInfos item, int position)
		{
			mSeancesList.add(position, item);
		}

		// ------------------------------------------------------------------------
		// get all the visible informations
		// ------------------------------------------------------------------------
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			SeanceExerciceInfos seance = this.mSeancesList.get(position);

			// The seance draws its own row from the label "index/total", for example "2/3" for the
			// second of three exercises.
			return seance.FormatView(vi, inflater, Long.toString(this.mSeancesList.get(position).mRealIndex) + "/" + this.mNBExercices);
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------
	public class SeancesCursorAdapter extends ResourceCursorAdapter
	{
		public SeancesCursorAdapter(Context context, int layout, Cursor c, int flags)
		{
			super(context, layout, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			// Text
			TextView textView = (TextView) view.findViewById(R.id.seanceName);
			// Shows the Nom column of the current cursor row.
			textView.setText(cursor.getString(cursor.getColumnIndex("Nom")));

			// Image
			if (!"NULL".equals(cursor.getString(cursor.getColumnIndex("DateTime"))))
			{
				// The calendar_check image is set only when the DateTime column is not the literal
				// text "NULL".
				ImageView imageView = (ImageView) view.findViewById(R.id.seancePicture);
				imageView.setImageResource(R.drawable.calendar_check);
			}
		}
	}

	// =========================================================================================================================
	// Events from the event bus
	// =========================================================================================================================
	public void onEvent(EventAppUpdate evt)
	{
		// EventBus finds this handler through the onEvent name and its parameter type. Only
		// SeanceDone is acted on; every other type falls through to the default case.
		switch (evt.mEvtType)
		{
		case EventAppUpdateType_SeanceDone:
		{
			// Update the seances list
			if (mCurrentProgrammePosition < mProgrammesListAdapter.getCount())
			{
				// Rebuilds the seances list from the database for the selected programme so the
				// finished seance shows its new state. If the remembered position is out of range,
				// nothing happens.
				long programmeID = mProgrammesListAdapter.getItemId(PatientSeancesFragment.this.mCurrentProgrammePosition);
				mSeancesListAdapter = new SeancesListAdapter(PatientSeancesFragment.this.getActivity(), mSeanceDataSource.getListAllSeanceProgramme(programmeID));
				mListSeances.setAdapter(mSeancesListAdapter);
			}
		}
			break;

		default:
			break;
		}
	}

}
