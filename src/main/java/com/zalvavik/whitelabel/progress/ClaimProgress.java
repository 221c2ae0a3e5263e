/*
 * Tracks a claim submission through weighted phases and reports it as one total out of 100. The
 * constructor builds the phase set, and initializePhases turns it into an ordered array, sums
 * the weights and sizes the first phase. Each setPhaseProgress or incrementPhaseProgress call
 * feeds a per-phase value. When that value reaches MAX_PROGRESS, the phase's share is added to
 * subTotalProgress and the next phase begins from 0. Both listeners are called synchronously
 * from these updates, so they must be set before any progress is fed in.
 */
package com.zalvavik.whitelabel.progress;

import android.content.res.Resources;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.component.model.Fraction;

import java.util.Arrays;
import java.util.EnumSet;

public class ClaimProgress  implements Progress {
    /**
     * Per-phase threshold: once phaseProgress reaches it, the current phase counts as finished.
     */
    public static final int MAX_PROGRESS = 100;

    private int currentPhaseIdx;
    private int phaseProgress;
    /**
     * Sum of the shares of finished phases; getTotalProgress adds the running phase's scaled share
     * on top of it.
     */
    private int subTotalProgress;
    private int phaseLength;
    /**
     * phaseWeightSum over 100, rebuilt whenever the phase set changes. With all three phases (15 +
     * 40 + 45) it is 100/100; without SCALE_ATTACHMENT it is 85/100.
     */
    private Fraction totalWeightTo100Ratio;
    /**
     * Scales the running phase's 0-100 value to its share of the total.
     */
    private Fraction phaseToTotalRatio;
    private double rawPhaseTargetValue;
    private int hardcodedPartialTarget;

    private ProgressListener<Integer> progressListener;
    private ClaimProgressPhase.PhaseChangeListener phaseChangeListener;

    private EnumSet<ClaimProgressPhase> phases;
    private ClaimProgressPhase[] phasesArray;

    public ClaimProgress() {
        this(false);
    }

    public ClaimProgress(boolean skipRedirect) {
        this(skipRedirect,false);
    }

    /**
     * EnumSet.allOf keeps declaration order, so phasesArray and the index counted by
     * setCurrentPhase follow the same ordering. skipRedirect is accepted but not read here.
     */
    public ClaimProgress(boolean skipRedirect,boolean skipScaleAttachment) {
        this.phases = EnumSet.allOf(ClaimProgressPhase.class);
        if(skipScaleAttachment){
            this.phases.remove(ClaimProgressPhase.SCALE_ATTACHMENT);
        }
        initializePhases();
    }

    public void setPhases(EnumSet<ClaimProgressPhase> phases) {
        this.phases = phases;
        initializePhases();
    }

    private void initializePhases() {
        this.phasesArray = phases.toArray(new ClaimProgressPhase[phases.size()]);
        this.subTotalProgress = 0;
        this.phaseProgress = 0;
        this.currentPhaseIdx = 0;

        // calculating weight total for entire phases
        int phaseWeightSum = 0;
        for(ClaimProgressPhase p : phasesArray) {
            phaseWeightSum += p.getWeight();
        }
        totalWeightTo100Ratio = new Fraction(phaseWeightSum, 100L);
        calculatePhaseLength(phasesArray[0]);
    }

    /**
     * Only moves the index; phaseLength, phaseToTotalRatio and the counters stay as they were. A
     * phase that is not in the set leaves the index unchanged.
     */
    public void setCurrentPhase(ClaimProgressPhase nextPhase) {
        int i = 0;
        for(ClaimProgressPhase p : phases) {
            if(p == nextPhase) {
                currentPhaseIdx = i;
                return;
            }
            i++;
        }
    }

