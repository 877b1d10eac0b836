/*
 * Screen where the signed-in user sets four event roles (attendee, exhibitor, speaker, staff) and
 * sends them, together with their stored connect profile, to a web service. initializeConnect
 * reads the profile from ConnectInfoDB and the role flags from EventConnectInfoDB, both keyed on
 * GetUserID(). It then fills the header, photo, name and checkboxes and wires Save and Cancel; it
 * runs on create and again on restart. Save builds one POST request that merges the profile fields
 * held in UserConn with the live checkbox states, and starts it. On success, runConnect shows a
 * toast, sets RESULT_OK and closes the screen, while Cancel just goes back.
 */
package com.fenvario.mobile.Connect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.Databases.ConnectInfoDB;
import com.fenvario.mobile.Databases.EventConnectInfoDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.ConnectInfo;
import com.fenvario.mobile.bean.UserEventOptions;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CircleBitmapDisplayer;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EditEventConnnectProfile extends BaseActivity implements View.OnClickListener {
    /**
     * Profile row loaded by initializeConnect; Save copies every non-role field from it, so it
     * must be loaded before any click reaches onClick.
     */
    private ConnectInfo UserConn = null;
    private UserEventOptions UserOptions=null;
    private ImageLoader imageLoader;
    /**
     * Set only by Save; runConnect shows the success toast only while this is true.
     */
    private boolean Savedclicked;
    private DisplayImageOptions optionsPro;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_connect_profile);
        changeFontSize(this);
        initializeConnect();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    protected void onRestart() {
        // Rebinds every view from the two databases when the activity returns from the stopped
        // state, so the screen shows what is stored at that moment.
        initializeConnect();
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initializeConnect() {
        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(getMessage(this, "eventOptionsHeader"));
        TextView txtEventHeader = (TextView) findViewById(R.id.txtEventHeader);
        txtEventHeader.setText(getMessage(this, "eventOptions"));

        imageLoader = ImageLoader.getInstance();
        // Profile photo options: no memory cache but a disk cache, the profile icon for an empty
        // URI or a failed load, a circle with a 2.0 border in the brand colour, and RGB_565
        // bitmaps.
        optionsPro = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.icon_profile)
                .displayer(new CircleBitmapDisplayer(2.0F, getResources().getColor(R.color.brandColor)))
                .showImageOnFail(R.drawable.icon_profile)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Each database helper is opened, read once and closed right away, so no connection
        // outlives this method.
        ConnectInfoDB parser = new ConnectInfoDB(this);
        UserConn = parser.getUserFromID(GetUserID());
        parser.close();

        EventConnectInfoDB db = new EventConnectInfoDB(this);
        UserOptions = db.GetDetails(GetUserID());
        db.close();
        // The photo is requested only when PICTURE has a value; otherwise the ImageView keeps
        // whatever its layout sets.
        if (CommonFunctions.HasValue(UserConn.PICTURE))
            imageLoader.displayImage(UserConn.PICTURE, (ImageView) findViewById(R.id.imgUser), optionsPro);

        TextView txtName = (TextView) findViewById(R.id.txtUserName);
        txtName.setText(UserConn.CONNECT_NAME);

        // With no stored options row the checkboxes keep their layout defaults, and Save will send
        // those states.
        if(UserOptions!=null){
            CheckBox edIAmAttendee=(CheckBox) findViewById(R.id.edIAmAttendee);
            edIAmAttendee.setChecked(UserOptions.ATTENDEE);
            CheckBox edIAmExhibitor=(CheckBox) findViewById(R.id.edIAmExhibitor);
            edIAmExhibitor.setChecked(UserOptions.EXHIBITOR);
            CheckBox edIAmSpeaker=(CheckBox) findViewById(R.id.edIAmSpeaker);
            edIAmSpeaker.setChecked(UserOptions.SPEAKER);
            CheckBox edIAmMember=(CheckBox) findViewById(R.id.edIAmMember);
            // STAFF is bound to the edIAmMember checkbox; onClick sends that same checkbox back as
            // STAFF, so the pairing must change in both places together.
            edIAmMember.setChecked(UserOptions.STAFF);

        }
        TextView imgSave = (TextView) findViewById(R.id.imgSave);
        imgSave.setText(getMessage(this, "APP_Save"));
        imgSave.setOnClickListener(this);
        TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
        imgCancel.setVisibility(View.VISIBLE);
        imgCancel.setText(getMessage(this, "APP_Cancel"));
        imgCancel.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSave:
                // Marks that the coming response answers a user save, which enables the toast in
                // runConnect.
                Savedclicked = true;
                CheckBox edIAmAttendee=(CheckBox) findViewById(R.id.edIAmAttendee);
                CheckBox edIAmExhibitor=(CheckBox) findViewById(R.id.edIAmExhibitor);
                CheckBox edIAmMember=(CheckBox) findViewById(R.id.edIAmMember);
                CheckBox edIAmSpeaker=(CheckBox) findViewById(R.id.edIAmSpeaker);

                WSResponce Ws = new WSResponce(this);
                // The URL is Constants.WSUrl plus the InsertConnectProfile string resource, the
                // request key is "ConnectProfile" followed by the user ID, and runConnect is the
                // callback for the POST.
                WSRequest wReq = new WSRequest(Constants.WSUrl + getString(R.string.InsertConnectProfile), "ConnectProfile" + GetUserID(), runConnect, WSResponce.METHOD_POST);
                EventConnectInfoDB edb = new EventConnectInfoDB(this);
                // The DB object attached below has DeleteAllBeforeInsert set before the request
                // hands it the response.
                edb.DeleteAllBeforeInsert=true;
                wReq.SetdatabaseObj(edb);
                wReq.AddParameters("SELECT_ONLY", "false");
                wReq.AddParameters("ID", GetUserID());
                // STATUS and UD_FIELD1 are always sent as empty strings rather than taken from the
                // profile.
                wReq.AddParameters("STATUS", "");
                wReq.AddParameters("FIRST_NAME", UserConn.FIRST_NAME);
                wReq.AddParameters("MIDDLE_NAME", UserConn.MIDDLE_NAME);
                wReq.AddParameters("LAST_NAME", UserConn.LAST_NAME);
                wReq.AddParameters("CONNECT_NAME", UserConn.CONNECT_NAME);
                wReq.AddParameters("EMAIL", UserConn.EMAIL);
                wReq.AddParameters("PHONE_NUM", UserConn.PHONE_NUM);
                wReq.AddParameters("LINKEDIN_ID", UserConn.LINKEDIN_ID);
                wReq.AddParameters("STATE_PROVINCE", UserConn.STATE_PROVINCE);
                wReq.AddParameters("UD_FIELD1", "");
                wReq.AddParameters("INTERESTS", UserConn.INTERESTS);
                // Concatenating with "" turns each value into text; a boolean, for example,
                // becomes "true" or "false".
                wReq.AddParameters("LIST_IN_ATTENDEE",""+ UserConn.LIST_IN_ATTENDEE);
                wReq.AddParameters("LIST_IN_MBR_DIRECTORY", ""+UserConn.LIST_IN_MBR_DIRECTORY);
                wReq.AddParameters("ATTENDEE_CONNECT", ""+UserConn.ATTENDEE_CONNECT);
                wReq.AddParameters("EXHIBITORS_CONNECT", ""+UserConn.EXHIBITORS_CONNECT);
                wReq.AddParameters("ALLOW_MBRS_TO_CONNECT",""+UserConn.ALLOW_MBRS_TO_CONNECT);
                wReq.AddParameters("SUPPRESS_PHONE", ""+UserConn.SUPPRESS_PHONE);
                // Only these four role values come from the screen; everything else is resent
                // unchanged from UserConn.
                wReq.AddParameters("ATTENDEE", "" + edIAmAttendee.isChecked());
                wReq.AddParameters("SPEAKER", ""+edIAmSpeaker.isChecked());
                wReq.AddParameters("STAFF", "" + edIAmMember.isChecked());
                wReq.AddParameters("EXHIBITOR",  "" + edIAmExhibitor.isChecked());
                wReq.AddParameters("PROFILE_DESCRIPTION", UserConn.PROFILE_DESCRIPTION);
                wReq.AddParameters("PICTURE", UserConn.PICTURE);
                // MEETING ties the roles to the event currently selected in the app.
                wReq.AddParameters("MEETING", GetEventCode());
                Ws.AddRequest(wReq);
                Ws.Start();
                break;
            case R.id.imgCancel:
                onBackPressed();
                break;
        }

    }

    /**
     * Runs with the response; when isSuccess is false nothing happens and the screen stays open
     * with the user's choices intact.
     */
    RunnableResponce runConnect = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                if(Savedclicked){
                    Toast.makeText(EditEventConnnectProfile.this, CommonActivity.getMessage(EditEventConnnectProfile.this, "ConnectProfileSucces"), Toast.LENGTH_SHORT).show();
                }
                // The result carries an Intent aimed at HomeScreen as its data, and finish()
                // returns to the caller.
                setResult(RESULT_OK, new Intent(EditEventConnnectProfile.this, HomeScreen.class));
                finish();
            }
        }
    };

}
