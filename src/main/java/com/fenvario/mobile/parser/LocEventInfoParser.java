/*
 * Parses an XML response string into LocEventInfo records with a SAX parser, writing field text
 * straight into each record's public fields. GetList runs the parse with external entities
 * switched off. The handler opens a record at each element whose name starts with DIS_ or ITEM,
 * and appends it to objList when a tag with such a name closes. BEGIN_DATE and END_DATE are
 * converted to dates, MY_SESSION_LOGIN becomes a boolean, and the remaining fields are kept as
 * text. Parse errors are printed and the records gathered so far are returned.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.LocEventInfo;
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

public class LocEventInfoParser {

	private String xmlResponse;
	/**
	 * Never cleared, so each GetList call appends its records after those of earlier calls.
	 */
	private List<LocEventInfo> objList = new ArrayList<LocEventInfo>();

	public LocEventInfoParser(String xmlResponse) {
		this.xmlResponse = xmlResponse;
	}

	public List<LocEventInfo> GetList() {
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities from the response
			mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)), handler);
		} catch (Exception e) {
			// Any exception thrown from the handler ends the parse here, leaving only the records
			// already added.
			e.printStackTrace();
		}
		return objList;
	}

	DefaultHandler handler = new DefaultHandler() {
		private String Name;
		private StringBuilder Value = new StringBuilder();
		// Null until the first record element opens; afterwards it keeps pointing at the last
		// record, even once that record has been added.
		private LocEventInfo obj = null;

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			Name = qName;
			// The check is a prefix match, so both <ITEM> and <ITEMS> start a new LocEventInfo,
			// and closing either one adds the current record to objList.
			if (CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.startsWith("ITEM"))) {
				obj = new LocEventInfo();
			}
			Value = new StringBuilder();
		}

		// The parameter Name hides the handler field, so the checks use the closing tag's name
		// rather than the last opened one.
		public void endElement(String uri, String localName, String Name) throws SAXException {
			if (!CommonFunctions.HasValue(Name) || obj == null) {
			} else if (Name.startsWith("DIS_") || Name.startsWith("ITEM")) {
				objList.add(obj);
			} else if (CommonFunctions.HasValue(Value.toString())) {
				String keep;
				if ("MEETING".equals(Name)) {
					obj.MEETING = Value.toString();
				} else if ("TITLE".equals(Name)) {
					obj.TITLE = Value.toString();
				} else if ("MEET_SOURCE".equals(Name)) {
					obj.MEET_SOURCE = Value.toString();
				} else if ("MOBILE_OPTIONS".equals(Name)) {
					obj.MOBILE_OPTIONS = Value.toString();
				} else if ("BEGIN_DATE".equals(Name)) {
					keep = Value.toString();
					// The date and time are joined by a literal T and run to the second, with no
					// zone or fractional seconds in the pattern; any other layout is left to
					// convertStringToDate to handle.
					obj.BEGIN_DATE = CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", keep);
				} else if ("END_DATE".equals(Name)) {
					keep = Value.toString();
					obj.END_DATE = CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", keep);
				} else if ("ADDRESS_1".equals(Name)) {
					obj.ADDRESS_1 = Value.toString();
				} else if ("ADDRESS_2".equals(Name)) {
					obj.ADDRESS_2 = Value.toString();
				} else if ("ADDRESS_3".equals(Name)) {
					obj.ADDRESS_3 = Value.toString();
				} else if ("CITY".equals(Name)) {
					obj.CITY = Value.toString();
				} else if ("STATE_PROVINCE".equals(Name)) {
					obj.STATE_PROVINCE = Value.toString();
				} else if ("ZIP".equals(Name)) {
					obj.ZIP = Value.toString();
				} else if ("COUNTRY".equals(Name)) {
					obj.COUNTRY = Value.toString();
				} else if ("MEETING_URL".equals(Name)) {
					obj.MEETING_URL = Value.toString();
				} else if ("LATITUDE".equals(Name)) {
					// Coordinates stay as text, so any numeric use has to parse them.
					obj.LATITUDE = Value.toString();
				} else if ("LONGITUDE".equals(Name)) {
					obj.LONGITUDE = Value.toString();
				} else if ("MY_SESSION_LOGIN".equals(Name)) {
					try {
						// "1" sets true and any other number false; text that is not a number
						// falls back to Boolean.parseBoolean, so only "true" in any case sets
						// true.
						obj.MY_SESSION_LOGIN = Integer.parseInt(Value.toString()) == 1;
					} catch (NumberFormatException e) {
						obj.MY_SESSION_LOGIN = Boolean.parseBoolean(Value.toString());
					}
				} else if ("UD_FIELD1".equals(Name)) {
					obj.UD_FIELD1 = Value.toString();
				} else if ("UD_FIELD2".equals(Name)) {
					obj.UD_FIELD2 = Value.toString();
				} else if ("UD_FIELD3".equals(Name)) {
					obj.UD_FIELD3 = Value.toString();
				} else if ("UD_FIELD4".equals(Name)) {
					obj.UD_FIELD4 = Value.toString();
				} else if ("UD_FIELD5".equals(Name)) {
					obj.UD_FIELD5 = Value.toString();
				} else if ("UD_FIELD6".equals(Name)) {
					obj.UD_FIELD6 = Value.toString();
				} else if ("UD_FIELD7".equals(Name)) {
					obj.UD_FIELD7 = Value.toString();
				} else if ("UD_FIELD8".equals(Name)) {
					obj.UD_FIELD8 = Value.toString();
				} else if ("UD_FIELD9".equals(Name)) {
					obj.UD_FIELD9 = Value.toString();
				} else if ("UD_FIELD10".equals(Name)) {
					obj.UD_FIELD10 = Value.toString();
				} else if ("DESCRIPTION".equals(Name)) {
					obj.DESCRIPTION = Value.toString();
				} else if ("MEET_IMAGE".equals(Name)) {
					obj.MEET_IMAGE = Value.toString();
				} else if ("EVENT_APP_URL_ANDROID".equals(Name)) {
					obj.EVENT_APP_URL_ANDROID = Value.toString();
				}
			}
		}

		// Chunks are appended because SAX can split one text node; Value only resets at the next
		// start tag.
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (CommonFunctions.HasValue(Name))
				Value.append(ch, start, length);
		}
	};
}