    @Override
    public void setPhaseProgress(int value) {
        this.phaseProgress = value;
        determinePhase();
    }
    @Override
    public void incrementPhaseProgress(int value) {
        this.phaseProgress += value;
        determinePhase();
    }
    /**
     * The listener gets getTotalProgress, which also notifies by itself, so each update reaches
     * the listener twice.
     */
    private void determinePhase() {
        if(phaseProgress >= MAX_PROGRESS) {
            advancePhase();
        }
        // notify
        this.progressListener.onProgressUpdate(getTotalProgress());
    }
    /**
     * On the last phase the share is still added to subTotalProgress, but the index stays and no
     * phase change is announced. The phase value starts again from 0, so a later update does not
     * advance again.
     */
    private void advancePhase() {
        ClaimProgressPhase currentPhase = this.phasesArray[currentPhaseIdx];
        if(currentPhase != null) {
            // add to subtotal progress
            subTotalProgress += phaseLength;
            phaseProgress = 0;
            // advance phase
            if(currentPhaseIdx < phasesArray.length - 1) {
                currentPhaseIdx++;
                ClaimProgressPhase nextPhase = phasesArray[currentPhaseIdx];
                calculatePhaseLength(nextPhase);
                phaseChangeListener.onPhaseChange(nextPhase);
            }
        }
    }
    /**
     * Derives the phase's share of the 100-point total from its weight through
     * totalWeightTo100Ratio. phaseToTotalRatio then scales a 0–100 phase value by that share.
     */
    private void calculatePhaseLength(ClaimProgressPhase phase) {
        phaseLength = totalWeightTo100Ratio.inverseOf(phase.getWeight());
        // ratio between phase progress and total progress
        // total progress = 100%
        // phaseRatio = progress / 100
        phaseToTotalRatio = new Fraction(phaseLength, 100L);
    }

    @Override
    public int getPhaseProgress() {
        // Reading the value also runs the threshold check, so a getter call can advance the phase
        // and notify listeners.
        determinePhase();
        return phaseProgress;
    }
    @Override
    public int getTotalProgress() {
        ClaimProgressPhase currentPhase = phasesArray[currentPhaseIdx];
        if(currentPhase != null) {
            int totalProgress = subTotalProgress + (phaseToTotalRatio != null ? phaseToTotalRatio.of(phaseProgress) : 0) ;
            progressListener.onProgressUpdate(totalProgress);
            return totalProgress;
        }
        return 0;
    }

    @Override
    public double getRawPhaseTargetValue() {
        return rawPhaseTargetValue;
    }

    @Override
    public int getHardcodedPartialTarget() {
        return hardcodedPartialTarget;
    }

    @Override
    public void setRawPhaseTargetValue(double value) {
        this.rawPhaseTargetValue = value;
    }
    @Override
    public void setHardcodedPartialTarget(int value) {
        this.hardcodedPartialTarget = value;
    }

    public String getCurrentPhaseDescription(Resources resources) {
        ClaimProgressPhase phase = phasesArray[currentPhaseIdx];
        if(phase == null) return null;
        return resources.getString(phase.getDescriptionResourceId());
    }

    public void setProgressListener(ProgressListener<Integer> listener) {
        this.progressListener = listener;
    }
    public void setPhaseChangeListener(ClaimProgressPhase.PhaseChangeListener listener) {
        this.phaseChangeListener = listener;
    }

    /**
     * Constants are built before the static block below runs, so the block can read their weights
     * and overwrite them.
     */
    public enum ClaimProgressPhase {
        SCALE_ATTACHMENT(R.string.txt_loading_claim_attach_file,15),
        WRITE_TO_STREAM(R.string.txt_loading_claim_write_stream,40),
        HANDLE_REPLY(R.string.txt_loading_claim_await_reply);

        private int descriptionResourceId;
        private int weight;

        ClaimProgressPhase(int description_id) {
            this(description_id,0);
        }
        ClaimProgressPhase(int description_id, int weight) {
            this.descriptionResourceId = description_id;
            this.weight = weight;
        }

        public interface PhaseChangeListener {
            void onPhaseChange(ClaimProgressPhase phase);
        }

        // phases without an explicit weight share the remainder of 100 equally
        static {
            // Weights 15 and 40 leave (100 - 55) / 1 = 45 for HANDLE_REPLY. At least one constant
            // must stay unweighted, because the remainder is divided by their count, and integer
            // division drops any leftover points.
            final EnumSet<ClaimProgressPhase> unweighted = EnumSet.noneOf(ClaimProgressPhase.class);
            final int total = 100;
            final int weighted = Arrays.asList(ClaimProgressPhase.values())
                    .stream()
                    .mapToInt(e -> {
                        int w = e.weight;
                        if(w != 0) return w;
                        else {
                            unweighted.add(e);
                            return 0;
                        }
                    }).sum();
            final int unweightedValue = (total - weighted) / unweighted.size();
            unweighted.forEach(e -> e.weight = unweightedValue);
        }

        public int getDescriptionResourceId() {
            return this.descriptionResourceId;
        }

        public int getWeight() {
            return weight;
        }
    }
}
