/*
 * Displays one row layout in three list modes, picked by Type: contacts with letter headers and
 * alphabet fast scroll, message threads with date and unread count, and connection requests with
 * accept and ignore buttons. newView inflates the row, sizes its fonts and wires the request
 * buttons, and bindView fills it from the cursor for the current mode. On tablets it also
 * highlights the selected row. Button clicks store the row's ID in ClickedID and POST to the web
 * service, and the response runnables update RequestsDB and then run the caller's resPonce
 * callback.
 */
package com.fenvario.mobile.Adapter;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ImgLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;

/**
 * Depends on its Context being a HomeScreen Activity, since bindView and the request builders cast
 * activity to HomeScreen. Row views and the alphabet indexer are kept in fields and replaced as
 * rows are bound.
 */
public class ContactAdapter extends CursorAdapter implements SectionIndexer {

    /**
     * Values for Type, used by the bindView switch and the section methods; while Type is -1 no
     * case matches and only the shared row fields are filled.
     */
    public static final int Contact = 0,Message=1,Request=2;

    /**
     * Left null when no non-empty cursor has been seen, and set to null when a non-empty cursor
     * arrives outside Contact mode; the section methods then answer 0 or null.
     */
    private AlphabetIndexer mAlphabetIndexer;
    private int brandcolor;
    private Activity activity;
/**
 * View id of the highlighted tablet row (500 plus its cursor position, as set in bindView), or -1
 * when none is known.
 */
private int lastid=-1;
    /**
     * ID string of the selected record; while empty, the row at position 0 is highlighted on the
     * next tablet bind.
     */
    private String lastSelid="";
    /**
     * Overwritten on every bindView, so these always refer to the most recently bound row, not to
     * a particular record.
     */
    private TextView txtConnectStatus;
    ImageView imgConnect;
    private ImgLoader imageLoader = ImgLoader.getInstance();
    private DisplayImageOptions optionsPro;
    /**
     * Alphabet handed to AlphabetIndexer; addHeader also tests each row's first letter against it
     * and shows "#" for anything outside it.
     */
    private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Public mode selector; -1 until ChangeType is called.
     */
    public int Type=-1;

    /**
     * Clearing the selection fields makes the next tablet bind highlight the first row again; the
     * indexer is not rebuilt here, only in changeCursor.
     */
    public void ChangeType(int Type) {
        this.Type = Type;
        notifyDataSetChanged();
        lastid=-1;
        lastSelid="";
    }

    /**
     * resPonce runs after a successful accept or ignore, after any non-empty connect-request
     * reply, and when the error alert's OK button is pressed.
     */
    public ContactAdapter SetRunnableResponce(RunnableResponce resPonce) {
        this.resPonce = resPonce;
        return this;
    }

    private boolean isReceiveReq=false;

    /**
     * Only in Request mode does this flag matter: when true the accept and ignore buttons are
     * shown.
     */
    public ContactAdapter SetisReceiveReq(boolean isReceiveReq){
        this.isReceiveReq=isReceiveReq;
        return this;
    }

