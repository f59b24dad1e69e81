/*
 * Describes a spiral movement for a board step. Its settings are the center position (from
 * amplitude and rotation), radius, number of turns, direction, speed, acceleration, inversion and
 * symmetrical return. They are edited in a dialog, turned into a list of points by compute, drawn
 * on the shared trajectory view, and moved to and from a database row, an XML frame and CSV
 * records. Each picker that changes the shape writes its field, calls compute, and keeps the value
 * only if isInsideCircle accepts the new points. mCenter and mListPoint are derived state, correct
 * only after compute has run on the current fields.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.Vector2D;
import com.opencsv.CSVWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TrajectorySpiralInfos extends TrajectoryStdInfos
{
	/**
	 * Element name of the inner XML tag, nested inside KEY_BOARD_TRAJECTORY; it is also the second
	 * cell of the first CSV row.
	 */
	public static final String	KEY_SPIRAL_TRAJECTORY					= "SpiralBoardTrajectory";
	protected static final String	ATTR_NB_SPIRE							= "NbSpire";
	protected static final String		ATTR_SYMETRICAL_RETURN   				= "SymetricalReturn";

	

	/**
	 * Spiral center, recomputed by compute from mAmplitude and mRotation; every point in
	 * mListPoint is offset by it.
	 */
	public Vector2D mCenter = new Vector2D();

	/**
	 * Distance from the center to the last spiral point. The dialog limits it to 2..10, and it is
	 * stored in the TrajectoryWidth column shared with the base width.
	 */
	public long mRadius = 8;
	public long mNbSpires = 2;
	/**
	 * Persisted and exported only: compute does not read it, so toggling it leaves the drawn path
	 * unchanged.
	 */
	public boolean mbSymetricalReturn = false;
	
	/**
	 * Points from the center outwards, ending at the outer end of the spiral; rebuilt from scratch
	 * by each compute call and read by drawing and by isInsideCircle.
	 */
	ArrayList<Vector2D> mListPoint = new ArrayList<Vector2D>();

	
	/**
	 * Copies the base fields, then the spiral settings; trajToCopy must be a TrajectorySpiralInfos
	 * or the cast throws ClassCastException. mCenter and mListPoint are not copied, so call
	 * compute before drawing the copy.
	 */
	@Override
	public void copy(TrajectoryStdInfos trajToCopy)
	{
		super.copy(trajToCopy);
		TrajectorySpiralInfos spiralTraj = (TrajectorySpiralInfos) trajToCopy;
		mRadius = spiralTraj.mRadius;
		mNbSpires = spiralTraj.mNbSpires;
		mbSymetricalReturn = spiralTraj.mbSymetricalReturn;
	}
	
	
	/**
	 * Kept as fields, unlike the velocity and acceleration pickers, because their listeners call
	 * setValue on them to roll back a rejected value.
	 */
	NumberPicker mPickerRotation;
	NumberPicker mPickerAmplitude;
	NumberPicker mPickerRadius;
	NumberPicker mPickerNbSpires;
	
	/**
	 * Builds the editing form, seeds each control from the current fields, and replaces whatever
	 * the container held. Shape pickers validate through compute and isInsideCircle; controls that
	 * do not change the shape only store their value.
	 */
	@Override
	public void DrawDlg(Context context, ViewGroup container)
	{
        final ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.etape_param_spiral_board_trajectory_layout_dlg, container, false);

        mPickerRotation = ((NumberPicker)newView.findViewById(R.id.pickerCenterRotation));
    	mPickerRotation.setMaxValue(ROTATION_MAX);
    	mPickerRotation.setMinValue(ROTATION_MIN);
    	mPickerRotation.setValue((int) mRotation);
    	mPickerRotation.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				// Accept-or-revert, shared by the four shape pickers: apply the new value, rebuild
				// the points, and redraw only if they fit. Otherwise restore both the field and
				// the picker, and recompute so mListPoint matches the accepted value again; no
				// redraw is needed because the view still shows the accepted shape.
				mRotation = newVal;
				compute();
				if (isInsideCircle())
					invalidate();
				else{
					mRotation = oldVal;
					mPickerRotation.setValue(oldVal);
					compute();
				}
			}
    		
    	});
        
    	mPickerAmplitude = ((NumberPicker)newView.findViewById(R.id.pickerCenterAmplitude));
        // The top value offered is AMPLITUDE_MAX - 1, i.e. 9.
        mPickerAmplitude.setMaxValue(AMPLITUDE_MAX-1);
        mPickerAmplitude.setMinValue(AMPLITUDE_MIN);
        mPickerAmplitude.setValue((int) mAmplitude);
        mPickerAmplitude.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				mAmplitude = newVal;
				compute();
				if (isInsideCircle())
					invalidate();
				else{
					mAmplitude = oldVal;
					mPickerAmplitude.setValue(oldVal);
					compute();
				}
			}
    		
    	});
        
        
        mPickerRadius = ((NumberPicker)newView.findViewById(R.id.pickerRadius));
        mPickerRadius.setMaxValue(10);
        mPickerRadius.setMinValue(2);
        mPickerRadius.setValue((int) mRadius);
        mPickerRadius.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				// Example with mCenter at (5, 0): raising the radius from 4 to 6 puts the last
				// point at (11, 0). Its norm of 11 exceeds NORME_MAX_POINT, so the picker returns
				// to 4.
				mRadius = newVal;
				compute();
				if (isInsideCircle())
					invalidate();
				else{
					mRadius = oldVal;
					mPickerRadius.setValue(oldVal);
					compute();
				}
			}
    		
    	});
        
        mPickerNbSpires = ((NumberPicker)newView.findViewById(R.id.pickerNbSpires));
        mPickerNbSpires.setMaxValue(15);
        mPickerNbSpires.setMinValue(1);
        mPickerNbSpires.setValue((int) mNbSpires);
        mPickerNbSpires.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				// The outer end stays at center + (mRadius, 0) whatever the count, since b shrinks
				// as turns are added; the other points move, so the same check applies.
				mNbSpires = newVal;
				compute();
				if (isInsideCircle())
					invalidate();
				else{
					mNbSpires = oldVal;
					mPickerNbSpires.setValue(oldVal);
					compute();
				}
			}
    		
    	});
        
        NumberPicker pickerVelocity = ((NumberPicker)newView.findViewById(R.id.pickerVelocity));
        pickerVelocity.setMaxValue(VELOCITY_MAX);
        pickerVelocity.setMinValue(VELOCITY_MIN);
        pickerVelocity.setValue((int) mVelocity);
        pickerVelocity.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				// Velocity and acceleration do not affect the point list, so there is no recompute
				// or bounds check.
				mVelocity = newVal;
			}
    		
    	});
        
        NumberPicker pickerAcceleration = ((NumberPicker)newView.findViewById(R.id.pickerAcceleration));
        pickerAcceleration.setMaxValue(ACCELERATION_MAX);
        pickerAcceleration.setMinValue(ACCELERATION_MIN);
        pickerAcceleration.setValue((int) mAcceleration);
        pickerAcceleration.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				mAcceleration = newVal;
			}
    		
    	});
        
        
        RadioGroup radioGroup = ((RadioGroup) newView.findViewById(R.id.radioGroupDirection));	
		if (mbSensHoraire)
			radioGroup.check(R.id.radioDirectionCw);
		else
			radioGroup.check(R.id.radioDirectionCcw);
        
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
            	// No bounds check here. isInsideCircle also tests each point mirrored about the
            	// horizontal line through the center, which is exactly the point the other
            	// direction produces, so a shape accepted in one direction fits in the other.
            	mbSensHoraire = (checkedId == R.id.radioDirectionCw) ? true : false;
            	compute();
            	invalidate();
            }
        });
		
		Switch switchInversion = ((Switch) newView.findViewById(R.id.switchInversion));
		if (mbInversion)
			switchInversion.setChecked(true);
		switchInversion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mbInversion = isChecked;
			}
        });
		
		Switch switchSymetricalReturn = ((Switch) newView.findViewById(R.id.switchSymetricalRetuen));
		if (mbSymetricalReturn)
			switchSymetricalReturn.setChecked(true);
		switchSymetricalReturn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mbSymetricalReturn = isChecked;
			}
        });

		// Builds the points for the loaded values before the form appears, so the first draw and
		// the first listener check see the current shape.
		compute();
        container.removeAllViews();
        container.addView(newView, 0);
	}

	


	/**
	 * Draws the center marker, then a marker at the outer end (the last point, skipped while the
	 * list is empty), then the path through all points. mView must have been set by setView.
	 */
	@Override
	public void DrawTrajectoryView(Canvas canvas)
	{
		mView.drawPoint(canvas, mCenter);

		int n = mListPoint.size();
		if (n != 0)
			mView.drawPoint(canvas, mListPoint.get(n-1));
		
		mView.drawPath(canvas, mListPoint);

	}


	@Override
	public void getFromCursor(Cursor cursor)
	{
		super.getFromCursor(cursor);
		// The radius shares the TrajectoryWidth column with the base mWidth, which super has
		// already loaded from it.
		mRadius = cursor.getLong(cursor.getColumnIndex("TrajectoryWidth"));
		mNbSpires = cursor.getLong(cursor.getColumnIndex("TrajectorySpiralNbSpires"));
		// Only a stored 1 means true; any other value reads as false.
		mbSymetricalReturn = (cursor.getLong(cursor.getColumnIndex("TrajectorySpiralSymetricalReturn")) == 1);
	}


	@Override
	public void formatContentValues(ContentValues values)
	{
		super.formatContentValues(values);
		values.put("TrajectoryType", TRAJECTORY_SPIRAL);
		// Replaces the mWidth value that super put under the same key, so the row keeps the
		// radius.
		values.put("TrajectoryWidth", mRadius);
		values.put("TrajectorySpiralNbSpires", mNbSpires);
		values.put("TrajectorySpiralSymetricalReturn", mbSymetricalReturn);
		
	}
	
	

	@Override
	public int getTabPosition()
	{
		return 2;
	}
	
	/**
	 * Builds the points of an Archimedean spiral (r = b * theta) around mCenter.
	 */
	@Override
	public boolean compute()
	{
		mCenter.setFromPolarDegrees(mAmplitude, mRotation);
		// b is the growth per radian: the angle reaches 2πN over N turns, and b·2πN equals
		// mRadius. Example: mRadius 8 and mNbSpires 2 give b = 8 / (4π) ≈ 0.637. Math.PI makes
		// this a floating division despite the long fields.
		double b = mRadius / (2 * Math.PI * mNbSpires);
		// Cleared on each call, so repeated calls do not accumulate points.
		mListPoint.clear();
		// Steps of π/16 give 32 points per turn. The loop stops before the final angle, which is
		// added after the loop with its exact value rather than the accumulated theta.
		for (double theta = 0; theta < mNbSpires * 2 * Math.PI; theta +=  Math.PI / 16)
		{
			Vector2D point = new Vector2D(); 
			// Clockwise negates the angle, which mirrors the counterclockwise point across the
			// horizontal line through the center.
			if (mbSensHoraire)
			{
				point.mX = b*theta*Math.cos(-theta);
				point.mY = b*theta*Math.sin(-theta);
			}
			else{
				point.mX = b*theta*Math.cos(theta);
				point.mY = b*theta*Math.sin(theta);
			}
			point.add(mCenter);
			mListPoint.add(point);
		}
		// Outer end at θ = 2πN, distance mRadius. N is whole, so cos is 1 and sin is 0 (up to
		// rounding) in both directions; this point is center + (mRadius, 0), e.g. center + (8, 0)
		// in the example above.
		Vector2D point = new Vector2D(); 
		if (mbSensHoraire)
		{
			point.mX = b*mNbSpires * 2 * Math.PI*Math.cos(-mNbSpires * 2 * Math.PI);
			point.mY = b*mNbSpires * 2 * Math.PI*Math.sin(-mNbSpires * 2 * Math.PI);
		}
		else{
			point.mX = b*mNbSpires * 2 * Math.PI*Math.cos(mNbSpires * 2 * Math.PI);
			point.mY = b*mNbSpires * 2 * Math.PI*Math.sin(mNbSpires * 2 * Math.PI);
		}
		point.add(mCenter);
		mListPoint.add(point);
		// Always reports success; the dialog listeners validate with isInsideCircle instead.
		return true;

		
	}

	/**
	 * Checks that every point, and its mirror around the center, stays within the allowed radius.
	 */
	private boolean isInsideCircle()
	{
		Vector2D dest = new Vector2D();
		Vector2D newPos = new Vector2D();
		for (int i = 0 ; i < mListPoint.size(); i += 1)
		{
			dest = mListPoint.get(i);
			// Compares the getNorme of the absolute point, not its distance from mCenter, so the
			// limit is a fixed circle wherever the center lies.
			if (dest.getNorme() > NORME_MAX_POINT)
				return false;
			// Mirror of the point about the horizontal line through mCenter, i.e. the point the
			// opposite direction gives for the same angle.
			newPos.set(dest.mX-mCenter.mX, -(dest.mY-mCenter.mY));
			newPos.add(mCenter);
			if (newPos.getNorme() > NORME_MAX_POINT)
				return false;
		}
		// An empty list, as before any compute, passes.
		return true;
	}

	@Override
	public void formatTrameXML(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Spiral settings go on the inner element; the outer element carries only the inversion
		// flag.
		xmlSerializer.startTag("", KEY_BOARD_TRAJECTORY);
		xmlSerializer.attribute("", ATTR_REVERSE_DIRECTION_ACTIVE, (mbInversion ? VALUE_TRUE:VALUE_FALSE));
		xmlSerializer.startTag("", KEY_SPIRAL_TRAJECTORY);
		xmlSerializer.attribute("", ATTR_AMPLITUDE, String.valueOf(mAmplitude));
		xmlSerializer.attribute("", ATTR_ROTATION, String.valueOf(mRotation));
		xmlSerializer.attribute("", ATTR_RADIUS, String.valueOf(mRadius));
		xmlSerializer.attribute("", ATTR_NB_SPIRE, String.valueOf(mNbSpires));
		xmlSerializer.attribute("", ATTR_VELOCITY, String.valueOf(mVelocity));
		xmlSerializer.attribute("", ATTR_ACCELERATION, String.valueOf(mAcceleration));
		xmlSerializer.attribute("", ATTR_DIRECTION_ID, (mbSensHoraire ? VALUE_SENS_HORAIRE:VALUE_SENS_ANTI_HORAIRE));
		xmlSerializer.attribute("", ATTR_SYMETRICAL_RETURN, (mbSymetricalReturn ? VALUE_TRUE:VALUE_FALSE));
		xmlSerializer.endTag("", KEY_SPIRAL_TRAJECTORY);
		xmlSerializer.endTag("", KEY_BOARD_TRAJECTORY);
		
	}

	
	@Override
	public void parseXMLElement(Element elt)
	{
		// elt must be the inner spiral element, since the inversion flag on the outer element is
		// not read here. A missing attribute makes getNamedItem return null and throws
		// NullPointerException. A non-numeric value throws NumberFormatException after earlier
		// fields were already updated.
		mAmplitude = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_AMPLITUDE).getNodeValue());
		mRotation = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_ROTATION).getNodeValue());
		mRadius = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_RADIUS).getNodeValue());
		mNbSpires = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_NB_SPIRE).getNodeValue());
		mVelocity = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_VELOCITY).getNodeValue());
		mAcceleration = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_ACCELERATION).getNodeValue());
		// Case-sensitive: any value other than VALUE_SENS_HORAIRE means counterclockwise, and only
		// VALUE_TRUE turns on symmetrical return.
		mbSensHoraire = (elt.getAttributes().getNamedItem(ATTR_DIRECTION_ID).getNodeValue().compareTo(VALUE_SENS_HORAIRE) == 0);
		mbSymetricalReturn = (elt.getAttributes().getNamedItem(ATTR_SYMETRICAL_RETURN).getNodeValue().compareTo(VALUE_TRUE) == 0);
		
	}

	@Override
	public void writeRecordCsv(CSVWriter csvWriter)
	{
		// Three rows: the two tag names, the attribute names, then the values in the same column
		// order, using the same text forms as the XML.
		String[] entries = new String[] {KEY_BOARD_TRAJECTORY, KEY_SPIRAL_TRAJECTORY};
		csvWriter.writeNext(entries);
		
		entries = new String[] {ATTR_REVERSE_DIRECTION_ACTIVE, ATTR_AMPLITUDE, ATTR_ROTATION, 
							ATTR_RADIUS, ATTR_NB_SPIRE, 
							ATTR_VELOCITY, ATTR_ACCELERATION, ATTR_DIRECTION_ID,
							ATTR_SYMETRICAL_RETURN}; 	
		csvWriter.writeNext(entries);
		
		entries = new String[] {(mbInversion ? VALUE_TRUE:VALUE_FALSE), Long.toString(mAmplitude), Long.toString(mRotation), 
							Long.toString(mRadius), Long.toString(mNbSpires),
							Long.toString(mVelocity), Long.toString(mAcceleration), (mbSensHoraire ? VALUE_SENS_HORAIRE:VALUE_SENS_ANTI_HORAIRE),
							(mbSymetricalReturn ? VALUE_TRUE:VALUE_FALSE)}; 	
		csvWriter.writeNext(entries);
		
	}

}
