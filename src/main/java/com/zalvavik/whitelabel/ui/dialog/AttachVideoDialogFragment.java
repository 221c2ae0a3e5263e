/*
 * Builds the attach-video dialog in one of two modes, chosen by the error flag stored in the
 * fragment arguments: a chooser listing camera and gallery, or an error message offering the
 * gallery or cancel. The factory overloads write the arguments, and onAttach takes the host
 * activity as the listener. onCreateDialog reads the arguments back and routes each choice to that
 * listener. No setting or type check limits the choices here, so both sources are always offered.
 */
package com.zalvavik.whitelabel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.exception.UIException;

/**
 * This class is responsible for handling attach video pop up dialog box with
 * options for the user to choose from to upload video.
 */
public class AttachVideoDialogFragment extends DialogFragment {
    private static final String ERROR_KEY = "dialog.type.error";
    private static final String ERROR_MESSAGE = "dialog.errorMessage";
    private boolean error;
    private String errorMessage;

    /**
     * Set only in onAttach from the host activity, and used by every button and list click.
     */
    private AttachVideoDialogListener  listener;

    public interface AttachVideoDialogListener {
        void takeVideoWithCamera();
        void attachVideoFromGallery();
    }

    public static AttachVideoDialogFragment newInstance() {
        return AttachVideoDialogFragment.newInstance(false, null);
    }

    public static AttachVideoDialogFragment newInstance(boolean errorFlag) {
        return AttachVideoDialogFragment.newInstance(errorFlag, null);
    }

    /**
     * The message is stored only when errorFlag is true and the message is non-null. Otherwise
     * onCreateDialog uses the default attach-video error string.
     */
    public static AttachVideoDialogFragment newInstance(boolean errorFlag, String errorMessage) {
        AttachVideoDialogFragment fragment = new AttachVideoDialogFragment();

        Bundle args = new Bundle(1);    // capacity is number of extra parameters
        args.putBoolean(ERROR_KEY, errorFlag);

        if (errorFlag && errorMessage != null) {
            args.putString(ERROR_MESSAGE, errorMessage);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement AttachVideoDialogListener makes this cast fail. The
            // exception goes to App.resolveException and listener remains null.
            this.listener = (AttachVideoDialogListener) activity;
        } catch (ClassCastException e) {
            App.resolveException(new UIException(this.getClass()
                    + ": Error while attaching to parent" , e));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        if (args != null) {
            this.error = args.getBoolean(ERROR_KEY);
            this.errorMessage = args.getString(ERROR_MESSAGE);

            // This fallback also runs when the error flag is false, where the message is never
            // displayed.
            if (this.errorMessage == null) {
                this.errorMessage = getString(R.string.txt_error_attach_video);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setCancelable(true);

        // Error mode shows the message with a cancel button and a button that retries by attaching
        // from the gallery.
        if(this.error) {
            builder.setMessage(this.errorMessage)
                    .setNegativeButton(this.getString(R.string.dialog_claimchallenge_button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton(this.getString(R.string.dialog_claimchallenge_button_choosefromgallery),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    listener.attachVideoFromGallery();
                                }
                            });
        } else {
            builder.setTitle(this.getString(R.string.txt_claimchallenge_attach_video_from));


            // The item order fixes the indexes handled below: 0 records with the camera and 1
            // picks from the gallery.
            builder.setItems(new String[] {getString(R.string.txt_claimchallenge_attach_camera),
                    getString(R.string.txt_claimchallenge_attach_gallery) },
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selection) {
                    switch(selection) {
                        case 0: {
                            listener.takeVideoWithCamera();

                            break;
                        }
                        case 1: {
                            listener.attachVideoFromGallery();
                            break;
                        }
                    }
                }
            });
        }

        return builder.create();
    }
}
