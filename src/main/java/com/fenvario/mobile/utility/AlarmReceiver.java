/*
 * Handles an alarm broadcast by finding the default organization, pointing Constants.WSUrl at its
 * web service and, if the network is reachable, posting the cached device token and user ID to
 * APP_GET_PENDING_PN. The reply reaches the responce runnable, which SAX-parses it with handler.
 * The handler builds a MemberMessage for each DIS_* or ITEM element and sends a notification when
 * that element closes. The context field set in onReceive is shared by getRegistrationId and the
 * handler, so onReceive must run before either of them.
 */
package com.fenvario.mobile.utility;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.OrganzationController;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.bean.MemberMessage;
import com.fenvario.mobile.bean.OrganizationInfo;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlarmReceiver extends android.support.v4.content.WakefulBroadcastReceiver {
    private Context context;
    /**
     * Appended to the organization's service URL after a '/'.
     */
    private String MehodName = "APP_GET_PENDING_PN";
    public String getRegistrationId()
    {
        // Reads the ID from the "RegistrationID" file under the external cache path. This needs
        // the context field that onReceive sets.
        return CommonFunctions.ReadMessageFromFile(CommonFunctions.GetExternalCatcheFilePath("RegistrationID",context));
    }
    // The BroadcastReceiver that listens for alarms
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so that getRegistrationId and the parser's SendNotification calls can use it later.
        this.context = context;
        String sql1 = "select * from tblOrganization where isSetDefault = '1'";
        OrganzationController objOrgCtrl = new OrganzationController();
        OrganizationInfo CurrentOrg = objOrgCtrl.GetOrg(sql1, context);

        if (CurrentOrg != null) {
            // Set even when the network check below fails.
            Constants.WSUrl = CurrentOrg.WebService_Url;

            if (CommonFunctions.checkNetworkRechability(context)) {
                // Parameter names pair with values by position: DEVICE_TOKEN takes the
                // registration ID and ID takes the user ID.
                new WSResponce(CurrentOrg.WebService_Url+"/"+MehodName, "", new String[]{"DEVICE_TOKEN", "ID"}, new String[]{getRegistrationId(), GetUserID(context)},
                        responce, WSResponce.METHOD_POST,
                        context).StartInBackGround();
            }
        }
    }


    /**
     * Runs with the service reply in Response, and an empty reply is not parsed. A parse error is
     * printed and stops parsing, but messages already sent stay sent.
     */
    RunnableResponce responce = new RunnableResponce() {
        @Override
        public void run() {
            try {
                if (CommonFunctions.HasValue(Response)) {
                    SAXParserFactory mySAXParserFactory = SAXParserFactory
                            .newInstance();
                    // Don't resolve external entities from the server response
                    try {
                        // Both features share one try. If the factory rejects the first one, the
                        // second is not attempted, the error is printed and parsing still goes
                        // ahead.
                        mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
                    mySAXParser.parse(new InputSource(new StringReader(Response)),
                            handler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Elements whose names start with DIS_, and ITEM elements, begin a new message when they open and send it
     * when they close. Other elements fill the current message's fields, matched by name without
     * regard to case.
     */
    DefaultHandler handler = new DefaultHandler() {
        // Name holds the qName of the most recently opened element, and Value collects its text.
        private String Name;
        private StringBuilder Value = new StringBuilder();
        // Stays null until the first DIS_* or ITEM element opens. Any fields that close before
        // then are ignored.
        MemberMessage obj = null;

        public void startElement(String uri, String localName, String qName,
                                 Attributes att) throws SAXException {
            Name = qName;

            if (CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.equals("ITEM"))) {
                obj = new MemberMessage();
            }
            // Reset on every opening tag so that a child element's value does not include text
            // from earlier elements.
            Value = new StringBuilder();
        }

        // The Name parameter shadows the field and holds the qName of the element that is closing.
        public void endElement(String uri, String localName, String Name)
                throws SAXException {
            // Assign appropriate values into MemberMessage

            if (!CommonFunctions.HasValue(Name) || obj == null)
                return;
            if (Name.startsWith("DIS_") || Name.equals("ITEM")) {
                // obj is not cleared after sending, so it stays current until the next DIS_* or
                // ITEM element opens.
                new SendNotification(context,obj).Send();
            }
            else if (CommonFunctions.HasValue(Value.toString())) {
                // Empty text leaves the field unchanged. Names match without regard to case, so
                // "item_code" also sets MESSAGE_ID.
                if ("ITEM_CODE".equalsIgnoreCase(Name)) {
                    obj.MESSAGE_ID = Value.toString();
                } else if ("PUSH_TITLE".equalsIgnoreCase(Name)) {
                    obj.MESSAGE_TITLE = Value.toString();
                } else if ("PUSH_TEXT".equalsIgnoreCase(Name)) {
                    obj.MESSAGE_TEXT = Value.toString();
                } else if ("PUSH_MODULE".equalsIgnoreCase(Name)) {
                    obj.ALERT_TYPE = Value.toString();
                } else if ("MEETING".equalsIgnoreCase(Name)) {
                    obj.MEETING = Value.toString();
                } else if ("SENT_DATE".equalsIgnoreCase(Name)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        // Parses only the first 19 characters. A shorter value parses "", which
                        // throws ParseException, is passed to DoCatchOperation and leaves
                        // SENT_DATE unset.
                        obj.SENT_DATE = dateFormat.parse((CommonFunctions.HasValue(Value.toString()) && Value.toString().length() >= 19) ? Value.toString().substring(0, 19) : "");
                    } catch (ParseException e) {
                        CommonFunctions.DoCatchOperation(e);
                    }
                }
            }

        }

        public void characters(char ch[], int start, int length)
                throws SAXException {
            // Text is collected only after some element has opened.
            if (CommonFunctions.HasValue(Name)) {
                Value.append(ch, start, length);
            }
        }
    };

    /**
     * Returns the stored user ID, or "" if AppSharedPref throws.
     */
    public String GetUserID(Context dContext) {
        String s = "";
        try {
            s = AppSharedPref.getUserID();
        } catch (Exception e) {

        }
        return s;
    }
}
