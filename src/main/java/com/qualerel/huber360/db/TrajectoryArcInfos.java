/*
 * Stores three points as polar pairs (amplitude, rotation in degrees), fits a circle through them
 * and samples the arc that starts at the third point and runs through the second to the first,
 * every 10 degrees. Each picker in DrawDlg writes one field and calls compute(), which refills the
 * points, mCenter, the radius vectors, mlfSweepAngle and mListPoint; if compute() fails, the
 * listener restores the old value. DrawTrajectoryView reads mCenter, mR3 and mlfSweepAngle, so
 * compute() must run before any drawing. The same six polar values plus the inherited velocity and
 * acceleration are written to and read from a database row, XML and CSV.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.Vector2D;
import com.qualerel.huber360.util.Vector3D;
import com.opencsv.CSVWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TrajectoryArcInfos extends TrajectoryStdInfos
{
	/**
	 * Result codes of computeCenter; compute() retries with the points reordered on
	 * ERROR_NULL_SLOPE and gives up on ERROR_SAME_SLOPE.
	 */
	private static final int ERROR_SUCCESS = 0;
	private static final int ERROR_NULL_SLOPE = 1;
	private static final int ERROR_SAME_SLOPE = 2;

	public static final String KEY_ARC_TRAJECTORY = "ArcBoardTrajectory";

	/**
	 * Cartesian positions rebuilt by compute() from the amplitude/rotation pairs below; the arc
	 * ends at mPoint1 and starts at mPoint3.
	 */
	public Vector2D	mPoint1	= new Vector2D();
	public Vector2D mPoint2 = new Vector2D();
	public Vector2D mPoint3 = new Vector2D();

	/**
	 * Circle center and the vectors from it to each point, all rewritten on each successful
	 * compute(); mR3 gives both the radius and the start angle used for drawing.
	 */
	public Vector2D mCenter = new Vector2D();
	public Vector2D mR1 = new Vector2D();
	public Vector2D mR2 = new Vector2D();
	public Vector2D mR3 = new Vector2D();
	
	public Vector3D mV1 = new Vector3D();
	public Vector3D mV2 = new Vector3D();
	public Vector3D mV3 = new Vector3D();

	/**
	 * Signed sweep in degrees from the angle of mR3 to the angle of mR1, chosen so that the arc
	 * passes mR2; its sign sets the sampling direction.
	 */
	private double mlfSweepAngle = 0;

	/**
	 * Polar inputs for the three points; these six values are the only arc-specific state that
	 * copy, the database row, XML and CSV carry.
	 */
	public double mAmplitude1 = 5.0;
	public double mRotation1 = 0;

	public double mAmplitude2 = 0.7;
	public double mRotation2 = 270;

	public double mAmplitude3 = 5.0;
	public double mRotation3 = 180;
	

	/**
	 * Arc samples at 10-degree steps, cleared and refilled by compute().
	 */
	ArrayList<Vector2D> mListPoint = new ArrayList<Vector2D>();

	/**
	 * The cast throws ClassCastException if the source is another trajectory type; derived
	 * geometry is not copied, so compute() must run on the copy before it is drawn.
	 */
	@Override
	public void copy(TrajectoryStdInfos trajToCopy)
	{
		super.copy(trajToCopy);

		TrajectoryArcInfos pTrajToCopy = (TrajectoryArcInfos) trajToCopy;

		mAmplitude1 = pTrajToCopy.mAmplitude1;
		mRotation1 = pTrajToCopy.mRotation1;
		mAmplitude2 = pTrajToCopy.mAmplitude2;
		mRotation2 = pTrajToCopy.mRotation2;
		mAmplitude3 = pTrajToCopy.mAmplitude3;
		mRotation3 = pTrajToCopy.mRotation3;
	}
	
	/**
	 * Each picker listener stores its value, calls compute(), and redraws on success; on failure
	 * it restores the old value in both the field and the picker and calls compute() again to
	 * rebuild the geometry from that value.
	 */
	@Override
	public void DrawDlg(Context	 ctx, ViewGroup  containerView)
	{
		ViewGroup newView = (ViewGroup) LayoutInflater.from(ctx).inflate(
				R.layout.etape_param_arc_board_trajectory_layout_dlg, containerView, false);
		
		NumberPicker numberPicker = (NumberPicker) newView.findViewById(R.id.pickerCenterRotation1);
		numberPicker.setMaxValue(ROTATION_MAX);
		numberPicker.setMinValue(ROTATION_MIN);
		// The picker holds whole numbers, so a fractional stored value appears truncated here.
		numberPicker.setValue((int) mRotation1);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				mRotation1 = (double) newVal;
				if (compute())
				{
					TrajectoryArcInfos.this.invalidate();
				}
				else
				{
					mRotation1 = (double) oldVal;
					picker.setValue((int) mRotation1);
					compute();
				}
			}
		});

		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerCenterAmplitude1);
		numberPicker.setMaxValue(AMPLITUDE_MAX);
		numberPicker.setMinValue(AMPLITUDE_MIN);
		numberPicker.setValue((int) mAmplitude1);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				mAmplitude1 = (double) newVal;
				if (compute())
				{
					TrajectoryArcInfos.this.invalidate();
				}
				else
				{
					mAmplitude1 = (double) oldVal;
					picker.setValue((int) mAmplitude1);
					compute();
				}
			}
		});

		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerCenterRotation2);
		numberPicker.setMaxValue(ROTATION_MAX);
		numberPicker.setMinValue(ROTATION_MIN);
		numberPicker.setValue((int) mRotation2);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				mRotation2 = (double) newVal;
				if (compute())
				{
					TrajectoryArcInfos.this.invalidate();	
				}
				else
				{
					mRotation2 = (double) oldVal;
					picker.setValue((int) mRotation2);
					compute();
				}
			}
		});

		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerCenterAmplitude2);
		numberPicker.setMaxValue(AMPLITUDE_MAX);
		numberPicker.setMinValue(AMPLITUDE_MIN);
		numberPicker.setValue((int) mAmplitude2);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				mAmplitude2 = (double) newVal;
				if (compute())
				{
					TrajectoryArcInfos.this.invalidate();	
				}
				else
				{
					mAmplitude2 = (double) oldVal;
					picker.setValue((int) mAmplitude2);
					compute();
				}
			}
		});

		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerCenterRotation3);
		numberPicker.setMaxValue(ROTATION_MAX);
		numberPicker.setMinValue(ROTATION_MIN);
		numberPicker.setValue((int) mRotation3);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				mRotation3 = (double) newVal;
				if (compute())
				{
					TrajectoryArcInfos.this.invalidate();
				}
				else
				{
					mRotation3 = (double) oldVal;
					picker.setValue((int) mRotation3);
					compute();
				}
			}
		});

		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerCenterAmplitude3);
		numberPicker.setMaxValue(AMPLITUDE_MAX);
		numberPicker.setMinValue(AMPLITUDE_MIN);
		numberPicker.setValue((int) mAmplitude3);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				mAmplitude3 = (double) newVal;
				if (compute())
				{
					TrajectoryArcInfos.this.invalidate();
				}
				else
				{
					mAmplitude3 = (double) oldVal;
					picker.setValue((int) mAmplitude3);
					compute();
				}
			}
		});

		// Velocity and acceleration do not change the arc geometry, so their listeners skip
		// compute().
		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerVelocity);
		numberPicker.setMaxValue(VELOCITY_MAX);
		numberPicker.setMinValue(VELOCITY_MIN);
		numberPicker.setValue((int) mVelocity);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal)
			{
				mVelocity = (long) newVal;
			}
		});

		numberPicker = (NumberPicker) newView.findViewById(R.id.pickerAcceleration);
		numberPicker.setMaxValue(ACCELERATION_MAX);
		numberPicker.setMinValue(ACCELERATION_MIN);
		numberPicker.setValue((int) mAcceleration);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal)
			{
				mAcceleration = (long) newVal;
			}
		});
		
		// Builds the geometry for the loaded values before the new view replaces whatever the
		// container held.
		compute();
		containerView.removeAllViews();
		containerView.addView(newView, 0);
	}
	
	@Override
	public void DrawTrajectoryView(Canvas canvas)
	{
			mView.drawPoint(canvas, mPoint1);
			mView.drawPoint(canvas, mPoint2);
			mView.drawPoint(canvas, mPoint3);
			// The arc begins at the angle of mR3 and extends by the signed sweep; its radius is
			// the distance from the center to the third point.
			mView.drawArc(canvas, mCenter, (float)mR3.getNorme(), (float) mR3.getNormalizedAngleDegree(), (float) mlfSweepAngle);
	}

	@Override
	public boolean compute()
	{
		mPoint1.setFromPolarDegrees(mAmplitude1, mRotation1);
		mPoint2.setFromPolarDegrees(mAmplitude2, mRotation2);
		mPoint3.setFromPolarDegrees(mAmplitude3, mRotation3);

		// case I: P1 == P2 or P1 == P3 or P2 == P3
		if ((mAmplitude1 == mAmplitude2) && (mRotation1 == mRotation2))
		{
			return false;
		}
		else if ((mAmplitude1 == mAmplitude3) && (mRotation1 == mRotation3))
		{
			return false;
		}
		else if ((mAmplitude3 == mAmplitude2) && (mRotation3 == mRotation2))
		{
			return false;
		}
		// case II : A1 = A2 == 0 or A1 = A3 == 0 or A2 == A3 == 0
		else if ((mAmplitude1 == 0.0) && (mAmplitude2 == 0.0))
		{
			return false;
		}
		else if ((mAmplitude1 == 0.0) && (mAmplitude3 == 0.0))
		{
			return false;
		}
		else if ((mAmplitude3 == 0.0) && (mAmplitude2 == 0.0))
		{
			return false;
		}
		else
		{
			int nCenterError = computeCenter(mPoint1, mPoint2, mPoint3, mCenter);

			// Case III : the three points are aligned
			if (nCenterError == ERROR_SAME_SLOPE)
			{
				return false;
			}
			else 
			{
				
				if (nCenterError == ERROR_NULL_SLOPE)
				{
					// A flat chord makes -1/A infinite, so the center is retried with P2 and P3
					// swapped, which uses the chords P1P3 and P3P2, then with P1 and P2 swapped,
					// which uses P2P1 and P1P3. If both retries fail, control falls through to
					// return false.
					nCenterError = computeCenter(mPoint1, mPoint3, mPoint2, mCenter);
				}
				
				if (nCenterError == ERROR_NULL_SLOPE)
				{
					nCenterError = computeCenter(mPoint2, mPoint1, mPoint3, mCenter);
				}
				
				if (nCenterError == ERROR_SUCCESS)
				{
					mR1.set(mPoint1);
					mR1.substract(mCenter);
					mV1.setFromVector2D(mR1);

					mR2.set(mPoint2);
					mR2.substract(mCenter);
					mV2.setFromVector2D(mR2);
					
					mR3.set(mPoint3);
					mR3.substract(mCenter);
					mV3.setFromVector2D(mR3);
										
					// Example: with mR3 at 10 degrees, mR1 at 100 and mR2 at 50, both differences
					// (90 and 40) are positive and 90 is larger, so the sweep stays 90.
					mlfSweepAngle = mR1.getNormalizedAngleDegree() - mR3.getNormalizedAngleDegree();
					double lfAngleR3toR1 = mR1.getNormalizedAngleDegree() - mR3.getNormalizedAngleDegree();
					double lfAngleR3toR2 = mR2.getNormalizedAngleDegree() - mR3.getNormalizedAngleDegree();
					
					// Opposite signs mean R2 lies on the other side of R3 from R1, so the direct
					// difference misses R2 and the complement is used with the sign flipped.
					// Example: R3 at 100, R1 at 190 and R2 at 50 give differences 90 and -50, so
					// the sweep becomes -270, passing 50 on the way to 190.
					if ((lfAngleR3toR2 *  lfAngleR3toR1) < 0)
					{
						double lfValue = 360 - Math.abs(mlfSweepAngle);
						if (!(mlfSweepAngle < 0))
						{
							lfValue = -lfValue;
						}
						mlfSweepAngle = lfValue;
					}
					else if ((lfAngleR3toR2 *  lfAngleR3toR1) > 0)
					{
						// R2 is beyond R1 when seen from R3: sweep the other way round
						if (Math.abs(lfAngleR3toR1) < Math.abs(lfAngleR3toR2))
						{
							double lfValue = 360 - Math.abs(mlfSweepAngle);
							if (!(mlfSweepAngle < 0))
							{
								lfValue = -lfValue;
							}
							mlfSweepAngle = lfValue;
						}
					}
					
					Vector2D pt = new Vector2D();
					double lfAngle = mR3.getNormalizedAngleDegree();
					double lfRayAngle = mR3.getNorme();
					double lfAngleRotation = 0;
					double fAngleSigne = 1.0;
					
					if (mlfSweepAngle < 0)
					{
						fAngleSigne = -1.0;
					}
										
					mListPoint.clear();
					
					// Samples start at the angle of R3 and advance 10 degrees in the direction of
					// the sweep; the end angle itself is excluded, so a sweep of 90 yields 9
					// points (0 to 80), and a zero sweep yields none.
					while (Math.abs(lfAngleRotation) < Math.abs(mlfSweepAngle))
					{
						// on construit les points successifs
						pt.setFromPolarDegrees(lfRayAngle, lfAngle + lfAngleRotation);
						pt.add(mCenter);
						mListPoint.add(new Vector2D(pt));
						lfAngleRotation += (10.0 * fAngleSigne);
						
						// A sample farther than 10.001 from the origin makes the whole arc fail;
						// it has already been added to mListPoint at that point.
						if (pt.getNorme() > 10.001)
						{
							Log.d("Norme", "="+ pt.getNorme());
							return false;
						}
					}
					
					return true;
				}
			}
			
		}
		return false;
	}

	/**
	 * Finds the circumcenter where the perpendicular bisectors of chords pt1-pt2 and pt2-pt3 meet,
	 * using their slopes A and B. Example: (0,1), (1,0), (0,-1) give A = -1 and B = 1, then x =
	 * (-2 + 1 + 1) / 4 = 0 and y = 1 * (0 - 0.5) + 0.5 = 0, so the center is the origin.
	 */
	private int computeCenter(Vector2D pt1, Vector2D pt2, Vector2D pt3, Vector2D center)
	{
		double lfPenteA = (pt2.mY - pt1.mY) / (pt2.mX - pt1.mX);
		double lfPenteB = (pt3.mY - pt2.mY) / (pt3.mX - pt2.mX);

		// check if the three points are aligned or if a slope is null
		if (Math.abs(lfPenteA - lfPenteB) < 0.0001)
		{
			return ERROR_SAME_SLOPE;
		}
		else if (Math.abs(lfPenteA) < 0.0001)
		{
			return ERROR_NULL_SLOPE;
		}
		else if (Math.abs(lfPenteB) < 0.0001)
		{
			return ERROR_NULL_SLOPE;
		}

		double x = (lfPenteA * lfPenteB * (pt1.mY - pt3.mY) + lfPenteB
				* (pt1.mX + pt2.mX) - lfPenteA * (pt2.mX + pt3.mX))
				/ (2 * (lfPenteB - lfPenteA));
		
		double y = (-1.0 / lfPenteA) * (x - ((pt1.mX + pt2.mX) / 2))
				+ ((pt1.mY + pt2.mY) / 2);

		center.set(x, y);
		
		return ERROR_SUCCESS;
	}

	/**
	 * The column names, with the first point unsuffixed, must match formatContentValues for a
	 * stored row to load back into the same fields.
	 */
	@Override
	public void getFromCursor(Cursor cursor)
	{
		super.getFromCursor(cursor);
		
		mAmplitude1 = cursor.getDouble(cursor
				.getColumnIndex("TrajectoryAmplitude"));
		mRotation1 = cursor.getDouble(cursor
				.getColumnIndex("TrajectoryRotation"));
		
		mAmplitude2 = cursor.getDouble(cursor
				.getColumnIndex("TrajectoryAmplitude2"));
		mRotation2 = cursor.getDouble(cursor
				.getColumnIndex("TrajectoryRotation2"));
		
		mAmplitude3 = cursor.getDouble(cursor
				.getColumnIndex("TrajectoryAmplitude3"));
		mRotation3 = cursor.getDouble(cursor
				.getColumnIndex("TrajectoryRotation3"));
	}

	@Override
	public void formatContentValues(ContentValues values)
	{
		super.formatContentValues(values);
		// Marks the row as an arc trajectory, in addition to whatever the base class writes.
		values.put("TrajectoryType", TRAJECTORY_ARC);
		values.put("TrajectoryAmplitude", mAmplitude1);
		values.put("TrajectoryRotation", mRotation1);
		values.put("TrajectoryAmplitude2", mAmplitude2);
		values.put("TrajectoryRotation2", mRotation2);
		values.put("TrajectoryAmplitude3", mAmplitude3);
		values.put("TrajectoryRotation3", mRotation3);
	}

	@Override
	public int getTabPosition()
	{
		return 8;
	}
	
	/**
	 * Writes an ArcBoardTrajectory element nested in BoardTrajectory, with amplitudes as Alpha and
	 * rotations as Theta, using the attribute names that parseXMLElement reads.
	 */
	@Override
	public void formatTrameXML(XmlSerializer	pXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException 
	{
		// add the elements BoardTrajectory
		pXmlSerializer.startTag("", "BoardTrajectory");
		pXmlSerializer.attribute("", "ReverseDirectionActive", mbInversion ? "True" : "False");
		
		pXmlSerializer.startTag("", KEY_ARC_TRAJECTORY);
		pXmlSerializer.attribute("", "Alpha1", String.valueOf(mAmplitude1));
		pXmlSerializer.attribute("", "Theta1", String.valueOf(mRotation1));
		pXmlSerializer.attribute("", "Alpha2", String.valueOf(mAmplitude2));
		pXmlSerializer.attribute("", "Theta2", String.valueOf(mRotation2));
		pXmlSerializer.attribute("", "Alpha3", String.valueOf(mAmplitude3));
		pXmlSerializer.attribute("", "Theta3", String.valueOf(mRotation3));
		pXmlSerializer.attribute("", "Velocity", String.valueOf(mVelocity));
		pXmlSerializer.attribute("", "Acceleration", String.valueOf(mAcceleration));
		pXmlSerializer.endTag("", KEY_ARC_TRAJECTORY);
		
		pXmlSerializer.endTag("", "BoardTrajectory");
	}

	/**
	 * Expects the element that carries the Alpha/Theta attributes directly; a missing attribute
	 * makes getNamedItem return null and the chained call throws. Velocity and acceleration are
	 * parsed as longs, matching how they are written.
	 */
	@Override
	public void parseXMLElement(Element arcElement)
	{
		mAmplitude1 = Double.parseDouble(arcElement.getAttributes().getNamedItem("Alpha1").getNodeValue());
		mRotation1 = Double.parseDouble(arcElement.getAttributes().getNamedItem("Theta1").getNodeValue());
		mAmplitude2 = Double.parseDouble(arcElement.getAttributes().getNamedItem("Alpha2").getNodeValue());
		mRotation2 = Double.parseDouble(arcElement.getAttributes().getNamedItem("Theta2").getNodeValue());
		mAmplitude3 = Double.parseDouble(arcElement.getAttributes().getNamedItem("Alpha3").getNodeValue());
		mRotation3 = Double.parseDouble(arcElement.getAttributes().getNamedItem("Theta3").getNodeValue());
		mVelocity = Long.parseLong(arcElement.getAttributes().getNamedItem("Velocity").getNodeValue());
		mAcceleration = Long.parseLong(arcElement.getAttributes().getNamedItem("Acceleration").getNodeValue());
	}

	/**
	 * Writes three rows (the type pair, the column names, then the values in the same order) so
	 * that each value sits under its header.
	 */
	@Override
	public void writeRecordCsv(CSVWriter	writer)
	{
		writer.writeNext(new String[] {"BoardTrajectory", "ArcBoardTrajectory"});
		writer.writeNext(new String[] { "Alpha1", "Theta1", "Alpha2", "Theta2", "Alpha3", "Theta3", "Velocity", "Acceleration"});
		writer.writeNext(new String[] { Double.toString(mAmplitude1), Double.toString(mRotation1), 
				Double.toString(mAmplitude2), Double.toString(mRotation2), Double.toString(mAmplitude3), Double.toString(mRotation3), 
				Long.toString(mVelocity), Long.toString(mAcceleration)});
	}
}
