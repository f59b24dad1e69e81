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

/**
 * Sampled board path: 20 samples per loop, so each loop is drawn as 20 points 18 degrees apart
 * around the moving center.
 */
public class TrajectoryBarbedInfos extends TrajectoryStdInfos {
    public static final String KEY_BARBED_TRAJECTORY = "BarbedBoardTrajectory";
    protected static final int AMPLITUDE_MIN_BARBED = 1;
    protected static final int AMPLITUDE_MAX_BARBED = 9;
    protected static final int RADIUS_MIN = 1;
    protected static final int RADIUS_MAX = 5;
    protected static final int ROUND_NUMBER_MIN = 10;
    protected static final int ROUND_NUMBER_MAX = 40;
    protected static final String ATTR_ROUND_NUMBER = "RoundNumber";

    /**
     * Reused by compute as the per-sample offset around the center; the stored path points are
     * separate objects.
     */
    public Vector2D mPoint1 = new Vector2D();
    public Vector2D mPoint2 = new Vector2D();
    /**
     * Holds the path built by the last compute call; DrawTrajectoryView draws it as is and never
     * rebuilds it.
     */
    ArrayList<Vector2D> mListPoint = new ArrayList<>();

    public long mRotation2 = 315;
    public long mRadius = 2;
    public long mRoundNumber = 10;

    /**
     * Recomputed on each draw from mAmplitude and the two rotations to mark where the sweep starts
     * and ends.
     */
    public Vector2D mPointA = new Vector2D();
    public Vector2D mPointB = new Vector2D();

    /**
     * Kept as fields so updateBornes can change their upper limits when the other value moves.
     */
    NumberPicker mNumberPickerRadius;
    NumberPicker mNumberPickerAmplitude;

    protected static final int NB_SAMPLES_PER_ROUND= 20;

    /**
     * Defaults of 225 to 315 degrees with amplitude 4 give a 90 degree sweep at the start.
     */
    public TrajectoryBarbedInfos() {
        mAmplitude = 4;
        mRotation = 225;
    }

    @Override
    public void copy(TrajectoryStdInfos trajToCopy) {
        // The base copy runs first; the cast throws ClassCastException unless trajToCopy is also a
        // barbed trajectory, and mListPoint is not copied, so compute must run again.
        super.copy(trajToCopy);
        TrajectoryBarbedInfos object = (TrajectoryBarbedInfos) trajToCopy;

        mRotation2 = object.mRotation2;
        mRadius = object.mRadius;
        mRoundNumber = object.mRoundNumber;
    }

    @Override
    public void DrawDlg(Context context, ViewGroup container) {
        // Inflated without attaching, then swapped in at the end after the container is emptied,
        // so the dialog shows only this view.
        ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.etape_param_barbed_board_trajectory_layout_dlg, container, false);

        NumberPicker numberPickerCenterRotation1 = (NumberPicker) newView.findViewById(R.id.pickerCenterRotation1);
        numberPickerCenterRotation1.setMaxValue(ROTATION_MAX);
        numberPickerCenterRotation1.setMinValue(ROTATION_MIN);
        numberPickerCenterRotation1.setValue((int)mRotation);

