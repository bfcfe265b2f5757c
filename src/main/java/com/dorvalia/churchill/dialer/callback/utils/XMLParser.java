package com.dorvalia.churchill.dialer.callback.utils;

import com.dorvalia.churchill.dialer.callback.handlers.ContentHandler;
import com.dorvalia.churchill.dialer.callback.model.ResponseSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Java SAX parser for reading values from XML xml document. 
 *
 */
public abstract class XMLParser {

	/**
	 * Parse xml document located on url.
	 * 
	 * @param url	address of the xml document
	 * @return		parsing structure, 
	 * 				null if no code tag was parsed
	 * @throws 		IOException 
	 */
	public static ResponseSet parseXML(URL url) throws IOException {
		ContentHandler contentHandler = new ContentHandler();
		try {
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// localName is filled only when namespace aware
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(contentHandler);
			// external entities are never loaded
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw e;
		} catch (SAXException e) {
			// whatever was parsed so far is returned
		} catch (ParserConfigurationException e) {
			
		}
		return contentHandler.getParsedData();
	}
}
