/*
 * Screen on which a challenge is completed. It loads the challenge by its id and shows the input
 * its ChallengeType needs: a text box (normal, key, code, invitation, and the caption of photo and
 * video), a photo or video attachment, the choice options (quiz, quiz repeat, poll, confirmation,
 * prediction, personality quiz) or the custom fields of a multi-field form (MultiFieldType).
 * Submit checks the input, hands the claim to ClaimChallengeService, which sends it in the
 * background, and closes the screen, returning the list position to the caller. A QR challenge
 * opens the scanner instead; the scanned link comes back through URLHandlerActivity as a url
 * entry, which is claimed at once. Informational and API challenges need only the submit. What is
 * typed or attached so far is kept across recreation.
 */
package com.zalvavik.whitelabel.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.component.type.MultiFieldType;
import com.zalvavik.whitelabel.gtbase.GTDataActivity;
import com.zalvavik.whitelabel.service.AppResumeLocationUpdateService;
import com.zalvavik.whitelabel.service.ClaimChallengeService;
import com.zalvavik.whitelabel.ui.dialog.AttachPhotoDialogFragment;
import com.zalvavik.whitelabel.ui.dialog.AttachVideoDialogFragment;
import com.zalvavik.whitelabel.ui.dialog.DatePickerDialogFragment;
import com.zalvavik.whitelabel.ui.dialog.DurationPickerDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.FileUtil;
import com.zalvavik.whitelabel.util.IntentUtil;
import com.zalvavik.whitelabel.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompleteChallengeActivity extends GTDataActivity implements
		AttachPhotoDialogFragment.AttachPhotoDialogListener, AttachVideoDialogFragment.AttachVideoDialogListener,
		DatePickerDialogFragment.OnDateSetListener, View.OnFocusChangeListener {

	public static final FileUtil.MediaType IMAGE_MEDIA_TYPE = FileUtil.MediaType.IMAGE;

	private static final int CAMERA_INTENT = 11;
	private static final int GALLERY_INTENT = 12;
	private static final int VIDEO_CAMERA_INTENT = 13;
	private static final int VIDEO_GALLERY_INTENT = 16;
	private static final int PERMISSIONS_REQUEST_CAMERA = 35003;
	private static final int PERMISSIONS_REQUEST_VIDEO = 35004;
	private static final int PERMISSIONS_REQUEST_LOCATION = 35005;
	private static final int PREVIEW_SIZE = 400;

	private static final String BUNDLE_ID = "bundleId";
	private static final String TYPE = "challengeType";
	private static final String URL_ENTRY = "isURLEntry";
	private static final String CLAIM_URL = "claimUrl";
	private static final String TEXT = "claim.text";
	private static final String OPTION = "claim.option";
	private static final String PHOTO = "claim.photo";
	private static final String VIDEO = "claim.video";
	private static final String CAPTURE = "claim.capture";

	private String bundleId;
	private int position = -1;
	/**
	 * Given by the caller and replaced by the type of the loaded challenge.
	 */
	private ChallengeType type;
	private boolean urlEntry;
	private String claimUrl;
	private String text;
	private int option = View.NO_ID;
	private String photoPath;
	private String videoPath;
	/**
	 * File the camera app writes to, kept until its result comes back.
	 */
	private String capturePath;
	/**
	 * Views of the multi-field inputs, in the order of the "fields" list.
	 */
	private final List<View> fieldViews = new ArrayList<>();

	public static class BundleBuilder {
		private String bundleId;
		private String challengeId;
		private int position;
		private ChallengeType type;
		private boolean urlEntry;
		private String claimUrl;

		public BundleBuilder(String bundleId, String challengeId, int position) {
			this.bundleId = bundleId;
			this.challengeId = challengeId;
			this.position = position;
		}

		public BundleBuilder type(ChallengeType type) {
			this.type = type;
			return this;
		}

		public BundleBuilder urlEntry(boolean urlEntry) {
			this.urlEntry = urlEntry;
			return this;
		}

		public BundleBuilder claimUrl(String claimUrl) {
			this.claimUrl = claimUrl;
			return this;
		}

		/**
		 * The challenge id goes under the object id key, so it is left out when null.
		 */
		public Bundle build() {
			Bundle bundle = generateParameterBundle(challengeId);
			bundle.putString(BUNDLE_ID, bundleId);
			bundle.putInt(QrScannerActivity.POSITION, position);
			bundle.putSerializable(TYPE, type);
			bundle.putBoolean(URL_ENTRY, urlEntry);
			bundle.putString(CLAIM_URL, claimUrl);
			return bundle;
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.complete_challenge_activity;
	}

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_complete_challenge);
	}

	@Override
	protected void setupFragments(FragmentManager fm) {
	}

	/**
	 * Reads the launch extras as well as the saved state; keys a bundle lacks keep their value.
	 */
	@Override
	protected boolean unpackParamBundle(Bundle param) {
		boolean unpacked = super.unpackParamBundle(param);
		if (param != null) {
			bundleId = param.getString(BUNDLE_ID, bundleId);
			position = param.getInt(QrScannerActivity.POSITION, position);
			if (param.getSerializable(TYPE) != null) {
				type = (ChallengeType) param.getSerializable(TYPE);
			}
			urlEntry = param.getBoolean(URL_ENTRY, urlEntry);
			claimUrl = param.getString(CLAIM_URL, claimUrl);
			text = param.getString(TEXT, text);
			option = param.getInt(OPTION, option);
			photoPath = param.getString(PHOTO, photoPath);
			videoPath = param.getString(VIDEO, videoPath);
			capturePath = param.getString(CAPTURE, capturePath);
		}
		return unpacked;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BUNDLE_ID, bundleId);
		outState.putInt(QrScannerActivity.POSITION, position);
		outState.putSerializable(TYPE, type);
		outState.putBoolean(URL_ENTRY, urlEntry);
		outState.putString(CLAIM_URL, claimUrl);
		outState.putString(TEXT, ((EditText) findViewById(R.id.etChallengeText)).getText().toString());
		outState.putInt(OPTION, ((RadioGroup) findViewById(R.id.rgChallengeOptions)).getCheckedRadioButtonId());
		outState.putString(PHOTO, photoPath);
		outState.putString(VIDEO, videoPath);
		outState.putString(CAPTURE, capturePath);
	}

	/**
	 * The field inputs travel inside the saved data, under each field's "fieldInput".
	 */
	@Override
	protected MultiMap prepareSavedDataMap() {
		for (int i = 0; i < fieldViews.size(); i++) {
			saveFieldInput(i);
		}
		return data;
	}

	/**
	 * A url entry is claimed without loading anything; otherwise the challenge is loaded once,
	 * and restored data is not replaced.
	 */
	@Override
	protected boolean getData() {
		if (!super.getData()) {
			return false;
		}
		if (urlEntry) {
			submit();
		} else if (data == null) {
			api.handleWithData(APIConnector.ObjectType.CHALLENGE, getObjectId(), null);
		}
		return true;
	}

	@Override
	public void displayData(MultiMap dataMap) {
		super.displayData(dataMap);
		if (dataMap == null) {
			return;
		}

		if (dataMap.containsKey("typeId") || type == null) {
			type = ChallengeType.from(dataMap.getInt("typeId"), dataMap.getBoolean("photoOnly"), dataMap.getBoolean("confirmation"));
		}
		if (dataMap.getString("title") != null) {
			setABTitle(dataMap.getString("title"));
		}

		ImageView imgType = (ImageView) findViewById(R.id.imgChallengeType);
		imgType.setImageResource(type.getClaimListIconResourceId());
		imgType.setContentDescription(getString(type.getTextResourceId()));
		ComponentUtil.setText((TextView) findViewById(R.id.txtChallengeTitle), dataMap, "title");
		ComponentUtil.setText((TextView) findViewById(R.id.txtChallengeDescription), dataMap, "description");

		RadioGroup rgOptions = (RadioGroup) findViewById(R.id.rgChallengeOptions);
		rgOptions.removeAllViews();
		List<MultiMap> options = type.isOptions() ? dataMap.getList("options") : null;
		if (options != null) {
			for (MultiMap item : options) {
				// The option id is the button id, so the checked id is the answer.
				RadioButton rbOption = new RadioButton(this);
				rbOption.setId(item.getInt("id"));
				rbOption.setText(item.getString("title"));
				rgOptions.addView(rbOption);
			}
			if (option != View.NO_ID) {
				rgOptions.check(option);
			}
		}

		ViewGroup ltFields = (ViewGroup) findViewById(R.id.ltChallengeFields);
		ltFields.removeAllViews();
		fieldViews.clear();
		for (MultiMap field : getFields()) {
			View vField = MultiFieldType.inflateViewFromMultiFieldObject(this, field, this, this, getLayoutInflater(), ltFields);
			// MultiFieldType does not put a saved duration back on its button.
			if (MultiFieldType.extractAndCacheMultiFieldType(field) == MultiFieldType.DURATION && field.getString("fieldInput") != null) {
				((TextView) vField.findViewById(R.id.btnClaimField)).setText(field.getString("fieldInput"));
			}
			fieldViews.add(vField);
		}

		EditText etText = (EditText) findViewById(R.id.etChallengeText);
		etText.setVisibility(hasText() ? View.VISIBLE : View.GONE);
		if (type == ChallengeType.INVITATION) {
			etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			etText.setHint(R.string.txt_claim_hint_invitation);
		}
		if (text != null) {
			etText.setText(text);
		}

		Button btnAttach = (Button) findViewById(R.id.btnChallengeAttach);
		btnAttach.setVisibility(type == ChallengeType.VIDEO || acceptsPhoto() ? View.VISIBLE : View.GONE);
		btnAttach.setText(type == ChallengeType.VIDEO ? R.string.txt_claim_btn_attach_video : R.string.txt_claim_btn_attach_photo);
		btnAttach.setOnClickListener(this);
		showAttachment();

		Button btnSubmit = (Button) findViewById(R.id.btnChallengeSubmit);
		btnSubmit.setVisibility(type.isClaimable() ? View.VISIBLE : View.GONE);
		btnSubmit.setText(type == ChallengeType.QR ? R.string.txt_claim_btn_scan : R.string.txt_claim_btn_submit);
		btnSubmit.setOnClickListener(this);

		if (dataMap.getBoolean("locationOnly")) {
			requestLocation();
		}
	}

	/**
	 * A location challenge is claimed with the device position, which
	 * AppResumeLocationUpdateService fetches into App.
	 */
	private void requestLocation() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startService(new Intent(this, AppResumeLocationUpdateService.class));
		} else {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnChallengeAttach:
				if (type == ChallengeType.VIDEO) {
					showDialog(AttachVideoDialogFragment.newInstance());
				} else {
					showDialog(AttachPhotoDialogFragment.newInstance(type.requiresPhoto() ? "photo" : null));
				}
				break;
			case R.id.btnChallengeSubmit:
				submit();
				break;
			case R.id.btnClaimField:
				// Calendar and duration fields carry the field id as tag.
				MultiMap field = getFields().get(indexOfField((Integer) v.getTag()));
				if (MultiFieldType.extractAndCacheMultiFieldType(field) == MultiFieldType.CALENDAR) {
					showDialog(DatePickerDialogFragment.newInstance(field.getInt("id")));
				} else {
					new DurationPickerDialogFragment(this, v).show();
				}
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int i = indexOfField((Integer) v.getTag());
		if (i >= 0) {
			getFields().get(i).putBoolean("fieldFocused", hasFocus);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int tag, Calendar updatedDate, String prettyDate, String prettyDateJSON) {
		int i = indexOfField(tag);
		if (i < 0) {
			return;
		}
		MultiMap field = getFields().get(i);
		field.putString("fieldInput", prettyDateJSON);
		MultiFieldType.modifyFieldButtonText(field, fieldViews.get(i), prettyDate);
	}

	// Claim

	private void submit() {
		HashMap<String, String> params = new HashMap<>();
		putParam(params, "challengeId", getObjectId());
		putParam(params, "bundleId", bundleId);
		Location location = App.getCurrentLocation();
		if (location != null) {
			params.put("latitude", String.valueOf(location.getLatitude()));
			params.put("longitude", String.valueOf(location.getLongitude()));
		}

		if (urlEntry) {
			putParam(params, "claimUrl", claimUrl);
		} else if (type == ChallengeType.QR) {
			// The scanned link comes back to this screen as a url entry.
			gotoActivity(QrScannerActivity.class, QrScannerActivity.generateParameterBundle(position, getObjectId()));
			finish();
			return;
		} else if (!collectInput(params)) {
			App.toastMsg(getString(R.string.txt_claim_error_incomplete));
			return;
		}

		String title = (data != null) ? data.getString("title") : null;
		if (title == null && type != null) {
			title = getString(type.getTextResourceId());
		}
		ClaimChallengeService.claim(this, title, type, params, photoPath, videoPath);

		if (position > -1) {
			Intent result = new Intent();
			result.putExtra(QrScannerActivity.POSITION, position);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	/**
	 * Puts the answers into params: "field_" + id for each custom field (an option field gives the
	 * option id, a date field the JSON date), "optionId" and "text".
	 *
	 * @return false if something the type requires is missing
	 */
	private boolean collectInput(Map<String, String> params) {
		List<MultiMap> fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			saveFieldInput(i);
			MultiMap field = fields.get(i);
			String input = field.getString("fieldInput");
			// An option field without a choice holds 0, the hint entry.
			if (input == null || (MultiFieldType.extractAndCacheMultiFieldType(field) == MultiFieldType.OPTION && field.getLong("fieldInput") <= 0)) {
				return false;
			}
			params.put("field_" + field.getString("id"), input);
		}

		if (type.isOptions()) {
			int checked = ((RadioGroup) findViewById(R.id.rgChallengeOptions)).getCheckedRadioButtonId();
			if (checked == View.NO_ID) {
				return false;
			}
			params.put("optionId", String.valueOf(checked));
		}

		if (hasText()) {
			String answer = ((EditText) findViewById(R.id.etChallengeText)).getText().toString().trim();
			// A normal challenge needs a text or a photo.
			if (answer.isEmpty() && (type.isTextOnly() || type == ChallengeType.INVITATION || (type == ChallengeType.NORMAL && photoPath == null))) {
				return false;
			}
			putParam(params, "text", answer);
		}

		if (type == ChallengeType.VIDEO && videoPath == null) {
			return false;
		}
		return !((type.requiresPhoto() || type == ChallengeType.CONFIRMATION) && photoPath == null);
	}

	private static void putParam(Map<String, String> params, String key, String value) {
		if (value != null && !value.isEmpty()) {
			params.put(key, value);
		}
	}

	private boolean hasText() {
		return type == ChallengeType.NORMAL || type == ChallengeType.PHOTO || type == ChallengeType.VIDEO
				|| type == ChallengeType.INVITATION || type.isTextOnly();
	}

	private boolean acceptsPhoto() {
		return type == ChallengeType.NORMAL || type == ChallengeType.CONFIRMATION || type.requiresPhoto();
	}

	// Multi-field inputs

	private List<MultiMap> getFields() {
		List<MultiMap> fields = (data != null && type.isMultiField()) ? data.getList("fields") : null;
		return (fields != null) ? fields : Collections.<MultiMap>emptyList();
	}

	private int indexOfField(int fieldId) {
		List<MultiMap> fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).getInt("id") == fieldId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Durations are read from their button, which DurationPickerDialogFragment writes; the button
	 * texts before a pick are not an input.
	 */
	private void saveFieldInput(int i) {
		MultiMap field = getFields().get(i);
		View vField = fieldViews.get(i);
		if (MultiFieldType.extractAndCacheMultiFieldType(field) == MultiFieldType.DURATION) {
			String duration = ((TextView) vField.findViewById(R.id.btnClaimField)).getText().toString();
			if (!duration.equals(MultiFieldType.DURATION.getHintText()) && !duration.equals(getString(R.string.txt_claimchallenge_multifielddesc_duration))) {
				field.putString("fieldInput", duration);
			}
		} else {
			MultiFieldType.saveInputIntoMap(vField, field);
		}
	}

	// Attachments

	@Override
	public void takePhotoWithCamera() {
		capture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), IMAGE_MEDIA_TYPE, CAMERA_INTENT,
				new String[] {Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
	}

	@Override
	public void attachPhotoFromGallery() {
		pick(IMAGE_MEDIA_TYPE, GALLERY_INTENT);
	}

	@Override
	public void takeVideoWithCamera() {
		capture(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), FileUtil.MediaType.VIDEO, VIDEO_CAMERA_INTENT,
				new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_VIDEO);
	}

	@Override
	public void attachVideoFromGallery() {
		pick(FileUtil.MediaType.VIDEO, VIDEO_GALLERY_INTENT);
	}

	/**
	 * Missing permissions are asked for first; the grant comes back to
	 * onRequestPermissionsResult, which tries again.
	 */
	private void capture(Intent intent, FileUtil.MediaType mediaType, int requestCode, String[] permissions, int permissionsRequestCode) {
		PackageManager pm = getPackageManager();
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || !IntentUtil.isIntentAvailable(pm, intent)) {
			onAttachError(mediaType, getString(R.string.txt_error_camera_unavailable));
			return;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, permissionsRequestCode);
				return;
			}
		}

		File file = FileUtil.makeOutputMediaFile(mediaType, this);
		if (file == null) {
			onAttachError(mediaType, null);
			return;
		}
		capturePath = file.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// Leaving for the camera is not the app going to the background.
		App.setStopSendToBackgroundCheck(true);
		startActivityForResult(intent, requestCode);
	}

	private void pick(FileUtil.MediaType mediaType, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(mediaType.getMimeTypePrefix() + "/*");
		App.setStopSendToBackgroundCheck(true);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.txt_claimchallenge_attach)), requestCode);
	}

	/**
	 * The error dialogs offer the gallery instead.
	 */
	private void onAttachError(FileUtil.MediaType mediaType, String message) {
		if (mediaType == FileUtil.MediaType.VIDEO) {
			showDialog(AttachVideoDialogFragment.newInstance(true, message));
		} else {
			showDialog(AttachPhotoDialogFragment.newInstance(true, message));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}

		if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
			if (granted) {
				requestLocation();
			}
		} else if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
			if (granted) {
				takePhotoWithCamera();
			} else {
				onAttachError(IMAGE_MEDIA_TYPE, String.format(getString(R.string.request_permission), getString(R.string.camera)));
			}
		} else if (requestCode == PERMISSIONS_REQUEST_VIDEO) {
			if (granted) {
				takeVideoWithCamera();
			} else {
				onAttachError(FileUtil.MediaType.VIDEO, String.format(getString(R.string.request_permission),
						getString(R.string.camera) + ", " + getString(R.string.microphone)));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		App.setStopSendToBackgroundCheck(false);
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case CAMERA_INTENT:
				photoPath = capturePath;
				break;
			case VIDEO_CAMERA_INTENT:
				videoPath = capturePath;
				break;
			case GALLERY_INTENT:
				String photo = copyPicked(intent, IMAGE_MEDIA_TYPE);
				photoPath = (photo != null) ? photo : photoPath;
				break;
			case VIDEO_GALLERY_INTENT:
				String video = copyPicked(intent, FileUtil.MediaType.VIDEO);
				videoPath = (video != null) ? video : videoPath;
				break;
			default:
				return;
		}
		showAttachment();
	}

	/**
	 * Copies a picked file into the media directory, so it can be sent as a file part.
	 *
	 * @return its path, or null after showing why it cannot be used
	 */
	private String copyPicked(Intent intent, FileUtil.MediaType mediaType) {
		Uri uri = (intent != null) ? intent.getData() : null;
		File file = FileUtil.makeOutputMediaFile(mediaType, this);
		if (uri == null || file == null) {
			onAttachError(mediaType, null);
			return null;
		}

		String mimeType = getContentResolver().getType(uri);
		if (mimeType != null && !FileUtil.hasMediaTypeOf(mimeType, mediaType)) {
			onAttachError(mediaType, getString(mediaType.getMismatchErrorMessageResId()));
			return null;
		}

		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			StreamUtil.pipeStreamToStream(in, out);
			return file.getPath();
		} catch (IOException e) {
			onAttachError(mediaType, null);
			return null;
		}
	}

	private void showAttachment() {
		ImageView imgAttachment = (ImageView) findViewById(R.id.imgChallengeAttachment);
		if (photoPath != null) {
			imgAttachment.setVisibility(View.VISIBLE);
			new DisplayUtil.ImageViewUpdateThread(imgAttachment, PREVIEW_SIZE, PREVIEW_SIZE, photoPath).execute();
		} else if (videoPath != null) {
			imgAttachment.setVisibility(View.VISIBLE);
			imgAttachment.setImageResource(R.drawable.claim_video_play_button);
		} else {
			imgAttachment.setVisibility(View.GONE);
		}
	}
}
