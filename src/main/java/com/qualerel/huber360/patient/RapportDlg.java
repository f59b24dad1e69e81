/*
 * Builds a report from the bilan, questionnaire and anamnese IDs held in RapportPanier, together
 * with the image files in the progression directory. The dialog shows the date of each selected
 * record. Its delete buttons clear an entry both locally and in RapportPanier. The file list can
 * be reordered or have entries removed through a drag-sort list. Pressing generate shows a
 * progress dialog and runs PdfComposer on a worker thread with the IDs, the photo checkbox, the
 * comment text and the file list in its current order. The worker posts its result to mHandler,
 * which runs on the main thread, dismisses the progress dialog and tells the target fragment
 * whether generation succeeded.
 */
package com.qualerel.huber360.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.bilan.PdfComposer;
import com.qualerel.huber360.db.AnamneseDataSource;
import com.qualerel.huber360.db.AnamneseInfos;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BilanInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.QuestionnaireDataSource;
import com.qualerel.huber360.db.QuestionnaireInfos;
import com.qualerel.huber360.util.StringHelper;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;

public class RapportDlg extends DialogFragment {

	public RapportDlg() {
	}

	public interface RapportDlgListener {
		void onFinishRapportDlg(boolean bGenerate);
	}

	private RapportDlgListener callback;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// setTargetFragment must be called before creation. onFinishRapportDlg is called on
			// cancel and again when generation finishes.
			this.callback = (RapportDlgListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Calling Fragment must implement RapportDlgListener");
		}

	}

	private long mIDPatient;
	/**
	 * For each of these three IDs, 0 means the item is left out of the report.
	 */
	private long mIDBilan = 0;
	private long mIDQuest = 0;
	private long mIDAnamnese = 0;
	/**
	 * The same list instance is handed to FilesAdapter and to PdfComposer, so drags and removals
	 * in the view change the order and content of the report.
	 */
	protected ArrayList<File> mListFile = new ArrayList<File>();


	CheckBox mChkPhoto;
	private EditText mCommentairesEditText;

	protected ProgressDialog mProgressDialog;

	private TextView mAnamneseText;
	private TextView mBilanText;
	private TextView mQuestText;

	private DragSortListView mListFilesView;
	private FilesAdapter mFilesAdapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction

		Bundle b = this.getArguments();
		mIDPatient = b.getLong("PatientID");

		// The IDs are read from the shared singleton each time the dialog is built. Selections
		// made elsewhere in the app are therefore picked up here.
		mIDBilan = RapportPanier.getInstance().mIDBilan;
		mIDQuest = RapportPanier.getInstance().mIDQuestionnaire;
		mIDAnamnese = RapportPanier.getInstance().mIDAnamnese;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.rapport_rapport));
		// Add action buttons
		builder.setPositiveButton(getString(R.string.rapport_generer),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						GeneratePDF();
					}
				})
				.setNegativeButton(getString(R.string.commun_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								callback.onFinishRapportDlg(false);
							}
						});

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Set dialog layout
		View v = inflater.inflate(R.layout.patient_fragment_rapport_dlg, null);

		mChkPhoto = (CheckBox) v.findViewById(R.id.chkPatientPhoto);

		// The date text and delete button of a section are wired only when its ID is nonzero.
		// Otherwise the layout's own content stays visible.
		if (mIDAnamnese != 0) {
			AnamneseDataSource anamneseDataSource = new AnamneseDataSource(
					getActivity());
			AnamneseInfos anamnese = anamneseDataSource
					.getAnamnese(mIDAnamnese);
			mAnamneseText = (TextView) v
					.findViewById(R.id.textAnamneseDate);
			if (anamnese != null) {
				mAnamneseText.setText(StringHelper
						.FormatStringDateTime(anamnese.mDateTime));
			} else {
				// When the record can no longer be loaded, only the local ID is reset, so 0 goes
				// to PdfComposer. RapportPanier still holds the old ID.
				mIDAnamnese = 0;
			}
			ImageButton imageButton = (ImageButton) v
					.findViewById(R.id.deleteAnamnese);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the singleton as well keeps the item out of later reports, not just
					// this one.
					RapportDlg.this.mIDAnamnese = 0;
					RapportPanier.getInstance().mIDAnamnese = 0;
					RapportDlg.this.mAnamneseText
							.setText((R.string.commun_no_records_found));
				}
			});
		}
		if (mIDBilan != 0) {
			BilanDataSource bilanDataSource = new BilanDataSource(getActivity());
			BilanInfos bilan = bilanDataSource.getBilan(mIDBilan);
			mBilanText = (TextView) v.findViewById(R.id.textBilanDate);
			if (bilan != null) {
				mBilanText.setText(StringHelper.FormatStringDateTime(bilan.mDateTime));
				} 
			else {mIDBilan = 0;}
			ImageButton imageButton = (ImageButton) v
					.findViewById(R.id.deleteBilan);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RapportDlg.this.mIDBilan = 0;
					RapportPanier.getInstance().mIDBilan = 0;
					RapportDlg.this.mBilanText
							.setText((R.string.commun_no_records_found));
				}
			});
		}
		if (mIDQuest != 0) {
			QuestionnaireDataSource questDataSource = new QuestionnaireDataSource(
					getActivity());
			QuestionnaireInfos quest = questDataSource.getQuestionnaire(mIDQuest);
			mQuestText = (TextView) v
					.findViewById(R.id.textQuestionnaireDate);
			if (quest != null) {
				mQuestText.setText(StringHelper.FormatStringDateTime(quest.mDateTime));
				} else {mIDQuest = 0;}
			ImageButton imageButton = (ImageButton) v
					.findViewById(R.id.deleteQuestionnaire);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RapportDlg.this.mIDQuest = 0;
					RapportPanier.getInstance().mIDQuestionnaire = 0;
					RapportDlg.this.mQuestText
							.setText((R.string.commun_no_records_found));
				}
			});
		}

		mCommentairesEditText = (EditText) v
				.findViewById(R.id.editTextCommentaires);

		File progressionDir = new File(FileDataBaseMgr.getInstance()
				.getProgressionDir());
		// The existence check avoids iterating a null array for a missing directory. Files are
		// added in the order File.listFiles returns them, which has no defined sort.
		if (progressionDir.exists()) {
			File[] listFile = progressionDir.listFiles();
			for (File file : listFile) {
				mListFile.add(file);
			}
		}
		mListFilesView = (DragSortListView) v.findViewById(R.id.listFiles);
		mFilesAdapter = new FilesAdapter(getActivity(), mListFile);
		mListFilesView.setAdapter(mFilesAdapter);
		mListFilesView.setEmptyView(v.findViewById(R.id.emptyFiles));

		setCancelable(false);
		builder.setView(v);

		// Create the AlertDialog object
		return builder.create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the dialog opens, even though it contains the
		// comment field.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return container;
	}

	private void GeneratePDF() {

		// The progress dialog is indeterminate and cannot be cancelled. Only mHandler dismisses
		// it, on MSG_OK or MSG_KO.
		mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.bilan_generation_pdf),
				getString(R.string.commun_please_wait), true);

		// The dialog is dismissed once this click returns, which detaches this fragment: the
		// worker keeps the activity taken here.
		final Activity activity = getActivity();

		// Fire off a thread to do some work that we shouldn't do directly in
		// the UI thread
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String progressBarData = "Doing long operation 1...";
				Message msg = mHandler.obtainMessage(MSG_IND, progressBarData);
				mHandler.sendMessage(msg);

				// The photo flag, the comment text and mListFile are captured in their state at
				// the moment generation starts.
				PdfComposer pdfWriter = new PdfComposer(activity, mIDPatient, mIDBilan, mIDQuest,  mIDAnamnese, mChkPhoto.isChecked(), mCommentairesEditText.getText().toString(), mListFile);
				// generatePdf returning false becomes MSG_KO and true becomes MSG_OK. Each outcome
				// sends exactly one final message.
				if (!pdfWriter.generatePdf()) {
					msg = mHandler.obtainMessage(MSG_KO,
							"error while parsing the file status:");
					mHandler.sendMessage(msg);
				} else {
					msg = mHandler.obtainMessage(MSG_OK, "Ok:");
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();

	}

	/**
	 * Message codes shared by the worker thread and mHandler.
	 */
	public static final int MSG_OK = 0;
	public static final int MSG_KO = 1;
	public static final int MSG_IND = 2;

	/**
	 * Built with no Looper argument, this Handler binds to the thread that creates the fragment.
	 * handleMessage therefore runs on the UI thread, where dialogs and toasts may be touched.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_OK:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				callback.onFinishRapportDlg(true);
				break;

			case MSG_KO:
				String error = (String) msg.obj;
				// Uses the application context, which stays valid after this fragment has been
				// detached.
				Toast.makeText(Huber360Application.getContext(),"Error", Toast.LENGTH_LONG).show();
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				callback.onFinishRapportDlg(false);
				break;
			}
		}
	};
	
	/**
	 * Backs the drag-sort list with mListFile itself. A drop moves an entry; a remove also deletes
	 * the file from disk.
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
			// A move is a remove followed by an insert at the target index. For example, drop(0,
			// 2) on [a, b, c] gives [b, c] and then [b, c, a].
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
				// Deleting the file removes it from the progression directory, so later dialogs
				// and RapportPanier.isEmpty no longer see it.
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
			// The ID is the position, so IDs are not stable across reorders.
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
			// Every ".png" is stripped. For example, "custom_abc.png" becomes "abc" and is shown
			// as is with the subtitle hidden. Other names are looked up through StringHelper.
			String strName = file.getName().replace(".png", "");
			boolean bCustomFile = false;

			if (strName.contains("custom_")) {
				bCustomFile = true;
				strName = strName.replace("custom_", "");
			}

			// A new row is inflated on each call; convertView is not reused.
			View vi = inflater.inflate(R.layout.patient_layout_liste_files_item, null);
			vi.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView exerciceName = (TextView) vi.findViewById(R.id.exerciceName); 
			if (!bCustomFile)
				exerciceName.setText(StringHelper.getEnsembleName(strName));
			else
				exerciceName.setText(strName);

			TextView exerciceSubName = (TextView) vi.findViewById(R.id.exerciceSubName);
			if (!bCustomFile)
				exerciceSubName.setText(StringHelper.getExerciceName(strName));
			else
				exerciceSubName.setVisibility(View.INVISIBLE);

			return vi;
		}

	}

}
