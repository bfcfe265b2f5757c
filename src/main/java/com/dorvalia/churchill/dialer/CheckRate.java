/*
 * Looks up the call rate for a dialling prefix. A button press asks the bound IPJSIPService to
 * check the rate. The answer arrives later as a siplink-command broadcast, which the receiver
 * parses as a RATE command and writes into a table that stays hidden until then. The binding and
 * the receiver are set up in onCreate and released in onDestroy.
 */
package com.dorvalia.churchill.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.service.IPJSIPService;
import com.dorvalia.churchill.util.RateInfo;
import com.dorvalia.churchill.util.RegstateHelper;
import com.dorvalia.churchill.util.SiplinkCommand;

public class CheckRate extends Activity {
	
	private static final String TAG = "CheckRate";
	
	private IPJSIPService mService;
	
	private TableLayout mInfoTable;
	private TextView mDestination;
	private TextView mRate;
	private TextView mDuration;
	private EditText mPrefixEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bindService(new Intent(IPJSIPService.class.getName()), mConn, Context.BIND_AUTO_CREATE);
		registerReceiver(mSiplinkCommandReceiver, new IntentFilter("com.dorvalia.churchill.SIPLINK_COMMAND_RECEIVED"));
		
		setContentView(R.layout.check_rate);
		initViews();
		initButton();
	}
	
	private void initViews() {
		mInfoTable = (TableLayout) findViewById(R.id.check_rate_info_table);
		mDestination = (TextView) findViewById(R.id.check_rate_info_destination);
		mRate = (TextView) findViewById(R.id.check_rate_info_rate);
		mDuration = (TextView) findViewById(R.id.check_rate_info_duration);
		mPrefixEdit = (EditText) findViewById(R.id.check_rate_prefix_edit);
	}
	
	private void initButton() {
		Button checkButton = (Button) findViewById(R.id.check_rate_button);
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks registration first and shows the error toast when not registered. An
				// empty prefix does nothing, and so does a press before the service connects. A
				// remote failure is only logged.
				if (!RegstateHelper.getIsRegistered()) {
					RegstateHelper.showErrorToast(CheckRate.this);
				} else {
					String prefix = mPrefixEdit.getText().toString();
					if (prefix == null || prefix.equals("")) return;
					try {
						if (mService != null) mService.checkRate(prefix);
					} catch (RemoteException e) {
						Log.e(TAG, "Cannot check rate: remote exception");
					}
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key is consumed, so pressing it on this screen does nothing.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the receiver and the binding made in onCreate, before the activity's own
		// teardown.
		unregisterReceiver(mSiplinkCommandReceiver);
		unbindService(mConn);
		super.onDestroy();
	}
	
	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IPJSIPService.Stub.asInterface(service);
		}
	};
	
	private BroadcastReceiver mSiplinkCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String commands = intent.getStringExtra("EXTRA_COMMAND");
			SiplinkCommand command =
				SiplinkCommand.parse(commands, SiplinkCommand.SiplinkCommandType.RATE);
			// The table becomes visible only when both the command and its rate info parse. A
			// reply that fails to parse leaves earlier results as they were.
			if (command != null) {
				RateInfo info = RateInfo.buildRateInfo(command.getInfo());
				if (info != null) {
					mDestination.setText(info.getDestination());
					mRate.setText(info.getRate());
					mDuration.setText(info.getDuration());
					mInfoTable.setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
