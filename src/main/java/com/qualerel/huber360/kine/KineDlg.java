/*
 * Dialog that creates or edits one kine record and its photo. The "KineID" argument picks the
 * mode: 0 starts a blank KineInfos, and any other id loads the record from KineDataSource. The
 * fields are copied into the text views, and Save runs updateDatas to copy them back before
 * saveKine. A new record's photo is kept under the id-0 path and renamed to the id the record
 * holds after saving. The target fragment must implement KineDlgListener and is told whether the
 * dialog ended by Save or Cancel, while results returned to this fragment are handed to
 * PhotoCaptureMgr.
 */
package com.qualerel.huber360.kine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.KineDataSource;
import com.qualerel.huber360.db.KineInfos;
import com.qualerel.huber360.util.PhotoCaptureMgr;

import java.io.File;

public class KineDlg extends DialogFragment {

	public interface KineDlgListener {

		void onFinishKineDlg(boolean saved);
	}

	private TextView mKineNomPrenomFiche;
	private TextView mKineNomEdit;
	private TextView mKinePrenomEdit;
	private TextView mKineTitreEdit;
	private TextView mKineAdresseEdit;
	private TextView mKineVilleEdit;
	private TextView mKineCodePostalEdit;
	private TextView mKineTelEdit;
	private TextView mKineTelPortableEdit;
	private TextView mKineEmailEdit;
	private ImageView mJpgView;

	private PhotoCaptureMgr mPhotoMgr;
	private KineDlgListener callback;
	private KineInfos mCurrentKine;
	private KineDataSource mKineDataSource;

