/*
 * Shows the total incoming and outgoing call durations read from the call-log store, formatted as
 * elapsed time. The totals are read once, when the dialog is built; a touch outside the dialog
 * cancels it.
 */
package com.dorvalia.churchill.dialer.calllog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.calllog.dao.ICallLogDao;
import com.dorvalia.churchill.dialer.calllog.dao.impl.CallLogDaoImpl;
import com.dorvalia.churchill.dialer.calllog.exceptions.CallLogException;
import com.dorvalia.churchill.util.MessageUtils;

public class CallStatsDialog extends Dialog {

	private static final String TAG = "CallStatsDialog";

	private ICallLogDao callLogDao = new CallLogDaoImpl();

	public CallStatsDialog(Context context) {
		super(context);

		setTitle(getContext().getResources().getString(R.string.call_stats));
		// The content view is set before setTotalDurations, which looks up its text fields.
		setContentView(R.layout.call_stats_dialog);
		setCanceledOnTouchOutside(true);

		setTotalDurations();
	}

	private void setTotalDurations() {
		try {
			// The totals are summed by the store for the exact type strings "IN" and "OUT"; missed
			// calls are not shown.
			Long incomingDur = callLogDao.getTotalDurationByCallType("IN");
			Long outgoingDur = callLogDao.getTotalDurationByCallType("OUT");

			TextView incomingView = (TextView) findViewById(R.id.incoming_stat_field);
			TextView outgoingView = (TextView) findViewById(R.id.outgoing_stat_field);

			incomingView.setText(MessageUtils.formatElapsedTime(incomingDur));
			outgoingView.setText(MessageUtils.formatElapsedTime(outgoingDur));

		} catch (CallLogException e) {
			// On failure only a log line is written and the fields keep the text from the layout.
			Log.e(TAG, "Cannot set call statistics: CallLogException");
		}
	}
}
