package com.dorvalia.churchill.util;

import android.content.Context;

import java.util.Hashtable;

// PLACEHOLDER
public class CodecsManager {
	public CodecsManager(Context context) {}
	public Hashtable<String, Integer> getPriorities() { return new Hashtable<String, Integer>(); }
}
