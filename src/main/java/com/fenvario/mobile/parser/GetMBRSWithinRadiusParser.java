/*
 * Turns an XML response string into a list of UserInfo records with a SAX parser. GetList feeds
 * the whole string to the handler field. The handler opens a UserInfo at each element whose name
 * starts with "DIS_" or "ITEM", copies the text of known child elements into its fields, and
 * appends it to objList when that element closes. objList is shared by the handler and GetList and
 * is never cleared.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.UserInfo;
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

/**
 * Parses XML and maps to collection for GetWithinradius
 */
public class GetMBRSWithinRadiusParser
{
	/**
	 * Filled only by the handler during a parse; since nothing empties it, calling GetList twice
	 * appends every record a second time.
	 */
	private List<UserInfo> objList = new ArrayList<>();
	private String xmlResponse;

	public GetMBRSWithinRadiusParser(String xmlResponse)
	{
		this.xmlResponse = xmlResponse;
	}

	/**
	 * Any failure, such as malformed XML or a number that won't parse, ends the parse and is
	 * printed; the records added before that point are still returned.
	 */
	public List<UserInfo> GetList()
	{
		try
		{
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			// Wrap the incoming XML in a StringReader and
			// provide it to an InputSource.
			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)), handler);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return objList;
	}

	DefaultHandler handler = new DefaultHandler()
	{
		private String Name;
		private StringBuilder Value = new StringBuilder();
		// Stays null until the first record element opens, so field elements before any record are
		// skipped by the null check in endElement.
		UserInfo obj = null;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			Name = qName;
			// The prefix must sit at the very start of the qualified name, so a wrapper like
			// "ArrayOfDIS_X" does not open a record while "DIS_X" does.
			if(CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.startsWith("ITEM")))
			{
				obj = new UserInfo();
			}
			// A new buffer per start tag means a field holds only its own text; whitespace between
			// child tags is dropped at the next start.
			Value = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String Name) throws SAXException
		{
			if(CommonFunctions.HasValue(Name))
			{
				if(obj == null)
				{
					return;
				}

				// Tested before the field names, so the record's own closing tag adds the object
				// and never reaches the field mapping.
				if(Name.startsWith("DIS_") || Name.startsWith("ITEM"))
				{
					objList.add(obj);
					return;
				}

				// An empty element leaves the field as UserInfo set it rather than writing an
				// empty string.
				if (CommonFunctions.HasValue(Value.toString()))
				{
					if ("ID".equals(Name))
					{
						obj.ID = Value.toString();
					}
					else if ("FIRST_NAME".equals(Name))
					{
						obj.FIRST_NAME = Value.toString();
					}
					else if ("LAST_NAME".equals(Name))
					{
						obj.LAST_NAME = Value.toString();
					}
					else if ("COMPANY".equals(Name))
					{
						obj.COMPANY = Value.toString();
					}
					else if ("WORK_PHONE".equals(Name))
					{
						obj.WORK_PHONE = Value.toString();
					}
					else if ("EMAIL".equals(Name))
					{
						obj.EMAIL = Value.toString();
					}
					else if ("ADDRESS_1".equals(Name))
					{
						obj.ADDRESS_1 = Value.toString();
					}
					else if ("ADDRESS_2".equals(Name))
					{
						obj.ADDRESS_2 = Value.toString();
					}
					else if ("CITY".equals(Name))
					{
						obj.CITY = Value.toString();
					}
					else if ("STATE_PROVINCE".equals(Name))
					{
						obj.STATE_PROVINCE = Value.toString();
					}
					else if ("ZIP".equals(Name))
					{
						obj.ZIP = Value.toString();
					}
					else if ("COUNTRY".equals(Name))
					{
						obj.COUNTRY = Value.toString();
					}
					else if ("LATITUDE".equals(Name))
					{
						// Text such as "n/a" throws NumberFormatException here, which stops the
						// whole parse, not just this record.
						obj.LATITUDE = Double.parseDouble(Value.toString());
					}
					else if ("LONGITUDE".equals(Name))
					{
						obj.LONGITUDE = Double.parseDouble(Value.toString());
					}
					else if ("DISTANCE".equals(Name))
					{
						obj.DISTANCE = Double.parseDouble(Value.toString());
					}
					else if ("DISPLAY_PIN".equals(Name))
					{
						obj.DISPLAY_PIN = Value.toString();
					}
					else if ("FULL_NAME".equals(Name))
					{
						obj.FULL_NAME = Value.toString();
					}
					else if ("FAX".equals(Name))
					{
						obj.FAX = Value.toString();
					}
					else if ("WEBSITE".equals(Name))
					{
						obj.WEBSITE = Value.toString();
					}
					else if ("CATEGORY".equals(Name))
					{
						obj.CATEGORY = Value.toString();
					}
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			// SAX may split one element's text into several calls, so chunks are appended rather
			// than assigned.
			if (CommonFunctions.HasValue(Name))
			{
				Value.append(ch, start, length);
			}
		}
	};

}
