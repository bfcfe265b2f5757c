/*
 * Static holder for the application Context, set by init and used by the repositories to reach the
 * ContentResolver. init must run before getContentResolver.
 */
package com.dorvalia.churchill.persistence;

import android.content.ContentResolver;
import android.content.Context;
import android.view.View;

import java.util.LinkedList;

public class AndroidContentHelper {

	private static Context mContext;
	
	public static LinkedList<View> messageViews;
	
	public static Context getContext() {
		return mContext;
	}

	public static void init(Context context) {
		mContext = context;
	}

	public static ContentResolver getContentResolver() {
		return mContext.getContentResolver();
	}

}
