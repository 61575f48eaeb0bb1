/*
 * Error codes passed to onGetRequestError; none is zero, which the request tasks treat as success.
 */
package com.norveto.pengyun.utils.util.httpUtilitys;

/**
 * Constants for error codes.
 * 
 */
public class HttpErrorCodes {

	public static final int ERROR_URL = 100;
	public static final int ERROR_NETWORK = 200;
	public static final int ERROR_COULD_NOT_WRITE_FILE = 300;
	
}
