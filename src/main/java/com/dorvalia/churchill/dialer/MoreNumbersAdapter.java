/*
 * Feeds a list view with a contact's phone numbers, one row per number showing its type label
 * above the number itself. The rows come from two parallel vectors given at construction.
 */
package com.dorvalia.churchill.dialer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvalia.churchill.R;

import java.util.Vector;

/**
 * Shows a contact's numbers with their type labels; position i in both vectors is the same number.
 */
public class MoreNumbersAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Vector<String> mLabels;
	/**
	 * Both vectors are kept by reference. The row count follows mNumbers, so mLabels must hold at
	 * least as many entries or getView fails for the later positions.
	 */
	private Vector<String> mNumbers;

	public MoreNumbersAdapter(LayoutInflater inflater, Vector<String> labels, Vector<String> numbers) {
		mInflater = inflater;
		mLabels = labels;
		mNumbers = numbers;
	}

	public int getCount() {
		return mNumbers.size();
	}

	public Object getItem(int position) {
		return mNumbers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and a new one is inflated only when none is handed back. Both
		// text views are overwritten on every call, so a reused row never shows an earlier number.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.single_more_numbers_row, null);

		((TextView) convertView.findViewById(R.id.phoneTypeLabel)).setText(mLabels.get(position));
		((TextView) convertView.findViewById(R.id.phoneNumber)).setText(mNumbers.get(position));

		return convertView;
	}
}
