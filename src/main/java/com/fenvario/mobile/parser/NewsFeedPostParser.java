/*
 * Turns an XML response string into a list of NewsFeedInfo beans with a SAX handler. GetList sets
 * up the parser, with external entities turned off where the implementation allows it, and feeds
 * it the stored string; the handler appends to the objList field shared with GetList. An element
 * whose name starts with DIS_ or equals ITEM in any case opens a new bean on start and adds it to
 * the list on end. Leaf elements in between copy their text into the matching bean field.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.NewsFeedInfo;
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

public class NewsFeedPostParser {
    /**
     * Never cleared, so a second GetList call parses the same text again and appends to the same
     * list.
     */
    private List<NewsFeedInfo> objList = new ArrayList<NewsFeedInfo>();
    private String xmlResponse;


    public NewsFeedPostParser(String xmlResponse) {
        this.xmlResponse = xmlResponse;
    }

    public List<NewsFeedInfo> GetList() {

        try {
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            try {
                mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // not every parser implementation recognizes these features
            }
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            // Any failure, including a number that will not parse inside the handler, stops
            // parsing here; the beans finished before the failure are still returned.
            mySAXParser.parse(new InputSource(new StringReader(xmlResponse)), handler);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return objList;
    }


    /**
     * Handler state lives in these fields, so one handler instance follows one parse at a time.
     */
    DefaultHandler handler = new DefaultHandler() {

        private String Name;
        private StringBuilder Value = new StringBuilder();
        NewsFeedInfo obj = null;

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

            // Name keeps the last opened element and is not reset on end, so text that follows a
            // closing tag is still buffered until the next start resets Value.
            Name = qName;
            if (CommonFunctions.HasValue(Name))
                if (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM")) {
                    obj = new NewsFeedInfo();
                }
            // Resetting here means Value holds only text that follows the latest opening tag,
            // which for a leaf element is exactly its content.
            Value = new StringBuilder();
        }

        public void endElement(String uri, String localName, String Name) throws SAXException {

            // Elements met before the first record element are ignored because no bean exists yet;
            // the parameter named Name is the qualified name and hides the field.
            if (CommonFunctions.HasValue(Name) && obj != null) {
                // A record element's end adds the current bean; the same bean stays in obj until
                // the next record element starts.
                if (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM")) {
                    objList.add(obj);

                } else if (CommonFunctions.HasValue(Value.toString())) {
                    if ("ROW_NUM".equals(Name)) {
                        // Integer.parseInt throws on text such as 12a; the exception leaves the
                        // handler and ends the parse.
                        obj.setROW_NUM((Value.length() > 0) ? Integer.parseInt(Value.toString()) : 0);
                    } else if ("TOTAL_COUNT".equals(Name)) {
                        obj.setTOTAL_COUNT((Value.length() > 0) ? Integer.parseInt(Value.toString()) : 0);
                    } else if ("SUB_ROW_NUM".equals(Name)) {
                        obj.setSUB_ROW_NUM((Value.length() > 0) ? Integer.parseInt(Value.toString()) : 0);
                    } else if ("POST_ID".equals(Name)) {
                        obj.setPOST_ID(Value.toString());
                    } else if ("POST_TYPE".equals(Name)) {
                        obj.setPOST_TYPE(Value.toString());
                    } else if ("TITLE".equals(Name)) {
                        obj.setTITLE(Value.toString());
                    } else if ("SHORT_DESCRIPTION".equals(Name)) {
                        obj.setSHORT_DESCRIPTION(Value.toString());
                    } else if ("CAPTION".equals(Name)) {
                        obj.setCAPTION(Value.toString());
                    } else if ("ATTACHMENT".equals(Name)) {
                        obj.setATTACHEMNT(Value.toString());
                    } else if ("ATTACHMENT_TYPE".equals(Name)) {
                        obj.setATTACHMENT_TYPE(Value.toString());
                    } else if ("ATTACHMENT_SIZE".equals(Name)) {
                        obj.setATTACHMENT_SIZE(Value.toString());
                    } else if ("ATTACHMENT_TITLE".equals(Name)) {
                        obj.setATTACHMENT_TITLE(Value.toString());
                    } else if ("IMAGE_THUMBNAIL_PATH".equals(Name)) {
                        obj.setIMAGE_THUMBNAIL_PATH(Value.toString());
                    } else if ("ATTACHMENT_URL".equals(Name)) {
                        obj.setATTACHMENT_URL(Value.toString());
                    } else if ("CHAPTER_LOGO".equals(Name)) {
                        obj.setCHAPTER_LOGO(Value.toString());
                    } else if ("TOTAL_COMMENTS".equals(Name)) {
                        obj.setTOTAL_COMMENTS((Value.length() > 0) ? Integer.parseInt(Value.toString()) : 0);
                    } else if ("TOTAL_LIKES".equals(Name)) {
                        obj.setTOTAL_LIKES((Value.length() > 0) ? Integer.parseInt(Value.toString()) : 0);
                    } else if ("TOTAL_VIEWS".equals(Name)) {
                        obj.setTOTAL_VIEWS((Value.length() > 0) ? Integer.parseInt(Value.toString()) : 0);
                    } else if ("CREATED_ON".equals(Name)) {
                        obj.setCREATED_ON(Value.toString());
                    } else if ("LAST_UPDATED".equals(Name)) {
                        obj.setLAST_UPDATED(Value.toString());
                    } else if ("CHAPTER_CODE".equals(Name)) {
                        obj.setCHAPTER_CODE(Value.toString());
                    } else if ("CHAPTER_NAME".equals(Name)) {
                        obj.setCHAPTER_NAME(Value.toString());
                    } else if ("TAGS".equals(Name)) {
                        obj.setTAGS(Value.toString());
                    } else if ("STATUS".equals(Name)) {
                        obj.setSTATUS(Value.toString());
                    }else if ("LINK_URL".equals(Name)) {
                        obj.setLINK_URL(Value.toString());
                    } else if ("IS_LIKED".equals(Name)) {
                        try {
                            // Accepts numeric or word flags: 1 gives true, 0 gives false, and on
                            // NumberFormatException TRUE gives true because Boolean.parseBoolean
                            // ignores case, while yes gives false.
                            obj.setIS_LIKED((Integer.parseInt(Value.toString())==1));
                        } catch (NumberFormatException nfe) {
                             obj.setIS_LIKED(Boolean.parseBoolean(Value.toString()));
                        }

                    } else if ("IS_BOOKMARKED".equals(Name)) {
                        try {
                            obj.setIS_BOOKMARKED((Integer.parseInt(Value.toString())==1));
                        } catch (NumberFormatException nfe) {
                            obj.setIS_BOOKMARKED(Boolean.parseBoolean(Value.toString()));
                        }
                    }
                }
            }
        }

        // SAX may split one text node over several calls, so chunks are appended rather than
        // assigned.
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (CommonFunctions.HasValue(Name)) {
                Value.append(ch, start, length);
            }
        }
    };
}
