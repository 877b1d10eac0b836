/*
 * Pulls the text of a "string" element out of an XML response string. getContent runs a SAX parse
 * with the inner handler, which collects element text in Value and copies it into the outer
 * content field whenever a "string" element closes.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.utility.CommonFunctions;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TwitterFeedParser {

	private String module = "";

	private String xmlResponse, content = "";

	public TwitterFeedParser(String xmlResponse) {
		this.xmlResponse = xmlResponse;
	}

	public String getContent() {
		// Reset on each call so a response without a "string" element yields "" rather than an
		// earlier result.
		content = "";
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory
					.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();

			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)),
					handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}

	DefaultHandler handler = new DefaultHandler() {

		private String Name;

		private boolean moduleFound = false;

		private StringBuilder Value = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			Name = qName;

			// Clearing Value at every start tag means that, when a "string" element ends, Value
			// holds only the text after its last child start.
			Value = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String Name)
				throws SAXException {

			if (CommonFunctions.HasValue(Name)) {
                // Matched without regard to case. If several such elements appear, the last one to
                // close wins.
                if ("string".equalsIgnoreCase(Name))
                    content = Value.toString();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			if (CommonFunctions.HasValue(Name))
				Value.append(ch, start, length);
		}
	};
}
