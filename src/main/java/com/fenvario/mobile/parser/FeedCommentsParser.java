/*
 * Turns an XML response string into a list of FeedCommentInfo beans with a SAX handler. The
 * constructor only stores the XML; GetList runs the parse through the handler field and returns
 * objList. The handler starts a new bean when an element named "ITEM" (any case) or starting with
 * "DIS_" opens, and fills it from child elements as they close. It appends the bean to objList
 * when the record element closes. Because objList is an instance field that is never cleared,
 * calling GetList twice on one instance parses again and appends every record a second time.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.FeedCommentInfo;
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

public class FeedCommentsParser  {
	private String xmlResponse;
	/**
	 * Shared by GetList and the handler: the handler appends beans here during the parse and
	 * GetList returns this same list.
	 */
	private List<FeedCommentInfo> objList = new ArrayList<FeedCommentInfo>();
	
	public FeedCommentsParser(String xmlResponse){
		this.xmlResponse = xmlResponse;
	}
	
	public List<FeedCommentInfo> GetList(){
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities in the response
			try {
				// If the parser rejects either feature, the exception is ignored and parsing goes
				// on with the factory's default entity handling.
				mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {}
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            // The parse fills objList through the handler's callbacks. Any exception thrown by a
            // callback, such as a NumberFormatException from a count field, ends the parse and
            // lands in the catch below.
            mySAXParser.parse(new InputSource(new StringReader ( xmlResponse )), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned even after a failure, so the caller gets the records completed before the
		// error, or an empty list if none were completed.
		return objList;
	}
	
	DefaultHandler handler = new DefaultHandler() {	
		// Holds the qName of the most recently opened element. It is not reset on close, so
		// characters() keeps appending text that arrives between closing tags.
		private String Name;		
		private StringBuilder Value = new StringBuilder();
		// Stays null until the first record element opens, so leaf elements in wrapper tags before
		// any record are ignored by endElement.
		FeedCommentInfo obj = null;
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {			
			Name = qName;			
			if(CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM"))){				
				obj = new FeedCommentInfo();
			}
			// A fresh buffer per opened element means a leaf's text excludes text seen before its
			// start tag.
			Value = new StringBuilder();
		}	
		
		public void endElement(String uri, String localName, String Name) throws SAXException {			
			if(!CommonFunctions.HasValue(Name) || obj == null){return;}
			// This close test is wider than the start test. Any name that begins with upper-case
			// "ITEM" counts, not just "ITEM" itself. The bean is added by reference, and obj is
			// not cleared, so it stays the target of later leaf elements until the next record
			// opens.
			if (Name.startsWith("DIS_") || Name.startsWith("ITEM") || Name.equalsIgnoreCase("ITEM")){		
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
				}else if("MAIN_POST_ID".equals(Name)){
					obj.setMAIN_POST_ID(Value.toString());
				}else if("PARENT_POST_ID".equals(Name)){
					obj.setPARENT_POST_ID(Value.toString());
				}else if("POST_TYPE".equals(Name)){
					obj.setPOST_TYPE(Value.toString());
				}else if("MESSAGE".equals(Name)){
					obj.setMESSAGE(Value.toString());
				}else if("CAPTION".equals(Name)){
					obj.setCAPTION(Value.toString());
				}else if("ATTACHMENT".equals(Name)){
					obj.setATTACHEMNT(Value.toString());
				}else if("ATTACHMENT_SIZE".equals(Name)){
					obj.setATTACHMENT_SIZE(Value.toString());
				}else if("ATTACHMENT_TYPE".equals(Name)){
					obj.setATTACHMENT_TYPE(Value.toString());
				}else if("IMAGE_THUMBNAIL_PATH".equals(Name)){
					obj.setIMAGE_THUMBNAIL_PATH(Value.toString());
				}else if("USER_PICTURE".equals(Name)){
					obj.setUSER_PICTURE(Value.toString());
				}else if("USER_ID".equals(Name)){
					obj.setUSER_ID(Value.toString());
				}else if("USER_NAME".equals(Name)){
					obj.setUSER_NAME(Value.toString());
				}else if("LAST_UPDATED".equals(Name)){
					obj.setLAST_UPDATED(Value.toString());
				}else if("CREATED_ON".equals(Name)){
					obj.setCREATED_ON(Value.toString());
				}else if("STATUS".equals(Name)){
					obj.setSTATUS(Value.toString());
				}else if("TOTAL_LIKES".equals(Name)){
					// Integer.parseInt throws on non-numeric text such as "12a". That exception
					// leaves the handler and stops the whole parse.
					obj.setTOTAL_LIKES(Value.length() > 0 ? Integer.parseInt(Value.toString()) : 0);
				}else if("TOTAL_COMMENTS".equals(Name)){
					obj.setTOTAL_COMMENTS(Value.length() > 0 ? Integer.parseInt(Value.toString()) : 0);
				}else if("TITLE".equals(Name)){
					obj.setTITLE(Value.toString());
				}else if("COMPANY".equals(Name)){
					obj.setCOMPANY(Value.toString());
				}else if("IS_LIKED".equals(Name)){
					// For example, "1" gives true and "0" or "2" give false. Text that is not an
					// integer, such as "TRUE", falls back to Boolean.parseBoolean, which is true
					// only for "true" in any case.
					try{ obj.setIS_LIKED((Integer.parseInt(Value.toString()) == 1 ? true : false)); }catch(NumberFormatException e){ obj.setIS_LIKED(Boolean.parseBoolean(Value.toString())); }
				}
			}
		}
	    
		// SAX may split one text node across several calls, so chunks are appended rather than
		// assigned.
		public void characters(char ch[], int start, int length) throws SAXException {			
			if(CommonFunctions.HasValue(Name)){ 
				Value.append(ch, start, length);
			}
		}
	};	
}
