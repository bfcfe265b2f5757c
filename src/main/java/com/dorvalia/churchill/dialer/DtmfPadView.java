/*
 * A dialpad view. init wires the twelve digit, star and hash buttons so that each appends its
 * character to the number field, optionally plays a tone and vibrates, and notifies an
 * OnDtmfKeyListener. It also wires voicemail, backspace and call buttons, which are hidden when
 * inCall is true. All button handlers share the number field and the settings-driven feedback.
 * init must run after the layout's children exist, because every lookup uses findViewById, and
 * getNumber returns whatever the field holds at that moment.
 */
package com.dorvalia.churchill.dialer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.util.SettingsManager;

import java.util.HashMap;
import java.util.Map;

public class DtmfPadView extends LinearLayout {
	
	/**
	 * Pairs the character a button appends with the raw sound resource played for it.
	 */
	private class ButtonDescription {
		private final String mKey;
		private final int mSound;

		public int getSound() {
			return mSound;
		}

		public String getKey() {
			return mKey;
		}

		public ButtonDescription(String key, int sound) {
			mKey = key;
			mSound = sound;
		}
	};

	private Context mContext;
	private OnDtmfKeyListener mListener;
	private EditText mNumberEdit;
	private SettingsManager mSettingsManager;
	private Vibrator mVibrator;

	/**
	 * Constructor used by layout inflation; it fetches the settings and the vibrator once, for all
	 * the handlers.
	 */
	public DtmfPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSettingsManager = new SettingsManager(context);
		mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void init(boolean inCall, OnClickListener callButtonListener) {
		// Looked up first because the button handlers set up next all write to this field.
		mNumberEdit = (EditText) findViewById(R.id.dialpad_number_edit);
		initButtons();
		initVoicemail(inCall);
		initBackspace(inCall);
		initCallButton(inCall,callButtonListener);
	}
	
	/**
	 * Optional: when it is null, key presses still edit the number but no callback runs.
	 */
	public void setOnDtmfKeyListener(OnDtmfKeyListener listener) {
		mListener = listener;
	}

	public String getNumber() {
		return mNumberEdit.getText().toString();
	}

	private void initButtons() {
		// Map iteration order does not matter, because each button is wired on its own.
		HashMap<Integer, ButtonDescription> buttonsMap = getButtonsMap();
		for (Map.Entry<Integer, ButtonDescription> button : buttonsMap.entrySet()) {
			initButton(button.getKey(), button.getValue());
		}
	}

	private void initButton(Integer id, final ButtonDescription description) {
		Button button = (Button) findViewById(id);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press appends its key; for example, pressing 1 then # turns an empty field
				// into "1#". The same key string is what the listener receives.
				mNumberEdit.append(description.getKey());
				if (mSettingsManager.getAreKeyTonesEnabled()) {
					playSound(description.getSound());
				}
				if (mSettingsManager.getIsKeyVibrationEnabled()) {
					mVibrator.vibrate(25);
				}
				if (mListener != null) {
					mListener.onKey(description.getKey());
				}
			}
		});
	}
	
	private void initVoicemail(boolean inCall) {
		ImageButton voicemailButton = (ImageButton) findViewById(R.id.dial_btn_voice);
		if (inCall) {
			voicemailButton.setVisibility(View.GONE);
		} else {
			voicemailButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSettingsManager.getIsKeyVibrationEnabled()) {
						mVibrator.vibrate(25);
					}
					String voiceNumber = mSettingsManager.getVoiceNumber();
					// An empty stored voicemail number only shows a toast. Otherwise the number is
					// put in the field and called directly, without going through the call
					// button's listener.
					if (voiceNumber.length() == 0) {
						Toast.makeText(mContext,
								R.string.empty_voice_number_error,
								Toast.LENGTH_LONG).show();
					} else {
						mNumberEdit.setText(voiceNumber);
						Calling.makeCall(mContext, voiceNumber);
					}
				}
			});
		}
	}

	private void initBackspace(boolean inCall) {
		ImageButton backspaceButton = (ImageButton) findViewById(R.id.dial_btn_c);
		if (inCall) {
			backspaceButton.setVisibility(View.GONE);
		} else {
			backspaceButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSettingsManager.getIsKeyVibrationEnabled()) {
						mVibrator.vibrate(25);
					}
					String number = mNumberEdit.getText().toString();
					// Guards the substring call, which would throw on an empty string; for "123"
					// the result is "12".
					if (number.length() == 0) {
						return;
					}

					String numberStripped = number.substring(0,
							number.length() - 1);
					mNumberEdit.setText(numberStripped);
				}
			});

			backspaceButton.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (mSettingsManager.getIsKeyVibrationEnabled()) {
						mVibrator.vibrate(25);
					}
					mNumberEdit.setText("");
					// Returning true consumes the long press, so no regular click follows to
					// remove another character.
					return true;

				}
			});
		}
	}

	/**
	 * When inCall is true, the whole call layout is hidden and the listener is never attached.
	 */
	private void initCallButton(boolean inCall, OnClickListener listener) {
		LinearLayout callButtonLayout = (LinearLayout) findViewById(R.id.dialpad_call_layout);
		if (inCall) {
			callButtonLayout.setVisibility(View.GONE);
		} else {
			ImageButton callButton = (ImageButton) findViewById(R.id.dialpad_call_button);
			callButton.setOnClickListener(listener);
		}
	}

	private void playSound(int sound) {
		// A new player is created for every press, so rapid presses overlap; each player releases
		// itself when its sound completes.
		MediaPlayer mediaPlayer = MediaPlayer.create(mContext, sound);
		mediaPlayer.start();
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
	}

	/**
	 * Maps each button's view id to its character and tone; the map is rebuilt on every call.
	 */
	private HashMap<Integer, ButtonDescription> getButtonsMap() {
		HashMap<Integer, ButtonDescription> result = new HashMap<Integer, ButtonDescription>();
		
		result.put(R.id.dial_btn_0, new ButtonDescription("0", R.raw.btn_0));
		result.put(R.id.dial_btn_1, new ButtonDescription("1", R.raw.btn_1));
		result.put(R.id.dial_btn_2, new ButtonDescription("2", R.raw.btn_2));
		result.put(R.id.dial_btn_3, new ButtonDescription("3", R.raw.btn_3));
		result.put(R.id.dial_btn_4, new ButtonDescription("4", R.raw.btn_4));
		result.put(R.id.dial_btn_5, new ButtonDescription("5", R.raw.btn_5));
		result.put(R.id.dial_btn_6, new ButtonDescription("6", R.raw.btn_6));
		result.put(R.id.dial_btn_7, new ButtonDescription("7", R.raw.btn_7));
		result.put(R.id.dial_btn_8, new ButtonDescription("8", R.raw.btn_8));
		result.put(R.id.dial_btn_9, new ButtonDescription("9", R.raw.btn_9));
		result.put(R.id.dial_btn_ast, new ButtonDescription("*", R.raw.btn_ast));
		result.put(R.id.dial_btn_hash, new ButtonDescription("#",
				R.raw.btn_hash));

		return result;
	}
	
	/**
	 * Callback for presses on the digit, star and hash buttons only.
	 */
	public interface OnDtmfKeyListener {
		void onKey(String key);
	}
}
