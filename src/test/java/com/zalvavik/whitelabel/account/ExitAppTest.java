package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A15: when the whole app goes to the background, the exit-app report goes to the server and is answered. */
public class ExitAppTest extends AccountTestCase {

	@Test
	public void reportAppLeftForeground() throws Exception {
		// Created at the app's start on a device, as the manifest declares it.
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.zalvavik.whitelabel.lifecycle-process");
		ActivityController<MainActivity> vController = signIn("alice@example.com", "secret1");
		waitFor("the home screen", () -> onHome(vController.get()));

		// The screen turns: the activity that goes no longer listens for the app's start and stop.
		LifecycleRegistry vProcess = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
		int vListening = vProcess.getObserverCount();
		vController.recreate();
		assertEquals(vListening, vProcess.getObserverCount());

		vController.pause().stop();
		waitFor("the exit report", () -> App.isRunningExitApp);
		waitFor("its answer", () -> !App.isRunningExitApp);
	}
}
