/*
 * Parses an XML response into FeedGroupInfo beans with a SAX handler, in the same way as the other
 * feed parsers. GetList runs the handler over the stored string. The handler opens a bean on an
 * "ITEM" (any case) or "DIS_…" element, sets its fields from child elements as they close, and
 * adds it to objList when the record element closes. objList is never cleared, so repeated GetList
 * calls on one instance accumulate duplicates.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.FeedGroupInfo;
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

public class FeedGroupParser {
	private String xmlResponse;
	/**
	 * Filled by the handler during GetList and returned by it; entries from earlier calls stay in
	 * it.
	 */
	private List<FeedGroupInfo> objList = new ArrayList<FeedGroupInfo>();
	
	public FeedGroupParser(String xmlResponse){
		this.xmlResponse = xmlResponse;
	}
	
	public List<FeedGroupInfo> GetList(){
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities in the response
			try {
				// Unsupported features throw; the empty catch lets parsing continue without them.
				mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {}
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            mySAXParser.parse(new InputSource(new StringReader ( xmlResponse )), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a parse error, only the records already added are returned.
		return objList;
	}
	
	DefaultHandler handler = new DefaultHandler() {	
		private String Name;		
		private StringBuilder Value = new StringBuilder();
		FeedGroupInfo obj = null;
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {			
			Name = qName;			
			// Each matching start replaces obj, so fields that close after this point go to the
			// new bean.
			if(CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM"))){				
				obj = new FeedGroupInfo();
			}
			Value = new StringBuilder();
		}	
		
		public void endElement(String uri, String localName, String Name) throws SAXException {			
			// Text elements that close before any record has opened are skipped because obj is
			// still null.
			if(!CommonFunctions.HasValue(Name) || obj == null){return;}
			// Any close whose name starts with upper-case "ITEM" appends the current bean again by
			// reference. obj is not reset afterwards.
			if (Name.startsWith("DIS_") || Name.startsWith("ITEM") || Name.equalsIgnoreCase("ITEM")){		
				objList.add(obj);
			}else if(CommonFunctions.HasValue(Value.toString())) {
				if("ROW_NUM".equals(Name)){				
					obj.setROW_NUM(Value.toString());
				}else if("TOTAL_COUNT".equals(Name)){
					obj.setTOTAL_COUNT(Value.toString());
				}else if("SUB_ROW_NUM".equals(Name)){
					obj.setSUB_ROW_NUM(Value.toString());
				}else if("PAGE_ID".equals(Name)){
					obj.setPAGE_ID(Value.toString());
				}else if("COMMUNITY_KEY".equals(Name)){
					obj.setCOMMUNITY_KEY(Value.toString());
				}else if("TITLE".equals(Name)){
					obj.setTITLE(Value.toString());
				}else if("GROUP_ICON".equals(Name)){
					obj.setGROUP_ICON(Value.toString());
				}else if("TOTAL_POST".equals(Name)){
					// A non-numeric TOTAL_POST such as "n/a" throws NumberFormatException, which
					// aborts the parse in GetList.
					obj.setTOTAL_POST(Value.length() > 0 ? Integer.parseInt(Value.toString()) : 0);
				}else if("ALLOWED".equals(Name)){
					// The value "1" maps to true and any other integer to false. Non-integer text
					// falls back to Boolean.parseBoolean, so "true" in any case gives true.
					try{ obj.setALLOWED((Integer.parseInt(Value.toString()) == 1 ? true : false)); }catch(NumberFormatException e){ obj.setALLOWED(Boolean.parseBoolean(Value.toString())); }
				}else if("IS_PUBLIC".equals(Name)){
					// IS_PUBLIC is stored through setPUBLIC with the same 1-or-boolean rule as
					// ALLOWED.
					try{ obj.setPUBLIC((Integer.parseInt(Value.toString()) == 1 ? true : false)); }catch(NumberFormatException e){ obj.setPUBLIC(Boolean.parseBoolean(Value.toString())); }
				}
			}
		}
	    
		public void characters(char ch[], int start, int length) throws SAXException {			
			if(CommonFunctions.HasValue(Name)){ 
				// Accumulates split text chunks for the currently open element.
				Value.append(ch, start, length);
			}
		}
	};	
}
