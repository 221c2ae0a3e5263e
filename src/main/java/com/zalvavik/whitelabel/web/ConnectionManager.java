package com.zalvavik.whitelabel.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.StreamUtil;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;
import com.zalvavik.whitelabel.web.util.HttpUtil;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * <pre>
 * Handles the HTTP connections of the app.
 * 
 * Requires ACCESS_NETWORK_STATE and INTERNET permissions.
 * </pre>
 */
public class ConnectionManager
{

	/**
	 * Utility method for checking for active network connections.
	 * @return true if there is active connection in the network, false otherwise.
	 */
	public static boolean isConnected()
	{
		// Uses the application context, so this works without an Activity.
		ConnectivityManager connMgr = (ConnectivityManager) App.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// A null NetworkInfo means there is no active network, which counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * GET with no progress reporting; the body comes back as a String.
	 */
	public static String connect(String url) throws NotConnectedException, ConnectionException
	{
		return connect(url, null, null);
	}

	/**
	 * A null or empty output is sent as a GET. Otherwise it is a body-carrying request.
	 */
	public static String connect(String url, HttpOutputMap output) throws NotConnectedException, ConnectionException
	{
		return connect(url, output, null);
	}

	public static String connect(String url, Progress progress) throws NotConnectedException, ConnectionException
	{
		return connect(url, null, progress);
	}

	public static String connect(String url, HttpOutputMap output, Progress progress)
			throws NotConnectedException, ConnectionException
	{
		return connect(url, output, progress, String.class);
	}

	/**
	 * <pre>
	 * The basic implementation of connecting to the dynamic backend via HTTP API.
	 * 
	 * <b>Error Scenario</b>
	 * An exception will be thrown in any of the following cases:
	 * <ul>
	 * 		<li>No connection
	 * 		<li>Server is down
	 * 		<li>Read Timeout/Response Timeout
	 * 		<li>Any HTTP error response
	 * </ul>
	 * </pre>
	 * 
	 * @param url - The explicit url string that points to the backend 
	 * @param output - the DTO representing the body contents of the HTTP request.
	 * Note that a GET request is put as null.
	 * @param progress - the callback method for monitoring the state of this operation. Note that this can be put as null.
	 * @param responseAsClass - the class representing the expected body contents of the HTTP response. At the moment, we can either have String or byte[]
	 * @throws NotConnectedException - if no connection has been detected.
	 * @throws ConnectionException - if the HTTP response is an error or
	 * if problems occur when accessing the input and output streams of this operation.
	 * 
	 * @return the body contents of the HTTP response as the requested class, or null for any other class.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T connect(String url, HttpOutputMap output, Progress progress, Class<T> responseAsClass) throws NotConnectedException, ConnectionException
	{
		// Checked before anything is opened, so being offline raises NotConnectedException rather
		// than ConnectionException.
		if (!isConnected())
		{
			throw new NotConnectedException();
		}

		Object result = null;

		//setup connection 
		boolean isWriteConnection = output != null && !output.isEmpty();
		// An empty map is treated like null. No body is written and no multipart header is set.
		boolean isMultipartOutput = isWriteConnection && output.isMultipart();
		OutputStream oStream = null;
		InputStream iStream = null;

		try
		{
			//Connection
			// The cast assumes an http or https URL. Other schemes fail with a ClassCastException,
			// which is not caught here.
			HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());

			// setup connection
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(isWriteConnection);
			// Timeouts are in milliseconds: 120 s to connect and 200 s to read.
			httpURLConnection.setConnectTimeout(120000);
			httpURLConnection.setReadTimeout(200000);

			// Disables keep-alive, so each request uses its own connection.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				httpURLConnection.setRequestProperty("Connection", "close");
			}

			//add headers
			setRequestHeaders(httpURLConnection, isWriteConnection);
			// Runs after the common headers. setRequestProperty replaces any Content-Type that the
			// header list already added.
			if (isMultipartOutput)
			{
				setMultipartRequestHeader(httpURLConnection);
			}

			if (progress != null)
			{
				progress.setPhaseProgress(5);
			}

			//stream the body with a fixed length
			if (isWriteConnection)
			{
				// Fixed-length streaming requires exactly this many bytes to be written. Writing
				// more or fewer ends in an IOException.
				long contentLength = output.getContentLength();
				httpURLConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
				httpURLConnection.setFixedLengthStreamingMode((int)contentLength);
			}

			if (progress != null)
			{
				progress.setPhaseProgress(25);
			}

			//make connection
			httpURLConnection.connect();

			if (isWriteConnection)
			{
				oStream = httpURLConnection.getOutputStream();
				writeOutput(output, oStream, progress);
			}

			if (progress != null)
			{
				progress.setPhaseProgress(100);
			}

			// Blocks until the response status is available.
			int responseStatusCode = httpURLConnection.getResponseCode();

			// Any status outside 200-299 (for example 304 or 404) becomes an HttpException, which
			// is wrapped below.
			if (responseStatusCode / 100 != 2)
			{
				throw new HttpException(responseStatusCode);
			}

			if (progress != null)
			{
				progress.setPhaseProgress(20);
			}

			//InputStream
			iStream = httpURLConnection.getInputStream();

			if (responseAsClass == String.class)
			{
				// The String result is the body, boundaryPart, the Content-Type, boundaryPart,
				// then the Content-Encoding. A missing header shows up as the text "null". Callers
				// have to split on boundaryPart.
				result = StreamUtil.readInputStreamToString(new BufferedInputStream(iStream), C.connection.setting.characterEncoding)
						+ C.connection.delimiter.boundaryPart
						+ httpURLConnection.getContentType()
						+ C.connection.delimiter.boundaryPart
						+ httpURLConnection.getContentEncoding();
			}
			else if (responseAsClass == byte[].class)
			{
				// Returns raw bytes. Any other requested class leaves the result as null.
				result = StreamUtil.readInputStream(new BufferedInputStream(iStream));
			}

			if (progress != null)
			{
				progress.setPhaseProgress(95);
			}

			return (T)result;
		}
		catch (HttpException e)
		{
			// Every failure reaches the caller as a ConnectionException, with the original as its
			// cause.
			throw new ConnectionException(e);
		}
		catch (MalformedURLException e)
		{
			throw new ConnectionException(e);
		}
		catch (IOException e)
		{
			throw new ConnectionException(e);
		}
		finally
		{
			// Streams are closed even after a failure. Close errors are silenced and reported, so
			// they never replace the exception already being thrown.
			if (oStream != null)
			{
				try
				{
					oStream.close();
				}
				catch (IOException e)
				{
					App.resolveException(new ConnectionException("upon closing output stream", e).silence());
				}
			}
			if (iStream != null)
			{
				try
				{
					iStream.close();
				}
				catch (IOException e)
				{
					App.resolveException(new ConnectionException("upon closing input stream", e).silence());
				}
			}
		}
	}

	/**
	 * The header lists hold "name:value" strings. Splitting on ":" means an entry with a colon
	 * inside its value, or with no colon, is skipped.
	 */
	private static void setRequestHeaders(HttpURLConnection urlConnection, boolean isWriteConnection)
	{
		String[] headers;
		if (isWriteConnection)
		{
			//POST mode
			headers = C.connection.httpHeader.post;
		}
		else
		{
			//GET mode
			headers = C.connection.httpHeader.get;
		}

		for (String h : headers)
		{
			String[] headerComponents = h.split(":");
			if (headerComponents.length == 2)
			{
				//all header components exists, now its safe to add
				urlConnection.addRequestProperty(headerComponents[0], headerComponents[1]);
			}
		}

		// if user is logged in, append a header for identification
		if (App.getActiveSession().getSessionKey() != null)
		{
			// Added only when a session key exists, so anonymous requests carry no Authorization
			// header.
			urlConnection.addRequestProperty("Authorization", "Bearer " + App.getActiveSession().getSessionKey());
		}
	}

	/**
	 * <pre>
	 * Sets the content-type header of the given urlConnection for multipart content-type.
	 * </pre>
	 * 
	 * @param urlConnection- that represents the HTTP connection
	 */
	private static void setMultipartRequestHeader(HttpURLConnection urlConnection)
	{
		// The boundary is appended to the header value. It must match the delimiters that HttpUtil
		// writes into the body.
		String[] multipartHeaderComponents = C.connection.httpHeader.multipart.split(":");
		if (multipartHeaderComponents.length == 2)
		{
			urlConnection.setRequestProperty(multipartHeaderComponents[0], multipartHeaderComponents[1]
					+ C.connection.delimiter.boundary);
		}
	}

	/**
	 * A routine that writes the output to the outputStream.
	 * This will take care of the output formatting
	 * 
	 * @param output - the DTO representing the body contents of the HTTP request. Cannot be null.
	 * @param outputStream - the stream that handles the writing. Cannot be null.
	 * @param progress - the callback method for monitoring the state of this operation. Can be null.
	 * @throws IOException - if problems occur with accessing the stream
	 */
	private static void writeOutput(HttpOutputMap output, OutputStream outputStream, Progress progress) throws IOException
	{
		//create the stream
		DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(outputStream));

		// Writes the form params first, then each file part, then each byte-array part. Each part
		// is followed by a delimiter, and the final one is the closing delimiter.
		if (output.isMultipart())
		{
			//multipart param
			dataOutputStream.write(output.getMultipartParams().getBytes(C.connection.setting.characterEncoding));
			LogUtil.log("ConnectionManager writeOutput", output.getMultipartParams());

			Map<String, String> fileHeaders = output.getFileMultipartHeaders();
			Map<String, String> byteArrHeaders = output.getByteArrMultipartHeaders();
			int partialProgressTarget = 0;
			if (progress != null)
			{
				progress.incrementPhaseProgress(10);
				// Splits the progress left before 95 equally among the parts. For example, with
				// the phase at 35 and 3 parts, each part adds (95-35)/3 = 20.
				partialProgressTarget = (int)((1.0 * (95 - progress.getPhaseProgress())) / (fileHeaders.size() + byteArrHeaders.size()));
			}

			//no file or byte array parts
			if (fileHeaders.isEmpty() && byteArrHeaders.isEmpty())
			{
				// With only params, the closing delimiter ends the body straight away.
				dataOutputStream.write(HttpUtil.getMultipartDelimiter(false).getBytes(C.connection.setting.characterEncoding));
			}
			else
			{
				dataOutputStream.write(HttpUtil.getMultipartDelimiter(true).getBytes(C.connection.setting.characterEncoding));
				Set<Entry<String, String>> fileHeaderSet = fileHeaders.entrySet();
				Iterator<Entry<String, String>> fileIterator = fileHeaderSet.iterator();
				while (fileIterator.hasNext())
				{
					Entry<String, String> e = fileIterator.next();

					// A file part is followed by the closing delimiter only if it is the last file
					// and no byte-array parts come after it.
					boolean isAnotherContentPresent = !byteArrHeaders.isEmpty() || fileIterator.hasNext();
					File file = output.getFile(e.getKey());

					//file
					dataOutputStream.write(e.getValue().getBytes(C.connection.setting.characterEncoding));

					if (progress != null)
					{
						// The file size is given as the raw target before streaming, and the
						// part's share is fixed beforehand.
						progress.setRawPhaseTargetValue(file.length());
						progress.setHardcodedPartialTarget(partialProgressTarget);
					}

					LogUtil.log("ConnectionManager writeOutput", e.getValue());
					StreamUtil.writeFileToStream(file, dataOutputStream);
					dataOutputStream.write(HttpUtil.getMultipartDelimiter(isAnotherContentPresent).getBytes(C.connection.setting.characterEncoding));
					LogUtil.log("ConnectionManager writeOutput", HttpUtil.getMultipartDelimiter(isAnotherContentPresent));
					if (progress != null)
					{
						progress.incrementPhaseProgress(partialProgressTarget);
					}
				}

				Set<Entry<String, String>> byteArrHeaderSet = byteArrHeaders.entrySet();
				Iterator<Entry<String, String>> byteArrIterator = byteArrHeaderSet.iterator();
				while (byteArrIterator.hasNext())
				{
					Entry<String, String> e = byteArrIterator.next();

					byte[] bytes = output.getByteArray(e.getKey());

					//byte array
					dataOutputStream.write(e.getValue().getBytes(C.connection.setting.characterEncoding));
					LogUtil.log("ConnectionManager writeOutput", e.getValue());
					dataOutputStream.write(bytes);

					// hasNext() is false after the last byte-array part, so the closing delimiter
					// is written there.
					dataOutputStream.write(HttpUtil.getMultipartDelimiter(byteArrIterator.hasNext()).getBytes(C.connection.setting.characterEncoding));
					LogUtil.log("ConnectionManager writeOutput", HttpUtil.getMultipartDelimiter(byteArrIterator.hasNext()));
					if (progress != null)
					{
						progress.incrementPhaseProgress(partialProgressTarget);
					}
				}
			}
		}
		else
		{
			dataOutputStream.write(output.toString().getBytes(C.connection.setting.characterEncoding));
			LogUtil.log("ConnectionManager writeOutput", output.toString());
		}

		dataOutputStream.flush();
		// Closing the wrapper also closes the connection's output stream. The caller's finally
		// block closes it again.
		dataOutputStream.close();

		//make progress that it has completed
		if (progress != null)
		{
			progress.setPhaseProgress(95);
		}
	}

