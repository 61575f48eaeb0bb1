package com.norveto.pengyun.utils.util.httpUtilitys;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * A class to make GET requests to the specified path.
 * 
 * This class can be set to run as an AsyncTask or not by
 * calling the appropriate execute method.
 * 
 */
public class GetRequest {

	private static final String TAG = GetRequest.class.getSimpleName();
	
	public static final String SCHEME_HTTP = "http";
	public static final String SCHEME_HTTPS = "https";

	// strings, URL and path to make request (to build URL)
	protected String mHostname;
	protected String mScheme;
	protected String mPath;

	// params and their names to attach to the end of the url before
	// making the request
	protected ArrayList<String> mParamKeys;
	protected ArrayList<String> mParamValues;
	
	// Some props to hold or create objects for connection management
	protected URL mUrl;
	protected String mFullUrl;
	protected HttpURLConnection mConnection;
	protected DataInputStream mInputStream;

	// Listener to return progress and find out when the request is finished
	protected GetRequestListener mListener;
	
	/**
	 * The scheme defaults to http, and the path and parameters are optional.
	 */
	public GetRequest(String hostname) {
		mHostname = hostname;
		mParamKeys = new ArrayList<String>();
		mParamValues = new ArrayList<String>();
		mScheme = SCHEME_HTTP;
	}
	
	public GetRequest(String host, GetRequestListener listener) {
		this(host);
		mListener = listener;
	}
	
	public void setGetRequestListener(GetRequestListener listener) {
		mListener = listener;
	}
	
	/**
	 * Keys and values share an index across two lists. A repeated key is kept and sent as a
	 * repeated query parameter.
	 */
	public void addParam(String key, String value) {
		mParamKeys.add(key);
		mParamValues.add(value);
	}
	
	public void setScheme(String schmeme) {
		mScheme = schmeme;
	}
	
	public void setPath(String path) {
		mPath = path;
	}
	
	/**
	 * When a full URL is set, it is used instead of the scheme, host, path and parameters.
	 */
	public void setFullUrl(String url) {
		mFullUrl = url;
	}
	
	/**
	 * Runs on the calling thread and notifies the listener before returning. Returns null after
	 * any error. getInputStream throws for HTTP error statuses, so those are reported as
	 * ERROR_NETWORK.
	 */
	public HttpResponse execute() {
		try {
			if (mFullUrl == null) {
				mUrl = new URL(buildUri().toString());
			} else {
				mUrl = new URL(mFullUrl);
			}
			mConnection = (HttpURLConnection) mUrl.openConnection();
			mInputStream = new DataInputStream(mConnection.getInputStream());
			String responseString = readInputStream();
			mInputStream.close();
			HttpResponse response = new HttpResponse();
			response.responseText = responseString;
			// Status and headers are read only after the whole body has been consumed.
			response.timestamp = mConnection.getDate();
			response.statusCode = mConnection.getResponseCode();
			response.contentType = mConnection.getContentType();
			if (mListener != null) {
				mListener.onGetRequestResponse(response);
			}
			return response;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onGetRequestError(HttpErrorCodes.ERROR_URL);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (mConnection != null) {
				mConnection.disconnect();
			}
			if (mListener != null) {
				mListener.onGetRequestError(HttpErrorCodes.ERROR_NETWORK);
			}
		}
		return null;
	}
	
	public void executeAsync() {
		new RequestTask().execute();
	}
	
	private class RequestTask extends AsyncTask<Object, Integer, HttpResponse> {

		// we need to track the error code in case something goes wrong,
		// so that we can relay it back
		private int mErrorCode = 0;
		
		// We'll also use information on total # of bytes to read to give feedback
		// to the listener on percentage completion of the task
		private int mTotalBytesToRead;
		private int mBytesRead;
		
		@Override
		protected HttpResponse doInBackground(Object... arg0) {
			
			try {
				if (mFullUrl == null) {
					mUrl = new URL(buildUri().toString());
				} else {
					mUrl = new URL(mFullUrl);
				}
				mConnection = (HttpURLConnection) mUrl.openConnection();
				mInputStream = new DataInputStream(mConnection.getInputStream());
				// getContentLength returns -1 when the length is unknown, and then no progress is
				// published.
				mTotalBytesToRead = mConnection.getContentLength();
				mBytesRead = 0;
				int bytesRead;
				byte[] contents = new byte[1024];
				// Decoded once at the end, so a character split between reads stays whole.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				while ((bytesRead = mInputStream.read(contents)) != -1) {
					body.write(contents, 0, bytesRead);
					mBytesRead += bytesRead;
					if (mListener != null && mTotalBytesToRead != -1) {
						// For example, 512 of 2048 bytes read gives 25.
						int progress = (int) (((float) mBytesRead / (float) mTotalBytesToRead) * 100);
						Log.d(TAG, "progress: " + progress);
						publishProgress(progress);
					}
				}
				mInputStream.close();
				HttpResponse response = new HttpResponse();
				response.responseText = body.toString();
				response.timestamp = mConnection.getDate();
				response.statusCode = mConnection.getResponseCode();
				response.contentType = mConnection.getContentType();
				return response;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mErrorCode = HttpErrorCodes.ERROR_URL;
			} catch (IOException e) {
				e.printStackTrace();
				if (mConnection != null) {
					mConnection.disconnect();
				}
				mErrorCode = HttpErrorCodes.ERROR_NETWORK;
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mListener != null) {
				mListener.onGetRequestProgress(values[0]);
			}
		}
		
		@Override
		protected void onPostExecute(HttpResponse response) {
			if (mListener != null) {
				// Zero means success, since every HttpErrorCodes value is nonzero.
				if (mErrorCode != 0) {
					mListener.onGetRequestError(mErrorCode);
				} else {
					mListener.onGetRequestResponse(response);
					// A final 100 is sent after the response, because progress may never reach it
					// when the length is unknown.
					mListener.onGetRequestProgress(100);
				}
			}
		}
		
	}
	
	/**
	 * Synchronously read the input stream from the connection
	 * and return it as a string.
	 * 
	 * @return		response as a string
	 * @throws IOException
	 */
	private String readInputStream() throws IOException {
		int bytesRead;
		byte[] contents = new byte[100000];
		// The bytes are decoded once at the end, so a character split between reads stays whole.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while ((bytesRead = mInputStream.read(contents)) != -1) {
			body.write(contents, 0, bytesRead);
		}
		return body.toString();
	}
	
	/**
	 * Build the URI out of the scheme, hostname, path and query params
	 */
	protected Uri buildUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(mScheme);
		builder.authority(mHostname);
		if (mPath != null) {
			// The path is appended as given without further encoding, while appendQueryParameter
			// encodes the query values.
			builder.appendEncodedPath(mPath);
		}
		for (int i=0; i<mParamKeys.size(); i++) {
			builder.appendQueryParameter(mParamKeys.get(i), mParamValues.get(i));
		}
		return builder.build();
	}
	
	public String getUrlAsString() {
		return buildUri().toString();
	}
	
	/**
	 * Interface to implement on classes that use GetRequest instances.
	 * 
	 * Allows classes to get progress information, as well as be notified when
	 * response is recieved or encountered an error.
	 * 
	 */
	public interface GetRequestListener {
		public void onGetRequestProgress(int progress);
		public void onGetRequestError(int errorCode);
		public void onGetRequestResponse(HttpResponse response);
	}
	
}
