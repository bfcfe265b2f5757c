/*
 * Lists the call log and lets the user act on it. The entries are reloaded from the store into a
 * fresh adapter on create, on resume, after delete-all and whenever the entry dialog is cancelled.
 * Tapping a row opens an action dialog for that entry; the options menu opens a statistics dialog
 * or clears the log. Both dialogs are built before showDialog is called, and onCreateDialog only
 * hands back the prebuilt instance.
 */
package com.dorvalia.churchill.dialer.calllog;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.Calling;
import com.dorvalia.churchill.dialer.calllog.dao.ICallLogDao;
import com.dorvalia.churchill.dialer.calllog.dao.impl.CallLogDaoImpl;
import com.dorvalia.churchill.dialer.calllog.exceptions.CallLogException;
import com.dorvalia.churchill.dialer.calllog.model.LogEntry;

public class CallLogView extends ListActivity {

	private static final int STAT_MENU_ID = 1;
	private static final int DELETE_MENU_ID = 2;

	private static final int ACTION_DIALOG_ID = 0;
	private static final int STATS_DIALOG_ID = 1;

	private ListAdapter callLogAdapter;
	/**
	 * Must stay the same array the current adapter shows, because rows and the Call key index into
	 * it by position.
	 */
	private LogEntry[] callLogArr;
	private CallLogDialog callLogDialog;
	private CallStatsDialog statsDialog;

	private ICallLogDao callLogDao;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.calllog_view);

		callLogDao = new CallLogDaoImpl();

		updateView();
	}

	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// A new dialog is built for every tap so it carries the tapped entry; showDialog then
		// returns it through onCreateDialog.
		callLogDialog = new CallLogDialog(this, callLogArr[position]);

		showDialog(ACTION_DIALOG_ID);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;

		// Back is not passed to the superclass and is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			retVal = false;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			// The selected position comes from keypad or trackball focus; with no selection it is
			// INVALID_POSITION and nothing is dialled, but the key is still consumed.
			int pos = getListView().getSelectedItemPosition();
			if (pos != ListView.INVALID_POSITION) {
				Calling.makeCall(this, callLogArr[pos].getLogNumber());
			}
			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}

		return retVal;
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		// Listeners are attached to whichever dialogs exist, not only the one for this id; closing
		// the action dialog also reloads the list so a deleted entry disappears.
		if (callLogDialog != null) {
			callLogDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					updateView();
					// Removing the dialog drops the activity's cached copy for this id, so the
					// next showDialog calls onCreateDialog again and shows the newly built dialog
					// instead of the first one.
					removeDialog(id);
				}
			});
		}

		if (statsDialog != null) {
			statsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					removeDialog(id);
				}
			});
		}

		switch (id) {
		case ACTION_DIALOG_ID:
			dialog = callLogDialog;
			break;

		case STATS_DIALOG_ID:
			dialog = statsDialog;
			break;
		}

		return dialog;
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, STAT_MENU_ID, 0, getResources().getString(R.string.call_stats)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, DELETE_MENU_ID, 0, getResources().getString(R.string.delete_logs)).setIcon(android.R.drawable.ic_menu_delete);

		return result;
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case STAT_MENU_ID:
			// Built fresh on each selection so the totals are read from the store at that moment.
			statsDialog = new CallStatsDialog(this);
			showDialog(STATS_DIALOG_ID);
			break;

		case DELETE_MENU_ID:
			// The list is rebuilt right after clearing so it shows no entries.
			removeAllEntries();
			updateView();
			break;

		}
		return true;
	}

	/**
	 * Removes all the entries in the call logs.
	 */
	private void removeAllEntries() {
		callLogDao.removeAllEntries();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}

	private void updateView() {
		callLogArr = loadCallLogs();
		addAdapter();
	}

	private void addAdapter() {
		// A new adapter is set each time rather than notifying the old one, because the entry
		// array itself is replaced.
		callLogAdapter = new CallLogAdapter(getWindow().getLayoutInflater(), callLogArr);
		setListAdapter(callLogAdapter);
	}

	private LogEntry[] loadCallLogs() {
		LogEntry[] logs = null;

		try {
			// On CallLogException the fallback is an empty array, so the adapter sees zero rows.
			logs = callLogDao.getLogEntries();
		} catch (CallLogException e) {
			// If we cannot retrieve any call logs we just return an
			// empty array.
			logs = new LogEntry[0];
		}

		return logs;
	}

}
