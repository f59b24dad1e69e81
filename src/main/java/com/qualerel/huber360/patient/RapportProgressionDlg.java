/*
 * Lets the user review the image files in the progression directory before building a progression
 * PDF for the patient in the arguments. The files fill mListFile, which the drag-sort list edits
 * in place. The generate button passes the patient ID and the list, in its current order, to
 * PdfProgressionComposer. Unlike RapportDlg, this dialog has no listener, remains cancelable and
 * runs generation directly in the click handler.
 */
package com.qualerel.huber360.patient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.util.StringHelper;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;

public class RapportProgressionDlg extends DialogFragment {

	private long mIDPatient;
	private FilesAdapter mFilesAdapter;
	private DragSortListView mListFilesView;
	protected ArrayList<File> mListFile = new ArrayList<File>();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction

		Bundle b = this.getArguments();
		// A missing PatientID key yields 0.
		mIDPatient = b.getLong("PatientID");

		File progressionDir = new File(FileDataBaseMgr.getInstance().getProgressionDir());
		File[] listFile = progressionDir.listFiles();
		// listFiles() returns null when the directory does not exist yet
		if (listFile != null) {
			for (File file : listFile) {
				mListFile.add(file);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(getString(R.string.rapport_generer),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Runs on the UI thread inside the click, so the dialog stays until
						// generatePdf returns. The return value is not checked.
						PdfProgressionComposer pdf = new PdfProgressionComposer(mIDPatient, mListFile);
						pdf.generatePdf();
					}
				})
				.setNegativeButton(getString(R.string.commun_cancel),
						new DialogInterface.OnClickListener() {
							// Does nothing besides the automatic dismissal of the dialog.
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Set dialog layout
		View v = inflater.inflate(R.layout.patient_fragment_rapport_progression_dlg, null);

		mListFilesView = (DragSortListView) v.findViewById(R.id.listFiles);
		mFilesAdapter = new FilesAdapter(getActivity(), mListFile);
		mListFilesView.setAdapter(mFilesAdapter);
		mListFilesView.setEmptyView(v.findViewById(R.id.emptyFiles));

		builder.setView(v);

		// Create the AlertDialog object
		return builder.create();
	}

	/**
	 * Same behaviour as RapportDlg.FilesAdapter: a drop reorders mListFile and a remove also
	 * deletes the file from disk.
	 */
	class FilesAdapter extends BaseAdapter implements DragSortListView.DropListener,
			DragSortListView.RemoveListener {
		Context context;
		public ArrayList<File> mFilesList;
		private LayoutInflater inflater = null;

		public FilesAdapter(Context context, ArrayList<File> list) {
			super();
			this.context = context;
			mFilesList = list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void drop(int from, int to) {
			// For example, drop(2, 0) on [a, b, c] removes c and inserts it at index 0, giving [c,
			// a, b].
			if (from != to) {
				File item = (File) getItem(from);
				removeItem(from);
				insertItem(item, to);
				notifyDataSetChanged();
			}

		}

		@Override
		public void remove(int which) {
			File item = (File) getItem(which);
			if (item.exists()) {
				// The file is deleted from the progression directory, so it will not appear in
				// later listings.
				item.delete();
			}
			removeItem(which);
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return mFilesList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFilesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the ID, so IDs change whenever the list is reordered.
			return position;
		}

		public void removeItem(int position) {
			mFilesList.remove(position);
		}

		public void insertItem(File item, int position) {
			mFilesList.add(position, item);
		}

		public void AddItem(File item) {
			mFilesList.add(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			File file = mFilesList.get(position);
			// Every ".png" occurrence is removed, and "custom_" is detected anywhere in the name,
			// not just as a prefix.
			String strName = file.getName().replace(".png", "");
			// As in RapportDlg, a "custom_" file shows its plain name with the subtitle hidden.
			boolean bCustomFile = strName.contains("custom_");

			View vi = inflater.inflate(R.layout.patient_layout_liste_files_item, null);
			vi.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView exerciceName = (TextView) vi.findViewById(R.id.exerciceName);
			exerciceName.setText(bCustomFile ? strName.replace("custom_", "") : StringHelper.getEnsembleName(strName));

			TextView exerciceSubName = (TextView) vi.findViewById(R.id.exerciceSubName);
			// The subtitle is looked up for every file, but INVISIBLE hides it for custom files
			// while still keeping its space in the row.
			exerciceSubName.setText(StringHelper.getExerciceName(strName));
			if (bCustomFile)
				exerciceSubName.setVisibility(View.INVISIBLE);

			return vi;
		}

	}
}
