package com.zalvavik.whitelabel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.zalvavik.whitelabel.R;

/**
 * This class is responsible for showing up the confirm pop dialog box.
 */

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * The id used when none is stored in the arguments; the listener gets it back on confirm.
     */
    public static final int DEFAULT_DIALOG_ID = 0;

    private static final String QUESTION = "dialog.message";
    private static final String DIALOG_ID = "dialog.id";

    private String question;
    private int dialogId;

    private ConfirmDialogListener listener;

    public interface ConfirmDialogListener {
        /**
         * Called when the user confirms the dialog.
         *@param id the id of the confirmed dialog
         *
         */
        public void dialogConfirm(int id);
    }


    /**
     * Creates a new instance of the {@link ConfirmDialogFragment} with the
     * default dialog id.
     *
     *@param question the message to be displayed.
     * @return the newly created {@link ConfirmDialogFragment}.
     */
    public static ConfirmDialogFragment newInstance(String question) {
        return ConfirmDialogFragment.newInstance(question, ConfirmDialogFragment.DEFAULT_DIALOG_ID);
    }

    /**
     * Creates a new instance of the {@link ConfirmDialogFragment} with the
     * defined parameters.
     *
     *@param question the message to be displayed.
      *@param dialogId the id passed back to the listener on confirmation.
     * @return the newly created {@link ConfirmDialogFragment}.
     */

    public static ConfirmDialogFragment newInstance(String question, int dialogId) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle args = new Bundle(1);    // capacity is number of extra parameters
        args.putString(QUESTION, question);

        // The default id is not stored, because reading it back with DEFAULT_DIALOG_ID as the
        // fallback gives the same value.
        if (dialogId != ConfirmDialogFragment.DEFAULT_DIALOG_ID) {
            args.putInt(DIALOG_ID, dialogId);
        }

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Uses the activity as the listener if it implements {@link ConfirmDialogListener}.
     *
     *@param activity the activity the dialog is attached to.
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The listener may stay null here; the target fragment can still provide it in
            // onCreateDialog.
            this.listener = (ConfirmDialogListener) activity;
        } catch (ClassCastException e) {
            // Don't care: Attaching it to a class that doesn't
            // implement ConfirmDialogListener is acceptable.
        }
    }

    /**
     * This method handles the creation of the given dialog box.
     *
     *@param savedInstanceState the saved instance state.
     * @return the dialog box that is created with implementation code.
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        if (args != null) {
            this.question = args.getString(QUESTION);

            if (this.question == null) {
                // A null question falls back to the default confirm text.
                this.question = this.getString(R.string.txt_confirm_default);
            }

            this.dialogId = args.getInt(DIALOG_ID, ConfirmDialogFragment.DEFAULT_DIALOG_ID);
        }

        try {
            // When created from a DialogFragment
            ConfirmDialogListener newListener = (ConfirmDialogListener) this.getTargetFragment();

            if (newListener != null) {
                this.listener = newListener;
            }
        } catch (ClassCastException e) {
            // Don't care: Setting the target fragment as
            // a listener is acceptable.
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setCancelable(true)
                .setMessage(this.question)
                .setNegativeButton(this.getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(this.getString(R.string.dialog_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Throws if neither the activity nor the target fragment
                                // implements the listener.
                                listener.dialogConfirm(dialogId);
                            }
                        });

        return builder.create();
    }

}
