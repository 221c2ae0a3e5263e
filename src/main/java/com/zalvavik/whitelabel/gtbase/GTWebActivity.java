/*
 * Hosts a web page in a fragment and carries that page's request, which is a URL, form params, a
 * POST flag, body data, a MIME type and an encoding, through launch bundles and saved state. It
 * also handles the page's file and photo upload requests. Launch extras are built by
 * generateParameterBundle or ParameterBundleBuilder, read back by unpackParamBundle and rewritten
 * by onSaveInstanceState under the same keys. Photos go from camera or gallery through a square
 * crop to answerUpload, while generic file picks skip the crop. The two upload callbacks and
 * imageUri are shared state: they are stored when a request starts and consumed by later
 * permission and activity results.
 */
package com.zalvavik.whitelabel.gtbase;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTWebParent;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.dialog.AttachPhotoDialogFragment;
import com.zalvavik.whitelabel.util.FileUtil;
import com.zalvavik.whitelabel.util.IntentUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Base for web screens: the URL shares storage with the superclass's object id, the other request
 * fields live here, and it serves as both the page host and the attach-photo dialog's listener.
 */
public abstract class GTWebActivity extends GTDetailActivity implements GTWebParent, AttachPhotoDialogFragment.AttachPhotoDialogListener {

	/**
	 * Request details for the page, filled from the launch or saved bundle or through the setters;
	 * each stays null when its key is absent.
	 */
	private String data;
	private String encoding;
	private boolean isPost;
	private String mimeType;
	private Map<String, String> params;
	protected Fragment mFragment;
	/**
	 * Photo being captured or picked, handed to the crop step; for the camera it is set before the
	 * camera app starts, so the result can find the file.
	 */
	public Uri imageUri;
	/**
	 * Upload callback taking a single Uri; answerUpload answers it and then clears it.
	 */
	public ValueCallback<Uri> mUploadMessage;
	/**
	 * Upload callback taking a Uri array; it can be set alongside mUploadMessage, and answerUpload
	 * answers both with the same file.
	 */
	public ValueCallback<Uri[]> mUploadMessage2;
	/**
	 * Request codes that tell results apart in onActivityResult; the crop code reuses the crop
	 * library's own code because the library starts its activity with it.
	 */
	public final static int GALLERY_INTENT = 12;
	public final static int CAMERA_INTENT = 11;
	public final static int PIC_CROP_INTENT = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;
	public final static int FILE_PICKER_INTENT = 15;
	/**
	 * Codes routed by onRequestPermissionsResult: the first asks for camera and storage together,
	 * the second for storage alone.
	 */
	public final static int PERMISSIONS_REQUEST_CAMERA_STORAGE = 35001;
	public final static int PERMISSIONS_REQUEST_STORAGE = 35002;
	/**
	 * Bundle keys shared by generateParameterBundle, unpackParamBundle and onSaveInstanceState, so
	 * all three must use them unchanged.
	 */
	public final static String PARAMS = "params";
	public final static String IS_POST_METHOD = "isPost";
	public final static String DATA = "data";
	public final static String MIME_TYPE = "mimeType";
	public final static String ENCODING = "encoding";
	public final static String IMAGE_URI = "imageUri";
	/**
	 * Adds the web request fields to the superclass's URL and title bundle. Null values are left
	 * out, so unpackParamBundle's containsKey checks keep the matching fields null; a params map
	 * that is not Serializable is dropped. isPost is always written.
	 */
	public static Bundle generateParameterBundle(String url, Map<String, String> params, String title, boolean isPost, String data, String mimeType, String encoding) {
		Bundle bundle = generateParameterBundle(url, title);
		if (params != null && params instanceof Serializable) {
			bundle.putSerializable(PARAMS, (Serializable) params);
		}
		bundle.putBoolean(IS_POST_METHOD, isPost);
		if (data != null) {
			bundle.putString(DATA, data);
		}
		if (mimeType != null) {
			bundle.putString(MIME_TYPE, mimeType);
		}
		if (encoding != null) {
			bundle.putString(ENCODING, encoding);
		}
		return bundle;
	}

