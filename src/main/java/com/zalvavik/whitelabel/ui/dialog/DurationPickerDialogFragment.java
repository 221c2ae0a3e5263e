package com.zalvavik.whitelabel.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.zalvavik.whitelabel.R;

/**
 * DurationPickerDialogFragment is a subClass of the Dialog class used for handling the
 * picking time duration popup. It handles user input such as hours and minutes.
 */
public class DurationPickerDialogFragment extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private NumberPicker hours;
    private NumberPicker minutes;
    private Button select;
    private Button cancel;
    private Button button;
    /**
     * Hours run from 0 to 23, so the longest duration is 23 hours 55 minutes.
     */
    private static int MAX_HOURS_FOR_PICKER = 23;


    public DurationPickerDialogFragment(Activity context, View button) {
        super(context);
        // The cast requires the passed view to be a Button; it shows the chosen duration on
        // confirm.
        this.button = (Button)button;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_duration_picker_dialog);
        hours = (NumberPicker)findViewById(R.id.duration_hr_picker);
        minutes = (NumberPicker)findViewById(R.id.duration_min_picker);

        hours.setMinValue(0);
        hours.setMaxValue(MAX_HOURS_FOR_PICKER);
        String[] minutes_txt = getMinutesList();
        minutes.setMinValue(0);
        // The minutes picker holds indexes 0 to 11 that map to the strings shown. For example,
        // index 3 shows "15".
        minutes.setMaxValue(minutes_txt.length - 1);
        minutes.setDisplayedValues(minutes_txt);
        // Starts at index 1, which is 5 minutes, so the first pick is never 0h 0m.
        minutes.setValue(1);

        select = (Button)findViewById(R.id.btn_duration_confirm);
        select.setOnClickListener(this);
        cancel = (Button)findViewById(R.id.btn_duration_cancel);
        cancel.setOnClickListener(this);
    }



    /**
     * Scrolls the minutes picker when both the hours and the minutes would be 0.
     * @param picker the picker whose value changed
     * @param oldVal old value before change
     * @param newVal the new value after it has been changed.
     */
    @Override
    public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
        // Requires the pickers to have tags in the layout: "h" for hours and anything else for
        // minutes. A null tag throws.
        if (picker.getTag().equals("h")){
            if (newVal == 0 && minutes.getValue() == 0){
                minutes.scrollBy(0,-50);
            }
        } else {
            if (newVal == 0 && hours.getValue() == 0){
                // Scrolls the minutes picker off 0 so the duration cannot be zero.
                minutes.scrollBy(0,-50);
            }
        }
    }

    /**
     * Handles the confirm and cancel buttons. On confirm, the selected duration
     * is shown on the button passed to the constructor.
     *
     * @param v the clicked view
     */
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_duration_cancel:
                this.dismiss();
                break;
            case R.id.btn_duration_confirm:
                String text = getSelectedDuration();
                if(this.button!= null) {
                    this.button.setText(text);
                }
                this.dismiss();
                break;

        }

    }

    /**
     * This method generates a string that depends on the time picked by the user and
     * returns the same to the caller.
     *
     * @return text string for hours and minutes
     */
    public String getSelectedDuration(){
        String text = "";
        if(hours.getValue() > 0) {
            // For example, 2 hours and index 3 gives "2 hours 15 minutes"; 1 hour and index 0
            // gives "1 hour ".
            text += hours.getValue();
            if(hours.getValue()> 1) {
                text += " hours ";
            } else {
                text += " hour ";
            }
        }

        if(minutes.getValue() > 0) {
            // The picker value is an index, so it is mapped back to its minute string.
            text += getMinutesList()[minutes.getValue()];
            if(minutes.getValue()> 0) {
                text += " minutes";
            } else {
                text += " minute";
            }

        }

        // Zero hours and zero minutes give the placeholder description text instead of an empty
        // string.
        return text.isEmpty() ? getContext().getString(R.string.txt_claimchallenge_multifielddesc_duration): text;
    }

    /**
     * This method returns a string list of preset minutes.
     * @return minutes a string with a preset list of minutes
     */
    public static String[] getMinutesList() {
        // Twelve steps of 5 minutes; the picker range and the text mapping both depend on this
        // order.
        return new String[] {"0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
    }
}
