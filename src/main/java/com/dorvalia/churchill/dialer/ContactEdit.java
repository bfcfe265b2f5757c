/*
 * Edits a contact's SIP number and login and hands the other details to the contacts app through
 * an insert or edit intent. onCreate reads an optional "_id" extra. Without it the contact is new,
 * so the insert screen opens at once, and on success the repository's last id becomes mId before
 * the contact is loaded. A number passed as DIALOG_EXTRA is copied into the SIP field after each
 * load. Done saves the two fields and returns RESULT_OK; revert returns RESULT_CANCELED without
 * saving.
 */
package com.dorvalia.churchill.dialer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.persistence.ContactsRepository;

public class ContactEdit extends Activity {
	
    /**
     * Request codes that tell onActivityResult which screen is returning.
     */
    private static final int REQUEST_INSERT = 0;
    private static final int REQUEST_EDIT = 1;

	private static final int MENU_DONE_ID = Menu.FIRST;
	private static final int MENU_REVERT_ID = Menu.FIRST + 1;

	private Long mId;
	
	private Button mDetailsButton;
	
	private Button mDoneButton;
	
	private Button mRevertButton;
	
	private TextView mNameView;
	
	private EditText mSipNumberEdit;
	
	private EditText mSipLoginEdit;
	
	private ImageView mContactImageView;
	
	private Contact mContact;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_edit);
        // Buttons and views must be found before loadContact and setNumberIfExists write into
        // them.
        initButtons();
        initViews();
        loadId();

        if (isNewContact()) {
        	// A blank Contact is kept so mContact is not null while the insert screen is open.
        	mContact = new Contact();
        	editDetails();
        } else {
        	loadContact();
        }
        
        // Runs after loading, so a passed number replaces the stored SIP number shown in the
        // field.
        setNumberIfExists();
    }
    
    /**
     * Launches the contact insert or edit activity.
     */
    private void editDetails() {
        if (isNewContact()) {
        	Intent intent = new Intent(Intent.ACTION_INSERT, 
        							ContactsRepository.getInstance().getContactsContentUri());
        	startActivityForResult(intent, REQUEST_INSERT);
        } else {
	        // Builds the row URI by appending mId to the contacts URI; for example, id 42 gives
	        // the contacts URI ending in /42.
	        final Uri uri = ContentUris.withAppendedId(
	        			ContactsRepository.getInstance().getContactsContentUri(), mId);
	        final Intent intent = new Intent(Intent.ACTION_EDIT, uri);
	        startActivityForResult(intent, REQUEST_EDIT);
        }
    }

    private void setNumberIfExists() {
    	Intent intent = getIntent();
    	
        String number = intent.getStringExtra(ContactDialog.DIALOG_EXTRA);
        
        // The field is changed only when a number was passed; otherwise the loaded value stays.
        if (number != null)
        	mSipNumberEdit.setText(number);
	}

	private boolean isNewContact() {
        return mId == null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_DONE_ID, 0, R.string.confirm_done_button)
				.setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MENU_REVERT_ID, 0, R.string.confirm_revert_button)
				.setIcon(android.R.drawable.ic_menu_revert);

		return result;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case MENU_DONE_ID:
			onDone();
			result = true;
			break;

		case MENU_REVERT_ID:
			onRevert();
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
        
        if (resultCode == Activity.RESULT_OK) {
            // The insert result gives no id here, so the repository's last id is taken as the new
            // contact's id.
            if (requestCode == REQUEST_INSERT)
            	mId = ContactsRepository.getInstance().getLastId();

            // Reloads after either a successful insert or edit, then applies the passed number
            // again because loadContact has just reset the SIP field.
            loadContact();
            setNumberIfExists();
        } else if (requestCode == REQUEST_INSERT)
            finish();
    }
    
    private void initButtons() {
		mDetailsButton = (Button) findViewById(R.id.contact_edit_details_button);
		mDetailsButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				editDetails();
			}
		});
		
		mDoneButton = (Button) findViewById(R.id.confirm_done_button);
		mDoneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onDone();
			}
		});
		
		mRevertButton = (Button) findViewById(R.id.confirm_revert_button);
		mRevertButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onRevert();
			}
		});
	}
    
    private void initViews() {
    	mNameView = (TextView) findViewById(R.id.contact_edit_name);
		mSipNumberEdit = (EditText) findViewById(R.id.contact_edit_number_edit);
		mSipLoginEdit = (EditText) findViewById(R.id.contact_edit_login_edit);
		mContactImageView = (ImageView) findViewById(R.id.contact_edit_image);
    }
    
    private void onDone() {
    	saveContact();
    	setResult(RESULT_OK);
    	finish();
    }
    
    private void onRevert() {
    	setResult(RESULT_CANCELED);
    	finish();
    }
    
    private void loadId() {
        /* Get any information put in the bundle */
        Bundle extras = getIntent().getExtras();
        // Without the "_id" key mId stays null, so the contact is a new one.
        if (extras != null && extras.containsKey("_id")) {
            // Once set, mId is non-null, so isNewContact returns false and editDetails opens the
            // edit screen instead of insert.
            mId = extras.getLong("_id");
        }
    }
    
    private void loadContact() {
    	// mId must already be set; for a new contact this runs only after onActivityResult has
    	// assigned it.
    	mContact = ContactsRepository.getInstance().fetch(mId);
    	
    	mNameView.setText(mContact.getName());
    	mSipNumberEdit.setText(mContact.getSipNumber());
    	mSipLoginEdit.setText(mContact.getSipLogin());
    	loadImage();
    }
    
    private void saveContact() {
    	// Only these two fields are copied onto mContact; its other fields keep their loaded
    	// values.
    	mContact.setSipNumber(mSipNumberEdit.getText().toString());
    	mContact.setSipLogin(mSipLoginEdit.getText().toString());	
    	
    	ContactsRepository.getInstance().save(mContact);
    }
    
	private void loadImage() {
		Bitmap image = mContact.getImage();
		// With no image, the view keeps whatever the layout gave it.
		if (image != null) {
			mContactImageView.setImageBitmap(image);
		}
	}
    
}
