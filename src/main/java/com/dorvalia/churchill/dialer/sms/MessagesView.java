/*
 * Lists the SMS conversations, one row per number with the latest message's preview and time, the
 * ones holding unread messages marked. The list is reloaded from the store on resume; tapping a
 * row opens that conversation, the options menu writes a new SMS or deletes all conversations.
 */
package com.dorvalia.churchill.dialer.sms;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.sms.dao.SmsDao;
import com.dorvalia.churchill.dialer.sms.exceptions.SmsException;
import com.dorvalia.churchill.dialer.sms.model.Message;
import com.dorvalia.churchill.dialer.sms.model.SmsThread;
import com.dorvalia.churchill.util.MessageUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class MessagesView extends ListActivity {

	/**
	 * Item ids for the options menu, matched again in onOptionsItemSelected. They only need to
	 * differ from each other within group 0.
	 */
	private static final int COMPOSE_MENU_ID = 1;
	private static final int DELETE_MENU_ID = 2;

	/**
	 * The threads last loaded by updateView. List positions index into this array, so it is
	 * replaced together with the adapter.
	 */
	private SmsThread[] mThreads;
	private SmsDao mSmsDao;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.messages_view);
		mSmsDao = new SmsDao();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows messages sent, received or marked read while another
		// screen was in front, such as after returning from a conversation.
		updateView();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, NewConversationView.class);
		// Opens the conversation with the tapped thread's number. The conversation screen reads it
		// from the same extra key and marks that conversation read.
		intent.putExtra(Message.DEST_NUMBER, mThreads[position].getNumber());
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The two items are added after the superclass has filled the menu, and its result is
		// returned unchanged.
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, COMPOSE_MENU_ID, 0, R.string.compose_sms).setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, DELETE_MENU_ID, 0, R.string.delete_threads).setIcon(android.R.drawable.ic_menu_delete);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case COMPOSE_MENU_ID:
			// Without the number extra, the conversation screen opens with an empty number field
			// to be typed in.
			startActivity(new Intent(this, NewConversationView.class));
			break;
		case DELETE_MENU_ID:
			// Deletes every row of the messages table, not only the listed threads, then reloads
			// so the list shows empty.
			mSmsDao.removeAllMessages();
			updateView();
			break;
		}
		// Returns true even for an unknown id, so no item is handed on to the superclass.
		return true;
	}

	private void updateView() {
		try {
			mThreads = mSmsDao.getThreads();
		} catch (SmsException e) {
			// A failed query shows an empty list rather than keeping the threads loaded before.
			mThreads = new SmsThread[0];
		}
		// Each time a new adapter is made over the same array as mThreads, so clicked positions
		// and shown rows stay aligned.
		setListAdapter(new SmsThreadAdapter(getLayoutInflater(), mThreads));
	}

	/**
	 * One row per thread: the contact's name or the number, the latest message's preview and time,
	 * and an icon telling whether the thread holds unread messages.
	 */
	static class SmsThreadAdapter extends BaseAdapter {

		/**
		 * Minute precision only; seconds stored with the message are not shown.
		 */
		private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		private LayoutInflater mInflater;
		private SmsThread[] mItems;

		SmsThreadAdapter(LayoutInflater inflater, SmsThread[] threads) {
			mInflater = inflater;
			mItems = threads;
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
				convertView = mInflater.inflate(R.layout.single_sms_thread_row, null);
			}
			// A recycled row is refilled in full: icon, name or number, preview and time are all
			// set for each position.
			SmsThread thread = mItems[position];
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(
					thread.containsNewMsg() ? R.drawable.new_sms : R.drawable.read_sms);
			((TextView) convertView.findViewById(R.id.msg_address)).setText(
					MessageUtils.overwriteWithUserName(thread.getNumber()));
			((TextView) convertView.findViewById(R.id.msg_thumbnail)).setText(thread.getMessageThumbnail());
			((TextView) convertView.findViewById(R.id.time_sent)).setText(
					dateFormat.format(thread.getTheLatestMsg()));
			return convertView;
		}
	}
}
