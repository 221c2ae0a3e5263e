package com.zalvavik.whitelabel.util.exception;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

public class OutOfRangeNumberException extends GTException {


    /**
     * Picks which numeric limits are shown in the user message.
     */
    private Class<? extends Number> numberClass; // Number class that was out of range

    /**
     * Constructs a new OutOfRangeNumberException with the current stack trace
     * and the specified Class num
     * @param num The class that was out of range
     */
    public OutOfRangeNumberException(Class<? extends Number> num) {
        numberClass = num;
    }

    /**
     * Constructs a new OutOfRangeNumberException with the current stack trace,
     * the specified detail message, and the specified Class num
     * @param detailMessage The detail message for this exception
     * @param num The class that was out of range
     */
    public OutOfRangeNumberException(Class<? extends Number> num, String detailMessage) {
        super(detailMessage);
        numberClass = num;
    }

    /**
     * Constructs a new OutOfRangeNumberException with the current stack trace,
     * the specified cause, and the specified Class num
     * @param throwable The cause for this exception
     * @param num The class that was out of range
     */
    public OutOfRangeNumberException(Class<? extends Number> num, Throwable throwable) {
        super(throwable);
        numberClass = num;
    }

    /**
     * Constructs a new OutOfRangeNumberException with the current stack trace,
     * the specified detail message, the specified cause, and the specified Class num
     * @param detailMessage The detail message for this exception
     * @param throwable The cause for this exception
     * @param num The class that was out of range
     */
    public OutOfRangeNumberException(Class<? extends Number> num, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        numberClass = num;
    }


    /**
     * Message and flag values all come from the shared outOfRangeNumber constants.
     */
    @Override
    public String getTypeMessage() {
        return C.exception.outOfRangeNumber.msg.debug;
    }

    @Override
    public String getUserFriendlyMessage() {
        // Only the boxed Integer, Float, Long, Short, Double and Byte classes add a range; for any
        // other class the plain message is returned.
        String userFriendly = C.exception.outOfRangeNumber.msg.userfriendly;

        String rangeMin = null;
        String rangeMax = null;
        if (numberClass.equals(Integer.class)) {
            rangeMin = String.valueOf(Integer.MIN_VALUE);
            rangeMax = String.valueOf(Integer.MAX_VALUE);
        }
        if (numberClass.equals(Float.class)) {
            // Floating types use the negated MAX_VALUE as their minimum because MIN_VALUE is the
            // smallest positive value, not the most negative.
            rangeMin = String.valueOf(-Float.MAX_VALUE);
            rangeMax = String.valueOf(Float.MAX_VALUE);
        }
        if (numberClass.equals(Long.class)) {
            rangeMin = String.valueOf(Long.MIN_VALUE);
            rangeMax = String.valueOf(Long.MAX_VALUE);
        }
        if (numberClass.equals(Short.class)) {
            rangeMin = String.valueOf(Short.MIN_VALUE);
            rangeMax = String.valueOf(Short.MAX_VALUE);
        }
        if (numberClass.equals(Double.class)) {
            rangeMin = String.valueOf(-Double.MAX_VALUE);
            rangeMax = String.valueOf(Double.MAX_VALUE);
        }
        if (numberClass.equals(Byte.class)) {
            rangeMin = String.valueOf(Byte.MIN_VALUE);
            rangeMax = String.valueOf(Byte.MAX_VALUE);
        }
        // The detail format takes the minimum then the maximum, e.g. Byte gives "-128" and "127".
        if (rangeMin != null) {
            userFriendly += " " + String.format(C.exception.outOfRangeNumber.msg.detail.range, rangeMin, rangeMax);
        }
        return userFriendly;
    }

    @Override
    public void initializeFlags() {
        // Silence, error reporting and surfacing are set from configuration, not per instance.
        this.setSilent(C.exception.outOfRangeNumber.silent);
        this.setShouldSendErrorReport(C.exception.outOfRangeNumber.sendErrorReport);
        this.setShouldSurface(C.exception.outOfRangeNumber.surface);
    }
}
