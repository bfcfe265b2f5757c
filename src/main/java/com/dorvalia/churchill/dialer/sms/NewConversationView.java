/*
 * Shows the conversation with one number and sends new SMS to it. The number comes from the
 * DestinationNumber extra (Message.DEST_NUMBER) or is typed in. Showing a conversation marks its
 * messages read; a sent SMS goes out through the SIP service and is kept in the Outbox.
 */
package com.dorvalia.churchill.dialer.sms;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.sms.dao.SmsDao;
import com.dorvalia.churchill.dialer.sms.exceptions.SmsException;
import com.dorvalia.churchill.dialer.sms.model.Message;
import com.dorvalia.churchill.service.IPJSIPService;
import com.dorvalia.churchill.util.RegstateHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewConversationView extends Activity {

	private static final String TAG = "NewConversationView";

	/**
	 * Null until the binding completes, and again after the service disconnects; send checks it
	 * before each use.
	 */
	private IPJSIPService mService;
	private SmsDao mSmsDao;

	private EditText mNumberEdit;
	private EditText mTextEdit;
	private ListView mMessagesList;

	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the AIDL proxy, whose calls may throw RemoteException.
			mService = IPJSIPService.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The binding is asynchronous. Until onServiceConnected runs, send shows the
		// not-registered toast instead of sending.
		bindService(new Intent(IPJSIPService.class.getName()), mConn, Context.BIND_AUTO_CREATE);
		setContentView(R.layout.new_conversation_view);
		mSmsDao = new SmsDao();

		mNumberEdit = (EditText) findViewById(R.id.msg_address);
		mTextEdit = (EditText) findViewById(R.id.edit);
		mMessagesList = (ListView) findViewById(R.id.conversationMsgs);

		String number = getIntent().getStringExtra(Message.DEST_NUMBER);
		// A number passed in the extra prefills the field. Without it, the list stays empty until
		// a number is typed and the screen resumes or a message is sent, since only those reload
		// the conversation.
		if (number != null) {
			mNumberEdit.setText(number);
		}

		findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume also shows messages that arrived while the screen was in the
		// background, and marks them read.
		showConversation();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(mConn);
		super.onDestroy();
	}

	private String getNumber() {
		// Trimmed, so a number made only of spaces counts as empty and surrounding spaces never
		// reach the service or the store.
		return mNumberEdit.getText().toString().trim();
	}

	/**
	 * Sends the typed text to the number; nothing happens while either is empty.
	 */
	private void send() {
		String number = getNumber();
		String body = mTextEdit.getText().toString();
		// Only the number is trimmed; a body made only of spaces is still sent.
		if (number.length() == 0 || body.length() == 0) {
			return;
		}
		// Needs both the last reported registration state and a live binding. If either is
		// missing, a toast is shown and the typed text stays in the field.
		if (!RegstateHelper.getIsRegistered() || mService == null) {
			RegstateHelper.showErrorToast(this);
			return;
		}
		try {
			mService.sendSMS(body, number);
		} catch (RemoteException e) {
			Log.e(TAG, "Cannot send sms: remote exception");
			return;
		}
		// Stored only after the service call returned, as read and in the Outbox, so the adapter
		// puts it on the right. The time is the local time of sending.
		mSmsDao.saveMessage(new Message(null, number, body, Message.MESSAGE_READ,
				Message.MESSAGE_OUTBOX, new Date()));
		mTextEdit.setText("");
		// The field is cleared, then the conversation is reloaded oldest first, so the new message
		// appears at the end.
		showConversation();
	}

	/**
	 * Shows the messages with the number, oldest first, and marks them read.
	 */
	private void showConversation() {
		// Starts empty, so a blank number or a failed load shows an empty list instead of the
		// previous one.
		Message[] messages = new Message[0];
		String number = getNumber();
		if (number.length() > 0) {
			// Marking read comes before loading, so the loaded messages already carry the read
			// status.
			mSmsDao.markRead(number);
			try {
				messages = mSmsDao.getMessages(number);
			} catch (SmsException e) {
				Log.e(TAG, "Cannot load the conversation");
			}
		}
		mMessagesList.setAdapter(new MessageAdapter(getLayoutInflater(), messages));
	}

	/**
	 * One row per message, with its time and text; sent messages lean right, received ones left.
	 */
	static class MessageAdapter extends BaseAdapter {

		/**
		 * Minute precision only; seconds stored by the DAO are not shown.
		 */
		private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		private LayoutInflater mInflater;
		private Message[] mItems;

		MessageAdapter(LayoutInflater inflater, Message[] messages) {
			mInflater = inflater;
			mItems = messages;
		}

		public int getCount() {
			return mItems.length;
		}

		public Object getItem(int position) {
			return mItems[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.single_sms_row, null);
			}
			Message message = mItems[position];
			// Outbox messages lean right and any other folder leans left. For example, an Inbox
			// message gives Gravity.LEFT to both its time and its text.
			int gravity = Message.MESSAGE_OUTBOX.equals(message.getMsgFolder()) ? Gravity.RIGHT : Gravity.LEFT;
			TextView time = (TextView) convertView.findViewById(R.id.time_arrived);
			TextView text = (TextView) convertView.findViewById(R.id.message_txt);
			time.setText(dateFormat.format(message.getMsgTimeSent()));
			time.setGravity(gravity);
			text.setText(message.getBody());
			text.setGravity(gravity);
			return convertView;
		}
	}
}
