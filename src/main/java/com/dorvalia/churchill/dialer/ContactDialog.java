/*
 * Shows a small dialog for one number that offers to call it or to start an SMS conversation with
 * it. Each button performs its action and then cancels the dialog. The hardware call key does the
 * same as the call button; ContactView attaches a cancel listener that removes the managed dialog.
 */
package com.dorvalia.churchill.dialer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.sms.NewConversationView;

public class ContactDialog extends Dialog {

	public static final String DIALOG_EXTRA = "DIALOG_EXTRA";

	/**
	 * Kept so the anonymous click listeners can cancel this dialog.
	 */
	private Dialog dialogInstance = this;

	private String number;

	public ContactDialog(Context context, final String number) {
		super(context);

		this.number = number;

		setContentView(R.layout.contact_dialog);
		setTitle(getContext().getResources().getString(R.string.call_log_dialog));

		Button callB = (Button) findViewById(R.id.call_b);
		Button sendB = (Button) findViewById(R.id.sms_b);

		if (callB != null) {
			callB.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Calling.makeCall(getContext(), number);

					dialogInstance.cancel();
				}
			});
		}

		if (sendB != null) {
			sendB.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							NewConversationView.class);
					// Uses the same "DestinationNumber" key that CustomContactsViewAdapter uses
					// when opening NewConversationView.
					intent.putExtra(
							"DestinationNumber",
							number);

					getContext().startActivity(intent);

					dialogInstance.cancel();
				}
			});
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_CALL) {
			Calling.makeCall(getContext(), number);

			dialogInstance.cancel();

			// Returning true marks the call key as consumed, so the superclass does not handle it
			// too.
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

}