        // Each geometry picker writes its field, rebuilds the path and redraws, so the preview
        // follows the picker while it moves.
        numberPickerCenterRotation1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                mRotation = newValue;
                compute();
                invalidate();
            }
        });

        NumberPicker numberPickerCenterRotation2 = (NumberPicker) newView.findViewById(R.id.pickerCenterRotation2);
        numberPickerCenterRotation2.setMaxValue(ROTATION_MAX);
        numberPickerCenterRotation2.setMinValue(ROTATION_MIN);
        numberPickerCenterRotation2.setValue((int)mRotation2);

        numberPickerCenterRotation2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                mRotation2 = newValue;
                compute();
                invalidate();
            }
        });

        mNumberPickerAmplitude = (NumberPicker) newView.findViewById(R.id.pickerCenterAmplitude);
        mNumberPickerAmplitude.setMaxValue(AMPLITUDE_MAX_BARBED);
        mNumberPickerAmplitude.setMinValue(AMPLITUDE_MIN_BARBED);
        mNumberPickerAmplitude.setValue((int)mAmplitude);

        // Amplitude and radius share a limit, so changing either resets the other picker's maximum
        // before the path is rebuilt.
        mNumberPickerAmplitude.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                mAmplitude = newValue;
                updateBornes();
                compute();
                invalidate();
            }
        });


        mNumberPickerRadius = (NumberPicker) newView.findViewById(R.id.pickerRadius);
        mNumberPickerRadius.setMaxValue(RADIUS_MAX);
        mNumberPickerRadius.setMinValue(RADIUS_MIN);
        mNumberPickerRadius.setValue((int)mRadius);

        mNumberPickerRadius.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                mRadius = newValue;
                updateBornes();
                compute();
                invalidate();
            }
        });



        NumberPicker numberPickerRoundNumber = (NumberPicker) newView.findViewById(R.id.pickerRoundNumber);
        numberPickerRoundNumber.setMaxValue(ROUND_NUMBER_MAX);
        numberPickerRoundNumber.setMinValue(ROUND_NUMBER_MIN);
        numberPickerRoundNumber.setValue((int)mRoundNumber);

        numberPickerRoundNumber.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                mRoundNumber = newValue;
                compute();
                invalidate();
            }
        });

        NumberPicker numberPickerVelocoty = (NumberPicker) newView.findViewById(R.id.pickerVelocity);
        numberPickerVelocoty.setMaxValue(VELOCITY_MAX);
        numberPickerVelocoty.setMinValue(VELOCITY_MIN);
        numberPickerVelocoty.setValue((int)mVelocity);

        // Velocity, acceleration and inversion do not change the path, so their listeners only
        // store the value, with no recompute.
        numberPickerVelocoty.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                mVelocity = newValue;
            }
        });

        NumberPicker numberPickerAccel = (NumberPicker) newView.findViewById(R.id.pickerAcceleration);
        numberPickerAccel.setMaxValue(ACCELERATION_MAX);
        numberPickerAccel.setMinValue(ACCELERATION_MIN);
        numberPickerAccel.setValue((int)mAcceleration);

        numberPickerAccel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                mAcceleration = newValue;
            }
        });


        RadioGroup radioGroupHoraire = (RadioGroup)newView.findViewById(R.id.radioGroupDirection);
        if (mbSensHoraire)
            radioGroupHoraire.check(R.id.radioDirectionCw);
        else
            radioGroupHoraire.check(R.id.radioDirectionCcw);

        radioGroupHoraire.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mbSensHoraire = (checkedId == R.id.radioDirectionCw);
                compute();
                invalidate();
            }
        });

        Switch switchInv = (Switch)newView.findViewById(R.id.switchInversion);
        if (mbInversion)
            switchInv.setChecked(true);

        switchInv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mbInversion = isChecked;
            }
        });

        // Bounds are set before the first compute so the pickers start from the shared limit; this
        // call must come after both pickers are assigned above.
        updateBornes();
        compute();

        container.removeAllViews();
        container.addView(newView,0);
    }

    // Amplitude and radius together may not exceed 10
    private void updateBornes() {
        long maxRadius = 10-mAmplitude;
        mNumberPickerRadius.setMaxValue(maxRadius>RADIUS_MAX?RADIUS_MAX:(int)maxRadius);
        mNumberPickerAmplitude.setMaxValue((int)(10-mRadius));
    }

    @Override
    public void DrawTrajectoryView(Canvas canvas) {
        // Both markers use mAmplitude as the radius, so they sit on the circle the loop centers
        // travel along.
        mPointA.setFromPolarDegrees(mAmplitude, (double)mRotation);
        mPointB.setFromPolarDegrees(mAmplitude, (double)mRotation2);

        mView.drawPoint(canvas, mPointA);
        mView.drawPoint(canvas, mPointB);
        mView.drawPath(canvas, mListPoint);
    }

    @Override
    public boolean compute() {
        Vector2D point;

        // With the defaults, 10 rounds give 200 samples.
        long NbSamples = NB_SAMPLES_PER_ROUND * mRoundNumber;
        long i;

        double lfAngleCenter = mRotation;
        double lfAngleRound = 0.;

        // 360/20 gives 18 degrees per sample on the small circle; clockwise flips the sign to -18.
        double lfAngleRoundDelta = 360./NB_SAMPLES_PER_ROUND;

        if (mbSensHoraire)
            lfAngleRoundDelta = -lfAngleRoundDelta;

        // The sweep always goes upward from mRotation to mRotation2; a negative difference is
        // wrapped by adding 360. Example: 315 to 45 gives -270, wrapped to 90. With the defaults,
        // 90/200 moves the center 0.45 degrees per sample. Equal angles give a step of 0, so every
        // loop turns around the same center.
        double lfAngleTotal = mRotation2-mRotation;
        double lfAngleCenterDelta;

        if (lfAngleTotal>=0.)
            lfAngleCenterDelta = lfAngleTotal/NbSamples;
        else
            lfAngleCenterDelta = (lfAngleTotal+360.)/NbSamples;

        // The list is rebuilt from scratch on each call, so repeated calls do not add up.
        mListPoint.clear();

        // Each point is the center at radius mAmplitude and angle lfAngleCenter, plus an offset of
        // radius mRadius at angle lfAngleRound. The small angle turns 20 times as fast per loop as
        // the sweep moves, which traces loops along the arc.
        for (i = 0 ; i < NbSamples; i++)
        {
            // A new Vector2D per sample, because the list keeps the reference; reusing one object
            // would make every entry the same point.
            point = new Vector2D();
            point.setFromPolarDegrees(mAmplitude,lfAngleCenter);
            mPoint1.setFromPolarDegrees(mRadius,  lfAngleRound);
            point.add(mPoint1);
            mListPoint.add(point);
            lfAngleCenter += lfAngleCenterDelta;
            lfAngleRound +=lfAngleRoundDelta;

        }

        return true;
    }

    @Override
    public void getFromCursor(Cursor c) {
        super.getFromCursor(c);
        // The second rotation is stored as a double and truncated back to long here, matching the
        // double written by formatContentValues.
        mRotation2 = (long)c.getDouble(c.getColumnIndex("TrajectoryRotation2"));
        mRadius = c.getLong(c.getColumnIndex("TrajectoryBarbedRadius"));
        mRoundNumber = c.getLong(c.getColumnIndex("TrajectoryBarbedRoundNumber"));

    }

    @Override
    public void formatContentValues(ContentValues values) {
        super.formatContentValues(values);
        // The type tag is written next to the columns, after the base values.
        values.put("TrajectoryType", TRAJECTORY_BARBED);
        values.put("TrajectoryRotation2", (double) mRotation2);
        values.put("TrajectoryBarbedRadius", mRadius);
        values.put("TrajectoryBarbedRoundNumber", mRoundNumber);
    }

    @Override
    public int getTabPosition() {
        return 10;
    }

    @Override
    public void formatTrameXML(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        // The inversion flag sits on the outer BoardTrajectory element; the geometry and motion
        // values go on the nested BarbedBoardTrajectory element.
        xmlSerializer.startTag("", "BoardTrajectory");
        xmlSerializer.attribute("", "ReverseDirectionActive", mbInversion ? "True" : "False");
        xmlSerializer.startTag("", KEY_BARBED_TRAJECTORY);
        xmlSerializer.attribute("", "Alpha", String.valueOf(mAmplitude));
        xmlSerializer.attribute("", "Theta1", String.valueOf(mRotation));
        xmlSerializer.attribute("", "Theta2",  String.valueOf(mRotation2));
        xmlSerializer.attribute("", "Radius", String.valueOf(mRadius));
        xmlSerializer.attribute("", ATTR_ROUND_NUMBER,  String.valueOf(mRoundNumber));
        xmlSerializer.attribute("", "Velocity", String.valueOf(mVelocity));
        xmlSerializer.attribute("", "Acceleration", String.valueOf(mAcceleration));
        xmlSerializer.attribute("", "DirectionId", mbSensHoraire ? "Cw" : "Ccw");
        xmlSerializer.endTag("", KEY_BARBED_TRAJECTORY);
        xmlSerializer.endTag("", "BoardTrajectory");
    }

    @Override
    public void parseXMLElement(Element elt) {
        // Expects the element that holds the barbed attributes. A missing attribute makes
        // getNamedItem return null and throws NullPointerException. A non-integer value throws
        // NumberFormatException. ReverseDirectionActive is not read here.
        mAmplitude = Long.parseLong(elt.getAttributes().getNamedItem("Alpha").getNodeValue());
        mRotation = Long.parseLong(elt.getAttributes().getNamedItem("Theta1").getNodeValue());
        mRotation2 = Long.parseLong(elt.getAttributes().getNamedItem("Theta2").getNodeValue());
        mRadius = Long.parseLong(elt.getAttributes().getNamedItem("Radius").getNodeValue());
        mRoundNumber = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_ROUND_NUMBER).getNodeValue());
        mVelocity = Long.parseLong(elt.getAttributes().getNamedItem("Velocity").getNodeValue());
        mAcceleration = Long.parseLong(elt.getAttributes().getNamedItem("Acceleration").getNodeValue());
        // Only the exact text "Cw" selects clockwise; any other value means counter-clockwise.
        mbSensHoraire = (elt.getAttributes().getNamedItem("DirectionId").getNodeValue().compareTo("Cw")==0);
    }

    @Override
    public void writeRecordCsv(CSVWriter writer) {
        // Writes three rows: the trajectory type, the column names, then the values in the same
        // order. The inversion flag is not included.
        writer.writeNext(new String[]{"BoardTrajectory", "BarbedBoardTrajectory"});
        // The first column is named Alpha1 here, while the XML attribute for the same amplitude is
        // Alpha.
        writer.writeNext(new String[]{"Alpha1", "Theta1", "Theta2", "Radius",
                ATTR_ROUND_NUMBER,"Velocity", "Acceleration", "DirectionId"});
        writer.writeNext(new String[]{Long.toString(mAmplitude), Long.toString(mRotation), Long.toString(mRotation2),
                Long.toString(mRadius), Long.toString(mRoundNumber), Long.toString(mVelocity), Long.toString(mAcceleration),
                mbSensHoraire ? "Cw" : "Ccw"});
    }
}
