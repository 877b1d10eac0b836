/*
 * Parses an XML response string into MoreAddresses records with a SAX parser. GetList parses with
 * external entities switched off and hands the events to the handler field. The handler starts a
 * record, copies each known field's text into it as that field closes, and appends the record to
 * objList when the record element closes. IS_ACTIVE becomes a boolean, and all other fields stay
 * text. Errors are printed and the records built so far are returned.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.MoreAddresses;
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

public class MoreAddressParser {

	private String xmlResponse;
	/**
	 * Never cleared, so a second GetList call appends a second copy of the records.
	 */
	private List<MoreAddresses> objList = new ArrayList<MoreAddresses>();

	public MoreAddressParser(String xmlResponse) {
		this.xmlResponse = xmlResponse;
	}

	public List<MoreAddresses> GetList() {
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities from the response
			mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)), handler);
		} catch (Exception e) {
			// Any exception from the parser or the handler ends parsing here without reaching the
			// caller.
			e.printStackTrace();
		}
		return objList;
	}

	DefaultHandler handler = new DefaultHandler() {
		private String Name;
		private StringBuilder Value = new StringBuilder();
		// Null until the first record element opens; afterwards it keeps pointing at the last
		// record, even once that record has been added.
		MoreAddresses obj = null;

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			Name = qName;
			// Only an element named exactly ITEM (ignoring case) or one starting with DIS_ opens a
			// record. Such a closing tag adds the current record.
			if (CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM"))) {
				obj = new MoreAddresses();
			}
			// Resetting here drops the text gathered since the previous tag, so a field's Value
			// holds only the text after its own start tag.
			Value = new StringBuilder();
		}

		// The parameter Name hides the handler field, so the checks below use the closing tag's
		// name. Fields whose text is empty are skipped and leave the record's value unchanged.
		public void endElement(String uri, String localName, String Name) throws SAXException {
			if (!CommonFunctions.HasValue(Name) || obj == null) {
			} else if (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM")) {
				objList.add(obj);
			} else if (CommonFunctions.HasValue(Value.toString())) {
				if ("ADDRESS_1".equals(Name)) {
					obj.ADDRESS_1 = Value.toString();
				} else if ("ADDRESS_2".equals(Name)) {
					obj.ADDRESS_2 = Value.toString();
				} else if ("ADDRESS_3".equals(Name)) {
					obj.ADDRESS_3 = Value.toString();
				} else if ("ADDRESS_ID".equals(Name)) {
					obj.ADDRESS_ID = Value.toString();
				} else if ("CITY".equals(Name)) {
					obj.CITY = Value.toString();
				} else if ("COUNTRY".equals(Name)) {
					obj.COUNTRY = Value.toString();
				} else if ("MODULE".equals(Name)) {
					obj.MODULE = Value.toString();
				} else if ("PRODUCT_CODE".equals(Name)) {
					obj.PRODUCT_CODE = Value.toString();
				} else if ("STATE_PROVINCE".equals(Name)) {
					obj.STATE_PROVINCE = Value.toString();
				} else if ("ZIP".equals(Name)) {
					obj.ZIP = Value.toString();
				} else if ("IS_ACTIVE".equals(Name)) {
					try {
						// "1" sets true and any other number false; text that is not a number
						// falls back to Boolean.parseBoolean, so "TRUE" sets true and "yes" sets
						// false.
						obj.IsActive = Integer.parseInt(Value.toString()) == 1;
					} catch (NumberFormatException e) {
						obj.IsActive = Boolean.parseBoolean(Value.toString());
					}
				} else if ("LOCATION_NAME".equals(Name)) {
					obj.LOCATION_NAME = Value.toString();
				} else if ("CATEGORY".equals(Name)) {
					obj.CATEGORY = Value.toString();
				}
			}
		}

		// Each chunk is appended because SAX can split one text node; once any element has opened,
		// text between tags is gathered too.
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (CommonFunctions.HasValue(Name))
				Value.append(ch, start, length);
		}
	};
}
