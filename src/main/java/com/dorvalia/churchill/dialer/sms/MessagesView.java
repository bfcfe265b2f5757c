package com.dorvalia.churchill.dialer.sms;

import android.app.Activity;

// PLACEHOLDER
public class MessagesView extends Activity {
}
