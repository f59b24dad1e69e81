/*
 * Holds a dial trajectory made of two polar points: the first at radius mAmplitude and angle
 * mRotation, the second at mAmplitude2 and mRotation2, plus the inherited velocity, acceleration,
 * direction and inversion. DrawDlg builds a parameter dialog whose pickers write straight into
 * these fields and redraw. The two amplitude pickers bound each other through updateBornes, and
 * the two angle pickers roll back any value IsAllowed refuses. DrawTrajectoryView turns the fields
 * into points, radial segments and arcs, and the same fields round-trip through
 * cursor/ContentValues, an XML element and a three-row CSV record.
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

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TrajectoryDialInfos extends TrajectoryStdInfos
{
	/**
	 * Name of the inner XML element; it is also written as the second cell of the first CSV row.
	 */
	public static final String KEY_DIAL_TRAJECTORY = "DialBoardTrajectory";	//Cle de la balise XML
	
	/**
	 * Lower bound of the second amplitude picker.
	 */
	protected final static int AMPLITUDE_MIN_DIAL = 1;
	
	//A voir comment virer ce param à chaque changement de param
	protected final static long DIFF_ROTATION_MIN = 20;//deg

	/**
	 * Kept so updateBornes can move picker ranges; these are null until DrawDlg has run, so
	 * updateBornes must not be called earlier.
	 */
	private NumberPicker mNumberPickerAmplitudeA; // Référence
	private NumberPicker mNumberPickerAmplitudeB; // Référence
	
	/**
	 * Never moved in this class; it serves only as the centre passed to both arcs.
	 */
	public Vector2D mCenter = new Vector2D();
	public Vector2D mPointA = new Vector2D();
	public Vector2D mPointB = new Vector2D();
	/**
	 * Scratch point reused for both radial segments so drawing allocates nothing.
	 */
	public Vector2D mPointTemp = new Vector2D();
	
	/**
	 * Defaults put the second point at 135° with radius 4, inside the first point (45°, radius 8),
	 * 90° apart, which passes IsAllowed.
	 */
	public long mRotation2 = 135;
	public long mAmplitude2 = 4;

	public TrajectoryDialInfos()
	{
		mRotation = 45;
		mAmplitude = 8;
	}

	/**
	 * The cast fails with ClassCastException if the argument is another trajectory subtype.
	 */
	public void copy(TrajectoryStdInfos trajToCopy)
	{
		super.copy(trajToCopy);
		TrajectoryDialInfos object = (TrajectoryDialInfos) trajToCopy;
		mRotation2 = object.mRotation2;
		mAmplitude2 = object.mAmplitude2;
	}	
	
	@Override
	public void DrawDlg(Context context, ViewGroup container)
	{
		ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.etape_param_dial_board_trajectory_layout_dlg, container, false);

		//Les différentes valeurs à piéger par l'utilisateur
		NumberPicker numberPicker = (NumberPicker) newView.findViewById(R.id.pickerCenterRotation);
		numberPicker.setMaxValue(ROTATION_MAX);
		numberPicker.setMinValue(ROTATION_MIN);
		numberPicker.setValue((int)mRotation);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
			{
				mRotation = newVal;
				// The new angle is stored before the check because IsAllowed reads the fields; on
				// refusal both the field and the picker go back to the old value.
				if(IsAllowed())
				{
					invalidate();
				}
				else
				{
					mRotation = oldVal;
					numberPicker.setValue((int)mRotation);
				}
			}
			});

		mNumberPickerAmplitudeA = (NumberPicker) newView.findViewById(R.id.pickerCenterAmplitude);
		mNumberPickerAmplitudeA.setMaxValue(AMPLITUDE_MAX);
		// The outer radius cannot be picked below the inner one: with defaults 8 and 4, this
		// picker runs from 4 to AMPLITUDE_MAX.
		mNumberPickerAmplitudeA.setMinValue((int)mAmplitude2);
		mNumberPickerAmplitudeA.setValue((int)mAmplitude);
		mNumberPickerAmplitudeA.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
			{
				mAmplitude = newVal;
				updateBornes();
				invalidate();
			}
		});
		
		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerCenterRotation2);
		numberPicker.setMaxValue(ROTATION_MAX);
		numberPicker.setMinValue(ROTATION_MIN);
		numberPicker.setValue((int)mRotation2);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
			{
				mRotation2 = newVal;
				if(IsAllowed())
				{
					invalidate();
				}
				else
				{
					mRotation2 = oldVal;
					numberPicker.setValue((int)mRotation2);
				}
			}
			});

		mNumberPickerAmplitudeB = (NumberPicker) newView.findViewById(R.id.pickerCenterAmplitude2);
		// Mirror bound: the inner radius cannot exceed the outer one, so with defaults it runs
		// from 1 to 8.
		mNumberPickerAmplitudeB.setMaxValue((int)mAmplitude);
		mNumberPickerAmplitudeB.setMinValue(AMPLITUDE_MIN_DIAL);
		mNumberPickerAmplitudeB.setValue((int)mAmplitude2);
		mNumberPickerAmplitudeB.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
			{
				mAmplitude2 = newVal;
				updateBornes();
				invalidate();
			}
		});
		
		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerVelocity);
		numberPicker.setMaxValue(VELOCITY_MAX);
		numberPicker.setMinValue(VELOCITY_MIN);
		numberPicker.setValue((int)mVelocity);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
			{
				mVelocity = newVal;
			}
		});

		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerAcceleration);
		numberPicker.setMaxValue(ACCELERATION_MAX);
		numberPicker.setMinValue(ACCELERATION_MIN);
		numberPicker.setValue((int)mAcceleration);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
			{
				mAcceleration = newVal;
			}
		});

		RadioGroup radioGroup = (RadioGroup) newView.findViewById(R.id.radioGroupDirection);
		if (mbSensHoraire)
		{
			radioGroup.check(R.id.radioDirectionCw);
		}
		else
		{
			radioGroup.check(R.id.radioDirectionCcw);
		}
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Direction is redrawn right away; the inversion switch below does not redraw
				// because it is not drawn.
				mbSensHoraire = (checkedId == R.id.radioDirectionCw);
				invalidate();
			}
		});
		
		Switch switchInversion = (Switch) newView.findViewById(R.id.switchInversion);
		if (mbInversion)
		{
			switchInversion.setChecked(true);
		}

		switchInversion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mbInversion = isChecked;
				
			}
		});
		
		// The container's previous content is replaced, so only one parameter dialog shows at a
		// time.
		container.removeAllViews();
		container.addView(newView,0);
	}
	
	/**
	 * Keeps mAmplitude2 <= mAmplitude, clamping the inner radius first if needed, then re-ties
	 * both ranges: if the outer radius moves from 8 to 5, the inner picker's max becomes 5 and the
	 * outer picker's min stays the inner value.
	 */
	private void updateBornes()
	{
		if(mAmplitude2 > mAmplitude)
		{
			mAmplitude2 = mAmplitude;
			mNumberPickerAmplitudeB.setValue((int)mAmplitude2);
		}
		mNumberPickerAmplitudeA.setMinValue((int)mAmplitude2);
		mNumberPickerAmplitudeB.setMaxValue((int)mAmplitude);
	}
	
	/**
	 * Accepts an absolute difference from 20 to 340 degrees. Example: 45 and 135 give 90, allowed;
	 * 10 and 355 give 345, refused, because going through 0 they are only 15° apart.
	 */
	private boolean IsAllowed()
	{
		long diff = (mRotation2 - mRotation);
		return (Math.abs(diff)>=DIFF_ROTATION_MIN)&&(Math.abs((diff))<=(360-DIFF_ROTATION_MIN));
	}
	
	@Override
	public void  DrawTrajectoryView(Canvas canvas)
	{
		mPointA.setFromPolarDegrees(mAmplitude, mRotation);
		mPointB.setFromPolarDegrees(mAmplitude2, mRotation2);
		mView.drawPoint(canvas,mPointA);
		mView.drawPoint(canvas,mPointB);
		
		// Segment along the first angle from the outer radius down to the inner radius.
		mPointTemp.setFromPolarDegrees(mAmplitude2, mRotation);
		mView.drawLine(canvas,mPointA, mPointTemp);
		// Segment along the second angle from the outer radius down to point B.
		mPointTemp.setFromPolarDegrees(mAmplitude, mRotation2);
		mView.drawLine(canvas,mPointTemp, mPointB);

		// Sweep from A's angle to B's, brought into [0, 360) by adding a full turn when negative.
		// Example: A at 300°, B at 30° gives -270 + 360 = 90.
		double lfSweepAngle = mPointB.getNormalizedAngleDegree()-mPointA.getNormalizedAngleDegree();
		if(mPointB.getNormalizedAngleDegree() < mPointA.getNormalizedAngleDegree())
			lfSweepAngle+=360;
		mView.drawArc(canvas,mCenter,(float)mPointA.getNorme(),(float)mPointA.getNormalizedAngleDegree(),(float)lfSweepAngle);
		// The second arc runs on B's radius from B back by the same sweep, so the two arcs and two
		// segments close the shape.
		mView.drawArc(canvas,mCenter,(float)mPointB.getNorme(),(float)mPointB.getNormalizedAngleDegree(),(float)-lfSweepAngle);
	}

	@Override
	public void getFromCursor(Cursor cursor)
	{
		super.getFromCursor(cursor);
		
		// Values are stored as doubles and truncated to long when read back.
		mAmplitude2 = (long)cursor.getDouble(cursor.getColumnIndex("TrajectoryAmplitude2"));
		mRotation2 = (long)cursor.getDouble(cursor.getColumnIndex("TrajectoryRotation2"));
	}
	
	@Override
	public void formatContentValues(ContentValues out)
	{
		super.formatContentValues(out);
		
		// Type tag the loader uses to pick this subclass; the second point's fields are added to
		// the columns the parent writes.
		out.put("TrajectoryType", TRAJECTORY_DIAL);	//Spécifique à ce type de trajectoire
		out.put("TrajectoryAmplitude2", Double.valueOf(mAmplitude2));
		out.put("TrajectoryRotation2", Double.valueOf(mRotation2));
	}
	
	@Override
	public int getTabPosition()
	{
		// Fixed index of this trajectory's tab.
		return 5;
	}

	@Override
	public void formatTrameXML(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException,
			IOException
	{
		// <BoardTrajectory>
		xmlSerializer.startTag("", "BoardTrajectory");
		// Outer element carries only the inversion flag as "True"/"False"; all other parameters go
		// on the inner element.
		xmlSerializer.attribute("", "ReverseDirectionActive", mbInversion?"True":"False");

		// Spécifique
		//	<DialBoardTrajectory Alpha1="4" Theta1="130" Alpha2="1" Theta2="150" Velocity="10" Acceleration="10" DirectionId="Cw"/>
		xmlSerializer.startTag("", KEY_DIAL_TRAJECTORY);
		
		xmlSerializer.attribute("", "Alpha1", String.valueOf(mAmplitude));
		xmlSerializer.attribute("", "Theta1", String.valueOf(mRotation));
		xmlSerializer.attribute("", "Alpha2", String.valueOf(mAmplitude2));
		xmlSerializer.attribute("", "Theta2", String.valueOf(mRotation2));
		xmlSerializer.attribute("", "Velocity", String.valueOf(mVelocity));
		xmlSerializer.attribute("", "Acceleration", String.valueOf(mAcceleration));
		xmlSerializer.attribute("", "DirectionId", mbSensHoraire?"Cw":"Ccw");
		
		xmlSerializer.endTag("", KEY_DIAL_TRAJECTORY);
		//Fin Spécifique
		
		xmlSerializer.endTag("", "BoardTrajectory");
		// </BoardTrajectory>
	}
	
	@Override
	public void parseXMLElement (Element elt)
	{
		// Expects the inner element. A missing attribute makes getNamedItem return null and throws
		// NullPointerException; a non-integer throws NumberFormatException. Inversion is not read
		// here.
		mAmplitude = Long.parseLong(elt.getAttributes().getNamedItem("Alpha1").getNodeValue());
		mRotation = Long.parseLong(elt.getAttributes().getNamedItem("Theta1").getNodeValue());
		mAmplitude2 = Long.parseLong(elt.getAttributes().getNamedItem("Alpha2").getNodeValue());
		mRotation2 = Long.parseLong(elt.getAttributes().getNamedItem("Theta2").getNodeValue());
		mVelocity = Long.parseLong(elt.getAttributes().getNamedItem("Velocity").getNodeValue());
		mAcceleration = Long.parseLong(elt.getAttributes().getNamedItem("Acceleration").getNodeValue());
		// Any DirectionId other than exactly "Cw" gives counter-clockwise.
		mbSensHoraire = elt.getAttributes().getNamedItem("DirectionId").getNodeValue().compareTo("Cw") == 0;
	}

	@Override
	public void writeRecordCsv(CSVWriter out)
	{
		// Three rows: element names, column names, then values in the same order, with direction
		// as Cw/Ccw.
		out.writeNext(new String[]{"BoardTrajectory",KEY_DIAL_TRAJECTORY});
		out.writeNext(new String[]{"Alpha1","Theta1","Alpha2","Theta2","Velocity","Acceleration","DirectionId"});
		out.writeNext(new String[]{Long.toString(mAmplitude),Long.toString(mRotation),Long.toString(mAmplitude2),Long.toString(mRotation2),Long.toString(mVelocity),Long.toString(mAcceleration),mbSensHoraire?"Cw":"Ccw"});
	}
}
