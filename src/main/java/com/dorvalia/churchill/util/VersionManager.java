package com.dorvalia.churchill.util;

// PLACEHOLDER
public class VersionManager {
	public static boolean isAndroid2() { return true; }
	public static boolean isGalaxyS() { return false; }
}
