/*
 * Lists a patient's assessments (bilans) by date and lets the user open one, queue it for a report
 * or delete it. onCreateView reads "PatientID", queries BilanDataSource and binds the cursor
 * through the inner adapter. A tap posts an EventAppRequestAfficherBilan with the patient and
 * assessment ids on the default EventBus for a subscriber to handle. The context menu either
 * stores the id in the RapportPanier singleton or, after confirmation, deletes the row and
 * replaces the adapter with one built on a fresh query, and onDestroyView releases the adapter's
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventAppRequestAfficherBilan;
import com.qualerel.huber360.communication.EventAppUpdate;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.util.StringHelper;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class PatientBilansFragment extends Fragment
{
    /**
     * Patient whose assessments are listed; read from the arguments and used for every query and
     * posted event.
     */
    private long mIDPatient;
    private BilanDataSource mBilanDataSource;
    private ListView mListBilans;
    /**
     * Replaced after each deletion, so the listeners read this field at click time rather than
     * holding their own reference.
     */
    private BilansCursorAdapter mBilansCursorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        // A missing "PatientID" key gives 0, which selects no matching rows unless a patient has
        // that id.
        mIDPatient = bundle.getLong("PatientID");

        View view = inflater.inflate(R.layout.patient_fragment_bilans, container, false);
        mListBilans = (ListView) view.findViewById(R.id.listBilans);
        mBilanDataSource = new BilanDataSource(getActivity());
        mListBilans.setEmptyView(view.findViewById(R.id.emptyBilans));
        // Long-pressing a row opens the menu inflated in onCreateContextMenu.
        registerForContextMenu(mListBilans);
        // The cursor must contain "_id" for CursorAdapter and "DateTime" for bindView.
        mBilansCursorAdapter = new BilansCursorAdapter(getActivity(), R.layout.patient_layout_liste_bilans_item, mBilanDataSource.getAllBilanPatient(mIDPatient), 0);
        mListBilans.setAdapter(mBilansCursorAdapter);
        mListBilans.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // getItem moves the shared cursor to the tapped row and returns it, so the id is
                // read from that row.
                Cursor cursor = (Cursor) mBilansCursorAdapter.getItem(position);
                if (!cursor.isAfterLast())
                {
                    long IDBilan = cursor.getLong(cursor.getColumnIndex("_id"));

                    // Registered only around the post; the empty onEvent(EventAppUpdate) gives
                    // EventBus a subscriber method to find during register.
                    EventBus.getDefault().register(this);
                    EventBus.getDefault().post(new EventAppRequestAfficherBilan(mIDPatient, IDBilan));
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
        if (mBilansCursorAdapter != null)
        {
            // changeCursor(null) closes the current cursor and empties the adapter once the view
            // is destroyed.
            mBilansCursorAdapter.changeCursor(null);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.contextuel_patient_bilans, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Final so the OK listener can use the position after this method returns.
        final int nPos = info.position;

        switch (item.getItemId())
        {
            case R.id.action_bilan_add_pdf:
                Cursor cursor = (Cursor) mBilansCursorAdapter.getItem(nPos);
                if (!cursor.isAfterLast())
                {
                    long IDBilan = cursor.getLong(cursor.getColumnIndex("_id"));
                    // The basket holds a single assessment id, so this replaces any earlier
                    // choice.
                    RapportPanier.getInstance().mIDBilan = IDBilan;
                }
                return true;

            case R.id.action_bilan_delete:
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.bilan_supprimer))
                        .setMessage(getString(R.string.bilan_supprimer_question))
                        .setPositiveButton(getString(R.string.commun_ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // The shared cursor is repositioned at OK time, since binding
                                // other rows may have moved it.
                                Cursor cursor = (Cursor) mBilansCursorAdapter.getItem(nPos);
                                if (!cursor.isAfterLast())
                                {
                                    long IDBilan = cursor.getLong(cursor.getColumnIndex("_id"));
                                    // The list is rebuilt from a new query whatever deleteBilan
                                    // returns, and the replaced adapter's cursor is then closed.
                                    mBilanDataSource.deleteBilan(IDBilan);
                                    mBilansCursorAdapter = new BilansCursorAdapter(getActivity(), R.layout.patient_layout_liste_bilans_item, mBilanDataSource.getAllBilanPatient(mIDPatient), 0);
                                    mListBilans.setAdapter(mBilansCursorAdapter);
                                    cursor.close();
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
     * Shows each assessment row's DateTime column, parsed and reformatted by StringHelper, in the
     * row's text view.
     */
    public class BilansCursorAdapter extends ResourceCursorAdapter
    {

        public BilansCursorAdapter(Context context, int layout, Cursor c, int flags)
        {
            super(context, layout, c, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            TextView name = (TextView) view.findViewById(R.id.bilanName);
            Date dateTime = StringHelper.ParseDateTime(cursor.getString(cursor.getColumnIndex("DateTime")));
            name.setText(StringHelper.FormatStringDateTime(dateTime));
        }
    }
}
