package com.zalvavik.whitelabel.gtbase.googleplayservices;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvavik.whitelabel.component.App;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Activity to display errors related to Google Play services using either
 * GooglePlayServicesUtil.getErrorDialog() or the resolution of a
 * ConnectionResult<br>
 * <br>
 *
 * You must set their intent using one of {@link GTGooglePlayServicesErrorActivity#DIALOG_TITLE_TAG},
 * {@link GTGooglePlayServicesErrorActivity#PENDING_INTENT_TAG}, and {@link GTGooglePlayServicesErrorActivity#ERROR_TAG}<br>
 */
public class GTGooglePlayServicesErrorActivity extends FragmentActivity {

  /**
   * Extra keys read by onCreate; ERROR_TAG defaults to ConnectionResult.UNKNOWN when absent.
   */
  public static final String DIALOG_TITLE_TAG = "GTGooglePlayServicesErrorActivity.DIALOG_TITLE";
  public static final String ERROR_TAG = "GTGooglePlayServicesErrorActivity.ERROR";
  public static final String PENDING_INTENT_TAG = "GTGooglePlayServicesErrorActivity.PENDING_INTENT";

  private String mErrorDialogTitle;

  /**
   * Shows the error dialog for the provided {@code errorCode}. Calls
   * {@link #cancelDialog()} when the dialog is cancelled, dismissed or
   * closed with the back key.
   *
   * @param errorCode
   *          The error code to display
   */
  private void showErrorDialog(int errorCode) {
    // Get the error dialog from Google Play services
    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this,
        9000, new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        cancelDialog();
      }
    });

    // If Google Play services can provide an error dialog
    if (errorDialog != null) {
      // Outside taps are ignored, so only back, cancel, or dismiss can close the dialog, and each
      // of those ends the activity.
      errorDialog.setCanceledOnTouchOutside(false);
      errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          // Only reacts on key release, so one back press calls cancelDialog once and not on both
          // down and up.
          if (keyCode == KeyEvent.KEYCODE_BACK
              && event.getAction() == KeyEvent.ACTION_UP) {
            cancelDialog();
            return true;
          }

          return false;
        }
      });
      errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
          cancelDialog();
        }
      });

      // Create a new DialogFragment in which to show the error dialog
      ErrorDialogFragment errorFragment = new ErrorDialogFragment();

      // Set the dialog in the DialogFragment
      errorFragment.setDialog(errorDialog);

      // Show the error dialog in the DialogFragment
      errorFragment.show(getSupportFragmentManager(), mErrorDialogTitle);
    }
  }

  /**
   * Deals with connection errors that are resolvable by the user.
   *
   * @param result
   *          The connection result
   */
  public void handleConnectionFailure(ConnectionResult result) {
    // If pending intent is resolvable
    if (result.hasResolution()) {
      // Launch it
      try {
        // Request code 9000 is the same one passed to the error dialog.
        result.startResolutionForResult(this, 9000);

      }
      catch (IntentSender.SendIntentException e) {
        e.printStackTrace();
      }
    }

    // Otherwise if connection errors are not resolvable
    else {
      // Show the error dialog
      showErrorDialog(result.getErrorCode());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If the user has already cancelled the dialog
    if (App.isCancelledOnGooglePlayServicesError()) {
      finish();
      return;
    }

    // Unpack the intent
    Intent intent = getIntent();

    if (intent != null) {
      mErrorDialogTitle = intent.getStringExtra(DIALOG_TITLE_TAG);

      int error = intent.getIntExtra(ERROR_TAG, ConnectionResult.UNKNOWN);
      PendingIntent pendingIntent = intent
          .getParcelableExtra(PENDING_INTENT_TAG);

      // With a resolution, it is started directly; otherwise the error code alone picks the
      // dialog.
      if (pendingIntent != null) {
        handleConnectionFailure(new ConnectionResult(error, pendingIntent));
      }
      else {
        showErrorDialog(error);
      }
    }

    setTitle(mErrorDialogTitle);
  }

  /**
   * Finishes activity when paused
   */
  @Override
  protected void onPause() {
    super.onPause();

    // Closes on any pause, including when the resolution activity is launched, so a result is
    // never delivered back here.
    finish();
  }

  /**
   * Records that the user has cancelled the dialog and finishes
   */
  private void cancelDialog() {
    App.setCancelledOnGooglePlayServicesError(true);
    finish();
  }

  /**
   * Main Google Play services error dialog
   */
  public static class ErrorDialogFragment extends DialogFragment {
    /**
     * Held only in memory: if the framework recreates this fragment, onCreateDialog returns null.
     */
    private Dialog mDialog = null;

    /**
     * Empty constructor
     */
    public ErrorDialogFragment() {
      super();
    }

    /**
     * Sets the pending dialog
     *
     * @param dialog
     *          The dialog to show
     */
    public void setDialog(Dialog dialog) {
      mDialog = dialog;
    }

    /**
     * Creates the dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      return mDialog;
    }

    /**
     * The fragment sets its own cancel and dismiss listeners on the dialog in place of the
     * activity's, so a dismissal (a cancel ends in one too) while the activity is open is passed on
     * to cancelDialog here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      if (getActivity() instanceof GTGooglePlayServicesErrorActivity && !getActivity().isFinishing()) {
        ((GTGooglePlayServicesErrorActivity) getActivity()).cancelDialog();
      }
    }
  }
}
