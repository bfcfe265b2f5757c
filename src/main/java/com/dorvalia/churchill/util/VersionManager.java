package com.dorvalia.churchill.util;

import android.os.Build;

public class VersionManager {
	/** Android 2.0 (API 5) or later. */
	public static boolean isAndroid2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	/** The Samsung Galaxy S and its carrier variants, whose call volume keys need help. */
	public static boolean isGalaxyS() {
		String model = Build.MODEL;
		return model != null && (model.startsWith("GT-I9000") || model.equals("SGH-T959")
				|| model.equals("SGH-I897") || model.equals("SCH-I500"));
	}
}
