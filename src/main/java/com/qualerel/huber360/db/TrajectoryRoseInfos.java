/*
 * Models a rose-shaped (polar) board trajectory and edits, previews, stores and exports it.
 * DrawDlg builds an editor whose listeners write the shape fields straight into this object, then
 * call compute and invalidate. compute rebuilds mListPoint from the amplitude, the coefficient E
 * and the ratio P/Q, and DrawTrajectoryView draws that list, so compute must run before any
 * drawing. The same fields round-trip through a database cursor and ContentValues, an XML element
 * and a three-row CSV record.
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
import com.qualerel.huber360.util.MathHelper;
import com.qualerel.huber360.util.Vector2D;
import com.opencsv.CSVWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TrajectoryRoseInfos extends TrajectoryStdInfos {
	public static final String KEY_ROSE_TRAJECTORY = "RoseBoardTrajectory";
	private static final String ATTR_COEFF_E = "E";
	private static final String ATTR_COEFF_P = "P";
	private static final String ATTR_COEFF_Q = "Q";
	
	/**
	 * Lower bound for the rose amplitude picker, used instead of the base class minimum.
	 */
	protected static final int AMPLITUDE_MIN_ROSE = 2;
	
	/**
	 * Selects the curve form in compute; the E_1 value gives a pure cosine rose, the others a
	 * limaçon-like curve scaled by lfA.
	 */
	public double mlfCoeffE;
	/**
	 * Numerator P and denominator Q of the angular frequency n = P/Q used in compute.
	 */
	public long mNumerateur;
	public long mDenominateur;
	/**
	 * Filled only by compute and read by DrawTrajectoryView; copy does not carry it over, so
	 * compute must be called after copying.
	 */
	ArrayList<Vector2D> mListPoint;
	
	/**
	 * Matched with exact == in DrawDlg and compute, so an E loaded from the database or XML with
	 * any other value checks no radio button and takes the non-E_1 branch.
	 */
	protected static final double COEFF_E_1 = 1.5;
	protected static final double COEFF_E_2 = 1.0;
	protected static final double COEFF_E_3 = 0.5;
	
	/**
	 * Defaults give n = 5/2 = 2.5, E = 1.0 and amplitude 8.
	 */
	public TrajectoryRoseInfos()
	{
		super();
		mListPoint = new ArrayList<>();
		mRotation = 0;
		mlfCoeffE = 1.0;
		mNumerateur = 5;
		mDenominateur = 2;
		mAmplitude = 8;
	}

	@Override
	public void copy(TrajectoryStdInfos trajToCopy) {
		super.copy(trajToCopy);
		// The cast throws ClassCastException unless the source is also a rose trajectory.
		TrajectoryRoseInfos traj = (TrajectoryRoseInfos)trajToCopy;
		mlfCoeffE = traj.mlfCoeffE;
		mNumerateur = traj.mNumerateur;
		mDenominateur = traj.mDenominateur;
	}
	
	@Override
	public void DrawDlg(Context context, ViewGroup container) {

		// Inflated without attaching, because the finished view replaces the container's children
		// at the end of this method.
		ViewGroup vg = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.etape_param_rose_board_trajectory_layout_dlg,
				container, false);
		NumberPicker npPicker = (NumberPicker) vg
				.findViewById(R.id.pickerCenterRotation);
		npPicker.setMaxValue(ROTATION_MAX);
		npPicker.setMinValue(ROTATION_MIN);
		npPicker.setValue((int) mRotation);
		npPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				mRotation = newVal;
				compute();
				invalidate();
			}

		});

		npPicker = (NumberPicker) vg.findViewById(R.id.pickerCenterAmplitude);
		npPicker.setMaxValue(AMPLITUDE_MAX);
		npPicker.setMinValue(AMPLITUDE_MIN_ROSE);
		npPicker.setValue((int) mAmplitude);
		npPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				mAmplitude = newVal;
				compute();
				invalidate();
			}

		});

		npPicker = (NumberPicker) vg.findViewById(R.id.pickerNumerateur);
		// The dialog keeps P and Q within 1..9, so n ranges from 1/9 to 9.
		npPicker.setMaxValue(9);
		npPicker.setMinValue(1);
		npPicker.setValue((int) mNumerateur);
		npPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				mNumerateur = newVal;
				compute();
				invalidate();
			}

		});

		npPicker = (NumberPicker) vg.findViewById(R.id.pickerDenominateur);
		npPicker.setMaxValue(9);
		npPicker.setMinValue(1);
		npPicker.setValue((int) mDenominateur);
		npPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				mDenominateur = newVal;
				compute();
				invalidate();
			}

		});

		RadioGroup rGroup = (RadioGroup) vg
				.findViewById(R.id.radioGroupRoseType);
		// Exact comparison against the three constants picks the radio button to check.
		if (mlfCoeffE == COEFF_E_1) {
			rGroup.check(R.id.radioRoseType1);
		} else if (mlfCoeffE == COEFF_E_2) {
			rGroup.check(R.id.radioRoseType2);
		} else if (mlfCoeffE == COEFF_E_3) {
			rGroup.check(R.id.radioRoseType3);
		}
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown id leaves E unchanged but still recomputes and redraws.
				switch (checkedId) {
				case R.id.radioRoseType1: {
					mlfCoeffE = COEFF_E_1;
				}
					break;
				case R.id.radioRoseType2: {
					mlfCoeffE = COEFF_E_2;
				}
					break;
				case R.id.radioRoseType3: {
					mlfCoeffE = COEFF_E_3;
				}
					break;
				default:
					break;
				}
				compute();
				invalidate();
			}

		});

		npPicker = (NumberPicker) vg.findViewById(R.id.pickerVelocity);
		npPicker.setMaxValue(VELOCITY_MAX);
		npPicker.setMinValue(VELOCITY_MIN);
		npPicker.setValue((int) mVelocity);
		npPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Velocity and acceleration do not affect the curve's shape, so no recompute
				// happens here.
				mVelocity = newVal;
			}

		});

		npPicker = (NumberPicker) vg.findViewById(R.id.pickerAcceleration);
		npPicker.setMaxValue(ACCELERATION_MAX);
		npPicker.setMinValue(ACCELERATION_MIN);
		npPicker.setValue((int) mAcceleration);
		npPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				mAcceleration = newVal;
			}
		});

		// Direction
		rGroup = (RadioGroup) vg.findViewById(R.id.radioGroupDirection);
		if (mbSensHoraire)
			rGroup.check(R.id.radioDirectionCw);
		else
			rGroup.check(R.id.radioDirectionCcw);
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int idRadio) {
				mbSensHoraire = (idRadio == R.id.radioDirectionCw);
				compute();
				invalidate();
			}
		});

		// Inversion de la trajectoire
		Switch vSwitch = (Switch) vg.findViewById(R.id.switchInversion);
		// The switch is only set when inversion is on; inversion does not change the computed
		// points.
		if (mbInversion)
			vSwitch.setChecked(true);

		vSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mbInversion = isChecked;
			}
		});

		// Computes once before the view is shown so the preview starts with points for the current
		// values.
		compute();
		container.removeAllViews();
		container.addView(vg, 0);
	}
	
	@Override
	public void DrawTrajectoryView(Canvas canvas) {
		// Adds a fixed 90-degree offset to the user rotation.
		mView.drawPath(canvas, mListPoint, 90.0F + mRotation);
	}

	@Override
	public void getFromCursor(Cursor c) {
		super.getFromCursor(c);
		// Column names must match those written by formatContentValues.
		mlfCoeffE = c.getDouble(c.getColumnIndex("TrajectoryRoseE"));
		mNumerateur = c.getLong(c.getColumnIndex("TrajectoryRoseP"));
		mDenominateur = c.getLong(c.getColumnIndex("TrajectoryRoseQ"));
	}
	
	@Override
	public void formatContentValues(ContentValues initialValues)
	{
		super.formatContentValues(initialValues);
		// Tags the row with the rose type so it can be read back as this class.
		initialValues.put("TrajectoryType", TRAJECTORY_ROSE);
		initialValues.put("TrajectoryRoseE", mlfCoeffE);
		initialValues.put("TrajectoryRoseP", mNumerateur);
		initialValues.put("TrajectoryRoseQ", mDenominateur);
	}
	
	@Override
	public int getTabPosition() {
		// Fixed tab index for this trajectory type.
		return 6;
	}

	@Override
	public boolean compute() {
		// Example: P = 5 and Q = 2 give n = 2.5.
		double lfN = (double) mNumerateur / (double) mDenominateur;
		// Scales the radius so its peak lfA * (1 + E) equals the amplitude; amplitude 8 with E = 1
		// gives lfA = 4 and radii from 0 to 8.
		double lfA = (double) mAmplitude / (1 + mlfCoeffE);
		double a = 0;
		double lfRayon = 0;
		// Pas angulaire : PI / 32
		final double FIVE_DEGRES = Math.PI / 32;
		double lfPeriode;

		// Recherche de la periode de la courbe
		if (mlfCoeffE == COEFF_E_1) {
			// For the cosine rose, n = 1 would make 1 - n zero in the division below, so that case
			// uses a single turn of 2 PI.
			if (Math.abs(lfN - 1) < 0.0001) {
				lfPeriode = 2 * Math.PI;
			} else {
				lfPeriode = MathHelper.findLCM2(
						Math.abs(2 * Math.PI / (1 - lfN)), 2
								* Math.PI / (1 + lfN));
			}
		} else {
			// The period is built from one full turn and the cosine period 2 PI / n; for n = 2.5
			// these are 2 PI and 0.8 PI.
			lfPeriode = MathHelper.findLCM2(2 * Math.PI,
					(2 * Math.PI / lfN));
		}

		// Cleared so repeated calls from the listeners do not append to earlier curves.
		mListPoint.clear();
		// Dessin de la courbe
		for (a = 0; a <= lfPeriode; a += FIVE_DEGRES) {
			Vector2D pointXY = new Vector2D();
			if (mlfCoeffE == COEFF_E_1) {
				lfRayon = mAmplitude * Math.cos(lfN * a);
			} else {
				lfRayon = lfA * (1 + mlfCoeffE * Math.cos(lfN * a));
			}
			pointXY.setFromPolar(lfRayon, a );
			mListPoint.add(pointXY);
		}

		// Derniere valeur
		Vector2D pointXY = new Vector2D();
		if (mlfCoeffE == COEFF_E_1) {
			lfRayon = mAmplitude * Math.cos(lfN * lfPeriode);
		} else {
			lfRayon = lfA * (1 + mlfCoeffE * Math.cos(lfN * lfPeriode));
		}
		pointXY.setFromPolar(lfRayon, lfPeriode);
		mListPoint.add(pointXY);

		// Always reports success.
		return true;
	}
	
	@Override
	public void formatTrameXML(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// ReverseDirectionActive sits on the outer element and the shape, speed and direction
		// values on the inner rose element.
		serializer.startTag("", "BoardTrajectory");
		serializer.attribute("", "ReverseDirectionActive", mbInversion ? "True" : "False");
		serializer.startTag("", KEY_ROSE_TRAJECTORY);
		serializer.attribute("", "Inclination", String.valueOf(mRotation));
		serializer.attribute("", "Radius", String.valueOf(mAmplitude));
		serializer.attribute("", ATTR_COEFF_E, String.valueOf(mlfCoeffE));
		serializer.attribute("", ATTR_COEFF_P, String.valueOf(mNumerateur));
		serializer.attribute("", ATTR_COEFF_Q, String.valueOf(mDenominateur));
		serializer.attribute("", "Velocity", String.valueOf(mVelocity));
		serializer.attribute("", "Acceleration", String.valueOf(mAcceleration));
		serializer.attribute("", "DirectionId",  mbSensHoraire?"Cw":"Ccw");
		serializer.endTag("", KEY_ROSE_TRAJECTORY);
		serializer.endTag("", "BoardTrajectory");
	}
	
	@Override
	public void parseXMLElement(Element elt) {
		// Reads the inner rose element's attributes; each of the eight must be present, because
		// getNamedItem returns null for a missing one and the chained getNodeValue call would then
		// throw.
		mRotation = Long.parseLong((elt.getAttributes().getNamedItem("Inclination")).getNodeValue());
		mAmplitude = Long.parseLong((elt.getAttributes().getNamedItem("Radius")).getNodeValue());
		mlfCoeffE = Double.parseDouble((elt.getAttributes().getNamedItem(ATTR_COEFF_E)).getNodeValue());
		mNumerateur = Long.parseLong((elt.getAttributes().getNamedItem(ATTR_COEFF_P)).getNodeValue());
		mDenominateur = Long.parseLong((elt.getAttributes().getNamedItem(ATTR_COEFF_Q)).getNodeValue());
		mVelocity = Long.parseLong((elt.getAttributes().getNamedItem("Velocity")).getNodeValue());
		mAcceleration = Long.parseLong((elt.getAttributes().getNamedItem("Acceleration")).getNodeValue());
		// Any value other than exactly "Cw" means counterclockwise.
		mbSensHoraire = (elt.getAttributes().getNamedItem("DirectionId")).getNodeValue().compareTo("Cw") == 0;
	}
	
	@Override
    public void writeRecordCsv(CSVWriter writer) {
		// Writes three rows: the type header, the column names, then the values in the same order
		// as the names.
		writer.writeNext(new String[]{"BoardTrajectory", KEY_ROSE_TRAJECTORY});
		writer.writeNext(new String[]{"Inclination", "Radius", ATTR_COEFF_E, ATTR_COEFF_P, ATTR_COEFF_Q, "Velocity", "Acceleration", "DirectionId"});
		writer.writeNext(new String[]{Long.toString(mRotation), Long.toString(mAmplitude)
				, Double.toString(mlfCoeffE), Long.toString(mNumerateur), Long.toString(mDenominateur)
				, Long.toString(mVelocity), Long.toString(mAcceleration), mbSensHoraire?"Cw":"Ccw"});
    }
}
