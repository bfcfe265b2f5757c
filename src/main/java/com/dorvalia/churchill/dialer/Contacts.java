/*
 * Lists contacts with a search box that filters the list as the user types. Each text change
 * stores the text in mSearchFilter, or null when the box is empty, and calls fillData. fillData
 * rebuilds a CustomContactsViewAdapter from the repository, filtered or not, and picks the
 * matching empty-list message. The list is also rebuilt on start and after a RESULT_OK from
 * ContactEdit, which the menu opens to add a contact; on resume the search is cleared, and on
 * pause the keyboard is hidden.
 */
package com.dorvalia.churchill.dialer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvalia.churchill.R;

public class Contacts extends ListActivity {

	private static final int MENU_ADD_CONTACT_ID = Menu.FIRST;
	
	private TextView mEmptyMessage;
	
	private EditText mSearchBox;
	
    /**
     * Null means no filtering; onTextChanged never stores an empty string here.
     */
    private String mSearchFilter = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contacts);
        mEmptyMessage = (TextView) findViewById(R.id.contacts_empty_msg);
        
        mSearchBox = (EditText) findViewById(R.id.contact_search);
        mSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Do nothing						
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Do nothing												
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text maps to null, so fillData uses the unfiltered constructor.
				if (s.length() == 0)
					mSearchFilter = null;
				else
					mSearchFilter = s.toString();
				
				// Rebuilds the adapter, and so queries the repository again, on every text change.
				fillData();				
			}
        	
        });

        fillData();

        getListView().setItemsCanFocus(true);

        getListView().setTextFilterEnabled(true);
    }

    private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(
											  Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the search box's window token.
		imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Setting the box text fires onTextChanged, which with empty text leaves the filter null
        // and runs fillData.
        mSearchFilter = null;       
    	mSearchBox.setText(mSearchFilter);
    }
    
    @Override
    protected void onPause() {
        super.onPause();

		hideKeyboard();
    }

    @Override
    protected void onStart() {
    	// Rebuilds before the superclass call, so the list reflects changes made while the
    	// activity was stopped.
    	fillData();
    	
    	super.onStart();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_ADD_CONTACT_ID, 0, R.string.menu_add_contact)
				.setIcon(android.R.drawable.ic_menu_add);

		return result;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case MENU_ADD_CONTACT_ID:
				addContact();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == RESULT_OK) {
            fillData();
        }
    }

    /* Rebuilds the list adapter, filtered by the current search text if any */
	private void fillData() {
		CustomContactsViewAdapter adapter;
		
		if (mSearchFilter == null)
			adapter = new CustomContactsViewAdapter(getLayoutInflater(), getResources());
		else
			adapter = new CustomContactsViewAdapter(getLayoutInflater(), getResources(),
											  mSearchFilter);
		
		// Picks the no-contacts text or the no-search-results text; when the list has rows, the
		// text is left as it was.
		if (adapter.getCount() == 0){
			if (mSearchFilter == null)
				mEmptyMessage.setText(R.string.contacts_empty);
			else
				mEmptyMessage.setText(R.string.contacts_empty_search);
		}

		setListAdapter(adapter);
	}
	
    private void addContact() {
        Intent i = new Intent(this, ContactEdit.class);
        // Request code 0; onActivityResult refreshes the list on RESULT_OK.
        startActivityForResult(i, 0);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// The call key is consumed; the back key returns false without calling the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_CALL)
			result = true;
		else if (keyCode == KeyEvent.KEYCODE_BACK)
			result = false;
		else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
    
}
