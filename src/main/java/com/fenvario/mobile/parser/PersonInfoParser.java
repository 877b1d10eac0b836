/*
 * Parses an XML response string into a list of UserInfo beans through a SAX handler. GetList
 * creates the parser, asks it to skip external entities where supported, and runs it over the
 * stored string. The handler appends to the objList field that GetList returns. Elements named
 * ITEM in any case, or starting with DIS_, mark record boundaries: their start creates a bean and
 * their end adds it to the list, while other elements copy their trimmed-to-content text into the
 * bean field of the same name.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.UserInfo;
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

public class PersonInfoParser {
    /**
     * Filled by the handler and never cleared, so calling GetList again appends a second copy of
     * the parsed records.
     */
    private List<UserInfo> objList = new ArrayList<UserInfo>();
    private String xmlResponse;


    public PersonInfoParser(String xmlResponse) {
        this.xmlResponse = xmlResponse;
    }

    public List<UserInfo> GetList() {

        try {
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            try {
                // These calls ask the parser to drop external general and parameter entities; an
                // implementation that rejects the features is left with its defaults.
                mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // not every parser implementation recognizes these features
            }
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            // On any exception, including a failed number parse in the handler, the beans
            // completed so far are returned after the stack trace is printed.
            mySAXParser.parse(new InputSource(new StringReader(xmlResponse)), handler);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return objList;
    }


    DefaultHandler handler = new DefaultHandler() {

        private String Name;
        private StringBuilder Value = new StringBuilder();
        UserInfo obj = null;

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

            // The opened name is kept after the element ends, so characters between tags keep
            // being buffered until the next start clears Value.
            Name = qName;
            if (CommonFunctions.HasValue(Name))
                if (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM")) {
                    // Starting a record replaces the previous bean, which the list already holds
                    // if its end tag was seen.
                    obj = new UserInfo();
                }
            // Clearing the buffer on every start leaves only a leaf element's own text in Value by
            // the time it ends.
            Value = new StringBuilder();
        }

        public void endElement(String uri, String localName, String Name) throws SAXException {

            // Leaf elements before the first record element are dropped because obj is still null.
            if (CommonFunctions.HasValue(Name) && obj != null) {
                if (Name.startsWith("DIS_") || Name.equalsIgnoreCase("ITEM")) {
                    objList.add(obj);

                } else if (CommonFunctions.HasValue(Value.toString())) {
                    if ("ID".equals(Name)) {
                        obj.ID =  Value.toString();
                    } else if ("FIRST_NAME".equals(Name)) {
                        obj.FIRST_NAME = Value.toString();
                    } else if ("LAST_NAME".equals(Name)) {
                        obj.LAST_NAME =  Value.toString();
                    } else if ("FULL_NAME".equals(Name)) {
                        obj.FULL_NAME = Value.toString();
                    } else if ("STATUS".equals(Name)) {
                        obj.STATUS = Value.toString();
                    }
                    else if ("CITY".equals(Name)) {
                        obj.CITY = Value.toString();
                    }
                    else if ("STATE_PROVINCE".equals(Name)) {
                        obj.STATE_PROVINCE = Value.toString();
                    }
                    else if ("EMAIL".equals(Name)) {
                        obj.EMAIL = Value.toString();
                    }
                    else if ("WORK_PHONE".equals(Name)) {
                        obj.WORK_PHONE = Value.toString();
                    }
                    else if ("HOME_PHONE".equals(Name)) {
                        obj.HOME_PHONE = Value.toString();
                    }
                    else if ("FAX".equals(Name)) {
                        obj.FAX = Value.toString();
                    }
                    else if ("TITLE".equals(Name)) {
                        obj.TITLE = Value.toString();
                    }

                    else if ("COMPANY".equals(Name)) {
                        obj.COMPANY = Value.toString();
                    }

                    else if ("DESIGNATION".equals(Name)) {
                        obj.DESIGNATION = Value.toString();
                    }

                    else if ("ADDRESS_1".equals(Name)) {
                        obj.ADDRESS_1 = Value.toString();
                    }

                    else if ("ADDRESS_2".equals(Name)) {
                        obj.ADDRESS_2 = Value.toString();
                    }

                    else if ("ADDRESS_3".equals(Name)) {
                        obj.ADDRESS_3 = Value.toString();
                    }

                    else if ("CONTACT_PHONE".equals(Name)) {
                        obj.CONTACT_PHONE = Value.toString();
                    }

                    else if ("PROFILE_DESCRIPTION".equals(Name)) {
                        obj.cPROFILE_DESCRIPTION = Value.toString();
                    }

                    else if ("PICTURE".equals(Name)) {
                        obj.cPICTURE = Value.toString();
                    }

                    else if ("REQUEST_STATUS".equals(Name)) {
                        obj.REQUEST_STATUS = Value.toString();
                    }

                    else if ("DO_NOT_DISTURB".equals(Name)) {
                        try {
                            // DO_NOT_DISTURB accepts either 1/0 or true/false; any other text
                            // falls back to Boolean.parseBoolean and gives false unless it is true
                            // in some letter case.
                            obj.CDO_NOT_DISTURB = (Integer.parseInt(Value.toString()) == 1);
                        } catch (NumberFormatException nfe) {
                            obj.CDO_NOT_DISTURB = Boolean.parseBoolean(Value.toString());
                        }
                    } else if ("CONNECT_THRO_REQUEST".equals(Name)) {
                        try {
                            obj.cCONNECT_THRO_REQUEST = (Integer.parseInt(Value.toString()) == 1);
                        } catch (NumberFormatException nfe) {
                            obj.cCONNECT_THRO_REQUEST = Boolean.parseBoolean(Value.toString());
                        }
                    }else if ("IS_COMPANY_RECORD".equals(Name)) {
                        try {
                            obj.IS_COMPANY_RECORD = (Integer.parseInt(Value.toString()) == 1);
                        } catch (NumberFormatException nfe) {
                            obj.IS_COMPANY_RECORD = Boolean.parseBoolean(Value.toString());
                        }
                    } else if ("IS_MYCONTACT".equals(Name)) {
                        try {
                            obj.IS_MYCONTACT = (Integer.parseInt(Value.toString()) == 1);
                        } catch (NumberFormatException nfe) {
                            obj.IS_MYCONTACT = Boolean.parseBoolean(Value.toString());
                        }
                    }else if ("CONNECT_ID".equals(Name)) {
                            // Unlike the flag fields this parse has no fallback, so text such as
                            // abc throws, ends the whole parse and leaves later records out of the
                            // list.
                            obj.CONNECT_ID = Integer.parseInt(Value.toString());

                    } else if ("FRIEND_REQUEST_RECORD_KEY".equals(Name)) {
                        obj.FRIEND_REQUEST_RECORD_KEY= Value.toString();
                    }

                }


            }
        }

        // Text may arrive in several chunks for one element, so every chunk is appended to the
        // buffer.
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (CommonFunctions.HasValue(Name)) {
                Value.append(ch, start, length);
            }
        }
    };
}
