package com.dorvalia.churchill.dialer;

import android.app.Activity;

// PLACEHOLDER
public class SplashScreen extends Activity {
}
