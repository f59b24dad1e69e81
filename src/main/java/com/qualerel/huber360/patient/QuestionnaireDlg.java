/*
 * Shows a dialog for editing an existing questionnaire or creating a new one for a patient, with
 * ten answers that each score from 0 to 3. The arguments bundle picks the mode: a nonzero
 * QuestionnaireID loads the stored record, and zero builds a new one dated now. Each radio group
 * is checked from marScore. After that, every change copies all ten selections back through
 * updateDatas and redraws the score over 30. The save button writes the record and reports true to
 * the target fragment; cancel reports false without saving.
 */
package com.qualerel.huber360.patient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.QuestionnaireDataSource;
import com.qualerel.huber360.db.QuestionnaireInfos;
import com.qualerel.huber360.util.StringHelper;

import java.util.Date;

public class QuestionnaireDlg extends DialogFragment {

	public QuestionnaireDlg() {
	}

	public interface QuestionnaireDlgListener {
		void onFinishQuestionnaireDlg(boolean bUpdate);
	}

	private QuestionnaireDlgListener callback;

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);

	   try {
		    // The caller must call setTargetFragment before showing the dialog. If the target has
		    // the wrong type, the error is raised here rather than at the first button click.
		    this.callback = (QuestionnaireDlgListener) getTargetFragment();
		  }
		  catch (ClassCastException e) {
		    throw new ClassCastException("Calling Fragment must implement QuestionnaireDlgListener");
		  }

	 }
	
	
	/**
	 * Zero means a new questionnaire. onCreateDialog takes the value from the arguments, where a
	 * missing key also yields 0.
	 */
	private long mID = 0;
	private long mIDPatient;
	private QuestionnaireInfos mCurrentQuest;
	private QuestionnaireDataSource mQuestDataSource;
	private String mStrTitle;
	private TextView mTextScore;
	/**
	 * Filled in the same order as marRadioID, so index i of this array, of marRadioID and of
	 * marScore all refer to the same question.
	 */
	private RadioGroup[] marRadioCtrl = new RadioGroup[10];
	private RadioGroup mRadioDormir;
	/**
	 * The order of these IDs sets the index of each question in marScore.
	 */
	private int[] marRadioID = {
			 R.id.radioDormir,
			 R.id.radioReveil,
			 R.id.radioTravail,
			 R.id.radioStress,
			 R.id.radioExercice,
			 R.id.radioBoire,
			 R.id.radioFumer,
			 R.id.radioAlimentation,
			 R.id.radioLimite,
			 R.id.radioSante,
	};

	/** The m str score format. */
	private static final String STR_SCORE_FORMAT = "%d/30";


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction

		Bundle b = this.getArguments();
		mID = b.getLong("QuestionnaireID");
		mIDPatient = b.getLong("PatientID");
		
		mQuestDataSource = new QuestionnaireDataSource(
				getActivity());		
		if (mID != 0) {
			mCurrentQuest = mQuestDataSource.getQuestionnaire(mID);
			// An existing record is titled with its stored date and time.
			mStrTitle = StringHelper.FormatStringDateTime(mCurrentQuest.mDateTime);
		}
		else
		{
			// The new record exists only in memory. It reaches the database only if the save
			// button is pressed.
			mCurrentQuest = new QuestionnaireInfos();
			mCurrentQuest.mIDPatient = mIDPatient;
			mCurrentQuest.mDateTime = new Date(); 
			mStrTitle = getString(R.string.questionnaire_nouveau);
		}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
		// Add action buttons
		.setPositiveButton(getString(R.string.commun_enregistrer),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Copies the final selections into mCurrentQuest before saving, so the
						// stored scores match what is on screen.
						updateDatas();
						mQuestDataSource.saveQuestionnaire(mCurrentQuest);
						callback.onFinishQuestionnaireDlg(true);		
					}
				})
		.setNegativeButton(getString(R.string.commun_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						callback.onFinishQuestionnaireDlg(false);
					}
				});

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Set dialog layout
		View v = inflater.inflate(
				R.layout.patient_fragment_questionnaire_dlg, null);

		TextView textTitle = (TextView) v.findViewById(R.id.textTitle);
		textTitle.setText(mStrTitle);

		mTextScore = (TextView) v.findViewById(R.id.textScore);
		// The score is computed from marScore before the first display, so the label is correct
		// before any answer changes.
		mCurrentQuest.computeScore();
		mTextScore.setText(String.format(STR_SCORE_FORMAT,
				mCurrentQuest.mScore));
		// Create a new checked change listener to pass to our ListViewItems (RadioGroups)
		RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateDatas();
				mCurrentQuest.computeScore();
				mTextScore.setText(String.format(STR_SCORE_FORMAT,
						mCurrentQuest.mScore));
		    }
		};
		
		for(int i = 0; i < 10 ; i++)
		{
			marRadioCtrl[i] = (RadioGroup) v.findViewById(marRadioID[i]);
			// A score outside 0..3 matches no case and leaves the group as the layout defines it.
			switch(mCurrentQuest.marScore[i])
			{
			case 0:
				marRadioCtrl[i].check(R.id.reponse0);
				break;
			case 1:
				marRadioCtrl[i].check(R.id.reponse1);
				break;
			case 2:
				marRadioCtrl[i].check(R.id.reponse2);
				break;
			case 3:
				marRadioCtrl[i].check(R.id.reponse3);
				break;
			}	
		}
		// The listener is attached only after every group is found and checked. If it were
		// attached in the first loop, check() would call updateDatas while later entries of
		// marRadioCtrl are still null.
		for(int i = 0; i < 10 ; i++)
		{
			marRadioCtrl[i].setOnCheckedChangeListener(radioListener);
		}
		
		// The dialog cannot be dismissed by back or an outside touch. The user must press one of
		// the two buttons, which are the only paths that notify the callback.
		setCancelable(false);
		builder.setView(v);

		// Create the AlertDialog object
		return builder.create();
	}

	/**
	 * For each group, the checked button is mapped to a score. For example, reponse2 checked in
	 * group 3 sets marScore[3] = 2. A group with nothing checked matches no case and keeps its
	 * previous score.
	 */
	private void updateDatas() {

		// update score
		for(int i = 0; i < 10 ; i++)
		{
			switch(marRadioCtrl[i].getCheckedRadioButtonId()) {
			case R.id.reponse0:
				mCurrentQuest.marScore[i] = 0;
				break;
			case R.id.reponse1:
				mCurrentQuest.marScore[i] = 1;
				break;
			case R.id.reponse2:
				mCurrentQuest.marScore[i] = 2;
				break;
			case R.id.reponse3:
				mCurrentQuest.marScore[i] = 3;
				break;
			}
		}		
	}
}
