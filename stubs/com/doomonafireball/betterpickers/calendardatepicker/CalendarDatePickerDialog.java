// Stand-in for Android-BetterPickers' CalendarDatePickerDialog (built on android.support, unusable here): an androidx
// DialogFragment showing the platform date picker that reports the picked date to its OnDateSetListener.
package com.doomonafireball.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class CalendarDatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener mCallback;

    public void setOnDateSetListener(OnDateSetListener callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar vToday = Calendar.getInstance();
        // Unlike the library, which draws its own calendar grid, this shows the platform
        // DatePickerDialog, always opening on today's date.
        return new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (mCallback != null) {
                    mCallback.onDateSet(CalendarDatePickerDialog.this, year, month, dayOfMonth);
                }
            }
        }, vToday.get(Calendar.YEAR), vToday.get(Calendar.MONTH), vToday.get(Calendar.DAY_OF_MONTH));
    }
}
