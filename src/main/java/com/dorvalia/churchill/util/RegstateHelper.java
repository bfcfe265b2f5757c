package com.dorvalia.churchill.util;

import android.content.Context;
import android.widget.TextView;

// PLACEHOLDER
public class RegstateHelper {
	public static TextView mServerStatusView;
	public static TextView mAccStateView;
	public static boolean isOk(int regstate) { return regstate == 200; }
	public static boolean getIsRegistered() { return false; }
	public static String getAccountState() { return "unknown"; }
	public static void setAccountState(String s) {}
	public static void showErrorMessage(Context c, int regstate) {}
	public static void showErrorToast(Context c) {}
}
