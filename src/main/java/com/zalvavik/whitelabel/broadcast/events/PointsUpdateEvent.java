/*
 * Carries new point totals for the current points, the remaining points, or both. Receivers use
 * the two flags to decide which totals to apply.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class PointsUpdateEvent implements IEvent, Serializable {

    private static final long serialVersionUID = 1L;

    private boolean remaining;
    private boolean both;
    private int newPoints;
    private int newPointsRemaining;

    /**
     * Single-value form: remaining decides which field gets newAmount, while the other field stays
     * 0 and both stays false. For example, (50, true) sets newPointsRemaining to 50 and leaves
     * newPoints at 0.
     */
    public PointsUpdateEvent(int newAmount, boolean remaining) {
        this.remaining = remaining;
        if (remaining) {
            newPointsRemaining = newAmount;
        } else {
            newPoints = newAmount;
        }
    }

    /**
     * Two-value form: setting both makes receivers apply both numbers. remaining stays false, but
     * it is ignored once both is set.
     */
    public PointsUpdateEvent(int newPoints, int newPointsRemaining) {
        this.both = true;
        this.newPoints = newPoints;
        this.newPointsRemaining = newPointsRemaining;
    }

    @Override
    public Intent getIntent() {
        String className = PointsUpdateEvent.class.getName();
        Intent intent = new Intent(className);
        intent.putExtra("className", className);
        intent.putExtra(className, this);
        return intent;
    }

    public int getNewPoints() {
        return newPoints;
    }

    public int getNewPointsRemaining() {
        return newPointsRemaining;
    }

    public boolean isBoth() {
        return both;
    }

    public boolean isRemaining() {
        return remaining;
    }

}
