/*
 * Activation screen: the user types a serial, and the button passes it to
 * SettingsManager.activate. Success opens Main, while a rejected serial or a network failure shows
 * a toast and leaves the screen open. Back and call keys are consumed, so the only way off this
 * screen is a successful activation.
 */
package com.dorvalia.churchill.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.util.SettingsManager;

import java.io.IOException;

public class SerialInput extends Activity {
	
	public static final int CODE_OK = 0;
	public static final int CODE_CANCEL = 1;

	private SettingsManager mSettingsManager;
	private EditText mSerialEdit;
	private Button mContinueButton;
	
	/**
	 * The settings manager is created before the button is wired, and views are looked up only
	 * after setContentView has inflated them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettingsManager = new SettingsManager(this);

		setContentView(R.layout.serial_input);
		initViews();
		initButton();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_CALL)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	private void initViews() {
		mSerialEdit = (EditText) findViewById(R.id.serial_input_edit);
		mContinueButton = (Button) findViewById(R.id.serial_input_button);
	}
	
	private void initButton() {
		mContinueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String serial = mSerialEdit.getText().toString();
				// An empty field is ignored with no message.
				if (!serial.equals(""))
					checkSerial(serial);
			}
		});
	}
	
	private void checkSerial(String serial) {
		try {
			if (mSettingsManager.activate(serial)) {
				startActivity(new Intent(this, Main.class));
				// Finishing removes this screen, so back from Main does not return here.
				finish();
			} else {
				Toast.makeText(this, R.string.toast_serial_incorrect, Toast.LENGTH_SHORT).show();
			}
		} catch (IOException ex) {
			Toast.makeText(this, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
		}
	}
}
