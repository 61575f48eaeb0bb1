package com.norveto.pengyun.utils.util.httpUtilitys;

/**
 * Class that wraps the HTTP response into a single object.
 * 
 */
public class HttpResponse {
	
	public String responseText;
	/**
	 * This comes from URLConnection.getDate, which is 0 when the response has no Date header.
	 */
	public long timestamp;		// UTC in milliseconds
	public int statusCode;
	public String contentType;
	
}
