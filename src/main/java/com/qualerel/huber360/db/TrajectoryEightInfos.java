/*
 * Holds a figure-eight trajectory defined by a width (mAmplitude) and an inclination (mRotation),
 * plus the inherited velocity, acceleration, direction and inversion. compute samples the curve
 * into mListPoint and DrawTrajectoryView only draws that list, so compute must run before any
 * draw; DrawDlg calls it once when the dialog opens and again on each width or inclination change.
 * Persistence adds only the type tag to the database columns, while XML and CSV carry radius,
 * inclination, velocity, acceleration and direction.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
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

public class TrajectoryEightInfos extends TrajectoryStdInfos
{
	public static final String KEY_EIGHT_TRAJECTORY = "EightBoardTrajectory";
	
	/**
	 * Lower bound of the width picker.
	 */
	private final static int AMPLITUDE_MIN_EIGHT = 2;

	/**
	 * Polyline filled by compute; it stays empty until compute runs, and an empty list gives an
	 * empty drawing.
	 */
	ArrayList<Vector2D> mListPoint = new ArrayList<Vector2D>();
	
	/**
	 * Default width 5 with no inclination.
	 */
	public TrajectoryEightInfos()	// Valeurs par défaut
	{
		mAmplitude = 5;
		mRotation = 0;
	}

	@Override
	public void DrawDlg(Context context, ViewGroup container)
	{
		ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.etape_param_eight_board_trajectory_layout_dlg, container, false);

		NumberPicker numberPicker = (NumberPicker) newView.findViewById(R.id.pickerWidth);
		// Width choices run from 2 to 10.
		numberPicker.setMaxValue(10);
		numberPicker.setMinValue(AMPLITUDE_MIN_EIGHT);
		numberPicker.setValue((int)mAmplitude);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
			{
				mAmplitude = newVal;
				compute();
				invalidate();
			}
		});
		
		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerInclination);
		// Inclination in whole degrees from 0 to 359.
		numberPicker.setMaxValue(359);
		numberPicker.setMinValue(0);
		numberPicker.setValue((int)mRotation);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
			{
				mRotation = newVal;
				compute();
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
				// No redraw here, since the sampled path does not depend on direction.
				mbSensHoraire = (checkedId == R.id.radioDirectionCw);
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
		
		// Fills the point list before the view is attached, so the first draw already has the
		// curve.
		compute();

		container.removeAllViews();
		container.addView(newView,0);
	}
	
	@Override
	public void  DrawTrajectoryView(Canvas canvas){
		mView.drawPath(canvas,mListPoint);

	}
	
	@Override
	public boolean compute()
	{
		double lfCurrentAngleRadians = 0;
		mListPoint.clear();
		
		while(lfCurrentAngleRadians < (2*Math.PI))		// Un tour de butineuse
		{
			Vector2D point = new Vector2D();
			point.mX = mAmplitude * Math.sin(lfCurrentAngleRadians);
			point.mY = point.mX * Math.cos(lfCurrentAngleRadians);
			point.rotateByDegrees(mRotation);
			mListPoint.add(point);
			// Fixed angular step of about 0.2 rad. Because it is accumulated in floating point,
			// the loop may stop just short of 2π.
			lfCurrentAngleRadians += 0.19634954084936207d;
		}
		
		// A closing point at t = 2π brings the path back to about the origin, so the figure closes
		// whatever the loop's last sample was.
		Vector2D point= new Vector2D();
		point.mX = mAmplitude * Math.sin((2*Math.PI));
		point.mY = point.mX * Math.cos((2*Math.PI));
		point.rotateByDegrees(mRotation);
		mListPoint.add(point);
		
		// Always returns true.
		return true;
	}

	@Override
	public void formatContentValues(ContentValues out)
	{
		super.formatContentValues(out);
		
		// Only the type tag is added; width and inclination use the parent's columns.
		out.put("TrajectoryType", TRAJECTORY_EIGHT);
	}
	
	@Override
	public int getTabPosition()
	{
		// Fixed index of this trajectory's tab.
		return 9;
	}

	@Override
	public void formatTrameXML(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException,
			IOException
	{
		// <BoardTrajectory>
		xmlSerializer.startTag("", "BoardTrajectory");
		// Inversion flag on the outer element, as "True"/"False".
		xmlSerializer.attribute("", "ReverseDirectionActive", mbInversion?"True":"False");

		//	<EightBoardTrajectory Radius="5" Inclination="0.0" Velocity="10" Acceleration="10" DirectionId="Cw"/>
		xmlSerializer.startTag("", KEY_EIGHT_TRAJECTORY); // Spécifique
		
		// The width is written as Radius and the inclination as Inclination.
		xmlSerializer.attribute("", "Radius", String.valueOf(mAmplitude));
		xmlSerializer.attribute("", "Inclination", String.valueOf(mRotation));
		xmlSerializer.attribute("", "Velocity", String.valueOf(mVelocity));
		xmlSerializer.attribute("", "Acceleration", String.valueOf(mAcceleration));
		xmlSerializer.attribute("", "DirectionId", mbSensHoraire?"Cw":"Ccw");
		
		xmlSerializer.endTag("", KEY_EIGHT_TRAJECTORY); // Spécifique
		
		xmlSerializer.endTag("", "BoardTrajectory");
		// </BoardTrajectory>
	}
	
	@Override
	public void parseXMLElement(Element elt)
	{
		// Missing attributes throw NullPointerException and non-integers throw
		// NumberFormatException; inversion is not read, and any DirectionId other than "Cw" means
		// counter-clockwise.
		mAmplitude = Long.parseLong(elt.getAttributes().getNamedItem("Radius").getNodeValue());
		mRotation = Long.parseLong(elt.getAttributes().getNamedItem("Inclination").getNodeValue());
		mVelocity = Long.parseLong(elt.getAttributes().getNamedItem("Velocity").getNodeValue());
		mAcceleration = Long.parseLong(elt.getAttributes().getNamedItem("Acceleration").getNodeValue());
		mbSensHoraire = elt.getAttributes().getNamedItem("DirectionId").getNodeValue().compareTo("Cw") == 0;
	}

	@Override
	public void writeRecordCsv(CSVWriter out)
	{
		// Same three-row layout as the XML attributes: element names, column names, then values.
		out.writeNext(new String[]{"BoardTrajectory",KEY_EIGHT_TRAJECTORY});
		out.writeNext(new String[]{"Radius","Inclination","Velocity","Acceleration","DirectionId"});
		out.writeNext(new String[]{Long.toString(mAmplitude),Long.toString(mRotation),Long.toString(mVelocity),Long.toString(mAcceleration),mbSensHoraire?"Cw":"Ccw"});
	}
}
