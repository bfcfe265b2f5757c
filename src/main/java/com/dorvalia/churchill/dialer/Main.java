/*
 * The main tab screen. It starts the SIP and incoming-message services, binds to the SIP service,
 * initialises the database and content helpers, and hosts the dialpad, contacts, call log and more
 * tabs. Two broadcast receivers drive the status area. Registration-state changes update the
 * server state text and, on failure, schedule a delayed re-register. Command broadcasts are split
 * into SMS messages, which are rebroadcast one by one, and an account state, which is shown in its
 * own field. mService is shared by these paths and stays null until the binding connects, so every
 * use checks it first.
 */
package com.dorvalia.churchill.dialer;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.calllog.CallLogView;
import com.dorvalia.churchill.dialer.sms.controller.IncomingMessageService;
import com.dorvalia.churchill.dialer.sms.controller.SmsNotificationManager;
import com.dorvalia.churchill.dialer.sms.model.Message;
import com.dorvalia.churchill.dialer.sms.utils.SiplinkSmsParser;
import com.dorvalia.churchill.persistence.AndroidContentHelper;
import com.dorvalia.churchill.persistence.DatabaseHelper;
import com.dorvalia.churchill.service.IPJSIPService;
import com.dorvalia.churchill.util.RegstateHelper;
import com.dorvalia.churchill.util.SiplinkCommand;

import java.io.IOException;
import java.util.List;

public class Main extends TabActivity {
	private static final String TAG = "Main";

	private static final String TAB_DIALPAD = "TAB_DIALPAD";
	private static final String TAB_CONTACTS = "TAB_CONTACTS";
	private static final String TAB_CALL_LOGS = "TAB_CALL_LOGS";
	private static final String TAB_MORE = "TAB_MORE";

	/**
	 * Holds a string resource id set through setSpecialInfo; it is shown once on the next onResume
	 * and then cleared.
	 */
	private static Integer sSpecialInfo = null;
	private LinearLayout mRegstateLayout;
	private TextView mSpecialInfo;
	/**
	 * Static and public so that other classes can reach the tab host; it is assigned in initTabs.
	 */
	public static TabHost mTabHost;

