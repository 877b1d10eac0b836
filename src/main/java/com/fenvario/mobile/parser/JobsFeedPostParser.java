/*
 * Turns an XML response string into a list of JobsModel records with a SAX parser. GetList parses
 * with external entities switched off and passes every event to the handler field. The handler
 * opens a JobsModel at each record element and appends it to objList when that element closes. As
 * each field element closes, its gathered text is copied into the current record. A parse failure
 * is printed, and whatever was built before it is still returned.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.JobsModel;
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

public class JobsFeedPostParser {

	private String xmlResponse;
	/**
	 * Filled by the handler and never cleared, so calling GetList again appends the same records a
	 * second time.
	 */
	private List<JobsModel> objList = new ArrayList<JobsModel>();

	public JobsFeedPostParser(String xmlResponse) {
		this.xmlResponse = xmlResponse;
	}

	public List<JobsModel> GetList() {
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities from the response
			mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)), handler);
		} catch (Exception e) {
			// A NumberFormatException from a numeric field also lands here and ends the parse;
			// records after it are lost, and the caller sees no error.
			e.printStackTrace();
		}
		return objList;
	}

	DefaultHandler handler = new DefaultHandler() {
		private String Name;
		private StringBuilder Value = new StringBuilder();
		// Never reset to null, so after a record is added this still points at it.
		JobsModel obj = null;

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			Name = qName;
			// Example: <DIS_JOB> or <item> starts a new JobsModel, while <ITEMS> or <TITLE> keeps
			// the current one.
			if (CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM"))) {
				obj = new JobsModel();
			}
			Value = new StringBuilder();
		}

		// The parameter Name hides the handler field, so these checks use the closing tag's name.
		// Closing tags that start with DIS_ or ITEM add the record; any other tag is matched
		// against the field names.
		public void endElement(String uri, String localName, String Name) throws SAXException {
			if (!CommonFunctions.HasValue(Name) || obj == null) {
			} else if (Name.startsWith("DIS_") || Name.startsWith("ITEM") || Name.equalsIgnoreCase("ITEM")) {
				objList.add(obj);
			} else if (CommonFunctions.HasValue(Value.toString())) {
				if ("ROW_NUM".equals(Name)) {
					// Integer.parseInt throws on text such as "12a" or " 12", which stops the
					// whole parse.
					obj.setROW_NUM(Value.length() > 0 ? Integer.parseInt(Value.toString()) : 0);
				} else if ("TOTAL_COUNT".equals(Name)) {
					obj.setTOTAL_COUNT(Value.length() > 0 ? Integer.parseInt(Value.toString()) : 0);
				} else if ("SUB_ROW_NUM".equals(Name)) {
					obj.setSUB_ROW_NUM(Value.length() > 0 ? Integer.parseInt(Value.toString()) : 0);
				} else if ("JOB_ID".equals(Name)) {
					obj.setJOB_ID(Value.toString());
				} else if ("SOURCE".equals(Name)) {
					obj.setSOURCE(Value.toString());
				} else if ("TITLE".equals(Name)) {
					obj.setTITLE(Value.toString());
				} else if ("EXTERNAL_ID".equals(Name)) {
					obj.setEXTERNAL_ID(Value.toString());
				} else if ("SUMMARY".equals(Name)) {
					obj.setSUMMARY(Value.toString());
				} else if ("JOB_TYPE".equals(Name)) {
					obj.setJOB_TYPE(Value.toString());
				} else if ("JOB_SUB_TYPE".equals(Name)) {
					obj.setJOB_SUB_TYPE(Value.toString());
				} else if ("EXPERIENCE".equals(Name)) {
					obj.setEXPERIENCE(Value.toString());
				} else if ("QUALIFICATIONS".equals(Name)) {
					obj.setQUALIFICATIONS(Value.toString());
				} else if ("CITY".equals(Name)) {
					obj.setCITY(Value.toString());
				} else if ("STATE_PROVINCE".equals(Name)) {
					obj.setSTATE_PROVINCE(Value.toString());
				} else if ("LOCATION".equals(Name)) {
					obj.setLOCATION(Value.toString());
				} else if ("COMPANY".equals(Name)) {
					obj.setCOMPANY(Value.toString());
				} else if ("LAST_UPDATED".equals(Name)) {
					obj.setLAST_UPDATED(Value.toString());
				} else if ("LOGO".equals(Name)) {
					obj.setLOGO(Value.toString());
				} else if ("URL".equals(Name)) {
					obj.setURL(Value.toString());
				} else if ("POSTED_DATE".equals(Name)) {
					obj.setPOSTED_DATE(Value.toString());
				} else if ("STATUS".equals(Name)) {
					obj.setSTATUS(Value.toString());
				} else if ("CREATED_BY".equals(Name)) {
					obj.setCREATED_BY(Value.toString());
				} else if ("UPDATED_BY".equals(Name)) {
					obj.setUPDATED_BY(Value.toString());
				} else if ("DATE_CREATED".equals(Name)) {
					obj.setDATE_CREATED(Value.toString());
				} else if ("FEATURED".equals(Name)) {
					try {
						// "1" gives true and any other number false; text that is not a number
						// falls back to Boolean.parseBoolean, so "true" in any case is true.
						obj.setFEATURED(Integer.parseInt(Value.toString()) == 1);
					} catch (NumberFormatException e) {
						obj.setFEATURED(Boolean.parseBoolean(Value.toString()));
					}
				}
			}
		}

		// Text may arrive in several chunks, so each chunk is appended; text after a closing tag
		// is also gathered until the next start tag resets Value.
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (CommonFunctions.HasValue(Name))
				Value.append(ch, start, length);
		}
	};
}
