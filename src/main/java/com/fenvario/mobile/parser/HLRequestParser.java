/*
 * Turns an XML friend-request response into HLRequestInfo objects with a SAX parser. GetList runs
 * the handler field over the string. The handler opens an object at a "DIS_"-prefixed element or
 * one named "ITEM", sets string fields from non-empty child elements through setters, and adds the
 * object to objList when that element closes. It also answers every entity lookup with empty
 * input.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.HLRequestInfo;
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
 * Parses XML and maps to collection for Homelinks_Request
 */
public class HLRequestParser
{
	/**
	 * Shared with the handler and not cleared, so calling GetList again duplicates its contents.
	 */
	private List<HLRequestInfo> objList = new ArrayList<>();
	private String xmlResponse;

	public HLRequestParser(String xmlResponse)
	{
		this.xmlResponse = xmlResponse;
	}

	/**
	 * A parse error is printed and whatever requests were added before it are returned.
	 */
	public List<HLRequestInfo> GetList()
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
		// Null until the first record opens; fields before it are dropped.
		HLRequestInfo obj = null;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			Name = qName;
			// Opens on exactly "ITEM" ignoring case; endElement adds on the same name.
			if(CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM")))
			{
				obj = new HLRequestInfo();
			}
			// Reset at every start tag so a field's value holds only its own text.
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

				// Has to match the startElement test so each opened record is added exactly once
				// on its closing tag.
				if(Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM"))
				{
					objList.add(obj);
					return;
				}

				// Empty elements leave the property unset instead of storing "".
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
					else if ("FRIEND_REQUEST_RECORD_KEY".equals(Name))
					{
						obj.setFRIEND_REQUEST_RECORD_KEY(Value.toString());
					}
					else if ("FULL_NAME".equals(Name))
					{
						obj.setFULL_NAME(Value.toString());
					}
					else if ("PICTURE".equals(Name))
					{
						obj.setPICTURE(Value.toString());
					}
					else if ("RECEIVERID".equals(Name))
					{
						obj.setRECEIVERID(Value.toString());
					}
					else if ("SENDERID".equals(Name))
					{
						obj.setSENDERID(Value.toString());
					}
					else if ("LAST_UPDATED".equals(Name))
					{
						obj.setLAST_UPDATED(Value.toString());
					}
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			if (CommonFunctions.HasValue(Name))
			{
				// Pieces of one text node are joined, since SAX may call this more than once per
				// element.
				Value.append(ch, start, length);
			}
		}

		@Override
		public InputSource resolveEntity(String publicId, String systemId)
		{
			// External entities and DTDs are not loaded.
			return new InputSource(new StringReader(""));
		}
	};

}