	public static void main(String... args)
	{
	}

	//----------------------------------------
	// SEPARATOR
	//----------------------------------------

	public static class NotConnectedException extends GTException
	{
		public NotConnectedException()
		{
			super();
		}

		public NotConnectedException(String detailMessage)
		{
			super(detailMessage);
		}

		public NotConnectedException(Throwable throwable)
		{
			super(throwable);
		}

		public NotConnectedException(String detailMessage, Throwable throwable)
		{
			super(detailMessage, throwable);
		}

		/**
		 * The messages and the flags below come from the C.exception.notConnected constants.
		 */
		@Override
		public String getTypeMessage()
		{
			return C.exception.notConnected.msg.debug;
		}

		@Override
		public String getUserFriendlyMessage()
		{
			return C.exception.notConnected.msg.userfriendly;
		}

		@Override
		public void initializeFlags()
		{
			setSilent(C.exception.notConnected.silent);
			setShouldSendErrorReport(C.exception.notConnected.sendErrorReport);
			setShouldSurface(C.exception.notConnected.surface);
		}
	}

	//----------------------------------------
	// SEPARATOR
	//----------------------------------------

	public static class ConnectionException extends GTException
	{
		public ConnectionException()
		{
			super();
		}

		public ConnectionException(String detailMessage)
		{
			super(detailMessage);
		}

