package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.zalvavik.whitelabel.R;

/**
 * Tells the user that a claim sent by ClaimChallengeService failed. TopicActivity shows it and
 * holds the failure: the server's error text when there is one, otherwise the message for a
 * wrong key or passcode, otherwise a generic one.
 */
public class CompletionFailedDialogFragment extends DialogFragment {

    public static CompletionFailedDialogFragment newInstance() {
        return new CompletionFailedDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TopicActivity parent = (TopicActivity) getActivity();

        String message = parent.getNotGenericError();
        if (TextUtils.isEmpty(message)) {
            message = getString(parent.isKeyClaim() ? R.string.txt_claim_failed_key
                    : parent.isPasscodeClaim() ? R.string.txt_claim_failed_passcode
                    : R.string.txt_claim_failed);
        }

        return new AlertDialog.Builder(parent)
                .setTitle(R.string.txt_claim_failed_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
