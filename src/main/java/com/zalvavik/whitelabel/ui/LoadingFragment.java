/*
 * Inflates the loading layout and keeps its image view; the resume, pause and hide/show callbacks
 * each post a start or stop behavior to that view's message queue, so it runs later on the UI
 * thread, not inside the callback.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.behavior.DefaultLoadingImageBehavior;
import com.zalvavik.whitelabel.component.behavior.DefaultStopLoadingBehavior;

/**
 * Loading screen (frgLoading): its hosts show and hide it with fragment transactions, and the
 * loading animation runs only while it is shown and resumed.
 */
public class LoadingFragment extends Fragment {

	/**
	 * Set only in onCreateView, so it is null until the view exists.
	 */
	private ImageView imgLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loading_fragment, container, false);
		imgLoading = (ImageView) view.findViewById(R.id.imgLoading);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment still resumes, so nothing starts here; showing it later starts the
		// animation through onHiddenChanged.
		if (!isHidden()) {
			imgLoading.post(new DefaultLoadingImageBehavior(imgLoading));
		}
	}

	@Override
	public void onPause() {
		imgLoading.post(new DefaultStopLoadingBehavior(imgLoading));
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A hide or show that arrives before onCreateView finds no image view and is skipped.
		if (imgLoading != null) {
			imgLoading.post(hidden ? new DefaultStopLoadingBehavior(imgLoading) : new DefaultLoadingImageBehavior(imgLoading));
		}
	}
}
