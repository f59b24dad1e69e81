/*
 * Holds the settings of an ellipse-shaped board trajectory and moves them between an Android
 * dialog, a canvas preview, a database row, XML and CSV. The inherited amplitude and rotation
 * place the ellipse centre in polar form; length, width and inclination set its shape. Each shape
 * picker in DrawDlg writes its field first and then calls isEllipseInsideCircle. If sampled points
 * leave the allowed radius, the old value is put back; otherwise the preview is redrawn.
 * DrawTrajectoryView and the check both rebuild mCenter from the same fields, so the drawing
 * matches what was validated.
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

/**
 * Adds ellipse-specific fields and inclination persistence to the shared trajectory fields and
 * behaviour of TrajectoryStdInfos.
 */
public class TrajectoryEllipseInfos extends TrajectoryStdInfos {

    /**
     * The pickers are kept as fields so the listeners can reset them; the length and width
     * listeners reset through their picker argument instead.
     */
    NumberPicker mPickerRotation;
    NumberPicker mPickerAmplitude;
    NumberPicker mPickerLength;
    NumberPicker mPickerWidth;
    NumberPicker mPickerInclination;

    public static final String KEY_ELLIPSE_TRAJECTORY = "EllipseBoardTrajectory" ;
   /**
    * Derived value that is not stored: it is recomputed from amplitude and rotation before each
    * draw and each containment check.
    */
   public Vector2D mCenter = new Vector2D();
    /**
     * Angle in degrees, limited to 0–359 by the dialog picker and converted to radians only when
     * points are rotated.
     */
    public long    mInclination = 0;
    /**
     * Cleared and refilled on each containment check. When the check fails, the list also holds
     * the first out-of-range point, because each point is added before its distance is tested.
     */
    ArrayList<Vector2D> mListPoint = new ArrayList<>();

    /**
     * The width picker uses these bounds, while the length picker uses its own literal range of 1
     * to 10.
     */
    protected static final int WIDTH_MIN = 1;
    protected static final int WIDTH_MAX = 10;
    protected static final int WIDTH_DEFAULT = 8;
    protected static final int LENGTH_DEFAULT = 8;

    /**
     * Replaces the parent's default length and width with 8, so a new ellipse opens with axes of 8
     * by 8.
     */
    public TrajectoryEllipseInfos() {
        super();
        mLength = LENGTH_DEFAULT;
        mWidth = WIDTH_DEFAULT;
    }

    /**
     * The cast throws ClassCastException unless the source is also an ellipse; the parent copies
     * the shared fields before inclination is added.
     */
    public void copy(TrajectoryStdInfos trajToCopy) {
        super.copy(trajToCopy);

        TrajectoryEllipseInfos infos = (TrajectoryEllipseInfos)trajToCopy;
        mInclination = infos.mInclination;
    }

    /**
     * Inflates the ellipse dialog and fills the container with it. Each picker starts at the
     * current field value, and every change is written straight back into this object.
     */
    public void DrawDlg(Context context, ViewGroup container) {
        ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.etape_param_ellipse_board_trajectory_layout_dlg, container, false);


