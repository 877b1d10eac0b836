/*
 * Turns an XML message-list response into HLMessageInfo objects with a SAX parser. GetList runs
 * the handler field over the string. The handler starts an object at a "DIS_"-prefixed element or
 * one named "ITEM", sets fields through setters as child elements close, and adds the object to
 * objList on that element's end tag. Empty elements are skipped, and three flag fields accept
 * either "1"/"0" or "true"/"false".
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.HLMessageInfo;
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
 * Parses XML and maps to collection for HLMessages
 */
public class HLMessageParser
{
	/**
	 * Never cleared, so the list grows with each GetList call on the same parser.
	 */
	private List<HLMessageInfo> objList = new ArrayList<>();
	private String xmlResponse;

	public HLMessageParser(String xmlResponse)
	{
		this.xmlResponse = xmlResponse;
	}

	/**
	 * On any parse error the stack trace is printed and the messages collected so far are
	 * returned.
	 */
	public List<HLMessageInfo> GetList()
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
		// Null until a record opens, so fields outside any record are dropped.
		HLMessageInfo obj = null;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			Name = qName;
			// A record opens and is added at exactly "ITEM" in any case, or at a name starting with
			// "DIS_".
			if(CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM")))
			{
				obj = new HLMessageInfo();
			}
			// Fresh buffer per start tag keeps each field's text separate.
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

				// Must mirror the test in startElement; if the two differ, records would be opened
				// and never added, or added twice.
				if(Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM"))
				{
					objList.add(obj);
					return;
				}

				// An empty element calls no setter, leaving that property at HLMessageInfo's own
				// value.
				if (CommonFunctions.HasValue(Value.toString()))
				{
					if ("ROW_NUM".equals(Name))
					{
						obj.setROW_NUM(Value.toString());
					}
					else if ("TOTAL_COUNT".equals(Name))
					{
						obj.setTOTAL_COUNT(Value.toString());
					}
					else if ("SUB_ROW_NUM".equals(Name))
					{
						obj.setSUB_ROW_NUM(Value.toString());
					}
					else if ("MESSAGE_KEY".equals(Name))
					{
						obj.setMESSAGE_KEY(Value.toString());
					}
					else if ("SENT_ON".equals(Name))
					{
						obj.setSENT_ON(Value.toString());
					}
					else if ("SUBJECT".equals(Name))
					{
						obj.setSUBJECT(Value.toString());
					}
					else if ("MESSAGE".equals(Name))
					{
						obj.setMESSAGE(Value.toString());
					}
					else if ("SENDERID".equals(Name))
					{
						obj.setSENDERID(Value.toString());
					}
					else if ("FIRST_NAME".equals(Name))
					{
						obj.setFIRST_NAME(Value.toString());
					}
					else if ("LAST_NAME".equals(Name))
					{
						obj.setLAST_NAME(Value.toString());
					}
					else if ("DISPLAY_NAME".equals(Name))
					{
						obj.setDISPLAY_NAME(Value.toString());
					}
					else if ("PICTURE".equals(Name))
					{
						obj.setPICTURE(Value.toString());
					}
					else if ("IS_IN_SENT_BOX".equals(Name))
					{
						try
						{
							// "1" sets true, any other integer such as "0" sets false.
							obj.setIS_IN_SENT_BOX(Integer.parseInt(Value.toString()) == 1 ? true : false);
						}
						catch(NumberFormatException ex)
						{
							// Non-numeric text goes to Boolean.parseBoolean: "true" in any case
							// sets true, anything else false.
							obj.setIS_IN_SENT_BOX(Boolean.parseBoolean(Value.toString()));
						}
					}
					else if ("IS_READ".equals(Name))
					{
						try
						{
							obj.setIS_READ(Integer.parseInt(Value.toString()) == 1 ? true : false);
						}
						catch(NumberFormatException ex)
						{
							obj.setIS_READ(Boolean.parseBoolean(Value.toString()));
						}
					}
					else if ("IS_COMPANY_RECORD".equals(Name))
					{
						try
						{
							obj.setIS_COMPANY_RECORD(Integer.parseInt(Value.toString()) == 1 ? true : false);
						}
						catch(NumberFormatException ex)
						{
							obj.setIS_COMPANY_RECORD(Boolean.parseBoolean(Value.toString()));
						}
					}
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			// SAX can deliver one text node in pieces, so each piece is appended.
			if (CommonFunctions.HasValue(Name))
			{
				Value.append(ch, start, length);
			}
		}
	};

}
