/*
 * Shows a date picker opened on today's date. When the user sets a date, it hands that date as a
 * Date at local midnight to the target fragment, which must implement DatePickerDlgListener
 * because the cast is unchecked.
 */
package com.qualerel.huber360.patient;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog; the picked date goes to the target fragment.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface DatePickerDlgListener {
		void onFinishDatePickerDlg(Date dt);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time of day, so the Date is midnight of the picked day. The
		// month stays 0-based, as the dialog gives it.
		c.clear();
		c.set(year, month, day);
		((DatePickerDlgListener) getTargetFragment()).onFinishDatePickerDlg(c.getTime());
	}
}
