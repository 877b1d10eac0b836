/*
 * Turns each incoming Firebase data message into a MemberMessage and hands it to SendNotification.
 * The text and title are URL-decoded, item_code is split into an ID and a meeting part, and the
 * time is parsed from its first 19 characters. Any exception while reading the fields is
 * swallowed, so a notification is still sent with whatever fields were set before the failure.
 */
package com.fenvario.mobile.service;

import com.fenvario.mobile.bean.MemberMessage;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.SendNotification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        message.getFrom();
        Map data = message.getData();

        AndroidLog.appendLog("MyFcmListenerService","Data -> " + data.toString());
        MemberMessage Message = new MemberMessage();
        if (data != null) {
            try {
                Message.MESSAGE_ID  = data.get("item_code").toString();
                // push_text and message are decoded as UTF-8 URL-encoded text, so "%20" and "+"
                // both become spaces.
                Message.MESSAGE_TEXT = java.net.URLDecoder.decode(data.get("push_text").toString(), "UTF-8");
                Message.MESSAGE_TITLE = java.net.URLDecoder.decode(data.get("message").toString(), "UTF-8");
                Message.ALERT_TYPE = data.get("push_module").toString();
                // item_code may carry the meeting after a '|' separator
                if(CommonFunctions.HasValue(Message.MESSAGE_ID) && Message.MESSAGE_ID.contains("|")){
                    // Splits at the first '|': "A12|M3" gives MEETING "M3" and MESSAGE_ID "A12".
                    // MEETING must be taken before MESSAGE_ID is cut down.
                    Message.MEETING = Message.MESSAGE_ID.substring(Message.MESSAGE_ID.indexOf("|") + 1);
                    Message.MESSAGE_ID = Message.MESSAGE_ID.substring(0, Message.MESSAGE_ID.indexOf("|"));
                }
                // Only the date-time part up to the seconds is parsed, so fractional seconds or a
                // zone suffix are dropped. Shorter values leave SENT_DATE unset.
                if(CommonFunctions.HasValue(data.get("time").toString()) && data.get("time").toString().length() >= 19) {
                    Message.SENT_DATE = CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss",data.get("time").toString().substring(0, 19));
                }
            }
            catch (Exception e)
            {

            }
            // Runs even when field extraction threw partway through.
            new SendNotification(this,Message).Send();

        }
    }

}
