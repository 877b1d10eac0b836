/*
 * Keeps the connect data (attendees or contacts, connect requests, messages and HL counts) in step
 * with the web service and refreshes whichever connect screen is showing. callConnectWS queues
 * several POST requests on one WSResponce, and each request writes into its local database. The
 * per-request callbacks store sync markers in AppSharedPref, and bindRecord, set as the batch
 * callback, rebinds the screen. Two static fields, connectDetail and memberDetail, are filled in
 * setConnectListFragment when a view is created; they let callbacks on any instance reach the
 * current list screen and member profile. The class also draws a member's connect status button
 * and sends connect requests.
 */
package com.fenvario.mobile.utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Connect.ConnectFeedFragment;
import com.fenvario.mobile.Connect.ConnectListFragment;
import com.fenvario.mobile.Connect.HLMessageListFragment;
import com.fenvario.mobile.Connect.HLRequestListFragment;
import com.fenvario.mobile.Connect.MessageDetail;
import com.fenvario.mobile.Connect.MessageListFragment;
import com.fenvario.mobile.Connect.NewConnectHome;
import com.fenvario.mobile.Connect.Requests;
import com.fenvario.mobile.Databases.ConnectAttendeesDB;
import com.fenvario.mobile.Databases.ConnectContactsDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.Directory.NewMemDirectory;
import com.fenvario.mobile.Events.RequestListFragment;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.MemberLocator.CompanyRosterActivity;
import com.fenvario.mobile.MemberLocator.MemberLocator;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.HLRequestInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.HLRequestParser;

import java.util.ArrayList;

public class BaseConnectDetailFragment extends BaseEventDetailFragment {
    /**
     * After a successful requests sync this clears null rows and saves the newest modified date
     * under a per-user key, so the next getRequest asks only for newer rows. object must hold a
     * Boolean set before the request is queued. When it is true and the list screen is Requests,
     * the inherited detail gets a push refresh and the list is rebound; any other screen only gets
     * detail.performOncreate.
     */
    protected RunnableResponce resReq = new RunnableResponce() {
        @Override
        public void run() {
            if (isSuccess) {
                RequestsDB rdb = new RequestsDB(getContext());
                rdb.DeleteNullRecords();
                String Date = rdb.GetLastModifiedDate();
                rdb.close();
                // An empty date is not stored, so the previous marker stays in place.
                if (CommonFunctions.HasValue(Date))
                    AppSharedPref.putString("ConnectRequest_" + GetUserID(), Date);
                if (getListFragment() instanceof Requests) {
                    if ((boolean) object) {
                        if (detail != null)
                            detail.onPushNotificationReceive("");
                        ((Requests) getListFragment()).Rebind();
                    }
                } else if (detail != null)
                    detail.performOncreate();
            }
        }
    };

    /**
     * Static, so every instance shares them: connectDetail holds the last non-profile screen that
     * created its view, and memberDetail holds the open member profile or null.
     */
    public static BaseConnectDetailFragment connectDetail, memberDetail;

    /**
     * The four connect push types start a quiet background sync with no loading UI. Every type,
     * matching or not, is still passed to the superclass.
     */
    public void onPushNotificationReceive(String Type) {
        if (Type.equals("CONNECT_MSG") || Type.equals("CONNECT") || Type.equals("CONNECT_REQ") || Type.equals("HLCONNECT"))
            callConnectWS(false, false);
        super.onPushNotificationReceive(Type);
    }

    /**
     * The screen is registered in the static slots before any sync starts, so bindRecord and
     * refreshData resolve getConnectListFragment to it. The directory and member locator screens
     * also sync straight away.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setConnectListFragment();
        if (this instanceof NewMemDirectory || this instanceof MemberLocator)
            callConnectWS(false, false);
    }

    /**
     * A member profile registers only as memberDetail, which leaves connectDetail on the screen
     * beneath it. Any other screen takes connectDetail and clears memberDetail, so bindRecord
     * stops refreshing a profile that is no longer current.
     */
    public void setConnectListFragment() {
        if (this instanceof NewMemberProfile)
            memberDetail = this;
        else {
            connectDetail = this;
            memberDetail = null;
        }
    }

