/*
 * Builds a list of FeedInfo post beans from an XML response string using SAX. GetList parses the
 * stored string with the handler field. The handler creates a bean when an "ITEM" (any case) or
 * "DIS_…" element opens, copies each non-empty child element's text into the matching setter when
 * it closes, and adds the bean to objList when a record element closes. Parse exceptions are
 * printed and the partial list is returned. objList persists across calls, so parsing twice with
 * one instance duplicates entries.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.FeedInfo;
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

public class FeedPostParser {
	private String xmlResponse;
	/**
	 * The handler writes into this list during parsing and GetList hands back the same instance.
	 */
	private List<FeedInfo> objList = new ArrayList<FeedInfo>();
	
	public FeedPostParser(String xmlResponse){
		this.xmlResponse = xmlResponse;
	}
	
	public List<FeedInfo> GetList(){
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities in the response
			try {
				// Feature support varies by parser; a rejected feature is ignored and the parse
				// still runs.
				mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {}
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            mySAXParser.parse(new InputSource(new StringReader ( xmlResponse )), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Contains whatever records were completed before any exception.
		return objList;
	}
	
	DefaultHandler handler = new DefaultHandler() {	
		private String Name;		
		private StringBuilder Value = new StringBuilder();
		// Null until the first record opens; endElement returns early while it is null.
		FeedInfo obj = null;
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {			
			Name = qName;			
			if(CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM"))){				
				obj = new FeedInfo();
			}
			// Reset on every start tag so a leaf's value holds only its own text.
			Value = new StringBuilder();
		}	
		
		public void endElement(String uri, String localName, String Name) throws SAXException {			
			if(!CommonFunctions.HasValue(Name) || obj == null){return;}
			// regionMatches with ignoreCase true tests the first four characters against "ITEM" in
			// any case, so "item" and "Items" both count. Names shorter than four characters never
			// match. The same bean is added by reference and obj is not cleared.
			if (Name.startsWith("DIS_") || Name.regionMatches(true, 0, "ITEM", 0, 4)){		
				objList.add(obj);
			}else if(CommonFunctions.HasValue(Value.toString())) {
				if("ROW_NUM".equals(Name)){				
					obj.setROW_NUM(Value.toString());
				}else if("TOTAL_COUNT".equals(Name)){
					obj.setTOTAL_COUNT(Value.toString());
				}else if("SUB_ROW_NUM".equals(Name)){
					obj.setSUB_ROW_NUM(Value.toString());
				}else if("FEED_PAGE_ID".equals(Name)){
					obj.setFEED_PAGE_ID(Value.toString());
				}else if("POST_ID".equals(Name)){
					obj.setPOST_ID(Value.toString());
				}else if("POST_TYPE".equals(Name)){
					obj.setPOST_TYPE(Value.toString());
				}else if("MESSAGE".equals(Name)){
					obj.setMESSAGE(Value.toString());
				}else if("CAPTION".equals(Name)){
					obj.setCAPTION(Value.toString());
				}else if("ATTACHMENT".equals(Name)){
					obj.setATTACHEMNT(Value.toString());
				}else if("ATTACHMENT_TYPE".equals(Name)){
					obj.setATTACHMENT_TYPE(Value.toString());
				}else if("ATTACHMENT_SIZE".equals(Name)){
					obj.setATTACHMENT_SIZE(Value.toString());
				}else if("IMAGE_THUMBNAIL_PATH".equals(Name)){
					obj.setIMAGE_THUMBNAIL_PATH(Value.toString());
				}else if("USER_PICTURE".equals(Name)){
					obj.setUSER_PICTURE(Value.toString());
				}else if("TOTAL_COMMENTS".equals(Name)){
					// Non-numeric text throws NumberFormatException out of the handler, ending the
					// parse.
					obj.setTOTAL_COMMENTS(Value.length() > 0 ? Integer.parseInt(Value.toString()) : 0);
				}else if("TOTAL_LIKES".equals(Name)){
					obj.setTOTAL_LIKES(Value.length() > 0 ? Integer.parseInt(Value.toString()) : 0);
				}else if("CREATED_ON".equals(Name)){
					obj.setCREATED_ON(Value.toString());
				}else if("LAST_UPDATED".equals(Name)){
					obj.setLAST_UPDATED(Value.toString());
				}else if("USER_ID".equals(Name)){
					obj.setUSER_ID(Value.toString());
				}else if("USER_NAME".equals(Name)){
					obj.setUSER_NAME(Value.toString());
				}else if("IS_ALLOWED".equals(Name)){
					// IS_ALLOWED is kept as the raw string, unlike IS_LIKED, which is converted to
					// a boolean.
					obj.setIS_ALLOWED(Value.toString());
				}else if("TITLE".equals(Name)){
					obj.setTITLE(Value.toString());
				}else if("COMPANY".equals(Name)){
					obj.setCOMPANY(Value.toString());
				}else if("IS_LIKED".equals(Name)){
					// "1" gives true and other integers false. Text that is not an integer uses
					// Boolean.parseBoolean, so "True" gives true.
					try{ obj.setIS_LIKED((Integer.parseInt(Value.toString()) == 1 ? true : false)); }catch(NumberFormatException e){ obj.setIS_LIKED(Boolean.parseBoolean(Value.toString())); }
				}
			}
		}
	    
		public void characters(char ch[], int start, int length) throws SAXException {			
			// Text may arrive in several chunks per element, so it is appended.
			if(CommonFunctions.HasValue(Name)){ 
				Value.append(ch, start, length);
			}
		}
	};	
}
