package com.dorvalia.churchill.util;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

// PLACEHOLDER
public class SettingsManager {
	public SettingsManager(Context context) {}
	public String getServer() { return ""; }
	public String getSipPort() { return ""; }
	public int getTunnelPort() { return 0; }
	public String getUserName() { return ""; }
	public String getPassword() { return ""; }
	public String getVoiceNumber() { return ""; }
	public boolean getAreKeyTonesEnabled() { return false; }
	public boolean getIsKeyVibrationEnabled() { return false; }
	public Uri getRingtoneUri() { return null; }
	public boolean activate(String serial) throws IOException { return false; }
}
