/*
 * Base checked exception that carries display flags (silent, report, surface, noDetail) and a
 * behaviour object that turns them into a message and acts on it. Each subclass sets its own flag
 * defaults in initializeFlags, which runs in every constructor and again after switchBehavior.
 * resolve runs the behaviour on a new thread; the behaviour builds the text through getMessage,
 * logs it, may post a toast to the main looper and may send a Firebase crash report. A static lock
 * serialises the behaviours of all instances.
 */
package com.zalvavik.whitelabel.exception;

import android.os.Handler;
import android.widget.Toast;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.util.ExceptionUtil;
import com.zalvavik.whitelabel.util.LogUtil;
import com.google.firebase.crash.FirebaseCrash;

public abstract class GTException extends Exception
{
	/**
	 * Static, so behaviours from different exceptions never build messages, toast or report at the
	 * same time.
	 */
	private static final Object lock = new Object();

	private boolean noDetail;
	private boolean shouldSurface;
	private boolean shouldSendErrorReport;
	private boolean silent;

	private ExceptionBehavior behavior;

	public GTException()
	{
		initialize();
	}

	public GTException(String s)
	{
		super(s);
		initialize();
	}

	public GTException(Throwable throwable)
	{
		super("", throwable);
		initialize();
	}

	public GTException(String s, Throwable throwable)
	{
		super(s, throwable);
		initialize();
	}

	private void initialize()
	{
		// The behaviour must exist before initializeFlags runs, because subclasses may call
		// getMessage, which delegates to it.
		behavior = new UserFriendlyExceptionBehavior();
		initializeFlags();
	}

	public abstract void initializeFlags();

	public void switchBehavior(final ExceptionBehavior behavior)
	{
		this.behavior = behavior;
		// Reapplying the subclass defaults here undoes any earlier silence(), report() and similar
		// calls. Those calls must therefore come after switchBehavior.
		initializeFlags();
	}

	/**
	 * These fluent setters return this, so flags can be chained before resolve(), for example
	 * e.silence().report().resolve().
	 */
	public GTException silence()
	{
		silent = true;
		return this;
	}

	public GTException makeNoise()
	{
		silent = false;
		return this;
	}

	public GTException report()
	{
		shouldSendErrorReport = true;
		return this;
	}

	public GTException belayReport()
	{
		shouldSendErrorReport = false;
		return this;
	}

	public GTException surface()
	{
		shouldSurface = true;
		return this;
	}

	public GTException submerge()
	{
		shouldSurface = false;
		return this;
	}

	public GTException hideDetail()
	{
		noDetail = true;
		return this;
	}

	public GTException showDetail()
	{
		noDetail = false;
		return this;
	}

	protected void setSilent(boolean val)
	{
		silent = val;
	}

	protected void setShouldSendErrorReport(boolean val)
	{
		shouldSendErrorReport = val;
	}

	protected void setShouldSurface(boolean val)
	{
		shouldSurface = val;
	}

	protected void setNoDetail(boolean val)
	{
		noDetail = val;
	}

	@Override
	public String getMessage()
	{
		return getFullMessage(super.getMessage());
	}

	protected String getFullMessage(String message)
	{
		return behavior.getFullMessage(message);
	}

	public abstract String getTypeMessage();
	public abstract String getUserFriendlyMessage();

	public void resolve()
	{
		// Each call starts a fresh thread. The toast step posts back to the main looper, so
		// resolve can be called from any thread.
		new Thread(behavior).start();
	}

	public static GTException wrapException(Exception e)
	{
		return wrapException(e, null);
	}

	public static GTException wrapException(Exception e, String msg)
	{
		// An existing GTException is returned as it is, with its flags kept; anything else is
		// wrapped. A null msg uses the single-argument wrapper constructor.
		if (e instanceof GTException) {
			return (GTException) e;
		} else {
			if (msg != null) return new GTWrapperException(msg, e);
			else return new GTWrapperException(e);
		}
	}

	private abstract class ExceptionBehavior implements Runnable
	{
		private boolean surfaceAll;
		private boolean userFriendly;

		protected void setFlags(boolean surfaceAll, boolean userFriendly)
		{
			this.surfaceAll = surfaceAll;
			this.userFriendly = userFriendly;
		}

		protected final String getFullMessage(String message)
		{
			String causeMessage, exceptionMessage, result;

			if (message != null) LogUtil.log(GTException.class.getName(), message);

			causeMessage = surfaceCause(surfaceAll);

			// The detail is dropped only in user-friendly mode with noDetail set, or when the
			// message is null or empty. Example: message "timeout" gives " - timeout".
			exceptionMessage = ((userFriendly && noDetail) || (message == null) || (message.equals("")))
					? "" : " - " + message;

			result = (userFriendly) ? getUserFriendlyMessage() : getTypeMessage();
			// With shouldSurface false, the base text is cleared, but the cause text below is
			// still appended after a leading space. Example: surface true, user-friendly text
			// "Failed", detail "timeout" gives "Failed - timeout".
			result = (shouldSurface) ? result + exceptionMessage : "";

			if (causeMessage != null && !causeMessage.equals("")) {
				// Debug mode marks the cause with ">", for example "GTWrapperException - x >class
				// java.io.IOException: y".
				result += " " + ((userFriendly) ? "" : ">") + causeMessage;
			}

			return result;
		}

		protected final String surfaceCause(boolean surfaceAll)
		{
			Throwable cause = getCause();
			if (cause == null) return "";

			String message = cause.getMessage();
			// A GTException cause returns its own already-formatted message, so nested wrappers
			// build one chained string.
			if (cause instanceof GTException) return message;
			String notableMessage = ExceptionUtil.checkNotableExternalCause(cause);

			// Debug mode shows every cause with its class. User-friendly mode shows only what
			// ExceptionUtil.checkNotableExternalCause picks out, and otherwise nothing.
			if (surfaceAll) return (cause.getClass() + ": " + message);
			else if (notableMessage != null) return notableMessage;

			return "";
		}

		protected final void sendErrorReport()
		{
			// Passing null skips the log line and the detail part, so the logged text is the type
			// or user-friendly text plus any cause.
			FirebaseCrash.log(getFullMessage(null));
			FirebaseCrash.report(GTException.this);
		}

		protected final void showToast(final String message)
		{
			Handler h = new Handler(App.getContext().getMainLooper());
			h.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Messages containing "session" are never toasted.
					if (!message.contains("session")) App.toastMsg(message, Toast.LENGTH_LONG);
				}
			});
		}
	}

	public class UserFriendlyExceptionBehavior extends ExceptionBehavior
	{
		public UserFriendlyExceptionBehavior()
		{
			this.setFlags(false, true);
		}

		public void run()
		{
			// The message is built inside the lock, so the log line and the toast use the same
			// text.
			synchronized (lock) {
				String message = getMessage();
				if (!silent) showToast(message);
				LogUtil.log(GTException.this.getClass().getName(), message);
				if (shouldSendErrorReport) sendErrorReport();
			}
		}
	}

	public class DebugExceptionBehavior extends ExceptionBehavior
	{
		public DebugExceptionBehavior()
		{
			this.setFlags(true, false);
		}

		public void run()
		{
			synchronized (lock) {
				// The debug behaviour always toasts and ignores the silent and report flags.
				String message = GTException.this.getClass() + ": " + getMessage();

				GTException.this.printStackTrace();
				showToast(message);
			}
		}
	}
}
