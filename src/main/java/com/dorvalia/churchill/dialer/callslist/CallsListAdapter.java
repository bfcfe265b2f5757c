/*
 * Adapts an array of CallsListEntry items into list rows showing picture, name or number and
 * active or hold state, each with a checkbox. Rows are recycled through a tag-held holder whose
 * call id is refreshed on each getView, so the row click and checkbox listeners created once per
 * row act on the current entry. Checked ids are kept in the order they were checked, each change
 * reports the new count to the listener, and getCheckedCalls reads them back.
 */
package com.dorvalia.churchill.dialer.callslist;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.util.MessageUtils;

import java.util.LinkedList;
import java.util.List;

public class CallsListAdapter extends ArrayAdapter<CallsListEntry> {

	private OnCallListClickListener mClickListener;
	private LayoutInflater mLayoutInflater;

	/**
	 * Ids of the checked rows in the order they were checked; its size is the count passed to
	 * onCheckedChanged.
	 */
	private List<Integer> mCheckedCallIds;

	public CallsListAdapter(Context ctx, OnCallListClickListener clickListener, Parcelable[] calls) {
		super(ctx, R.id.calls_list_view_text, getEntries(calls));
		mClickListener = clickListener;
		mLayoutInflater = LayoutInflater.from(ctx);
		mCheckedCallIds = new LinkedList<Integer>();
	}

	/**
	 * Casts each Parcelable to CallsListEntry, so an element of any other type throws
	 * ClassCastException; calls must not be null.
	 */
	private static CallsListEntry[] getEntries(Parcelable[] calls) {
		CallsListEntry[] entries = new CallsListEntry[calls.length];
		for (int i = 0; i < calls.length; i++)
			entries[i] = (CallsListEntry) calls[i];
		return entries;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// Static data
		CallsListEntry entry = getItem(position);

		// Row layout
		ViewHolder holder;
		if (rowView == null) {
			rowView = mLayoutInflater.inflate(R.layout.calls_list_row, null);
			// The checkbox listener reads the call id from the row's holder, which each getView
			// sets, so a reused row acts on the entry it shows.
			final ViewHolder rowHolder = new ViewHolder();
			holder = rowHolder;
			holder.image = (ImageView) rowView.findViewById(R.id.calls_list_view_image);
			holder.text = (TextView) rowView.findViewById(R.id.calls_list_view_text);
			holder.state = (TextView) rowView.findViewById(R.id.calls_list_view_state);
			rowView.setTag(holder);

			// Click on row
			rowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ViewHolder h = (ViewHolder) v.getTag();
					mClickListener.onClick(h.callId);
				}
			});

			// Handle checkbox
			CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.calls_list_view_checkbox);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mCheckedCallIds.add(rowHolder.callId);
					} else {
						// The Integer cast selects remove(Object), removing the id value rather
						// than the element at that index.
						mCheckedCallIds.remove((Integer) rowHolder.callId);
					}
					mClickListener.onCheckedChanged(mCheckedCallIds.size());
				}
			});
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.callId = entry.getCallId();

		// Image
		if (entry.getImage() != null) {
			holder.image.setImageBitmap(entry.getImage());
		} else {
			holder.image.setImageResource(R.drawable.calling_unknown_image);
		}

		// Name/Number
		String textString = entry.getName();
		// Falls back to the number when the name is null or empty.
		if (MessageUtils.isNullOrEmpty(textString)) {
			textString = entry.getNumber();
		}
		holder.text.setText(textString);

		// Active-State
		if (entry.getIsActive()) {
			holder.state.setText(R.string.calls_list_state_active);
			holder.state.setTextColor(Color.parseColor("#99ff44"));
		} else {
			holder.state.setText(R.string.calls_list_state_hold);
			holder.state.setTextColor(Color.GRAY);
		}

		return rowView;
	}

	/**
	 * Copies the checked ids into a new int array in check order, for example checking 7 then 3
	 * gives [7, 3].
	 */
	public int[] getCheckedCalls() {
		int[] ids = new int[mCheckedCallIds.size()];
		int i = 0;
		for (int id : mCheckedCallIds)
			ids[i++] = id;
		return ids;
	}

	/**
	 * Implemented by the hosting screen: onClick gets the tapped row's call id, onCheckedChanged
	 * the number of checked rows.
	 */
	public interface OnCallListClickListener {
		public void onClick(int callid);

		public void onCheckedChanged(int allchecked);
	}

	private class ViewHolder {
		public int callId;
		public ImageView image;
		public TextView text;
		public TextView state;
	}
}
