/*
 * Shows an edit dialog for one step's timing, which is loaded by the id held in
 * ProtocoleTypeSelMgr. It sets up minute and second pickers for the action, break and wait phases,
 * plus pickers for series and repetitions. Each picker change copies every picker value into the
 * loaded EtapeInfos, asks it to recompute its total, and refreshes the total label. The Save
 * button saves the step through EtapeDataSource and reports success to the target fragment through
 * TimerDlgListener. The target fragment must be set before the dialog is created.
 */
package com.qualerel.huber360.exercicelibre;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.protocole.ProtocoleTypeSelMgr;

public class TimerDlg extends DialogFragment {

    /**
     * Minutes run from 0 to 9 and seconds from 0 to 59. The per-phase SEC_MIN_* values replace the
     * seconds floor only while that phase's minute picker is at 0, so an action lasts at least 5
     * s, a break at least 1 s and a wait at least 4 s.
     */
    protected static final int MIN_MAX = 9;
    protected static final int MIN_MIN = 0;
    protected static final int SEC_MAX = 59;
    protected static final int SEC_MIN = 0;
    protected static final int SEC_MIN_WAIT = 4;
    protected static final int SEC_MIN_BREAK = 1;
    protected static final int SEC_MIN_ACTION = 5;
    /**
     * Series and repetition counts are both limited to the range 1 to 15.
     */
    protected static final int SERIE_MIN = 1;
    protected static final int SERIE_MAX = 15;
    protected static final int REPETITION_MIN = 1;
    protected static final int REPETITION_MAX = 15;


    /**
     * A fresh copy is read in onCreateDialog and edited in place by updateDatas. It is written
     * back to the database only by the Save button.
     */
    private EtapeInfos mEtape;
    private EtapeDataSource mEtapeDataSource;

    TextView mTextViewTotalDuration;

    NumberPicker mNumberPickerActionMn;
    NumberPicker mNumberPickerActionSec;

    NumberPicker mNumberPickerBreakMn;
    NumberPicker mNumberPickerBreakSec;

    NumberPicker mNumberPickerWaitMn;
    NumberPicker mNumberPickerWaitSec;

    NumberPicker mNumberPickerSerie;
    NumberPicker mNumberPickerRepetition;

    /**
     * Implemented by the target fragment, which receives true after a successful save.
     */
    public interface TimerDlgListener {
        void onFinishTimerDlg(boolean saved);
    }

