package com.dorvalia.churchill.dialer.callback.gui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dorvalia.churchill.dialer.callback.utils.GlobalSettings;
import com.dorvalia.churchill.dialer.callback.utils.XMLParser;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 'hangUp' command is sent to server and the hang up flag is raised.
 */
public class HangUpButtonListener implements View.OnClickListener {
	
	/**
	 * Stop flag that stop whole process at the start, 
	 * it's accessible from other class.
	 * ! If set to true it indicates that 'HangUp' button was pressed.
	 */
	public static boolean HANGUP_STOP_FLAG = false;
	/**
	 * Reference to the main context.
	 */
	private Context context;
	
	public HangUpButtonListener(Context context){
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		try {
			XMLParser.parseXML(composeUrl());
			HANGUP_STOP_FLAG = true;
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		} 
	}
	
	/**
	 * Create URL from base string and all parameters.
	 * @return hang up request URL
	 * @throws MalformedURLException
	 */
	private URL composeUrl() throws MalformedURLException{
		StringBuffer url = new StringBuffer();
		url.append(GlobalSettings.BASE_URL);
		url.append("guid=");
		url.append(Callback.GUID);
		url.append("&cmd=hangUp");
		return new URL(url.toString());
	}
}
