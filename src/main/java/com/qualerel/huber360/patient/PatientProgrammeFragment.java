/*
 * Shows one patient's programme as two drag-sortable lists: the sessions of the programme, and the
 * exercises of the selected session. Clicking a session, by the user or through performItemClick,
 * runs updateListExercice, which rebuilds the exercise adapter and the total duration. The fields
 * mCurrentSeancePosition and mbCurrentSeanceDone hold the selection and whether that session is
 * done, and both inner adapters read and update them. Reordering or swiping in either list writes
 * positions or deletions straight back through the data sources. Menu actions add sessions, copy a
 * session to a clipboard singleton, paste it into a new session, or request a protocol over the
 * EventBus; incoming update events reload the lists.
 */
package com.qualerel.huber360.patient;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequestAfficherProtocole;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.ProgrammeDataSource;
import com.qualerel.huber360.db.ProgrammeInfos;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.SeanceDataSource;
import com.qualerel.huber360.db.SeanceExerciceInfos;
import com.qualerel.huber360.db.SeanceExerciceInfosSection;
import com.qualerel.huber360.db.SeanceExerciceInfosTodo;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;
import com.qualerel.huber360.util.StringHelper;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

//-----------------------------------------------
// fragment d'un programme
//-----------------------------------------------

public class PatientProgrammeFragment	extends Fragment
{
	private PatientInfos		mPatientInfos;
	private DragSortListView	mListSeances;
	private DragSortListView	mListExercices;
	private SeancesListAdapter	mSeancesListAdapter;
	private ExerciceDataSource	mExerciceDataSource;
	private ExercicesAdapter	mExercicesAdapter;
	private SeanceDataSource	mSeanceDataSource;
	private SeancesCursorAdapter mSeancesCursorAdapter;
	/**
	 * Whether the selected session is done. It starts true in onCreateView, so before any session
	 * is selected the exercises use the done layout and the new-exercise action is refused. It
	 * also decides drag, duration visibility and the row layout chosen in
	 * ExercicesAdapter.getView.
	 */
	private boolean				mbCurrentSeanceDone;
	/**
	 * The default of 1 is replaced in onCreateView by the PatientID argument.
	 */
	private long				mIDPatient = 1;
	private long				mIDProgramme;
	private TextView			mTotalDurationText;
	private LinearLayout		mTotalDurationLayout;
	private ProgrammeDataSource mProgDataSource;
	private ProgrammeInfos		mCurrentProgramme;
	private TextView			mProgrammeNameTextView;
	private ArrayList<ExerciceInfos> mListExerciceInfos;
	private Cursor				mSeancesCursor;
	/**
	 * Index in mSeancesList of the selected session, or -1 when none is selected. The instance
	 * keeps it across onCreateView calls, so a recreated view restores it instead of reading the
	 * SeanceID argument. The drop and delete handlers shift it so it follows the selected row.
	 */
	private	int					mCurrentSeancePosition = -1;
	
	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registration spans onCreate to onDestroy, the whole life of the instance, so that
		// onEvent below receives updates.
		EventBus.getDefault().register(this);
	}
	
	//-----------------------------------------------
	// creer le fragment
	//-----------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle arguments = getArguments();
		// The ProgrammeID, PatientID and SeanceID arguments are read with getLong, which yields 0
		// for a missing key. The arguments bundle itself must be set.
		mIDProgramme = arguments.getLong("ProgrammeID");
		mIDPatient = arguments.getLong("PatientID");
		setHasOptionsMenu(true);
		
		// effacer les onglets
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.removeAllTabs();
		
		mProgDataSource = new ProgrammeDataSource(getActivity());
		mCurrentProgramme = mProgDataSource.getProgramme(mIDProgramme);

		PatientDataSource patientDataSrc = new PatientDataSource(getActivity());
		mPatientInfos = patientDataSrc.getPatient(mIDPatient);
		
		View view = inflater.inflate(R.layout.patient_fragment_programme, container, false);
		
		String strTitle = actionBar.getTitle().toString();
		// Reserved programmes show the programme_libre string instead of their own name. The
		// contains check stops the name being appended twice when the view is built again under
		// the same title: "Patient" becomes "Patient - Prog A", and a second pass leaves it
		// unchanged.
		String strNameProgramme = (mCurrentProgramme.mbReserved == false ? mCurrentProgramme.mStrNom : getResources().getString(R.string.programme_libre));
		if (strTitle.contains(strNameProgramme) == false)
			actionBar.setTitle(strTitle + " - " + strNameProgramme);

		mListSeances = (DragSortListView) view.findViewById(R.id.listSeances);
		mListExercices = (DragSortListView) view.findViewById(R.id.listExercices);
		mTotalDurationLayout = (LinearLayout) view.findViewById(R.id.layoutTotalDuration);
		mTotalDurationText = (TextView) view.findViewById(R.id.textTotalDuration);
		
		//------------------- initialiser la liste des de seances ---------------------
		
		mSeanceDataSource = new SeanceDataSource(getActivity());
		
		// Single choice mode keeps one session marked as selected.
		mListSeances.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mSeancesListAdapter = new SeancesListAdapter(getActivity(), mSeanceDataSource.getListAllSeanceProgramme(mIDProgramme));
		// The adapter is also the drop and remove listener, so drag and swipe on this list go to
		// SeancesListAdapter.drop and remove.
		mListSeances.setAdapter(mSeancesListAdapter);
		mListSeances.setDropListener(mSeancesListAdapter);
		mListSeances.setRemoveListener(mSeancesListAdapter);
		mListSeances.setEmptyView(view.findViewById(R.id.emptySeances));

		mListSeances.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Every session click, whether from the user or programmatic, goes through here to
				// refresh the exercise list.
				updateListExercice(position);
			}
			
			//----------- on recoit un evenement d'un exercice -----------------

			public void onEvent(EventAppUpdate evt)
			{
			}
			
			});


		//------------------- initialiser la liste des d'exercices ---------------------
		
		mExerciceDataSource = new ExerciceDataSource(getActivity());
		// Before any session is selected, the exercise list is filled from a new, empty
		// SeanceExerciceInfos.
		mExercicesAdapter = new ExercicesAdapter(getActivity(), mExerciceDataSource.getAllExerciceSeance(new SeanceExerciceInfos(), mIDPatient));
		mListExercices.setAdapter(mExercicesAdapter);
		mbCurrentSeanceDone = true;
		mListExercices.setDropListener(mExercicesAdapter);
		mListExercices.setRemoveListener(mExercicesAdapter);
		mListExercices.setEmptyView(view.findViewById(R.id.emptyExercices));

		// evenement cliquer sur les exercices
		mListExercices.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// evaluer l'exercice
				ExerciceInfos exercice = (ExerciceInfos) mExercicesAdapter.getItem(position);
				// Only done exercises open the score dialog, which gets their ID under ExerciceID.
				// Clicks on exercises not yet done do nothing.
				if (exercice.mDone == true)
				{
					FragmentManager fm = getFragmentManager();
					ScoreExerciceDlg scoreDlg = new ScoreExerciceDlg();
					Bundle args = new Bundle();
					args.putLong("ExerciceID", exercice.mID);
					scoreDlg.setArguments(args);
					scoreDlg.show(fm, "score_dlg");
				}
				}
			});
		
		// afficher la seance demandee
		if (mCurrentSeancePosition == -1)
			mCurrentSeancePosition = mSeancesListAdapter.getItemPositionByObjectId(arguments.getLong("SeanceID"));
		if (mCurrentSeancePosition != -1)
		{
			// performItemClick goes through the click listener above and loads the session's
			// exercises; setSelection then scrolls the list to that session.
			mListSeances.performItemClick(null, mCurrentSeancePosition, mCurrentSeancePosition);
			mListSeances.setSelection(mCurrentSeancePosition);
		}
		
		return view;
		}
	
	//----------- mettre a jour la liste des exercices --------------------------
	
	private void updateListExercice(int position)
	{
		// Reloads the exercises of the session at position from the database and records the
		// selection and its done state. Drag and the total duration are enabled only for a session
		// not yet done. ExercicesAdapter.getView reads mbCurrentSeanceDone, so the flag must be
		// set before the new adapter is attached.
		SeanceExerciceInfos item = (SeanceExerciceInfos) mSeancesListAdapter.getItem(position);
		mbCurrentSeanceDone = item.mDone;
		mCurrentSeancePosition = position;
		mExercicesAdapter = new ExercicesAdapter(getActivity(), mExerciceDataSource.getAllExerciceSeance(item, mIDPatient));
		mListExercices.setAdapter(mExercicesAdapter);
		mListExercices.setDragEnabled(mbCurrentSeanceDone == false);
		mTotalDurationLayout.setVisibility(mbCurrentSeanceDone ? View.GONE : View.VISIBLE);
		updateDuration();
	}
	
	//----------- mettre a jour la duree totale --------------------------
	
	protected void updateDuration()
	{
		// Sums mTotalDuration over the current exercise adapter and formats the total with
		// formatTimeMnSec. This runs after each reload and after an exercise is swiped away.
		long totalDuration = mExercicesAdapter.getTotalDuration();
		mTotalDurationText.setText(StringHelper.formatTimeMnSec(totalDuration));
		}
	
	//-----------------------------------------------
	// detruire
	//-----------------------------------------------

	@Override
	public void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	//----------- on recoit un evenement d'un exercice -----------------

	public void onEvent(EventAppUpdate evt)
	{
		// SeanceDone reloads the whole session list from the database and clicks the same position
		// again, which also reloads its exercises. ExerciceDone reloads only the exercises of the
		// selected session.
		switch (evt.mEvtType)
		{
			case EventAppUpdateType_SeanceDone:
				mSeancesListAdapter = new SeancesListAdapter(getActivity(), mSeanceDataSource.getListAllSeanceProgramme(mIDProgramme));
				mListSeances.setAdapter(mSeancesListAdapter);
				if (mCurrentSeancePosition != -1)
				{
					mListSeances.performItemClick(null, mCurrentSeancePosition, mCurrentSeancePosition);
					mListSeances.setSelection(mCurrentSeancePosition);
				}
				break; 
			case EventAppUpdateType_ExerciceDone:
				// mettre a jour la liste de la seance selectionnee, s'il y en a une
				if (mCurrentSeancePosition != -1)
					updateListExercice(mCurrentSeancePosition);
				break;
			default:
				break;
			}
	}

	//-----------------------------------------------
	// creation du menu
	//-----------------------------------------------

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.patient_programme, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	//-----------------------------------------------
	// selection d'une option du menu
	//-----------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// ret stays true for the actions handled here; other items are passed to the superclass.
		boolean ret = true;

		switch (item.getItemId())
		{
			case R.id.action_new_exercice:
			{
				// on peut ajouter un exercice si la seance est non fermee
				if (mCurrentSeancePosition == -1 || mbCurrentSeanceDone == true )
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.patient_seance_close), Toast.LENGTH_LONG).show();
					break;
				}
				
				// obtenir la classe de la seance courante
				SeanceExerciceInfos currentSeance = (SeanceExerciceInfos) mSeancesListAdapter.getItem(mCurrentSeancePosition);
				// getItem returns null past the end of the list. Sections carry no exercises, so
				// they are skipped without a message.
				if (currentSeance == null || currentSeance.IsSection() == true)
					break;
				
				// position de l'exercice a ajouter
				long position = 0;
				// The new exercise goes after the last stored position: a last mPosition of 4
				// gives 5, and an empty session gives 0. getPositionLastItem needs a non-empty
				// list, hence the getCount check.
				if (mExercicesAdapter.getCount() != 0)
					position = mExercicesAdapter.getPositionLastItem() + 1;
	
				// initialiser le singleton de selection de protocole
				ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
				// The selection singleton is filled before the event is posted, so it already
				// holds the session ID, patient and insert position when the event is delivered.
				protocoleTypeMgr.mType = ProtocoleTypeSelMgr.ProtocoleTypeSel.ProtocoleTypeSel_AjoutExercice;
				protocoleTypeMgr.mIDSeance = mSeancesListAdapter.getItemId(mCurrentSeancePosition);
				protocoleTypeMgr.mIDPatient = mIDPatient;
				protocoleTypeMgr.mPosition = position;

				// envoyer un evenement pour afficher la liste des types de protocoles
				EventBus.getDefault().post(new EventAppRequestAfficherProtocole());
				break;
			}

			case R.id.action_duplicate_seance:
				// The duplicate action only copies the selected session's exercises to the
				// clipboard. The paste action is what creates the new session.
				gererCopierSeance();
				break;
				
			case R.id.action_paste_seance:
				gererCollerSeance();
				break;
				
			case R.id.action_new_seance:
				// ajouter une seance vide
				SeanceExerciceInfosTodo newSeance = new SeanceExerciceInfosTodo();
				newSeance.mIDProgramme = mIDProgramme;
				mSeancesListAdapter.AddItem(newSeance);
				mSeancesListAdapter.notifyDataSetChanged();
				break;
			
			default:
				ret = super.onOptionsItemSelected(item);
				break;
			}
	
		return ret;
	}
	
	//----------- dupliquer une seance -----------------
	
	private void gererDuplicateSeance()
	{
		// Copies the selected session's exercises straight into a new session of the programme,
		// with positions from 0 upwards. Sections cannot be copied, and a toast says so.
		if (mCurrentSeancePosition == -1)
			return;
		
		SeanceExerciceInfos currentSeance = (SeanceExerciceInfos) mSeancesListAdapter.getItem(mCurrentSeancePosition);
		if (currentSeance.IsSection() == true)
		{
			Toast.makeText(getActivity(), "S\u00e9ance non duplicable", Toast.LENGTH_LONG).show();
			return;
		}
		
		ArrayList<ExerciceInfos> listExercices = mExerciceDataSource.getAllExerciceSeance(currentSeance, mIDPatient);
		SeanceExerciceInfosTodo newSeance = new SeanceExerciceInfosTodo();
		newSeance.mIDProgramme = mIDProgramme;
		mSeancesListAdapter.AddItem(newSeance);
		
		for (int i = 0 ; i < listExercices.size() ; ++i)
		{
			ExerciceInfos exerciceSrc = listExercices.get(i);

			ExerciceInfos exerciceDest = exerciceSrc.cloneObject();
			// newSeance.mID is read only after AddItem, whose reorder has passed the new session
			// to saveSeance.
			exerciceDest.mIDSeance = newSeance.mID;
			exerciceDest.mIDProtocole = exerciceSrc.mIDProtocole;
			exerciceDest.mPosition = i;
			mExerciceDataSource.SaveExerciceToDB(exerciceDest);
			}
		
		mSeancesListAdapter.notifyDataSetChanged();
		}
	
	//----------- copier une seance -----------------
	
	private void gererCopierSeance()
	{
		// Stores the selected session's exercises in the SeanceClipboard singleton, together with
		// this patient's sex, which gererCollerSeance compares on paste. Nothing is written to the
		// database here.
		if (mCurrentSeancePosition == -1)
			return;
		
		SeanceExerciceInfos currentSeance = (SeanceExerciceInfos) mSeancesListAdapter.getItem(mCurrentSeancePosition);
		if (currentSeance.IsSection() == true)
		{
			Toast.makeText(getActivity(), "S\u00e9ance non duplicable", Toast.LENGTH_LONG).show();
			return;
		}
		
		ArrayList<ExerciceInfos> listExercices = mExerciceDataSource.getAllExerciceSeance(currentSeance, mIDPatient);
		SeanceClipboard.getInstance().setList(listExercices, mPatientInfos.mbSexeFemme);
		}
	
	//----------- coller une seance -----------------
	
	private void gererCollerSeance()
	{
		// Pastes the clipboard into a new session at the end of this programme. An empty clipboard
		// does nothing and creates no session.
		ArrayList<ExerciceInfos> listExercices = SeanceClipboard.getInstance().getList();
		if (listExercices.size() == 0)
			return;
		
		SeanceExerciceInfosTodo newSeance = new SeanceExerciceInfosTodo();
		newSeance.mIDProgramme = mIDProgramme;
		mSeancesListAdapter.AddItem(newSeance);
		
		// si le sexe correspond, juste changer l'id de la seance
		if (mPatientInfos.mbSexeFemme == SeanceClipboard.getInstance().getSexeFemme())
		{
			// The sexes match, so each exercise is cloned as it is: it keeps its protocol and
			// takes its list index as position.
			for (int i = 0 ; i < listExercices.size() ; ++i)
			{
				ExerciceInfos exerciceSrc = listExercices.get(i);
	
				ExerciceInfos exerciceDest = exerciceSrc.cloneObject();
				exerciceDest.mIDSeance = newSeance.mID;
				exerciceDest.mIDProtocole = exerciceSrc.mIDProtocole;
				exerciceDest.mPosition = i;
				mExerciceDataSource.SaveExerciceToDB(exerciceDest);
				}
			}
		else
		{
			// si le sexe ne correspond pas, rechercher le protocole correspondant
			long position = 0;
			ProtocoleDataSource protocoleDataSrc = new ProtocoleDataSource(getActivity());
			for (int i = 0 ; i < listExercices.size() ; ++i)
			{
				ExerciceInfos exerciceSrc = listExercices.get(i);
				long IDProtocole;
				
				// pour ce type d'exercice, changer le sexe dans le nom du protocole
				if (exerciceSrc.getExerciceType() == ExerciceInfos.EXERCICE_TYPE_STANDARD)
				{
					String strNomProtocoleModifie = StringHelper.setSexeNomProtocole(exerciceSrc.mNomComplet, mPatientInfos.mbSexeFemme);
					IDProtocole = protocoleDataSrc.getProtocoleIDByName(strNomProtocoleModifie);
					}
				else
					IDProtocole = exerciceSrc.mIDProtocole;
				
				// Exercises whose lookup gives ID 0 are skipped. The separate position counter
				// keeps the pasted exercises contiguous: with three exercises where the second is
				// skipped, the positions come out 0 and 1.
				if (IDProtocole == 0)
					continue;
	
				ExerciceInfos exerciceDest = exerciceSrc.cloneObject();
				exerciceDest.mIDSeance = newSeance.mID;
				exerciceDest.mIDProtocole = IDProtocole;
				exerciceDest.mPosition = position++;
				mExerciceDataSource.SaveExerciceToDB(exerciceDest);
				}
			}
		
		mSeancesListAdapter.notifyDataSetChanged();
	}
	
	//-----------------------------------------------
	//	classe SeancesCursorAdapter
	//-----------------------------------------------
	
	public class SeancesCursorAdapter extends ResourceCursorAdapter
	{
		public SeancesCursorAdapter(Context context, int layout, Cursor c, int flags)
		{
			super(context, layout, c, flags);
			}

		/**
		 * Each row shows only the cursor's Nom column, in the seanceName view.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			TextView name = (TextView) view.findViewById(R.id.seanceName);
			name.setText(cursor.getString(cursor.getColumnIndex("Nom")));
			}
			}
	
	//-----------------------------------------------
	//	classe SeancesListAdapter
	//-----------------------------------------------
	
	class SeancesListAdapter				extends BaseAdapter
											implements DropListener,
														RemoveListener
	{
	    private static final int TYPE_MAX_COUNT = 2;
		private LayoutInflater inflater = null;
		Context context;
		public ArrayList<SeanceExerciceInfos>	mSeancesList;
		/**
		 * Number of non-section rows, computed by computeIndex and shown as the denominator of
		 * each row's label.
		 */
		private long mNBExercices = 0;

		/**
		 * Holds the programme's rows as returned by getListAllSeanceProgramme, mixing sessions and
		 * section rows. It numbers the sessions on construction and handles drag (drop) and swipe
		 * (remove) for mListSeances.
		 */
		public SeancesListAdapter(Context context, ArrayList<SeanceExerciceInfos> SeancesList)
		{
			this.context = context;
			mSeancesList = SeancesList;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			
			computeIndex();
			}

		//----------------------------------
		//	drag and drop items
		//----------------------------------
		
		@Override 
		public void drop(int from, int to)
		{
			// le drop n'est pas possible si l'item de destination
			// n'accepte pas le depot
			if (from == to || mSeancesList.get(to).IsDropable() == false)
				return;
			
			// A drop onto itself or onto a row that is not droppable leaves the list unchanged.
			// Otherwise the row is removed and reinserted at to.
			SeanceExerciceInfos item = (SeanceExerciceInfos) getItem(from);
			mSeancesList.remove(from);
			insertItem(item, to);
			notifyDataSetChanged();
			// computeIndex renumbers the session labels, and reorder saves the new positions of
			// sessions not yet done.
			computeIndex();
			reorder();

			// mettre a jour la seance courante
			if (mCurrentSeancePosition == from)
			{
				// The dragged row was the selection, so the selection moves with it to to.
				mCurrentSeancePosition = to;
				mListSeances.performItemClick(null, mCurrentSeancePosition, getItemId(mCurrentSeancePosition));
				}
			else if (from < mCurrentSeancePosition && to >= mCurrentSeancePosition)
			{
				// A row taken from above the selection and dropped at or below it shifts the
				// selection up by one: current 2, from 0, to 3 gives 1.
				mCurrentSeancePosition -= 1;
				mListSeances.performItemClick(null, mCurrentSeancePosition, getItemId(mCurrentSeancePosition));
				}
			else if (from > mCurrentSeancePosition && to <= mCurrentSeancePosition)
			{
				// A row taken from below the selection and dropped at or above it shifts the
				// selection down by one: current 2, from 4, to 1 gives 3.
				mCurrentSeancePosition += 1;
				mListSeances.performItemClick(null, mCurrentSeancePosition, getItemId(mCurrentSeancePosition));
				}
		}

		//----------------------------------
		//	events swiping on items
		//----------------------------------

		@Override 
		public void remove(final int which)
		{
			// Only deletable rows are removed. A done session first asks for confirmation, showing
			// its date, and the OK callback uses the index captured in indexItem. Any other
			// deletable row is deleted at once.
			final int indexItem = which;
			if (mSeancesList.get(which).IsDeletable() == true)
			{
				if (mSeancesList.get(which).mDone == true)
				{
					new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.patient_seances_effectuees_supprimer))
					.setMessage(String.format(getString(R.string.patient_seances_effectuees_supprimer_question), StringHelper.FormatStringDateTime(mSeancesList.get(which).mDateTime)))
					.setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							deleteItem(indexItem);
							}
						}).setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// bouton annuler
								}
							}).show();
					}
				else
					deleteItem(which);
				}
			
			// Redraws the list in every case, including when nothing was removed or the dialog is
			// still open.
			notifyDataSetChanged();
		}

		//----------- supprimer un item -----------------
		
		public void deleteItem(int which)
		{
			// The session is deleted from the database first, and the list is changed only if
			// deleteSeance reports success.
			if (mSeancesList.get(which).IsDeletable() == false)
				return;
			
			// supprimer et recalculer l'index
			if (mSeanceDataSource.deleteSeance(mSeancesList.get(which)))
			{
				// removeItem may also drop a trailing section and a last lone row, and returns how
				// many rows went, so the selection can be shifted by that count.
				int nDeleItems = removeItem(which);
				computeIndex();
				reorder();
				notifyDataSetChanged();

				// mettre a jour la seance courante
				if (mCurrentSeancePosition >= which)
				{
					if (mCurrentSeancePosition != 1)
						mCurrentSeancePosition -= nDeleItems;
					if (mSeancesList.size() != 0)
					{
						mListSeances.performItemClick(null, mCurrentSeancePosition, 0);
						mListSeances.setSelection(mCurrentSeancePosition);
						}
					}
				
				// With no rows left, the selection is cleared and the exercise list is reloaded
				// from a new empty SeanceExerciceInfos, as at creation.
				if (mSeancesList.size() == 0)
				{
					mCurrentSeancePosition = -1;
					// mettre a jour la liste des exercices
					mExercicesAdapter = new ExercicesAdapter(getActivity(), mExerciceDataSource.getAllExerciceSeance(new SeanceExerciceInfos(), mIDPatient));
					mListExercices.setAdapter(mExercicesAdapter);
					}
				}
			}

		//----------- recalculer l'index des seances ----------
		
		public void computeIndex()
		{
			// Numbers non-section rows from 1 in list order and stores the count in mNBExercices;
			// sections keep their mRealIndex. For [section, A, B, section, C] this gives A=1, B=2,
			// C=3 and a count of 3.
			long realIndex = 1;
			for (int i = 0 ; i < mSeancesList.size() ; ++i)
			{
				SeanceExerciceInfos exercice = mSeancesList.get(i);
				if (exercice.IsSection() == false)
					exercice.mRealIndex = realIndex++;
				}
			
			mNBExercices = realIndex - 1;
			}

		//----------- remettre a jour les positions -----------------
		
		public void reorder()
		{
			// Gives consecutive positions from 0 to sessions that are neither done nor sections,
			// and saves each one. Done sessions and sections are neither renumbered nor saved. For
			// [done D, section, A, B] this gives A=0 and B=1.
			long position = 0;
			for (int i = 0 ; i < mSeancesList.size() ; ++i)
			{
				SeanceExerciceInfos exercice = mSeancesList.get(i);
				if (exercice.mDone == false && exercice.IsSection() == false)
				{
					exercice.mPosition = position++;
					mSeanceDataSource.saveSeance(exercice);
					}
				}
			}

	    @Override
	    public int getViewTypeCount()
	    {
	        return TYPE_MAX_COUNT;
	    }

	    //----------------------------------
		//	SeancesListAdapter methods
		//----------------------------------

		@Override
		public int getCount()
		{
			return mSeancesList.size();
			}

		@Override
		public Object getItem(int i)
		{
			// Returns null for an index past the end; the new-exercise action checks for that
			// null.
			if (i >= mSeancesList.size())
				return null;
			
			return mSeancesList.get(i);
			}

		@Override
		public long getItemId(int i)
		{
			// The row's database ID, which the new-exercise action uses as the session ID.
			return mSeancesList.get(i).mID;
			}

		//----------- obtenir un item par son id -----------------
		
		public int getItemPositionByObjectId(long i)
		{
			// Linear search by session ID; returns -1 when no row has that ID.
			for (int j = 0 ; j < mSeancesList.size() ; ++j)
				if (mSeancesList.get(j).mID == i)
					return j;
			
			return -1;
			}
		
		public int removeItem(int i)
		{
			// supprimer l'item courant et peut etre la section qui suit
			int nDeleItems = 0;
			// Removes the row, then any section left at the end of the list, then the last row if
			// it is alone, counting each removal. Removing A from [section, A] leaves [section],
			// whose trailing section goes too, so 2 rows are removed. Removing a lone last row
			// also resets mCurrentSeancePosition to -1.
			mSeancesList.remove(i);
			++nDeleItems;
			
			if (mSeancesList.get(mSeancesList.size() - 1).IsSection() == true)
			{
				mSeancesList.remove(mSeancesList.size() - 1);
				++nDeleItems;
				}
			
			// si un seul item reste dans la liste, le supprimer
			if (mSeancesList.size() == 1)
			{
				mSeancesList.remove(0);
				mCurrentSeancePosition = -1;
				++nDeleItems;
				}
			
			return nDeleItems;
			}

		public void insertItem(SeanceExerciceInfos item, int i)
		{
			mSeancesList.add(i, item);
			}

		public void AddItem(SeanceExerciceInfos item)
		{
			// si la liste est vide ou la derniere seance est faite,
			// ajouter une section
			if (mSeancesList.size() == 0 || mSeancesList.get(mSeancesList.size() - 1).mDone == true)
				mSeancesList.add(new SeanceExerciceInfosSection(false));
			
			mSeancesList.add(item);
			
			computeIndex();
			reorder();
			}
		
	    //----------------------------------
		//	getView
		//----------------------------------
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// formatter la vue reduite de l'item
			return mSeancesList.get(position).FormatViewReduced(convertView, inflater, Long.toString(mSeancesList.get(position).mRealIndex) + "/" + mNBExercices);
			}
		}

	//-----------------------------------------------
	//	classe ExercicesAdapter
	//-----------------------------------------------

	class ExercicesAdapter			extends BaseAdapter
									implements DropListener,
												RemoveListener
	{
	    private static final int TYPE_MAX_COUNT = 2;
		private LayoutInflater inflater = null;
		Context context;
		public ArrayList<ExerciceInfos> mExercicesList;

		/**
		 * Holds the selected session's exercises; a new instance is built on each session change.
		 * It handles drag and swipe for mListExercices and saves positions and deletions at once.
		 */
		public ExercicesAdapter(Context context, ArrayList<ExerciceInfos> ExercicesList)
		{
			this.context = context;
			mExercicesList = ExercicesList;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			}

		//----------------------------------
		//	drag and drop items
		//----------------------------------
		
		@Override 
		public void drop(int from, int to)
		{
			// A move rewrites the position of every exercise, 0 to n-1, through reorder, not just
			// the moved one.
			if (from != to)
			{
				ExerciceInfos item = (ExerciceInfos) getItem(from);
				removeItem(from);
				insertItem(item, to);
				notifyDataSetChanged();

				reorder();
				}
			}

		//----------------------------------
		//	events swiping on items
		//----------------------------------

		@Override 
		public void remove(int which)
		{
			// The database delete comes first. The row leaves the list, and the total duration is
			// refreshed, only on success.
			if (mExerciceDataSource.deleteExercice((ExerciceInfos) getItem(which)) == true)
			{
				removeItem(which);
				notifyDataSetChanged();
				updateDuration();
				}
			}

		//----------- remettre a jour les positions -----------------
		
		public void reorder()
		{
			// Positions follow list order from 0 and each exercise is saved: moving the third of
			// three to the top gives it 0 and the other two 1 and 2.
			long position = 0;
			for (int i = 0 ; i < mExercicesList.size() ; ++i)
			{
				ExerciceInfos exercice = mExercicesList.get(i);
				exercice.mPosition = position++;
				mExerciceDataSource.SaveExerciceToDB(exercice);
				}
			}

	    @Override
	    public int getViewTypeCount()
	    {
	        return TYPE_MAX_COUNT;
	    }

	    @Override
	    public int getItemViewType(int position)
	    {
	        // The row type comes from the exercise, so recycled views match their layout;
	        // getViewTypeCount reports 2 types.
	        return mExercicesList.get(position).getViewType();
	    }

	    //----------------------------------
		//	ExercicesAdapter methods
		//----------------------------------

		@Override
		public int getCount()
		{
			return mExercicesList.size();
			}

		@Override
		public Object getItem(int i)
		{
			return mExercicesList.get(i);
			}

		@Override
		public long getItemId(int i)
		{
			// The list position serves as the row ID here.
			return i;
			}

		public void removeItem(int i)
		{
			mExercicesList.remove(i);
			}

		public void insertItem(ExerciceInfos item, int i)
		{
			mExercicesList.add(i, item);
			}

		public long getPositionLastItem()
		{
			// Needs a non-empty list; the new-exercise action checks getCount first.
			return mExercicesList.get(mExercicesList.size() - 1).mPosition;
			}

		public void AddItem(ExerciceInfos item)
		{
			mExercicesList.add(item);
			}

		public long getTotalDuration()
		{
			// Sum of mTotalDuration over all exercises; an empty session gives 0.
			long totalDuration = 0;
			for (int i = 0 ; i < mExercicesList.size() ; ++i)
				totalDuration += mExercicesList.get(i).mTotalDuration;
			return totalDuration;
			}
		
	    //----------------------------------
		//	getView
		//----------------------------------
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The layout depends on the outer mbCurrentSeanceDone: done sessions use
			// FormatViewSeanceDone and the others use FormatViewSeanceTodo.
			return (mbCurrentSeanceDone == true ? mExercicesList.get(position).FormatViewSeanceDone(convertView, inflater) : mExercicesList.get(position).FormatViewSeanceTodo(convertView, inflater));
			}
		}
}
