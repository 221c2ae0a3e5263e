package com.zalvavik.whitelabel.component.model;

/**
 * numerator / denominator, applied to int values with the result truncated.
 */
public class Fraction {

    private final long numerator;
    private final long denominator;

    public Fraction(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * value times this fraction, e.g. 2/3 of 90 is 60.
     */
    public int of(int value) {
        return (int) (value * numerator / denominator);
    }

    /**
     * value divided by this fraction, e.g. 40 over 85/100 is 47.
     */
    public int inverseOf(int value) {
        return (int) (value * denominator / numerator);
    }
}