	@Override
	protected boolean unpackParamBundle(Bundle savedInstanceState) {
		// When the superclass rejects the bundle, false is returned before any field here is read.
		if (!super.unpackParamBundle(savedInstanceState)) {
			return false;
		}
		
		if (savedInstanceState.containsKey(PARAMS)) {
			params = (Map<String, String>) savedInstanceState.getSerializable(PARAMS);
		}
		// getBoolean gives false when the key is missing, so a bundle without the flag means a
		// non-POST request.
		isPost = savedInstanceState.getBoolean(IS_POST_METHOD);
		if (savedInstanceState.containsKey(DATA)) {
			data = savedInstanceState.getString(DATA);
		}
		if (savedInstanceState.containsKey(MIME_TYPE)) {
			mimeType = savedInstanceState.getString(MIME_TYPE);
		}
		if (savedInstanceState.containsKey(ENCODING)) {
			encoding = savedInstanceState.getString(ENCODING);
		}
		// Only saved state carries this key, since launch bundles never set it; it restores the
		// camera photo's location after a recreation.
		if (savedInstanceState.containsKey(IMAGE_URI)) {
			imageUri = savedInstanceState.getParcelable(IMAGE_URI);
		}
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The null checks mirror generateParameterBundle, so a restored bundle has the same key
		// set as the original launch bundle (and the camera's photo, if one is being taken).
		if (params != null) {
			outState.putSerializable(PARAMS, (Serializable) params);
		}
		outState.putBoolean(IS_POST_METHOD, isPost);
		if (data != null) {
			outState.putString(DATA, data);
		}
		if (mimeType != null) {
			outState.putString(MIME_TYPE, mimeType);
		}
		if (encoding != null) {
			outState.putString(ENCODING, encoding);
		}
		// The photo the camera is writing, for its result after a recreation.
		if (imageUri != null) {
			outState.putParcelable(IMAGE_URI, imageUri);
		}
	}

	@Override
	protected void setupFragments(FragmentManager fragmentManager) {
		if (fragmentManager == null) {
			return;
		}
		// May leave mFragment null when the layout has no such fragment; onActivityResult checks
		// for that before forwarding.
		mFragment = fragmentManager.findFragmentById(R.id.fragment);
	}
	
	@Override
	public String getUrl() {
		return getObjectId();
	}

	@Override
	public void setUrl(String url) {
		setObjectId(url);
	}

	@Override
	public Map<String, String> getRequestParams() {
		return params;
	}

	@Override
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	public boolean isPost() {
		return isPost;
	}

	@Override
	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	@Override
	public String getData() {
		return data;
	}

	@Override
	public void setData(String data) {
		this.data = data;
	}


	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Only non-null callbacks replace the stored ones. The no-argument takePhotoWithCamera and
	 * attachPhotoFromGallery pass nulls, so after the dialog's choice they still use the callbacks
	 * kept here.
	 */
	@Override
	public void selectAttachPhotoMethod(ValueCallback<Uri> uploadMessage,
			ValueCallback<Uri[]> uploadMessage2) {
		if (uploadMessage != null) {
			mUploadMessage = uploadMessage;
		}
		if (uploadMessage2 != null) {
			mUploadMessage2 = uploadMessage2;
		}
		AttachPhotoDialogFragment attachPhotoDialogFragment = AttachPhotoDialogFragment.newInstance();
		attachPhotoDialogFragment.show(getSupportFragmentManager(), attachPhotoDialogFragment.getClass().getName());
	}
	
	/**
	 * Reopens the attach-photo dialog in its error form; the no-argument version passes a null
	 * message.
	 */
	public void onAttachPhotoError() {
		onAttachPhotoError(null);
	}

	public void onAttachPhotoError(String msg) {
		AttachPhotoDialogFragment attachPhotoDialogFragment = AttachPhotoDialogFragment.newInstance(true, msg);
		attachPhotoDialogFragment.show(getSupportFragmentManager(), attachPhotoDialogFragment.getClass().getName());
	}
	
	@Override
	public void takePhotoWithCamera() {
		takePhotoWithCamera(null, null);
	}

