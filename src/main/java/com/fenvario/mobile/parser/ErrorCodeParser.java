/*
 * Extracts an error message and error code from an XML response with a SAX parse. The handler
 * creates an ErrorInfo at each element that begins with DIS_ or equals ITEM in any case, and fills
 * it from the ERROR_MESSAGE and ERROR_CODE child elements. It publishes the object to objError
 * when that record element closes. GetErrorInfo returns objError, so the result is null unless a
 * record element was closed, and with several records the last one closed wins.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.ErrorInfo;
import com.fenvario.mobile.utility.CommonFunctions;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ErrorCodeParser {
	/**
	 * Written only by the handler at a record's end tag.
	 */
	private ErrorInfo objError;
	private String xmlResponse;

	public ErrorCodeParser(String XMLResponse) {
		this.xmlResponse = XMLResponse;
	}

	public ErrorInfo GetErrorInfo() {
		SAXParserFactory mySAXParserFactory;
		try {
			mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)),
					handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** Returning the error info after parsing is complete */
		return objError;
	}

	DefaultHandler handler = new DefaultHandler() {
		private String Name;
		private StringBuilder Value = new StringBuilder();
		ErrorInfo obj = null;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			Name = qName;
			if (CommonFunctions.HasValue(Name)
					&& (Name.startsWith("DIS_") || Name
							.equalsIgnoreCase("ITEM"))) {
				obj = new ErrorInfo();
			}
			Value = new StringBuilder();

		}

		@Override
		public void endElement(String uri, String localName, String Name)
				throws SAXException {

			if (CommonFunctions.HasValue(Name)) {
				if (obj != null) {

					// Publishing happens only at the end tag, so a response that breaks off inside
					// a record returns the previous record, or null if there was none.
					if (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM"))

						objError = obj;
					else if (CommonFunctions.HasValue(Value.toString())) {

						// Only these two tag names are read; any other child element is ignored.
						if ("ERROR_MESSAGE".equals(Name)) {
							obj.setERROR_MESSAGE(Value.toString());
						} else if ("ERROR_CODE".equals(Name)) {
							obj.setERROR_CODE(Value.toString());
						}

					}
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text can arrive in several chunks, so it is appended rather than assigned.
			if (CommonFunctions.HasValue(Name))
				Value.append(ch, start, length);
		}
	};

}