    /**
     * After a successful message sync this removes locally sent rows and stores the highest
     * message ID per user. getMessage sends that ID so the next sync starts from it.
     */
    protected RunnableResponce resMess = new RunnableResponce() {
        @Override
        public void run() {
            if (isSuccess) {
                MessagesDB rdb = new MessagesDB(getContext());
                rdb.DeleteLocalSendItems();
                int ID = rdb.GetLastID();
                rdb.close();
                AppSharedPref.putInt("ConnectMessage_" + GetUserID(), ID);
            }
        }
    };

    /**
     * With an event code, the event's attendees are fetched incrementally. Without one, the user's
     * contacts are fetched with no filter. FromLogin true queues only that first request. The
     * batch runs in the foreground with loading when the local table was empty or showLoading is
     * set, and in the background otherwise.
     */
    public void callConnectWS(boolean showLoading, boolean FromLogin) {
        // Raised here and lowered only in bindRecord, so other code can see that a sync is in
        // flight.
        ConnectFeedFragment.CONNECT_WS_CALLING = true;
        WSResponce ws = new WSResponce(getContext());
        boolean FirstTime;
        if (CommonFunctions.HasValue(GetEventCode())) {
            ConnectAttendeesDB cdb = new ConnectAttendeesDB(getContext());
            WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", null, WSResponce.METHOD_POST);
            String LAST_UPDATED = cdb.GetLastModifiedDate();
            String strSearch = "";
            // The sentinel "1900-01-01" leaves the filter empty and fetches every attendee. Any
            // other date becomes "LAST_UPDATED>" followed by that date.
            if (!LAST_UPDATED.equalsIgnoreCase("1900-01-01"))
                strSearch = "LAST_UPDATED>" + LAST_UPDATED;
            String param = CommonFunctions.getAttendeesParam(GetEventCode());
            String requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectAttendees), strSearch, param);
            wReq.AddParameters("request body", requestBody);
            wReq.SetUploadJsonResponce(true);
            // Counted before the request runs, so an empty table forces the foreground start with
            // loading.
            FirstTime = cdb.GetCount() < 1;
            wReq.SetdatabaseObj(cdb);
            ws.AddRequest(wReq);
        } else {
            ConnectContactsDB ccd = new ConnectContactsDB(getContext());
            // The contacts request carries no search filter and sets DeleteAllBeforeInsert, so the
            // whole contact list is requested on every sync.
            ccd.DeleteAllBeforeInsert = true;
            WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", null, WSResponce.METHOD_POST);
            String requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectMyContacts),"","");
            wReq.AddParameters("request body", requestBody);
            wReq.SetUploadJsonResponce(true);
            FirstTime = ccd.GetCount() < 1;
            wReq.SetdatabaseObj(ccd);
            ws.AddRequest(wReq);
        }
        if (!FromLogin) {
            // Set to false so resReq does not rebind the Requests screen itself; in this batch the
            // rebind comes from bindRecord.
            resReq.object = false;

            ws.AddRequest(getRequest());

            resMess.object = false;
            ws.AddRequest(getMessage());
            // The HL unread-message count and request count are fetched only when there is no
            // event and the user has the HL licence.
            if (!CommonFunctions.HasValue(GetEventCode()) && isHigherLogicLicenced()) {
                ws.AddRequest(getMessageUnReadCount(null));
                ws.AddRequest(getHLRequestCount());
            }
        }
        // bindRecord is the batch callback on every path, login included.
        ws.SetRunnableResponce(bindRecord);
        if (FirstTime || showLoading)
            ws.Start();
        else {
            ws.StartInBackGround();
        }
    }

    /**
     * Stores MESSAGE_COUNT as text. An empty response, one containing ERROR_MESSAGE, or ERROR_CODE
     * "21" leaves the stored count unchanged.
     */
    private RunnableResponce resMessUnreadCount = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE") && !CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equals("21")) {
                String MESSAGE_COUNT = CommonFunctions.GetFieldFromXML(Response, "MESSAGE_COUNT");
                AppSharedPref.putString("HL_UNREAD_MESSAGE_COUNT", MESSAGE_COUNT);
            }

        }
    };
    /**
     * Parses the received HL requests and stores how many there are; for example, three parsed
     * items store "3". A null or empty list, an empty response or an ERROR_MESSAGE response stores
     * "". ERROR_CODE "21" keeps the old value.
     */
    private RunnableResponce resReqCount = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE")) {
                if (!CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equals("21")) {
                    HLRequestParser parser = new HLRequestParser(Response);
                    ArrayList<HLRequestInfo> reqList = (ArrayList<HLRequestInfo>) parser.GetList();
                    if (reqList != null && reqList.size() > 0)
                        AppSharedPref.putString("HL_REQUEST_COUNT", "" + reqList.size());
                    else
                        AppSharedPref.putString("HL_REQUEST_COUNT", "");
                }
            } else
                AppSharedPref.putString("HL_REQUEST_COUNT", "");
        }
    };

    /**
     * Only the first matching branch runs. Checks on getConnectListFragment come before checks on
     * this instance, so if connectDetail is NewConnectHome and this is a MessageListFragment, only
     * NewConnectHome is rebound.
     */
    RunnableResponce bindRecord = new RunnableResponce() {
        public void run() {
            try {
                // The flags are set before any rebind, so a rebinding screen already sees the sync
                // as finished.
                NewConnectHome.WSCalled = true;
                ConnectFeedFragment.WSCalled = true;
                ConnectFeedFragment.CONNECT_WS_CALLING = false;
                if (getConnectListFragment() instanceof CompanyRosterActivity)
                    ((CompanyRosterActivity) getConnectListFragment()).RebindData();
                else if (getConnectListFragment() instanceof NewConnectHome)
                    ((NewConnectHome) getConnectListFragment()).Rebind();
                else if (BaseConnectDetailFragment.this instanceof ConnectListFragment)
                    ((ConnectListFragment) BaseConnectDetailFragment.this).PerformLogout();
                else if (BaseConnectDetailFragment.this instanceof MessageListFragment)
                    ((MessageListFragment) BaseConnectDetailFragment.this).PerformLogout();
                else if (BaseConnectDetailFragment.this instanceof RequestListFragment)
                    ((RequestListFragment) BaseConnectDetailFragment.this).Rebind();
                else if (BaseConnectDetailFragment.this instanceof HLMessageListFragment)
                    ((HLMessageListFragment) BaseConnectDetailFragment.this).Rebind();
                else if (getConnectListFragment() instanceof MemberLocator)
                    ((MemberLocator) getConnectListFragment()).Bind();
                else if (getConnectListFragment() instanceof NewMemDirectory)
                    ((NewMemDirectory) getConnectListFragment()).RebindData();
                else if (getConnectListFragment() instanceof Requests)
                    ((Requests) getConnectListFragment()).Rebind();
                else if (getConnectListFragment() instanceof RequestListFragment)
                    ((RequestListFragment) getConnectListFragment()).Rebind();
                else if (getConnectListFragment() instanceof HLRequestListFragment)
                    ((HLRequestListFragment) getConnectListFragment()).Rebind();
                // The member profile is refreshed as well as the list screen. The cast holds
                // because only setConnectListFragment assigns memberDetail, and only for a
                // NewMemberProfile.
                if (memberDetail != null)
                    ((NewMemberProfile) memberDetail).performOncreate();
            } catch (Exception e) {
                // An exception from a rebind is printed and swallowed, which also skips the
                // profile refresh that follows it.
                e.printStackTrace();
            }
        }
    };
    /**
     * A callback that starts a full foreground sync with loading, for use as the completion of
     * another request.
     */
    public RunnableResponce connectWS = new RunnableResponce() {
        @Override
        public void run() {
            callConnectWS(true, false);
        }
    };
    /**
     * object holds the receiver ID set by sendConnectRequest. ERROR_CODE "00" marks that request
     * row locally with status "S", calls refreshPage, then calls refreshData. Any other code only
     * calls refreshData, so the screen reloads the server's state. An empty response does nothing.
     */
    RunnableResponce runSendReq = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                if (CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equalsIgnoreCase("00")) {
                    RequestsDB rdb = new RequestsDB(getContext());
                    rdb.SendRequest(object.toString(), "S");
                    rdb.close();
                    refreshPage();
                    refreshData(object.toString());
                } else
                    refreshData(object.toString());
            }
        }
    };

    /**
     * While no date is stored (default "1900-01-01"), only rows with TO_DELETE=0 are asked for and
     * the table is flagged to clear before inserting. After that, only rows newer than the saved
     * date are fetched. The key includes the user ID, so each user keeps a separate marker.
     */
    protected WSRequest getRequest() {
        WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", resReq, WSResponce.METHOD_POST);
        String Date = AppSharedPref.getString("ConnectRequest_" + GetUserID(), "1900-01-01");
        RequestsDB rDB = new RequestsDB(getContext());
        String strSearch;
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            rDB.DeleteAllBeforeInsert = true;
        } else
            strSearch = "LAST_UPDATED>" + Date;
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectReqs), strSearch,"");
        wReq.AddParameters("request body", requestBody);
        wReq.SetUploadJsonResponce(true);
        wReq.SetdatabaseObj(rDB);
        return wReq;
    }

    /**
     * The message sync is keyed on the last stored message ID, which is 0 before the first
     * successful sync. Rows go into a new MessagesDB.
     */
    protected WSRequest getMessage() {
        WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", resMess, WSResponce.METHOD_POST);
        int ID = AppSharedPref.getInt("ConnectMessage_" + GetUserID(), 0);
        String param = CommonFunctions.getMessagesParam(ID + "");
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectMessages), "",param);
        wReq.AddParameters("request body", requestBody);
        wReq.SetUploadJsonResponce(true);
        wReq.SetdatabaseObj(new MessagesDB(getContext()));
        return wReq;
    }

    /**
     * A null res falls back to resMessUnreadCount. No database object is attached, so the callback
     * is the only consumer of the response.
     */
    protected WSRequest getMessageUnReadCount(RunnableResponce res) {
        WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetDataConnect", "", res != null ? res : resMessUnreadCount, WSResponce.METHOD_POST);
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectMessage_UNREAD_COUNT_HL),"","");
        wReq.AddParameters("request body", requestBody);
        wReq.SetUploadJsonResponce(true);
        return wReq;
    }

    /**
     * Like the unread count, this request has no database target; resReqCount stores the count.
     */
    protected WSRequest getHLRequestCount() {
        WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetDataConnect", "", resReqCount, WSResponce.METHOD_POST);
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectRequest_RECEIVED_HL),"","");
        wReq.AddParameters("request body", requestBody);
        wReq.SetUploadJsonResponce(true);
        return wReq;
    }

    /**
     * Runs only the requests sync, in the background. A non-null run sets resReq.object to true,
     * so a Requests list screen is rebound, and run becomes the batch callback.
     */
    protected void GetReqFromServer(RunnableResponce run) {
        WSResponce ws = new WSResponce(getContext());
        resReq.object = run != null;
        ws.AddRequest(getRequest());
        ws.SetRunnableResponce(run);
        ws.StartInBackGround();
    }

    /**
     * Does nothing in this class; the tab, list and search methods below also return null or do
     * nothing here.
     */
    public void OnTabClick(int Tab) {

    }

    @Override
    public LinearLayout GetTabView() {
        return null;
    }

    @Override
    public LinearLayout GetListParantView() {
        return null;
    }

    @Override
    public void PerformListSearch(String Search, boolean Clear) {

    }

    @Override
    public void performOncreate() {
    }

    /**
     * INVISIBLE keeps the view's space in the layout. For example, empty text with showAlways
     * false is hidden, while empty text with showAlways true is shown blank.
     */
    public void setTextOrHide(final TextView textView, String text, boolean showAlways) {
        if (!CommonFunctions.HasValue(text) && !showAlways)
            textView.setVisibility(View.INVISIBLE);
        else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The status view starts GONE and is shown only for a nonzero CONNECT_ID whose state matches
     * one of the three branches; any other icon colour leaves it hidden.
     */
    public void setConnectIcon(LinearLayout llStatus, final ImageView imageView, final UserInfo userInfo) {

        llStatus.setVisibility(View.GONE);
        if (userInfo.CONNECT_ID != 0) {
            final TextView txtConnectStatus = llStatus.findViewById(R.id.txtConnectStatus);
            final ImageView imgStatus = llStatus.findViewById(R.id.imgStatus);
            // A member who is no contact gets Message, as does icon colour 1.
            if ((!userInfo.IS_MYCONTACT && !userInfo.cCONNECT_THRO_REQUEST) || userInfo.CONNECT_ICON_COLOR == 1) {
                txtConnectStatus.setTextColor(getResources().getColor(android.R.color.white));
                txtConnectStatus.setText(getMessage(getContext(), "APP_Message"));
                txtConnectStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageDrawable(GetDrawable(R.drawable.ic_comment, getResources().getColor(android.R.color.white)));
                imgStatus.setVisibility(View.VISIBLE);
                llStatus.setVisibility(View.VISIBLE);
                SetBackground(true, llStatus);
                llStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String header = "";
                        if (CommonFunctions.HasValue(userInfo.FIRST_NAME))
                            header = userInfo.FIRST_NAME;
                        if (CommonFunctions.HasValue(userInfo.LAST_NAME))
                            header = header + " " + userInfo.LAST_NAME;
                        // The header is first and last name; with only a last name it starts with
                        // a space. An empty ID passes null to ShowDetailView.
                        ShowDetailView(CommonFunctions.HasValue(userInfo.ID) ? new MessageDetail().newInstance(userInfo.ID) : null, header);
                    }
                });
            } else if (userInfo.CONNECT_ICON_COLOR == 2) {
                txtConnectStatus.setTextColor(getResources().getColor(android.R.color.white));
                txtConnectStatus.setText(getMessage(getContext(), "APP_Pending"));
                imgStatus.setImageDrawable(GetDrawable(R.drawable.ic_plus, getResources().getColor(android.R.color.white)));
                imgStatus.setVisibility(View.VISIBLE);
                txtConnectStatus.setVisibility(View.VISIBLE);
                llStatus.setVisibility(View.VISIBLE);
                llStatus.setBackgroundResource(R.drawable.btn_gray);
                // Clears the listener, so a view bound earlier as Message or Connect loses its
                // click action.
                llStatus.setOnClickListener(null);
            } else if (userInfo.CONNECT_ICON_COLOR == 3) {
                txtConnectStatus.setTextColor(brandcolor);
                txtConnectStatus.setText(getMessage(getContext(), "APP_Connect"));
                imgStatus.setImageDrawable(GetDrawable(R.drawable.ic_plus, brandcolor));
                imgStatus.setVisibility(View.VISIBLE);
                txtConnectStatus.setVisibility(View.VISIBLE);
                llStatus.setVisibility(View.VISIBLE);
                SetBackgroundBorder(true, llStatus);
                llStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        sendConnectRequest(userInfo.ID);
                    }
                });
            }
        }
    }

    /**
     * White fill, 5dp corners and a 2px stroke in the brand colour, or gray when disabled.
     * setBackground is used from API 16, setBackgroundDrawable below it. The view's enabled state
     * follows isEnabled.
     */
    private void SetBackgroundBorder(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(Color.parseColor("#FFFFFF"));
        gdDefault.setStroke(2, isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5f, getContext()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            v.setBackground(gdDefault);
        else
            v.setBackgroundDrawable(gdDefault);
        v.setEnabled(isEnabled);
    }

    /**
     * Same as the border version, but with a solid fill in the brand colour or gray.
     */
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5f, getContext()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            v.setBackground(gdDefault);
        else
            v.setBackgroundDrawable(gdDefault);
        v.setEnabled(isEnabled);
    }

    /**
     * Styles the icon and returns View.VISIBLE. A null imageView returns View.GONE with nothing
     * changed. makeCircleBg picks the circle background; otherwise the background is cleared and a
     * 5dp padding applied.
     */
    private int getConnectIconVisibility(ImageView imageView, int imageIcon, boolean makeBrandColor, boolean makeCircleBg) {

        if (imageView != null) {
            imageView.setImageResource(imageIcon);
            if (makeBrandColor)
                GetDrawable(imageIcon, brandcolor);
            if (makeCircleBg)
                setCircleImageBackground(imageView, imageIcon);
            else {
                imageView.setBackground(null);
                setImagePadding(imageView, 5);
            }
            imageView.setVisibility(View.VISIBLE);
            return View.VISIBLE;
        } else
            return View.GONE;
    }

    /**
     * A white circle with a 17dp corner radius and a 2dp brand-colour stroke, plus 9dp padding
     * inside.
     */
    private void setCircleImageBackground(ImageView imageView, int imageIcon) {
        GradientDrawable gdCircle = new GradientDrawable();
        gdCircle.setCornerRadius(CommonFunctions.convertDpToPixel(17, getContext()));
        gdCircle.setStroke(CommonFunctions.convertDpToPixel(2, getContext()), brandcolor);
        gdCircle.setColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            imageView.setBackground(gdCircle);
        else
            imageView.setBackgroundDrawable(gdCircle);
        imageView.setImageResource(imageIcon);
        setImagePadding(imageView, 9);
        GetDrawable(imageIcon, brandcolor);
        imageView.setEnabled(true);
    }

    /**
     * The dp value is converted to pixels once and used on all four sides.
     */
    private void setImagePadding(ImageView imageView, int padding) {
        int padd = CommonFunctions.convertDpToPixel(padding, getContext());
        imageView.setPadding(padd, padd, padd, padd);
    }

    /**
     * The receiver ID is stored on the shared runSendReq before the call, so its callback knows
     * which row to mark. The request goes to InsertUpdateRecord with status "S" and the meeting
     * code, runs in the foreground, and shows a message when the network is unavailable.
     */
    public void sendConnectRequest(String receiverID) {
        runSendReq.object = receiverID;
        WSResponce WS = new WSResponce(getContext());
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord","", runSendReq, WSResponce.METHOD_POST);
        String param = CommonFunctions.getSendContactReqParam(GetUserID(), receiverID, GetMeetingCode(), "S");
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectReqSend), "", "", param);
        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        WS.AddRequest(wsreq);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    /**
     * HL version: it posts to InsertUpdateConnect and hands the receiver ID to the caller's
     * callback through object.
     */
    public void sendConnectRequestHL(String receiverID, RunnableResponce runSendReq) {
        runSendReq.object = receiverID;
        WSResponce WS = new WSResponce(getContext());
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateConnect","", runSendReq, WSResponce.METHOD_POST);
        String param = CommonFunctions.getSendReqHLParam(receiverID);
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectReqSend), "", "", param);
        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        WS.AddRequest(wsreq);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    /**
     * Does nothing here; runSendReq calls it after a successful send.
     */
    public void refreshPage() {

    }

    /**
     * The dialog is built through runOnUiThread so it can be called from a web-service callback.
     * The title is set only when its text lookup is non-empty, and OK reloads data for the member.
     */
    public void showErrorAlert(final String Message, final String memberID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                String title = getMessage(getContext(), "alertTitle");
                if (CommonFunctions.HasValue(title))
                    builder.setTitle(title);
                builder.setMessage(Message);
                builder.setNeutralButton(getMessage(getContext(), "APP_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0,
                                        int arg1) {
                        refreshData(memberID);
                    }

                });
                builder.show();
            }
        });
    }

    /**
     * Locator and roster screens reload for the given member, the directory runs its event for the
     * member, and the connect home, list and message screens do a full sync with loading. Any
     * other screen gets nothing.
     */
    public void refreshData(String memberID) {
        if (getConnectListFragment() instanceof MemberLocator)
            ((MemberLocator) getConnectListFragment()).getList(false, memberID);
        else if (getConnectListFragment() instanceof NewConnectHome || getConnectListFragment() instanceof ConnectListFragment || getConnectListFragment() instanceof MessageListFragment)
            callConnectWS(true, false);
        else if (getConnectListFragment() instanceof CompanyRosterActivity)
            ((CompanyRosterActivity) getConnectListFragment()).ExecuteEvent(false, memberID);
        else if (getConnectListFragment() instanceof NewMemDirectory)
            ((NewMemDirectory) getConnectListFragment()).ExecuteEvent(memberID);
    }

    /**
     * Syncs with FromLogin true, so only the attendee or contact request runs, with loading shown,
     * before the superclass login.
     */
    public void PerformLogin() {
        callConnectWS(true, true);
        super.PerformLogin();
    }

    /**
     * Falls back to this instance when no screen has registered yet.
     */
    public BaseConnectDetailFragment getConnectListFragment() {
        return connectDetail != null ? connectDetail : this;
    }
}
