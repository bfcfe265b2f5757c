/*
 * Runs the in-call screen for SIP calls. It binds to IPJSIPService, and once the binding arrives
 * it builds a CallsManager from the launching intent and shows that manager's active call.
 * Call-state broadcasts from the service update the CallsManager. After each one, updateScreen
 * either redraws the active call through setState or, when no calls remain, shows a disconnected
 * state and finishes after mCloseDelay. Later intents reach the same CallsManager through
 * onNewIntent, and mWaitingForBlindTransfer tells it whether the intent completes a transfer.
 */
package com.dorvalia.churchill.dialer;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.callmanager.CallManager;
import com.dorvalia.churchill.dialer.callmanager.CallsManager;
import com.dorvalia.churchill.dialer.callslist.CallsList;
import com.dorvalia.churchill.dialer.callstate.Callstate;
import com.dorvalia.churchill.dialer.callstate.DisconnectedCallstate;
import com.dorvalia.churchill.persistence.AndroidContentHelper;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.persistence.DatabaseHelper;
import com.dorvalia.churchill.service.IPJSIPService;
import com.dorvalia.churchill.util.NotificationHelper;
import com.dorvalia.churchill.util.RegstateHelper;
import com.dorvalia.churchill.util.SettingsManager;
import com.dorvalia.churchill.util.SiplinkCommand;
import com.dorvalia.churchill.util.SoundManager;
import com.dorvalia.churchill.util.VersionManager;

public class Calling extends Activity {
	
	public static final String EXTRA_CALL_IDS = "EXTRA_CALL_IDS";
	public static final String ACTION_RESUME = "com.dorvalia.churchill.RESUME";
	public static final String EXTRA_NUMBER = "EXTRA_NUMBER";
	
	private static final String TAG = "Calling";
	private static final String CALLING_KEYGUARD_LOCK = "CALLING_KEYGUARD_LOCK";
	
	/**
	 * Static, so every instance shares it. It is set true at the end of onCreate and false at the
	 * end of onDestroy, and isRunning reads it.
	 */
	private static boolean mRunning = false;
	
	/**
	 * Remembers whether the previous state was in a call, so setState enables in-call audio mode
	 * only when entering a call, not on every redraw of an in-call state.
	 */
	private boolean mIsInCall = false;
	private boolean mSpeakerphone = false;
	/**
	 * Keeps the chronometer base from being reset, so only the first CONFIRMED broadcast starts
	 * the timer and later confirmations leave the running time alone.
	 */
	private boolean mTimerStarted = false;
	/**
	 * Set by the transfer button before switching to Main. The next intent seen by onNewIntent is
	 * passed to CallsManager with this flag, and the flag is then cleared whether or not that
	 * intent had extras.
	 */
	private boolean mWaitingForBlindTransfer = false;
	/**
	 * Milliseconds the disconnected screen stays up before finish, so 3500 keeps it for three and
	 * a half seconds.
	 */
	private int mCloseDelay = 3500;
	/**
	 * Read from the service in init. While true, setState keeps the invite button hidden whatever
	 * the call state says.
	 */
	private boolean mIsTunnelEnabled = false;
	
	private SoundManager mSoundManager;
	private NotificationHelper mNotificationHelper;
	private AudioManager mAudioManager;
	private Vibrator mVibrator;
	private SettingsManager mSettingsManager;
	private CallsManager mCallsManager;
	private CallManager mCallManager;
	private Contact mContact;
	private Callstate mCallstate;
	private IPJSIPService mService;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	
	private ImageView mContactImage;
	private TextView mContactView;
	private TextView mInfoView;
	private Chronometer mTimer;
	private LinearLayout mCostLayout;
	private TextView mCostView;
	private ImageButton mAcceptButton;
	private ImageButton mEndButton;
	private ImageButton mInviteButton;
	private ImageButton mTransferButton;
	private ImageButton mCallsButton;
	private ImageButton mDialpadButton;
	private ToggleButton mSpeakerToggle;
	private ToggleButton mMuteToggle;
	private ToggleButton mHoldToggle;
	private DtmfPadView mDtmfPad;
	private SlidingDrawer mDrawer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AndroidContentHelper.init(getApplicationContext());
		DatabaseHelper.init(getApplicationContext());
		
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		// Binding is asynchronous and init only runs in onServiceConnected. Until then mService
		// and mCallsManager are null, which is why onNewIntent and onDestroy test them.
		bindService(new Intent(IPJSIPService.class.getName()), mConn, Context.BIND_AUTO_CREATE);
		registerReceiver(mSiplinkCommandReceiver, new IntentFilter("com.dorvalia.churchill.SIPLINK_COMMAND_RECEIVED"));
		// This receiver only accepts CALL broadcasts from senders holding CALL_PHONE, and it turns
		// them into calls through makeCall.
		registerReceiver(mCallRequestReceiver, new IntentFilter("android.intent.action.CALL"), android.Manifest.permission.CALL_PHONE, null);
		
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mSettingsManager = new SettingsManager(this);
		
