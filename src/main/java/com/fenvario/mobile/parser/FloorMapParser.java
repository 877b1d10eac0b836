/*
 * Gives the MainDB base a per-event floor-map table keyed on IMAGE_MAP_ID and reads its rows back.
 * GetList returns FloorMapListItem beans and GetImageList returns just the IMAGE_PATH values. Both
 * use Fetch and cursorDeactivate. It also holds a SAX handler that appends the text of each
 * IMAGE_PATH element to objList.
 */
package com.fenvario.mobile.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.bean.FloorMapListItem;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FloorMapParser extends MainDB {
	/**
	 * Written only by the handler below, which collects image paths.
	 */
	private List<String> objList = new ArrayList<String>();
	
	public FloorMapParser(Context context) {
		super(context);
	}	

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_IMAGE_MAP_DETAILS_SPResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		// The table name is derived from the event code with hyphens and spaces removed. For
		// example, "AB-12 C" gives "Map_AB12C".
		tblTable = "Map_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("IMAGE_MAP_ID");
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

	@Override
	public void SetRequiredFields() {
	}
	
	/**
	 * Copies every fetched row into a bean. An exception while reading stops the loop, and the
	 * items read so far are still returned after the cursor is deactivated.
	 */
	public List<FloorMapListItem> GetList(){
		List<FloorMapListItem> itemList = new ArrayList<FloorMapListItem>();
		Cursor c = null;
		try{
			c = Fetch();
			if(c != null && c.moveToFirst()){
				do{
					FloorMapListItem item = new FloorMapListItem();
					item.IMAGE_MAP_ID = getString(c, "IMAGE_MAP_ID");
					item.ITEM_TYPE = getString(c, "ITEM_TYPE");
					item.ITEM_CODE = getString(c, "ITEM_CODE");
					item.MAP_TITLE = getString(c, "MAP_TITLE");
					item.DESCRIPTION = getString(c, "DESCRIPTION");
					item.IMAGE_PATH = getString(c, "IMAGE_PATH");
					itemList.add(item);
				}while(c.moveToNext());
			}
		}catch(Exception e){}
		// Runs after the try block whether or not an exception occurred, with c possibly still
		// null.
		cursorDeactivate(c);
		return itemList;
	}
	
	/**
	 * Same traversal as GetList, but only IMAGE_PATH is kept, in cursor order.
	 */
	public List<String> GetImageList(){
		List<String> itemList = new ArrayList<String>();
		Cursor c = null;
		try{
			c = Fetch();
			if(c != null && c.moveToFirst()){
				do{
					itemList.add(getString(c, "IMAGE_PATH"));
				}while(c.moveToNext());
			}
		}catch(Exception e){}
		cursorDeactivate(c);
		return itemList;
	}
	
	DefaultHandler handler = new DefaultHandler() {	
		private String Name;		
		private StringBuilder Value = new StringBuilder();
		
		// Every element resets the buffer, so the value checked at close is only that element's
		// own text.
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {			
			Name = qName;						
			Value = new StringBuilder();
		}	
		
		public void endElement(String uri, String localName, String Name) throws SAXException {						
			// No emptiness check is made here, so an empty IMAGE_PATH element adds an empty
			// string.
			if("IMAGE_PATH".equals(Name)){
				objList.add(Value.toString());
			}
		}
	    
		public void characters(char ch[], int start, int length) throws SAXException {			
			if(CommonFunctions.HasValue(Name)){ 
				Value.append(ch, start, length);
			}
		}
	};
}
