package com.fenvario.mobile.parser;

import com.fenvario.mobile.utility.CommonFunctions;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Getting Synk date for individual module from String
 */
public class GetSynkDate 
{
	private String module = "";
	/**
	 * REDOWNLOAD_DATE persists between calls and serves as the cache for GetReDownloadDate.
	 */
	private String xmlResponse, ModuleDate = "", REDOWNLOAD_DATE = "";
	public GetSynkDate(String xmlResponse)
	{
		this.xmlResponse = xmlResponse;
	}
	
	public String GetDate(String module) 
	{
		this.module = module;
		// Reset so that a module that is not found yields "" rather than the previous module's
		// date.
		ModuleDate = "";
		REDOWNLOAD_DATE = "";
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
		return ModuleDate;
	}
	
	public String GetReDownloadDate(String module)
	{
		// A known re-download date is returned without parsing only for the same module.
		// GetDate also fills it as a side effect.
		if(CommonFunctions.HasValue(REDOWNLOAD_DATE) && module != null && module.equals(this.module))
		{
			return REDOWNLOAD_DATE;
		}
		this.module = module;
		REDOWNLOAD_DATE = "";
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
		return REDOWNLOAD_DATE;
	}
	
	DefaultHandler  handler = new DefaultHandler()
	{
		private String Name;
		private boolean moduleFound = false;
		private StringBuilder Value = new StringBuilder();
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			Name = qName;
			Value = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String Name) throws SAXException
		{
			if(CommonFunctions.HasValue(Name))
			{
				if("PARAMETER_NAME".equals(Name))
				{
					// The comparison ignores case but not surrounding whitespace. Each
					// PARAMETER_NAME switches the flag, so a date counts only if it comes after
					// the matching name and before the next one. With repeated matches, the last
					// one wins.
					if(module.equalsIgnoreCase(Value.toString()))
					{
						moduleFound = true;
					}
					else
					{
						moduleFound = false;
					}
				}
				else if("REFRESH_DATE".equals(Name) && moduleFound)
				{
					ModuleDate = Value.toString();
				}
				else if("REDOWNLOAD_DATE".equals(Name) && moduleFound)
				{
					REDOWNLOAD_DATE = Value.toString();
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			if(CommonFunctions.HasValue(Name))
			{
				Value.append(ch, start, length);
			}
		}
	};
}
