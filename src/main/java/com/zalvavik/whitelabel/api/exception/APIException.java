/*
 * An exception type for the API layer whose debug message, user-facing message and handling flags
 * all come from constants in C. The four constructors pass their arguments straight through to
 * GTException.
 */
package com.zalvavik.whitelabel.api.exception;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

public class APIException extends GTException {

    public APIException() {
        super();
    }

    public APIException(String errorMessage) {
        super(errorMessage);
    }

    public APIException(Throwable cause) {
        super(cause);
    }

    public APIException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
    }

    @Override
    public String getTypeMessage() {
        return C.exception.api.msg.debug;
    }

    @Override
    public String getUserFriendlyMessage() {
        return C.exception.api.msg.userfriendly;
    }

    /**
     * All four flags are read from the API exception constants, so changing how these exceptions
     * are handled means editing C, not this class.
     */
    @Override
    public void initializeFlags() {
        setSilent(C.exception.api.silent);
        setShouldSendErrorReport(C.exception.api.sendErrorReport);
        setShouldSurface(C.exception.api.surface);
        setNoDetail(C.exception.api.noDetail);
    }

}