	@Override
	public void takePhotoWithCamera(ValueCallback<Uri> uploadMessage, ValueCallback<Uri[]> uploadMessage2) {
		if (uploadMessage != null) {
			mUploadMessage = uploadMessage;
		}
		if (uploadMessage2 != null) {
			mUploadMessage2 = uploadMessage2;
		}
		
		PackageManager pm = getPackageManager();
		// Without a PackageManager the error is reported and nothing starts; the callbacks stored
		// above stay in place.
		if (pm == null) {
			App.resolveException(GTException.wrapException(new UnknownServiceException(), "Package Manager not available"));
			return;
		}
		
		// Build.VERSION.SDK_INT >= JELLY_BEAN_MR1 is the gate used here for runtime permission checks.
		final boolean canCheckMinimumVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

		final boolean isCameraAvailable = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA); 
		final int permissionCamera = canCheckMinimumVersion ? ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) : PackageManager.PERMISSION_GRANTED;
		final int permissionWriteStorage = canCheckMinimumVersion ? ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) : PackageManager.PERMISSION_GRANTED;
		final boolean cameraPermitted = !canCheckMinimumVersion || permissionCamera == PackageManager.PERMISSION_GRANTED;
		final boolean writeStoragePermitted = !canCheckMinimumVersion || permissionWriteStorage == PackageManager.PERMISSION_GRANTED;
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The non-short-circuit & still runs the intent lookup when the camera feature is absent;
		// both must be true for the camera path.
		final boolean cameraIntentAvailable = isCameraAvailable & IntentUtil.isIntentAvailable(pm, cameraIntent); 
		if (!cameraIntentAvailable){
			onAttachPhotoError(getString(R.string.txt_error_camera_unavailable));
		} else {
			if (!cameraPermitted || !writeStoragePermitted) {
				// Both permissions are requested even if one is already held, because the result
				// handler expects two grant entries in this order.
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CAMERA_STORAGE);
			}else {
				// A null file means no output location could be made, which is shown through the
				// error dialog.
				File file = FileUtil.makeOutputMediaFile(CompleteChallengeActivity.IMAGE_MEDIA_TYPE, this);
		        if (file == null) {
		        	onAttachPhotoError();
				} else {
					// Stored before the camera starts, because the camera's result intent is not
					// read for the photo; onActivityResult scans and crops this Uri.
					imageUri = Uri.fromFile(file);
			        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			        if (App.isFrontCameraEnabled()) {
		        		cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
			        }
					// Set before leaving for another app and cleared again at the top of
					// onActivityResult.
					App.setStopSendToBackgroundCheck(true);
					startActivityForResult(Intent.createChooser(cameraIntent, getString(R.string.txt_claimchallenge_attach)), CAMERA_INTENT);
				}		      
			}
		}
	}

	@Override
	public void attachPhotoFromGallery() {
		attachPhotoFromGallery(null, null);
	}
	
	/**
	 * Needs only the storage permission; when it is missing, the request is made and
	 * onRequestPermissionsResult calls this again with the stored callbacks.
	 */
	public void attachPhotoFromGallery(ValueCallback<Uri> uploadMessage, ValueCallback<Uri[]> uploadMessage2) {
		if (uploadMessage != null) {
			mUploadMessage = uploadMessage;
		}
		if (uploadMessage2 != null) {
			mUploadMessage2 = uploadMessage2;
		}
		
		final boolean canCheckMinimumVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
		final int permissionWriteStorage = canCheckMinimumVersion ? ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) : PackageManager.PERMISSION_GRANTED;
		final boolean writeStoragePermitted = !canCheckMinimumVersion || permissionWriteStorage == PackageManager.PERMISSION_GRANTED;
		if (!writeStoragePermitted) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_STORAGE);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// The type is the media type's prefix followed by a wildcard subtype, so any subtype
			// of that media type can be picked.
			intent.setType(CompleteChallengeActivity.IMAGE_MEDIA_TYPE.getMimeTypePrefix() + "/*");
			App.setStopSendToBackgroundCheck(true);
		    startActivityForResult(Intent.createChooser(intent, getString(R.string.txt_claimchallenge_attach)), GALLERY_INTENT);
		}
	}

	/**
	 * Picks the picker title from the default locale's three-letter ISO 639-2 code, decoding the
	 * matching Base64 text as UTF-8. An unknown code, or any decode error caught below, keeps the
	 * English default.
	 */
	protected String getFileUploadPromptLabel() {
    	String titleLabel = "Choose a file";
		// Never null, so the equals calls below cannot throw on it.
		String langIso3 = getLanguageIso3();
		try {
			if(langIso3.equals("zho")) {titleLabel=decodeBase64("6YCJ5oup5LiA5Liq5paH5Lu2");}
			else if(langIso3.equals("spa")) {titleLabel=decodeBase64("RWxpamEgdW4gYXJjaGl2bw==");}
			else if(langIso3.equals("hin")) {titleLabel=decodeBase64("4KSP4KSVIOCkq+CkvOCkvuCkh+CksiDgpJrgpYHgpKjgpYfgpII=");}
			else if(langIso3.equals("ben")) {titleLabel=decodeBase64("4KaP4KaV4Kaf4Ka/IOCmq+CmvuCmh+CmsiDgpqjgpr/gprDgp43gpqzgpr7gpprgpqg=");}
			else if(langIso3.equals("ara")) {titleLabel=decodeBase64("2KfYrtiq2YrYp9ixINmF2YTZgSDZiNin2K3Yrw==");}
			else if(langIso3.equals("por")) {titleLabel=decodeBase64("RXNjb2xoYSB1bSBhcnF1aXZv");}
			else if(langIso3.equals("rus")) {titleLabel=decodeBase64("0JLRi9Cx0LXRgNC40YLQtSDQvtC00LjQvSDRhNCw0LnQuw==");}
			else if(langIso3.equals("jpn")) {titleLabel=decodeBase64("MeODleOCoeOCpOODq+OCkumBuOaKnuOBl+OBpuOBj+OBoOOBleOBhA==");}
			else if(langIso3.equals("pan")) {titleLabel=decodeBase64("4KiH4Kmx4KiVIOCoq+CovuCoh+CosiDgqJrgqYHgqKPgqYs=");}
			else if(langIso3.equals("deu")) {titleLabel=decodeBase64("V8OkaGxlIGVpbmUgRGF0ZWk=");}
			else if(langIso3.equals("jav")) {titleLabel=decodeBase64("UGlsaWggc2lqaSBiZXJrYXM=");}
			else if(langIso3.equals("msa")) {titleLabel=decodeBase64("UGlsaWggc2F0dSBmYWls");}
			else if(langIso3.equals("tel")) {titleLabel=decodeBase64("4LCS4LCVIOCwq+CxhuCxluCwsuCxjeCwqOCxgSDgsI7gsILgsJrgsYHgsJXgsYvgsILgsKHgsL8=");}
			else if(langIso3.equals("vie")) {titleLabel=decodeBase64("Q2jhu41uIG3hu5l0IHThuq1wIHRpbg==");}
			else if(langIso3.equals("kor")) {titleLabel=decodeBase64("7ZWY64KY7J2YIO2MjOydvOydhCDshKDtg50=");}
			else if(langIso3.equals("fra")) {titleLabel=decodeBase64("Q2hvaXNpc3NleiB1biBmaWNoaWVy");}
			else if(langIso3.equals("mar")) {titleLabel=decodeBase64("4KSr4KS+4KSH4KSyIOCkqOCkv+CkteCkoeCkvg==");}
			else if(langIso3.equals("tam")) {titleLabel=decodeBase64("4K6S4K6w4K+BIOCuleCvh+CuvuCuquCvjeCuquCviCDgrqTgr4fgrrDgr43grrXgr4E=");}
			else if(langIso3.equals("urd")) {titleLabel=decodeBase64("2KfbjNqpINmB2KfYptmEINmF24zauiDYs9uSINin2YbYqtiu2KfYqCDaqdix24zaug==");}
			else if(langIso3.equals("fas")) {titleLabel=decodeBase64("2LHYpyDYp9mG2KrYrtin2Kgg2qnZhtuM2K8g24zaqSDZgdin24zZhA==");}
			else if(langIso3.equals("tur")) {titleLabel=decodeBase64("QmlyIGRvc3lhIHNlw6dpbg==");}
			else if(langIso3.equals("ita")) {titleLabel=decodeBase64("U2NlZ2xpIHVuIGZpbGU=");}
			else if(langIso3.equals("tha")) {titleLabel=decodeBase64("4LmA4Lil4Li34Lit4LiB4LmE4Lif4Lil4LmM4Lir4LiZ4Li24LmI4LiH");}
			else if(langIso3.equals("guj")) {titleLabel=decodeBase64("4KqP4KqVIOCqq+CqvuCqh+CqsuCqqOCrhyDgqqrgqrjgqoLgqqY=");}
		} catch (Exception e) {
			// Keep the default one.
		}
		// A locale with an empty language gives an empty code, which matches no branch and returns
		// the default.
		return titleLabel;
	}

	/**
	 * Returns the lower-cased three-letter language code of the default locale, or "eng" when the
	 * locale has no three-letter code.
	 */
	protected static String getLanguageIso3() {
		String langIso3 = null;
		try {
			langIso3 = Locale.getDefault().getISO3Language().toLowerCase(Locale.US);
		} catch (MissingResourceException ex) {
			langIso3 = "eng";
		}
		return langIso3;
	}
	
	/**
	 * Base64.decode throws IllegalArgumentException on malformed input, which the caller's catch
	 * turns into the default label.
	 */
	protected static String decodeBase64(String source) throws IllegalArgumentException, UnsupportedEncodingException {
		byte[] result = Base64.decode(source, Base64.DEFAULT);
		return new String(result, StandardCharsets.UTF_8);
	}
	
	/**
	 * Opens the system picker for any openable file, under the localized title. Multiple selection
	 * is only asked for on API 18 or higher, and the result returns under FILE_PICKER_INTENT.
	 */
	@Override
    public void openFileInput(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMsg2, boolean allowMultiple) {
        // A request still waiting is answered with nothing before the new one takes its place.
        if(mUploadMessage != null) {
        	mUploadMessage.onReceiveValue(null);
        }
		// Unlike the photo paths, a null argument here also replaces the stored callback.
		mUploadMessage = uploadMsg;
        if(mUploadMessage2 != null) {
        	mUploadMessage2.onReceiveValue(null);
        }
        mUploadMessage2 = uploadMsg2;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (allowMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        	i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, getFileUploadPromptLabel()), FILE_PICKER_INTENT);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults == null) {
			return;
		}
		switch (requestCode) {
			case PERMISSIONS_REQUEST_CAMERA_STORAGE: {
				// If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 1
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED
	                && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
	
	            	// The grant indices match the request order of camera then storage, so both
	            	// must be granted. Passing the fields back in reuses the callbacks the first
	            	// attempt stored.
	            	takePhotoWithCamera(mUploadMessage, mUploadMessage2);
	            } else {
	        		checkNeverAskAgain(permissions);
	            }
				break;
			}
			case PERMISSIONS_REQUEST_STORAGE: {
				// If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	attachPhotoFromGallery(mUploadMessage, mUploadMessage2);
	            } else {
	        		checkNeverAskAgain(permissions);
	            }
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * On API 23 and higher, joins readable names for the denied permissions, for example camera
	 * then storage gives "<camera>, <storage>". If any permission no longer shows a rationale,
	 * meaning the system will not prompt again, it shows the settings dialog once. Unknown
	 * permissions add no name but still add a separator.
	 */
	private void checkNeverAskAgain(String[] permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String perms = "";
			for (int i = 0; i < permissions.length; i++) {
				switch (permissions[i]) {
					case Manifest.permission.CAMERA:
						perms += getString(R.string.camera);
						break;
					case Manifest.permission.WRITE_EXTERNAL_STORAGE:
						perms += getString(R.string.external_storage);
						break;
					case Manifest.permission.RECORD_AUDIO:
						perms += getString(R.string.microphone);
						break;
				}
				if (i < permissions.length - 1) {
					perms += ", ";
				}
			}
	        for (int i = 0; i < permissions.length; i++) {
	            if (!shouldShowRequestPermissionRationale(permissions[i])) {
	            	// The request_permission text is formatted with the joined names as its single
	            	// argument, and the break stops a second dialog.
	            	displayNeverAskAgainDialog(String.format(getString(R.string.request_permission), perms));
	            	break;
	            }
	        }			
		}
	}
	
	/**
	 * The positive button opens this app's system details screen so permissions can be granted by
	 * hand, and the negative button closes the activity. Dismissing it with back leaves the
	 * activity open.
	 */
	public void displayNeverAskAgainDialog(String msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.permit_manually), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	GTWebActivity.this.finish();
            }
        });
        dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (mFragment != null) {
			// The fragment sees every result first, whatever the request code and outcome.
			mFragment.onActivityResult(requestCode, resultCode, intent);
		}
		// Clears the flag set before launching the camera, gallery or crop activity.
		App.setStopSendToBackgroundCheck(false);
	    // Only RESULT_OK is handled here. Cancelled or failed results go to the superclass; for the
	    // picker, camera, gallery and crop they answer the stored upload callbacks with nothing.
	    if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_INTENT || requestCode == GALLERY_INTENT) {
				// A gallery pick returns its Uri in the result data, while a camera photo was
				// already written to imageUri.
				if (requestCode == GALLERY_INTENT) {
					if (intent == null) {
						App.resolveException(GTException.wrapException(new UnsupportedOperationException(), "imageUri cannot be retrieved"));
						return;
					}
					imageUri = intent.getData();
					if (imageUri == null) {
						App.resolveException(GTException.wrapException(new UnsupportedOperationException(), "imageUri cannot be retrieved"));
						return;
					}
				} else {
					// Asks the media scanner to index the new photo file at imageUri.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
				}
				// Both sources are cropped to a square without flipping, and the cropped image
				// comes back under PIC_CROP_INTENT.
				performCrop(imageUri);
			} else if (requestCode == PIC_CROP_INTENT){
				// The crop result comes back under PIC_CROP_INTENT (the crop library's request code).
				CropImage.ActivityResult result = CropImage.getActivityResult(intent);
				// Only a non-null cropped Uri is delivered to the page.
				Uri selectedImage = result.getUri();
				if (selectedImage != null) {
					answerUpload(selectedImage);
				}
			} else if (requestCode == FILE_PICKER_INTENT) {
				// A file from the generic picker goes to the page as it is, without a crop.
				answerUpload(intent == null ? null : intent.getData());
			}
		} else {
			if (requestCode == CAMERA_INTENT || requestCode == GALLERY_INTENT || requestCode == PIC_CROP_INTENT || requestCode == FILE_PICKER_INTENT) {
				answerUpload(null);
			}
			// The superclass sees only results that are not RESULT_OK.
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Hands the file (null for none) to whichever upload callbacks the page gave. Each callback is
	 * cleared after one delivery, so a later result cannot answer the same callback twice.
	 */
	private void answerUpload(Uri uri) {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
		}
		if (mUploadMessage2 != null) {
			// The array callback gets a one-element array for a file and null for none.
			mUploadMessage2.onReceiveValue(uri == null ? null : new Uri[] {uri});
			mUploadMessage2 = null;
		}
	}
	
	/**
	 * Crops the given Uri, which shadows the field, and sets the flag again because the crop opens
	 * another activity.
	 */
	private void performCrop(Uri imageUri) {
		App.setStopSendToBackgroundCheck(true);
		CropImage.activity(imageUri)
        .setAllowFlipping(false)
        .setAspectRatio(1, 1)
	    .start(this);
	}
	
	/**
	 * Fluent builder for the launch bundle. isPost defaults to false and the other fields to null,
	 * and build delegates to generateParameterBundle, so the same omission rules hold.
	 */
	public static class ParameterBundleBuilder {
		protected String url;
		protected String title;
		protected Map<String, String> params;
		protected boolean isPost;
		protected String data;
		protected String mimeType;
		protected String encoding;
		
		public ParameterBundleBuilder(String url) {
			this.url = url;
		}
		
		public ParameterBundleBuilder title(String title) {
			this.title = title;
			return this;
		}

		public ParameterBundleBuilder params(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public ParameterBundleBuilder isPost(boolean isPost) {
			this.isPost = isPost;
			return this;
		}

		public ParameterBundleBuilder data(String data) {
			this.data = data;
			return this;
		}

		public ParameterBundleBuilder mimeType(String mimeType) {
			this.mimeType = mimeType;
			return this;
		}

		public ParameterBundleBuilder encoding(String encoding) {
			this.encoding = encoding;
			return this;
		}

		public Bundle build() {
			return generateParameterBundle(url, params, title, isPost, data, mimeType, encoding);
		}
	}
	
}
