/*
 * Defines the GTException kind used for errors caused by user input; the constructors only forward
 * message and cause, and every text and flag it reports comes from the C.exception.userinput
 * constants.
 */
package com.zalvavik.whitelabel.ui.exception;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

/**
 * Error caused by user input.
 */
public class UserInputException extends GTException {
    public UserInputException() {
    }

    public UserInputException(String message) {
        super(message);
    }

    public UserInputException(Throwable cause) {
        super(cause);
    }

    public UserInputException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String getTypeMessage() {
        return C.exception.userinput.msg.debug;
    }

    @Override
    public String getUserFriendlyMessage() {
        return C.exception.userinput.msg.userfriendly;
    }

    @Override
    public void initializeFlags() {
        // The flags read the userinput constants rather than the ui ones, so the two kinds can be
        // handled differently only by changing values in C.
        setSilent(C.exception.userinput.silent);
        setShouldSendErrorReport(C.exception.userinput.sendErrorReport);
        setShouldSurface(C.exception.userinput.surface);
    }
}
