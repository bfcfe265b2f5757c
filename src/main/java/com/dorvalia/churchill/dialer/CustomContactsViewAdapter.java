/*
 * Supplies the rows of the contact list. The constructors load ids and names into two parallel
 * vectors from the repository, with or without a filter, and keep the count the repository
 * returns. Each row shows a name and wires three actions by contact id. Tapping the row calls the
 * contact, or returns its SIP number when the host was started with ACTION_PICK; the send button
 * opens an SMS conversation, and the preview button opens ContactView. A number of "More" sends
 * the choice to MoreNumbersDialog.
 */
package com.dorvalia.churchill.dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.sms.NewConversationView;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.persistence.ContactsRepository;
import com.dorvalia.churchill.persistence.ViewHolder;

import java.util.Vector;

public class CustomContactsViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Vector<Long> mContactIDs;
	private Vector<String> mContactNames;
	
	/**
	 * Count returned by fetchIDsAndNames; getCount reports it, so it must not exceed the size of
	 * either vector.
	 */
	private int mContactsCount;

	public CustomContactsViewAdapter(LayoutInflater theInflater, Resources res) {
		super();

		mInflater = theInflater;
		mContactIDs = new Vector<Long>();
		mContactNames = new Vector<String>();
		
		// The repository fills both vectors in place; index i of mContactIDs and index i of
		// mContactNames belong to the same contact.
		mContactsCount = ContactsRepository.getInstance().
							fetchIDsAndNames(mContactIDs, mContactNames);
	}

	public CustomContactsViewAdapter(LayoutInflater theInflater, 
						    Resources res, String filter) {
		super();

		mInflater = theInflater;
		mContactIDs = new Vector<Long>();
		mContactNames = new Vector<String>();
		
		mContactsCount = ContactsRepository.getInstance().
							fetchIDsAndNames(mContactIDs, mContactNames, filter);
	}
	
	private void sendSms(long id) {
		// The intent is built first but started only when the contact resolves to a single number.
		Intent intent = new Intent(mInflater.getContext(),
										NewConversationView.class);
		
        Contact contact = ContactsRepository.getInstance().fetch(id);      
        String number = contact.getSingleNumber();
        
        // Three outcomes: null shows a toast, "More" opens the number chooser, and any other value
        // goes straight to NewConversationView.
        if (number == null)
        	warnUser();
        else if (number.equals("More")) {
        	handleMoreNumbers(id, MoreNumbersDialog.ACTION_SMS);
        } else {
        	intent.putExtra("DestinationNumber", number);
        	
        	mInflater.getContext().startActivity(intent);       
        } 
		
	}
	
	private void warnUser() {
		Toast.makeText(mInflater.getContext(),
				   "No number to use!", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Passes the contact id and the action type, so MoreNumbersDialog knows whether to call or
	 * text the number chosen.
	 */
	private void handleMoreNumbers(long id, int actionType) {
		Intent intent = new Intent(mInflater.getContext(), 
										MoreNumbersDialog.class);
		
		intent.putExtra("CONTACT_EXTRA", id);		
		intent.putExtra("ACTION_EXTRA", actionType);
		
		mInflater.getContext().startActivity(intent);
	}
	
	private void viewContact(long id) {
		Intent intent = new Intent(mInflater.getContext(),
				ContactView.class);

		intent.putExtra("_id", id);

		mInflater.getContext().startActivity(intent);
	}
	
	public int getCount() {
		return mContactsCount;
	}

	public Object getItem(int index) {
		return mContactNames.get(index);
	}

	public long getItemId(int position) {
		// Row ids are the contact ids, so getView reads them back by position.
		return mContactIDs.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// All three listeners are set again on every call, so a recycled row always acts on the
		// contact now at its position.
		final long id = getItemId(position);
		ViewHolder holder;
		
		// A new row is inflated and its subviews are cached in a ViewHolder tag; a recycled row
		// reuses the holder from its tag.
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.single_contacts_view_row, null);
 
            holder = new ViewHolder();
             
            holder.numberDescLabel = (TextView) convertView.findViewById(R.id.sender_address);
            holder.sendBtn = (ImageView) convertView.findViewById(R.id.sendBtn);
            holder.previewBtn =  (ImageView) convertView.findViewById(R.id.previewBtn);
             
            convertView.setTag(holder);
		} else 
			holder = (ViewHolder) convertView.getTag();
		
		holder.sendBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sendSms(id);				
			}
		});
		
		holder.previewBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				viewContact(id);				
			}
		});
		
		holder.numberDescLabel.setText(mContactNames.get(position));

		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Contact contact = ContactsRepository.getInstance().fetch(id);      
		        String number = contact.getSingleNumber();
		        // The inflater's context is cast to Activity, so this adapter needs an inflater
		        // obtained from an activity, as Contacts provides.
		        Activity host = (Activity) mInflater.getContext();
		        
		        // Started with ACTION_PICK (the callback screen), the row returns its SIP number.
		        if (Intent.ACTION_PICK.equals(host.getIntent().getAction())) {
		        	// Returns the SIP number rather than getSingleNumber's result, then closes the
		        	// picking screen.
		        	host.setResult(Activity.RESULT_OK, new Intent().putExtra("sip_number", contact.getSipNumber()));
		        	host.finish();
		        } else if (number == null)
		        	warnUser();
		        else if (number.equals("More")) {
		        	handleMoreNumbers(id, MoreNumbersDialog.ACTION_CALL);
		        } else
		        	Calling.makeCall(mInflater.getContext(), number);		      
			}
		});

		// Makes the whole row clickable and focusable, with the menu item background for its
		// pressed and focused states.
		convertView.setClickable(true);
		convertView.setFocusable(true);
		convertView.setBackgroundResource(android.R.drawable.menuitem_background);		

		return convertView;
	}

}
