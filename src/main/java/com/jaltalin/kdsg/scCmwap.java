/*
 * Collects network and device facts as plain strings or ints, mostly through the activity in
 * kdsg.instance, so that activity must exist first. The helpers report whether the mobile network
 * uses a wap access point and whether Wi-Fi is in use. They also give an emulator hint, a hardware
 * address parsed from shell output, the OpenUDID, a screen-size label and the device brand. The
 * identifier reads check READ_PHONE_STATE first and fall back to 0 or an empty string without it.
 */
package com.jaltalin.kdsg;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class scCmwap
{
	public static Uri APN_TABLE_URI = null;
	public static Cursor cursor_need = null;
	/**
	 * 是否是cmwap-判断是否是移动联通的wap
	 * 
	 * @return "1 代理地址 端口" 或 "0 0 0"
	 */
	public static String isCMWAP() {
		// Only the mobile interface is examined, and the match is a substring test on its
		// getExtraInfo text. When the mobile network is not CONNECTED, the result is "0 0 0".
		Context context = kdsg.instance;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);    //获取网络通信接口（WiFi，数据）
		// 无移动网络的设备上info为null
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
			String extraInfo = info.getExtraInfo();
			if (extraInfo != null && extraInfo.contains("cmwap") ) {
				return "1 10.0.0.172 80";
			}
		}

		return "0 0 0";
	}
	
	

	/**
	 * 判断是否使用WiFi（仅连接移动网络时返回false）
	 */
	public boolean checkWifi() {
		// Starts at true, so with no connected network the answer is true. Later connected entries
		// override earlier ones, so a connected Wi-Fi listed before a connected mobile network
		// gives false.
		Context context = kdsg.instance;
		boolean isWifi = true;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkinfos = cm.getAllNetworkInfo();
		for (int i = 0; i < networkinfos.length; i++) {
			if (networkinfos[i].getState() == NetworkInfo.State.CONNECTED) {
				if (networkinfos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
					isWifi = false; 
				}
				if (networkinfos[i].getType() == ConnectivityManager.TYPE_WIFI) {
					isWifi = true;
				}
			}

		}
		return isWifi;
	}

	public static int isEmulator() {
		Context context = kdsg.instance;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (ActivityCompat.checkSelfPermission(kdsg.instance.getBaseContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return 0;
		}
		// Gives 1 when the device ID equals the fixed string, ignoring case, or when Build.MODEL
		// is exactly one of the two names; a null device ID just fails the first test.
		boolean imeiImsi = ("000000000000000".equalsIgnoreCase(tm.getDeviceId())) || (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"));

		if (imeiImsi) {
			return 1;
		}
		return 0;
	}

	public static String getMac() {
		String res = "";
		// callCmd returns null when no output line contains the marker and "" if the command fails
		// to run. A null result becomes the error message, and "" is returned unchanged.
		res = callCmd("busybox ifconfig", "HWaddr");
		if (res == null) {
			return "网络出错，请检查网络";
		}
		if (res.length() > 0) {
			if (res.contains("HWaddr")) {
				// Takes the text after the six-character marker, minus the line's last character.
				// Example: "... HWaddr ab:cd " gives " ab:cd", then "ab:cd" with spaces removed,
				// then "abcd" once the colon-split parts are joined.
				String mac = res.substring(res.indexOf("HWaddr") + 6, res.length() - 1);
				Log.i("test", "Mac:" + mac + " Mac.length: " + mac.length());

				if (mac.length() > 1) {
					mac = mac.replaceAll(" ", "");
					String result = "";
					String[] tmp = mac.split(":");
					for (int i = 0; i < tmp.length; i++) {
						result += tmp[i];
					}
					res = result;
				}
				Log.i("test", res + " result.length: " + res.length());
			}
		}
		return res;
	}

	public static String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";

		try {
			// Returns the first output line containing filter, null if the output ends first, or
			// "" if exec or reading throws. Output after the match is not read before the process
			// is destroyed.
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			while ((line = br.readLine()) != null
					&& line.contains(filter) == false) {
				Log.i("test", "line: " + line);
			}

			result = line;
			br.close();
			proc.destroy();
			Log.i("test", "result: " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getOpenUDID() {
		// Gives the literal text "null" until OpenUDID_manager reports itself initialised; kdsg
		// calls its sync in the permission callback.
		return OpenUDID_manager.isInitialized() ? OpenUDID_manager.getOpenUDID() : "null";
	}

	public static String getAppName() {
		int Height, Width;
		Width = kdsg.instance.getWindowManager().getDefaultDisplay().getWidth();           //获取屏幕宽高
		Height = kdsg.instance.getWindowManager().getDefaultDisplay().getHeight();
		if (kdsg.instance.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)		     //是否是强制竖屏，如果是调换上列数据高宽
		{
			// XOR swap of Width and Height without a temporary, applied when the activity requests
			// portrait orientation.
			Width = Width ^ Height;
			Height = Width ^ Height;
			Width = Width ^ Height;
		}

		String s = "";

		if(Width >= 1280 && Height >= 800)
        {
			s += "KDSG_ANDR1280x800";
        }
        else if(Width >= 1280 && Height >= 720)
        {
			s += "KDSG_ANDR1280x720";
        }
        else if(Width >= 960 && Height >= 640) //屏幕缩放
        {
            // Example: 1024x768 reaches here; t = ceil(1024/768*640) = ceil(853.3) = 854, which is
            // below 960, so the 800x480 label is chosen. A 1136x640 screen gives t of about 1136
            // and the 960x640 label.
            int t = (int)Math.ceil(((float)Width) / ((float)Height) * 640);
            if(t >= 960)
				s += "KDSG_ANDR960x640";
            else
				s += "KDSG_ANDR800x480";
        }
        else if(Width >= 960 && Height >= 540)
			s += "KDSG_ANDR960x540";
        else if(Width >= 800 && Height >= 480)
			s += "KDSG_ANDR800x480";
        else//比较老的设备
			s += "KDSG_ANDR800x480";

		s += "_XIAOMI"; //小米
		
		return s;
	}

	/**
	 * Returns Build.BRAND, held in the variable named model, or "" when READ_PHONE_STATE is not
	 * granted or the brand is null.
	 */
	public static String getPhoneInfo() {
		TelephonyManager Tel;
		Tel = (TelephonyManager) kdsg.instance.getSystemService(Context.TELEPHONY_SERVICE);	 
		String model = Build.BRAND;//设备的品牌
		String product = Build.MODEL;//设备型号
		String imei = "";
		String imsi = "";
		String operator = "";
		String line1Number = "";

		if (ActivityCompat.checkSelfPermission(kdsg.instance.getBaseContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		imei = Tel.getDeviceId();

		if (ActivityCompat.checkSelfPermission(kdsg.instance.getBaseContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		imsi = Tel.getSubscriberId();
		line1Number = Tel.getLine1Number();//电话号码
		operator = Tel.getSimOperatorName();//运营商名字

		if(model == null)
			return "";
		return model;
	}


	public static int getAppPlatformType()
	{
		return 243;
	}
}