		public ConnectionException(Throwable throwable)
		{
			super(throwable);
		}

		public ConnectionException(String detailMessage, Throwable throwable)
		{
			super(detailMessage, throwable);
		}

		/**
		 * The messages and the flags below come from the C.exception.connection constants.
		 */
		@Override
		public String getTypeMessage()
		{
			return C.exception.connection.msg.debug;
		}

		@Override
		public String getUserFriendlyMessage()
		{
			return C.exception.connection.msg.userfriendly;
		}

		@Override
		public void initializeFlags()
		{
			setSilent(C.exception.connection.silent);
			setShouldSendErrorReport(C.exception.connection.sendErrorReport);
			setShouldSurface(C.exception.connection.surface);
		}
	}

	//----------------------------------------
	// SEPARATOR
	//----------------------------------------

	public static class HttpException extends GTException
	{
		public HttpException()
		{
			super();
		}

		/**
		 * The message is derived from the HTTP status code through HttpUtil.
		 */
		public HttpException(int statusCode)
		{
			super(HttpUtil.getHttpErrorMessage(statusCode));
		}

		private HttpException(String detailMessage, int statusCode)
		{
			super(detailMessage + " - " + HttpUtil.getHttpErrorMessage(statusCode));
		}

		public HttpException(Throwable throwable, int statusCode)
		{
			super(HttpUtil.getHttpErrorMessage(statusCode), throwable);
		}

		public HttpException(String detailMessage, Throwable throwable, int statusCode)
		{
			super(detailMessage + " - " + HttpUtil.getHttpErrorMessage(statusCode), throwable);
		}

		@Override
		public String getTypeMessage()
		{
			return C.exception.http.msg.debug;
		}

		@Override
		public String getUserFriendlyMessage()
		{
			return C.exception.http.msg.userfriendly;
		}

		@Override
		public void initializeFlags()
		{
			setSilent(C.exception.http.silent);
			setShouldSendErrorReport(C.exception.http.sendErrorReport);
			setShouldSurface(C.exception.http.surface);
		}
	}
}
