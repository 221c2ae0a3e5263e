package com.zalvavik.whitelabel.thread;

import android.os.AsyncTask;

/**
 * Runs an AsyncTask on the serial executor when serial is true, otherwise on the thread pool.
 */
public class AsyncTaskExecutor<Params, Progress, Result> {

	private AsyncTask<Params, Progress, Result> task;

	private boolean serial;

	public AsyncTaskExecutor(AsyncTask<Params, Progress, Result> aTask, boolean aSerial) {
		task = aTask;
		serial = aSerial;
	}

	@SafeVarargs
	public final void execute(Params... aParams) {
		task.executeOnExecutor((serial)? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR, aParams);
	}
}
