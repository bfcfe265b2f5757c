/*
 * Plain holder for one row's text views, image views and the outgoing, incoming and missed icon
 * drawables, with no behavior of its own.
 */
package com.dorvalia.churchill.persistence;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public TextView date;
	public TextView duration;
	public TextView number;
	public TextView numberDescLabel;
	public ImageView logIcon;
	public ImageView previewBtn;
	public ImageView sendBtn;
	public Drawable outgoingIcon;
	public Drawable incomingIcon;
	public Drawable missedIcon;
}
