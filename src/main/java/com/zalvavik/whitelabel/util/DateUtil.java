/*
 * Converts between Calendar objects and date strings built with SimpleDateFormat patterns,
 * defaulting to a readable pattern and a JSON timestamp pattern. LinkingOnDateSetListener sits
 * between the date-picker dialog and an app listener held through GeneralWeakReferenceContainer:
 * it turns the picked year, month and day into a midnight Calendar plus one string in each format,
 * and forwards them with a field tag.
 */
package com.zalvavik.whitelabel.util;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.zalvavik.whitelabel.component.callback.GeneralWeakReferenceContainer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
    public static final String DEFAULT_PRETTY_DATE_FORMAT  = "EEE, d MMM yyyy";
    public static final String DEFAULT_JSON_DATE_FORMAT  = "yyyy-MM-dd HH:mm:ss";

    public static Calendar getCalendarFromYearMonthDay(int year, int rawMonth, int dayOfMonth) {
        // Starting from today at midnight keeps the time at zero, since set(year, month, day)
        // leaves hour to millisecond untouched; rawMonth is zero-based, so 0 is January.
        Calendar cal = getDateOnly(Calendar.getInstance());
        cal.set(year, rawMonth, dayOfMonth);

        return cal;
    }

    public static Calendar getDateOnly(Calendar sourceCal) {
        // A fresh instance is filled from the source's millis, so the caller's Calendar is not
        // changed.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(sourceCal.getTimeInMillis());

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    public static String getDateStringFromCalendar(Calendar cal, String formatString) {
        // The formatter is built on every call with the default locale and time zone, so day and
        // month names follow the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
        return simpleDateFormat.format(cal.getTime());
    }

    public static Calendar getCalendarFromDateString(String dateString, String formatString) {
        try {
            Calendar cal = Calendar.getInstance();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
            // Fields missing from the pattern take their defaults, so parsing with the pretty
            // pattern gives midnight; a ParseException makes the method return null.
            cal.setTime(simpleDateFormat.parse(dateString));
            return cal;
        } catch (ParseException noCase) {
            return null;
        }
    }

    public static Calendar getCalendarFromJSONDateString(String dateString) {
        return getCalendarFromDateString(dateString, DEFAULT_JSON_DATE_FORMAT);
    }

    /**
     * A date string that does not match fromFormatString gives null.
     */
    public static String convertDateString(String dateString, String fromFormatString, String toFormatString) {
        Calendar cal = getCalendarFromDateString(dateString, fromFormatString);
        return (cal != null) ? getDateStringFromCalendar(cal, toFormatString) : null;
    }

    public static String convertDateStringFromJsonToPretty(String dateString) {
        return convertDateString(dateString, DEFAULT_JSON_DATE_FORMAT, DEFAULT_PRETTY_DATE_FORMAT);
    }

    public interface OnDateSetListener {
        /**
         * @param prettyDateString date string in the pretty format, DEFAULT_PRETTY_DATE_FORMAT by default
         * @param jsonDateString date string in the JSON format, DEFAULT_JSON_DATE_FORMAT by default
         */
        void onDateSet(CalendarDatePickerDialog dialog, int fieldTag, Calendar selectedDate, String prettyDateString, String jsonDateString);
    }

    public static class LinkingOnDateSetListener extends GeneralWeakReferenceContainer<OnDateSetListener> implements CalendarDatePickerDialog.OnDateSetListener {
        private String prettyDateFormatString;
        private String jsonDateFormatString;
        private int fieldTag;

        public LinkingOnDateSetListener(OnDateSetListener listener, int fieldTag) {
            this(listener, fieldTag, null, null);
        }

        /**
         * Null pattern arguments fall back to the defaults, so the two-argument constructor gives
         * the pretty and JSON formats.
         */
        public LinkingOnDateSetListener(OnDateSetListener listener, int fieldTag,  String prettyDateFormatString, String jsonDateFormatString) {
            super(listener);
            this.fieldTag = fieldTag;

            if (prettyDateFormatString != null) {
                this.prettyDateFormatString = prettyDateFormatString;
            } else {
                this.prettyDateFormatString = DEFAULT_PRETTY_DATE_FORMAT;
            }

            if (jsonDateFormatString != null) {
                this.jsonDateFormatString = jsonDateFormatString;
            } else {
                this.jsonDateFormatString = DEFAULT_JSON_DATE_FORMAT;
            }
        }

        @Override
        public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            // When getReference returns null the picked date is dropped and nothing is formatted.
            OnDateSetListener listener = getReference();
            if (listener == null) {
                return;
            }

            Calendar selectedDate = getCalendarFromYearMonthDay(year, monthOfYear, dayOfMonth);
            String prettyDateString = getDateStringFromCalendar(selectedDate, prettyDateFormatString);
            // Both strings come from the same Calendar, so they describe the same day; fieldTag is
            // passed back unchanged from the constructor.
            String jsonDateString = getDateStringFromCalendar(selectedDate, jsonDateFormatString);

            listener.onDateSet(dialog, fieldTag, selectedDate, prettyDateString, jsonDateString);
        }
    }
}
