package com.zalvavik.whitelabel.gtbase.googleplayservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Base service that checks Google Play services once at creation and opens the error activity when
 * they are missing.
 */
abstract public class GTGooglePlayServicesService extends Service {

  private boolean mServicesAvailable;
  private String mErrorDialogTitle = "Google Play Services";

  /**
   * Determines if Google Play services are available
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // Checked once; areServicesAvailable reports this cached result, not the current state.
    mServicesAvailable = servicesConnected();
  }

  /**
   * Checks whether Google Play services are currently available
   *
   * @return if services are available or not
   */
  protected boolean servicesConnected() {
    int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

    if (errorCode == ConnectionResult.SUCCESS) {
      return true;
    }
    else {
      // Request code 1000 is passed but does not reach the intent.
      handleConnectionFailure(1000, errorCode);
      return false;
    }
  }

  /**
   * Handles resolvable failures by passing the resolution to the error activity
   *
   * @param requestCode
   *          The request code (not used by the intent)
   * @param result
   *          The connection result
   */
  protected void handleConnectionFailure(int requestCode,
      ConnectionResult result) {
    Intent failureIntent = constructFailureIntent(requestCode,
        result.getErrorCode());
    // A null resolution sets no usable extra, so the activity then falls back to the error dialog.
    failureIntent.putExtra(
        GTGooglePlayServicesErrorActivity.PENDING_INTENT_TAG,
        result.getResolution());

    startActivity(failureIntent);
  }

  /**
   * Handles unresolvable failures by showing the error activity
   *
   * @param requestCode
   *          The request code (not used by the intent)
   * @param errorCode
   *          The error code for dialogs
   */
  protected void handleConnectionFailure(int requestCode, int errorCode) {
    startActivity(constructFailureIntent(requestCode, errorCode));
  }

  /**
   * Creates an Intent to launch the activity GTGooglePlayServicesErrorActivity
   * with the dialog title and the provided {@code errorCode}
   *
   * @param requestCode
   *          The request code (not used by the intent)
   * @param errorCode
   *          The errorCode for the activity
   * @return The Intent
   */
  private Intent constructFailureIntent(int requestCode, int errorCode) {
    Intent failureIntent = new Intent(this,
        GTGooglePlayServicesErrorActivity.class);
    // Required because the activity is started from a Service context, which has no task of its
    // own.
    failureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    failureIntent.putExtra(
        GTGooglePlayServicesErrorActivity.DIALOG_TITLE_TAG,
        mErrorDialogTitle);
    failureIntent.putExtra(GTGooglePlayServicesErrorActivity.ERROR_TAG,
        errorCode);

    return failureIntent;
  }

  /**
   * Determines if Google Play services were available when the service was created
   *
   * @return if services are available or not
   */
  public boolean areServicesAvailable() {
    return mServicesAvailable;
  }

  /**
   * Sets the error dialog title
   *
   * @param title
   *          The title to set
   */
  protected void setErrorDialogTitle(String title) {
    mErrorDialogTitle = title;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
