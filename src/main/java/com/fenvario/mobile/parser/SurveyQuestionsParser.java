/*
 * Parses an XML survey response string into a flat list of SurveyQuestions rows. GetList runs a
 * SAX parse with the inner handler, which shares the Name, Value and objList fields with the outer
 * class. An element whose name starts with DIS_ or ITEM opens a new row object and adds it to the
 * list when it closes. Known child tags fill that row's fields from their text.
 */
package com.fenvario.mobile.parser;

import com.fenvario.mobile.bean.SurveyQuestions;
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

public class SurveyQuestionsParser {

    private String xmlResponse;

    private List<SurveyQuestions> objList;

    /**
     * Reset at every start tag, so when a leaf element ends it holds only that element's text.
     */
    private StringBuilder Value = new StringBuilder();
    /**
     * Qualified name of the element most recently started. The endElement parameter of the same
     * name shadows it there.
     */
    private String Name;

    public SurveyQuestionsParser(String xmlResponse) {
        this.xmlResponse = xmlResponse;

        objList = new ArrayList<SurveyQuestions>();
    }

    /**
     * Each call parses xmlResponse again and appends to the same objList, so a second call adds
     * the rows a second time. If a parse error occurs, or a number field throws, the exception is
     * printed and only the rows completed before it are returned.
     */
    public List<SurveyQuestions> GetList() {

        try {
            SAXParserFactory mySAXParserFactory = SAXParserFactory
                    .newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();

            mySAXParser.parse(new InputSource(new StringReader(xmlResponse)),
                    handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objList;
    }

    DefaultHandler handler = new DefaultHandler() {

        // Rows are never reset between record elements. Fields not present in a record stay null
        // or default, because every record gets a fresh SurveyQuestions.
        SurveyQuestions obj = null;

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {

            Name = qName;
            if (CommonFunctions.HasValue(Name)
                    && (Name.startsWith("DIS_") || Name.startsWith("ITEM")))
                obj = new SurveyQuestions();

            Value = new StringBuilder();
        }

        @Override
        public void endElement(String uri, String localName, String Name)
                throws SAXException {

            if (CommonFunctions.HasValue(Name) && obj != null) {
                // A closing record element adds the current object. Closing any other element
                // instead sets one field by name, and unknown tag names are ignored.
                if (Name.startsWith("DIS_") || Name.startsWith("ITEM")) {
                    objList.add(obj);
                } else {

                    // Empty text leaves the field unset, so an empty SURVEY_ID element does not
                    // overwrite an earlier value.
                    if (CommonFunctions.HasValue(Value.toString())) {

                        if ("SURVEY_ID".equals(Name))
                            obj.SURVEY_ID = Value.toString();

                        else if ("TITLE".equals(Name))
                            obj.TITLE = Value.toString();

                        else if ("DESCRIPTION".equals(Name))
                            obj.DESCRIPTION = Value.toString();

                        else if ("QUESTION_ID".equals(Name))
                            obj.QUESTION_ID = Integer.parseInt(Value.toString());

                        else if ("QUESTION".equals(Name))
                            obj.QUESTION = Value.toString();

                        else if ("QUESTION_TYPE".equals(Name))
                            obj.QUESTION_TYPE = Value.toString();

                        else if ("CHOICE_EXISTS".equals(Name))

                            try {
                                // Numeric flags use 1 for true. For example, "1" gives true and
                                // "0" gives false. Non-numeric text such as "true" falls back to
                                // Boolean.parseBoolean, which also gives true.
                                obj.CHOICE_EXISTS = Integer.parseInt(Value
                                        .toString()) == 1;
                            } catch (NumberFormatException e) {
                                obj.CHOICE_EXISTS = Boolean.parseBoolean(Value
                                        .toString());
                            }

                        else if ("MANDATORY".equals(Name))

                            try {
                                obj.MANDATORY = Integer.parseInt(Value
                                        .toString()) == 1;
                            } catch (NumberFormatException e) {
                                obj.MANDATORY = Boolean.parseBoolean(Value
                                        .toString());
                            }

                        else if ("CHOICE_ID".equals(Name))
                            obj.CHOICE_ID = Value.toString();

                        else if ("CHOICE".equals(Name))
                            obj.CHOICE = Value.toString();

                        else if ("MARKS".equals(Name))
                            obj.MARKS = Value.toString();

                        else if ("CORRECT_CHOICE".equals(Name))
                            obj.CORRECT_CHOICE = Value.toString();

                        else if ("REPEAT_FOR_SPEAKERS".equals(Name))
                            try {
                                obj.REPEAT_FOR_SPEAKERS = Integer
                                        .parseInt(Value.toString()) == 1;
                            }

                            catch (NumberFormatException e) {
                                // Same rule as the flags above, written with equalsIgnoreCase:
                                // "True" gives true and "yes" gives false.
                                obj.REPEAT_FOR_SPEAKERS = Value.toString()
                                        .equalsIgnoreCase("true");
                            }

                        else if ("SPEAKER_ID".equals(Name))
                            obj.SPEAKER_ID = Value.toString();

                        else if ("SPEAKER_NAME".equals(Name))
                            obj.SPEAKER_NAME = Value.toString();

                    }

                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {

            // Name is set by the first start tag, so text before the root element is skipped.
            if (CommonFunctions.HasValue(Name))
                Value.append(ch, start, length);
        }
    };
}
