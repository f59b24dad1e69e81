/*
 * Holds the settings of a board trajectory aimed at one polar position, which random mode widens
 * into a ring set by radius, thickness and a distributed-draw flag, on top of the amplitude,
 * rotation, velocity and acceleration kept by TrajectoryStdInfos. DrawDlg inflates an editor whose
 * switch, pickers and radio group write straight into these fields and call invalidate so
 * DrawTrajectoryView repaints. updateBornes reuses the picker references that DrawDlg stores, so
 * it can run only after a dialog has been built. The same fields round-trip through a database
 * row, an XML element and three CSV rows, and the random-only fields are written only when
 * mbRandomMode is set.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.Vector2D;
import com.opencsv.CSVWriter;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TrajectoryPositionInfos extends TrajectoryStdInfos {

	private static final String ATTR_THICKNESS = "Thickness";
	private static final String ATTR_DISTRIBUTED_DRAW = "DistributedDraw";
	/**
	 * Scratch point recomputed from amplitude and rotation on every draw; copy does not transfer
	 * it.
	 */
	public Vector2D mPoint = new Vector2D();

	public boolean mbRandomMode = false;
	/**
	 * Ring radius in the same units as mAmplitude; in random mode updateBornes keeps it at most 10
	 * - mAmplitude.
	 */
	public long mRadius = 5;
	/**
	 * Ring width measured inward from mRadius and kept between 0 and mRadius; drawing puts the
	 * inner circle at mRadius - mThickness.
	 */
	public long mThickness = 2;
	public boolean mbDistributedDraw = false;

	public static final String KEY_POSITION_TRAJECTORY = "PositionBoardTrajectory";
	public static final String KEY_RANDOM_POSITION_TRAJECTORY = "RandomPositionBoardTrajectory";
	/**
	 * Picker references filled by DrawDlg and read by updateBornes; they stay null until a dialog
	 * has been built.
	 */
	NumberPicker mNumberPickerAmplitude;
	NumberPicker mNumberPickerRadius;
	NumberPicker mNumberPickerThickness;
	LinearLayout mLayoutRandom;

	final protected static int RADIUS_MIN = 1;
	final protected static int ACCELERATION_DEFAULT_POSITION = 2;

    /**
     * Runs after the base constructor, so it replaces whatever acceleration the base class set
     * with ACCELERATION_DEFAULT_POSITION.
     */
    public TrajectoryPositionInfos(){
        mAcceleration = ACCELERATION_DEFAULT_POSITION;
    }

	@Override
	public void copy(TrajectoryStdInfos trajToCopy){
		super.copy(trajToCopy);
		// The cast throws ClassCastException if trajToCopy is another subclass, so both objects
		// must be of this type.
		TrajectoryPositionInfos trajCast = (TrajectoryPositionInfos) trajToCopy;
		mbRandomMode = trajCast.mbRandomMode;
		mRadius = trajCast.mRadius;
		mThickness = trajCast.mThickness;
		mbDistributedDraw = trajCast.mbDistributedDraw;
	}

	/**
	 * Builds the editor from the layout, seeds every control from the current fields, then makes
	 * it the only child of vg. Controls write back to the fields as soon as they change, so this
	 * code has no separate commit step.
	 */
	@Override
	public void DrawDlg(Context context, final ViewGroup vg){

		LayoutInflater inflater = LayoutInflater.from (context);
		ViewGroup viewTraj = (ViewGroup) inflater.inflate(R.layout.etape_param_position_board_trajectory_layout_dlg, vg, false);

		Switch switchR = (Switch) viewTraj.findViewById(R.id.switchRandom);
		// The checked state is set before the listener is attached, so seeding the switch does not
		// run updateBornes.
		if(mbRandomMode)
			switchR.setChecked(true);
		switchR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mbRandomMode = isChecked;
				// Bounds are clamped before repainting so the view does not draw a radius or
				// thickness beyond the new limits.
				updateBornes();
	        	invalidate();

				// mLayoutRandom is assigned further down in DrawDlg, so it is already set by the
				// time the user can toggle the switch.
				if(mbRandomMode)
					mLayoutRandom.setVisibility(View.VISIBLE);
				else
					mLayoutRandom.setVisibility(View.INVISIBLE);
			}
		});

		NumberPicker npRotation = (NumberPicker) viewTraj.findViewById(R.id.pickerCenterRotation);
		npRotation.setMaxValue(ROTATION_MAX);
		npRotation.setMinValue(ROTATION_MIN);		
		npRotation.setValue((int) mRotation);
		npRotation.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mRotation = newVal;
				invalidate();
			}
		});

		mNumberPickerAmplitude = (NumberPicker) viewTraj.findViewById(R.id.pickerCenterAmplitude);
		mNumberPickerAmplitude.setMaxValue(AMPLITUDE_MAX);
		mNumberPickerAmplitude.setMinValue(AMPLITUDE_MIN);		
		mNumberPickerAmplitude.setValue((int) mAmplitude);
		mNumberPickerAmplitude.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mAmplitude = newVal;
				updateBornes();
				invalidate();
			}
		});

		NumberPicker npVelocity = (NumberPicker) viewTraj.findViewById(R.id.pickerVelocity);
		npVelocity.setMaxValue(VELOCITY_MAX);
		npVelocity.setMinValue(VELOCITY_MIN);		
		npVelocity.setValue((int) mVelocity);
		npVelocity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Velocity and acceleration do not change the drawing, so their listeners skip
				// invalidate.
				mVelocity = newVal;
			}
		});

		NumberPicker npAcceleration = (NumberPicker) viewTraj.findViewById(R.id.pickerAcceleration);
		npAcceleration.setMaxValue(ACCELERATION_MAX);
		npAcceleration.setMinValue(ACCELERATION_MIN);
		npAcceleration.setValue((int) mAcceleration);
		npAcceleration.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mAcceleration = newVal;
			}
		});

		// INVISIBLE rather than GONE keeps the space of the random controls in the layout when
		// random mode is off.
		mLayoutRandom = (LinearLayout) viewTraj.findViewById(R.id.layoutRandom);
		if(mbRandomMode)
			mLayoutRandom.setVisibility(View.VISIBLE);
		else
			mLayoutRandom.setVisibility(View.INVISIBLE);

		mNumberPickerRadius = (NumberPicker) viewTraj.findViewById(R.id.pickerRadius);
		// The initial radius ceiling follows the rule in updateBornes: with amplitude 7 the radius
		// can reach 3.
		mNumberPickerRadius.setMaxValue((int) (10 - mAmplitude));
		mNumberPickerRadius.setMinValue(RADIUS_MIN);
		mNumberPickerRadius.setValue((int) mRadius);
		mNumberPickerRadius.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mRadius = newVal;
				updateBornes();
				invalidate();
			}
		});

		mNumberPickerThickness = (NumberPicker) viewTraj.findViewById(R.id.pickerThickness);
		// Thickness can range from 0 up to the current radius.
		mNumberPickerThickness.setMaxValue((int) mRadius);
		mNumberPickerThickness.setMinValue(0);		
		mNumberPickerThickness.setValue((int) mThickness);	
		mNumberPickerThickness.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mThickness = newVal;
				updateBornes();
				invalidate();
			}
		});

		RadioGroup radioGroupDistibutedDraw = (RadioGroup) viewTraj.findViewById(R.id.radioGroupDistributed);
		if(mbDistributedDraw)
			radioGroupDistibutedDraw.check(R.id.radioDistributed);
		else
			radioGroupDistibutedDraw.check(R.id.radioNotDistributed);

		radioGroupDistibutedDraw.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int idRadio) {
				// Any checked id other than radioDistributed, including -1 when the group is
				// cleared, counts as not distributed.
				mbDistributedDraw = (idRadio == R.id.radioDistributed);
			}
		});

		// Clearing vg first means each call replaces any editor shown before.
		vg.removeAllViews();
		vg.addView(viewTraj, 0);
	}


	// In random mode the disc must stay inside the board: amplitude + radius <= 10, thickness <= radius
	private void updateBornes(){	
		// Needs DrawDlg to have run, since it dereferences the picker fields. Example: amplitude
		// 10, radius 5, thickness 2 gives amplitude 9, a radius ceiling of 1 so radius 1, then a
		// thickness ceiling of 1 so thickness 1. Radius is clamped before thickness because the
		// thickness ceiling is the clamped radius.
		if(mbRandomMode){
			mNumberPickerAmplitude.setMaxValue(9);
			if(mAmplitude == 10)
				mAmplitude = 9;
			long max_radius = 10 - mAmplitude;
			mNumberPickerRadius.setMaxValue((int) max_radius);
			if(mRadius > max_radius){
				mRadius = max_radius;
				mNumberPickerRadius.setValue((int) mRadius);
			}
			long max_thickness = mRadius;
			mNumberPickerThickness.setMaxValue((int) max_thickness);
			if(mThickness > max_thickness){
				mThickness = max_thickness;
				mNumberPickerThickness.setValue((int) mThickness);
			}
		}
		else{
			// Leaving random mode restores the full amplitude range but keeps the radius and
			// thickness values and limits as they were.
			mNumberPickerAmplitude.setMaxValue(AMPLITUDE_MAX);
		}
	}


	@Override
	public void DrawTrajectoryView(Canvas canvas){
		// Converts amplitude and rotation (in degrees) into the point that both branches draw
		// around.
		mPoint.setFromPolarDegrees(mAmplitude, mRotation);

		if(!mbRandomMode)
			mView.drawPoint(canvas, mPoint);
		else{
			// Random mode adds an outer circle at mRadius, an inner one at mRadius - mThickness,
			// and the ring between them; when thickness equals radius the inner circle has radius
			// 0.
			mView.drawPoint(canvas, mPoint);
			mView.drawArc(canvas, mPoint, mRadius, 0.f, 360.f);
			mView.drawArc(canvas, mPoint, mRadius- mThickness, 0.f, 360.f);
			mView.drawDisc(canvas, mPoint, mRadius, mThickness);
		}
	}

	@Override
	public void getFromCursor(Cursor cursor){
		super.getFromCursor(cursor);
		// Flags are stored as 0/1 integers; any stored value other than 1 reads back as false.
		mbRandomMode = cursor.getLong(cursor.getColumnIndex("TrajectoryPositionRandomMode")) == 1;
		// The radius shares the TrajectoryWidth column with TrajectoryRandomInfos.
		mRadius = cursor.getLong(cursor.getColumnIndex("TrajectoryWidth"));
		mThickness = cursor.getLong(cursor.getColumnIndex("TrajectoryPositionThickness"));
		mbDistributedDraw= cursor.getLong(cursor.getColumnIndex("TrajectoryPositionDistributedDraw")) == 1;
	}
	
	@Override
	public void formatContentValues(ContentValues values) {
		super.formatContentValues(values);	
		// The row is tagged TRAJECTORY_POSITION in both modes; the mode itself lives in its own
		// column.
		values.put("TrajectoryType", TRAJECTORY_POSITION);
		values.put("TrajectoryPositionRandomMode", mbRandomMode ? 1 : 0);
		values.put("TrajectoryWidth", mRadius);
		values.put("TrajectoryPositionThickness", mThickness);
		values.put("TrajectoryPositionDistributedDraw", mbDistributedDraw ? 1 : 0);
	}

	@Override
	public int getTabPosition() {
		return 0;
	}

	@Override
	public void formatTrameXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException{

		// The inner element name records the mode: KEY_RANDOM_POSITION_TRAJECTORY with seven
		// attributes, or KEY_POSITION_TRAJECTORY with only Alpha, Theta, Velocity and
		// Acceleration.
		if(mbRandomMode){
			serializer.startTag("", "BoardTrajectory").startTag("", KEY_RANDOM_POSITION_TRAJECTORY);
			serializer.attribute("", "Alpha", String.valueOf(mAmplitude));
			serializer.attribute("", "Theta", String.valueOf(mRotation));
			serializer.attribute("", "Radius", String.valueOf(mRadius));
			serializer.attribute("", ATTR_THICKNESS, String.valueOf(mThickness));
			// Booleans are written as the strings True and False, the same form parseXMLElement
			// compares against and the CSV output uses.
			serializer.attribute("", ATTR_DISTRIBUTED_DRAW, mbDistributedDraw ? "True" : "False");
			serializer.attribute("", "Velocity", String.valueOf(mVelocity));
			serializer.attribute("", "Acceleration", String.valueOf(mAcceleration));
			serializer.endTag("", KEY_RANDOM_POSITION_TRAJECTORY).endTag("", "BoardTrajectory");
		}
		else{
			serializer.startTag("", "BoardTrajectory").startTag("", KEY_POSITION_TRAJECTORY);
			serializer.attribute("", "Alpha", String.valueOf(mAmplitude));
			serializer.attribute("", "Theta", String.valueOf(mRotation));
			serializer.attribute("", "Velocity", String.valueOf(mVelocity));
			serializer.attribute("", "Acceleration", String.valueOf(mAcceleration));
			serializer.endTag("", KEY_POSITION_TRAJECTORY).endTag("", "BoardTrajectory");
		}
	}

	@Override
	public void parseXMLElement(Element elt) {
		// Branches on the current mbRandomMode, not on the element name, so the caller must set
		// the mode to match the element first. A missing attribute makes getNamedItem return null
		// and the call throw NullPointerException; a non-integer value throws
		// NumberFormatException.
		if(mbRandomMode){
			mAmplitude = Long.parseLong(elt.getAttributes().getNamedItem("Alpha").getNodeValue());
			mRotation = Long.parseLong(elt.getAttributes().getNamedItem("Theta").getNodeValue());
			mRadius = Long.parseLong(elt.getAttributes().getNamedItem("Radius").getNodeValue());
			mThickness = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_THICKNESS).getNodeValue());
			// Only the exact, case-sensitive string True yields true.
			mbDistributedDraw = elt.getAttributes().getNamedItem(ATTR_DISTRIBUTED_DRAW).getNodeValue().compareTo("True") == 0;
			mVelocity = Long.parseLong(elt.getAttributes().getNamedItem("Velocity").getNodeValue());
			mAcceleration = Long.parseLong(elt.getAttributes().getNamedItem("Acceleration").getNodeValue());
		}
		else{
			mAmplitude = Long.parseLong(elt.getAttributes().getNamedItem("Alpha").getNodeValue());
			mRotation = Long.parseLong(elt.getAttributes().getNamedItem("Theta").getNodeValue());
			mVelocity = Long.parseLong(elt.getAttributes().getNamedItem("Velocity").getNodeValue());
			mAcceleration = Long.parseLong(elt.getAttributes().getNamedItem("Acceleration").getNodeValue());
		}
	}

	@Override
	public void writeRecordCsv(CSVWriter writer) {
		// Writes three rows: a tag row naming the mode, a header row of attribute names, then the
		// values in the same column order as the headers.
		if(mbRandomMode){
			writer.writeNext(new String[]{ "BoardTrajectory", KEY_RANDOM_POSITION_TRAJECTORY });
			writer.writeNext(new String[]{ "Alpha", "Theta", "Radius", ATTR_THICKNESS, ATTR_DISTRIBUTED_DRAW, "Velocity", "Acceleration" });
			writer.writeNext(new String[]{ Long.toString(mAmplitude), Long.toString(mRotation), Long.toString(mRadius), Long.toString(mThickness), mbDistributedDraw ? "True" : "False", Long.toString(mVelocity), Long.toString(mAcceleration) } );
		}
		else{
			writer.writeNext(new String[]{ "BoardTrajectory", KEY_POSITION_TRAJECTORY });
			writer.writeNext(new String[]{ "Alpha", "Theta", "Velocity", "Acceleration" });
			writer.writeNext(new String[]{ Long.toString(mAmplitude), Long.toString(mRotation), Long.toString(mVelocity), Long.toString(mAcceleration) } );
		}
	}
}
