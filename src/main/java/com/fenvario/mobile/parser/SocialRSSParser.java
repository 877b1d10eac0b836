/*
 * Builds a list of RSSItem objects from an RSS or feed XML stream as a SAX parser pushes events
 * into this handler. startElement opens a new item or starts capturing text for one of five tags.
 * characters accumulates that text, and endElement copies it into the current item, turning
 * pubDate into the app's date and hour format. The caller reads the result through getList after
 * parsing ends.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.bean.RSSItem;
import com.fenvario.mobile.utility.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SocialRSSParser extends DefaultHandler {

	/**
	 * Grows across the whole parse and is never cleared, so a handler instance should be used for
	 * one document only.
	 */
	private List<RSSItem> newsFeedItemList = new ArrayList<RSSItem>();

	// temp holder for current Item while parsing
	RSSItem item;

	// Current value of the tag being read while parsing xml
	private String currentValue = null;

	/**
	 * True only between the start of title, description, encoded, link or pubDate and the next end
	 * tag of any kind, which keeps text from other elements out of currentValue.
	 */
	private boolean current=false;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (current){

       		// SAX may deliver one element's text in several chunks, so each chunk is appended to
       		// the value that startElement reset to "".
       		currentValue += new String(ch, start, length);
       		if (currentValue==null || currentValue=="" || currentValue==" ")
       			currentValue="-";
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Tags are matched on localName, so "encoded" (as in content:encoded) only matches when
		// the parser reports local names.
		if (localName.equalsIgnoreCase("item")) {
			item = new RSSItem();
		}

		if (localName.equalsIgnoreCase("title")
				|| localName.equalsIgnoreCase("description")
				|| localName.equalsIgnoreCase("encoded")
				|| localName.equalsIgnoreCase("link")
				|| localName.equalsIgnoreCase("pubDate")) {
			currentValue="";
			current=true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Capture stops at any closing tag, so text after a nested child closes is not added to
		// the parent's value.
		current=false;
		
		// The item is added when its end tag is reached, and it stays referenced in item until the
		// next item start replaces it.
		if (localName.equalsIgnoreCase("item") && item!=null) {
			newsFeedItemList.add(item);
		}

		// Each item!=null check drops channel-level title, link and description that come before
		// the first item.
		if (localName.equalsIgnoreCase("title") && item!=null) {
			item.title = currentValue;
			currentValue="";
		}

		if (localName.equalsIgnoreCase("description") && item!=null) {
			item.description = currentValue;
			currentValue="";
		}

		if (localName.equalsIgnoreCase("encoded") && item!=null) {
			item.Content = currentValue;
			currentValue="";
		}
		 
		if (localName.equalsIgnoreCase("link") && item!=null) {
			item.link = currentValue;
			currentValue="";
		}
		
		if (localName.equalsIgnoreCase("pubDate") && item!=null) {
			// The date format is detected from the text itself, then the date is parsed and
			// re-rendered with the app date format, a space and the app hour format. If parsing
			// throws, currentValue keeps the raw feed text, which is then stored unchanged.
			if (CommonFunctions.HasValue(currentValue)){
				try {
					String currFormat = CommonFunctions
							.determineDateFormat(currentValue);
					SimpleDateFormat sdf = new SimpleDateFormat(currFormat);
					Date newDate = sdf.parse(currentValue);
					currentValue = CommonFunctions.convertDateToString(
							AppSharedPref.getAppDateFormat() + " " + AppSharedPref.getAppHourFormat(), newDate);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			item.pubDate = currentValue;
			currentValue="";
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public List<RSSItem> getList() {
		return newsFeedItemList;
	}

}
