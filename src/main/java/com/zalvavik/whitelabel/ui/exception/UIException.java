/*
 * Defines the UI-layer kind of GTException: the four constructors only pass message and cause up
 * to GTException, while the overrides take the debug text, the user-facing text and the silent,
 * error-report and surface flags from the C.exception.ui constants.
 */
package com.zalvavik.whitelabel.ui.exception;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

/**
 * General UI error.
 */
public class UIException extends GTException {
    public UIException() {
    }

    public UIException(String message) {
        super(message);
    }

    public UIException(Throwable cause) {
        super(cause);
    }

    public UIException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String getTypeMessage() {
        return C.exception.ui.msg.debug;
    }

    @Override
    public String getUserFriendlyMessage() {
        return C.exception.ui.msg.userfriendly;
    }

    @Override
    public void initializeFlags() {
        setSilent(C.exception.ui.silent);
        setShouldSendErrorReport(C.exception.ui.sendErrorReport);
        setShouldSurface(C.exception.ui.surface);
    }
}
