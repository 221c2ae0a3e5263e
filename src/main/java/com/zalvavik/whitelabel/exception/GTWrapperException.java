/*
 * Wrapper used by GTException.wrapException to carry an arbitrary exception as a cause. By default
 * it is silent, unreported and surfaced.
 */
package com.zalvavik.whitelabel.exception;

public class GTWrapperException extends GTException
{
	public GTWrapperException(Throwable throwable)
	{
		super(throwable);
	}

	public GTWrapperException(String s, Throwable throwable)
	{
		super(s, throwable);
	}

	@Override
	public void initializeFlags()
	{
		// Silent by default, so a wrapped exception resolved in user-friendly mode logs but does
		// not toast.
		this.setSilent(true);
		this.setShouldSendErrorReport(false);
		this.setShouldSurface(true);
	}

	@Override
	public String getTypeMessage()
	{
		return "GTWrapperException";
	}

	@Override
	public String getUserFriendlyMessage()
	{
		return "";
	}

	@Override
	public String getMessage()
	{
		// Without a cause there is nothing to surface, so the message is empty rather than just
		// the type text.
		if (getCause() == null) return "";
		return getFullMessage(super.getMessage());
	}
}
