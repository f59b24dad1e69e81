/*
 * Holds the settings of a sun board trajectory and keeps them in sync between a dialog, a preview
 * drawing, a database row, XML and CSV. The settings are a start point given by amplitude and
 * rotation, a sweep angle covered in steps, a ray length, and the velocity, acceleration and
 * direction fields inherited from TrajectoryStdInfos. The DrawDlg listeners write straight into
 * these fields and call invalidate, which leads DrawTrajectoryView to redraw the fan of rays. The
 * XML and CSV attribute names are shared by writer and parser, so they must stay identical on both
 * sides.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.Vector2D;
import com.opencsv.CSVWriter;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TrajectorySunInfos extends TrajectoryStdInfos{

	/**
	 * Used as the inner XML tag name and as the second cell of the first CSV row.
	 */
	public static final String KEY_SUN_TRAJECTORY = "SunBoardTrajectory";
	
	/**
	 * These attribute names appear in formatTrameXML, parseXMLElement and the CSV header, so
	 * renaming one changes both what is written and what is read back.
	 */
	private static final String ATTR_SUN_AMPLITUDE = "Amplitude";
	private static final String ATTR_SUN_ANGLE = "Angle";
	private static final String ATTR_SUN_ANGLE_STEP = "AngleStep";
	
	// paramètre de la trajectoire
	public Vector2D mStartPoint = new Vector2D();
	/**
	 * Scratch vectors that DrawTrajectoryView overwrites on every call, so they carry no state
	 * between draws.
	 */
	public Vector2D mStopPoint = new Vector2D();
	
	// Rayon de rotation des panneaux
	public long mSunAmplitude = 16;
	
	/**
	 * Sweep angle and its increment, in degrees as given to setFromPolarDegrees; the defaults 45
	 * and 5 give rays at offsets 0, 5, …, 45, which is ten rays.
	 */
	public long mAngle = 45;
	public long mAngleStep = 5;
	
	//Angle step
	protected static final int ANGLE_STEP_MIN = 5;
	/**
	 * Range of the angle-step picker; its minimum of 5 keeps the drawing loop's increment
	 * positive.
	 */
	protected static final int ANGLE_STEP_MAX = 15;

	// limites de la différence entre le rayon maxi et le rayon sun
	protected static final int SUN_AMPLITUDE_MIN = 5;
	/**
	 * The minimum bounds the ray-length picker directly, while the maximum is added to mAmplitude,
	 * so amplitude 8 allows ray lengths up to 18.
	 */
	protected static final int SUN_AMPLITUDE_MAX = 10;
	
	protected static final int STEP_MIN = 10;
	/**
	 * Used as the range of the sweep-angle picker (mAngle).
	 */
	protected static final int STEP_MAX = 100;
	/**
	 * Kept as a field so the amplitude listener can change its maximum later; it is set only once
	 * DrawDlg has run.
	 */
	NumberPicker mNumberPickerSunAmplitude;
	
	/**
	 * Overrides the base defaults to rotation 45, amplitude 8 and counter-clockwise.
	 */
	public TrajectorySunInfos(){
		super();
		mRotation = 45;
		mAmplitude = 8;
		mbSensHoraire = false;
	}
	
	@Override
	public void copy(TrajectoryStdInfos trajToCopy){
		super.copy(trajToCopy);
		TrajectorySunInfos trajInfos = (TrajectorySunInfos) trajToCopy;
		mSunAmplitude = trajInfos.mSunAmplitude;
		mAngle = trajInfos.mAngle;
		mAngleStep = trajInfos.mAngleStep;
		
	}
	
	@Override
	public void DrawDlg(Context context, ViewGroup view){
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup dlgLayout;

		// inflate the layout
		dlgLayout = (ViewGroup) inflater.inflate(R.layout.etape_param_sun_board_trajectory_layout_dlg, 
				view, 
				false);		
		
		NumberPicker pickerCenterRotation = (NumberPicker) dlgLayout.findViewById(R.id.pickerCenterRotation);
		pickerCenterRotation.setMaxValue(ROTATION_MAX);
		pickerCenterRotation.setMinValue(ROTATION_MIN);
		pickerCenterRotation.setValue((int)mRotation);
		pickerCenterRotation.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mRotation = newVal;
				invalidate();
    		}});
		
		NumberPicker pickerCenterAmplitude = (NumberPicker) dlgLayout.findViewById(R.id.pickerCenterAmplitude);
		pickerCenterAmplitude.setMaxValue(AMPLITUDE_MAX);
		pickerCenterAmplitude.setMinValue(AMPLITUDE_MIN);
		pickerCenterAmplitude.setValue((int)mAmplitude);
		pickerCenterAmplitude.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mAmplitude = newVal;
				// Moves the ray-length limit with the amplitude, for example amplitude 12 gives a
				// maximum of 22, and clamps the field so it never exceeds the new limit.
				long maxRange = mAmplitude + SUN_AMPLITUDE_MAX;
				mNumberPickerSunAmplitude.setMaxValue((int) maxRange);
				if(mSunAmplitude > maxRange)
					mSunAmplitude = maxRange;
				invalidate();
    		}});
		
		// Set here, after the amplitude listener was created; that listener runs only on user
		// changes, so by then this field is filled.
		mNumberPickerSunAmplitude = (NumberPicker) dlgLayout.findViewById(R.id.pickerSunAmplitude);
		mNumberPickerSunAmplitude.setMaxValue((int) (mAmplitude + SUN_AMPLITUDE_MAX));
		mNumberPickerSunAmplitude.setMinValue(SUN_AMPLITUDE_MIN);
		mNumberPickerSunAmplitude.setValue((int)mSunAmplitude);
		mNumberPickerSunAmplitude.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mSunAmplitude = newVal;
				invalidate();
    		}});
		
		NumberPicker pickAngle = (NumberPicker) dlgLayout.findViewById(R.id.pickerAngle);
		pickAngle.setMaxValue(STEP_MAX);
		pickAngle.setMinValue(STEP_MIN);
		pickAngle.setValue((int)mAngle);
		pickAngle.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mAngle = newVal;
				invalidate();
    		}});
		
		NumberPicker pickAngleStep = (NumberPicker) dlgLayout.findViewById(R.id.pickerAngleStep);
		pickAngleStep.setMaxValue(ANGLE_STEP_MAX);
		pickAngleStep.setMinValue(ANGLE_STEP_MIN);
		pickAngleStep.setValue((int)mAngleStep);
		pickAngleStep.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mAngleStep = newVal;
				invalidate();
    		}});
		
		NumberPicker pickerVelocity = (NumberPicker) dlgLayout.findViewById(R.id.pickerVelocity);
		pickerVelocity.setMaxValue(VELOCITY_MAX);
		pickerVelocity.setMinValue(VELOCITY_MIN);
		pickerVelocity.setValue((int)mVelocity);
		// Velocity and acceleration do not affect the preview, so these listeners skip invalidate.
		pickerVelocity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mVelocity = newVal;
    		}});
		
		NumberPicker pickerAcceleration = (NumberPicker) dlgLayout.findViewById(R.id.pickerAcceleration);
		pickerAcceleration.setMaxValue(ACCELERATION_MAX);
		pickerAcceleration.setMinValue(ACCELERATION_MIN);
		pickerAcceleration.setValue((int)mAcceleration);
		pickerAcceleration.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mAcceleration = newVal;
    		}});

		RadioGroup radioGroup = (RadioGroup)dlgLayout.findViewById(R.id.radioGroupDirection);

		// The radio selection mirrors mbSensHoraire; the listener below sets true only for the Cw
		// button and false for any other id.
		if(mbSensHoraire)
			radioGroup.check(R.id.radioDirectionCw);
		else
			radioGroup.check(R.id.radioDirectionCcw);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mbSensHoraire = (checkedId==R.id.radioDirectionCw) ;
				invalidate();
			}});
		
		// Clears whatever the container showed before, so only this trajectory's dialog stays in
		// it.
		view.removeAllViews();
		view.addView(dlgLayout, 0);
	}
	
	/**
	 * Draws the start point, then one ray per step, running from radius mAmplitude to radius
	 * mAmplitude − mSunAmplitude; with the defaults 8 and 16 the inner radius is −8.
	 */
	@Override
	public void DrawTrajectoryView(Canvas canvas)
	{
		mStartPoint.setFromPolarDegrees(mAmplitude, mRotation);
		mView.drawPoint(canvas, mStartPoint);

		long mult = 1;
		// Clockwise negates each offset, so with rotation 45 and offset 10 the ray sits at 35
		// instead of 55.
		if(mbSensHoraire)
			mult = -1;
		// The loop stops at or below mAngle, so a sweep of 45 with a step of 10 draws offsets 0,
		// 10, 20, 30 and 40; it needs mAngleStep to be positive.
		for(long angle=0; angle <= mAngle; angle += mAngleStep)
		{
			mStartPoint.setFromPolarDegrees(mAmplitude, mult*angle+mRotation);
			mStopPoint.setFromPolarDegrees(mAmplitude - mSunAmplitude, mult*angle+mRotation);
			mView.drawLine(canvas, mStartPoint, mStopPoint);

		}
	}
	
	@Override
	public void getFromCursor(Cursor cur)
	{
		// The base class reads the shared columns first; the ray length is stored in the
		// TrajectoryWidth column.
		super.getFromCursor(cur);
		mSunAmplitude = cur.getLong(cur.getColumnIndex("TrajectoryWidth"));
		mAngle = cur.getLong(cur.getColumnIndex("TrajectorySunAngle"));
		mAngleStep = cur.getLong(cur.getColumnIndex("TrajectorySunAngleStep"));
	}
	
	@Override
	public void formatContentValues(ContentValues values)
	{
		super.formatContentValues(values);

		// Stores this class's type constant together with its three extra values.
		values.put("TrajectoryType", TRAJECTORY_SUN);
		values.put("TrajectoryWidth", mSunAmplitude);
		values.put("TrajectorySunAngle", mAngle);
		values.put("TrajectorySunAngleStep", mAngleStep);
	}
	
	@Override
	public int getTabPosition()
	{
		// Returns 4 as this trajectory's tab index.
		return 4;// position dans les tabs de la boite de dialogue
	}
	
	@Override
	public void formatTrameXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
		// trame XML
		serializer.startTag("", "BoardTrajectory");
		// The attribute must be emitted right after startTag and before the inner tag opens, so it
		// belongs to the outer BoardTrajectory element.
		serializer.attribute("", "ReverseDirectionActive", mbInversion?"True":"False");//garder le formatage!
		{
			serializer.startTag("", KEY_SUN_TRAJECTORY);
			{
				serializer.attribute("", "Alpha1", String.valueOf(mAmplitude));
				serializer.attribute("", "Theta1", String.valueOf(mRotation));
				serializer.attribute("", ATTR_SUN_AMPLITUDE, String.valueOf(mSunAmplitude));
				serializer.attribute("", ATTR_SUN_ANGLE, String.valueOf(mAngle));
				serializer.attribute("", ATTR_SUN_ANGLE_STEP, String.valueOf(mAngleStep));
				serializer.attribute("", "Velocity", String.valueOf(mVelocity));
				serializer.attribute("", "Acceleration", String.valueOf(mAcceleration));
				serializer.attribute("", "DirectionId", mbSensHoraire?"Cw":"Ccw");
			}
			serializer.endTag("", KEY_SUN_TRAJECTORY);
		}
		serializer.endTag("", "BoardTrajectory");	
	}

	@Override
	public void parseXMLElement(Element elt) {
		// Each getNamedItem returns null when the attribute is absent, which makes getNodeValue
		// throw; a non-numeric value makes Long.parseLong throw NumberFormatException.
		mAmplitude = Long.parseLong(elt.getAttributes().getNamedItem("Alpha1").getNodeValue());
		mRotation = Long.parseLong(elt.getAttributes().getNamedItem("Theta1").getNodeValue());
		mSunAmplitude = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_SUN_AMPLITUDE).getNodeValue());
		mAngle = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_SUN_ANGLE).getNodeValue());
		mAngleStep = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_SUN_ANGLE_STEP).getNodeValue());
		mVelocity = Long.parseLong(elt.getAttributes().getNamedItem("Velocity").getNodeValue());
		mAcceleration = Long.parseLong(elt.getAttributes().getNamedItem("Acceleration").getNodeValue());
		// Any DirectionId other than exactly "Cw" leaves the direction counter-clockwise.
		mbSensHoraire = (elt.getAttributes().getNamedItem("DirectionId").getNodeValue().compareTo("Cw") == 0);
	}
	@Override
	public void writeRecordCsv(CSVWriter writer) {
		String[] saVals;
		
		saVals=new String[2];
		saVals[0]="BoardTrajectory";
		saVals[1]=KEY_SUN_TRAJECTORY;
		writer.writeNext(saVals);
		
		saVals=new String[9];
		saVals[0]="ReverseDirectionActive";
		saVals[1]="Alpha1";
		saVals[2]="Theta1";
		saVals[3]=ATTR_SUN_AMPLITUDE;
		saVals[4]=ATTR_SUN_ANGLE;
		saVals[5]=ATTR_SUN_ANGLE_STEP;
		saVals[6]="Velocity";
		saVals[7]="Acceleration";
		saVals[8]="DirectionId";
		writer.writeNext(saVals);
		
		saVals=new String[9];
		saVals[0]=String.valueOf(mbInversion?"True":"False");
		saVals[1]=Long.toString(mAmplitude);
		saVals[2]=Long.toString(mRotation);
		saVals[3]=Long.toString(mSunAmplitude);
		saVals[4]=Long.toString(mAngle);
		saVals[5]=Long.toString(mAngleStep);
		saVals[6]=Long.toString(mVelocity);
		saVals[7]=Long.toString(mAcceleration);
		saVals[8]=String.valueOf(mbSensHoraire?"Cw":"Ccw");
		writer.writeNext(saVals);
	}
}
