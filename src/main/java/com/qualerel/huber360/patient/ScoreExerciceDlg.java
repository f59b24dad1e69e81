/*
 * Shows one exercise's recorded scores in a read-only dialog. onCreateDialog reads the exercise ID
 * from the fragment arguments and loads the exercise through ExerciceDataSource. It then inflates
 * either a board or a handle layout, depending on the target type, and fills it from the
 * exercise's fields. Two rows common to both layouts, level and heart rate, are shown or hidden
 * from the same record, and the built AlertDialog is returned.
 */
package com.qualerel.huber360.patient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.ProtocoleDataSource;

public class ScoreExerciceDlg extends DialogFragment
{
	private EditText mEditText;

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	    // The caller must put a long under "ExerciceID" in the arguments; the exercise loaded for
	    // it is used directly, so the ID must name a stored exercise.
	    long exerciceID = getArguments().getLong("ExerciceID");
	    
		ExerciceDataSource exerciceDatasource = new ExerciceDataSource(getActivity());
		ExerciceInfos exercice = exerciceDatasource.getExercice(exerciceID);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(exercice.mNomCompletTrad)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					// The handler does nothing: AlertDialog closes itself when a button is
					// pressed, so OK only dismisses the dialog.
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = null;

        // Board exercises show a single coordination value; every other target type gets the
        // handle layout with left and right average strength and coordination.
        if (exercice.mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Board)
        {
            view = inflater.inflate(R.layout.patient_fragment_exercice_score_board_dlg, null);

            TextView boardCoordination = (TextView)view.findViewById(R.id.boardCoordination);
            boardCoordination.setText(Long.toString(exercice.mBoardCoordination));
        }
        else
        {
            view = inflater.inflate(R.layout.patient_fragment_exercice_score_handle_dlg, null);

            TextView textViewFMoyGauche = (TextView)view.findViewById(R.id.textViewFMoyGauche);
            textViewFMoyGauche.setText(Long.toString(exercice.mLeftHandleAverageStrength));

            TextView textViewFMoyDroite = (TextView)view.findViewById(R.id.textViewFMoyDroite);
            textViewFMoyDroite.setText(Long.toString(exercice.mRightHandleAverageStrength));

            TextView textViewCoordGauche = (TextView)view.findViewById(R.id.textViewCoordGauche);
            textViewCoordGauche.setText(Long.toString(exercice.mLeftHandleCoordination));

            TextView textViewCoordDroite = (TextView)view.findViewById(R.id.textViewCoordDroite);
            textViewCoordDroite.setText(Long.toString(exercice.mRightHandleCoordination));
        }

        // Both layouts must contain tableRowLevel and tableRowHR, since these lookups run after
        // either branch.
        TableRow tableRowLevel = (TableRow) view.findViewById(R.id.tableRowLevel);

        // Free exercises (EXERCICE_TYPE_LIBRE) have no level, so the row is removed with GONE
        // rather than left empty.
        if (exercice.getExerciceType() == ExerciceInfos.EXERCICE_TYPE_LIBRE)
        {
            tableRowLevel.setVisibility(View.GONE);
        }
        else
        {
            tableRowLevel.setVisibility(View.VISIBLE);

            RatingBar levelRatingBar = (RatingBar)view.findViewById(R.id.levelRatingBar);

            levelRatingBar.setRating(exercice.mLevel);
        }

        TableRow tableRowHR = (TableRow)view.findViewById(R.id.tableRowHR);

        // A pulse of zero is treated as no heart-rate reading, and its row is hidden.
        if (exercice.mHeartRatePulse == 0)
        {
            tableRowHR.setVisibility(View.GONE);
        }
        else
        {
            tableRowHR.setVisibility(View.VISIBLE);

            TextView textViewHR = (TextView)view.findViewById(R.id.heartRate);
            textViewHR.setText(Long.toString(exercice.mHeartRatePulse));
        }

		builder.setView(view);

		return builder.create();
	}
}
