/*
 * Screen listing every kine record from KineDataSource, with each row showing its photo and first
 * name then last name. A row tap or the new-kine menu action opens KineDlg with this fragment as
 * target and the row id, or 0, as "KineID". When the dialog reports a save, refreshList queries a
 * fresh cursor and swaps adapters. A long press offers setting that kine as the default in
 * PatientDataSource, or deleting it and refreshing. Row photos are read from the path
 * FileDataBaseMgr builds for each id, with a default drawable when no file exists.
 */
package com.qualerel.huber360.kine;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.KineDataSource;
import com.qualerel.huber360.db.PatientDataSource;

import java.io.File;

public class KineFragment extends Fragment implements KineDlg.KineDlgListener {

	/**
	 * Binds rows from a cursor that must supply _id, Prenom and Nom columns.
	 */
	public class KineCursorAdapter extends ResourceCursorAdapter {

		public KineCursorAdapter(Context context, int layout, Cursor c,
				int flags) {
			super(context, layout, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			ImageView image = (ImageView) view.findViewById(R.id.kinePicture);
			SetContactImage(image,
					cursor.getLong(cursor.getColumnIndex("_id")));

			TextView name = (TextView) view.findViewById(R.id.kineName);
			// Shows Prenom before Nom, the reverse of the Nom Prenom order in the dialog header.
			name.setText(cursor.getString(cursor
					.getColumnIndex("Prenom"))
					+ " "
					+ cursor.getString(cursor
							.getColumnIndex("Nom")));
		}
	}

	private ListView mListKines;
	private KineCursorAdapter mKineCursorAdapter;
	private KineDataSource mKineDataSource;
	/**
	 * Holds this fragment so the anonymous click listener can pass it to setTargetFragment; inside
	 * the listener, this would mean the listener itself.
	 */
	private Fragment mReference;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mReference = this;

		// Without this, onCreateOptionsMenu is not called and the new-kine action is absent.
		setHasOptionsMenu(true);

		final ActionBar actionBar = getActivity().getActionBar();
		// Switches the action bar to standard mode and drops every existing tab. This screen adds none.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.removeAllTabs();

		View view = inflater.inflate(R.layout.kine_fragment, container, false);

		mListKines = (ListView) view.findViewById(R.id.listKines);
		mKineDataSource = new KineDataSource(getActivity());

		mListKines.setEmptyView(view.findViewById(R.id.emptyKines));
		// Enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(mListKines);
		// Flags 0 registers no content observer, so data changes show up only through refreshList.
		mKineCursorAdapter = new KineCursorAdapter(getActivity(),
				R.layout.kine_layout_liste_kines_item,
				mKineDataSource.getAllKine(), 0);
		mListKines.setAdapter(mKineCursorAdapter);

		mListKines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// getItem returns the adapter's cursor moved to that position; the isAfterLast
				// check skips a position past the last row.
				Cursor cursor = (Cursor) mKineCursorAdapter.getItem(position);
				if (!cursor.isAfterLast()) {
					final long IDKine = cursor.getLong(cursor
							.getColumnIndex("_id"));
					FragmentManager fm = getFragmentManager();
					KineDlg kineDlg = new KineDlg();

					Bundle bundle = new Bundle();
					bundle.putLong("KineID", IDKine);
					kineDlg.setArguments(bundle);

					// KineDlg casts its target to KineDlgListener, so results return to
					// onFinishKineDlg here.
					kineDlg.setTargetFragment(mReference, 0);
					kineDlg.show(fm, "kine_dlg");
				}
			}
		});
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.kine, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only unknown item ids fall through to the superclass; the new-kine action is reported as
		// handled.
		boolean bHandled = true;

		switch (item.getItemId()) {

		case R.id.action_new_kine:

			FragmentManager fm = getFragmentManager();
			KineDlg kineDlg = new KineDlg();

			// 0 means a new kine
			Bundle bundle = new Bundle();
			bundle.putLong("KineID", 0L);

			kineDlg.setArguments(bundle);
			kineDlg.setTargetFragment(mReference, 0);
			kineDlg.show(fm, "kine_dlg");

			break;

		default:
			bHandled = super.onOptionsItemSelected(item);
		}
		return bHandled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.contextuel_kine, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bHandled = true;
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Position of the long-pressed row in the adapter, used to move the cursor.
		final int nPos = info.position;
		switch (item.getItemId()) {
		case R.id.action_kine_affecter:
			Cursor cursor = (Cursor) mKineCursorAdapter.getItem(nPos);
			if (!cursor.isAfterLast()) {
				final long IDKine = cursor.getLong(cursor
						.getColumnIndex("_id"));
				
				PatientDataSource patientDatSrc = new PatientDataSource(getActivity());
				// The list is not refreshed, since no kine row changes.
				patientDatSrc.setKineDefault(IDKine);
			}

			break;
		case R.id.action_kine_delete:
			// cursor is the variable declared in the previous case, in scope because all cases
			// share one switch block; it is assigned afresh here.
			cursor = (Cursor) mKineCursorAdapter.getItem(nPos);
			if (!cursor.isAfterLast()) {
				final long IDKine = cursor.getLong(cursor
						.getColumnIndex("_id"));
				mKineDataSource.deleteKine(IDKine);
				refreshList();
			}

			break;
		default:
			bHandled = super.onContextItemSelected(item);
		}
		return bHandled;
	}

	@Override
	public void onFinishKineDlg(boolean bSauvegarde) {

		// A cancelled dialog leaves the list as it is.
		if (bSauvegarde) {
			refreshList();
		}
	}

	private void refreshList() {
		KineCursorAdapter oldAdapter = mKineCursorAdapter;
		mKineCursorAdapter = new KineCursorAdapter(getActivity(),
				R.layout.kine_layout_liste_kines_item,
				mKineDataSource.getAllKine(), 0);
		// The new adapter is installed before the old cursor is closed, so the list is never bound
		// to a closed cursor.
		mListKines.setAdapter(mKineCursorAdapter);
		if (oldAdapter != null) {
			// Closes the previous adapter's cursor.
			oldAdapter.changeCursor(null);
		}
	}

	private void SetContactImage(ImageView imageView, long ID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels; a 512 by 512 file loads as
		// 256 by 256.
		options.inSampleSize = 2;

		FileDataBaseMgr DataBaseMgr = FileDataBaseMgr.getInstance();
		final String strtrPhotoPath = DataBaseMgr.formatKineImagePath(ID);
		File file = new File(strtrPhotoPath);
		if (file.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(strtrPhotoPath, options);
			imageView.setImageBitmap(bm);
		} else
			imageView.setImageResource(R.drawable.kine_default);
	}

}