    // Use this instance of the interface to deliver action events
    private TimerDlgListener mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing target fragment gives null, which passes the cast and leaves mCallback null.
        // Only a target of another type raises the exception.
        try {
            // Instantiate the TimerDlgListener so we can send events to the target fragment
            mCallback = (TimerDlgListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement TimerDlgListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The step to edit is chosen by the shared selection manager, not by fragment arguments.
        ProtocoleTypeSelMgr protocoleTypeMgr = ProtocoleTypeSelMgr.getInstance();
        mEtapeDataSource = new EtapeDataSource(getActivity());
        mEtape = mEtapeDataSource.getEtape(protocoleTypeMgr.mIDEtape);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(getString(R.string.commun_enregistrer), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                updateDatas();

                // With a zero duration, a toast is shown and nothing is saved. The listener is
                // called only when saveEtape returns true, so it is not called when the save fails
                // or a duration is zero.
                if (mEtape.mActionDuration == 0 || mEtape.mBreakDuration == 0 || mEtape.mWaitDuration == 0)
                    Toast.makeText(getActivity(), "Temps nul", Toast.LENGTH_LONG).show();
                else if (mEtapeDataSource.saveEtape(mEtape)) {
                    // Send the positive button event back to the target fragment
                    mCallback.onFinishTimerDlg(true);
                }
            }
        })
                .setNegativeButton(getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
                    // Cancel does nothing here: the picker edits exist only in this dialog's
                    // mEtape, which is not saved.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });


        // set the custom dialog components - total duration text and pickers

        View view = getActivity().getLayoutInflater().inflate(R.layout.exercicelibre_fragment_timer_dlg, null);

        mTextViewTotalDuration = (TextView) view.findViewById(R.id.textTotalDuration);
        // The total in seconds is shown as minutes and seconds, so 125 becomes "02'05''".
        mTextViewTotalDuration.setText(String.format("%02d'%02d''", mEtape.mTotalDuration / 60, mEtape.mTotalDuration % 60));

        mNumberPickerActionMn = (NumberPicker) view.findViewById(R.id.pickerActionMn);
        mNumberPickerActionMn.setMaxValue(MIN_MAX);
        mNumberPickerActionMn.setMinValue(MIN_MIN);
        // A stored duration is split into minutes and seconds, so 75 s gives 1 on this picker and
        // 15 on the seconds picker.
        mNumberPickerActionMn.setValue((int) mEtape.mActionDuration / 60);
        // This listener uses mNumberPickerActionSec, which is assigned below. It runs only on user
        // changes, after this method has finished, so the field is set by then.
        mNumberPickerActionMn.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Dropping the minutes to 0 raises the seconds floor to 5. NumberPicker lifts a
                // lower current value up to the new minimum, so 0:00 cannot be picked.
                mNumberPickerActionSec.setMinValue(newVal == 0 ? SEC_MIN_ACTION : SEC_MIN);
                updateTotalDuration();
            }
        });

        mNumberPickerActionSec = (NumberPicker) view.findViewById(R.id.pickerActionSec);
        mNumberPickerActionSec.setMaxValue(SEC_MAX);
        // The load applies the same rule: a stored 30 s has 0 minutes, so the seconds picker
        // starts with a floor of 5.
        mNumberPickerActionSec.setMinValue(mEtape.mActionDuration / 60 == 0 ? SEC_MIN_ACTION : SEC_MIN);
        mNumberPickerActionSec.setValue((int) mEtape.mActionDuration % 60);
        mNumberPickerActionSec.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateTotalDuration();
            }
        });

        mNumberPickerBreakMn = (NumberPicker) view.findViewById(R.id.pickerBreakMn);
        mNumberPickerBreakMn.setMaxValue(MIN_MAX);
        mNumberPickerBreakMn.setMinValue(MIN_MIN);
        mNumberPickerBreakMn.setValue((int) mEtape.mBreakDuration / 60);
        mNumberPickerBreakMn.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Same rule as for the action, with a 1-second floor for the break.
                mNumberPickerBreakSec.setMinValue(newVal == 0 ? SEC_MIN_BREAK : SEC_MIN);
                updateTotalDuration();
            }
        });


        mNumberPickerBreakSec = (NumberPicker) view.findViewById(R.id.pickerBreakSec);
        mNumberPickerBreakSec.setMaxValue(SEC_MAX);
        mNumberPickerBreakSec.setMinValue(mEtape.mBreakDuration / 60 == 0 ? SEC_MIN_BREAK : SEC_MIN);
        mNumberPickerBreakSec.setValue((int) mEtape.mBreakDuration % 60);
        mNumberPickerBreakSec.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateTotalDuration();
            }
        });

        mNumberPickerWaitMn = (NumberPicker) view.findViewById(R.id.pickerWaitMn);
        mNumberPickerWaitMn.setMaxValue(MIN_MAX);
        mNumberPickerWaitMn.setMinValue(MIN_MIN);
        mNumberPickerWaitMn.setValue((int) mEtape.mWaitDuration / 60);
        mNumberPickerWaitMn.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Same rule as for the action, with a 4-second floor for the wait.
                mNumberPickerWaitSec.setMinValue(newVal == 0 ? SEC_MIN_WAIT : SEC_MIN);
                updateTotalDuration();
            }
        });

        mNumberPickerWaitSec = (NumberPicker) view.findViewById(R.id.pickerWaitSec);
        mNumberPickerWaitSec.setMaxValue(SEC_MAX);
        mNumberPickerWaitSec.setMinValue(mEtape.mWaitDuration / 60 == 0 ? SEC_MIN_WAIT : SEC_MIN);
        mNumberPickerWaitSec.setValue((int) mEtape.mWaitDuration % 60);
        mNumberPickerWaitSec.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateTotalDuration();
            }
        });


        mNumberPickerRepetition = (NumberPicker) view.findViewById(R.id.pickerRepetition);
        mNumberPickerRepetition.setMaxValue(REPETITION_MAX);
        mNumberPickerRepetition.setMinValue(REPETITION_MIN);
        // The stored counts are shown directly. The picker's 1 to 15 range bounds what the user
        // can choose.
        mNumberPickerRepetition.setValue((int) mEtape.mNbRepetition);
        mNumberPickerRepetition.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateTotalDuration();
            }
        });

        mNumberPickerSerie = (NumberPicker) view.findViewById(R.id.pickerSerie);
        mNumberPickerSerie.setMaxValue(SERIE_MAX);
        mNumberPickerSerie.setMinValue(SERIE_MIN);
        mNumberPickerSerie.setValue((int) mEtape.mNbSerie);
        mNumberPickerSerie.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateTotalDuration();
            }
        });


        // Back presses and touches outside are ignored, so only Save or Cancel closes the dialog.
        this.setCancelable(false);

        builder.setView(view);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = container;


        // The dialog already exists here, because onCreateDialog runs first. Its content comes
        // from builder.setView, and this call only keeps the soft keyboard hidden when the window
        // opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return v;
    }

    /**
     * Turns minutes and seconds into total seconds, for example 2 min 10 s becomes 130. It
     * overwrites the fields of mEtape without saving.
     */
    private void updateDatas() {
        mEtape.mActionDuration = mNumberPickerActionMn.getValue() * 60 + mNumberPickerActionSec.getValue();
        mEtape.mBreakDuration = mNumberPickerBreakMn.getValue() * 60 + mNumberPickerBreakSec.getValue();
        mEtape.mWaitDuration = mNumberPickerWaitMn.getValue() * 60 + mNumberPickerWaitSec.getValue();
        mEtape.mNbRepetition = mNumberPickerRepetition.getValue();
        mEtape.mNbSerie = mNumberPickerSerie.getValue();
    }

    /**
     * computeDuration needs the fresh picker values, so updateDatas must run first.
     */
    private void updateTotalDuration() {
        updateDatas();
        mEtape.computeDuration();
        mTextViewTotalDuration.setText(String.format("%02d'%02d''", mEtape.mTotalDuration / 60, mEtape.mTotalDuration % 60));
    }

}
