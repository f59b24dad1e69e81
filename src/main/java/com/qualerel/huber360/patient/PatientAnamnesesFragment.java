/*
 * Shows a patient's anamneses as a list of dates and lets the user open, create, delete or queue
 * one for a report. onCreateView reads the patient id from the "PatientID" argument, queries
 * AnamneseDataSource and binds the resulting cursor through the inner adapter. Taps and the
 * new-anamnesis menu action post an EventAppRequestAfficherAnamnese with the patient and anamnesis
 * ids on the default EventBus, so whichever subscriber handles it does the navigation. The context
 * menu either stores the row's id in the RapportPanier singleton or, after a confirmation dialog,
 * deletes the row and rebuilds the adapter from a fresh query, and onDestroyView releases the
 * cursor.
 */
package com.qualerel.huber360.patient;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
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
import com.qualerel.huber360.communication.EventAppRequestAfficherAnamnese;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.AnamneseDataSource;
import com.qualerel.huber360.util.StringHelper;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class PatientAnamnesesFragment extends Fragment
{
    /**
     * Patient whose anamneses are listed; set once in onCreateView and used for every query,
     * insertion and posted event.
     */
    private long mIDPatient;
    private AnamneseDataSource mAnamneseDataSource;
    private ListView mListAnamneses;
    /**
     * Replaced by a new instance after each deletion, so the listeners read this field at click
     * time instead of keeping their own reference.
     */
    private AnamnesesCursorAdapter mAnamneseCursorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this, onCreateOptionsMenu is not called and the new-anamnesis action does not
        // appear.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // getArguments() must carry "PatientID"; a missing bundle throws here, while a missing key
        // gives 0.
        mIDPatient = bundle.getLong("PatientID");

        View view = inflater.inflate(R.layout.patient_fragment_anamneses, container, false);
        mListAnamneses = (ListView) view.findViewById(R.id.listAnamneses);
        mAnamneseDataSource = new AnamneseDataSource(getActivity());
        mListAnamneses.setEmptyView(view.findViewById(R.id.emptyAnamneses));
        // A long press on a row then opens the menu inflated in onCreateContextMenu.
        registerForContextMenu(mListAnamneses);
        // The query's cursor must expose "_id", which CursorAdapter requires, and "DateTime",
        // which bindView reads.
        mAnamneseCursorAdapter = new AnamnesesCursorAdapter(getActivity(), R.layout.patient_layout_liste_questionnaires_item, mAnamneseDataSource.getAllAnamnesesPatient(mIDPatient), 0);
        mListAnamneses.setAdapter(mAnamneseCursorAdapter);
        mListAnamneses.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // getItem moves the adapter's single shared cursor to the tapped position and
                // returns it, so the id below comes from that row.
                Cursor cursor = (Cursor) mAnamneseCursorAdapter.getItem(position);
                if (!cursor.isAfterLast())
                {
                    long IDAnamnese = cursor.getLong(cursor.getColumnIndex("_id"));

                    // The listener registers itself only around the post; its empty
                    // onEvent(EventAppUpdate) gives EventBus a subscriber method to find during
                    // register.
                    EventBus.getDefault().register(this);
                    EventBus.getDefault().post(new EventAppRequestAfficherAnamnese(mIDPatient, IDAnamnese));
                    EventBus.getDefault().unregister(this);
                }
            }

            public void onEvent(EventAppUpdate evt)
            {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (mAnamneseCursorAdapter != null)
        {
            // changeCursor closes the current cursor and leaves the adapter empty, so the query
            // result is not held after the view is gone.
            mAnamneseCursorAdapter.changeCursor(null);
        }
    }

    /**
     * Empty subscriber method, present so the register calls in onOptionsItemSelected find a
     * handler on this fragment.
     */
    public void onEvent(EventAppUpdate evt)
    {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.patient_anamneses, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_new_anamnese:
                // addAnamnese returns the new row id; 0 is treated as failure, in which case
                // nothing is posted but the item still counts as handled.
                long IDNewAnamnese = mAnamneseDataSource.addAnamnese(mIDPatient);
                if (0 != IDNewAnamnese)
                {
                    EventBus.getDefault().register(this);
                    EventBus.getDefault().post(new EventAppRequestAfficherAnamnese(mIDPatient, IDNewAnamnese));
                    EventBus.getDefault().unregister(this);
                }
                return true;
            // Unknown items fall out of the switch to the superclass handler.
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.contextuel_patient_anamneses, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Final because the dialog's OK listener reads it later, after this method has returned.
        final int nPos = info.position;

        switch (item.getItemId())
        {
            case R.id.action_anamnese_add_pdf:
                Cursor cursor = (Cursor) mAnamneseCursorAdapter.getItem(nPos);
                if (!cursor.isAfterLast())
                {
                    long IDAnamnese = cursor.getLong(cursor.getColumnIndex("_id"));
                    // RapportPanier holds one anamnesis id, so queuing another replaces the
                    // previous choice.
                    RapportPanier.getInstance().mIDAnamnese = IDAnamnese;
                }
                return true;

            case R.id.action_anamnese_delete:
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.anamnese_supprimer))
                        .setMessage(getString(R.string.anamnese_supprimer_question))
                        .setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // The shared cursor is repositioned when OK is pressed, because
                                // other rows may have been bound since the menu opened.
                                Cursor cursor = (Cursor) mAnamneseCursorAdapter.getItem(nPos);
                                if (!cursor.isAfterLast())
                                {
                                    long IDAnamnese = cursor.getLong(cursor.getColumnIndex("_id"));
                                    // Only on a successful delete is the list rebuilt from a new
                                    // query; the cursor of the replaced adapter is then closed,
                                    // while a failed delete leaves the list and cursor unchanged.
                                    if (mAnamneseDataSource.deleteAnamnese(IDAnamnese))
                                    {
                                        mAnamneseCursorAdapter = new AnamnesesCursorAdapter(getActivity(), R.layout.patient_layout_liste_questionnaires_item, mAnamneseDataSource.getAllAnamnesesPatient(mIDPatient), 0);
                                        mListAnamneses.setAdapter(mAnamneseCursorAdapter);
                                        cursor.close();
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Do nothing.
                            }
                        }).show();

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Fills each row's only text view with the row's DateTime column, parsed and reformatted by
     * StringHelper.
     */
    public class AnamnesesCursorAdapter extends ResourceCursorAdapter
    {

        public AnamnesesCursorAdapter(Context context, int layout, Cursor c, int flags)
        {
            super(context, layout, c, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            TextView name = (TextView) view.findViewById(R.id.questionnaireName);
            Date dateTime = StringHelper.ParseDateTime(cursor.getString(cursor.getColumnIndex("DateTime")));
            name.setText(StringHelper.FormatStringDateTime(dateTime));
        }
    }
}
