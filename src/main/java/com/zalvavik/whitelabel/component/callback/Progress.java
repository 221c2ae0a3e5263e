package com.zalvavik.whitelabel.component.callback;

/**
 * Interface for objects that track the progress of a request phase by phase, out of 100 per phase
 */
public interface Progress
{
    public void setPhaseProgress(int value);

    public void incrementPhaseProgress(int value);

    public int getPhaseProgress();

    public int getTotalProgress();

    /**
     * Raw size (e.g. bytes of a file) of the part being written
     */
    public double getRawPhaseTargetValue();

    public void setRawPhaseTargetValue(double value);

    /**
     * Phase progress the part being written adds once it is done
     */
    public int getHardcodedPartialTarget();

    public void setHardcodedPartialTarget(int value);
}
