/*
 * Parses an XML response string into EventSessions records, keeping only each record's SESSION
 * text. GetList runs a SAX parse with external entities switched off and returns objList. The
 * handler opens a record at each element that starts with DIS_ or is named ITEM in any case, and
 * fills SESSION when that element closes. Errors are printed and the records built so far are
 * returned.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.utility.CommonFunctions;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MySessionParser {
	private String xmlResponse;
	/**
	 * Never cleared, so repeated GetList calls append a second set of the same records.
	 */
	private List<EventSessions> objList = new ArrayList<EventSessions>();

	public MySessionParser(String xmlResponse) {
		this.xmlResponse = xmlResponse;
	}

	public List<EventSessions> GetList() {
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities from the response
			mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)), handler);
		} catch (Exception e) {
			// Exceptions stop the parse here and are not passed on to the caller.
			e.printStackTrace();
		}
		return objList;
	}

	DefaultHandler handler = new DefaultHandler() {
		private String Name;
		private StringBuilder Value = new StringBuilder();
		// Null until the first record element opens, so any SESSION that closes before then is
		// ignored.
		private EventSessions obj = null;

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			Name = qName;
			if (CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM"))) {
				obj = new EventSessions();
			}
			// Value restarts at every start tag, so SESSION's text is only what follows <SESSION>.
			Value = new StringBuilder();
		}

		// A record is added at each closing tag starting with DIS_ or named ITEM (any case). Text of elements other
		// than SESSION is read and dropped.
		public void endElement(String uri, String localName, String Name) throws SAXException {
			if (!CommonFunctions.HasValue(Name) || obj == null) {
			} else if (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM")) {
				objList.add(obj);
			} else if (CommonFunctions.HasValue(Value.toString())) {
				if ("SESSION".equals(Name)) {
					obj.SESSION = Value.toString();
				}
			}
		}

		// SAX can split text across several calls, so the chunks are appended.
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (CommonFunctions.HasValue(Name))
				Value.append(ch, start, length);
		}
	};
}
