/*
 * Reads a chapter-info XML response into a single ChapterInfoBean through a SAX parse. Each
 * element whose name starts with DIS_ or equals ITEM in any case replaces obj with a fresh bean,
 * so with several records only the last one survives. Child end tags that carry text are mapped
 * onto setters, and three of them are parsed as integers. GetInfo runs the parse and returns obj.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.ChapterInfoBean;
import com.fenvario.mobile.utility.CommonFunctions;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChapterInfoParser {
	/**
	 * Starts as an empty bean, and the handler only ever replaces it with another new bean, so
	 * GetInfo never returns null, even when parsing fails at once.
	 */
	private ChapterInfoBean obj = new ChapterInfoBean();
	private String xmlResponse;

	public ChapterInfoParser(String XMLResponse) {
		this.xmlResponse = XMLResponse;
	}

	public ChapterInfoBean GetInfo() {
		SAXParserFactory mySAXParserFactory;
		try {
			mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)),
					handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** Returning the chapter info after parsing is complete */
		return obj;
	}

	DefaultHandler handler = new DefaultHandler() {
		private String Name;
		private StringBuilder Value = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			Name = qName;
			if (CommonFunctions.HasValue(Name)
					&& (Name.startsWith("DIS_") || Name
							.equalsIgnoreCase("ITEM"))) {
				obj = new ChapterInfoBean();
			}
			Value = new StringBuilder();

		}

		@Override
		public void endElement(String uri, String localName, String Name)
				throws SAXException {

			if (CommonFunctions.HasValue(Name)) {
				if (obj != null) {

					// A record's own end tag needs no action because fields are written straight
					// into obj, so only child tags with text reach the mapping below.
					if (!Name.startsWith("DIS_") && !Name.startsWith("ITEM")
							&& CommonFunctions.HasValue(Value.toString())) {

						if ("ROW_NUM".equals(Name)) {
							// Text such as "12" becomes 12. Non-numeric text throws
							// NumberFormatException out of the handler, which stops the parse, and
							// GetInfo catches it and returns the bean with the fields set so far.
							obj.setROW_NUM(Value.length() > 0 ? Integer
									.parseInt(Value.toString()) : 0);
						} else if ("TOTAL_COUNT".equals(Name)) {
							obj.setTOTAL_COUNT(Value.length() > 0 ? Integer
									.parseInt(Value.toString()) : 0);
						} else if ("SUB_ROW_NUM".equals(Name)) {
							obj.setSUB_ROW_NUM(Value.length() > 0 ? Integer
									.parseInt(Value.toString()) : 0);
						} else if ("CHAPTER_CODE".equals(Name)) {
							obj.setCHAPTER_CODE(Value.toString());
						} else if ("CHAPTER_NAME".equals(Name)) {
							obj.setCHAPTER_NAME(Value.toString());
						} else if ("LOGO".equals(Name)) {
							obj.setLOGO(Value.toString());
						} else if ("ADDRESS".equals(Name)) {
							obj.setADDRESS(Value.toString());
						} else if ("CONTACT_NAME".equals(Name)) {
							obj.setCONTACT_NAME(Value.toString());
						} else if ("CONTACT_PHONE".equals(Name)) {
							obj.setCONTACT_PHONE(Value.toString());
						} else if ("CONTACT_EMAIL".equals(Name)) {
							obj.setCONTACT_EMAIL(Value.toString());
						} else if ("WEBSITE".equals(Name)) {
							obj.setWEBSITE(Value.toString());
						} else if ("DESCRIPTION".equals(Name)) {
							obj.setDESCRIPTION(Value.toString());
						}

					}
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text can arrive in chunks, so it is appended to the buffer that startElement reset.
			if (CommonFunctions.HasValue(Name))
				Value.append(ch, start, length);
		}
	};

}
