package com.dorvalia.churchill.dialer.callback.handlers;

import com.dorvalia.churchill.dialer.callback.model.ResponseSet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for xml document. Parser will extract code, text, guid and
 * account_state tags and values only. It will save those in ResponseSet model.
 *
 */
public class ContentHandler extends DefaultHandler {

	/** Flags to detect which tag is parsed */
	private boolean in_codetag = false;
	private boolean in_texttag = false;
	private boolean in_guidtag = false;
	private boolean in_accstatetag = false;

	/** Data container model */
	private ResponseSet responseSet;

	@Override
	public void startDocument() {
		responseSet = new ResponseSet();
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (localName.equals("code")) {
			in_codetag = true;
		}
		if (localName.equals("text")) {
			in_texttag = true;
		}
		if (localName.equals("account_state")) {
			in_accstatetag = true;
		}
		if (localName.equals("guid")) {
			in_guidtag = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equals("code")) {
			in_codetag = false;
		}
		if (localName.equals("text")) {
			in_texttag = false;
		}
		if (localName.equals("account_state")) {
			in_accstatetag = false;
		}
		if (localName.equals("guid")) {
			in_guidtag = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		if (in_codetag) {
			responseSet.setCode(append(responseSet.getCode(), ch, start, length));
		}
		if (in_texttag) {
			responseSet.setText(append(responseSet.getText(), ch, start, length));
		}
		if (in_guidtag) {
			responseSet.setGuid(append(responseSet.getGuid(), ch, start, length));
		}
		if (in_accstatetag) {
			responseSet.setAccountState(append(responseSet.getAccountState(), ch, start, length));
		}
	}

	/** A parser may hand one text over in several chunks, so each chunk adds to what came before. */
	private static String append(String text, char ch[], int start, int length) {
		return (text == null ? "" : text) + new String(ch, start, length);
	}

	/**
	 * Return the parsed values, or null if no code tag was found.
	 * This is safety mechanism when correct document structure is not respected.
	 * @return		parsed data stored in container model
	 */
	public ResponseSet getParsedData() {
		return this.responseSet.getCode()==null?null:responseSet;
	}
}
