/*
 * Holds the settings common to every board trajectory, the shared constants for XML and CSV names,
 * value ranges and type codes, and a factory that picks the subclass from a type code. The
 * drawing, computing and export methods here do nothing or return defaults. TrajectorySpiralInfos
 * overrides them and calls copy, getFromCursor and formatContentValues on this class first. A
 * TrajectoireView must be attached with setView before invalidate or any drawing.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.qualerel.huber360.exercicelibre.StdParamEtapeEx;
import com.qualerel.huber360.exercicelibre.TrajectoireView;
import com.opencsv.CSVWriter;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TrajectoryStdInfos implements StdParamEtapeEx
{
	
	public static final String	ATTR_REVERSE_DIRECTION_ACTIVE			= "ReverseDirectionActive";
	protected static final String	ATTR_AMPLITUDE							= "Alpha";
	protected static final String	ATTR_ROTATION							= "Theta";
	protected static final String	ATTR_RADIUS								= "Radius";
	protected static final String	ATTR_VELOCITY      						= "Velocity";
	protected static final String	ATTR_ACCELERATION        				= "Acceleration";
	protected static final String	ATTR_DIRECTION_ID        				= "DirectionId";
	public static final String		VALUE_FALSE							= "False";
	public static final String		VALUE_TRUE  						= "True";
	protected static final String		VALUE_SENS_HORAIRE 					= "Cw";
	protected static final String		VALUE_SENS_ANTI_HORAIRE  			= "Ccw";
	static final String	KEY_BOARD_TRAJECTORY					= "BoardTrajectory";
	protected static final String	ATTR_LENGTH								= "Length";
	protected static final String	ATTR_WIDTH								= "Width";
	protected static final String ATTR_INCLINATION						= "Inclination";
	protected static final String ATTR_AMPLITUDE_1						= "Alpha1";
	protected static final String ATTR_AMPLITUDE_2						= "Alpha2";
	protected static final String ATTR_AMPLITUDE_3						= "Alpha3";
	protected static final String ATTR_ROTATION_1						= "Theta1";
	protected static final String ATTR_ROTATION_2						= "Theta2";
	protected static final String ATTR_ROTATION_3						= "Theta3";
	/**
	 * Largest norm a computed point may have, just above 10 so a point lying at 10 still passes
	 * despite floating-point rounding.
	 */
	protected static final double	NORME_MAX_POINT = 10.0001;
	/**
	 * Bounds for the dialog pickers; the amplitude picker stops at AMPLITUDE_MAX - 1.
	 */
	protected static final int		ROTATION_MIN							= 0;
	protected static final int		ROTATION_MAX							= 359;
	protected static final int		AMPLITUDE_MIN							= 0;
	protected static final int		AMPLITUDE_MAX							= 10;
	protected static final int		VELOCITY_MIN							= 1;
	protected static final int		VELOCITY_MAX							= 100;
	protected static final int		VELOCITY_DEFAULT						= 50;
	protected static final int		ACCELERATION_MIN						= 1;
	protected static final int		ACCELERATION_MAX						= 3;
	protected static final int		ACCELERATION_DEFAULT					= 1;
	/**
	 * Type codes passed to newInstance and written to the TrajectoryType column.
	 */
	public static final int		TRAJECTORY_NULL							= 0;		
	public static final int		TRAJECTORY_POSITION						= 1;
	public static final int		TRAJECTORY_ELLIPSE       				= 2;
	public static final int		TRAJECTORY_SPIRAL       				= 3;		
	public static final int		TRAJECTORY_TOGGLE      					= 4;		
	public static final int		TRAJECTORY_SUN       					= 5;		
	public static final int		TRAJECTORY_DIAL       					= 6;		
	public static final int		TRAJECTORY_ROSE       					= 7;		
	public static final int		TRAJECTORY_RANDOM       				= 8;		
	public static final int		TRAJECTORY_ARC       					= 9;		
	public static final int		TRAJECTORY_EIGHT       					= 10;		
	public static final int		TRAJECTORY_BARBED       				= 11;	
	
	
	/**
	 * Whole numbers in memory, but saved as doubles in the database; see getFromCursor.
	 */
	public long mRotation = 0;
	public long mAmplitude = 0;
	public long mLength = 5; 
	public long mWidth = 5;
	public long mVelocity = VELOCITY_DEFAULT;
	public long mAcceleration = ACCELERATION_DEFAULT;
	/**
	 * Defaults: counterclockwise, inversion on.
	 */
	public boolean mbSensHoraire = false;
	public boolean mbInversion = true;
	
	protected TrajectoireView mView;
	
	/**
	 * Links both ways: the view receives this object as its trajectory, then is asked to redraw
	 * with it.
	 */
	public void setView(TrajectoireView trajectoireView)
	{
		mView = trajectoireView; 
		mView.setTrajectory(this);
		mView.invalidate();
	}
	
	/**
	 * Only TRAJECTORY_ELLIPSE and TRAJECTORY_SPIRAL yield an object; every other code returns
	 * null. The returned object has no view until setView is called.
	 */
	public static TrajectoryStdInfos newInstance(int nType, TrajectoireView view)
	{
		TrajectoryStdInfos trajetStd = null;
		switch(nType)
		{
			case TRAJECTORY_ELLIPSE: 
				trajetStd = new TrajectoryEllipseInfos();
				break;
			case TRAJECTORY_SPIRAL: 
				trajetStd = new TrajectorySpiralInfos();
				break;
			default:
				break;
		}
		
		return trajetStd;
	}

	/**
	 * Copies the shared settings field by field; TrajectorySpiralInfos calls this before copying
	 * its own fields.
	 */
	public void copy(TrajectoryStdInfos trajToCopy)
	{
		mRotation = trajToCopy.mRotation;
		mAmplitude = trajToCopy.mAmplitude;
		mLength = trajToCopy.mLength;
		mWidth = trajToCopy.mWidth;
		mVelocity = trajToCopy.mVelocity;
		mAcceleration = trajToCopy.mAcceleration;
		mbSensHoraire = trajToCopy.mbSensHoraire;
		mbInversion = trajToCopy.mbInversion;
	}
	
	@Override
	public void DrawDlg(Context context, ViewGroup container)
	{
		
	}

	public void DrawTrajectoryView(Canvas canvas)
	{
	
	}

	/**
	 * No points to build here; always reports success.
	 */
	public boolean compute()
	{
		return true;
	}

	/**
	 * Throws NullPointerException if setView was never called.
	 */
	public void invalidate()
	{
		mView.invalidate();
		
	}

	public int getTabPosition()
	{
		return 1;
	}

	public void getFromCursor(Cursor cursor)
	{
		// Amplitude and rotation are read as doubles and truncated toward zero, e.g. 4.7 becomes
		// 4.
		mAmplitude = (long) cursor.getDouble(cursor.getColumnIndex("TrajectoryAmplitude"));
		mRotation = (long) cursor.getDouble(cursor.getColumnIndex("TrajectoryRotation"));
		mWidth = cursor.getLong(cursor.getColumnIndex("TrajectoryWidth"));
		mLength = cursor.getLong(cursor.getColumnIndex("TrajectoryLength"));
		mVelocity = cursor.getLong(cursor.getColumnIndex("TrajectoryVelocity"));
		mAcceleration = cursor.getLong(cursor.getColumnIndex("TrajectoryAcceleration"));
		// Only a stored 1 means true; formatContentValues writes 1 or 0.
		mbSensHoraire = (cursor.getLong(cursor.getColumnIndex("TrajectorySensHoraire")) == 1);
		mbInversion = (cursor.getLong(cursor.getColumnIndex("TrajectoryReverseDirection")) == 1);
		
	}

	public void formatContentValues(ContentValues values)
	{
		// Keys must match the columns read in getFromCursor. Subclasses add TrajectoryType and may
		// replace TrajectoryWidth.
		values.put("TrajectoryAmplitude", Double.valueOf(mAmplitude));
		values.put("TrajectoryRotation", Double.valueOf(mRotation));
		values.put("TrajectoryWidth", mWidth);
		values.put("TrajectoryLength", mLength);
		values.put("TrajectoryVelocity", mVelocity);
		values.put("TrajectoryAcceleration", mAcceleration);
		values.put("TrajectorySensHoraire", (mbSensHoraire ? 1:0));
		values.put("TrajectoryReverseDirection", (mbInversion ? 1:0));
		
	}

	public void formatTrameXML(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		
	}

	public void parseXMLElement(Element elt)
	{
		
	}

	public void writeRecordCsv(CSVWriter csvWriter)
	{
		
	}

}
