/*
 * Holds the settings of a board target that travels along an ellipse (center, length, width,
 * inclination, seconds per revolution, direction, target size and count) and moves them between
 * machine update events, a database cursor, XML, CSV and an editing dialog. A java.util.Timer
 * started by a step indication ticks every TIMER_DELAY ms, adds to the elapsed time and calls
 * update(), which places one or two target centers on the ellipse. Editing the settings in the
 * dialog calls invalidate(), which reruns update() before the base repaint. The timer thread and
 * the UI thread share the fields, so update(), gererStepIndication and each tick lock the
 * instance.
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
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardCircularTarget;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardEllipticalTarget;
import com.qualerel.huber360.communication.EventMachineComUpdateStepIndication;
import com.qualerel.huber360.util.NegativeNumberPicker;
import com.opencsv.CSVWriter;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class BoardTargetEllipticalInfos extends BoardTargetStdInfos {

    /**
     * Geometry in board units: mLength is the ellipse extent along its own x axis and mWidth along
     * its y axis, both as full diameters that update() halves; mInclination is in degrees and
     * mVelocity is the number of seconds per revolution.
     */
    public long mWidth;
    public long mLength;
    public long mInclination;
    public long mVelocity;
    /**
     * True means clockwise, which update() turns into a negative angular speed.
     */
    public boolean mbSensHoraire;

    /**
     * Replaced by a new Timer on every start or resume; only cancelled, never reused.
     */
    private Timer mTimer;
    /**
     * Milliseconds of motion so far, advanced by TIMER_DELAY per tick and reset to 0 only on
     * ActionStopped.
     */
    double mlfEllapsedTime;

    /**
     * Set by ActionStarted and cleared by ActionStopped; a pause leaves it set, which is what lets
     * ExercicePlayed resume ticking.
     */
    private boolean mbTimerEnabled;

    public BoardTargetEllipticalInfos()
    {
        mWidth = 140;
        mLength = 300;
        mInclination = 0;
        mVelocity = 10;
        mbSensHoraire = true;
        mlfEllapsedTime = 0.0;

        mbTimerEnabled = false;
    }

    /**
     * Direction tokens written to and compared against in XML and CSV.
     */
    static final String VALUE_SENS_HORAIRE       = "Cw";
    static final String VALUE_SENS_ANTI_HORAIRE  = "Ccw";
    static final String ATTR_VELOCITY = "Velocity";
    static final String ATTR_DIRECTION_ID = "DirectionId";


    public static final String KEY_ELLIPTICAL_TARGET_MOVEMENT = "EllipticalTargetMovement";

    /**
     * Tick period in ms, used both as the first delay and as the repeat interval.
     */
    static final long TIMER_DELAY = 100;

    @Override
    public void setTarget(EventMachineComUpdate evt) {

        switch (evt.mEvtType)
        {
            case EventMachineComUpdateType_BoardCircularTarget:
            {
                EventMachineComUpdateBoardCircularTarget evtCpy = (EventMachineComUpdateBoardCircularTarget) evt;
                mNbTarget = evtCpy.mNBTarget;
                mTargetSize = evtCpy.mTargetSize;
                mCenterX = (long) evtCpy.mCenter.mX ;
                mCenterY = (long) evtCpy.mCenter.mY ;
                mLength = evtCpy.mDiameter ;
                mWidth = evtCpy.mDiameter ;
                mInclination = 0 ;
                mVelocity = evtCpy.mVelocity ;
                mbSensHoraire = evtCpy.mbSensHoraire ;
                break ;
            }
            case EventMachineComUpdateType_BoardEllipticalTarget:
            {
                EventMachineComUpdateBoardEllipticalTarget evtCpy = (EventMachineComUpdateBoardEllipticalTarget) evt;
                mNbTarget = evtCpy.mNBTarget;
                mTargetSize = evtCpy.mTargetSize;
                mCenterX = (long) evtCpy.mCenter.mX ;
                mCenterY = (long) evtCpy.mCenter.mY ;
                mLength =  evtCpy.mLength ;
                mWidth = evtCpy.mWidth ;
                mInclination = evtCpy.mInclination ;
                mVelocity = evtCpy.mVelocity ;
                mbSensHoraire = evtCpy.mbSensHoraire ;
                break ;
            }
        }
    }

    @Override
    public void copy(BoardTargetStdInfos targetToCopy) {
        // Precondition: targetToCopy must be a BoardTargetEllipticalInfos, otherwise the cast
        // throws ClassCastException. Only settings are copied, not the timer or elapsed time.
        super.copy(targetToCopy);

        BoardTargetEllipticalInfos object = (BoardTargetEllipticalInfos) targetToCopy;

        mWidth = object.mWidth;
        mLength = object.mLength;
        mInclination = object.mInclination;
        mVelocity = object.mVelocity;
        mbSensHoraire= object.mbSensHoraire;

    }

    @Override
    public void gererEvent(EventMachineComUpdate evt)
    {
        switch (evt.mEvtType) {

            case EventMachineComUpdateType_ExercicePlayed: {

                  // Resumes only when a step was started and not stopped; because a pause keeps
                  // mlfEllapsedTime, the targets continue from the angle they reached before the
                  // pause.
                  if(mbTimerEnabled)
                    {
                        mTimer = new Timer();

                        mTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                // Runs on the Timer's own thread; locking the instance keeps the
                                // tick from interleaving with update() or a step indication.
                                synchronized (BoardTargetEllipticalInfos.this) {
                                    // Rechecked inside the lock so a tick that fires after
                                    // ActionStopped does not move the targets again.
                                    if (mbTimerEnabled) {
                                        mlfEllapsedTime = mlfEllapsedTime + TIMER_DELAY;
                                        update();
                                    }
                                }
                            }
                        }, TIMER_DELAY, TIMER_DELAY);
                    }
                    break;
            }
            case EventMachineComUpdateType_StepIndication:
            {
                gererStepIndication((EventMachineComUpdateStepIndication) evt);
                break;
            }
            case EventMachineComUpdateType_ExercicePaused: {
                // A pause can arrive before any timer exists, hence the null check. mbTimerEnabled
                // stays true here on purpose for the resume path above.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                break;
            }

         }
    }



    private synchronized void gererStepIndication(EventMachineComUpdateStepIndication evt) {

        switch (evt.mStepType)
        {
            case  stepType_ActionStarted:
            {

                // The first tick comes TIMER_DELAY ms after scheduling, so elapsed time starts at
                // whatever value it had (0 after a stop).
                mTimer = new Timer();

                mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        synchronized (BoardTargetEllipticalInfos.this) {
                            if (mbTimerEnabled) {
                                mlfEllapsedTime = mlfEllapsedTime + TIMER_DELAY;
                                update();
                            }
                        }
                    }
                }, TIMER_DELAY, TIMER_DELAY);

                // Set after scheduling, but the method holds the instance lock, so the first tick
                // cannot run until this assignment is done and therefore sees true.
                mbTimerEnabled = true ;

                break;
            }

            case  stepType_ActionStopped:
            {
                // Requires a timer created by an earlier ActionStarted or ExercicePlayed; with
                // mTimer still null this throws NullPointerException.
                mTimer.cancel();

                mbTimerEnabled = false;
                // Resetting the time and recomputing puts the targets back at angle 0, the end of
                // the ellipse's length axis.
                mlfEllapsedTime = 0.0;
                update();

                break;
            }


        }

    }

    /**
     * Picker bounds used only by DrawDlg; values loaded from a cursor, XML or events are not
     * clamped to them.
     */
    private static final int WIDTH_MIN       = 50;
    private static final int WIDTH_MAX       = 600;

    private static final int LENGTH_MIN       = 50;
    private static final int LENGTH_MAX       = 600;

    private static final int INCLINATION_MIN       = 0;
    private static final int INCLINATION_MAX       = (360-1);

    private static final int VELOCITY_MIN       = 1;
    private static final int VELOCITY_MAX       = 200;

    /**
     * Also reused as the upper bound of the target size picker and as the range of both center
     * pickers.
     */
    protected static final int SIZE_CENTERY_MIN_ELLIPTICAL = -300;
    protected static final int SIZE_CENTERY_MAX_ELLIPTICAL = 300;

    @Override
    public void DrawDlg(Context context, ViewGroup container) {

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup newView;

        newView = (ViewGroup) inflater.inflate(R.layout.etape_param_elliptical_target_layout_dlg, container, false);

        NumberPicker numberPicker = (NumberPicker) newView.findViewById(R.id.pickerTargetSize);
        numberPicker.setMaxValue(SIZE_CENTERY_MAX_ELLIPTICAL);
        numberPicker.setMinValue(SIZE_MIN);
        numberPicker.setValue((int) mTargetSize);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mTargetSize = newVal; invalidate();
            }
        });

        NegativeNumberPicker negNumberPicker = (NegativeNumberPicker) newView.findViewById(R.id.pickerTarget1X);
        // The center pickers are NegativeNumberPicker instances so they can show signed offsets;
        // their listeners read getCustomValue rather than newVal.
        negNumberPicker.setRange(SIZE_CENTERY_MAX_ELLIPTICAL);
        negNumberPicker.setCustomValue((int) mCenterX);
        negNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mCenterX =  (long)((NegativeNumberPicker)numberPicker).getCustomValue();
                invalidate();

            }
        });



        NegativeNumberPicker negNumberPicker1 = (NegativeNumberPicker) newView.findViewById(R.id.pickerTarget1Y);
        negNumberPicker1.setRange(SIZE_CENTERY_MAX_ELLIPTICAL);
        negNumberPicker1.setCustomValue((int) mCenterY);
        negNumberPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mCenterY =  (long)((NegativeNumberPicker)numberPicker).getCustomValue();
                invalidate();
            }
        });

        ////////////////// Width length inclination velocity
        NumberPicker numberPicker1 = (NumberPicker) newView.findViewById(R.id.pickerWidth);
        numberPicker1.setMaxValue(WIDTH_MAX);
        numberPicker1.setMinValue(WIDTH_MIN);
        numberPicker1.setValue((int) mWidth);
        numberPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mWidth = newVal;
                invalidate();
            }
        });

        NumberPicker numberPicker2 = (NumberPicker) newView.findViewById(R.id.pickerLength);
        numberPicker2.setMaxValue(LENGTH_MAX);
        numberPicker2.setMinValue(LENGTH_MIN);
        numberPicker2.setValue((int) mLength);
        numberPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mLength = newVal;
                invalidate();
            }
        });

        NumberPicker numberPicker3 = (NumberPicker) newView.findViewById(R.id.pickerInclination);
        numberPicker3.setMaxValue(INCLINATION_MAX);
        numberPicker3.setMinValue(INCLINATION_MIN);
        numberPicker3.setValue((int) mInclination);
        numberPicker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mInclination = newVal;
                invalidate();
            }
        });

        NumberPicker numberPicker4 = (NumberPicker) newView.findViewById(R.id.pickerVelocity);
        numberPicker4.setMaxValue(VELOCITY_MAX);
        numberPicker4.setMinValue(VELOCITY_MIN);
        numberPicker4.setValue((int) mVelocity);
        numberPicker4.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mVelocity = newVal;
                invalidate();
            }
        });

        RadioGroup radioGroup = (RadioGroup) newView.findViewById(R.id.radioGroupNbTarget);
        // Any count other than 1 is shown as dual.
        if(mNbTarget == 1)
        {
            radioGroup.check(R.id.radioSingle);
        }
        else
        {
            radioGroup.check(R.id.radioDual);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // If neither known button is checked, mNbTarget keeps its previous value.
                if (selectedId == R.id.radioDual) {
                    mNbTarget = 2;
                } else if (selectedId == R.id.radioSingle) {
                    mNbTarget = 1;
                }
                invalidate();
            }


        });

        //////////////// SENS HORAIRE ///////////////////////

        radioGroup = (RadioGroup) newView.findViewById(R.id.radioSens);
        if(mbSensHoraire)
        {
            radioGroup.check(R.id.radioCW);
        }
        else
        {
            radioGroup.check(R.id.radioCCW);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            int selectedId = radioGroup.getCheckedRadioButtonId();
            if (selectedId == R.id.radioCW) {
                mbSensHoraire = true;
            } else if (selectedId == R.id.radioCCW) {
                mbSensHoraire = false;
            }
            invalidate();
        }


        });

        // Clears whatever the container held before, so only this dialog is shown.
        container.removeAllViews();
        container.addView(newView,0);

    }

    /**
     * Example with mVelocity 10, clockwise: speed = 2π/10000 ≈ 0.000628 rad/ms, negated to ≈
     * -0.000628; after 2500 ms the angle is -π/2, so the first center is (0, -mWidth/2) = (0, -70)
     * for width 140 and the second is (0, 70), before inclination and center are applied. Relies
     * on mVelocity being at least 1, as the dialog picker enforces.
     */
    public synchronized void update() {

        // Angular speed in rad/ms: one revolution every mVelocity seconds
        double lfVelocity = (2.0 * Math.PI) / (mVelocity*1000);
        lfVelocity *= (mbSensHoraire ? -1:1);

        double lfAngle = mlfEllapsedTime * lfVelocity;

        // Parametric ellipse x = (length/2)·cos θ, y = (width/2)·sin θ, still aligned to the axes
        // and around the origin.
        marTargetCenter[0].set((mLength/2.0) * Math.cos(lfAngle), (mWidth/2.0) * Math.sin(lfAngle));
        // Second target is diametrically opposite the first one
        marTargetCenter[1].set(marTargetCenter[0]);
        marTargetCenter[1].rotateBy(Math.PI);

        // Inclination is applied before the center is added, matching drawView, which passes
        // center and inclination separately to drawEllipse.
        marTargetCenter[0].rotateBy(Math.toRadians(mInclination));
        marTargetCenter[1].rotateBy(Math.toRadians(mInclination));

        // Rebuilt from the long fields on every call because the dialog and loaders change
        // mCenterX and mCenterY directly.
        mCenter.set(mCenterX ,mCenterY);

        marTargetCenter[0].add(mCenter);
        marTargetCenter[1].add(mCenter);

    }

    @Override
    public void invalidate() {
        // Recomputing first makes the base repaint see positions that match the new settings.
        update();
        super.invalidate();
    }

    @Override
    public void getFromCursor(Cursor cursor) {
        super.getFromCursor(cursor);

        mWidth = cursor.getLong(cursor.getColumnIndex("BoardTargetEllipticalWidth"));
        mLength = cursor.getLong(cursor.getColumnIndex("BoardTargetEllipticalLength"));
        mInclination = cursor.getLong(cursor.getColumnIndex("BoardTargetEllipticalInclination"));
        mVelocity = cursor.getLong(cursor.getColumnIndex("BoardTargetEllipticalVelocity"));
        mbSensHoraire = (cursor.getLong(cursor.getColumnIndex("BoardTargetEllipticalSensHoraire")) == 1);
    }

    @Override
    public void formatContentValues(ContentValues values) {
        super.formatContentValues(values);
        // Tags the row with the elliptical target type alongside the base fields.
        values.put("BoardTargetType", TARGET_ELLIPTICAL);
        values.put("BoardTargetEllipticalWidth", mWidth);
        values.put("BoardTargetEllipticalLength" , mLength);
        values.put("BoardTargetEllipticalInclination" ,mInclination);
        values.put("BoardTargetEllipticalVelocity" ,mVelocity);
        values.put("BoardTargetEllipticalSensHoraire",mbSensHoraire ? 1:0);
    }

    @Override
    public int getTabPosition() {
        return 1;
    }

    @Override
    public void drawView(Canvas canvas) {
        mCenter.set(mCenterX ,mCenterY);
        mView.drawEllipse(canvas, mCenter, (float) (mLength / 2.0), (float) (mWidth / 2.0), mInclination);
    }

    @Override
    public void formatTrameXML(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {

        xmlSerializer.startTag("", "BoardBarycenterTarget");
        xmlSerializer.attribute("", "TargetSize", String.valueOf(mTargetSize));
        xmlSerializer.attribute("", "NbTarget", String.valueOf(mNbTarget));

        xmlSerializer.startTag("",KEY_ELLIPTICAL_TARGET_MOVEMENT);
        xmlSerializer.attribute("", "XCenter", String.valueOf(mCenterX));
        xmlSerializer.attribute("", "YCenter", String.valueOf(mCenterY));
        xmlSerializer.attribute("", "Length", String.valueOf(mLength));
        xmlSerializer.attribute("", "Width", String.valueOf(mWidth));
        xmlSerializer.attribute("", "Inclination", String.valueOf(mInclination));
        xmlSerializer.attribute("", ATTR_VELOCITY, String.valueOf(mVelocity));
        xmlSerializer.attribute("", ATTR_DIRECTION_ID, (mbSensHoraire ? VALUE_SENS_HORAIRE : VALUE_SENS_ANTI_HORAIRE));
        xmlSerializer.endTag("",KEY_ELLIPTICAL_TARGET_MOVEMENT);

        xmlSerializer.endTag("", "BoardBarycenterTarget");
    }

    @Override
    public void parseXMLElement(Element elt) {

        mCenterX = Long.parseLong(elt.getAttributes().getNamedItem("XCenter").getNodeValue());
        mCenterY = Long.parseLong(elt.getAttributes().getNamedItem("YCenter").getNodeValue());
        mLength = Long.parseLong(elt.getAttributes().getNamedItem("Length").getNodeValue());
        mWidth = Long.parseLong(elt.getAttributes().getNamedItem("Width").getNodeValue());
        mInclination = Long.parseLong(elt.getAttributes().getNamedItem("Inclination").getNodeValue());

        mVelocity = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_VELOCITY).getNodeValue());
        mbSensHoraire =  elt.getAttributes().getNamedItem(ATTR_DIRECTION_ID).getNodeValue().compareTo(VALUE_SENS_HORAIRE) == 0;

    }


    @Override
    public void writeRecordCsv(CSVWriter writer) {

        writer.writeNext(new String[]{ "BoardBarycenterTarget", KEY_ELLIPTICAL_TARGET_MOVEMENT });
        writer.writeNext(new String[]{ "TargetSize", "NbTarget", "XCenter", "YCenter", "Length", "Width", "Inclination",
                ATTR_VELOCITY,ATTR_DIRECTION_ID });
        writer.writeNext(new String[]{ Long.toString(mTargetSize), Long.toString(mNbTarget), Long.toString(mCenterX), Long.toString(mCenterY), Long.toString(mLength), Long.toString(mWidth), Long.toString(mInclination), Long.toString(mVelocity), (mbSensHoraire ? VALUE_SENS_HORAIRE : VALUE_SENS_ANTI_HORAIRE)});


    }
}
