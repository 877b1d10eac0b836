/*
 * Turns one incoming MemberMessage into either a system notification or, when this app's package
 * is in the foreground, an in-app broadcast. Send routes on ALERT_TYPE to one of four builders.
 * General alerts and appointments go to the member inbox table. Connect messages go to the
 * messages table, and CONNECT requests go to the requests table. The inbox and message paths skip
 * IDs already stored. Every path ends in createNotification, which picks broadcast or
 * notification, styles and colours it, and attaches a PendingIntent built by getIntent; localised
 * text comes from the resource-message table through getMessage.
 */
package com.fenvario.mobile.utility;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.MemberMessagesDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.OrganzationController;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.Databases.ResourceMessagesDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.MemberSuiteActivity;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.MemberMessage;
import com.fenvario.mobile.bean.ResourceMessages;
import com.fenvario.mobile.parser.UserInfoParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendNotification {

    /**
     * Module codes returned by getMeetingCode; the chosen one is passed on as the notification ID,
     * so connect messages share ID 2 with connect requests and event messages use ID 3, while
     * inbox alerts use the literal 1.
     */
    public static final int ALERT_MODULE = 1;
    public static final int CONNECT_MODULE = 2;
    public static final int EVENT_MODULE = 3;
    private Context context;
    private NotificationManager mNotificationManager;
    /**
     * Message being delivered; Send overwrites its MEMBER_ID and, for some types, MESSAGE_TEXT
     * before handing it to a builder.
     */
    private MemberMessage obj = null;

    /**
     * AppSharedPref is initialised here so that Send can read the notification preference.
     */
    public SendNotification(Context pContext, MemberMessage objMessage) {
        obj = objMessage;
        context = pContext;
        AppSharedPref.Inisialize(context);
    }

    public void Send() {

        // Nothing happens when there is no message or alert type, or when the user has turned app
        // notifications off.
        if (obj == null || obj.ALERT_TYPE == null || !AppSharedPref.getAppNotification()) return;
        if (obj.ALERT_TYPE.equalsIgnoreCase("ANNOUNCE")) {
            sendNotification(obj);
        } else {
            UserInfoParser uip = new UserInfoParser(context);
            // The member ID carried by the push is replaced by the signed-in user's stored ID;
            // when none is stored, every non-ANNOUNCE type is dropped silently by the check below.
            obj.MEMBER_ID = uip.getString("ID");
            uip.close();
            if (CommonFunctions.HasValue(obj.MEMBER_ID)) {
                if (obj.ALERT_TYPE.equalsIgnoreCase("APPOINTMENTS")) {
                    // For appointments the payload's MESSAGE_ID is copied into MESSAGE_TEXT before
                    // the message is stored.
                    obj.MESSAGE_TEXT = obj.MESSAGE_ID;
                    sendNotification(obj);
                } else if (obj.ALERT_TYPE.equalsIgnoreCase("CONNECT_MSG")) {
                    // MEMBER_ID is replaced by MESSAGE_TITLE, which sendMessage then stores as the
                    // message's member ID.
                    obj.MEMBER_ID = obj.MESSAGE_TITLE;
                    sendMessage(obj);
                } else if (obj.ALERT_TYPE.equalsIgnoreCase("CONNECT") || obj.ALERT_TYPE.equalsIgnoreCase("CONNECT_REQ")) {
                    sendConnectRequest(obj);
                } else if (obj.ALERT_TYPE.equalsIgnoreCase("HLCONNECT")) {
                    sendHLConnectNotification(obj);
                }
                else {
                    // Any other type, including unknown ones, takes the general inbox path.
                    sendNotification(obj);
                }
            }
        }
    }

    /**
     * Looks the message up by (MESSAGE_ID, ALERT_TYPE); if a row already exists, nothing is stored
     * or shown. Otherwise it stores the message, summarises up to three unread titles and notifies
     * under ID 1.
     */
    private void sendNotification(MemberMessage Message) {
        //Database call.
        MemberMessagesDB memberdb = new MemberMessagesDB(context);
        Cursor cur = memberdb.FetchFromID(new String[]{Message.MESSAGE_ID, Message.ALERT_TYPE});
        int count = 0;
        if (cur != null && cur.getCount() > 0) {
            count = cur.getCount();
        }
        if (count < 1) {

            int numMessages = 0;
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            //insert data into inbox
            if (Message.ALERT_TYPE.equalsIgnoreCase("ANNOUNCE") || CommonFunctions.HasValue(Message.MEMBER_ID)) {
                // Stored messages count as unread and appear in the lines below; an unstored
                // message instead gets its title added as the first inbox line.
                memberdb.MemberMessagesInsert(Message);
            } else {
                inboxStyle.addLine(Html.fromHtml(Message.MESSAGE_TITLE.replace("<br />", "").trim()));
            }
            {
                int indexCounter = 0;
                // Read after the insert, so the count includes the message just stored.
                numMessages = memberdb.MemberUnreadMemberMessageCount();

                Cursor c = memberdb.MemberGetUnreadMessage();

                inboxStyle.setBigContentTitle(context.getString(R.string.app_name));
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    // Adds at least one line and stops when the cursor ends or min(3, numMessages)
                    // lines are added; with 7 unread it stops after 3, with 2 unread after 2.
                    do {
                        inboxStyle.addLine(Html.fromHtml(MainDB.getString(c, "ALERT_TITLE").replace("<br />", "").trim()));
                        indexCounter += 1;
                    } while (c.moveToNext() && indexCounter < Math.min(3, numMessages));
                }
                inboxStyle.setSummaryText(getMessage(context, "APP_New_Alert"));
                memberdb.cursorDeactivate(c);
            }

            // The inbox style is attached only when more than one message is unread; with one,
            // just the title shows as content text. numMessages also becomes the notification
            // number.
            createNotification(numMessages, 1, Message.ALERT_TYPE, Message.MESSAGE_ID, "", numMessages <= 1 ? null : inboxStyle, Message.MESSAGE_TITLE);
        }

        memberdb.cursorDeactivate(cur);
        memberdb.close();
    }

    /**
     * CONNECT_REQ only notifies with MESSAGE_TEXT. CONNECT first records the request with status
     * "S" and shows a count text: a count of 3 picks APP_Connect_Reqs with {COUNT} replaced by
     * "3", a count of 1 picks the singular, and 0 falls back to MESSAGE_TEXT.
     */
    private void sendConnectRequest(MemberMessage Message) {
        RequestsDB rdb = new RequestsDB(context);
        if (Message.ALERT_TYPE.equalsIgnoreCase("CONNECT_REQ")) {
            createNotification(0, 2, Message.ALERT_TYPE, Message.MESSAGE_TITLE, Message.MEETING, null, Message.MESSAGE_TEXT);
        } else {
            rdb.ReceiveRequest(Message.MESSAGE_TITLE, "S", Message.MEETING);
            int count = rdb.GetRequestCount();
            String req = count > 1 ? getMessage(context, "APP_Connect_Reqs") : getMessage(context, "APP_Connect_Req");
            req = req.replace("{COUNT}", count + "");
            createNotification(0, 2, Message.ALERT_TYPE, Message.MESSAGE_TITLE, Message.MEETING, null, count < 1 ? Message.MESSAGE_TEXT : req);
        }
        rdb.close();
    }

    private void sendHLConnectNotification(MemberMessage Message) {
        // Notifies only; nothing is stored for this type.
        createNotification(0, 2, Message.ALERT_TYPE, Message.MESSAGE_TITLE, Message.MEETING, null, Message.MESSAGE_TEXT);
    }

    /**
     * Skips message IDs already in the messages table. Otherwise it derives a sender name, stores
     * the text, then shows up to five unread messages and an unread-count text.
     */
    private void sendMessage(MemberMessage Message) {
        MessagesDB rdb = new MessagesDB(context);
        Cursor cur = rdb.FetchFromID(Message.MESSAGE_ID);
        int count = 0;
        if (cur != null && cur.getCount() > 0) {
            count = cur.getCount();
        }
        if (count < 1) {
            String SP_PUSH_CONNECTED = getMessage(context, "SP_PUSH_CONNECTED");
            String UserName = Message.MESSAGE_TEXT;
            // The name rule uses the template text before {CONNECT_NAME}. If the message contains
            // that prefix, the name is the message with it removed; otherwise the part before the
            // first colon is used, so "Ann: hello" gives "Ann". A template without the placeholder
            // leaves the whole text as the name.
            if (SP_PUSH_CONNECTED.contains("{CONNECT_NAME}")) {
                String strToCompare = SP_PUSH_CONNECTED.substring(0, SP_PUSH_CONNECTED.indexOf("{CONNECT_NAME}"));
                if (Message.MESSAGE_TEXT.contains(strToCompare)) {
                    UserName = Message.MESSAGE_TEXT.replaceAll(strToCompare, "");
                } else if (Message.MESSAGE_TEXT.indexOf(":") != -1) {
                    UserName = Message.MESSAGE_TEXT.substring(0, Message.MESSAGE_TEXT.indexOf(":")).trim();
                }
            }
            // Stores the text after the first colon, trimmed: "Ann: hello" stores "hello". With no
            // colon, indexOf gives -1, so the substring starts at 0 and the whole text is kept.
            rdb.InsertMessage(Message.MESSAGE_ID, Message.MEMBER_ID, Message.MESSAGE_TEXT.substring(Message.MESSAGE_TEXT.indexOf(":") + 1).trim(), false, CommonFunctions.convertDateToString("yyyy-MM-dd'T'HH:mm:ss", Message.SENT_DATE), UserName, Message.MEETING);
            int count1 = rdb.GetNewMessageCount();

            Notification.InboxStyle inboxStyle = null;
            Notification.BigTextStyle bigStyle = null;
            Cursor c = rdb.getUnreadMessages();
            String MessageText;
            if (c != null && c.getCount() > 0) {
                int indexCounter = 0;

                // A single unread message gets BigTextStyle with its full text; several get
                // InboxStyle with one line each.
                if (c.getCount() == 1) {
                    bigStyle = new Notification.BigTextStyle();
                } else {
                    inboxStyle = new Notification.InboxStyle();
                }

                c.moveToFirst();
                do {
                    // CONNECTED rows show the raw message. Rows with a FULL_NAME show "name:
                    // message", Base64-decoded first when IS_ENCRYPTED. Other rows show the raw
                    // message.
                    if ((c.getColumnIndex("MESSAGE_TYPE") != -1)
                            && (MainDB.getString(c, "MESSAGE_TYPE").equalsIgnoreCase("CONNECTED"))) {
                        MessageText = MainDB.getString(c, "MESSAGE");
                    } else if (CommonFunctions.HasValue(MainDB.getString(c, "FULL_NAME"))) {
                        String strMessage = MainDB.getString(c, "MESSAGE");
                        if (MainDB.getBoolean(c, "IS_ENCRYPTED"))
                            strMessage = CommonFunctions.convertBase64ToString(strMessage);
                        MessageText = MainDB.getString(c, "FULL_NAME") + ": " + strMessage;
                    } else {
                        MessageText = MainDB.getString(c, "MESSAGE");
                    }

                    if (c.getCount() == 1) {
                        bigStyle.bigText(MessageText);
                    } else {
                        inboxStyle.addLine(MessageText);
                    }

                    indexCounter += 1;
                } while (c.moveToNext() && indexCounter < Math.min(5, count1));
            }
            if (c.getCount() == 1) {
                bigStyle.setSummaryText(getMessage(context, "APP_New_Message"));
            } else {
                inboxStyle.setSummaryText(getMessage(context, "APP_New_Message"));
            }

            // The same single-versus-many test picks which of the two styles is attached.
            Notification.Style style = c.getCount() == 1 ? bigStyle : inboxStyle;
            rdb.cursorDeactivate(c);
            // Same pattern as connect requests: the plural or singular text has {COUNT} filled in,
            // and a count below 1 falls back to the raw message text.
            String msg = count1 > 1 ? getMessage(context, "APP_Unread_msgs") : getMessage(context, "APP_Unread_msg");
            msg = msg.replace("{COUNT}", count1 + "");
            // Module 2 or 3 becomes the notification ID, so a later message for the same kind
            // replaces the shown one.
            int module = getMeetingCode(Message.MEETING);
            createNotification(0, module, Message.ALERT_TYPE, Message.MESSAGE_TITLE, Message.MEETING, style, count1 < 1 ? Message.MESSAGE_TEXT : msg);
        }
        rdb.cursorDeactivate(cur);
        rdb.close();
    }

    /**
     * "DIRECTORY", "DIRECTORY_OLD" or an empty code give CONNECT_MODULE (2); any other non-empty
     * code gives EVENT_MODULE (3), e.g. "ABC" gives 3.
     */
    private int getMeetingCode(String code) {
        int module = CONNECT_MODULE;
        if (code.equals("DIRECTORY") || code.equals("DIRECTORY_OLD"))
            module = CONNECT_MODULE;
        else if (CommonFunctions.HasValue(code))
            module = EVENT_MODULE;
        else
            module = CONNECT_MODULE;
        return module;
    }

    /**
     * The foreground test differs by API level. Below 21 it checks the top activity of the most
     * recent task; from 21 it gathers packages of foreground processes. When the app is
     * foreground, only a broadcast is sent and no system notification appears.
     */
    void createNotification(int numMessages, int Noti_ID, String Type, String USERID, String MEETING, Notification.Style inboxStyle, String ContentText) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean appRunning = false;
        if (android.os.Build.VERSION.SDK_INT < 21) {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            appRunning = componentInfo.getPackageName().contains(context.getPackageName());
        } else {
            Set<String> activePackages = new HashSet<>();
            final List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

            for (final ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    activePackages.addAll(Arrays.asList(processInfo.pkgList));
                    // Recomputed after each foreground process, but the set only grows, so once
                    // true it stays true.
                    appRunning = activePackages.contains(context.getPackageName());
                }
            }

        }
        if (appRunning) {
            // The action is "GCM_MESSAGE" plus the package name, and receivers get only the alert
            // type.
            context.sendBroadcast(new Intent("GCM_MESSAGE" + context.getApplicationContext().getPackageName()).putExtra("AlertType", Type));
        } else {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);

            int color = Constants.brandcolor;
            // -1 marks an unset brand colour; the organisation's PRIMARY_COLOR is then parsed,
            // with R.color.brandColor as fallback. If the result is still -1, grey is used below.
            if (Constants.brandcolor == -1) {
                OrganzationController objOrgCtrl = new OrganzationController();
                String strColor = objOrgCtrl.getString("PRIMARY_COLOR", context);
                color = CommonFunctions.GetColor(strColor, context.getResources().getColor(R.color.brandColor));
            }

            Notification.Builder mBuilder;
            // From API 26 a notification needs a channel; creating an existing channel ID again
            // does not make a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel =
                        new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(mChannel);

                mBuilder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                mBuilder = new Notification.Builder(context);
            }

            mBuilder.setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_stat_onesignal_default : R.drawable.icon_notification);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(color != -1 ? color : Color.parseColor("#999999"));
            }

            mBuilder.setDefaults(24)
                    .setOnlyAlertOnce(true)
                    .setSound(alarmSound);

            if (inboxStyle != null) {
                mBuilder.setStyle(inboxStyle);
            }

            mBuilder.setContentText(ContentText);
            // Connect paths pass 0, so they never set a number.
            if (numMessages > 0) {
                mBuilder.setNumber(numMessages);
            }
            // The app badge is refreshed for every shown notification.
            CommonFunctions.setBadge(context);

            // Noti_ID is both the PendingIntent request code and the notification ID, so a newer
            // notification with that ID replaces the old one together with its tap target.
            mBuilder.setContentIntent(getPendingIntent(Noti_ID, Type, USERID, MEETING));
            mNotificationManager.notify(Noti_ID, mBuilder.build());
        }

    }

    public boolean isConnectVisible() {

        MainMenuDB mdb = new MainMenuDB(context);
        // True when the main menu lists the CONNECT module as visible.
        boolean isVisible = mdb.isModuleVisible("CONNECT");
        mdb.close();
        return isVisible;
    }

    public boolean isConnectEnabled() {
        UserInfoParser uip = new UserInfoParser(context);
        // Enabled only when the stored CONNECT_PROFILE value equals "true", ignoring case.
        boolean enabled = uip.getString("CONNECT_PROFILE").equalsIgnoreCase("true");
        uip.close();
        return enabled;
    }

    PendingIntent getPendingIntent(int ID, String Type, String USERID, String MEETING) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, ID, getIntent(ID, Type, USERID, MEETING, true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT);
        return contentIntent;
    }

    Intent getIntent(int ID, String Type, String USERID, String MEETING, boolean addflag) {
        Intent intent = new Intent();
        MainMenuDB mdb = new MainMenuDB(context);
        // An empty main-menu table opens MemberSuiteActivity; otherwise HomeScreen is opened.
        if (mdb.GetCount() < 1) {
            intent.setClass(context, MemberSuiteActivity.class);
        } else {
            intent.setClass(context, HomeScreen.class);
        }
        mdb.close();
        // Maps the notification ID to the Module extra: 1 gives 2, 2 gives 14, anything else (such
        // as event ID 3) gives 3.
        intent.putExtra("Module", ID == 1 ? 2 : (ID == 2 ? 14 : 3));
        intent.putExtra("AlertType", Type);
        intent.putExtra("USERID", USERID);
        intent.putExtra("MEETING", MEETING);
        if (addflag)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }

    public String getMessage(Context context, String Code) {
        // Callers use the returned text directly with replace and contains.
        return getResourceMessage(context, Code).RESOURCE_TEXT;
    }

    /**
     * When no row matches or reading throws, the fields stay as the new ResourceMessages object
     * had them; the exception is swallowed.
     */
    public ResourceMessages getResourceMessage(Context context, String Code) {
        ResourceMessagesDB rDB = new ResourceMessagesDB(context);
        Cursor cur = rDB.FetchResourceMessages(Code);
        ResourceMessages rMess = new ResourceMessages();
        try {
            if (cur != null) {
                if (cur.getCount() > 0) {
                    rMess.RESOURCE_CODE = MainDB.getString(cur, "RESOURCE_CODE");
                    rMess.RESOURCE_TEXT = MainDB.getString(cur, "RESOURCE_TEXT");
                }
            }
        } catch (Exception e) {
        }
        rDB.cursorDeactivate(cur);
        rDB.close();
        return rMess;
    }
}
