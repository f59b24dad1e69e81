/*
 * Holds the settings of a toggle board trajectory between two points, each given by an amplitude
 * and a rotation in degrees, plus velocity and acceleration. DrawDlg pickers write into these
 * fields. Any change that brings the two points closer than 3 apart, as checked by isAllowed, is
 * rolled back; an accepted change calls invalidate so DrawTrajectoryView redraws both points and
 * the line between them. The same fields are written to and read from a database row, XML and
 * three CSV rows.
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

public class TrajectoryToggleInfos extends TrajectoryStdInfos{

	public static final String KEY_TOGGLE_TRAJECTORY = "ToggleBoardTrajectory";
	
	// paramètre de la trajectoire
	public Vector2D mPoint1 = new Vector2D();
	/**
	 * Scratch vectors shared by isAllowed and DrawTrajectoryView; isAllowed leaves the difference
	 * vector in mPoint1, so both are recomputed before each use.
	 */
	public Vector2D mPoint2 = new Vector2D();
	
	/**
	 * The default second point has the same amplitude as the first and lies 180 degrees away from
	 * its rotation of 45.
	 */
	public long mRotation2 = 225;
	public long mAmplitude2 = 8;
	
	/**
	 * Sets the first point to rotation 45 and amplitude 8.
	 */
	public TrajectoryToggleInfos(){
		super();
		mRotation = 45;
		mAmplitude = 8;
	}
	
	@Override
	public void copy(TrajectoryStdInfos trajToCopy){
		super.copy(trajToCopy);
		TrajectoryToggleInfos trajInfos = (TrajectoryToggleInfos) trajToCopy;
		mAmplitude2 = trajInfos.mAmplitude2;
		mRotation2 = trajInfos.mRotation2;
	}
	
	@Override
	public void DrawDlg(Context context, ViewGroup view){
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup dlgLayout;

		// inflate the layout
		dlgLayout = (ViewGroup) inflater.inflate(R.layout.etape_param_toggle_board_trajectory_layout_dlg, 
				view, 
				false);		
		
		NumberPicker pickerCenterRotation = (NumberPicker) dlgLayout.findViewById(R.id.pickerCenterRotation);
		pickerCenterRotation.setMaxValue(ROTATION_MAX);
		pickerCenterRotation.setMinValue(ROTATION_MIN);
		pickerCenterRotation.setValue((int)mRotation);
		pickerCenterRotation.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The field is updated first so isAllowed tests the new value; if the test fails,
				// both the field and the picker return to oldVal and nothing is redrawn.
				mRotation = newVal;
				if(isAllowed())
					invalidate();
				// revert value
				else
				{
					mRotation = oldVal;
					picker.setValue(oldVal);
				}
    		}});
		
		NumberPicker pickerCenterAmplitude = (NumberPicker) dlgLayout.findViewById(R.id.pickerCenterAmplitude);
		pickerCenterAmplitude.setMaxValue(AMPLITUDE_MAX);
		pickerCenterAmplitude.setMinValue(AMPLITUDE_MIN);
		pickerCenterAmplitude.setValue((int)mAmplitude);
		pickerCenterAmplitude.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mAmplitude = newVal;
				// check allowed parameters
				if(isAllowed())
					invalidate();
				// revert value
				else
				{
					mAmplitude = oldVal;
					picker.setValue(oldVal);
				}
    		}});
		
		NumberPicker pickerCenterRotation2 = (NumberPicker) dlgLayout.findViewById(R.id.pickerCenterRotation2);
		pickerCenterRotation2.setMaxValue(ROTATION_MAX);
		pickerCenterRotation2.setMinValue(ROTATION_MIN);
		pickerCenterRotation2.setValue((int)mRotation2);
		pickerCenterRotation2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mRotation2 = newVal;
				if(isAllowed())
					invalidate();
				// revert value
				else
				{
					mRotation2 = oldVal;
					picker.setValue(oldVal);
				}
    		}});
		
		NumberPicker pickerCenterAmplitude2 = (NumberPicker) dlgLayout.findViewById(R.id.pickerCenterAmplitude2);
		pickerCenterAmplitude2.setMaxValue(AMPLITUDE_MAX);
		pickerCenterAmplitude2.setMinValue(AMPLITUDE_MIN);
		pickerCenterAmplitude2.setValue((int)mAmplitude2);
		pickerCenterAmplitude2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mAmplitude2 = newVal;
				// check allowed parameters
				if(isAllowed())
					invalidate();
				// revert value
				else
				{
					mAmplitude2 = oldVal;
					picker.setValue(oldVal);
				}
    		}});
		
		// Velocity and acceleration do not move either point, so these listeners skip both the
		// distance check and invalidate.
		NumberPicker pickerVelocity = (NumberPicker) dlgLayout.findViewById(R.id.pickerVelocity);
		pickerVelocity.setMaxValue(VELOCITY_MAX);
		pickerVelocity.setMinValue(VELOCITY_MIN);
		pickerVelocity.setValue((int)mVelocity);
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
		
		view.removeAllViews();
		view.addView(dlgLayout, 0);
	}
	
	// verify that the two points are not too close (distance < 3)
	private boolean isAllowed()
	{
		// Subtracts the second point from the first in place and compares the length of the
		// result, so with both rotations at 45 and amplitudes 8 and 10 the distance is 2 and the
		// change is refused.
		mPoint1.setFromPolarDegrees(mAmplitude, mRotation);
		mPoint2.setFromPolarDegrees(mAmplitude2, mRotation2);
		mPoint1.substract(mPoint2);
		if(mPoint1.getNorme() < 3)
			return false;
		
		return true;
	}
	
	@Override
	public void DrawTrajectoryView(Canvas canvas)
	{
		// Recomputed here because isAllowed may have left the difference vector in mPoint1.
		mPoint1.setFromPolarDegrees(mAmplitude, mRotation);
		mView.drawPoint(canvas, mPoint1);
		
		mPoint2.setFromPolarDegrees(mAmplitude2, mRotation2);
		mView.drawPoint(canvas, mPoint2);
		
		mView.drawLine(canvas, mPoint1, mPoint2);
		
	}
	
	@Override
	public void getFromCursor(Cursor cur)
	{
		super.getFromCursor(cur);
		
		// The second point is stored as double; the cast to long truncates toward zero, so 7.9
		// becomes 7.
		mAmplitude2 = (long) cur.getDouble(cur.getColumnIndex("TrajectoryAmplitude2"));
		mRotation2 = (long) cur.getDouble(cur.getColumnIndex("TrajectoryRotation2"));
	}
	
	@Override
	public void formatContentValues(ContentValues values)
	{
		super.formatContentValues(values);

		values.put("TrajectoryType", TRAJECTORY_TOGGLE);
		// Written as Double to match the getDouble reads in getFromCursor.
		values.put("TrajectoryAmplitude2", Double.valueOf(mAmplitude2));
		values.put("TrajectoryRotation2", Double.valueOf(mRotation2));
		
	}
	
	@Override
	public int getTabPosition()
	{
		// Returns 3 as this trajectory's tab index.
		return 3;// position dans les tabs de la boite de dialogue
	}

	@Override
	public void formatTrameXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
		// Writes only the two amplitude and rotation pairs, velocity and acceleration inside the
		// inner tag.
		serializer.startTag("", "BoardTrajectory");
		{
			serializer.startTag("", KEY_TOGGLE_TRAJECTORY);
			{
				// Amplitude and rotation of both points
				serializer.attribute("", "Alpha1", String.valueOf(mAmplitude));
				serializer.attribute("", "Theta1", String.valueOf(mRotation));
				serializer.attribute("", "Alpha2", String.valueOf(mAmplitude2));
				serializer.attribute("", "Theta2", String.valueOf(mRotation2));
				
				serializer.attribute("", "Velocity", String.valueOf(mVelocity));
				serializer.attribute("", "Acceleration", String.valueOf(mAcceleration));
				
			}
			serializer.endTag("", KEY_TOGGLE_TRAJECTORY);
		}
		serializer.endTag("", "BoardTrajectory");	
	}

	/**
	 * A missing attribute makes getNodeValue throw on null, and a non-numeric value makes
	 * Long.parseLong throw NumberFormatException.
	 */
	@Override
	public void parseXMLElement(Element elt) {
		// ParamTrajectoire
		mAmplitude = Long.parseLong(elt.getAttributes().getNamedItem("Alpha1").getNodeValue());
		mRotation = Long.parseLong(elt.getAttributes().getNamedItem("Theta1").getNodeValue());
		mAmplitude2 = Long.parseLong(elt.getAttributes().getNamedItem("Alpha2").getNodeValue());
		mRotation2 = Long.parseLong(elt.getAttributes().getNamedItem("Theta2").getNodeValue());
		
		mVelocity = Long.parseLong(elt.getAttributes().getNamedItem("Velocity").getNodeValue());
		mAcceleration = Long.parseLong(elt.getAttributes().getNamedItem("Acceleration").getNodeValue());
	}
	
	@Override
	public void writeRecordCsv(CSVWriter writer) {
		String[] saVals;
		
		saVals=new String[2];
		saVals[0]="BoardTrajectory";
		saVals[1]=KEY_TOGGLE_TRAJECTORY;
		writer.writeNext(saVals);
		
		saVals=new String[6];
		saVals[0]="Alpha1";
		saVals[1]="Theta1";
		saVals[2]="Alpha2";
		saVals[3]="Theta2";
		saVals[4]="Velocity";
		saVals[5]="Acceleration";
		writer.writeNext(saVals);
		
		saVals=new String[6];
		saVals[0]=Long.toString(mAmplitude);
		saVals[1]=Long.toString(mRotation);
		saVals[2]=Long.toString(mAmplitude2);
		saVals[3]=Long.toString(mRotation2);
		saVals[4]=Long.toString(mVelocity);
		saVals[5]=Long.toString(mAcceleration);
		writer.writeNext(saVals);
	}
}
