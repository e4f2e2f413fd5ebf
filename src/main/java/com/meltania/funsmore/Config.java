package com.meltania.funsmore;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * The installed version, as the package manager has it, and the update server's address.
 */
public class Config {
	/** The update server: it serves UPDATE_VERJSON and the apk that this file names. */
	public static String UPDATE_SERVER = "http://localhost:8080/";
	/**
	 * Fetched relative to UPDATE_SERVER.
	 */
	public static final String UPDATE_VERJSON = "ver.json";

	public static int getVerCode(Context context) {
		// Stays -1 when the package manager does not know this package.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
		}
		return verCode;
	}

	public static String getVerName(Context context) {
		// Stays empty when the package manager does not know this package.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}
		return verName;
	}
}
