package com.dorvalia.churchill.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.dorvalia.churchill.R;

/**
 * Shown over Main while the app starts; closes itself after a moment.
 */
public class SplashScreen extends Activity {
	private static final long SHOW_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, SHOW_TIME);
	}
}
