/*
 * Builds a fixed set of row views for one contact's non-empty number fields and serves them to a
 * list. The constructor collects label and value pairs into two parallel vectors in a fixed order
 * (login, SIP, mobile, home, work, other), then inflates one row per pair up front. getView hands
 * back those prebuilt rows by position and ignores convertView, while getItem reads from the
 * numbers vector, so both lists must stay index-aligned.
 */
package com.dorvalia.churchill.dialer;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.util.MessageUtils;

import java.util.LinkedList;
import java.util.Vector;

public class ContactDetailViewAdapter extends BaseAdapter {
	public LayoutInflater theInflater;
	
	private Resources res;

	/**
	 * Initial capacity of both vectors, one slot per field retriveNumbers can add; a Vector grows
	 * past it if needed.
	 */
	private static final int NUMBER_ARR_SIZE = 6;

	/* feeder array with the views that will be displayed on screen */
	public LinkedList<View> numberViews;

	private Vector<String> numberTypes;
	private Vector<String> numbers;

	public ContactDetailViewAdapter(LayoutInflater theInflater,
			Resources res, Contact contact) {
		super();

		this.theInflater = theInflater;
		this.res = res;

		this.numberViews = new LinkedList<View>();
		numberViews.clear();

		numberTypes = new Vector<String>(NUMBER_ARR_SIZE);
		numbers = new Vector<String>(NUMBER_ARR_SIZE);

		// Fills numberTypes and numbers first, so the loop below can read both with the same index
		// i.
		retriveNumbers(contact);
		
		for (int i = 0; i < numbers.size(); i++)
			addNumberView(numberTypes.get(i), numbers.get(i));
	}

	/**
	 * Each field that is not null or empty adds one entry to both vectors together, so
	 * numberTypes[i] labels numbers[i]. Example: a contact with only a mobile and a work number
	 * yields labels [mobile, work] and two rows.
	 */
	private void retriveNumbers(Contact contact) {

		if (!MessageUtils.isNullOrEmpty(contact.getSipLogin())) {
			numberTypes.add(res.getString(R.string.contact_login_label));
			numbers.add(contact.getSipLogin());
		}

		if (!MessageUtils.isNullOrEmpty(contact.getSipNumber())) {
			numberTypes.add(res.getString(R.string.contact_number_label_sip));
			numbers.add(contact.getSipNumber());
		}

		if (!MessageUtils.isNullOrEmpty(contact.getMobileNumber())) {
			numberTypes.add(res.getString(R.string.contact_number_label_mobile));
			numbers.add(contact.getMobileNumber());
		}

		if (!MessageUtils.isNullOrEmpty(contact.getHomeNumber())) {
			numberTypes.add(res.getString(R.string.contact_number_label_home));
			numbers.add(contact.getHomeNumber());
		}

		if (!MessageUtils.isNullOrEmpty(contact.getWorkNumber())) {
			numberTypes.add(res.getString(R.string.contact_number_label_work));
			numbers.add(contact.getWorkNumber());
		}

		if (!MessageUtils.isNullOrEmpty(contact.getOtherNumber())) {
			numberTypes.add(res.getString(R.string.contact_number_label_other));
			numbers.add(contact.getOtherNumber());
		}
		
	}

	private void addNumberView(String desc, String number) {

		// Inflated with a null parent, so the row is not attached here; the ListView receives it
		// later from getView.
		View v = theInflater.inflate(
						R.layout.single_contact_row,
						null);
					
		// if there is a number - add the view
		if (number != null) {

			TextView numberDescLabel = (TextView) v.findViewById(R.id.number_desc);
			TextView numberLabel = (TextView) v.findViewById(R.id.contact_number);

			// If the layout lacks either TextView, the row is still added, only without text.
			if (numberDescLabel != null && numberLabel != null) {
				numberDescLabel.setText(desc);
				numberLabel.setText(number);
			}

			numberViews.addLast(v);
		}

	}

	public int getCount() {
		return numberViews.size();
	}

	/**
	 * Indexes numbers, not numberViews, so the two must stay aligned; setNumbers can break that.
	 */
	public Object getItem(int index) {
		return numbers.get(index);
	}

	/**
	 * Every row reports id 0, so position is the only way to tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/* this is the method that determine how the list looks - it provides a view
	 * for every line in the list
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// Returns the prebuilt row, so recycled views are never used; position must be below
		// getCount().
		return numberViews.get(position);
	}

	public void setNumbers(Vector<String> numbers) {
		this.numbers = numbers;
	}

	/**
	 * Returns the vector itself, and ContactView indexes it by list position to pick the number
	 * for the dialog.
	 */
	public Vector<String> getNumbers() {
		return numbers;
	}

}
