/*
 * Turns an XML sponsorship response into a list of GetSponsorshipData objects with a SAX parser.
 * GetList hands the string to the handler field. The handler starts an object at each element
 * whose name begins with "DIS_" or "ITEM", fills its fields from child elements as they close, and
 * appends it to objList when the record element closes. Empty text is replaced through the
 * getString helpers, so every recognised field is written even when blank.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.GetSponsorshipData;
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
 * Getting Sponsorship Data from service and parse into POJO
 */
public class GetSponsorshipDataParser
{
	/**
	 * Shared between GetList and the handler and never cleared, so each extra GetList call adds
	 * the same records again.
	 */
	private List<GetSponsorshipData> objList = new ArrayList<>();
	private String xmlResponse;
	
	public GetSponsorshipDataParser(String xmlResponse)
	{
		this.xmlResponse = xmlResponse;
	}
	
	/**
	 * A parse failure is printed and the records already added are returned, not an exception.
	 */
	public List<GetSponsorshipData> GetList() 
	{
		try 
		{
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			// Wrap the incoming XML in a StringReader and 
			// provide it to an InputSource.
			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)), handler);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return objList;
	}
	
	DefaultHandler  handler = new DefaultHandler()
	{
		private String Name;
		private StringBuilder Value = new StringBuilder();
		// Null until a record element opens; field tags seen before that are ignored.
		GetSponsorshipData obj = null;
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			Name = qName;
			if(CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.startsWith("ITEM")))
			{
				obj = new GetSponsorshipData();
			}
			// Reset on every start tag so each field sees only its own text.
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
				
				// Checked before field names, so the record's closing tag only adds the object.
				if(Name.startsWith("DIS_") || Name.startsWith("ITEM"))
				{
					objList.add(obj);
					return;
				}
				
				// No emptiness check here: an empty element stores "" through getString instead of
				// leaving the field untouched.
				if("IMAGE_DESCRIPTION".equals(Name))
				{
					obj.IMAGE_DESCRIPTION = getString(Value.toString());
				}
				else if("IMAGE_ENABLED".equals(Name))
				{
					try
					{
						// "1" gives true and any other integer, for example "0" or "2", gives
						// false.
						obj.IMAGE_ENABLED = Integer.parseInt(getString(Value.toString())) == 1 ? true : false;
					}
					catch(NumberFormatException ex)
					{
						// Reached for non-numeric text: "TRUE" or "true" gives true, while
						// anything else, including an empty element (getString yields "", which
						// parseInt rejects), gives false.
						obj.IMAGE_ENABLED = Boolean.parseBoolean(getString(Value.toString()));
					}
				}
				else if("IMAGE_ID".equals(Name))
				{
					obj.IMAGE_ID = getString(Value.toString());
				}
				else if("IMAGE_LINK".equals(Name))
				{
					obj.IMAGE_LINK = getString(Value.toString());
				}
				else if("IMAGE_NAME".equals(Name))
				{
					obj.IMAGE_NAME = getString(Value.toString());
				}
				else if("IMAGE_ORDER".equals(Name))
				{
					obj.IMAGE_ORDER = getString(Value.toString());
				}
				else if("IMAGE_PATH".equals(Name))
				{
					obj.IMAGE_PATH = getString(Value.toString());
				}
				else if("IMAGE_TYPE".equals(Name))
				{
					// Empty text falls back to "RND" instead of "", as TABLET_IMAGE_TYPE does too.
					obj.IMAGE_TYPE = getString(Value.toString(), "RND");
				}
				else if("IS_NATIVE".equals(Name))
				{
					try
					{
						obj.IS_NATIVE = Integer.parseInt(getString(Value.toString())) == 1 ? true : false;
					}
					catch(NumberFormatException ex)
					{
						obj.IS_NATIVE = Boolean.parseBoolean(getString(Value.toString()));
					}
				}
				else if("IS_FIXED".equals(Name))
				{
					try
					{
						obj.IS_FIXED = Integer.parseInt(getString(Value.toString())) == 1 ? true : false;
					}
					catch(NumberFormatException ex)
					{
						obj.IS_FIXED = Boolean.parseBoolean(getString(Value.toString()));
					}
				}
				else if("TYPE".equals(Name))
				{
					obj.TYPE = getString(Value.toString());
				}
				else if("TABLET_IMAGE_TYPE".equals(Name))
				{
					obj.TABLET_IMAGE_TYPE = getString(Value.toString(), "RND");
				}
				else if("IMAGE_TABLET_PATH".equals(Name))
				{
					obj.IMAGE_TABLET_PATH = getString(Value.toString());
				}
				else if("OVERRIDEN".equals(Name))
				{
					try
					{
						obj.OVERRIDEN = Integer.parseInt(getString(Value.toString())) == 1 ? true : false;
					}
					catch(NumberFormatException ex)
					{
						obj.OVERRIDEN = Boolean.parseBoolean(getString(Value.toString()));
					}
				}
				else if("LOCATOR_ENABLED".equals(Name))
				{
					try
					{
						obj.LOCATOR_ENABLED = Integer.parseInt(getString(Value.toString())) == 1 ? true : false;
					}
					catch(NumberFormatException ex)
					{
						obj.LOCATOR_ENABLED = Boolean.parseBoolean(getString(Value.toString()));
					}
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			if(CommonFunctions.HasValue(Name))
			{
				// Text can arrive in several chunks for one element, so they are joined here.
				Value.append(ch, start, length);
			}
		}
	};
	
	/**
	 * Maps empty text to "", so fields never receive the unfiltered result of the HasValue check.
	 */
	private String getString(String data)
	{
		if(!CommonFunctions.HasValue(data))
		{
			return "";
		}
		return data;
	}
	
	/**
	 * Like getString(String), but returns the given fallback when the text is empty.
	 */
	private String getString(String data, String deflaut)
	{
		if(!CommonFunctions.HasValue(data))
		{
			return deflaut;
		}
		return data;
	}
}
