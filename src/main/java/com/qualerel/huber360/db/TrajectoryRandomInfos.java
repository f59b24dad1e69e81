/*
 * Holds the settings of a board trajectory drawn as a filled disc of radius mRadius around the
 * polar point given by amplitude and rotation, with a velocity range from mVelocityMin to
 * mVelocityMax in place of the single inherited velocity. DrawDlg builds an editor whose pickers
 * write straight into these fields and stores the picker references that updateBornes later
 * adjusts, so updateBornes needs a dialog to exist. The fields round-trip through a database row,
 * one XML element and three CSV rows. Unlike TrajectoryPositionInfos there is no mode switch, so
 * every output carries the same fields.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.Vector2D;
import com.opencsv.CSVWriter;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TrajectoryRandomInfos extends TrajectoryStdInfos{
	/**
	 * Disc radius in the same units as mAmplitude; updateBornes keeps it at most 10 - mAmplitude.
	 */
	public long mRadius = 8;
	/**
	 * Edges of the velocity range; the two pickers bound each other so the editor cannot push min
	 * above max.
	 */
	public long mVelocityMin = 30;
	public long mVelocityMax = 60;
	public Vector2D mPoint = new Vector2D();

	public static final String KEY_RANDOM_TRAJECTORY = "RandomBoardTrajectory";
	private static final String ATTR_VELOCITY_MIN = "VelocityMin";
	private static final String ATTR_VELOCITY_MAX = "VelocityMax";

	/**
	 * Set by DrawDlg and read by updateBornes; null until a dialog has been built.
	 */
	private NumberPicker mNumberPickerAmplitude;
	private NumberPicker mNumberPickerRadius;
	private NumberPicker mNumberPickerVelocityMin;
	private NumberPicker mNumberPickerVelocityMax;

	final protected static int RADIUS_MIN = 1;


	@Override
	public void copy(TrajectoryStdInfos trajToCopy){
		super.copy(trajToCopy);
		// Throws ClassCastException unless trajToCopy is also a TrajectoryRandomInfos; mPoint is
		// not copied because each draw recomputes it.
		TrajectoryRandomInfos trajCast = (TrajectoryRandomInfos) trajToCopy;
		mRadius = trajCast.mRadius;
		mVelocityMin = trajCast.mVelocityMin;
		mVelocityMax = trajCast.mVelocityMax;
	}

	/**
	 * Builds and seeds the editor, then makes it the only child of vg; each control writes its
	 * value into the matching field as soon as it changes.
	 */
	@Override
	public void DrawDlg(Context context, final ViewGroup vg){

		LayoutInflater inflater = LayoutInflater.from (context);
		ViewGroup viewTraj = (ViewGroup) inflater.inflate(R.layout.etape_param_random_board_trajectory_layout_dlg, vg, false);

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

		mNumberPickerRadius = (NumberPicker) viewTraj.findViewById(R.id.pickerRadius);
		// With the default radius 8, the initial ceiling 10 - mAmplitude allows that radius only
		// when amplitude is at most 2.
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

		mNumberPickerVelocityMin = (NumberPicker) viewTraj.findViewById(R.id.pickerVelocityMin);
		mNumberPickerVelocityMin.setMaxValue(VELOCITY_MAX);
		mNumberPickerVelocityMin.setMinValue(VELOCITY_MIN);		
		mNumberPickerVelocityMin.setValue((int) mVelocityMin);
		mNumberPickerVelocityMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mVelocityMin = newVal;
				// Velocity changes do not alter the drawing, so they only refresh the bounds and
				// skip invalidate.
				updateBornes();
			}
		});

		mNumberPickerVelocityMax = (NumberPicker) viewTraj.findViewById(R.id.pickerVelocityMax);
		mNumberPickerVelocityMax.setMaxValue(VELOCITY_MAX);
		mNumberPickerVelocityMax.setMinValue(VELOCITY_MIN);		
		mNumberPickerVelocityMax.setValue((int) mVelocityMax);
		mNumberPickerVelocityMax.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mVelocityMax = newVal;
				updateBornes();
			}
		});

		// Cross-bounds the two velocity pickers once both exist: with the defaults 30 and 60, the
		// max picker starts at 30 and the min picker stops at 60.
		mNumberPickerVelocityMax.setMinValue((int) mVelocityMin);
		mNumberPickerVelocityMin.setMaxValue((int) mVelocityMax);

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

		vg.removeAllViews();
		vg.addView(viewTraj, 0);
	}


	// Keeps the disc inside the board (amplitude + radius <= 10) and velocity min <= max
	private void updateBornes(){
		// Unlike the position class, this runs in every state, so each amplitude or radius change
		// reapplies the disc limit. Example: amplitude 7 and radius 8 give a radius ceiling of 3,
		// so radius drops to 3 and the picker is updated.
		mNumberPickerAmplitude.setMaxValue(9);
		if(mAmplitude == 10)
			mAmplitude = 9;
		long max_radius = 10 - mAmplitude;
		mNumberPickerRadius.setMaxValue((int) max_radius);
		if(mRadius > max_radius){
			mRadius = max_radius;
			mNumberPickerRadius.setValue((int) mRadius);
		}

		// Ties each velocity picker to the other's current value, so raising the minimum to 45
		// makes 45 the lowest selectable maximum.
		mNumberPickerVelocityMax.setMinValue((int) mVelocityMin);
		mNumberPickerVelocityMin.setMaxValue((int) mVelocityMax);
	}


	@Override
	public void DrawTrajectoryView(Canvas canvas){
		mPoint.setFromPolarDegrees(mAmplitude, mRotation);
		// Draws the outline at mRadius, then passes mRadius as the width to drawDisc, the call the
		// position class uses for a ring of width mThickness, so the ring reaches the centre.
		mView.drawArc(canvas, mPoint, mRadius, 0.f, 360.f);
		mView.drawDisc(canvas, mPoint, mRadius, mRadius);
	}
	
	@Override
	public void getFromCursor(Cursor cursor){
		super.getFromCursor(cursor);
		// The radius shares the TrajectoryWidth column with TrajectoryPositionInfos.
		mRadius = cursor.getLong(cursor.getColumnIndex("TrajectoryWidth"));
		mVelocityMin = cursor.getLong(cursor.getColumnIndex("TrajectoryRandomVelocityMin"));
		mVelocityMax = cursor.getLong(cursor.getColumnIndex("TrajectoryRandomVelocityMax"));
	}

	@Override
	public void formatContentValues(ContentValues values) {
		super.formatContentValues(values);	
		// Rows are tagged TRAJECTORY_RANDOM, and the velocity range gets its own two columns.
		values.put("TrajectoryType", TRAJECTORY_RANDOM);
		values.put("TrajectoryWidth", mRadius);
		values.put("TrajectoryRandomVelocityMin", mVelocityMin);
		values.put("TrajectoryRandomVelocityMax", mVelocityMax);
	}

	@Override
	public int getTabPosition() {
		return 7;
	}

	@Override
	public void formatTrameXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException{
		// Writes VelocityMin and VelocityMax instead of a single Velocity attribute;
		// parseXMLElement reads the same six names.
		serializer.startTag("", "BoardTrajectory").startTag("", KEY_RANDOM_TRAJECTORY);
		serializer.attribute("", "Alpha", String.valueOf(mAmplitude));
		serializer.attribute("", "Theta", String.valueOf(mRotation));
		serializer.attribute("", "Radius", String.valueOf(mRadius));
		serializer.attribute("", ATTR_VELOCITY_MIN, String.valueOf(mVelocityMin));
		serializer.attribute("", ATTR_VELOCITY_MAX, String.valueOf(mVelocityMax));
		serializer.attribute("", "Acceleration", String.valueOf(mAcceleration));
		serializer.endTag("", KEY_RANDOM_TRAJECTORY).endTag("", "BoardTrajectory");
	}

	@Override
	public void parseXMLElement(Element elt) {
		// Every attribute is required: a missing one makes getNamedItem return null and throws
		// NullPointerException, and a non-integer value throws NumberFormatException.
		mAmplitude = Long.parseLong(elt.getAttributes().getNamedItem("Alpha").getNodeValue());
		mRotation = Long.parseLong(elt.getAttributes().getNamedItem("Theta").getNodeValue());
		mRadius = Long.parseLong(elt.getAttributes().getNamedItem("Radius").getNodeValue());
		mVelocityMin = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_VELOCITY_MIN).getNodeValue());
		mVelocityMax = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_VELOCITY_MAX).getNodeValue());
		mAcceleration = Long.parseLong(elt.getAttributes().getNamedItem("Acceleration").getNodeValue());
	}

	@Override
	public void writeRecordCsv(CSVWriter writer) {
		// Writes a tag row, then a header row, then the values in header order.
		writer.writeNext(new String[]{ "BoardTrajectory", KEY_RANDOM_TRAJECTORY });
		writer.writeNext(new String[]{ "Alpha", "Theta", "Radius", ATTR_VELOCITY_MIN, ATTR_VELOCITY_MAX, "Acceleration" });
		writer.writeNext(new String[]{ Long.toString(mAmplitude), Long.toString(mRotation), Long.toString(mRadius), Long.toString(mVelocityMin), Long.toString(mVelocityMax), Long.toString(mAcceleration) } );
	}
}
