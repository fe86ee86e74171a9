package com.jaltalin.kdsg;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * An id for this installation: made on the first sync, kept in SharedPreferences and read back by
 * every later sync, so it stays the same from one start to the next.
 */
public class OpenUDID_manager
{
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String openUDID;

	public static void sync(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = sp.getString(PREF_KEY, null);
		if (id == null)
		{
			byte[] bytes = new byte[8];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes)
			{
				sb.append(String.format("%02x", b));
			}
			id = sb.toString();
			sp.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
	}

	public static boolean isInitialized()
	{
		return openUDID != null;
	}

	public static String getOpenUDID()
	{
		return openUDID;
	}
}
