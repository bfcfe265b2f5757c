/*
 * Shows the calls passed in the launching intent as a checkable list and enables action buttons
 * according to how many calls are checked. The adapter reports each checkbox change back through
 * onCheckedChanged, which walks a table mapping each button to its allowed count range and also
 * toggles the hint text. Tapping a row picks that call as the active one, while an action button
 * sends its action with the checked call ids; both paths close the screen first.
 */
package com.dorvalia.churchill.dialer.callslist;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.Calling;

import java.util.Hashtable;

public class CallsList extends Activity implements CallsListAdapter.OnCallListClickListener {

	/**
	 * Intent extra key whose value must be a Parcelable array of CallsListEntry items, since the
	 * adapter casts each element.
	 */
	public static final String EXTRA_CALLS_LIST = "EXTRA_CALLS_LIST";

	private ListView mList;
	private CallsListAdapter mAdapter;
	private TextView mHintView;
	/**
	 * Maps each count rule to the view it governs; Visibility has no equals or hashCode, so keys
	 * match by identity and each put adds a distinct entry.
	 */
	private Hashtable<Visibility, View> mVisibility;

	private ImageButton mEndButton;
	private Button mConferenceButton;
	private Button mTransferButton;
	private Button mHoldButton;
	private Button mAddButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calls_list);

		mList = (ListView) findViewById(R.id.calls_list_list);
		mHintView = (TextView) findViewById(R.id.calls_list_hint);

		Parcelable[] calls = getIntent().getParcelableArrayExtra(EXTRA_CALLS_LIST);
		// Without the extra there is nothing to show, so the screen closes before the adapter and
		// buttons are set up.
		if (calls == null) {
			finish();
			return;
		}

		mAdapter = new CallsListAdapter(this, this, calls);
		mList.setAdapter(mAdapter);

		initButtons();
	}

	private void initButtons() {
		mEndButton = (ImageButton) findViewById(R.id.calls_list_endcall_button);
		mConferenceButton = (Button) findViewById(R.id.calls_list_conference_button);
		mTransferButton = (Button) findViewById(R.id.calls_list_transfer_button);
		mHoldButton = (Button) findViewById(R.id.calls_list_hold_button);
		mAddButton = (Button) findViewById(R.id.calls_list_add_call_button);

		mVisibility = new Hashtable<CallsList.Visibility, View>();
		// The end button is an ImageButton, not a Button, so isButton is false to keep
		// onCheckedChanged from casting it to set a text color.
		mVisibility.put(new Visibility(1, Integer.MAX_VALUE, false), mEndButton);

		mVisibility.put(new Visibility(2, Integer.MAX_VALUE, true), mConferenceButton);
		// Transfer is enabled only with exactly two checked calls, while conference needs two or
		// more.
		mVisibility.put(new Visibility(2, 2, true), mTransferButton);
		mVisibility.put(new Visibility(1, Integer.MAX_VALUE, true), mHoldButton);
		mVisibility.put(new Visibility(0, Integer.MAX_VALUE, true), mAddButton);

		// Applies the zero-checked state at start: only the add button is enabled and the hint is
		// visible.
		onCheckedChanged(0);

		// Click listeners
		mEndButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callAction("com.dorvalia.churchill.DISCONNECT");
			}
		});
		mConferenceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callAction("com.dorvalia.churchill.CONFERENCE");
			}
		});
		mTransferButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callAction("com.dorvalia.churchill.TRANSFER");
			}
		});
		mHoldButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callAction("com.dorvalia.churchill.HOLD");
			}
		});
		mAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	private void callAction(String action) {
		finish();
		Calling.callAction(this, action, mAdapter.getCheckedCalls());
	}

	@Override
	public void onClick(int callid) {
		finish();
		Calling.selectActiveCall(this, callid);
	}

	@Override
	public void onCheckedChanged(int allchecked) {
		for (Visibility v : mVisibility.keySet()) {
			// Inclusive range test; with three checked calls, transfer (2 to 2) is disabled while
			// conference (2 up) and hold (1 up) stay enabled.
			boolean enable = allchecked >= v.getMin() && allchecked <= v.getMax();
			View view = mVisibility.get(v);
			view.setEnabled(enable);
			if (v.isButton()) {
				int color = enable ? Color.WHITE : Color.GRAY;
				((Button) view).setTextColor(color);
			}
		}
		if (allchecked == 0) {
			mHintView.setVisibility(View.VISIBLE);
		} else {
			mHintView.setVisibility(View.GONE);
		}
	}

	private class Visibility {
		private int mMin;
		private int mMax;
		private boolean mIsButton;

		public Visibility(int min, int max, boolean isButton) {
			mMin = min;
			mMax = max;
			mIsButton = isButton;
		}

		public int getMin() {
			return mMin;
		}

		public int getMax() {
			return mMax;
		}

		public boolean isButton() {
			return mIsButton;
		}
	}
}
