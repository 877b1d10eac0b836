/*
 * Parses a list of event menu entries from XML with a SAX handler and filters each entry as its
 * record closes. A record starts at any element beginning with DIS_ or ITEM, and ends at one
 * beginning with DIS_ or equal to ITEM in any case. Its child elements fill the EventMoreDetail
 * fields, and Security, SortOrder and IsActive are parsed as numbers. At the record's end only
 * active entries are kept, and a GAME_ZONE entry also needs MainMenuDB to report the GAMIFICATION
 * module as licensed, which is why the parser holds a Context.
 */
package com.fenvario.mobile.parser;

import android.content.Context;

import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.bean.EventMoreDetail;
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

public class EventMoreParser {
	/**
	 * Filled by the handler and returned by GetList; it is never cleared, so parsing again appends
	 * the entries a second time.
	 */
	private List<EventMoreDetail> objList = new ArrayList<EventMoreDetail>();
	private String xmlResponse;
	private Context c; 

	public EventMoreParser(String XMLResponse,Context context) {
		this.xmlResponse = XMLResponse;
		this.c = context;
	}

	public List<EventMoreDetail> GetList() {
		SAXParserFactory mySAXParserFactory;
		try {
			mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			mySAXParser.parse(new InputSource(new StringReader(xmlResponse)),
					handler);
		} catch (Exception e) {
			// Errors are printed and swallowed, so the list holds the entries accepted before the
			// failure.
			e.printStackTrace();
		}
		/** Returning the parsed list after parsing is complete */
		return objList;
	}

	DefaultHandler handler = new DefaultHandler() {
		private String Name;
		private StringBuilder Value = new StringBuilder();
		EventMoreDetail obj = null;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			Name = qName;
			if (CommonFunctions.HasValue(Name)
					&& (Name.startsWith("DIS_") || Name.startsWith("ITEM"))) {
				obj = new EventMoreDetail();
			}
			Value = new StringBuilder();

		}

		@Override
		public void endElement(String uri, String localName, String Name)
				throws SAXException {

			if (CommonFunctions.HasValue(Name)) {
				if (obj != null) {

					if ((Name.startsWith("DIS_") || Name
							.equalsIgnoreCase("ITEM")))
					{
						// Inactive entries are dropped here, so the returned list holds only
						// active ones.
						if(obj.IsActive){
							// the game zone entry is only listed when gamification is licensed
							if(obj.Type.equalsIgnoreCase("GAME_ZONE")){
								// A MainMenuDB is opened and closed again for each game-zone
								// record, so no database stays open while the parse continues.
								MainMenuDB mdb = new MainMenuDB(c);
								boolean IsLicenced = mdb.isModuleLicenced("GAMIFICATION");
								mdb.close();
								if(IsLicenced){
									objList.add(obj);
								}
							}
							else
								objList.add(obj);
						}
					}
					else if (CommonFunctions.HasValue(Value.toString())) {

						if ("Contents".equals(Name)) {
							obj.Contents = Value.toString();
						} else if ("EventID".equals(Name)) {
							obj.EventID = Value.toString();
						} else if ("ID".equals(Name)) {
							obj.ID = Value.toString();
						} else if ("Image".equals(Name)) {
							obj.Image = Value.toString();
						} else if ("Title".equals(Name)) {
							obj.Title = Value.toString();
						}
						else if ("URL".equals(Name)) {
							obj.URL = Value.toString();
						}
						else if ("Security".equals(Name)) {
							try {
								// Text that is not a number leaves the field at its earlier value
								// instead of stopping the parse.
								obj.Security = Integer.parseInt(Value.toString());
							} catch (Exception e) {
							}
						}
						else if ("SortOrder".equals(Name)) {
							try {
								obj.SortOrder = Integer.parseInt(Value.toString());
							} catch (Exception e) {
							}
							
						}
						else if ("IsActive".equals(Name)) {
							try {
								// Accepts both number and text flags: "1" gives true and "0" or
								// "2" give false. Text that is not a number, such as "true", falls
								// back to Boolean.parseBoolean, where any text other than true in
								// any case gives false.
								obj.IsActive = Integer.parseInt(Value.toString())==1;
							} catch (NumberFormatException e) {
								obj.IsActive =  Boolean.parseBoolean(Value.toString());
							}
						}
						else if ("Type".equals(Name)) {
							obj.Type = Value.toString();
						}

					}
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text can arrive in several chunks, so it is appended to the buffer that startElement
			// reset.
			if (CommonFunctions.HasValue(Name))
				Value.append(ch, start, length);
		}
	};

}
