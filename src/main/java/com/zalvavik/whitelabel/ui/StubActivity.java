/*
 * Placeholder screen that only shows the stub layout and the stub menu; returning true lets the
 * menu appear.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.zalvavik.whitelabel.R;

public class StubActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stub_activity);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.stub, menu);
		return true;
	}
}
