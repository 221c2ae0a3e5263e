/*
 * Scans a QR code with the ZXing IntentIntegrator and passes the scanned contents, as a URI, to
 * URLHandlerActivity together with the list position and activity id from its start bundle.
 * onCreate unpacks the extras and starts a scan at once if camera permission is granted, otherwise
 * it requests the permission. Both the permission result and a return from the app settings
 * screen, flagged by settingPermission, lead back to initiateScan. When no rationale can be shown
 * after a denial, a dialog offers to open settings or cancel. The activity finishes after any
 * result, and it reports RESULT_OK with the position only when a position was supplied.
 */
package com.zalvavik.whitelabel.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTBaseActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Arrays;

public class QrScannerActivity extends GTBaseActivity {
	public static final int CLAIM_INTENT = 452;
	/**
	 * Used both when requesting the camera and when matching the reply in
	 * onRequestPermissionsResult.
	 */
	public static final int PERMISSIONS_REQUEST_CAMERA_STORAGE = 35001;
	private int position;
	private String challenge_id;
	/**
	 * Set when the user is sent to the app settings screen and cleared in onResume; being static,
	 * it is shared by every instance.
	 */
	public static boolean settingPermission = false;

	/**
	 * Key used in the start bundle and again in the result intent returned to the caller.
	 */
	public static String POSITION = "item.position";

	@Override
	protected void setupFragments(FragmentManager fm) {
		// Do nothing.
	}

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_qr_scanner);
	}


	public QrScannerActivity(){
		// A position of -1 means none was given and also keeps RESULT_OK from being set.
		position = -1;
		challenge_id = null;
	}

	public static Bundle generateParameterBundle(int position, String activityId){
		Bundle extras = new Bundle();

		// Negative positions are left out, so a call with -1 gives a bundle without POSITION; a
		// position of 2 is stored.
		if (position > -1) extras.putInt(POSITION, position);
		if (!activityId.isEmpty()) extras.putString("activity.objectId", activityId);
		return extras;
	}

	public static Bundle generateParameterBundle(int position){
		Bundle extras = new Bundle();

		if (position > -1) extras.putInt(POSITION, position);
		return extras;
	}

	protected boolean unpackParamBundle(Bundle extras) {

		// Null extras leave the constructor defaults in place; this method returns true in every
		// case.
		if( extras != null ){
			if(extras.containsKey(POSITION) ){
				this.position = extras.getInt( POSITION );
			}
			else {
				this.position = -1;
			}

			if(extras.containsKey("activity.objectId")){
				this.challenge_id = extras.getString( "activity.objectId" );
			}
			else {
				this.challenge_id = null;
			}
		}
		return true;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		unpackParamBundle(getIntent().getExtras());

		initiateScan();
	}

	private void initiateScan(){
		boolean cameraPermission = (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED);

		if(cameraPermission){
			// Starts out as cancelled, so backing out of the scanner reports RESULT_CANCELED
			// unless a scan with a position later sets RESULT_OK.
			setResult(RESULT_CANCELED, null);
			IntentIntegrator zxingObj = new IntentIntegrator(this);
			// Restricts the scanner to the QR_CODE format.
			zxingObj.initiateScan(Arrays.asList("QR_CODE"));
		} else {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					PERMISSIONS_REQUEST_CAMERA_STORAGE);
		}
	}

	@Override
	public void onResume()  {
		super.onResume();

		if(settingPermission){
			// Cleared first so the check runs only once per trip to settings; if permission is
			// still missing, it is requested again.
			settingPermission = false;

			boolean cameraPermission = (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED);

			if(!cameraPermission){
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA},
						PERMISSIONS_REQUEST_CAMERA_STORAGE);
			}
			else {
				initiateScan();
			}
		}
	}



	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults) {

		if(grantResults == null){
			return;
		}

		if(requestCode == PERMISSIONS_REQUEST_CAMERA_STORAGE){
			// An empty results array, which Android sends when the request is interrupted, is
			// treated as a denial.
			if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initiateScan();
			}
			else{
				checkNeverAskAgain(permissions);
			}
		}
	}
	private void checkNeverAskAgain(String[] permissions){
		// Below API 23 this method does nothing.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
			boolean neverAskChecked = false;
			String list = "";

			// Builds a readable list, for example "camera" for one permission or "camera,
			// microphone" for two; an unknown permission adds no name but still gets a separator.
			for(int i=0; i<permissions.length; i++){
				switch (permissions[i]){

					case Manifest.permission.WRITE_EXTERNAL_STORAGE:
						list = list + getString(R.string.external_storage);
						break;
					case Manifest.permission.RECORD_AUDIO:
						list = list + getString(R.string.microphone);
						break;
					case Manifest.permission.CAMERA:
						list = list + getString(R.string.camera);
						break;
					default:
						break;
				}

				if(i < permissions.length - 1){ // add comma if needed
					list = list + ", ";
				}
			}
			for(int i=0; i<permissions.length;i++){
				// After a denial, shouldShowRequestPermissionRationale returning false means the
				// system will not ask again, so the settings dialog is shown once and the loop
				// stops; otherwise the activity just finishes.
				if(!shouldShowRequestPermissionRationale(permissions[i])){
					String message = String.format(getString(R.string.request_permission), list);
					displayNeverAskAgainDialog(message);
					neverAskChecked = true;
					break;
				}
			}
			if(!neverAskChecked){
				finish();
			}
		}
	}

	public void displayNeverAskAgainDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);

		builder.setPositiveButton(
				getString(R.string.permit_manually),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before leaving so onResume knows to check the permission again when
						// the user returns.
						settingPermission = true;
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
						// A package URI for this app opens its own details page in system
						// settings.
						intent.setData( Uri.fromParts( "package", getPackageName(), null) );
						startActivity( intent );
					}
				});

		builder.setNegativeButton(
				getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// parseActivityResult gives null for results that are not scans; the activity still
		// finishes below.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			String urlString = scanResult.getContents();
			if(urlString != null){
				Intent myIntent = new Intent(this, URLHandlerActivity.class);

				myIntent.putExtra("challengeId", challenge_id);
				// The same position value goes under "item.position", the same string as POSITION,
				// next to the activity id sent as "challengeId".
				myIntent.putExtra("item.position", position);
				myIntent.setData(Uri.parse(urlString));

				startActivity(myIntent);
				if (position > -1) {
					Intent claimsIntent = new Intent();
					claimsIntent.putExtra(POSITION, position);
					setResult(RESULT_OK, claimsIntent);
				}
			}
		}
		// Reached on every path, so this activity never stays open after a scan attempt.
		finish();
	}
}
