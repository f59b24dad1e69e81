/*
 * Builds the parameter form for a circular target inside a given container. DrawDlg inflates the
 * form and sets the target-size and velocity pickers to 0 to 9. It gives both centre-position
 * pickers a range of 50 with fixed starting values of -11 and 25. It then replaces whatever the
 * container held with the new form. The step passed to the constructor goes to StdParamEtape and
 * is not read here.
 */
package com.qualerel.huber360.exercicelibre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.util.NegativeNumberPicker;

public class CircularTargetParamEtape extends StdParamEtape{

	public CircularTargetParamEtape(EtapeInfos currentEtape) {
		super(currentEtape);
	}
	
	@Override
	public void DrawDlg(Context context, ViewGroup container){
		
		ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.etape_param_circular_target_layout_dlg, container, false);
		
		//Taille de la cible
		NumberPicker mNumberPickerTargetSize = (NumberPicker) newView.findViewById(R.id.pickerTargetSize);
		mNumberPickerTargetSize.setMaxValue(9);
		mNumberPickerTargetSize.setMinValue(0);
		
		//Position X centre cible
		NegativeNumberPicker negNumberPicker = (NegativeNumberPicker) newView.findViewById(R.id.pickerTargetCenterX);
		negNumberPicker.setRange(50);
		negNumberPicker.setCustomValue(-11);

		//Position Y centre cible
		negNumberPicker = (NegativeNumberPicker) newView.findViewById(R.id.pickerTargetCenterY);
		negNumberPicker.setRange(50);
		negNumberPicker.setCustomValue(25);

		//Vitesse de defilement
		NumberPicker mNumberPickerVelocity = (NumberPicker) newView.findViewById(R.id.pickerVelocity);
		mNumberPickerVelocity.setMaxValue(9);
		mNumberPickerVelocity.setMinValue(0);
	
		// Clearing first keeps a single form in the container, even when DrawDlg runs again on the
		// same container.
		container.removeAllViews();
		container.addView(newView, 0);
	}
}
