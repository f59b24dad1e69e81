/*
 * Builds the parameter form for an ellipse-board trajectory step. DrawDlg inflates the layout and
 * limits its seven number pickers to the values 0 to 9. It then makes the new view the only child
 * of dlgParent. The pickers are not filled from or saved to the step here.
 */
package com.qualerel.huber360.exercicelibre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.EtapeInfos;

public class EllipseBoardTrajectoryParamEtape extends StdParamEtape {

	public EllipseBoardTrajectoryParamEtape(EtapeInfos currentEtape) {
		super(currentEtape);
	}

	@Override
	public void DrawDlg(Context context, ViewGroup dlgParent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup newView = (ViewGroup) inflater.inflate(R.layout.etape_param_ellipse_board_trajectory_layout_dlg, dlgParent, false);
		//Rotation
		{
			// Each block looks up one picker by id and gives it the same 0 to 9 range.
			NumberPicker picker = (NumberPicker) newView.findViewById(R.id.pickerCenterRotation);
			picker.setMaxValue(9);
			picker.setMinValue(0);			
		}
		//Amplitude
		{
			NumberPicker picker = (NumberPicker) newView.findViewById(R.id.pickerCenterAmplitude);
			picker.setMaxValue(9);
			picker.setMinValue(0);			
		}
		//Length
		{
			NumberPicker picker = (NumberPicker) newView.findViewById(R.id.pickerLength);
			picker.setMaxValue(9);
			picker.setMinValue(0);			
		}
		//Width
		{
			NumberPicker picker = (NumberPicker) newView.findViewById(R.id.pickerWidth);
			picker.setMaxValue(9);
			picker.setMinValue(0);			
		}
		//Inclination
		{
			NumberPicker picker = (NumberPicker) newView.findViewById(R.id.pickerInclination);
			picker.setMaxValue(9);
			picker.setMinValue(0);			
		}
		//Velocity
		{
			NumberPicker picker = (NumberPicker) newView.findViewById(R.id.pickerVelocity);
			picker.setMaxValue(9);
			picker.setMinValue(0);			
		}
		//Acceleration
		{
			NumberPicker picker = (NumberPicker) newView.findViewById(R.id.pickerAcceleration);
			picker.setMaxValue(9);
			picker.setMinValue(0);			
		}
		// Clearing dlgParent before adding means repeated calls replace the form rather than
		// stacking copies.
		dlgParent.removeAllViews();
		dlgParent.addView(newView, 0);
	}
}
