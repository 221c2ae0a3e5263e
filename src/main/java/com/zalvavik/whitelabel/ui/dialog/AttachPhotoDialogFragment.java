/*
 * Builds the attach-photo dialog in one of two modes, chosen by the error flag kept in the
 * fragment arguments: a chooser listing camera and gallery sources, or an error message with
 * follow-up buttons. The factory overloads write the flag and an optional message into the
 * arguments. onAttach takes the host activity as the listener, and onCreateDialog reads the
 * arguments back and routes each choice to a listener call. Gallery choices are left out when the
 * photo-import setting is off and the static challenge type equals "photo".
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
 * This class is responsible for handling attach photo pop up dialog box with
 * options for the user to choose from to upload photos.
 */
public class AttachPhotoDialogFragment extends DialogFragment {
    private static final String ERROR_KEY = "dialog.type.error";
    private static final String ERROR_MESSAGE = "dialog.errorMessage";
    /**
     * Static, so a type set through newInstance(String) stays in effect for every instance built
     * afterwards by any overload, until another newInstance(String) call replaces it.
     */
    private static String challengeType = null;
    private boolean error;
    private String errorMessage;

    private AttachPhotoDialogListener  listener;
    /**
     * Read from the app resources each time an instance is constructed. When it is false and the
     * challenge type is "photo", both the error and the chooser modes drop their gallery option.
     */
    private final boolean IMPORT_GALLERY_PHOTO_CHALLENGE_ENABLED = App.getContext().getResources()
            .getBoolean(R.bool.setting_photo_challenge_allow_import);


    public interface AttachPhotoDialogListener {
        void takePhotoWithCamera();
        void attachPhotoFromGallery();
    }

    public static AttachPhotoDialogFragment newInstance() {
        return AttachPhotoDialogFragment.newInstance(false, null);
    }

    public static AttachPhotoDialogFragment newInstance(String type) {
        AttachPhotoDialogFragment.challengeType = type;
        return AttachPhotoDialogFragment.newInstance(false, null);
    }

    public static AttachPhotoDialogFragment newInstance(boolean errorFlag) {
        return AttachPhotoDialogFragment.newInstance(errorFlag, null);
    }

    /**
     * The message is stored only when errorFlag is true and the message is non-null. In every
     * other case onCreateDialog falls back to the default attach-photo error string.
     */
    public static AttachPhotoDialogFragment newInstance(boolean errorFlag, String errorMessage) {
        AttachPhotoDialogFragment fragment = new AttachPhotoDialogFragment();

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
            // If the activity does not implement the listener, the cast fails and the exception is
            // passed to App.resolveException. The listener then stays null.
            this.listener = (AttachPhotoDialogListener) activity;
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

            if (this.errorMessage == null) {
                // The default is filled in even when the error flag is false, where no message is
                // shown.
                this.errorMessage = getString(R.string.txt_error_attach_photo);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setCancelable(true);

        // In error mode with gallery import blocked for a photo challenge, the dialog shows the
        // message with a retry suffix and only an OK button that dismisses it. Otherwise the user
        // can pick from the gallery or cancel.
        if(this.error) {
            if(!IMPORT_GALLERY_PHOTO_CHALLENGE_ENABLED && "photo".equals(challengeType) ) {
                builder.setMessage(this.errorMessage + " Please Try again later.");
                builder.setPositiveButton(this.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setMessage(this.errorMessage)
                        .setPositiveButton(this.getString(R.string.dialog_claimchallenge_button_choosefromgallery),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        listener.attachPhotoFromGallery();
                                    }
                                })
                        .setNegativeButton(this.getString(R.string.dialog_claimchallenge_button_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
            }
        } else {
            builder.setTitle(this.getString(R.string.txt_claimchallenge_attach_from));


            // Example: with the setting off and the type "photo", the list holds one item, so
            // selection can only be 0 (camera). Otherwise index 0 is camera and index 1 is
            // gallery, matching the switch below.
            builder.setItems(!IMPORT_GALLERY_PHOTO_CHALLENGE_ENABLED && "photo".equals(challengeType)?
                    new String[] {getString(R.string.txt_claimchallenge_attach_camera)}:
                    new String[] {getString(R.string.txt_claimchallenge_attach_camera),
                    getString(R.string.txt_claimchallenge_attach_gallery) },
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selection) {
                    switch(selection) {
                        case 0: {
                            listener.takePhotoWithCamera();

                            break;
                        }
                        case 1: {
                            listener.attachPhotoFromGallery();
                            break;
                        }
                    }
                }
            });
        }

        return builder.create();
    }
}
