/*
 * Shows a list menu built from the more_items string array and opens a separate activity for each
 * of the first four rows: messages, callback, rate check and settings. The inner adapter inflates
 * one row view per array entry up front and returns those same views on every request, so a row's
 * position equals its index in the array. The call key is consumed without action, and the back
 * key returns false without reaching the default key handling.
 */
package com.dorvalia.churchill.dialer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.callback.gui.Callback;
import com.dorvalia.churchill.dialer.sms.MessagesView;

import java.util.LinkedList;

public class MoreView extends ListActivity{
	
	/**
	 * Matched against the clicked row's position; rows follow the order of more_items, so that
	 * array's first four entries must be in this order.
	 */
	private final int LIST_SMS_ID = 0;
	private final int LIST_CALLBACK_ID = 1;
	private final int LIST_CHECK_RATE_ID = 2;
	private final int LIST_SETTINGS_ID = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			String [] moreItems = getResources().getStringArray(R.array.more_items);
			ListAdapter adapter = new MoreViewAdapter(getWindow().getLayoutInflater(), moreItems);
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.more_menu);
			setListAdapter(adapter);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		switch (position) {
			case LIST_SMS_ID:
				startActivity(MessagesView.class);
				break;
			case LIST_CALLBACK_ID:
				startActivity(Callback.class);
				break;
			case LIST_CHECK_RATE_ID:
				startActivity(CheckRate.class);
				break;
			case LIST_SETTINGS_ID:
				startActivity(Settings.class);
				break;
			// Rows past the fourth open nothing.
			default:
				break;
		}
	}
	
	/**
	 * Helper used by the click handler: wraps the target activity class in an explicit intent and
	 * starts it.
	 */
	private void startActivity(Class<?> theClass) {
		Intent intent = new Intent(this, theClass);
		startActivity(intent);
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_CALL:
				return true;
			case KeyEvent.KEYCODE_BACK:
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	};
	
	class MoreViewAdapter extends BaseAdapter {
		public String[] items;
		public LayoutInflater theInflater;
		public LinkedList<View> singleViews;
		
		public MoreViewAdapter(LayoutInflater inflater, String[] theItems) {
			items = theItems;
			theInflater = inflater;
			singleViews = new LinkedList<View>();
			singleViews.clear();
			
			// Builds one row per array entry, so getCount always equals the array length.
			for (int i=0; i<items.length; i++) {
				addItemView(items[i], i);
			}
		}
		
		private void addItemView(String moreItem, int position) {
			View singleMoreTab = theInflater.inflate(R.layout.single_more_row, null);
			TextView textView = (TextView) singleMoreTab.findViewById(R.id.text);
			if (textView != null) {
				textView.setText(moreItem);
			}
			singleViews.addLast(singleMoreTab);
		}

		public int getCount() {
			return singleViews.size();
		}

		public Object getItem(int position) {
			return items[position];
		}

		public long getItemId(int index) {
			return 0; 
		}

		/**
		 * The recycled view argument is ignored; each position always gets the row built for it in
		 * the constructor.
		 */
		public View getView(int index, View view, ViewGroup parent) {
			return singleViews.get(index);
		}
	}
}
