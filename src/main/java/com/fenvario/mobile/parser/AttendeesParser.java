/*
 * Turns an attendee XML response string into a list of Attendees by running a SAX parse with the
 * anonymous handler below. The handler starts a new Attendees object at each element whose name
 * begins with DIS_ or equals ITEM in any case, and buffers the text of the current element. Each
 * child end tag copies that text into the matching field, and the record's own end tag appends the
 * object to the shared list. GetList drives the parse and returns that list.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.Attendees;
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

public class AttendeesParser {
	/**
	 * Filled only by the handler, and never cleared, so a second GetList call appends every record
	 * again.
	 */
	private List<Attendees> objList = new ArrayList<Attendees>();
	private String xmlResponse;

	public AttendeesParser(String XMLResponse) {
		this.xmlResponse = XMLResponse;
	}

	public List<Attendees> GetList() {
		SAXParserFactory mySAXParserFactory;
		try {
			mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)),
					handler);
		} catch (Exception e) {
			// Any failure, including a null response string rejected by StringReader, is printed
			// and swallowed, so callers get the records finished before the error, possibly an
			// empty list.
			e.printStackTrace();
		}
		/** Returning the attendee list after parsing is complete */
		return objList;
	}

	DefaultHandler handler = new DefaultHandler() {
		private String Name;
		private StringBuilder Value = new StringBuilder();
		Attendees obj = null;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			Name = qName;
			if (CommonFunctions.HasValue(Name)
					&& (Name.startsWith("DIS_") || Name
							.equalsIgnoreCase("ITEM"))) {
				obj = new Attendees();
			}
			// Resetting here makes the buffer hold only text read since the latest start tag, so
			// for <CITY>Austin</CITY> it reads "Austin" when endElement sees CITY.
			Value = new StringBuilder();

		}

		@Override
		public void endElement(String uri, String localName, String Name)
				throws SAXException {

			if (CommonFunctions.HasValue(Name)) {
				// Wrapper elements that come before the first record element are skipped because
				// obj is still null.
				if (obj != null) {

					if (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM"))

						objList.add(obj);
					else if (CommonFunctions.HasValue(Value.toString())) {

						// Tag names are matched case-sensitively, and tags not listed here are
						// ignored.
						if ("ID".equals(Name)) {
							obj.ID = Value.toString();
						} else if ("FIRST_NAME".equals(Name)) {
							obj.FIRST_NAME = Value.toString();
						} else if ("LAST_NAME".equals(Name)) {
							obj.LAST_NAME = Value.toString();
						} else if ("FULL_NAME".equals(Name)) {
							obj.FULL_NAME = Value.toString();
						} else if ("STATUS".equals(Name)) {
							obj.STATUS = Value.toString();
						} else if ("CITY".equals(Name)) {
							obj.CITY = Value.toString();
						} else if ("STATE_PROVINCE".equals(Name)) {
							obj.STATE_PROVINCE = Value.toString();
						}

					}
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// A parser may deliver one element's text in several chunks, so the chunks are
			// appended rather than assigned.
			if (CommonFunctions.HasValue(Name))
				Value.append(ch, start, length);
		}
	};

}
