/*
 * Shows a toast built from intent extras and finishes at once, without a layout of its own. A
 * missing message shows nothing, and the length defaults to Toast.LENGTH_LONG.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvavik.whitelabel.component.App;

public class SimpleToastActivity extends Activity {
	public static final String MESSAGE = "message";
	public static final String TOAST_LENGTH = "toastLength";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String message = intent.getStringExtra(MESSAGE);
		int toastLength = intent.getIntExtra(TOAST_LENGTH, Toast.LENGTH_LONG);
		if (message != null) {
			App.toastMsg(message, toastLength);
		}
		// Reached whether or not a toast was shown.
		finish();
	}
}
