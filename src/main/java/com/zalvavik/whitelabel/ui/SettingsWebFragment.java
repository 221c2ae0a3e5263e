/*
 * Web fragment for the settings page; it ignores every click.
 */
package com.zalvavik.whitelabel.ui;

import android.view.View;

import com.zalvavik.whitelabel.gtbase.GTWebFragment;

public class SettingsWebFragment extends GTWebFragment {
	@Override
	public void onClick(View v) {}
}