	private IPJSIPService mService;

	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// mService stays null until this callback fires and goes back to null on disconnect,
			// so callers must treat null as not yet bound.
			mService = IPJSIPService.Stub.asInterface(service);
		}
	};

	private BroadcastReceiver mRegstateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int regstate = intent.getExtras().getInt(
					"EXTRA_REGSTATE");
			RegstateHelper.setRegstate(regstate);

			// Any state that RegstateHelper does not consider OK shows an error, marks the server
			// field as not registered and schedules a retry.
			if (!RegstateHelper.isOk(regstate)) {
				scheduleRegister();
				RegstateHelper.showErrorMessage(context, regstate);
				updateServerStateField(1);
			} else {
				updateServerStateField(0);
			}
		}

		// Each failure broadcast starts its own thread. Each thread waits 30 s and then registers
		// only if the account is still unregistered and the service is bound.
		private void scheduleRegister() {
			Thread registerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(30000);
						if (!RegstateHelper.getIsRegistered()
								&& mService != null) {
							mService.register();
						}
					} catch (InterruptedException e) {
						Log.w(TAG, "Thread interrupted during sleep.");
					} catch (RemoteException e) {
						Log
								.e(TAG,
										"Cannot register account: remote exception");
					}
				}
			});
			registerThread.start();
		}
	};

	private BroadcastReceiver mSiplinkCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String commands = intent
					.getStringExtra("EXTRA_COMMAND");
			// The same command string is checked for both command types independently, so either,
			// both or neither may be handled.
			SiplinkCommand smsCommand = SiplinkCommand.parse(commands,
					SiplinkCommand.SiplinkCommandType.SMS);
			if (smsCommand != null) {
				sendSmsNotification(context, smsCommand);
			}

			SiplinkCommand accStateCommand = SiplinkCommand.parse(commands,
					SiplinkCommand.SiplinkCommandType.ACCOUNT_STATE);
			if (accStateCommand != null) {
				RegstateHelper.setAccountState(accStateCommand.getInfo());
				updateAccountStateField(accStateCommand.getInfo());
			}
		}

		private void sendSmsNotification(Context context,
				SiplinkCommand smsCommand) {
			try {

				List<Message> list = SiplinkSmsParser.parseXML(smsCommand
						.getInfo());

				// Each parsed message becomes its own ACTION_INCOMING_SMS broadcast carrying the
				// sender, the body and the send time in epoch milliseconds.
				for (Message msg : list) {
					Intent intent = new Intent(
							"com.dorvalia.churchill.ACTION_INCOMING_SMS");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("EXTRA_FROM_NUMBER",
							msg.getAddress());
					intent.putExtra("EXTRA_MESSAGE", msg
							.getBody());
					intent.putExtra("EXTRA_DATE", msg
							.getMsgTimeSent().getTime());
					context.sendBroadcast(intent);
				}
			} catch (IOException e) {
				Log
						.e(TAG,
								"Cannot parse sms from SiplinkCommand: IOException");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The splash screen is skipped while a call is running.
		if (!Calling.isRunning()) {
			showSplashScreen();
		}

		startService(new Intent(IPJSIPService.class.getName()));
		startService(new Intent(this, IncomingMessageService.class));
		DatabaseHelper.init(getApplicationContext());
		AndroidContentHelper.init(getApplicationContext());
		// Both receivers are registered here and released in onDestroy, so they live as long as
		// this activity.
		registerReceiver(mRegstateReceiver, new IntentFilter(
				"com.dorvalia.churchill.REGSTATE_CHANGED"));
		registerReceiver(mSiplinkCommandReceiver, new IntentFilter(
				"com.dorvalia.churchill.SIPLINK_COMMAND_RECEIVED"));
		// Binding is asynchronous; mConn fills in mService later.
		bindService(new Intent(IPJSIPService.class.getName()), mConn,
				Context.BIND_AUTO_CREATE);
		SmsNotificationManager.create(this);

		setContentView(R.layout.main);

		initTabs();
		initViews();
	}

	private void initViews() {
		mRegstateLayout = (LinearLayout) findViewById(R.id.regstate_layout);
		mSpecialInfo = (TextView) findViewById(R.id.special_info_view);
	}

	/**
	 * While the service is not yet bound, this reschedules itself every 3.5 s on the main thread
	 * until it is, then asks the service to check for SMS.
	 */
	private void checkSms() {
		try {
			if (mService != null) {
				mService.checkSms();
			} else {
				// connection has not been established yet, try after 3.5s
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						checkSms();
					}
				}, 3500);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Cannot check sms: remote exception");
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRegstateReceiver);
		unregisterReceiver(mSiplinkCommandReceiver);
		unbindService(mConn);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the account is not registered, a register call is made only if the service is
		// already bound. On the first resume the binding may not be ready yet, in which case
		// nothing is sent here.
		if (!RegstateHelper.getIsRegistered()) {
			updateServerStateField(1);
			try {
				if (mService != null) {
					mService.register();
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Cannot register account: remote exception");
			}
		} else {
			checkSms();
			updateServerStateField(0);
			updateAccountStateField(RegstateHelper.getAccountState());
		}

		// The special info is shown once and then cleared, so a later resume shows the
		// registration layout that onStop restored.
		if (sSpecialInfo != null) {
			showSpecialInfo();
			sSpecialInfo = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restores the registration layout so that the special info does not outlast this visit.
		hideSpecialInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showSplashScreen() {
		Intent intent = new Intent(this, SplashScreen.class);
		startActivity(intent);
	}

	private void initTabs() {
		mTabHost = getTabHost();
		addTab(TAB_DIALPAD, R.string.dialpad_tab_label, R.drawable.tab_dialpad,
				new Intent(this, Dialpad.class));
		addTab(TAB_CONTACTS, R.string.contacts_tab_label,
				R.drawable.tab_contacts, new Intent(this, Contacts.class));
		addTab(TAB_CALL_LOGS, R.string.calls_tab_label, R.drawable.tab_calls,
				new Intent(this, CallLogView.class));
		addTab(TAB_MORE, R.string.more_tab_label,
				R.drawable.ic_menu_share, new Intent(this, MoreView.class));

		mTabHost.setCurrentTab(0);
	}

	private void addTab(String tag, int labelResId, int iconResId,
			Intent content) {
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
		spec.setIndicator(getString(labelResId), getResources().getDrawable(
				iconResId));
		spec.setContent(content);
		mTabHost.addTab(spec);
	}

	private void updateAccountStateField(String accountState) {
		RegstateHelper.mAccStateView = (TextView) findViewById(R.id.account_state);
		// An "unknown" state leaves the previous text as it is; any other value is shown after the
		// account-state prefix.
		if (!accountState.equals("unknown")) {
			RegstateHelper.mAccStateView
					.setText(getString(R.string.account_state_message)
							+ accountState);
		}
	}

	private void updateServerStateField(int serverState) {
		String state;

		// The view is stored in RegstateHelper's static field before its text is set.
		RegstateHelper.mServerStatusView = (TextView) findViewById(R.id.server_state);
		// 0 means registered; any other value, such as the 1 used on failure, shows not
		// registered.
		switch (serverState) {
		case 0:
			state = getResources().getString(R.string.account_registered);
			break;
		default:
			state = getResources().getString(R.string.account_not_registered);
			break;
		}
		RegstateHelper.mServerStatusView.setText(state);
	}

	private void showSpecialInfo() {
		mRegstateLayout.setVisibility(View.GONE);
		mSpecialInfo.setVisibility(View.VISIBLE);
		mSpecialInfo.setText(sSpecialInfo);
	}

	private void hideSpecialInfo() {
		mSpecialInfo.setVisibility(View.GONE);
		mRegstateLayout.setVisibility(View.VISIBLE);
	}

	public static void setSpecialInfo(int text) {
		sSpecialInfo = text;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never finishes this activity. During a call it brings the existing Calling screen
		// to the front; otherwise it moves the whole task to the background. The event is consumed
		// in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Calling.isRunning()) {
				Intent intent = new Intent(this, Calling.class).addFlags(
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else {
				moveTaskToBack(true);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
