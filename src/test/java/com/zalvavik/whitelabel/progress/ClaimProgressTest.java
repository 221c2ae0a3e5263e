/*
 * Drives ClaimProgress directly with plain JUnit and no Android runtime. It records every total
 * handed to the progress listener and checks the final totals for a claim without and with the
 * scale-attachment phase skipped. It also checks that the recorded totals never go down and never
 * pass 100.
 */
package com.zalvavik.whitelabel.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A claim's notification progress, fed as ConnectionManager and ClaimChallengeService feed it. */
public class ClaimProgressTest {

	/**
	 * The progress listener adds each reported total here, in order, for the monotonic check at
	 * the end.
	 */
	private final List<Integer> totals = new ArrayList<>();

	private ClaimProgress progress(boolean aSkipScaleAttachment) {
		ClaimProgress vProgress = new ClaimProgress(false, aSkipScaleAttachment);
		vProgress.setProgressListener(totals::add);
		// A no-op phase listener is set on every instance.
		vProgress.setPhaseChangeListener(aPhase -> { });
		return vProgress;
	}

	@Test
	public void totalClimbsToTheEndOfEveryPhaseAndNoFurther() {
		ClaimProgress vText = progress(true);
		// Each phase is fed as values that climb to 100 and start again lower, as a new phase
		// begins.
		for (int vValue : new int[] {5, 25, 100, 20, 95, 100}) {
			vText.setPhaseProgress(vValue);
		}
		assertEquals(99, vText.getTotalProgress());

		// Totals are cleared so the final check covers only the second instance's reports.
		totals.clear();
		ClaimProgress vPhoto = progress(false);
		vPhoto.setPhaseProgress(ClaimProgress.MAX_PROGRESS);
		vPhoto.incrementPhaseProgress(10);
		vPhoto.incrementPhaseProgress(50);
		vPhoto.setPhaseProgress(95);
		// The expected mid-claim total is written as the sum of two parts.
		assertEquals(15 + 38, vPhoto.getTotalProgress());
		for (int vValue : new int[] {100, 20, 95, 100}) {
			vPhoto.setPhaseProgress(vValue);
		}
		assertEquals(100, vPhoto.getTotalProgress());
		// Each recorded total is compared with the one before it; the list is passed as the
		// message, so a failure prints every total.
		for (int i = 1; i < totals.size(); i++) {
			assertTrue(totals.toString(), totals.get(i - 1) <= totals.get(i) && totals.get(i) <= 100);
		}
	}
}
