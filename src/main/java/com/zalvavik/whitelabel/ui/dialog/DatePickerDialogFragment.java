package com.zalvavik.whitelabel.ui.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.zalvavik.whitelabel.util.DateUtil;

import java.io.Serializable;
import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {
    /**
     * Each value is stored only when given, so containsKey tells a supplied format apart from the
     * default.
     */
    private static final String START_DATE = "dialog.datepicker.startdate";
    private static final String PRETTY_DATE_FORMAT = "dialog.datepicker.dateformat.pretty";
    private static final String JSON_DATE_FORMAT = "dialog.datepicker.dateformat.json";
    private static final String FIELD_TAG = "dialog.datepicker.field.tag";

    private OnDateSetListener listener;
    private Calendar startDate;
    private String prettyDateFormatString;
    private String jsonDateFormatString;
    private int fieldTag;

    /**
     * This is a wrapper for {@link #newInstance} that uses the default start date
     * and the default pretty and json date formats.
     *
     * @param pickerType the tag that defaults to its unique identifier
     * @return the newly created {@link DatePickerDialogFragment} with the user
     * specified start date, formats and field tag.
     */
    public static DatePickerDialogFragment newInstance(int pickerType) {
        return DatePickerDialogFragment.newInstance(null, null, null, pickerType);
    }

    /**
     * This is a wrapper for {@link #newInstance} defaults to default formats, it
     * does not specify the pretty and json date format string as default format.
     *
     * @param startDate  the {@link Calendar} to be used as the starting date
     * @param pickerType the tag that defaults to its unique identifier
     * @return the newly created {@link DatePickerDialogFragment} with the user
     * specified start date, formats and field tag.
     */
    public static DatePickerDialogFragment newInstance(Calendar startDate, int pickerType) {
        return DatePickerDialogFragment.newInstance(startDate, null, null, pickerType);
    }

    /**
     * This is a wrapper for {@link #newInstance} that uses the default start date.
     *
     * @param prettyDateFormat the pretty date format string
     * @param jsonDateFormat   the json date format string
     * @param pickerType       the tag that defaults to its unique identifier
     * @return the newly created {@link DatePickerDialogFragment} with the user
     * specified start date, formats and field tag.
     */
    public static DatePickerDialogFragment newInstance(String prettyDateFormat,
                                                       String jsonDateFormat, int pickerType) {
        return DatePickerDialogFragment.newInstance(null, prettyDateFormat, jsonDateFormat,
                pickerType);
    }

    /**
     * This function overrides other various other {@link #newInstance} methods
     * provides for overriding date formats for specifying the starting date.
     * It also passes a tag unique to the date picker, so it can be identified
     * and used later.
     *
     * @param startDate        the {@link Calendar} to be used as the starting date
     * @param prettyDateFormat the pretty date format string
     * @param jsonDateFormat   the json date format string
     * @param pickerType       the tag that defaults to its unique identifier
     * @return the newly created {@link DatePickerDialogFragment} with the user
     * specified start date, formats and field tag.
     */
    public static DatePickerDialogFragment newInstance(Calendar startDate, String prettyDateFormat,
                                                       String jsonDateFormat, int pickerType) {
        DatePickerDialogFragment dialog = new DatePickerDialogFragment();

        // The capacity is only a hint; up to four entries are stored.
        Bundle args = new Bundle(1);    // capacity is number of extra parameters

        if (startDate != null) {
            // Calendar is Serializable, so the start date is stored whole and checked with
            // instanceof when read.
            args.putSerializable(START_DATE, startDate);
        }

        if (prettyDateFormat != null) {
            args.putSerializable(PRETTY_DATE_FORMAT, prettyDateFormat);
        }

        if (jsonDateFormat != null) {
            args.putSerializable(JSON_DATE_FORMAT, jsonDateFormat);
        }

        args.putInt(FIELD_TAG, pickerType);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Uses the activity as the listener if it implements {@link OnDateSetListener}.
     *
     * @param activity the activity the {@link DatePickerDialogFragment} is to be attached to.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.listener = (OnDateSetListener) activity;
        } catch (ClassCastException e) {
            // Don't care: Attaching it to a class that doesn't
            // implement OnDateSetListener is acceptable.
        }
    }

    /**
     * This function retrieves the data, sets the values for the start date,
     * pretty date format string, json format string, and the picker type.
     * It also uses the target fragment as the listener if it implements
     * {@link OnDateSetListener}.
     *
     * @param savedInstanceState the saved instance state
     * @return The produced dialog object, with the user specified input.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        if (args != null) {
            Serializable calendarCheck = args.getSerializable(START_DATE);

            // A missing value, or one that is not a Calendar, leaves startDate null, and it
            // becomes today below.
            if (calendarCheck instanceof Calendar) {
                this.startDate = (Calendar) calendarCheck;
            }

            if (args.containsKey(PRETTY_DATE_FORMAT)) {
                this.prettyDateFormatString = args.getString(PRETTY_DATE_FORMAT);
            } else {
                // Default display format, for example "Tue, 5 Mar 2024".
                this.prettyDateFormatString = "EEE, d MMM yyyy";
            }

            if (args.containsKey(JSON_DATE_FORMAT)) {
                this.jsonDateFormatString = args.getString(JSON_DATE_FORMAT);
            } else {
                // Default JSON format, for example "2024-03-05 00:00:00" when DateUtil builds the
                // date with a zero time.
                this.jsonDateFormatString = "yyyy-MM-dd HH:mm:ss";
            }

            // -1 marks arguments with no tag, but every factory stores one.
            this.fieldTag = args.getInt(FIELD_TAG, -1);
        }

        try {
            // When created from a DialogFragment
            OnDateSetListener newListener = (OnDateSetListener) this.getTargetFragment();

            if (newListener != null) {
                this.listener = newListener;
            }
        } catch (ClassCastException e) {
            // Don't care: Setting the target fragment as
            // a listener is acceptable.
        }

        // This also covers the case where there were no arguments at all.
        if (this.startDate == null) {
            // If the date wasn't set during construction,
            // set it to today.
            this.startDate = Calendar.getInstance();
        }

        // The picker's month is zero based (January is 0), which matches Calendar.MONTH, so no
        // conversion is needed either way.
        return new DatePickerDialog(this.getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month /*zero based*/, int day) {
                Calendar updatedDate = DateUtil.getCalendarFromYearMonthDay(year, month, day);

                // Throws if neither the activity nor the target fragment implements
                // OnDateSetListener.
                listener.onDateSet(view, fieldTag, updatedDate,
                        DateUtil.getDateStringFromCalendar(updatedDate, prettyDateFormatString),
                        DateUtil.getDateStringFromCalendar(updatedDate, jsonDateFormatString));
            }
        }, this.startDate.get(Calendar.YEAR), this.startDate.get(Calendar.MONTH),
                this.startDate.get(Calendar.DAY_OF_MONTH));
    }

    public interface OnDateSetListener {
        /**
         * @param view           the date picker view
         * @param tag            the field tag of the picker
         * @param updatedDate    the date selected from the calendar
         * @param prettyDate     the date in the pretty date format
         * @param prettyDateJSON the date in the json date format
         */
        void onDateSet(DatePicker view, int tag, Calendar updatedDate, String prettyDate,
                       String prettyDateJSON);
    }
}
