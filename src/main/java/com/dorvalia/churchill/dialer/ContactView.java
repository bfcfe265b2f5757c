/*
 * Shows one contact read by its "_id" extra: its name, its image, and a list of its numbers built
 * by ContactDetailViewAdapter. Tapping a number builds a ContactDialog for it and shows it as a
 * managed dialog. The menu opens ContactEdit for the same id, and a RESULT_OK return reloads
 * everything from the repository.
 */
package com.dorvalia.churchill.dialer;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.persistence.ContactsRepository;

public class ContactView extends ListActivity {

	private static final int ACTION_DIALOG_ID = 0;

	private static final int MENU_EDIT_ID = Menu.FIRST;

	private ContactDialog contactDialog;

	private ContactDetailViewAdapter adapter;

	private Contact mContact;
	private TextView mName;
	private ImageView mContactImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_view);
		initViews();
		loadContact();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_EDIT_ID, 0, R.string.menu_edit_contact).setIcon(
				android.R.drawable.ic_menu_edit);

		return result;
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {

		// The list position indexes the adapter's numbers vector, which lines up with its rows.
		String number = adapter.getNumbers().elementAt(position);

		// A new dialog is built on each tap, before showDialog, so onCreateDialog can return it.
		contactDialog = new ContactDialog(this, number);

		showDialog(ACTION_DIALOG_ID);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		if (contactDialog != null) {
			contactDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					// Removing the managed dialog on cancel makes the next showDialog call
					// onCreateDialog again, so it returns the newly built dialog for the tapped
					// number instead of the first one shown.
					removeDialog(id);
				}
			});
		}

		return contactDialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case MENU_EDIT_ID:
			edit();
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
            loadContact();
        }
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// On this screen the call key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_CALL)
			result = true;
		else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	private void initViews() {
		mContactImageView = (ImageView) findViewById(R.id.contact_view_image);
		mName = (TextView) findViewById(R.id.contact_view_name);
	}

	private void loadContact() {
        // When no id was passed, -1 goes to fetch.
        long id = getIntent().getLongExtra("_id", -1);

        mContact = ContactsRepository.getInstance().fetch(id);
		// A new adapter is built on each load, so numbers changed in ContactEdit appear on return.
		adapter = new ContactDetailViewAdapter(getWindow().getLayoutInflater(), 
											   getResources(), mContact);
		setListAdapter(adapter);

		mName.setText(mContact.getName());

		loadImage();
	}

	private void loadImage() {
		Bitmap image = mContact.getImage();
		if (image != null) {
			mContactImageView.setImageBitmap(image);
		}
	}
	
	private void edit() {
		Intent i = new Intent(this, ContactEdit.class);
	    i.putExtra("_id", mContact.getId());
	    // Request code 0; onActivityResult reloads on any RESULT_OK, whatever the code.
	    startActivityForResult(i, 0);
	}

}
