package com.zalvavik.whitelabel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.zalvavik.whitelabel.R;

/**
 * This class is responsible for showing a pop up dialog box with message texts
 * as desired.
 */
public class AlertMessageDialogFragment extends DialogFragment {
    private static final String ALERT_MESSAGE = "dialog.alertMsg";
    private String alertMessage;

    /**
     * Creates a new instance of a {@link AlertMessageDialogFragment}, for the desired alert pop
     * up dialog box with the message texts as desired.
     * @param alertMessage the alert message to be displayed
     *
     * @return a new instance of {@link AlertMessageDialogFragment}
     */

    public static AlertMessageDialogFragment newInstance(String alertMessage) {
        AlertMessageDialogFragment fragment = new AlertMessageDialogFragment();

        Bundle args = new Bundle(1);    // capacity is number of extra parameters
        args.putString(ALERT_MESSAGE, alertMessage);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // A missing or null message falls back to an empty string so the builder always gets
            // non-null text; with no arguments at all the field stays null.
            this.alertMessage = args.getString(ALERT_MESSAGE);

            if (this.alertMessage == null) {
                this.alertMessage = "";
            }
        }

        // The dialog is tied to the hosting activity; the title always comes from the app name
        // resource and the icon from the launcher drawable.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setCancelable(true)
                .setIcon(R.drawable.launcher)
                .setTitle(this.getString(R.string.myappname))
                .setMessage(this.alertMessage)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel rather than dismiss, so it behaves the same as a back press or an
                        // outside tap.
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

}