	private String mStrTitle;
	/**
	 * 0 means a new record; it is set from the arguments in onCreateDialog and also chooses the
	 * photo path.
	 */
	private long mID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The caller sets this with setTargetFragment; a target of the wrong type fails here
			// with a clearer message.
			callback = (KineDlgListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Calling Fragment must implement KineDlgListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mID = getArguments().getLong("KineID");
		mKineDataSource = new KineDataSource(getActivity());
		if (mID != 0) {
			mCurrentKine = mKineDataSource.getKine(mID);
		} else {
			mCurrentKine = new KineInfos();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(getString(R.string.commun_enregistrer),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						updateDatas();
						// Taken before saveKine, because the rename below reads mCurrentKine.mID
						// after saving as the new record's id.
						final boolean bNew = mCurrentKine.mID == 0 ? true
								: false;
						mKineDataSource.saveKine(mCurrentKine);

						if (bNew) {
							// on renomme le nom donné à la photo qui s'appelle
							// 0.jpg avec l'id du kiné en cours
							File delFile = new File(mPhotoMgr.mStrPhotoPath);
							if (delFile.exists()) {
								File from = new File(mPhotoMgr.mStrPhotoPath);
								// Example: with new id 42, a path ending in 0.jpg drops that text
								// and gains 42.jpg, so .../0.jpg becomes .../42.jpg.
								File to = new File(
										mPhotoMgr.mStrPhotoPath.replace("0.jpg",
												"") + mCurrentKine.mID + ".jpg");
								from.renameTo(to);
							}
						}

						// Reported after saving so the listener's refresh reads the stored row.
						callback.onFinishKineDlg(true);
					}
				});
		builder.setNegativeButton(getString(R.string.commun_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Nothing is saved; a photo taken for a new record stays at the id-0 path
						// until the next new-record dialog removes it.
						callback.onFinishKineDlg(false);
					}
				});

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.kine_fragment_dlg, null);

		mKineNomPrenomFiche = (TextView) v
				.findViewById(R.id.kineNomPrenomFiche);
		if (mID != 0) {
			mKineNomPrenomFiche.setText(mCurrentKine.mNom + " "
					+ mCurrentKine.mPrenom);
		} else {
			mKineNomPrenomFiche.setText(getString(R.string.kine_nouveau));
		}

		mKineNomEdit = (TextView) v.findViewById(R.id.editKineNom);
		mKineNomEdit.setText(mCurrentKine.mNom);

		mKinePrenomEdit = (TextView) v.findViewById(R.id.editKinePrenom);
		mKinePrenomEdit.setText(mCurrentKine.mPrenom);

		mKineTitreEdit = (TextView) v.findViewById(R.id.editKineTitre);
		mKineTitreEdit.setText(mCurrentKine.mTitre);

		mKineAdresseEdit = (TextView) v.findViewById(R.id.editKineAdresse);
		mKineAdresseEdit.setText(mCurrentKine.mAdresse);

		mKineVilleEdit = (TextView) v.findViewById(R.id.editKineVille);
		mKineVilleEdit.setText(mCurrentKine.mVille);

		mKineCodePostalEdit = (TextView) v
				.findViewById(R.id.editKineCodePostal);
		mKineCodePostalEdit.setText(mCurrentKine.mCodePostal);

		mKineTelEdit = (TextView) v.findViewById(R.id.editKineTel);
		mKineTelEdit.setText(mCurrentKine.mTel);

		mKineTelPortableEdit = (TextView) v
				.findViewById(R.id.editKineTelPortable);
		mKineTelPortableEdit.setText(mCurrentKine.mTelPortable);

		mKineEmailEdit = (TextView) v.findViewById(R.id.editKineEmail);
		mKineEmailEdit.setText(mCurrentKine.mEmail);

		// gestion de la photo du kiné
		mJpgView = (ImageView) v.findViewById(R.id.kinePictureFiche);
		// Given this fragment and the image view; results delivered to onActivityResult below are
		// forwarded to it.
		mPhotoMgr = new PhotoCaptureMgr(this, mID, mJpgView, 256, 256);
		mPhotoMgr.setStrategy(mPhotoMgr.new CaptureStrategyKine());

		if (mID != 0) {
			mPhotoMgr.SetContactImage();
		} else {
			// For a new record the path is the id-0 one; a file left there by an earlier unsaved
			// dialog is removed so this record does not take it over.
			File delFile = new File(mPhotoMgr.mStrPhotoPath);
			if (delFile.exists()) {
				delFile.delete();
			}
		}

		final ImageButton btn = (ImageButton) v
				.findViewById(R.id.btnContactPhoto);
		btn.setFocusable(true);
		btn.requestFocus();
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPhotoMgr.startCapture();
			}
		});

		ImageButton imageFileBtn = (ImageButton) v
				.findViewById(R.id.btnFileEtapePhoto);
		imageFileBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mPhotoMgr.cropPictureFile();
			}
		});

		ImageButton imageDelBtn = (ImageButton) v
				.findViewById(R.id.btnDeleteEtapePhoto);
		imageDelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FileDataBaseMgr DataBaseMgr = FileDataBaseMgr.getInstance();
				// Uses the dialog's id, so for a new record this removes the id-0 photo; the view
				// resets to the default image only when the delete succeeds.
				final String strtrPhotoPath = DataBaseMgr
						.formatKineImagePath(mID);
				File file = new File(strtrPhotoPath);
				if (file.exists()) {
					boolean deleted = file.delete();
					if (deleted) {
						mJpgView.setImageResource(R.drawable.kine_default);
					}
				}
			}
		});

		// Back presses and outside touches cannot dismiss the dialog, so it normally ends through
		// one of the two buttons and the listener gets a result.
		setCancelable(false);
		builder.setView(v);
		return builder.create();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result is passed on unfiltered, whatever requestCode it carries.
		mPhotoMgr.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies each text field back into mCurrentKine; it must run before saveKine or the edits are
	 * lost.
	 */
	private void updateDatas() {

		mCurrentKine.mNom = mKineNomEdit.getText().toString();
		mCurrentKine.mPrenom = mKinePrenomEdit.getText().toString();
		mCurrentKine.mTitre = mKineTitreEdit.getText().toString();
		mCurrentKine.mAdresse = mKineAdresseEdit.getText().toString();
		mCurrentKine.mVille = mKineVilleEdit.getText().toString();
		mCurrentKine.mCodePostal = mKineCodePostalEdit.getText().toString();
		mCurrentKine.mTel = mKineTelEdit.getText().toString();
		mCurrentKine.mTelPortable = mKineTelPortableEdit.getText().toString();
		mCurrentKine.mEmail = mKineEmailEdit.getText().toString();
	}
}
