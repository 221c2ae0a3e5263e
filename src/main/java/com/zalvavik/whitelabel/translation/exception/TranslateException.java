/*
 * Defines the exception used when translating JSON fails. JSONTranslator wraps a JSONException in
 * one, tagged "JSON", when a field can be read neither with its typed getter nor as a string, and
 * passes it to App.resolveException. The constructors forward to the parent. The messages and
 * reporting flags come from static fields under C.exception.translate.
 */
package com.zalvavik.whitelabel.translation.exception;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

/**
 * Thrown when a field cannot be read from a JSON object.
 */
public class TranslateException extends GTException {

    public TranslateException()
    {
    }

    public TranslateException ( String detailMessage )
    {
        super( detailMessage );
    }

    public TranslateException ( Throwable throwable )
    {
        super( throwable );
    }

    public TranslateException ( String detailMessage, Throwable throwable )
    {
        super( detailMessage, throwable );
    }


    @Override
    public String getTypeMessage()
    {
        return C.exception.translate.msg.debug;
    }


    @Override
    public String getUserFriendlyMessage()
    {
        return C.exception.translate.msg.userfriendly;
    }


    @Override
    public void initializeFlags()
    {
        // The parent's silent, error-report and surface flags are copied from the matching
        // settings.
        setSilent(            C.exception.translate.silent          );
        setShouldSendErrorReport( C.exception.translate.sendErrorReport );
        setShouldSurface(         C.exception.translate.surface          );
    }
}
