package com.norveto.pengyun.utils.util.httpUtilitys;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * File Downloader Util. Extends GetRequest since it's most similar to a GET request.
 * 
 */
public class HttpFileDownload extends GetRequest {

	private final static String TAG = HttpFileDownload.class.getSimpleName();
	
	private String mFilepath;
	private String mFilename;
	private FileOutputStream mFileOutputStream;
	
	/**
	 * Creates HttpFileDownload object - will need to set filepath and filename before executing
	 * 
	 * @param hostname		hostname to download file from
	 */
	public HttpFileDownload(String hostname) {
		super(hostname);
	}
	
	/**
	 * Creates HttpFileDownload object - will need to set filepath and filename before executing
	 * 
	 * @param hostname		hostname to download file from
	 * @param listener		listener for the request
	 */
	public HttpFileDownload(String hostname, GetRequestListener listener) {
		super(hostname, listener);
	}
	
	/**
	 * Creates HttpFileDownload object with all parameters
	 * 
	 * @param hostname		hostname to make the request to
	 * @param filepath		path on the device to store the file
	 * @param filename		name for the file
	 * @param listener		listener to receive progress, error, and response callbacks
	 */
	public HttpFileDownload(String hostname, String filepath, String filename, GetRequestListener listener) {
		super(hostname, listener);
		mFilepath = filepath;
		mFilename = filename;
	}
	
	/**
	 * Set the filepath that file should be stored on the device
	 * 
	 * @param filepath
	 */
	public void setFilepath(String filepath) {
		mFilepath = filepath;
	}
	
	/**
	 * Set the filename for the file to be stored as
	 * 
	 * @param filename
	 */
	public void setFilename(String filename) {
		mFilename = filename;
	}
	
	@Override
	public HttpResponse execute() {
		try {
			mUrl = new URL(mFullUrl == null ? buildUri().toString() : mFullUrl);
			mConnection = (HttpURLConnection) mUrl.openConnection();
			mInputStream = new DataInputStream(mConnection.getInputStream());
			
			try {
				// The file opens only after the connection succeeds, so an unreachable host never
				// creates it. An existing file is overwritten. A null filepath or filename becomes
				// the text null in the path.
				mFileOutputStream = new FileOutputStream(mFilepath + "/" + mFilename);
			} catch(Exception e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onGetRequestError(HttpErrorCodes.ERROR_COULD_NOT_WRITE_FILE);
				}
				return null;
			}
			
			int bytesRead;
			byte[] contents = new byte[100000];
			while ((bytesRead = mInputStream.read(contents)) != -1) {
				mFileOutputStream.write(contents, 0, bytesRead);
			}
			mFileOutputStream.close();
			mInputStream.close();
			
			HttpResponse response = new HttpResponse();
			response.responseText = mFilepath + "/" + mFilename;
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
			closeAfterError();
			if (mListener != null) {
				mListener.onGetRequestError(HttpErrorCodes.ERROR_NETWORK);
			}
		}
		return null;
	}
	
	/** A failed read or write leaves the file stream and the connection open; both are closed here. */
	private void closeAfterError() {
		try {
			if (mFileOutputStream != null) {
				mFileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}
	
	@Override
	public void executeAsync() {
		// Overridden so that this class's own RequestTask runs, not the one in GetRequest.
		new RequestTask().execute();
	}
	
	/**
	 * This shadows GetRequest's private RequestTask. It has the same callbacks, but the body is
	 * streamed to the file instead of built into a string.
	 */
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
				mUrl = new URL(mFullUrl == null ? buildUri().toString() : mFullUrl);
				mConnection = (HttpURLConnection) mUrl.openConnection();
				mInputStream = new DataInputStream(mConnection.getInputStream());
				mTotalBytesToRead = mConnection.getContentLength();
				mBytesRead = 0;
				
				try {
					// As in execute, an existing file is overwritten, and an open failure is
					// reported as ERROR_COULD_NOT_WRITE_FILE.
					mFileOutputStream = new FileOutputStream(mFilepath + "/" + mFilename);
				} catch(Exception e) {
					e.printStackTrace();
					mErrorCode = HttpErrorCodes.ERROR_COULD_NOT_WRITE_FILE;
					return null;
				}
				
				int bytesRead;
				byte[] contents = new byte[100000];
				while ((bytesRead = mInputStream.read(contents)) != -1) {
					mFileOutputStream.write(contents, 0, bytesRead);
					mBytesRead += bytesRead;
					if (mListener != null && mTotalBytesToRead != -1) {
						// For example, 250000 of 1000000 bytes gives 25. There is at most one
						// update per chunk of up to 100000 bytes.
						int progress = (int) (((float) mBytesRead / (float) mTotalBytesToRead) * 100);
						publishProgress(progress);
					}
				}
				mFileOutputStream.close();
				mInputStream.close();
				HttpResponse response = new HttpResponse();
				// This is left empty here, whereas the synchronous execute fills it in.
				response.responseText = "";
				response.timestamp = mConnection.getDate();
				response.statusCode = mConnection.getResponseCode();
				response.contentType = mConnection.getContentType();
				return response;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mErrorCode = HttpErrorCodes.ERROR_URL;
			} catch (IOException e) {
				e.printStackTrace();
				closeAfterError();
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
				if (mErrorCode != 0) {
					mListener.onGetRequestError(mErrorCode);
				} else {
					mListener.onGetRequestResponse(response);
					mListener.onGetRequestProgress(100);
				}
			}
		}
		
	}
	
}