    /**
     * The context is cast to Activity, so passing any other Context fails at once; auto-requery is
     * turned off.
     */
    public ContactAdapter(Context context, Cursor c, int brandcolor) {

        super(context, c, false);
        activity = (Activity) context;
        this.brandcolor = brandcolor;

        // Memory cache only, RGB_565 pixels to halve bitmap memory, and the profile icon stands in
        // for an empty URI or a failed load.
        optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(false).showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Clears any color filter on a freshly loaded profile icon drawable; the drawable is not
        // kept.
        Drawable d=GetDrawable(R.drawable.icon_profile);
        d.setColorFilter(null);

        // Built for any non-empty cursor, because Type is still -1 here; getSections still hides
        // the sections until Type is Contact.
        if (c != null && c.getCount() > 0) {
            mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c.getColumnIndex("sortcolumn") : -1, sections);
            mAlphabetIndexer.setCursor(c);
        }

    }

    RunnableResponce resPonce;

    /**
     * Must prepare the indexer before super.changeCursor, which swaps in the cursor and notifies
     * the list. A null or empty cursor leaves the current indexer as it was.
     */
    @Override
    public void changeCursor(Cursor cursor) {

        if (cursor != null && cursor.getCount() > 0) {
            if (Type==Contact) {
                if (mAlphabetIndexer == null) {
                    mAlphabetIndexer = new AlphabetIndexer(cursor, cursor != null ? cursor.getColumnIndex("sortcolumn") : -1, sections);
                }
                if (mAlphabetIndexer != null) {
                    mAlphabetIndexer.setCursor(cursor);
                }
            }
            else
                mAlphabetIndexer=null;
        }

        super.changeCursor(cursor);
    }

    /**
     * With no indexer every section maps to position 0.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);
    }

    /**
     * With no indexer every position maps to section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getSectionForPosition(position);
    }

    /**
     * Null outside Contact mode, so the fast-scroll thumb shows no letters for messages or
     * requests.
     */
    @Override
    public Object[] getSections() {
        return Type==Contact && mAlphabetIndexer != null ? mAlphabetIndexer.getSections() : null;
    }

    /**
     * Works by rebinding: bindView highlights the row whose ID matches SelID, ignoring case.
     */
    public void SetSelection(String SelID) {
        lastSelid=SelID;
        notifyDataSetChanged();
    }
    /**
     * Recolors the rows in place, without a rebind, by finding them in the activity by view id.
     * Example: lastid 502 and ID 505 turn row 502 transparent and row 505 blue. It does nothing on
     * phones or when ID is already selected.
     */
    public void SetSelection(int ID,String SelID) {
        if (CommonFunctions.isTablet(activity)) {
            if (lastid == -1 || lastid != ID) {
        if (activity.findViewById(lastid) != null)
            activity.findViewById(lastid).setBackgroundColor(Color.TRANSPARENT);

        lastid = ID;
                lastSelid=SelID;

                if (activity.findViewById(lastid) != null)
                    activity.findViewById(lastid).setBackgroundColor(activity.getResources().getColor(R.color.Blue));
            }
        }
    }


    /**
     * Rows are recycled, so every visibility, text and listener set in one branch is reset earlier
     * in this method or in the other branches. The method fills the rows in this order: common
     * fields, then the mode switch, then the tablet highlight, which uses the ID that the switch
     * picked.
     */
    @Override
    public void bindView(View v, Context arg1, Cursor cur) {

        UserInfo userInfo=MainDB.UserCursorToObj(cur);

        ImageView imgUser = (ImageView) v.findViewById(R.id.imgUser);
        imgConnect = (ImageView) v.findViewById(R.id.imgConnect);
        txtConnectStatus = (TextView) v.findViewById(R.id.txtConnectStatus);

        // The font size is set again on every bind, 2 sp below Constants.FontSize.
        txtConnectStatus.setTag("donotchangefont");
        txtConnectStatus.setTextSize(COMPLEX_UNIT_SP,Constants.FontSize-2);

        TextView txtUserFName = (TextView) v.findViewById(R.id.txtUserFName);
        TextView txtUserLName = (TextView) v.findViewById(R.id.txtUserLName);
        TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
        TextView txtCount = (TextView) v.findViewById(R.id.txtCount);
        TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
        TextView txtHeader = (TextView) v.findViewById(R.id.txtListHeader);
        TextView txtAccept = (TextView) v.findViewById(R.id.txtAccept);
      TextView   txtIgnore = (TextView) v.findViewById(R.id.txtIgnore);
        TextView   txtLine3 = (TextView) v.findViewById(R.id.txtLine3);

        // Gives the row a findable id: position 3 becomes 503, which SetSelection(int, String) and
        // lastid rely on.
        v.setId(500+cur.getPosition());

        String picture = MainDB.getString(cur, "PICTURE");

        // URIs containing "no-image-person" load without overrideColorImage, so that placeholder
        // is never tinted with the brand color.
        if (CommonFunctions.HasValue(picture)) {
            imageLoader.displayImage(picture ,
                    imgUser, optionsPro,picture.contains("no-image-person")?null:overrideColorImage);
        } else {
            imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
        }

        // Hidden by default; only the Contact branch can show the status label again.
        imgConnect.setVisibility(View.GONE);
        txtConnectStatus.setVisibility(View.GONE);

        String F_NAME=MainDB.getString(cur,"FIRST_NAME");
        String L_NAME=MainDB.getString(cur,"LAST_NAME");
        // Default ID; each mode then reads its own column, and a row bound with Type -1 keeps
        // USERID for the highlight test.
        String ID =MainDB.getString(cur,"USERID");

        txtAccept.setText(HomeScreen.getMessage(arg1, "APP_Accept"));
        txtIgnore.setText(HomeScreen.getMessage(arg1, "APP_Ignore"));

        txtUserFName.setText(F_NAME);

        txtUserLName.setText(L_NAME);

        // The second line is shown only when it has a value; Message mode later replaces it with
        // the last message text.
        if(CommonFunctions.HasValue(MainDB.getString(cur,"LIST_LINE_2"))) {

            txtDesc.setText(MainDB.getString(cur,"LIST_LINE_2"));

            txtDesc.setVisibility(View.VISIBLE);

        }
        else {

            txtDesc.setVisibility(View.GONE);

        }

        // Third line: its whole container is hidden when the column is empty, not just the text.
        if(CommonFunctions.HasValue(MainDB.getString(cur,"LIST_LINE_3"))) {

            txtLine3.setText(MainDB.getString(cur,"LIST_LINE_3"));

            v.findViewById(R.id.llLine3).setVisibility(View.VISIBLE);

        }
        else {

           v.findViewById(R.id.llLine3).setVisibility(View.GONE);

        }

        // Resets header, request buttons and imageView1 so that a recycled row does not keep the
        // previous mode's state.
        txtHeader.setVisibility(View.GONE);
        v.findViewById(R.id.LLReqButtons).setVisibility(View.GONE);
        v.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);

        switch (Type) {

            case Contact:

                // Contacts use the ID column; it is stored as a tag and compared with the
                // signed-in user.
                ID =MainDB.getString(cur,"ID");

                // Decides whether this row starts a new letter group.
                addHeader(cur,txtHeader);

                imgConnect.setTag(ID);
                // The click listener reads this keyed tag, so it always gets the ID of the row it
                // was clicked in, even after the shared fields move on.
                txtConnectStatus.setTag(R.id.ConnectStatus, ID);

                // Own row, or a signed-in user who has opted out: no status label. isOptOut
                // queries the database on every such bind.
                if (ID.equals(((HomeScreen) activity).GetUserID()) || isOptOut()) {
                    imgConnect.setVisibility(View.GONE);
                    txtConnectStatus.setVisibility(View.GONE);
                } else {

                    // CONNECT_ID 0 shows nothing. For contacts or request connections, icon color
                    // 1 shows Message, 2 shows Pending, and 3 shows a clickable Connect; other
                    // values show nothing. Any other connection shows Message.
                    if (userInfo.CONNECT_ID!=0) {
                        if (userInfo.IS_MYCONTACT || userInfo.cCONNECT_THRO_REQUEST) {
                            if (userInfo.CONNECT_ICON_COLOR==1) {
                                txtConnectStatus.setBackgroundResource(R.drawable.feed_post_btn);
                                txtConnectStatus.setTextColor(mContext.getResources().getColor(android.R.color.white));
                                txtConnectStatus.setText(HomeScreen.getMessage(arg1, "APP_Message"));
                                txtConnectStatus.setVisibility(View.VISIBLE);
                                // The listener is cleared because a recycled view may still carry
                                // a Connect listener from another row.
                                txtConnectStatus.setOnClickListener(null);
                            } else if (userInfo.CONNECT_ICON_COLOR==2) {
                                txtConnectStatus.setBackgroundResource(R.drawable.btn_gray);
                                txtConnectStatus.setTextColor(mContext.getResources().getColor(android.R.color.white));
                                txtConnectStatus.setText(HomeScreen.getMessage(arg1, "APP_Pending"));
                                txtConnectStatus.setVisibility(View.VISIBLE);
                                txtConnectStatus.setOnClickListener(null);
                            } else if (userInfo.CONNECT_ICON_COLOR==3) {
                                txtConnectStatus.setBackgroundResource(R.drawable.btn_white_blue);
                                txtConnectStatus.setTextColor(mContext.getResources().getColor(R.color.login));
                                txtConnectStatus.setText(HomeScreen.getMessage(arg1, "APP_Connect"));
                                txtConnectStatus.setVisibility(View.VISIBLE);
                                txtConnectStatus.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        // ClickedID is a single shared field; sendConnectRequest
                                        // reads it at once, and runSendReq reads it again when the
                                        // reply arrives.
                                        ClickedID = view.getTag(R.id.ConnectStatus).toString();
                                        sendConnectRequest();

                                    }
                                });

                            }

                        } else {
                            // Connected, but neither as a contact nor through a request: styled
                            // the same as color 1.
                            txtConnectStatus.setBackgroundResource(R.drawable.feed_post_btn);
                            txtConnectStatus.setTextColor(mContext.getResources().getColor(android.R.color.white));
                            txtConnectStatus.setText(HomeScreen.getMessage(arg1, "APP_Message"));
                            txtConnectStatus.setVisibility(View.VISIBLE);
                            txtConnectStatus.setOnClickListener(null);
                        }

                    }

                }
                break;
            case Message:
                // Message threads are keyed by the other user's USERID; that value feeds the
                // unread count and the selection.
                ID =MainDB.getString(cur,"USERID");

                String  SENT_DATE =MainDB.getString(cur,"SENT_DATE"),
                        MESSAGE =MainDB.getString(cur,"MESSAGE"),
                        STATUS =MainDB.getString(cur,"STATUS");

                // Encrypted messages are stored Base64-encoded and are decoded before display.
                if(MainDB.getBoolean(cur,"IS_ENCRYPTED"))
                {
                    MESSAGE= CommonFunctions.convertBase64ToString(MESSAGE);
                }

                txtDesc.setVisibility(View.VISIBLE);

                // getMessage blanks the connection notice; the rest is unescaped before display.
                txtDesc.setText(CommonFunctions.unescapeString(getMessage(MESSAGE)));

                // The same timestamp is formatted twice. When the day-month text equals today's,
                // only the time in the app's hour format is shown, otherwise only day and month.
                // No SENT_DATE leaves the old text in place.
                if (CommonFunctions.HasValue(SENT_DATE)) {

                    String Date = CommonFunctions.getLocalDate(DATE_FORMAT, CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", SENT_DATE)),
                            Time = CommonFunctions.getLocalDate(AppSharedPref.getAppHourFormat(), CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", SENT_DATE));
                    if (Date.equalsIgnoreCase(CommonFunctions.convertDateToString(DATE_FORMAT, new Date()))) {
                        txtDate.setText(Time);
                    } else {
                        txtDate.setText(Date);
                    }
                }

                // The unread count is looked up only when STATUS is "P". A MessagesDB is opened
                // and closed on each such bind.
                int count=0;
                if (CommonFunctions.HasValue(STATUS) && STATUS.equalsIgnoreCase("P")) {
                    MessagesDB mdb = new MessagesDB(mContext);
                    count=mdb.GetUserMessageCount(ID);
                    mdb.close();
                }
                // Unread threads get black text and a visible count. Read ones turn gray, and the
                // count becomes INVISIBLE rather than GONE, so the row keeps its layout.
                if (count>0) {
                    txtCount.setText(""+count);
                    txtCount.setVisibility(View.VISIBLE);
                    txtDesc.setTextColor(Color.BLACK);
                    txtDate.setTextColor(Color.BLACK);
                }
                else {
                    txtDesc.setTextColor(Color.GRAY);
                    txtDate.setTextColor(Color.GRAY);
                    txtCount.setVisibility(View.INVISIBLE);
                }

                break;
            case Request:

                // The request ID goes onto both buttons as their plain tag; the listeners set in
                // newView read it as ClickedID.
                ID =MainDB.getString(cur,"ID");

                v.findViewById(R.id.imageView1).setVisibility(View.GONE);

                v.findViewById(R.id.txtAccept).setTag(ID);

                v.findViewById(R.id.txtIgnore).setTag(ID);

                // Buttons appear only for received requests; sent ones show just the row.
                if (isReceiveReq) {
                    v.findViewById(R.id.LLReqButtons).setVisibility(View.VISIBLE);
                }
                else  v.findViewById(R.id.LLReqButtons).setVisibility(View.GONE);

                break;

        }

        // The background is reset first so a recycled row drops a stale highlight. A row is
        // highlighted if nothing is selected and it is at position 0, or if its ID matches
        // lastSelid; it then becomes lastid so the next SetSelection(int, String) can clear it.
        // Example: empty lastSelid and first row ID "42" turn view 500 blue and set lastSelid to
        // "42".
        if (CommonFunctions.isTablet(activity) && Type != Request) {

            v.setBackgroundColor(Color.TRANSPARENT);

        if ((!CommonFunctions.HasValue(lastSelid) && cur.getPosition()==0) || lastSelid.equalsIgnoreCase(ID)) {
                lastid=v.getId();
                lastSelid=ID;
                v.setBackgroundColor(activity.getResources().getColor(R.color.Blue));
            }
        }

    }

    /**
     * Per-view setup that does not depend on the record: font sizes relative to
     * Constants.FontSize, brand-colored buttons, and button listeners that read their target from
     * the tag bindView sets.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = vi.inflate(R.layout.contact_item_new, null);

        TextView txtUserFName = (TextView) v.findViewById(R.id.txtUserFName);
        TextView txtUserLName = (TextView) v.findViewById(R.id.txtUserLName);
        TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
        TextView txtCount = (TextView) v.findViewById(R.id.txtCount);
        TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
        TextView txtHeader = (TextView) v.findViewById(R.id.txtListHeader);
        TextView txtAccept = (TextView) v.findViewById(R.id.txtAccept);
        TextView txtIgnore = (TextView) v.findViewById(R.id.txtIgnore);
        ImageView   img1 = (ImageView) v.findViewById(R.id.imageView1);

        txtHeader.setTextSize(COMPLEX_UNIT_SP,Constants.FontSize);
        txtUserFName.setTextSize(COMPLEX_UNIT_SP,Constants.FontSize + 2);
        txtUserLName.setTextSize(COMPLEX_UNIT_SP,Constants.FontSize + 2);
        txtDesc.setTextSize(COMPLEX_UNIT_SP,Constants.FontSize);
        txtDate.setTextSize(COMPLEX_UNIT_SP,Constants.FontSize - 2);
        txtCount.setTextSize(COMPLEX_UNIT_SP,Constants.FontSize - 2);
        txtAccept.setTextSize(COMPLEX_UNIT_SP,Constants.FontSize);
        txtIgnore.setTextSize(COMPLEX_UNIT_SP,Constants.FontSize);
        // Both request buttons are enabled, with rounded brand-color backgrounds.
        SetBackground(true, txtAccept);
        SetBackground(true, txtIgnore);

        txtAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Accept sends status "A" for the request ID tagged on this button.
                ClickedID = v.getTag().toString();

                UpdateStatus("A");

            }
        });

        txtIgnore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignore sends status "R" for the request ID tagged on this button.
                ClickedID = v.getTag().toString();

                UpdateStatus("R");


            }
        });

        return v;
    }

    /**
     * Holds the ID from the latest click until the reply handler uses it, so a second click before
     * the reply changes which record is updated.
     */
    private String ClickedID = "";
    /**
     * Day and abbreviated month; used both to format message dates and to test for today.
     */
    private String DATE_FORMAT = "dd MMM";

    /**
     * Takes the first character of sortcolumn in upper case, or "#" if it is not in sections, and
     * compares it with the previous row's. A header is shown on the first row or when the group
     * changes: "anna" then "Ben" gives A then B, so the header reads "B". The cursor is moved back
     * afterwards because bindView goes on reading it.
     */
    void addHeader(Cursor cur,TextView txtHeader)
    {
        boolean add=false;

        String  GroupCurr = "";

        int pos=cur.getPosition();

        String sortColumn =MainDB.getString(cur, "sortcolumn");

        if (CommonFunctions.HasValue(sortColumn)) {
            GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn.trim().substring(0, 1));
        }
        if (!sections.contains(GroupCurr))
            GroupCurr ="#";

        // moveToPrevious fails only on the first row, which always gets a header.
        if (cur.moveToPrevious()) {

            String GroupLast = MainDB.getString(cur, "sortcolumn");

            if (CommonFunctions.HasValue(GroupLast)) {
                GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast.trim().substring(0, 1));
            } else
                GroupLast= "";

            if (!sections.contains(GroupLast))
                GroupLast="#";

            if (!GroupCurr.equals(GroupLast))
              add=true;
        }
        else add=true;

        if (add) {
            txtHeader.setText(GroupCurr);
            txtHeader.setTextColor(brandcolor);
            txtHeader.setVisibility(View.VISIBLE);
        }
        else
            txtHeader.setVisibility(View.GONE);

        // Restores the cursor position; bindView reads getPosition afterwards for the highlight.
        cur.moveToPosition(pos);

    }

    /**
     * The status is put on runReqUpdate.object so the reply handler can write the same value into
     * RequestsDB. The POST uses the same request name and parameter builder as sendConnectRequest,
     * with "A" or "R" in place of "S", and targets the request in ClickedID.
     */
    void UpdateStatus(String Status) {

        runReqUpdate.object = Status;

        WSResponce WS = new WSResponce(activity);

        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runReqUpdate, WSResponce.METHOD_POST);

        String param = CommonFunctions.getSendContactReqParam(((HomeScreen)activity).GetUserID(),ClickedID,((HomeScreen)activity).GetMeetingCode(),runReqUpdate.object.toString());

        String requestBody = CommonFunctions.getRequestBody(activity.getResources().getString(R.string.ConnectReqSend),"","",param);

        wsreq.AddParameters("request body", requestBody);

        wsreq.SetUploadJsonResponce(true);

        WS.AddRequest(wsreq);

        WS.SetShowNetNotavalableMessage(true);
        WS.Start();

    }

    /**
     * Only "00" counts as success: the local request row takes the new status, then resPonce runs.
     * Any other code shows the localized ERROR_MESSAGE, and resPonce runs when the alert's OK is
     * pressed. An empty response does nothing.
     */
    RunnableResponce runReqUpdate = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                if (CommonFunctions.GetFieldFromXML(Response,"ERROR_CODE").equalsIgnoreCase("00"))
    {
                    RequestsDB rdb = new RequestsDB(activity);
                    rdb.UpdateStatus(ClickedID, object.toString());
                    rdb.close();
                    if (resPonce != null)
                        resPonce.run();
    }
                else {
                    showAlert(HomeScreen.getMessage(activity, CommonFunctions.GetFieldFromXML(Response,"ERROR_MESSAGE")));
                }
            }

        }

    };

    /**
     * Sends a connection request with status "S" to the user in ClickedID, for the current user
     * and meeting code; the reply goes to runSendReq.
     */
    void sendConnectRequest() {

        WSResponce WS = new WSResponce(activity);

        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runSendReq, WSResponce.METHOD_POST);

        String param = CommonFunctions.getSendContactReqParam(((HomeScreen)activity).GetUserID(),ClickedID,((HomeScreen)activity).GetMeetingCode(),"S");

        String requestBody = CommonFunctions.getRequestBody(activity.getResources().getString(R.string.ConnectReqSend),"","",param);

        wsreq.AddParameters("request body", requestBody);

        wsreq.SetUploadJsonResponce(true);

        WS.AddRequest(wsreq);

        WS.SetShowNetNotavalableMessage(true);
        WS.Start();

    }

    /**
     * On "00" the request is recorded locally as sent. resPonce runs for any non-empty reply,
     * success or not, with no alert; an empty reply runs nothing.
     */
    RunnableResponce runSendReq = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                if (CommonFunctions.GetFieldFromXML(Response,"ERROR_CODE").equalsIgnoreCase("00")) {
                    RequestsDB rdb = new RequestsDB(activity);
                    rdb.SendRequest(ClickedID, "S");
                    rdb.close();
                    if (resPonce != null)
                        resPonce.run();
                } else {
                    if (resPonce != null)
                        resPonce.run();
                }

            }

        }

    };

    /**
     * Uses the theme-aware lookup on API 21 and up. SRC_IN paints every visible pixel in
     * brandcolor while keeping its alpha.
     */
    public Drawable GetDrawable(int Recource, int brandcolor) {
        Drawable mDrawable=null;
        if (Build.VERSION.SDK_INT >= 21) {
            mDrawable = activity.getResources().getDrawable(Recource, activity.getTheme());
        } else {
            mDrawable = activity.getResources().getDrawable(Recource);
        }
        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }

    /**
     * Returns null when activity is null; otherwise it returns the untinted drawable.
     */
    public Drawable GetDrawable(int Recource) {
        Drawable mDrawable=null;
        if (Build.VERSION.SDK_INT >= 21 && activity!=null) {
            mDrawable = activity.getResources().getDrawable(Recource, activity.getTheme());
        } else if(activity!=null){
            mDrawable = activity.getResources().getDrawable(Recource);
        }
        return mDrawable;
    }

    /**
     * A 5 dp rounded rectangle in brand color when enabled or gray when disabled; the view's
     * enabled state follows the same flag. setBackground exists from API 16, so the older setter
     * is used below that.
     */
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5,activity));

        if (Build.VERSION.SDK_INT >= 16)
            v.setBackground(gdDefault);
        else
            v.setBackgroundDrawable(gdDefault);

        v.setEnabled(isEnabled);
    }

    /**
     * The title is set only when a localized alertTitle exists. Pressing OK runs resPonce, so the
     * caller refreshes after an error as well.
     */
    private void showAlert(final String Message) {
        // Show the alert on the UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                String title = HomeScreen.getMessage(activity, "alertTitle");
                if (CommonFunctions.HasValue(title))
                    builder.setTitle(title);

                builder.setMessage(Message);

                builder.setNeutralButton(HomeScreen.getMessage(activity, "APP_OK"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        if (resPonce != null)
                            resPonce.run();
                    }
                });
                builder.show();
            }

        });

    }

    /**
     * The connection notice is matched ignoring case and shown as an empty preview; every other
     * text is returned unchanged.
     */
    public String getMessage(String message) {

        if (message.equalsIgnoreCase("You are now Connected")) {
            return "";
        } else
            return message;
    }

    /**
     * Acts on the last bound row's imgConnect. When makeBrandColor is false the icon is tinted
     * gray. The circle style adds its own background and padding; without it the background is
     * removed and 5 dp padding is used.
     */
    private void showConnectIcon(int imageIcon, boolean makeBrandColor, boolean makeCircleBg) {

        if (imgConnect != null) {
            imgConnect.setImageResource(imageIcon);
            if (makeBrandColor)
                GetDrawable(imageIcon, brandcolor);
            else
                imgConnect.setColorFilter(Color.parseColor("#999999"));

            if (makeCircleBg)
                setCircleImageBackground(imageIcon, makeBrandColor);
            else {
                imgConnect.setBackground(null);
                setImagePadding(imgConnect, 5);
            }
            imgConnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A 17 dp corner radius turns the shape into a ring around the icon: 2 dp stroke in brand
     * color or gray, white fill, 9 dp padding.
     */
    private void setCircleImageBackground(int imageIcon, boolean makeBrandColor) {
        GradientDrawable gdCircle = new GradientDrawable();
        gdCircle.setCornerRadius(CommonFunctions.convertDpToPixel(17,activity));
        gdCircle.setStroke(CommonFunctions.convertDpToPixel(2,activity), makeBrandColor ? brandcolor : Color.parseColor("#999999"));
        gdCircle.setColor(Color.WHITE);

        if (Build.VERSION.SDK_INT >= 16)
            imgConnect.setBackground(gdCircle);
        else
            imgConnect.setBackgroundDrawable(gdCircle);
        imgConnect.setImageResource(imageIcon);
        setImagePadding(imgConnect, 9);
        GetDrawable(imageIcon, brandcolor);
        imgConnect.setEnabled(true);
    }

    /**
     * Converts dp to pixels for the current display, then applies the same padding on all four
     * sides.
     */
    private void setImagePadding(ImageView imageView, int padding) {
        int padd = CommonFunctions.convertDpToPixel(padding, activity);
        imageView.setPadding(padd, padd, padd, padd);
    }

    /**
     * Tints loaded images that contain any fully transparent pixel with the brand color, so
     * icon-style images match the brand while photos keep their colors. A null bitmap shows
     * no_img, and any exception leaves the view as the loader left it.
     */
    public ImageLoadingListener overrideColorImage = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View v) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            try {
                if (loadedImage != null) {
                    boolean hasalpha = false;

                    // Scans column by column and stops at the first pixel whose ARGB value is 0,
                    // so a fully opaque image is read in full.
                    for (int x = 0; x < loadedImage.getWidth() && !hasalpha; x++) {
                        for (int y = 0; y < loadedImage.getHeight(); y++) {
                            int pixel = loadedImage.getPixel(x, y);
                            if (pixel == Color.TRANSPARENT) {
                                hasalpha = true;
                                break;
                            }
                        }
                    }
                    BitmapDrawable mDrawable = new BitmapDrawable(activity.getResources(), loadedImage);
                    if (hasalpha)
                        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
                    ((ImageView) view).setImageDrawable(mDrawable);
                }
                else ((ImageView) view).setImageResource(R.drawable.no_img);
            } catch (Exception e) {
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * True only when a user ID is stored and that user's record has cOPT_OUT set; any exception
     * during the lookup counts as not opted out.
     */
    public boolean isOptOut() {
        boolean optOut = false;
        try {
            if (CommonFunctions.HasValue(AppSharedPref.getUserID())) {
                UserInfoParser parser = new UserInfoParser(activity);
                UserInfo info = parser.getUserFromID(AppSharedPref.getUserID());
                optOut = info.cOPT_OUT;
                parser.close();
            }
        } catch (Exception e) {
        }
        return optOut;
    }
}
