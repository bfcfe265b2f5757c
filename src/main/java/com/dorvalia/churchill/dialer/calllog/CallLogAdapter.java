/*
 * Binds an array of call-log entries to list rows, one inflated row per visible entry. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag, picks a direction icon from the
 * entry's type, shows a cached display name, a formatted date and a formatted duration.
 */
package com.dorvalia.churchill.dialer.calllog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.calllog.model.LogEntry;
import com.dorvalia.churchill.persistence.ViewHolder;
import com.dorvalia.churchill.util.MessageUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CallLogAdapter extends BaseAdapter {

	public LayoutInflater theInflater;
	public LogEntry[] items;

	/**
	 * Each adapter has its own formatter, so all rows share one pattern: a call at 14:05 renders
	 * as minutes-precision text, with no seconds.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public CallLogAdapter(LayoutInflater inflater, LogEntry[] logArray) {
		items = logArray;
		theInflater = inflater;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogEntry entry = (LogEntry) getItem(position);
		ViewHolder holder = null;

		// A row is inflated only when the list has none to recycle; its view lookups and the three
		// platform call icons are then kept in the holder so a reused row skips them.
		if (convertView == null) {
			convertView = theInflater.inflate(R.layout.single_calllog_row, null);
			holder = new ViewHolder();
			holder.logIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.incomingIcon = convertView.getResources().getDrawable(android.R.drawable.sym_call_incoming);
			holder.outgoingIcon = convertView.getResources().getDrawable(android.R.drawable.sym_call_outgoing);
			holder.missedIcon = convertView.getResources().getDrawable(android.R.drawable.sym_call_missed);
			holder.number = (TextView) convertView.findViewById(R.id.log_number);
			holder.date = (TextView) convertView.findViewById(R.id.log_date);
			holder.duration = (TextView) convertView.findViewById(R.id.log_duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The type is matched against "IN", "OUT" and "MISSED" exactly; any other value leaves
		// whatever icon the entry already held.
		if (entry.getLogType().equals("IN")) {
			entry.setIcon(holder.incomingIcon);
		}

		if (entry.getLogType().equals("OUT")) {
			entry.setIcon(holder.outgoingIcon);
		}

		if (entry.getLogType().equals("MISSED")) {
			entry.setIcon(holder.missedIcon);
		}

		holder.logIcon.setImageDrawable(entry.getIcon());

		if (holder.number != null) {
			// The name lookup is stored on the entry itself, so it runs at most once per entry for
			// as long as this array is kept.
			if (entry.nameCache == null) {
				entry.nameCache = MessageUtils.overwriteWithUserName(entry.getLogNumber());
			}
			holder.number.setText(entry.nameCache);
		}

		if (holder.date != null) {
			holder.date.setText(dateFormat.format(entry.getLogDate()));
		}

		if (holder.duration != null) {
			String time = entry.getLogDuration();
			// An empty duration is shown as empty text; any other value must parse as a long, e.g.
			// "75" is passed on as 75 to the elapsed-time formatter, and a non-numeric value
			// throws NumberFormatException.
			if (!time.equals("")) {
				long lTime = Long.parseLong(time);
				time = MessageUtils.formatElapsedTime(lTime);
			}

			holder.duration.setText(time);
		}

		return convertView;
	}
}
