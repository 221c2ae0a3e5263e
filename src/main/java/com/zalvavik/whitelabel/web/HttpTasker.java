/*
 * Runs one HTTP request off the main thread and hands the result to a listener. The url, output, a
 * Progress set through with() and queueing set through enforceQueue() are set first, then
 * execute() wraps an HttpTask in AsyncTaskExecutor. The task calls ConnectionManager.connect in
 * the background and keeps any exception in a shared field. onPostExecute then passes the result
 * and the exception to the listener together. The dummy constructor instead sleeps and then
 * reports a ConnectionException wrapping a ConnectTimeoutException.
 */
package com.zalvavik.whitelabel.web;

import android.os.AsyncTask;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.exception.GTWrapperException;
import com.zalvavik.whitelabel.thread.AsyncTaskExecutor;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpTasker<E>
{
	/**
	 * Written by doInBackground and handed to the listener in onPostExecute, so a failed request
	 * gives a null result plus this exception.
	 */
	private Exception exception = null;
	private Progress progress;
	private String url;
	private HttpOutputMap output;
	private HttpResponseListener listener;
	private Class<E> responseClass;
	private boolean serial;

	//dummy work
	private boolean dummyMode;
	private int dummyWait;

	public HttpTasker(String url, HttpResponseListener<E> listener)
	{
		this(url, listener, null);
	}

	/**
	 * Dummy mode sets no url; its listener ignores the null response and passes the exception to
	 * App.resolveException wrapped in a GTWrapperException.
	 */
	public HttpTasker(int dummyWait)
	{
		dummyMode = true;
		this.dummyWait = dummyWait;
		listener = new HttpResponseListener<Void>()
		{
			@Override
			public void onHttpResponse(Void response, Exception e)
			{
				App.resolveException(new GTWrapperException(e));
			}

			@Override
			public Class<Void> getResponseType()
			{
				return Void.class;
			}
		};
	}

	public HttpTasker(String url, HttpResponseListener<E> listener, HttpOutputMap output)
	{
		this.url = url;
		this.listener = listener;
		this.output = output;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public HttpResponseListener<E> getListener()
	{
		return listener;
	}

	public void setListener(HttpResponseListener<E> listener)
	{
		this.listener = listener;
	}

	public HttpOutputMap getOutput()
	{
		return output;
	}

	public void setOutput(HttpOutputMap output)
	{
		this.output = output;
	}

	//----------------------------------------
	// SEPARATOR
	//----------------------------------------

	public void execute()
	{
		// A new task is built on every call, and the exception of an earlier call is cleared. serial
		// is passed to AsyncTaskExecutor together with it.
		exception = null;
		new AsyncTaskExecutor<Void, Void, E>(dummyMode ? new DummyHttpTask() : new HttpTask(), serial).execute();
	}

	public Class<E> getResponseType()
	{
		// The listener decides what connect reads: String gets the body plus content type and
		// encoding, byte[] gets the raw bytes, and any other type gives null.
		return (listener != null) ? listener.getResponseType() : null;
	}

	public HttpTasker with(Progress progress)
	{
		this.progress = progress;
		return this;
	}

	public HttpTasker enforceQueue(boolean serial)
	{
		this.serial = serial;
		return this;
	}

	//----------------------------------------
	// SEPARATOR
	//----------------------------------------

	public interface HttpResponseListener<T>
	{
		public void onHttpResponse(T response, Exception e);

		public Class<T> getResponseType();
	}

	//----------------------------------------
	// SEPARATOR
	//----------------------------------------

	private class HttpTask extends AsyncTask<Void, Void, E>
	{
		@Override
		protected E doInBackground(Void... params)
		{
			try
			{
				LogUtil.log("HttpTask URL",url);
				return ConnectionManager.connect(url, output, progress, getResponseType());
			}
			catch (Exception e)
			{
				// Any failure ends here, including NotConnectedException, and null is returned.
				exception = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(E result)
		{

			if (result != null)
				LogUtil.log("HttpTask Response",result.toString());

			listener.onHttpResponse(result, exception);
		}
	}

	//----------------------------------------
	// SEPARATOR
	//----------------------------------------

	private class DummyHttpTask extends HttpTask
	{
		@Override
		protected E doInBackground(Void... params)
		{
			try
			{
				// dummyWait is in milliseconds, so 3000 gives a three-second pause before the
				// timeout is reported.
				Thread.sleep(dummyWait);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			exception = new ConnectionManager.ConnectionException(new ConnectTimeoutException());

			return null;
		}
	}
}
