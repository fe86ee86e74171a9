package com.jaltalin.kdsg;

import java.io.InputStream;

/**
 * Receives the answer of an SCHttp call: the status and the body, or the failure.
 */
public interface SCHttpDelegate
{
	void Success(int code, InputStream is);

	void Error(Exception e);
}
