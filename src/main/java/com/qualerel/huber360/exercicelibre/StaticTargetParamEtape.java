/*
 * Builds the parameter panel for a static-target etape. DrawDlg inflates the layout and sets up a
 * target-size picker from 0 to 9 and four coordinate pickers for two targets. A radio group
 * switches between one and two targets, showing or hiding the second target's controls. Changing
 * the first target's X value calls updateBarycentreView.
 */
package com.qualerel.huber360.exercicelibre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardStaticTarget;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.remote.BarycentreView;
import com.qualerel.huber360.util.NegativeNumberPicker;
import com.qualerel.huber360.util.Vector2D;

public class StaticTargetParamEtape extends StdParamEtape {

	/**
	 * Tracks the radio choice: true when radioDual is checked, false when radioSingle is checked.
	 */
	boolean				mbModeDual = false;
	LinearLayout		mLayoutTarget2;
	RadioGroup			mRadioDual;
	BarycentreView      mBarycentreView;
	
	public StaticTargetParamEtape(EtapeInfos currentEtape, BarycentreView barycentreView) {
		super(currentEtape);
		mBarycentreView = barycentreView;
	}

	@Override
	public void DrawDlg(Context context, ViewGroup container)
	{

		ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate( R.layout.etape_param_static_target_layout_dlg,container, false);

		NumberPicker mNumberPickerTargetSize = (NumberPicker) newView.findViewById(R.id.pickerTargetSize);
				
		mNumberPickerTargetSize.setMaxValue(9);
		mNumberPickerTargetSize.setMinValue(0);
		
		
		// The same local variable is reused for all four coordinate pickers, which get range 50
		// and start at -11 for X and 25 for Y. Only this first picker gets a change listener.
		NegativeNumberPicker negPicker = (NegativeNumberPicker) newView.findViewById(R.id.pickerTarget1X);
		negPicker.setRange(50);
		negPicker.setCustomValue(-11);
		
		negPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					updateBarycentreView();
					
				}
			});
		
		
		negPicker  = (NegativeNumberPicker) newView.findViewById(R.id.pickerTarget1Y);
		negPicker.setRange(50);
		negPicker.setCustomValue(25);
		
		negPicker   = (NegativeNumberPicker) newView.findViewById(R.id.pickerTarget2X);
		negPicker.setRange(50);
		negPicker.setCustomValue(-11);
		
		negPicker  = (NegativeNumberPicker) newView.findViewById(R.id.pickerTarget2Y);
		negPicker.setRange(50);
		negPicker.setCustomValue(25);
		
		mLayoutTarget2 = (LinearLayout) newView.findViewById(R.id.layoutTarget2);
		
		mRadioDual =  (RadioGroup) newView.findViewById(R.id.radioGroupNbTarget);
		mRadioDual.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// A checked ID that matches neither button leaves both the mode and the
						// visibility as they were.
						int checkedRadioButtonid = mRadioDual.getCheckedRadioButtonId();
						if(checkedRadioButtonid == R.id.radioDual){
							mbModeDual = true;
							mLayoutTarget2.setVisibility(View.VISIBLE);
						}else if (checkedRadioButtonid == R.id.radioSingle){
							mbModeDual = false;
							// INVISIBLE keeps the second target's space in the layout, so the
							// dialog does not resize when the mode changes.
							mLayoutTarget2.setVisibility(View.INVISIBLE);
						}
						
					}
				});

		// The layout was inflated without attaching it, so it is added here after the old contents
		// are cleared, leaving this panel as the container's only child.
		container.removeAllViews();
		container.addView(newView, 0);
	}
	
	/**
	 * Mise à jour du graph
	 */
	private void updateBarycentreView(){
		 // Fills a static-target board event with fixed values: two targets of size 25, centred at
		 // (-50, 50) and (50, -50). The picker values are not read.
		 EventMachineComUpdateBoardStaticTarget e = new EventMachineComUpdateBoardStaticTarget();
		 e.mNBTarget = 2;
		 e.mTargetSize = 25;
		 e.mCenter1 = new Vector2D(-50, 50);
		 e.mCenter2 = new Vector2D(50, -50);
	}
}
