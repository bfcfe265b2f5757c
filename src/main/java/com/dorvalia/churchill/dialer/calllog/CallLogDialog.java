/*
 * Offers four actions on one call-log entry: call back, start a text conversation, add the number
 * as a contact, or delete the entry. Every action ends by cancelling the dialog, so any cancel
 * listener the owner attaches learns that the list may have changed. The Call hardware key works
 * like the call button.
 */
package com.dorvalia.churchill.dialer.calllog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.Calling;
import com.dorvalia.churchill.dialer.ContactEdit;
import com.dorvalia.churchill.dialer.calllog.dao.ICallLogDao;
import com.dorvalia.churchill.dialer.calllog.dao.impl.CallLogDaoImpl;
import com.dorvalia.churchill.dialer.calllog.model.LogEntry;
import com.dorvalia.churchill.dialer.sms.NewConversationView;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.persistence.ContactsRepository;

public class CallLogDialog extends Dialog {

	/**
	 * Used only by the delete button, which removes the entry's row in the call-log store by its
	 * id.
	 */
	private ICallLogDao callLogDao = new CallLogDaoImpl();
	private LogEntry logEntry;
	/**
	 * Inside the anonymous click listeners 'this' is the listener, so this field is how they reach
	 * the dialog to cancel it.
	 */
	private Dialog dialogInstance = this;

	public static final String DIALOG_EXTRA = "DIALOG_EXTRA";

	/**
	 * @param context
	 */
	public CallLogDialog(Context context, LogEntry entry) {
		super(context);
		logEntry = entry;

		// The layout must be set before the buttons are looked up below; each button is wired only
		// if the layout contains it.
		setContentView(R.layout.calllog_dialog);

		setTitle(getContext().getResources().getString(R.string.call_log_dialog));

		Button callB = (Button) findViewById(R.id.call_b);
		Button sendB = (Button) findViewById(R.id.sms_b);
		Button addB = (Button) findViewById(R.id.add_b);
		Button deleteB = (Button) findViewById(R.id.delete_b);

		if (callB != null) {
			callB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Calling.makeCall(getContext(), getLogEntry().getLogNumber());
					// cancel rather than dismiss, so the owner's cancel listener runs after the
					// call starts.
					dialogInstance.cancel();
				}
			});
		}

		if (sendB != null) {
			sendB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), NewConversationView.class);
					// The new conversation screen receives the number under the
					// "DestinationNumber" extra.
					intent.putExtra("DestinationNumber", getLogEntry().getLogNumber());
					getContext().startActivity(intent);
					dialogInstance.cancel();
				}
			});
		}

		if (addB != null) {
			// If the number in the call log entry is already stored in
			// the address book then this button is disabled.
			Contact contact = ContactsRepository.getInstance().fetch(getLogEntry().getLogNumber());
			// A contact found for the number but with no SIP number still leaves the button
			// enabled.
			if (contact != null && contact.getSipNumber() != null) {
				addB.setEnabled(false);
			}

			addB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ContactEdit.class);
					// The contact editor gets the number under DIALOG_EXTRA, the key published by
					// this class.
					intent.putExtra(DIALOG_EXTRA, getLogEntry().getLogNumber());
					getContext().startActivity(intent);
					dialogInstance.cancel();
				}
			});
		}

		if (deleteB != null) {
			deleteB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The entry is removed from the store only; the owner is expected to reload
					// the list when the cancel follows.
					callLogDao.removeLogEntry(getLogEntry().getLogId());
					dialogInstance.cancel();
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;

		// The Call key dials the entry and consumes the event; every other key gets the dialog's
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			Calling.makeCall(getContext(), getLogEntry().getLogNumber());
			dialogInstance.cancel();
			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}

		return retVal;
	}

	/**
	 * @param logEntry
	 *            the logEntry to set
	 */
	public void setLogEntry(LogEntry logEntry) {
		this.logEntry = logEntry;
	}

	/**
	 * @return the logEntry
	 */
	public LogEntry getLogEntry() {
		return logEntry;
	}

}
