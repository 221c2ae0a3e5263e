/*
 * GTException subclass whose message texts and silent, report and surface defaults all come from
 * the C.exception.uav constants.
 */
package com.zalvavik.whitelabel.exception;

import com.zalvavik.whitelabel.constant.C;

public class UnsupportedAndroidVersionException extends GTException
{
	public UnsupportedAndroidVersionException()
	{
		super();
	}

	public UnsupportedAndroidVersionException(String s)
	{
		super(s);
	}

	public UnsupportedAndroidVersionException(Throwable throwable)
	{
		super(throwable);
	}

	public UnsupportedAndroidVersionException(String s, Throwable throwable)
	{
		super(s, throwable);
	}

	@Override
	public String getTypeMessage()
	{
		return C.exception.uav.msg.debug;
	}

	@Override
	public String getUserFriendlyMessage()
	{
		return C.exception.uav.msg.userfriendly;
	}

	@Override
	public void initializeFlags()
	{
		// These are read again on every switchBehavior call, so changes to the constants apply
		// from then on.
		setSilent(C.exception.uav.silent);
		setShouldSendErrorReport(C.exception.uav.sendErrorReport);
		setShouldSurface(C.exception.uav.surface);
	}
}
