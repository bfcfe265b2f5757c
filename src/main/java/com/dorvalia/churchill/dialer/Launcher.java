/*
 * Entry activity that constructs a SettingsManager, starts Main and finishes itself so that it
 * stays off the back stack.
 */
package com.dorvalia.churchill.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvalia.churchill.util.SettingsManager;

public class Launcher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new SettingsManager(this);

		startActivity(new Intent(this, Main.class));
		finish();
	}
}
