/*
 * A list dialog for one contact. It collects the contact's non-empty SIP login, SIP number,
 * mobile, home, work and other numbers into two parallel vectors and shows them through
 * MoreNumbersAdapter. On selection it either calls the number or opens a new SMS conversation with
 * it, as ACTION_EXTRA chooses, and it finishes after any selection.
 */
package com.dorvalia.churchill.dialer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.sms.NewConversationView;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.persistence.ContactsRepository;

import java.util.Vector;

/**
 * Activity representing dialog for selecting available contact number.
 * 
 * Requires proper intents attached i.e.
 * 		int actionType = ACTION_CALL; or ACTION_SMS;	
 * 		getIntent().putExtra(MoreNumbersDialog.ACTION_EXTRA, actionType);
 * 		getIntent().putExtra(MoreNumbersDialog.CONTACT_EXTRA, long contact_id);
 */
public class MoreNumbersDialog extends ListActivity {
	
	public static final String ACTION_EXTRA = "ACTION_EXTRA";
	public static final String CONTACT_EXTRA = "CONTACT_EXTRA";
	public static final int ACTION_CALL = 0;
	public static final int ACTION_SMS = 1;	

	private int actionType;	
	/**
	 * numLabels and numbers grow together, so the same index gives a label and its number.
	 */
	private Vector<String> numLabels;
	private Vector<String> numbers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window w = getWindow();		
		// The left-icon feature has to be requested before setContentView, and its drawable is set
		// afterwards.
		w.requestFeature(Window.FEATURE_LEFT_ICON);		
		setContentView(R.layout.more_numbers_dialog);
		
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
				R.drawable.ic_launcher_phone);
		
		// A missing action extra gives -1, which matches neither case in onListItemClick; a
		// missing contact id gives -1 as the lookup id.
		actionType = getIntent().getIntExtra(ACTION_EXTRA, -1);
		long id = getIntent().getLongExtra(CONTACT_EXTRA, -1);
		
		Contact contact = 
			ContactsRepository.getInstance().fetch(id);
		// With no contact, the default title is kept and setNumberLists adds nothing, which leaves
		// the list empty.
		if(contact != null)
			setTitle(getResources().getString(R.string.contact_more_numbers));
		
		numLabels = new Vector<String>();
		numbers = new Vector<String>();
		
		setNumberLists(contact);
		setListAdapter(new MoreNumbersAdapter(getLayoutInflater(), numLabels, numbers));
	}
	
	private void setNumberLists(Contact contact) {
		
		if(contact != null) {
			
			// Entries are added in a fixed order and blanks are skipped. For a contact with only
			// mobile and work numbers, position 0 is Mobile and position 1 is Work.
			if(contact.getSipLogin() != null 
					&& !contact.getSipLogin().equals("")) {
				
				numLabels.add("Sip Login:");
				numbers.add(contact.getSipLogin());
			}
			
			if(contact.getSipNumber() != null 
					&& !contact.getSipNumber().equals("")) {
				
				numLabels.add("Sip Number:");
				numbers.add(contact.getSipNumber());			
			}
			
			if(contact.getMobileNumber() != null 
					&& !contact.getMobileNumber().equals("")) {
				
				numLabels.add("Mobile:");
				numbers.add(contact.getMobileNumber());
			}
			
			if(contact.getHomeNumber() != null 
				&& !contact.getHomeNumber().equals("")) {
				numLabels.add("Home:");
				numbers.add(contact.getHomeNumber());						
			}
	
			if(contact.getWorkNumber() != null 
					&& !contact.getWorkNumber().equals("")) {
				
				numLabels.add("Work:");
				numbers.add(contact.getWorkNumber());
			}					
	
			if(contact.getOtherNumber() != null 
					&& !contact.getOtherNumber().equals("")) {				
				
				numLabels.add("Other:");
				numbers.add(contact.getOtherNumber());
			}												
		
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {				
		// The list position indexes numbers directly, which works because the adapter was given
		// the same vectors.
		switch(actionType) {
		case ACTION_CALL:
			Calling.makeCall(this, numbers.get(position));	
			break;
		case ACTION_SMS:
			Intent intent = new Intent(this, NewConversationView.class);
			intent.putExtra("DestinationNumber", numbers.get(position));
			startActivity(intent);
			break;
		}
		// This runs for every action type, including an unknown one, so the dialog closes after
		// any pick.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key is consumed and ignored here; all other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			
			// do nothing
			
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
}
