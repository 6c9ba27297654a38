/*
 * Stand-in for iovation's device-print SDK (an outside fraud-check service that is not rebuilt
 * here): ioBegin answers a print computed from this device's id and build.
 */
package com.iovation.mobile.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DevicePrint {

	public static String ioBegin(Context context) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
				+ "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
		try {
			StringBuilder print = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(device.getBytes())) {
				print.append(String.format("%02x", b));
			}
			return print.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