        mPickerRotation = (NumberPicker)newView.findViewById(R.id.pickerCenterRotation);
        mPickerRotation.setMaxValue(ROTATION_MAX);
        mPickerRotation.setMinValue(ROTATION_MIN);
        mPickerRotation.setValue((int)mRotation);
        // Accepts the new rotation tentatively so the check sees it, then either redraws or
        // restores both the field and the picker.
        mPickerRotation.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mRotation = newVal;
                if (isEllipseInsideCircle()) invalidate();
                else {
                    mRotation = oldVal;
                    mPickerRotation.setValue(oldVal);
                }
            }
        });

        mPickerAmplitude = (NumberPicker)newView.findViewById(R.id.pickerCenterAmplitude);
        mPickerAmplitude.setMaxValue(AMPLITUDE_MAX);
        mPickerAmplitude.setMinValue(AMPLITUDE_MIN);
        mPickerAmplitude.setValue((int)mAmplitude);
        mPickerAmplitude.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mAmplitude = newVal;
                if (isEllipseInsideCircle()) invalidate();
                else {
                    mAmplitude = oldVal;
                    mPickerAmplitude.setValue(oldVal);
                }
            }
        });

        // Length uses the same accept-then-revert pattern, but with a fixed range of 1 to 10.
        mPickerLength = (NumberPicker)newView.findViewById(R.id.pickerLength);
        mPickerLength.setMaxValue(10);
        mPickerLength.setMinValue(1);
        mPickerLength.setValue((int)mLength);
        mPickerLength.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mLength = newVal;
                if (isEllipseInsideCircle()) invalidate();
                else
                  {
                      mLength = oldVal;
                      picker.setValue(oldVal);
                  }
            }
        });

        mPickerWidth = (NumberPicker)newView.findViewById(R.id.pickerWidth);
        mPickerWidth.setMaxValue(WIDTH_MAX);
        mPickerWidth.setMinValue(WIDTH_MIN);
        mPickerWidth.setValue((int)mWidth);
        mPickerWidth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mWidth = newVal;
                if (isEllipseInsideCircle()) invalidate();
                else
                {
                    mWidth = oldVal;
                    picker.setValue(oldVal);
                }
            }
        });

        // Inclination changes turn the ellipse around its centre, so they can also push a point
        // outside and must pass the same check.
        mPickerInclination = (NumberPicker)newView.findViewById(R.id.pickerInclination);
        mPickerInclination.setMaxValue(359);
        mPickerInclination.setMinValue(0);
        mPickerInclination.setValue((int)mInclination);
        mPickerInclination.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mInclination = newVal;
                if (isEllipseInsideCircle()) invalidate();
                else {
                    mInclination = oldVal;
                    mPickerInclination.setValue(oldVal);
                }
            }
        });

        // Velocity and acceleration do not change the shape, so they are stored without a
        // containment check or a redraw.
        NumberPicker pickerVelocity = (NumberPicker)newView.findViewById(R.id.pickerVelocity);
        pickerVelocity.setMaxValue(VELOCITY_MAX);
        pickerVelocity.setMinValue(VELOCITY_MIN);
        pickerVelocity.setValue((int)mVelocity);
        pickerVelocity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mVelocity = newVal;
            }
        });

        NumberPicker pickerAcceleration = (NumberPicker)newView.findViewById(R.id.pickerAcceleration);
        pickerAcceleration.setMaxValue(ACCELERATION_MAX);
        pickerAcceleration.setMinValue(ACCELERATION_MIN);
        pickerAcceleration.setValue((int)mAcceleration);
        pickerAcceleration.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mAcceleration = newVal;
            }
        });

        final RadioGroup radioGrp = (RadioGroup)newView.findViewById(R.id.radioGroupDirection);
        // The checked button reflects mbSensHoraire; a change sets it from whether the clockwise
        // button was chosen, then recomputes and redraws.
        if (mbSensHoraire) radioGrp.check(R.id.radioDirectionCw); else radioGrp.check(R.id.radioDirectionCcw);
        radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mbSensHoraire = (checkedId == R.id.radioDirectionCw);
                compute();
                invalidate();
            }
        });

        Switch switchInversion = (Switch)newView.findViewById(R.id.switchInversion);
        // Inversion is stored only; nothing is recomputed or redrawn.
        if (mbInversion) switchInversion.setChecked(true);
        switchInversion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mbInversion = isChecked;
            }
        });

        // Removes everything already in the container before inserting the new dialog at index 0.
        container.removeAllViews();
        container.addView(newView, 0);
    }

    /**
     * Draws the centre point, then the ellipse with the axes and inclination from the fields.
     */
    public void DrawTrajectoryView(Canvas canvas) {
        mCenter.setFromPolarDegrees(mAmplitude, mRotation);
        mView.drawPoint(canvas, mCenter);
        mView.drawEllipse(canvas, mCenter, mLength, mWidth, mInclination);
    }

    /**
     * The parent reads the shared columns; only the inclination column is specific to this type.
     */
    public void getFromCursor(Cursor infos) {
        super.getFromCursor(infos);
        mInclination = infos.getLong(infos.getColumnIndex("TrajectoryEllipseInclination"));
    }

    public void formatContentValues(ContentValues values) {
        super.formatContentValues(values);
        // Writes the ellipse type tag so the stored row can be recognised as this kind of
        // trajectory.
        values.put("TrajectoryType", TRAJECTORY_ELLIPSE);
        values.put("TrajectoryEllipseInclination", mInclination);
    }

    /**
     * Returns this trajectory's fixed tab index, 1.
     */
    public int getTabPosition() { return 1; }

    /**
     * Returns true only if every sampled point lies within NORME_MAX_POINT of the origin. Points
     * between samples are not tested. Each sample is built on the unrotated ellipse, turned by the
     * inclination and shifted to the centre. Example: with amplitude 0 the centre is the origin,
     * so the sample at angle 0 has norm a; a length of 8 passes only if NORME_MAX_POINT is at
     * least 8.
     */
    private boolean isEllipseInsideCircle(){
        boolean result = true;
        Vector2D vectPoint = new Vector2D();

        double a = mLength; //Ellipse axis 1
        double b = mWidth; //Ellipse axis 2

        mCenter.setFromPolarDegrees(mAmplitude, mRotation);

        mListPoint.clear();
        // Sample 16 points around the ellipse and check each stays within the radius-10 circle
        for(double ang = 0; ang < 2*Math.PI;ang+=Math.PI/8){
            vectPoint.set(a*Math.cos(ang),b*Math.sin(ang));
            vectPoint.rotateBy(Math.toRadians(mInclination));
            vectPoint.add(mCenter);
            mListPoint.add(new Vector2D(vectPoint));

            if (vectPoint.getNorme() > NORME_MAX_POINT){
                result = false;
                break;
            }
        }
        return result;
    }

    //XMl
    public void formatTrameXML(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Writes an outer BoardTrajectory element holding the inversion flag, with a nested
        // ellipse element that carries the geometry, speed and direction attributes. The caller
        // must already have an open document on the serializer.
        xmlSerializer.startTag("", "BoardTrajectory");

        String value;
        if(mbInversion)
            value = "True";
        else
            value = "False";
        xmlSerializer.attribute("", "ReverseDirectionActive", value);

        xmlSerializer.startTag("", KEY_ELLIPSE_TRAJECTORY);
        xmlSerializer.attribute("", "Alpha", String.valueOf(mAmplitude));
        xmlSerializer.attribute("", "Theta", String.valueOf(mRotation));
        xmlSerializer.attribute("", "Length", String.valueOf(mLength));
        xmlSerializer.attribute("", "Width", String.valueOf(mWidth));
        xmlSerializer.attribute("", "Inclination", String.valueOf(mInclination));
        xmlSerializer.attribute("", "Velocity", String.valueOf(mVelocity));
        xmlSerializer.attribute("", "Acceleration", String.valueOf(mAcceleration));

        if(mbSensHoraire)
            value = "Cw";
        else
            value = "Ccw";
        xmlSerializer.attribute("", "DirectionId", value);
        xmlSerializer.endTag("", KEY_ELLIPSE_TRAJECTORY);

        xmlSerializer.endTag("", "BoardTrajectory");
    }

    public void parseXMLElement(Element element) {
        // Parses from the attributes of the element it is given. Width and velocity go through
        // Double and are truncated, so text such as "8.0" is accepted; the other values need
        // integer text or Long.parseLong throws NumberFormatException.
        mAmplitude = Long.parseLong(element.getAttributes().getNamedItem("Alpha").getNodeValue());
        mRotation = Long.parseLong(element.getAttributes().getNamedItem("Theta").getNodeValue());
        mLength = Long.parseLong(element.getAttributes().getNamedItem("Length").getNodeValue());
        mWidth = (long)Double.parseDouble(element.getAttributes().getNamedItem("Width").getNodeValue());
        mInclination = Long.parseLong(element.getAttributes().getNamedItem("Inclination").getNodeValue());
        mVelocity =(long) Double.parseDouble(element.getAttributes().getNamedItem("Velocity").getNodeValue());
        mAcceleration = Long.parseLong(element.getAttributes().getNamedItem("Acceleration").getNodeValue());

        String sSensHoraire;
        sSensHoraire = element.getAttributes().getNamedItem("DirectionId").getNodeValue();
        // Only the exact string "Cw" selects clockwise; any other value means counter-clockwise.
        mbSensHoraire = (sSensHoraire.compareTo("Cw")==0?true:false);
    }

    /**
     * Writes three rows: a type row, a row of column names and a row of values in the same order,
     * using the same Cw/Ccw encoding as the XML.
     */
    public void writeRecordCsv(CSVWriter writer) {
        writer.writeNext(new String[] {"BoardTrajectory", KEY_ELLIPSE_TRAJECTORY});
        writer.writeNext(new String[] {"Alpha", "Theta", "Length", "Width", "Inclination", "Velocity", "Acceleration", "DirectionId"});
        writer.writeNext(new String[] {Long.toString(mAmplitude), Long.toString(mRotation), Long.toString(mLength), Long.toString(mWidth), Long.toString(mInclination),
                Long.toString(mVelocity), Long.toString(mAcceleration), mbSensHoraire?"Cw":"Ccw"});
    }
}
