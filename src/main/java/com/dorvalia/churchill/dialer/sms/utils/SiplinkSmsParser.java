package com.dorvalia.churchill.dialer.sms.utils;

import com.dorvalia.churchill.dialer.sms.model.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class SiplinkSmsParser {
	

	/**
	 * Parses the service reply into messages. Malformed XML or a missing parser returns whatever
	 * was collected so far rather than failing; only I/O errors propagate.
	 */
	public static List<Message> parseXML(String serviceOutput) throws IOException {
		SAXParser sp;
		XMLReader xr;
		SmsHandler smsHandler = new SmsHandler();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// SmsHandler matches localName, which a parser fills in only when namespace-aware
			spf.setNamespaceAware(true);
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			// Do not resolve external entities
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
			// Set the ContentHandler of the XMLReader
			xr.setContentHandler(smsHandler);
			// Parse the xml-data from our response
			byte[] bytes = serviceOutput.getBytes();
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			xr.parse(new InputSource(bais));

		} catch (IOException e) {
			throw e;
		} catch (SAXException e) {
			// malformed data: return what has been parsed so far
		} catch (ParserConfigurationException e) {
			// no parser available
		}
		// Null when parsing never started, for example when no parser is available.
		return smsHandler.getParsedData();	
	}
			
				
}
