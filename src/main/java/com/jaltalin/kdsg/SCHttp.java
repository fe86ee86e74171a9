/*
 * Sends blocking HTTP GET and POST requests and reports each outcome to an SCHttpDelegate. Both
 * methods use 30-second connect and read timeouts. They pass the status and response stream to
 * Success and close the stream afterwards, send any exception to Error, and disconnect in every
 * case.
 */
package com.jaltalin.kdsg;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SCHttp
{	
	private static SCHttp s_instance;

	public static SCHttp sharedInstance()
	{
		if(s_instance == null)
		{
			s_instance = new SCHttp();
		}
		return s_instance;
	}
	
	/**
	 * Runs on the calling thread, and Android refuses network access on the UI thread by default.
	 * The delegate must read the stream inside Success, because the stream is closed right after
	 * Success returns.
	 */
	public void HttpGet(String url, SCHttpDelegate delegate)
	{
		HttpURLConnection uc = null;
		try
		{
			URL aURL = new URL(url);   
			uc = (HttpURLConnection) aURL.openConnection();
			uc.setReadTimeout(30*1000);
			uc.setConnectTimeout(30*1000);
			uc.setDoInput(true);
			uc.setDoOutput(false);
			uc.setRequestMethod("GET");
			uc.setRequestProperty("Accept-Charset", "utf-8");
			int statusCode = uc.getResponseCode();
			// HttpURLConnection throws here for status 400 and above, so error statuses reach
			// Error rather than Success.
			InputStream is = uc.getInputStream();
			if(delegate != null)
			{
				delegate.Success(statusCode, is);
			}
			is.close();
		}  
		catch (Exception e)
		{  
			// If Success itself throws, that exception also lands here, so Error runs after
			// Success.
			if(delegate != null)
			{
				delegate.Error(e);
			}
			e.printStackTrace();
		}
		finally
		{
			if(uc != null)
			{
				uc.disconnect();
			}
		}
	}
    
    public void HttpPost(String url, String post, SCHttpDelegate delegate)
	{
    	HttpURLConnection uc = null;
    	try
		{
    		// Content-Length counts UTF-8 bytes, not characters: "a=中" is 3 characters but 5
    		// bytes. A null post throws here, before any connection is opened, so only Error runs.
    		byte[] postData = post.getBytes("utf-8");
    		
			URL aURL = new URL(url);   
			uc = (HttpURLConnection) aURL.openConnection();
			uc.setReadTimeout(30*1000);
			uc.setConnectTimeout(30*1000);
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setRequestMethod("POST");
			uc.setUseCaches(false);
			uc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=utf-8");
			uc.setRequestProperty("Content-Length", String.valueOf(postData.length));
			uc.setRequestProperty("Accept-Charset", "utf-8");
			
			OutputStream outputStream = uc.getOutputStream();
			outputStream.write(postData,0,postData.length);
			outputStream.flush();
			outputStream.close();
			
			int statusCode = uc.getResponseCode();
			InputStream is = uc.getInputStream();
			if(delegate != null)
			{
				delegate.Success(statusCode, is);
			}
			is.close();
		}  
		catch (Exception e)
		{  
			if(delegate != null)
			{
				delegate.Error(e);
			}
			e.printStackTrace();
		}
		finally
		{
			if(uc != null)
			{
				uc.disconnect();
			}
		}
	}
}