		setContentView(R.layout.calling);
		initViews();
		initButtons();
		
		setPersistent(true);
		showNotification();
		
		mSoundManager = new SoundManager(this);
		
		// The keyguard stays disabled for the life of the activity and is re-enabled in onDestroy,
		// so the call screen can appear over a locked device.
		initKeyguardLock();
		mKeyguardLock.disableKeyguard();
		
		mRunning = true;
	}
	
	/**
	 * Called from onServiceConnected, so mService is set here. The tunnel flag must be read before
	 * the first setState, which uses it to hide the invite button. A RemoteException leaves the
	 * flag false.
	 */
	private void init() {
		try {
			mIsTunnelEnabled = mService.isTunnelEnabled();
		} catch (RemoteException e) {}
		mCallsManager = new CallsManager(this, mService, mTimer);
		// The first intent is added with blind transfer false, because no transfer can be pending
		// before the screen exists.
		mCallsManager.addIntent(getIntent(), false);
		showActiveCall();
	}
	
	private void showActiveCall() {
		// Points mCallManager at the manager's active call. setContactInfo must run before
		// setState, because setState draws the picture from the mContact it loads.
		mCallManager = mCallsManager.getActiveCall();
		setContactInfo();
		setState(mCallManager.getCallState());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
        // Intents that arrive before the service connects are dropped, since mCallsManager is
        // still null. Intents without extras only clear the pending-transfer flag.
        if (mCallsManager != null) {
            if (intent.getExtras() != null) {
            	mCallsManager.addIntent(intent, mWaitingForBlindTransfer);
            	updateScreen();
            }
            mWaitingForBlindTransfer = false;
        }
	}
	
	/**
	 * Posts a notification that opens Main. updateScreen hides it once the last call ends, and
	 * onDestroy hides it again.
	 */
	private void showNotification() {
		Intent callingIntent = new Intent(this, Main.class);
		callingIntent.setFlags(
			Intent.FLAG_ACTIVITY_NEW_TASK | 
			Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
		);
		mNotificationHelper = new NotificationHelper(
			this,
			R.layout.calling,
			R.drawable.icon,
			R.string.calling_notification_ticker,
			callingIntent
		);
		mNotificationHelper.show(
			getText(R.string.calling_notification_title).toString(),
			getText(R.string.calling_notification_text).toString()
		);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Ends any remaining calls, releases the keyguard, receivers and binding, and turns off
		// speaker and in-call audio. mCallstateReceiver is unregistered only while mService is
		// set, because onServiceConnected registers it and onServiceDisconnected both unregisters
		// it and nulls mService.
		mNotificationHelper.hide();
		mKeyguardLock.reenableKeyguard();
		if (mCallsManager != null) mCallsManager.endAllCalls();
		if (mService != null) unregisterReceiver(mCallstateReceiver);
		unregisterReceiver(mCallRequestReceiver);
		unregisterReceiver(mSiplinkCommandReceiver);
		unbindService(mConn);
		
		mSoundManager.setSpeakerphoneOn(false);
		mSoundManager.disableInCallMode();
		
		mRunning = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// On devices that VersionManager reports as Galaxy S, volume keys change the
				// voice-call stream directly and send the new level to the service as a
				// percentage. For example, level 3 of a maximum of 5 sends 3 * 100 / 5 = 60;
				// multiplying before dividing avoids integer truncation to 0.
				if (VersionManager.isGalaxyS()) {
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					try {
						mService.adjustVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 100 /
							mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
					} catch (RemoteException e) {}
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (VersionManager.isGalaxyS()) {
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					try {
						mService.adjustVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 100 /
							mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
					} catch (RemoteException e) {}
					return true;
				}
				break;
			default:
				break;
		}
		
		// All other keys go first to the active CallManager, with default handling as the fallback
		// when it declines or no call is shown yet.
		return (mCallManager != null && mCallManager.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the screen only once the call is disconnected. Otherwise the task moves to
		// the background and the call continues.
		if (mCallstate instanceof DisconnectedCallstate) {
			finish();
		} else {
			moveTaskToBack(true);
		}
	}
	
	public static void makeCall(Context context, String number) {
		// An outgoing call needs a registered account, and a null or empty number shows an error
		// toast instead. The intent uses an implicit action, and REORDER_TO_FRONT brings a running
		// instance forward instead of starting another.
		if (!RegstateHelper.getIsRegistered()) {
			RegstateHelper.showErrorToast(context);
		} else if (number != null && !number.equals("")) {
			Intent intent = new Intent("com.dorvalia.churchill.OUTGOING_CALL");
			intent.putExtra(EXTRA_NUMBER, number);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, R.string.empty_number_error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sends an action plus call ids to this activity. With REORDER_TO_FRONT, a running instance
	 * receives it through onNewIntent and hands it to CallsManager.
	 */
	public static void callAction(Context context, String action, int[] callIds) {
		Intent intent = new Intent(context, Calling.class);
		intent.setAction(action);
		intent.putExtra(EXTRA_CALL_IDS, callIds);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	public static void selectActiveCall(Context context, int callId) {
		Intent intent = new Intent(context, Calling.class);
		intent.setAction("com.dorvalia.churchill.SELECT_ACTIVE_CALL");
		intent.putExtra("EXTRA_CALL_ID", callId);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	/**
	 * A null state is ignored. Otherwise the previous state is shut down before it is replaced,
	 * and the buttons, info text and colour are all redrawn from the new state.
	 */
	protected void setState(Callstate callstate) {
		if (callstate == null) return;
		
		if (mCallstate != null) mCallstate.shutdown();
		mCallstate = callstate;
		
		// In-call audio mode is turned on once per entry into a call, and skipped while
		// mSpeakerphone is set. Leaving the call clears mIsInCall, so the next call turns it on
		// again.
		if (!mIsInCall && callstate.isInCall()) {
			if (!mSpeakerphone) {
				mSoundManager.enableInCallMode();
			}
			mIsInCall = true;
		} else if (!callstate.isInCall()) {
			mIsInCall = false;
		}
		
		setContactImage();
		
		mTimer.setVisibility(callstate.getTimerVisibility());
		mAcceptButton.setVisibility(callstate.getAcceptButtonVisibility());
		mEndButton.setVisibility(callstate.getEndButtonVisibility());
		int othersVisibility = callstate.getOtherButtonsVisibility();
		// Invite follows the other buttons' visibility unless tunnelling is on, in which case it
		// stays GONE.
		mInviteButton.setVisibility(mIsTunnelEnabled ? View.GONE : othersVisibility);
		mTransferButton.setVisibility(othersVisibility);
		mDialpadButton.setVisibility(othersVisibility);
		// The hold toggle shows the inverse of the call's active flag, so a call that is not
		// active appears checked as held.
		mHoldToggle.setChecked(!mCallManager.getIsActive());
		
		mInfoView.setText(callstate.getInfo());
		// getColor turns the state's colour resource id into a colour value, used for both the
		// info text and the timer.
		int color = getResources().getColor(callstate.getColor());
		mInfoView.setTextColor(color);
		mTimer.setTextColor(color);
	}
	
	private void setContactInfo() {
		// Shows the contact's name when a contact was found, and otherwise the raw number of the
		// call.
		mContact = mCallManager.getContact();
		if (mContact != null) {
			mContactView.setText(mContact.getName());
		} else {
			mContactView.setText(mCallManager.getNumber());
		}
	}
	
	/**
	 * Uses the placeholder image both when no contact exists and when the contact has no picture.
	 */
	private void setContactImage() {
		if (mContact != null) {
			Bitmap image = mContact.getImage();
			if (image != null) {
				mContactImage.setImageBitmap(image);
				return;
			}
		}
		mContactImage.setImageResource(R.drawable.calling_unknown_image);
	}
	
	private void initViews() {
		mContactImage = (ImageView) findViewById(R.id.calling_image);
		mContactView = (TextView) findViewById(R.id.calling_contact);
		mInfoView = (TextView) findViewById(R.id.calling_info);
		mTimer = (Chronometer) findViewById(R.id.calling_timer);
		
		mCostLayout = (LinearLayout) findViewById(R.id.calling_cost_layout);
		mCostView = (TextView) findViewById(R.id.calling_cost);
		
		mAcceptButton = (ImageButton) findViewById(R.id.calling_acceptcall_button);
		mEndButton = (ImageButton) findViewById(R.id.calling_endcall_button);
		mInviteButton = (ImageButton) findViewById(R.id.calling_invite_button);
		mTransferButton = (ImageButton) findViewById(R.id.calling_transfer_button);
		mCallsButton = (ImageButton) findViewById(R.id.calling_calls_button);
		mDialpadButton = (ImageButton) findViewById(R.id.calling_dialpad_button);
		mSpeakerToggle = (ToggleButton) findViewById(R.id.calling_speaker_toggle);
		mMuteToggle = (ToggleButton) findViewById(R.id.calling_mute_toggle);
		mHoldToggle = (ToggleButton) findViewById(R.id.calling_hold_toggle);
		
		mDtmfPad = (DtmfPadView) findViewById(R.id.dtmf_pad);
		mDtmfPad.init(true, null);
		mDtmfPad.setOnDtmfKeyListener(new DtmfPadView.OnDtmfKeyListener() {
			@Override
			public void onKey(String key) {
				if (mSettingsManager.getIsKeyVibrationEnabled()) mVibrator.vibrate(25);
				// Keypad presses vibrate for 25 ms when enabled, then send the key as DTMF on the
				// call shown on screen.
				mCallManager.sendDtmf(key);
			}
		});
		mDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
	}
	
	private void initButtons() {
		mEndButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				// Ends the call shown on screen. updateScreen then either switches to the next
				// active call or starts closing if none remain.
				mCallsManager.endCall(mCallManager.getCallId());
				updateScreen();
			}
		});
		
		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				mCallManager.acceptCall();
			}
		});
		
		mInviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				// Switches to Main with an invite hint while this activity keeps running, so the
				// user can choose another number to add.
				Main.setSpecialInfo(R.string.special_info_invite);
				hide();
			}
		});
		
		mTransferButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				// The flag is set before switching to Main, so the number the user picks there
				// comes back through onNewIntent marked as a blind-transfer target.
				mWaitingForBlindTransfer = true;
				Main.setSpecialInfo(R.string.special_info_transfer);
				hide();
			}
		});
		
		mCallsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				Intent intent = new Intent(Calling.this, CallsList.class);
				// Gives the calls list activity the current list taken from CallsManager when the
				// button is pressed.
				intent.putExtra("EXTRA_CALLS_LIST", mCallsManager.getCallsList());
				startActivity(intent);
			}
		});
		
		mDialpadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				mDrawer.animateToggle();
			}
		});
		
		mSpeakerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSoundManager.setSpeakerphoneOn(isChecked);
			}
		});
		
		mMuteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// Mute presses before the service connects are ignored, and remote failures
					// are swallowed.
					if (mService != null) mService.setMuted(isChecked);
				} catch (RemoteException e) {}
			}
		});
		
		mHoldToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCallManager.setHold(isChecked);
			}
		});
	}
	
	private void vibrate() {
		if (mSettingsManager.getIsKeyVibrationEnabled()) mVibrator.vibrate(25);
	}
	
	private void initKeyguardLock() {
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mKeyguardLock = km.newKeyguardLock(CALLING_KEYGUARD_LOCK);
	}
	
	/**
	 * With calls left, this switches the display when the active call changed and otherwise only
	 * redraws its state. Calls shows only with more than one call and Transfer only with exactly
	 * one, so two calls show Calls and hide Transfer. With none left, it shows the disconnected
	 * state, hides the notification, switches Main to tab index 2 and finishes after mCloseDelay.
	 */
	private void updateScreen() {
		if (mCallsManager.getCallsCount() > 0) {
			if (mCallManager.getCallId() != mCallsManager.getActiveCall().getCallId()) {
				showActiveCall();
			} else {
				setState(mCallManager.getCallState());
			}
			int n = mCallsManager.getCallsCount();
			mCallsButton.setVisibility(n > 1 ? View.VISIBLE : View.GONE);
			mTransferButton.setVisibility(n == 1 ? View.VISIBLE : View.GONE);
		} else {
			setDisconnectedState();
			mNotificationHelper.hide();
			if (Main.mTabHost != null) Main.mTabHost.setCurrentTab(2);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, mCloseDelay);
		}
	}
	
	private void setDisconnectedState() {
		// A failed stopMedia is only logged. The timer still stops and the disconnected state is
		// still shown.
		try {
			if (mService != null) mService.stopMedia();
		} catch (RemoteException e) {
			Log.e(TAG, "Cannot stop media: remote exception");
		}
		mTimer.stop();
		setState(new DisconnectedCallstate());
	}
	
	private void hide() {
		// Brings Main to the front without finishing this activity, so the calls keep running
		// behind it.
		Intent intent = new Intent(this, Main.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	public static boolean isRunning() {
		return mRunning;
	}
	
	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			unregisterReceiver(mCallstateReceiver);
			mService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// init runs before the call-state receiver is registered, so no broadcast can reach a
			// null mCallsManager. Then the current voice-call volume is sent as a percentage, as
			// in onKeyDown.
			mService = IPJSIPService.Stub.asInterface(service);
			Calling.this.init();
			registerReceiver(mCallstateReceiver, new IntentFilter("com.dorvalia.churchill.CALLSTATE_CHANGED"));
			try {
				mService.adjustVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 100 /
					mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
			} catch (RemoteException e) {}
		}
	};
	
	private BroadcastReceiver mCallstateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The state is stored on its call before any other step. A disconnect then removes the
			// call, and a confirmation starts the shared timer the first time only, then tells
			// CallsManager. Every broadcast ends with updateScreen.
			Bundle extras = intent.getExtras();
			int callId = extras.getInt("EXTRA_CALL_ID");
			int callstateId = extras.getInt("EXTRA_CALLSTATE");
			int status = extras.getInt("EXTRA_STATUS");
			
			Callstate callstate = Callstate.createCallstate(callstateId, status);
			mCallsManager.setCallState(callId, callstate);
			
			if (callstateId == Callstate.DISCONNECTED) {
				mCallsManager.endCall(callId);
			} else if (callstateId == Callstate.CONFIRMED) {
				if (!mTimerStarted) {
					mTimer.setBase(SystemClock.elapsedRealtime());
					mTimer.start();
					mTimerStarted = true;
				}
				mCallsManager.onCallConfirmed(callId);
			}
			
			updateScreen();
		}
	};
	
	private BroadcastReceiver mSiplinkCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cost row stays hidden until a command parses as CALL_COST. It then shows that
			// command's info, and later costs replace the text.
			String commands = intent.getStringExtra("EXTRA_COMMAND");
			SiplinkCommand command =
				SiplinkCommand.parse(commands, SiplinkCommand.SiplinkCommandType.CALL_COST);
			if (command != null) {
				mCostView.setText(command.getInfo());
				mCostLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private BroadcastReceiver mCallRequestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The CALL intent's data URI is passed to makeCall unchanged, as its string form.
			Calling.makeCall(context, intent.getData().toString());
		}
	};
}
