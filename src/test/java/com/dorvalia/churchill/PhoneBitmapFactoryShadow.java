package com.dorvalia.churchill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * Keeps the phone's rule that decoding a null stream gives a null bitmap (a contact without a
 * photo), where Robolectric's shadow throws.
 */
@Implements(BitmapFactory.class)
public class PhoneBitmapFactoryShadow extends ShadowBitmapFactory {
	@Implementation
	protected static Bitmap decodeStream(InputStream is) {
		return is == null ? null : ShadowBitmapFactory.decodeStream(is);
	}

	@Implementation
	protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
		return is == null ? null : ShadowBitmapFactory.decodeStream(is, outPadding, opts);
	}
}
