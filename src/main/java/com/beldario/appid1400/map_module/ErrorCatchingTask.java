package com.beldario.appid1400.map_module;

import android.os.AsyncTask;

/**
 * An {@link AsyncTask} that wraps {@link #doInBackground(Object...)} in a
 * try/catch block. If an exception is thrown, it is saved and can be retrieved
 * later with {@link #getErrorMessage()}.
 */
public abstract class ErrorCatchingTask<A,B,C> extends AsyncTask<A, B, C> {

	/**
	 * Once set, the error stays set, so hasError() reports any failure during this task's single
	 * run.
	 */
	private Throwable lastError;

	/**
	 * Like {@link #doInBackground(Object...)}; if an exception is thrown it
	 * will be saved and stored for retrieval with
	 * {@link #getErrorMessage()}.
	 */
	protected abstract C runTask(A... params);

	/**
	 * Returns whether or not the task encountered an error.
	 */
	public boolean hasError() {
		return (lastError != null);
	}

	/**
	 * Returns the last error message.
	 */
	public String getErrorMessage() {
		return (hasError()) ? lastError.getMessage() : "No Error";
	}

	@Override
	protected C doInBackground(A... params) {
		// Stays null when runTask throws, so check hasError() to tell a failure from a genuine
		// null result.
		C result = null;
		try {
			result = runTask(params);
		} catch (Throwable ex) {
			lastError = ex;
		}
		return result;
	}

}
