package com.dorvalia.churchill.dialer.sms.utils;

import com.dorvalia.churchill.dialer.sms.model.Message;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one Message per sms_message element. The matching relies on localName,
 * which is only filled in when the parser is namespace-aware, as SiplinkSmsParser makes it.
 */
class SmsHandler extends DefaultHandler {
	
	 Message sms;	
     List<Message> smsList;
     private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     
     private boolean in_fromtag = false;
     private boolean in_deliverytag = false;
     private boolean in_texttag = false;
     private final StringBuilder text = new StringBuilder();
     
     
     @Override
     public void startDocument() {
           // Reset per document, so a single handler should not be shared across parses.
           this.smsList = new ArrayList<Message>();
     }

     @Override
     public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
           text.setLength(0);
           if (localName.equals("sms_message")) {
                this.sms = new Message();
           }
           if (localName.equals("from_number")) {
                this.in_fromtag = true;
           }
           if (localName.equals("delivery_time")) {
               this.in_deliverytag = true;
           }
           if (localName.equals("sms_text")) {
               this.in_texttag = true;
           }
     }

     @Override
     public void endElement(String namespaceURI, String localName, String qName) {
          // Appends even a message with no fields set; a closing tag without an opening one adds
          // null.
          if (localName.equals("sms_message")) {
                 this.smsList.add(sms);
                 sms = null;
           }
          if (localName.equals("from_number")) {
                 sms.setAddress(text.toString());
                 this.in_fromtag = false;
           }
          if (localName.equals("delivery_time")) {
              try {
				// Times without seconds, such as "2010-01-02 10:00", fail to parse and leave the
				// time null. SimpleDateFormat is not thread-safe, hence one per handler.
				sms.setMsgTimeSent(dateFormat.parse(text.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
              this.in_deliverytag = false;
          }
          if (localName.equals("sms_text")) {
              sms.setBody(text.toString());
              this.in_texttag = false;
        }
     }

     /**
      * SAX may deliver one text node in several chunks (a parser splits it at &amp;amp;, for one),
      * so the chunks are gathered and the field is set when its element ends.
      */
     @Override
     public void characters(char ch[], int start, int length) {
          if (this.in_fromtag || this.in_deliverytag || this.in_texttag) {
                 text.append(ch, start, length);
           }
     }
     
     public List<Message> getParsedData() {
          return this.smsList; 
     }
}
