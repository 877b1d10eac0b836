/*
 * Shows one connect member's profile in the event detail layout, using the "ID" argument to read
 * the member from ConnectAttendeesDB and the current request status with that member from
 * RequestsDB. initializeConnect binds the views and loads the member. ChangeDetail fills in the
 * description and the message, email and call rows. ChangeButtons then picks which actions appear:
 * send request, add to contacts, disconnect or block, unblock, or a blocked notice. Button taps
 * post a status code ("S", "A", "R" or "D") to the InsertUpdateRecord web service; on success the
 * runReq or runReqUpdate callback writes the status to RequestsDB and calls initializeConnect
 * again, so the screen is redrawn from the local tables. UserConn, Status and isSend are shared
 * fields set while loading and read by the button and callback code.
 */
package com.fenvario.mobile.Member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Connect.MessageDetail;
import com.fenvario.mobile.Databases.ConnectAttendeesDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MemberProfileActivity extends BaseEventDetailFragment
                                   implements View.OnClickListener{

    public static final int CONTACTS = 3;
    public static final int EVENT = 1;


    public MemberProfileActivity(){}


    /**
     * Read from the "ID" argument in onCreateView; used to look up UserConn and to open the
     * message thread with this member.
     */
    private String MemberID;
    private UserInfo UserConn = null;
    /**
     * First letter, uppercased, of REQUEST_STATUS from RequestsDB; ' ' means no status row has
     * been read yet. ChangeButtons switches on it, so 'A' shows add and disconnect, and 'D' a
     * block state.
     */
    private char Status = ' ';
    /**
     * True when the status row's SENDERID equals the logged-in user's ID, meaning this user made
     * the last request; it picks unblock versus the blocked notice and whether a pending request
     * shows as sent.
     */
    private boolean isSend=false;


    private DisplayImageOptions optionsPro;

    /**
     * Assigned only in initializeConnect, so these stay null until onViewCreated has run it.
     */
    private LinearLayout lReq,lAdd,lDisconnect;
    private TextView txtReq,txtAdd,txtDisconnect,txtUnBlock,txtBlocked;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        is5050View = true;
        super.onCreate(savedInstanceState);
    }

    /**
     * Not static: it stores "ID" and "isCompany" as this fragment's own arguments and returns the
     * same object, so it must be called on a fresh instance before the fragment is added.
     * "isCompany" is not read in this class.
     */
    public  MemberProfileActivity newInstance(String ID,boolean isCompany){
        Bundle bundle = new Bundle();
        bundle.putString("ID",ID);
        bundle.putBoolean("isCompany",isCompany);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AppSharedPref.putBoolean(AppSharedPref.showAdds,false);

        ImageColor = Constants.Eventbrandcolor;

        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance.
        MemberID = getArguments().getString("ID");

        // Inflated without a parent, so the root gets no layout params from its XML; the next line
        // gives it match-parent in both directions.
        View view = inflater.inflate(R.layout.member_detail,null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));




        Header = getMessage(getContext(),"APP_Profile");
        // On tablets the title goes into the split-view detail header and setHeader is turned off;
        // on phones it becomes the normal screen header.
        if (isTablet) {
            setHeader = false;
            Set5050ViewDetailHeader(Header);
        }
        else
            setHeader(Header);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);





        ChangeFontSize = false;
        // Built before initializeConnect, which passes it to displayImage; an empty or failing
        // picture URI falls back to the profile icon, and RGB_565 uses 2 bytes per pixel instead
        // of 4 for ARGB_8888.
        optionsPro = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        GetDrawable(R.drawable.icon_profile).setColorFilter(null);


        // Must run before the listener lines below, because it is what assigns lAdd, lReq and
        // lDisconnect.
        initializeConnect();

        lAdd.setOnClickListener(this);
        lReq.setOnClickListener(this);
        lDisconnect.setOnClickListener(this);
        getView().findViewById(R.id.txtUnBlock).setOnClickListener(this);



        // Applies the current orientation once, so on tablets the bottom button row starts in the
        // right direction.
        if (getContext() != null)
            onConfigurationChanged(getContext().getResources().getConfiguration());

        // Change Disconnect text to Block when the connection doesn't go through requests
        if(UserConn != null && UserConn.cCONNECT_THRO_REQUEST){
            txtDisconnect.setText(getMessage(getContext(),"APP_Disconnect"));
        }
        else{
            txtDisconnect.setText(getMessage(getContext(),"APP_Block"));
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void PerformLogout() {
        ConnectDetailLogout();
        super.PerformLogout();
    }

    //<editor-fold desc="Internal Functions" defaultstate="collapsed">


    private void initializeConnect(){
        // Safe to re-run: it is called from onViewCreated, performOncreate, push notifications and
        // both web service callbacks. Each time it finds the views again, resets their texts,
        // reloads UserConn and redraws the details and buttons. Any exception ends it silently.
        try {
            lReq = getView().findViewById(R.id.lReq);
            lAdd = getView().findViewById(R.id.lAdd);
            lDisconnect =getView().findViewById(R.id.lDisconnect);

            txtReq = getView().findViewById(R.id.txtReq);
            txtAdd = getView().findViewById(R.id.txtAdd);
            txtDisconnect = getView().findViewById(R.id.txtDisconnect);

            txtUnBlock = getView().findViewById(R.id.txtUnBlock);
            txtUnBlock.setText(getMessage(getContext(),"APP_Unblock"));

            txtBlocked = getView().findViewById(R.id.txtBlocked);
            txtBlocked.setText(getMessage(getContext(),"APP_YouAreBlock"));

            txtAdd.setText(getMessage(getContext(),"APP_Add_to_Contacts"));
            txtReq.setText(getMessage(getContext(),"APP_Send_Request"));

            ConnectAttendeesDB cdb = new ConnectAttendeesDB(getContext());
            // Null when no attendee row has this ID; the whole profile scroll view is then hidden
            // below.
            UserConn = cdb.getFromID(MemberID);
            cdb.close();
            changeFontSize(getContext());


            if(UserConn != null){
                // Placeholder pictures, whose URL contains "no-image-person", get null in place of
                // overrideColorImage.
                imageLoader.displayImage(UserConn.cPICTURE
                        , (ImageView) getView().findViewById(R.id.imgUser)
                        , optionsPro, UserConn.cPICTURE.contains("no-image-person") ? null : overrideColorImage);

                TextView txtName = getView().findViewById(R.id.txtUserName);

                    txtName.setText(UserConn.cCONNECT_NAME);


                ChangeDetail();
            }else {
                getView().findViewById(R.id.svMyProfile).setVisibility(View.GONE);
            }

            // When a member is loaded, ChangeDetail has already ended with this same call, so the
            // buttons are set twice from the same state.
            ChangeButtons();
            isTablet = false;
            // isTablet is recomputed only after the buttons are drawn; onConfigurationChanged and
            // onResume read it later.
            isTablet = CommonFunctions.isTablet(getContext());
        }
        catch (Exception e){

        }
    }

    /**
     * Needs a non-null UserConn. It reads the request status first because the contact rows below
     * depend on Status, then shows the description and the message, email and call rows.
     */
    void ChangeDetail(){
        RequestsDB rdb = new RequestsDB(getContext());
        Cursor c = rdb.GetStatus(UserConn.ID);
        // With no status row, Status and isSend keep their current values, which start as ' ' and
        // false.
        if (c != null && c.getCount()>0) {
            String s = MainDB.getString(c, "REQUEST_STATUS");
            isSend = MainDB.getString(c,"SENDERID").equals(GetUserID());
            // Only the first character counts: a stored value of "s" or "S" both give 'S'.
            if(CommonFunctions.HasValue(s))
                Status = CommonFunctions.convertStringToUpperCase(s).charAt(0);
        }
        rdb.cursorDeactivate(c);
        rdb.close();

        if (CommonFunctions.HasValue(UserConn.cPROFILE_DESCRIPTION)) {
            getView().findViewById(R.id.LLSepraterLine1).setVisibility(View.VISIBLE);

            TextView txtDesc = getView().findViewById(R.id.txtDescription);
            txtDesc.setVisibility(View.VISIBLE);
            txtDesc.setText(UserConn.cPROFILE_DESCRIPTION);
        }

                LinearLayout lEmail = getView().findViewById(R.id.lEmail),
                        lSendMsg = getView().findViewById(R.id.lSendMsg),
                        lCall = getView().findViewById(R.id.lCall);

                TextView txtSentMsg = getView().findViewById(R.id.txtSendMsg),
                        txtEmail = getView().findViewById(R.id.txtEmail),
                        txtCall = getView().findViewById(R.id.txtCall);

                lSendMsg.setVisibility(View.GONE);
                lEmail.setVisibility(View.GONE);
                lCall.setVisibility(View.GONE);


                txtEmail.setText(getMessage(getContext(), "APP_Email"));
                txtSentMsg.setText(getMessage(getContext(), "APP_Message"));
                txtCall.setText(getMessage(getContext(), "APP_Call"));

                getView().findViewById(R.id.LLSepraterLine2).setVisibility(View.GONE);
        // Message, email and call are offered when the member is a contact or the status is 'A'.
        // For any other status, such as 'P' or 'D', the rows stay hidden.
        if (UserConn.IS_MYCONTACT || Status == 'A') {
            lSendMsg.setVisibility(View.VISIBLE);
            circleBackground(getView().findViewById(R.id.imgSendMsg));
            txtSentMsg.setTextColor(brandcolor);
            txtSentMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);

            lSendMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the message thread for this member in the detail area, titled with the
                    // member's name.
                    ShowDetailView(new MessageDetail().newInstance(MemberID),UserConn.cCONNECT_NAME,true);
                }
            });

            if (CommonFunctions.HasValue(UserConn.EMAIL)) {
                lEmail.setVisibility(View.VISIBLE);
                circleBackground(getView().findViewById(R.id.imgEmail));
                txtEmail.setTextColor(brandcolor);
                txtEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);

                // bind On Click Listener- to send email
                lEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Email(UserConn.EMAIL);
                    }
                });

                // bindLongClickListener- to show Alert
                lEmail.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showEmailDialog(UserConn.cCONNECT_NAME, "", "", "", UserConn.EMAIL);
                        // Returning true consumes the long press, so the tap listener does not
                        // also fire on release.
                        return true;
                    }
                });
            }

            if (CommonFunctions.HasValue(UserConn.HOME_PHONE)) {
                lCall.setVisibility(View.VISIBLE);

                txtCall.setTextColor(brandcolor);
                txtCall.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);

                circleBackground(getView().findViewById(R.id.imgCall));


                // bind On Click Listener- to make Call
                lCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(UserConn.HOME_PHONE);
                    }
                });


                // bindLongClickListener- to show Alert
                lCall.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The dialog gets an empty phone string when SUPPRESS_HOME_PHONE is set.
                        showCallDialog(UserConn.cCONNECT_NAME, "", UserConn.SUPPRESS_HOME_PHONE ? "" : UserConn.HOME_PHONE, "", "");
                        return true;
                    }
                });
            }

            // if Email or Phone is available, then only show separator line 2
            if (CommonFunctions.HasValue(UserConn.EMAIL) || CommonFunctions.HasValue(UserConn.HOME_PHONE))
                getView().findViewById(R.id.LLSepraterLine2).setVisibility(View.VISIBLE);

        }

        ChangeButtons();
    }

    /**
     * Hides every action, resets the request label and restores the enabled brand-coloured
     * background on each, then shows only what fits the current state, so repeated calls leave no
     * stale buttons. Needs a non-null UserConn.
     */
    void ChangeButtons(){
        lAdd.setVisibility(View.GONE);
        lReq.setVisibility(View.GONE);
        lDisconnect.setVisibility(View.GONE);
        getView().findViewById(R.id.txtUnBlock).setVisibility(View.GONE);
        getView().findViewById(R.id.txtBlocked).setVisibility(View.GONE);
        txtReq.setText(getMessage(getContext(),"APP_Send_Request"));


        SetBackground(true,lReq);
        SetBackground(true,lAdd);
        SetBackground(true,lDisconnect);
        SetBackground(true,getView().findViewById(R.id.txtUnBlock));

        // Members not connected through requests, and existing contacts, skip the request flow.
        // They show either a block state (unblock if this user blocked, a notice otherwise) or add
        // plus disconnect.
        if (!UserConn.cCONNECT_THRO_REQUEST || UserConn.IS_MYCONTACT) {
            if (Status == 'D') {
                getView().findViewById(isSend ? R.id.txtUnBlock : R.id.txtBlocked).setVisibility(View.VISIBLE);
            } else {
                lAdd.setVisibility(View.VISIBLE);
                lDisconnect.setVisibility(View.VISIBLE);
            }
            return;
        }
            // Request flow example: Status 'S' with isSend true shows the request button
            // relabelled as sent, grey and disabled. 'P' or 'S' from the other side shows no
            // button, and any unlisted letter also shows none.
            switch (Status) {
                case ' ':
                case 'R':
                    lReq.setVisibility(View.VISIBLE);
                    break;
                case 'A':
                    lAdd.setVisibility(View.VISIBLE);
                    lDisconnect.setVisibility(View.VISIBLE);
                    break;
                case 'D':
                    getView().findViewById(isSend ? R.id.txtUnBlock : R.id.txtBlocked).setVisibility(View.VISIBLE);
                    break;
                case 'P':
                case 'S':
                    if (isSend) {
                        lReq.setVisibility(View.VISIBLE);
                        txtReq.setText(getMessage(getContext(), "APP_Sent_Request"));
                        SetBackground(false, getView().findViewById(R.id.lReq));
                    }
                    break;
            }

    }
    //</editor-fold>


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // On phones the activity's LLMessages view is hidden while this screen is shown.
        if(!isTablet) {
            getActivity().findViewById(R.id.LLMessages).setVisibility(View.GONE);
        }

        // Opted-out users are logged out of this connect detail before the base onResume runs.
        if (isOptOut())
            ConnectDetailLogout();

        super.onResume();
    }

    //<editor-fold desc="Button Click." defaultstate="collapsed">

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lReq:
                // Posts status "S" for this member with the current meeting code; runReq handles
                // the reply.
                WSResponce WS = new WSResponce(c);
                WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord",
                        "",runReq, WSResponce.METHOD_POST);
                String param= CommonFunctions.getSendContactReqParam(GetUserID(),UserConn.ID,GetMeetingCode(),
                        "S");

                String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.ConnectReqSend, this), "", param);
                wsreq.AddParameters("request body", requestBody);
                wsreq.SetUploadJsonResponce(true);
                WS.AddRequest(wsreq);
                WS.SetShowNetNotavalableMessage(true);
                WS.Start();
                break;

            case R.id.lAdd://Add to Contact
                // Opens the system contact editor pre-filled with name and email; the phone is
                // added only when it is not suppressed.
                Intent newIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                newIntent.putExtra(ContactsContract.Intents.Insert.NAME, UserConn.cCONNECT_NAME);
                newIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, UserConn.EMAIL);

                if(!UserConn.SUPPRESS_HOME_PHONE)
                    newIntent.putExtra(ContactsContract.Intents.Insert.PHONE, UserConn.HOME_PHONE);
                startActivity(newIntent);
                break;

            case R.id.txtAccept:
                UpdateStatus("A");
                break;

            case R.id.txtIgnore:
                UpdateStatus("R");
                break;

            // Unblocking sends "R", the same code as ignoring a request. After a successful reply
            // the request flow shows send request for that status.
            case R.id.txtUnBlock:
                UpdateStatus("R");
                break;

            case R.id.lDisconnect:
                // Only the confirmation text depends on the connection type; both paths post "D"
                // when the user confirms.
                String message = UserConn.cCONNECT_THRO_REQUEST ? getMessage(getContext(),"disconnectPerson") : getMessage(getContext(),"blockPerson");
                showAlert(message);
                break;
        }
    }

    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = getMessage(getContext(),"alertTitle");
        // The title is left off when the message lookup has no value.
        if(CommonFunctions.HasValue(title)) {
            builder.setTitle(title);
        }

        builder.setPositiveButton(getMessage(getContext(),"APP_Yes"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateStatus("D");
                    }
        });

        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(getMessage(getContext(),"APP_Cancel"), null);
        builder.setMessage(msg);
        builder.show();
    }

    //</editor-fold>

    //<editor-fold desc="Call Back." defaultstate="collapsed">

    RunnableResponce runReq = new RunnableResponce() {
        // Reply handler for the send-request call. Error code "00" stores status "S" locally and
        // reloads the screen, any other code shows the mapped ERROR_MESSAGE, and an empty response
        // is ignored.
        @Override
        public void run() {
            if(CommonFunctions.HasValue(Response)){
                if(CommonFunctions.GetFieldFromXML(Response,"ERROR_CODE").equalsIgnoreCase("00")){
                    RequestsDB rdb = new RequestsDB(getContext());
                    rdb.SendRequest(UserConn.ID,"S");
                    rdb.close();

                    initializeConnect();
                }
                else{
                    ShowAlert(getMessage(getContext(),CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE")));
                }
            }
        }
    };

    RunnableResponce runReqUpdate= new RunnableResponce() {
        // object holds the status UpdateStatus posted and is read only when the reply arrives, so
        // it is whichever value the latest call stored. On "00", "A" is saved as both a sent and a
        // received request with the meeting code, while "R" or "D" only updates the stored status;
        // the screen is then reloaded.
        @Override
        public void run() {
            if(CommonFunctions.HasValue(Response)){
                if(CommonFunctions.GetFieldFromXML(Response,"ERROR_CODE").equalsIgnoreCase("00")){
                    RequestsDB rdb = new RequestsDB(getContext());
                    if(object.toString().equals("A")) {
                        rdb.SendRequest(UserConn.ID,"A");
                        rdb.ReceiveRequest(UserConn.ID,object.toString(),GetMeetingCode());
                    }else{
                        rdb.UpdateStatus(UserConn.ID, object.toString());
                    }
                    rdb.close();
                        initializeConnect();
                }
                else
                    ShowAlert(HomeScreen.getMessage(c,CommonFunctions.GetFieldFromXML(Response,"ERROR_MESSAGE")));
            }
        }
    };

    /**
     * The parameter shadows the Status field. It is stored on runReqUpdate.object before the
     * request starts so the callback knows which code was sent.
     */
    void UpdateStatus(String Status){
        runReqUpdate.object = Status;
        WSResponce WS = new WSResponce(c);
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord",
                "",runReqUpdate, WSResponce.METHOD_POST);
        String param=CommonFunctions.getSendContactReqParam(GetUserID(),UserConn.ID,GetMeetingCode(),
                runReqUpdate.object.toString());

        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.ConnectReqSend, this), "", "",param);
        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        WS.AddRequest(wsreq);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    //</editor-fold>

    @Override
    public void onPushNotificationReceive(String Type) {
        // Reloads the member and status before the base handles the notification, so a changed
        // request shows on screen.
        initializeConnect();
        super.onPushNotificationReceive(Type);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only tablets switch the bottom button row, horizontal in landscape and vertical in
        // portrait; phones keep the layout's orientation.
        if (isTablet) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((LinearLayout) getView().findViewById(R.id.LLButtonsButtom)).setOrientation(LinearLayout.HORIZONTAL);
            } else {
                ((LinearLayout) getView().findViewById(R.id.LLButtonsButtom)).setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    @Override
    public void performOncreate() {
        // Reloads this profile, then forwards the call to the nested detail fragment if one is
        // open.
        initializeConnect();
        if(detail!=null)
            detail.performOncreate();
    }


    /**
     * Draws a 5 dp rounded rectangle in brandcolor when enabled or grey #999999 when disabled, and
     * sets the view's enabled state to match, so a disabled button also stops taking taps.
     */
    private void SetBackground(boolean isEnabled,View v){
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled?brandcolor:Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, getContext()));

        // setBackground exists from API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);

    }

    private void circleBackground(View v){
        GradientDrawable gdCircle = new GradientDrawable();
        gdCircle.setColor(brandcolor);
        // A 30 dp radius turns the background into a circle for a square icon up to 60 dp across.
        gdCircle.setCornerRadius(CommonFunctions.convertDpToPixel(30, getContext()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gdCircle);
        } else {
            v.setBackgroundDrawable(gdCircle);
        }
        v.setEnabled(true);
    }

}
