package com.dorvalia.churchill.dialer;

import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.Vector;

// PLACEHOLDER
public class MoreNumbersAdapter extends ArrayAdapter<String> {
	public MoreNumbersAdapter(LayoutInflater inflater, Vector<String> labels, Vector<String> numbers) {
		super(inflater.getContext(), android.R.layout.simple_list_item_1, numbers);
	}
}
