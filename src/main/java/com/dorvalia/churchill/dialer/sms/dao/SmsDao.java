package com.dorvalia.churchill.dialer.sms.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvalia.churchill.dialer.sms.exceptions.SmsException;
import com.dorvalia.churchill.dialer.sms.model.Message;
import com.dorvalia.churchill.dialer.sms.model.SmsThread;
import com.dorvalia.churchill.persistence.DatabaseHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Stores SMS in the messages table of the shared database; times are kept as
 * "yyyy-MM-dd HH:mm:ss" text, which sorts in time order. A conversation is all the messages with
 * one address.
 */
public class SmsDao {

	private static final String TABLE_MESSAGES = "messages";

	public static final String KEY_ID = "id";
	public static final String KEY_ADDRESS = "msgAddress";
	public static final String KEY_BODY = "body";
	public static final String KEY_STATUS = "msgStatus";
	public static final String KEY_FOLDER = "msgFolder";
	public static final String KEY_TIME_SENT = "timeSent";

	private static final String[] ALL_COLUMNS =
	{ KEY_ID, KEY_ADDRESS, KEY_BODY, KEY_STATUS, KEY_FOLDER, KEY_TIME_SENT };

	private static final String DATABASE_ERROR = "DAO exception";

	/**
	 * SimpleDateFormat is not thread-safe, so this instance must only be used by one thread at a
	 * time.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private SQLiteDatabase mDb;

	public SmsDao() {
		mDb = DatabaseHelper.getDb();
	}

	/**
	 * One thread per address, the one with the latest message first.
	 */
	public SmsThread[] getThreads() throws SmsException {
		Cursor cursor = mDb.query(TABLE_MESSAGES, new String[] { KEY_ADDRESS }, null, null,
				KEY_ADDRESS, null, "max(" + KEY_TIME_SENT + ") desc, max(" + KEY_ID + ") desc");

		if (cursor == null) {
			throw new SmsException(DATABASE_ERROR);
		}

		int counter = 0;
		SmsThread[] threads = new SmsThread[cursor.getCount()];
		while (cursor.moveToNext()) {
			threads[counter++] = new SmsThread(getMessages(cursor.getString(0)));
		}
		cursor.close();

		return threads;
	}

	/**
	 * The conversation with an address, oldest first.
	 */
	public Message[] getMessages(String address) throws SmsException {
		Cursor cursor = mDb.query(TABLE_MESSAGES, ALL_COLUMNS, KEY_ADDRESS + "=?",
				new String[] { address }, null, null, KEY_TIME_SENT + ", " + KEY_ID);

		if (cursor == null) {
			throw new SmsException(DATABASE_ERROR);
		}

		int counter = 0;
		Message[] messages = new Message[cursor.getCount()];
		while (cursor.moveToNext()) {
			messages[counter++] = loadMessage(cursor);
		}
		cursor.close();

		return messages;
	}

	private Message loadMessage(Cursor cursor) {
		Message message = new Message();
		message.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
		message.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ADDRESS)));
		message.setBody(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BODY)));
		message.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
		message.setMsgFolder(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FOLDER)));

		// A time that fails to parse is logged and left null, so the message is still returned.
		try {
			message.setMsgTimeSent(dateFormat.parse(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME_SENT))));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * Inserts a new message and writes its row id back to it; the time must not be null.
	 */
	public Message saveMessage(Message message) {
		ContentValues values = new ContentValues();
		values.put(KEY_ADDRESS, message.getAddress());
		values.put(KEY_BODY, message.getBody());
		values.put(KEY_STATUS, message.getStatus());
		values.put(KEY_FOLDER, message.getMsgFolder());
		values.put(KEY_TIME_SENT, dateFormat.format(message.getMsgTimeSent()));
		message.setId(mDb.insert(TABLE_MESSAGES, null, values));
		return message;
	}

	/**
	 * Marks the whole conversation with an address as read.
	 */
	public void markRead(String address) {
		ContentValues values = new ContentValues();
		values.put(KEY_STATUS, Message.MESSAGE_READ);
		mDb.update(TABLE_MESSAGES, values, KEY_ADDRESS + "=?", new String[] { address });
	}

	public void removeAllMessages() {
		mDb.delete(TABLE_MESSAGES, null, null);
	}
}
