/*
 * Shows one patient's questionnaires as a list of formatted dates and opens QuestionnaireDlg to
 * edit a tapped row or to create a new one from the options menu. A long press offers two actions:
 * storing the row's id in RapportPanier, or deleting the row. The patient id comes from the
 * fragment arguments. onCreateView must run first, since it builds the data source, list and
 * adapter that every other method uses. The dialog gets this fragment as its target, and
 * onFinishQuestionnaireDlg rebuilds the list from a fresh cursor only when the dialog reports a
 * save.
 */
package com.qualerel.huber360.patient;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.QuestionnaireDataSource;
import com.qualerel.huber360.util.StringHelper;

import java.util.Date;

public class PatientQuestionnairesFragment extends Fragment implements QuestionnaireDlg.QuestionnaireDlgListener
{
	private QuestionnaireDataSource mQuestionnaireDataSource;
	private long					mIDPatient;
	private ListView 				mListQuestionnaires;
	private QuestionnairesCursorAdapter 	mQuestCursorAdapter;
	/**
	 * Holds this fragment so the anonymous click listener can pass it as the dialog's target,
	 * since inside the listener "this" is the listener.
	 */
	private Fragment mReference;
	
	@Override
	public View onCreateView(LayoutInflater 	 	inflater,
							 ViewGroup 	 		container,
							 Bundle 	 		savedInstanceState) 
	{
		mReference = this;
		this.setHasOptionsMenu(true);
		
		// The fragment must be created with an arguments Bundle holding "PatientID", or
		// getArguments() returns null here.
		mIDPatient = getArguments().getLong("PatientID"); 
		View vue = inflater.inflate(R.layout.patient_fragment_questionnaires, container, false);
		mListQuestionnaires = (ListView)vue.findViewById(R.id.listQuestionnaires);
		mQuestionnaireDataSource = new QuestionnaireDataSource(getActivity());
		mListQuestionnaires.setEmptyView(vue.findViewById(R.id.emptyQuestionnaires));
		// Without this registration, a long press would never reach onCreateContextMenu or
		// onContextItemSelected.
		registerForContextMenu(mListQuestionnaires);
		// Flags 0 give neither auto-requery nor a content observer, so database changes never show
		// up on their own; refreshList has to be called after each change.
		mQuestCursorAdapter = new QuestionnairesCursorAdapter(	getActivity(), 
																R.layout.patient_layout_liste_questionnaires_item, 
																mQuestionnaireDataSource.getAllQuestionnairesPatient(mIDPatient),
																0);
		mListQuestionnaires.setAdapter(mQuestCursorAdapter);
		mListQuestionnaires.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// For a CursorAdapter, getItem moves the shared cursor to the row and returns it,
				// so the isAfterLast check guards against a position past the last row.
				Cursor cursor = (Cursor) mQuestCursorAdapter.getItem(position);
			    if (!cursor.isAfterLast())
			    {
			    	long IDQuest = cursor.getLong(cursor.getColumnIndex("_id"));
			    	// Ouverture de la fenetre questionnaire
			    	FragmentManager fm = getFragmentManager();
			    	QuestionnaireDlg  scoreDlg = new QuestionnaireDlg();
			    	Bundle bundle = new Bundle();
			    	bundle.putLong("QuestionnaireID", IDQuest);
			    	bundle.putLong("PatientID", mIDPatient);
			    	scoreDlg.setArguments(bundle);
			    	// Setting the target lets the dialog reach back to this fragment; the request
			    	// code 0 is never checked here.
			    	scoreDlg.setTargetFragment(mReference, 0);
			    	scoreDlg.show(fm, "questionnaire_dlg");
	            }
			    
			}
			public void onEvent(EventAppUpdate evt)
			{
			}
		});
		
		return vue;
	}

	@Override
	public void onFinishQuestionnaireDlg(boolean bSauvegarde)
	{
	    // A cancelled dialog leaves the current list and cursor untouched.
	    if (bSauvegarde)
	    {
	    	// Recreation du curseur
	    	this.refreshList();
	    }
	}
	
	/**
	 * Builds a new adapter on a new cursor and closes the old cursor only after the list holds the
	 * new adapter, so the list is never bound to a closed cursor.
	 */
	private void refreshList()
	{
		Cursor oldCursor = mQuestCursorAdapter.getCursor();
		mQuestCursorAdapter = new QuestionnairesCursorAdapter(	getActivity(), 
																R.layout.patient_layout_liste_questionnaires_item, 
																mQuestionnaireDataSource.getAllQuestionnairesPatient(mIDPatient),
																0);
		mListQuestionnaires.setAdapter(mQuestCursorAdapter);
		if (oldCursor != null)
		{
			oldCursor.close();
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// changeCursor(null) closes the adapter's current cursor when the view goes away.
		mQuestCursorAdapter.changeCursor(null);
	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
	    inflater.inflate(R.menu.patient_questionnaire, menu);  
	    super.onCreateOptionsMenu(menu, inflater);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
	    switch (item.getItemId()) 
	    {
	        case R.id.action_new_questionnaire:
    	    {
    			// Ouverture de la fenetre questionnaire
    	    	FragmentManager fm = getFragmentManager();
    	    	QuestionnaireDlg  scoreDlg = new QuestionnaireDlg();
    	    	Bundle bundle = new Bundle();
		    	// Passes 0 instead of a row _id, which is what separates "new questionnaire" from
		    	// the row-click path that passes the tapped row's id.
		    	bundle.putLong("QuestionnaireID", 0);
		    	bundle.putLong("PatientID", mIDPatient);
    	    	scoreDlg.setArguments(bundle);
    	    	scoreDlg.setTargetFragment(mReference, 0);
    	    	scoreDlg.show(fm, "questionnaire_dlg");
	            return true;
    	    }
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);

	    MenuInflater inflater = getActivity().getMenuInflater();
	    inflater.inflate(R.menu.contextuel_patient_questionnaires, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        // The menu info's position is the long-pressed row, valid because the list was registered
        // for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int nPos = info.position;
	    switch (item.getItemId()) 
	    {
	        case R.id.action_questionnaire_add_pdf:
    	    {
				Cursor cursor = (Cursor) mQuestCursorAdapter.getItem(nPos);
			    if (!cursor.isAfterLast())
			    {
			    	long IDQuestionnaire = cursor.getLong(cursor.getColumnIndex("_id"));
			    	// Only records the id on the RapportPanier singleton; the list is not changed.
			    	RapportPanier.getInstance().mIDQuestionnaire = IDQuestionnaire;
	            }
	            return true;
    	    }
	        case R.id.action_questionnaire_delete:
    	    {
				Cursor cursor = (Cursor) mQuestCursorAdapter.getItem(nPos);
				
			    if (!cursor.isAfterLast())
			    {
			    	long IDQuestionnaire = cursor.getLong(cursor.getColumnIndex("_id"));
					mQuestionnaireDataSource.deleteQuestionnaire(IDQuestionnaire);
					// The adapter does not observe the database, so without this refresh the
					// deleted row would stay visible.
					this.refreshList();
	            }
	            return true;
    	    }
	        default:
	            return super.onContextItemSelected(item);
	    }
	}

	public class QuestionnairesCursorAdapter extends ResourceCursorAdapter 
	{
	    public QuestionnairesCursorAdapter(Context context, int layout, Cursor c, int flags) 
	    {
	        super(context, layout, c, flags);
	    }

	    @Override
	    public void bindView(View view, Context context, Cursor cursor) 
	    {
	        // Recuperation des references sur les controles
	        TextView name = (TextView) view.findViewById(R.id.questionnaireName);
	        
	        // The "DateTime" column is stored as a string; it is parsed to a Date and then
	        // reformatted for display.
	        Date dateTime = StringHelper.ParseDateTime(cursor.getString(cursor.getColumnIndex("DateTime")));
	        
	        // Remplissage des colonnes
	        name.setText(StringHelper.FormatStringDateTime(dateTime));
	    }
	}

}
