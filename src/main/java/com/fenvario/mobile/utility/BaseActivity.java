/*
 * Serves as the shared base for the app's screens, adding UI helpers, user and module lookups,
 * server activity logging and device actions on top of CommonActivity. The lifecycle overrides
 * pick transition animations, show an unread-count badge, hide the action bar and the soft
 * keyboard, and start or stop analytics sessions. Most lookups open a local database or parser
 * object, query it and close it within one method. Activity-insert calls post to the web service,
 * and any points in the reply join a queue that ShowPointsEarned animates one entry at a time,
 * calling each caller's listener as its entry finishes. Phone calls go through a
 * runtime-permission request whose result handler resumes the pending call, and an optional layout
 * listener broadcasts keyboard show and hide events.
 */
package com.fenvario.mobile.utility;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppAnalytic;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.MemberMessagesDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.LoadWebview;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.MosaicApplication;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base class for activities; subclasses inherit the lifecycle behaviour below and call the helpers
 * directly.
 */
public class BaseActivity extends CommonActivity {

    /**
     * Integer identifiers for screens and modules; subclasses compare them against CurrentModule
     * and use them as request or tab codes.
     */
    public final static int LoginModule = 11;
    public final static int Settings_2 = 10;
    public final static int DashBoardModule = 1;

    public final static int EventModule = 3;
    public final static int InfoModule = 4;
    public final static int MoreModule = 5;
    public final static int AlertModule = 2;
    public final static int SocialModule = 6;
    public final static int NewsModule = 7;
    public final static int DirectoryModule = 8;
    public final static int LocatorModule = 9;
    public final static int EventDetailModule = 30;
    public final static int EventLocatorDetail = 31;
    public final static int ConnectModule = 14;
    public final static int EventLocatorModule = 15;
    public final static int UDModule = 16;
    public final static int More2Module = 17;
    public final static int More3Module = 18;

    public final static int GAMIFICATION = 26;

    public final static int HelpModule = 12;
    public final static int EditModule = 13;

    /**
     * Static, so the value is shared by every activity in the process and keeps the last module
     * set by any screen, starting at DashBoardModule.
     */
    public static int CurrentModule = DashBoardModule;

    public final static int EventInfo = 19;
    public final static int Session = 20;
    public final static int Exhibitiors = 21;
    public final static int Speakers = 22;
    public final static int More = 23;
    public final static int Connect = 24;
    public final static int Attendee = 25;

    public final static int PHOTO = 27;
    public final static int ResourceLib = 28;
    public final static int MemberLocator = 29;
    public final static int Tracks = 34;
    public final static int JOBS = 38;

    public final static int Sponsors = 32;
    public final static int LocalNewsModule = 33;
    public final static int SessionCheckIn = 35;
    public final static int SmartScan = 36;
    public final static int LeadRetrieval = 37;

    /**
     * Request code kept as a public constant for subclasses.
     */
    public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public final static String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Static screen-name fields, shared across all activities instead of belonging to one
     * instance.
     */
    public static String trackViewName;
    public static String CurrentModuleName;

    public boolean refresh = true;
    public boolean rotate = true;
    public boolean ShowAds = true;

    public boolean showHelp = true;

    public static String LastRegID;
    /**
     * Substituted for the S_E_S_S_I_O_N_I_D token in isValidURL; subclasses set it before
     * validating a link.
     */
    public String SubCode = "";

    public String ProductCode = "";

    /**
     * Opens a map search for the text of the clicked view; the cast means it may only be attached
     * to TextView-based views.
     */
    public View.OnClickListener ShowAddress = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            ShowMap(tv.getText().toString());
        }
    };

    /**
     * Normalises comma-separated numbers with removeSpaces before passing them to call, which may
     * first ask for the phone permission.
     */
    public View.OnClickListener MakeCall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNo = removeSpaces(((TextView) v).getText().toString());
            call(phoneNo);
        }
    };

    /**
     * Uses the clicked view's text as the address for the email confirmation dialog.
     */
    public View.OnClickListener MakeEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Email(((TextView) v).getText().toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UseActivityAnimation is a field, so a subclass that wants no entry animation must set it
        // to false before super.onCreate runs.
        if (UseActivityAnimation)
            this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_hold);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // getActionBar returns null for themes without an action bar, so the check avoids a crash
        // there.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // On BlackBerry devices Flurry is started here and its session ended in onStop; elsewhere
        // onStop reports to Google Analytics.
        if (CommonFunctions.isBlackBerry()) {
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, getString(R.string.ba_trackingId));
        }
    }


    /**
     * Writes the header into the layout's txtHeader view if the layout has one. Text longer than
     * 20 characters is cut to 17 plus "...", so a 25-character title shows as 20 characters. An
     * empty header falls back to the organisation prefix, or the group name when the prefix is
     * empty.
     */
    public void setHeader(String Header) {
        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        if (txtHeader != null) {
            if (CommonFunctions.HasValue(Header)) {
                if (Header.length() <= 20) {
                    txtHeader.setText(Header);
                } else {
                    txtHeader.setText(Header.substring(0, 17) + "...");
                }
            } else {
                if (CommonFunctions.HasValue(Constants.Org_Prefix))
                    txtHeader.setText(Constants.Org_Prefix);
                else
                    txtHeader.setText(Constants.Org_Group);
            }
            txtHeader.invalidate();
        }
    }


    /**
     * Reads the SECURITY value from the user info parser; any failure, including a missing or
     * non-numeric value, yields 0.
     */
    public int GetUserSecurity() {
        int s = 0;
        try {
            UserInfoParser parser = new UserInfoParser(this);
            s = Integer.parseInt(parser.getString("SECURITY"));
            parser.close();
        } catch (Exception e) {
        }
        return s;
    }

    public String GetUserID() {
        String s = AppSharedPref.getUserID();
        return s;
    }

    /**
     * Returns the stored ENID value; isValidURL uses it to fill both the [ENID] and U_S_E_R_I_D
     * tokens.
     */
    public String GetUserENID() {
        UserInfoParser parser = new UserInfoParser(this);
        String s = parser.getString("ENID");
        parser.close();
        return s;
    }

    public boolean isConnectVisible() {

        return isModuleVisible("CONNECT");

    }

    /**
     * Each call opens and closes its own MainMenuDB, so repeated checks cost a database open each
     * time.
     */
    public boolean isModuleVisible(String Module) {
        MainMenuDB mdb = new MainMenuDB(this);
        boolean isVisible = mdb.isModuleVisible(Module);
        mdb.close();
        return isVisible;
    }

    public boolean isConnectLicenced() {
        MainMenuDB mdb = new MainMenuDB(this);
        boolean isVisible = mdb.isModuleLicenced("CONNECT");
        mdb.close();
        return isVisible;
    }

    public boolean isHigherLogicLicenced() {
        MainMenuDB mdb = new MainMenuDB(this);
        boolean isVisible = mdb.isModuleLicenced("HIGHER_LOGIC");
        mdb.close();
        return isVisible;
    }

    /**
     * Looks up a visibility column for the current event code; isEventConnectVisible combines this
     * with the licence check.
     */
    public boolean isSpecificFooterVisible(String column) {
        NewEventInfoParser ep = new NewEventInfoParser(this);
        boolean isVisible = ep.isVisible(GetEventCode(), column);
        ep.close();
        return isVisible;
    }

    public boolean checkNetworkRechability() {
        return CommonFunctions.checkNetworkRechability(this);
    }

    /**
     * fromEventSplash and isSUCCESS_RESULT choose the transition in onStart; isCreated tells the
     * first start apart from later ones.
     */
    protected boolean fromEventSplash = false, isSUCCESS_RESULT = false;
    public boolean isCreated = false;
    protected boolean UseActivityAnimation = true;

    @Override
    public void onStart() {
        super.onStart();
        // No transition is forced on the first start, since onCreate already set the entry
        // animation; only later starts, when the user returns to this screen, pick one.
        if (isCreated) {
            // Returning from the event splash slides right on success and left otherwise; any
            // other return uses the bottom exit animation.
            if (fromEventSplash) {
                if (isSUCCESS_RESULT)
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                else
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            } else {
                overridePendingTransition(R.anim.push_hold, R.anim.push_bottom_out);
            }
        }
        isCreated = true;
        // Cleared on every start, so a caller must set fromEventSplash again before each return it
        // wants animated that way.
        fromEventSplash = false;
    }

    public void trackView(String trackName) {
        MosaicApplication.getInstance().trackScreenView(trackName);
    }


    /**
     * Walks the view tree recursively and sets text sizes from iSize, the tablet flag and each
     * view's tag, hint or ID. A Boolean false tag fixes the size at 12 (14 on a tablet). The hint
     * "Button" gives iSize (iSize + 2 on a tablet), and "Saves" adds 2 or 3, so iSize 14 on a
     * tablet becomes 17. Other views are sized by their ID in the switch below, with the default
     * case honouring the "donotchangefont" and "tab" tags.
     */
    public void logContentView(ViewGroup view, int iSize) {
        for (int i = 0; i < view.getChildCount(); i++) {
            try {
                View v = view.getChildAt(i);
                // The platform's action bar title is skipped for resizing and gets a black text
                // shadow instead.
                int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
                if (v.getId() != titleId) {

                    if (v instanceof TextView || v instanceof Button) {
                        TextView tv = (TextView) view.getChildAt(i);

                        if (tv.getTag() != null && tv.getTag() instanceof Boolean && !Boolean.parseBoolean(tv.getTag().toString())) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 14 : 12);

                        } else if (tv.getHint() != null && (tv.getHint().equals("Button"))) {
                            // A "floor map" button on a tablet keeps the normal button font size
                            // instead of the computed one.
                            if (tv.getText().toString().equalsIgnoreCase("floor map") && isTablet)
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.NormalButtonFontSize);
                            else
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? iSize + 2 : iSize);

                        } else if (tv.getHint() != null && (tv.getHint().equals("Saves"))) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSize + (isTablet ? 3 : 2));
                        } else {
                            switch (v.getId()) {

                                case R.id.txtCount:
                                case R.id.txtName:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 14 : 12);
                                    break;

                                case R.id.txtDisplayLanguage:
                                case R.id.txtDisplayHourFormat:
                                case R.id.txtDisplayDateFormat:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.NormalTabletButtonFontSize + 2 : Constants.NormalFontSize + 4);
                                    break;
                                case R.id.txtMenu:
                                case R.id.back:
                                case R.id.txtTitle:
                                case R.id.txtMessage:

                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? iSize + 2 : iSize);
                                    break;

                                case R.id.LLMoreButton:
                                case R.id.LLSpeakButton:
                                case R.id.LLSessButton:
                                case R.id.LLExhiButton:
                                case R.id.txtConnectButton:
                                case R.id.LLConnectButton:
                                case R.id.LLTrackButton:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 16 : 12);
                                    break;
                                // These IDs are listed with no size change so they keep the size
                                // from their layout.
                                case R.id.txtCountMenu:
                                    break;

                                case R.id.etUserId:
                                case R.id.etPassword:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSize + 2);
                                    break;

                                case R.id.textFullName:
                                    break;

                                case R.id.txtUserName:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                    break;
                                case R.id.txtListHeader:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSize + 5);
                                    break;
                                case R.id.txtLoginText:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    break;

                                case R.id.txtDate:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);
                                    break;

                                case R.id.txtHeader:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                    break;
                                case R.id.txtOrganizationInfo:
                                    break;

                                case R.id.btnLoginIn:
                                case R.id.imgCreateNewAccount:
                                case R.id.txtForgorPassword:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSize - 2);
                                    break;

                                case R.id.OrgName:
                                case R.id.tvTitle:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                                    break;
                                case R.id.txtMessageTitle:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
                                    break;

                                case R.id.txtQuestion:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSize + 2);
                                    break;
                                case R.id.txtPageNo:
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 2);
                                    break;
                                default:
                                    // A "donotchangefont" string tag leaves the size alone; "tab"
                                    // uses 12, or 15 on a tablet.
                                    if (v.getTag() != null && v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("donotchangefont")) {

                                    } else if (v.getTag() != null && v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("tab")) {
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 15 : 12);
                                    } else
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSize);
                                    break;
                            }
                        }
                    } else if (view.getChildAt(i) instanceof EditText) {
                        EditText tv = (EditText) view.getChildAt(i);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSize);
                    }
                } else if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    tv.setShadowLayer(1, 1, 1, Color.BLACK);
                }

                // Recurses into child groups; a child that is not a ViewGroup fails this cast and
                // the catch moves on to the next child.
                if (((ViewGroup) view.getChildAt(i)).getChildCount() > 0) {
                    logContentView((ViewGroup) view.getChildAt(i), iSize);
                }

            } catch (Exception e) {
            }
        }
    }

    public void changeFontSize(ViewGroup view) {
        logContentView(view, isTablet ? Constants.TabletFontSize : Constants.FontSize);
    }

    /**
     * The Context argument is not used; the whole window's decor view is resized.
     */
    public void changeFontSize(Context c) {
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        logContentView(view, isTablet ? Constants.TabletFontSize : Constants.FontSize);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The home screen is excluded from the unread-count badge refresh; every other screen
        // recomputes it each time it resumes.
        if (!getCurrentCalss().equalsIgnoreCase(HomeScreen.class.getName()))
            showAlertCount(findViewById(android.R.id.content));
        // The back label is localised on every resume, so a language change shows up when the
        // screen comes back.
        TextView tvBack = ((TextView) findViewById(R.id.back));
        if (tvBack != null)
            tvBack.setText(getMessage(this, "APP_Back"));
    }


    @Override
    public void onStop() {
        super.onStop();
        // Ends whichever analytics session onCreate started for this platform.
        if (CommonFunctions.isBlackBerry())
            FlurryAgent.onEndSession(this);
        else {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            // Hides the soft keyboard only if it was shown implicitly, using the content view's
            // window token.
            inputMethodManager.hideSoftInputFromInputMethod(this.findViewById(android.R.id.content).getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }


    /**
     * Builds the dialog on the UI thread, so background callbacks may call this directly; the
     * title is set only when a localised alertTitle exists.
     */
    public void ShowAlert(final String Message) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                String title = CommonActivity.getMessage(BaseActivity.this, "alertTitle");
                if (CommonFunctions.HasValue(title))
                    builder.setTitle(title);
                builder.setMessage(Message);
                builder.setNeutralButton(CommonActivity.getMessage(BaseActivity.this, "APP_OK"), null);
                builder.show();
            }
        });
    }

    /**
     * Returns a full-width divider 1dp tall in light gray, for adding between rows of a
     * LinearLayout.
     */
    public View addVerticleLine(Context c) {
        LinearLayout llLine = new LinearLayout(c);
        llLine.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunctions.convertDpToPixel(1, this));
        llLine.setLayoutParams(params);
        llLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
        return llLine;
    }

    /**
     * Logs the push registration ID, then registers or deactivates this device for the user
     * depending on isActive.
     */
    public void UpdateUserDevice(boolean isActive) {
        log("Reg ID:- " + CommonFunctions.getRegistrationId(this));
        CommonFunctions.callInsertUserDevice(this, isActive);
    }


    /**
     * Adds unread member messages, pending requests and new messages from three local databases
     * and shows the total in txtCount. The badge is hidden first and made visible only for a
     * non-zero total, so a count that drops to 0 clears it. The launcher badge is updated
     * afterwards whether or not the view has a txtCount.
     */
    public void showAlertCount(View view) {
        View BackCount = view.findViewById(R.id.txtCount);
        if (BackCount != null)
            BackCount.setVisibility(View.GONE);
        int TotalCount;
        MemberMessagesDB m = new MemberMessagesDB(view.getContext());
        int alertcount = m.MemberUnreadMemberMessageCount();
        m.close();

        RequestsDB rdb = new RequestsDB(view.getContext());
        alertcount = alertcount + rdb.GetRequestCount();
        rdb.close();

        MessagesDB db = new MessagesDB(view.getContext());
        alertcount = alertcount + db.GetNewMessageCount();
        db.close();

        TotalCount = alertcount;

        if (BackCount != null && TotalCount != 0) {
            if (TotalCount != 0) {
                ((TextView) BackCount).setText("" + TotalCount);
                BackCount.setVisibility(View.VISIBLE);
            } else {
                BackCount.setVisibility(View.GONE);
            }

        }

        CommonFunctions.setBadge(view.getContext());
    }


    /**
     * Returns an empty NewEventInfo when no event code is set, so callers get an object rather
     * than null in that case.
     */
    public NewEventInfo getEventInfo() {
        NewEventInfo event = new NewEventInfo();
        if (CommonFunctions.HasValue(GetEventCode())) {
            NewEventInfoParser eventInfoParser = new NewEventInfoParser(this);
            event = eventInfoParser.getEventFromMeetingCode(GetEventCode());
            eventInfoParser.close();
        }
        return event;
    }

    /**
     * Runs when the InsertActivity request finishes. A non-empty reply has its RESPONSE field
     * passed to the points queue, which later completes the listener; an empty reply completes the
     * listener at once.
     */
    RunnableResponce responceAct = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                String Point = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                AddPointForAnimation(Point, (OnCompletelistner) object);
            } else {
                if (object != null && object instanceof OnCompletelistner)
                    ((OnCompletelistner) object).onComplete();
            }

        }
    };

    /**
     * Posts an insert-activity request in the background with the user ID, type, code and UD
     * field. With no logged-in user nothing is sent and the listener is never called. The listener
     * is kept on the shared responceAct object, so a second call before the first reply arrives
     * replaces it.
     */
    public void InsertActivity(String Type, String Code, String SubCode, String UDField, OnCompletelistner list) {
        responceAct.object = list;
        if (CommonFunctions.HasValue(GetUserID())) {
            WSResponce WS = new WSResponce(this);
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", responceAct, WSResponce.METHOD_POST);
            String param = "";
            param = CommonFunctions.getInsertActParam(GetUserID(), Type, Code, "", UDField, "");
            String requestBody = CommonFunctions.getRequestBody(BaseActivity.this.getString(R.string.InsertUserActivity, (BaseActivity) BaseActivity.this), "", param);
            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);
            WS.AddRequest(wrSession);
            WS.StartInBackGround();
        }
    }

    /**
     * Same reply handling as responceAct, but bound to InsertUserActivity so the two request kinds
     * keep separate listeners.
     */
    RunnableResponce responceHand = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                String Point = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                AddPointForAnimation(Point, (OnCompletelistner) object);
            } else {
                if (object != null && object instanceof OnCompletelistner)
                    ((OnCompletelistner) object).onComplete();
            }
        }
    };

    /**
     * Like InsertActivity, but sends the given activity ID with the current event code and "0" for
     * the UD field; it still sends only when a user is logged in.
     */
    public void InsertUserActivity(String ActivityID, String ActivityType, String Code, String UD_FIELD2, OnCompletelistner list) {
        responceHand.object = list;
        if (CommonFunctions.HasValue(GetUserID())) {
            WSResponce WS = new WSResponce(this);
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", responceHand, WSResponce.METHOD_POST);
            String param = "";
            param = CommonFunctions.getInsertActParam(ActivityID, ActivityType, Code, GetEventCode(), "0", "");
            String requestBody = CommonFunctions.getRequestBody(BaseActivity.this.getString(R.string.InsertUserActivity, (BaseActivity) BaseActivity.this), "", param);
            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);
            WS.AddRequest(wrSession);
            WS.StartInBackGround();
        }
    }

    public void AddPointForAnimation(String Point) {
        AddPointForAnimation(Point, null);
    }


    /**
     * Keeps the text after the first "|", so a reply such as "SUCCESS|10" queues "10". A non-empty
     * value is added with its listener, and the animation starts only if none is running, because
     * running animations pick up the next entry themselves. An empty value skips the queue and
     * completes the listener right away.
     */
    public void AddPointForAnimation(String Point, OnCompletelistner list) {
        if (CommonFunctions.HasValue(Point) && Point.indexOf("|") != -1) {
            Point = Point.substring(Point.indexOf("|") + 1);
        }
        CommonFunctions.convertStringToLowerCase(Point).replace("success", "");
        if (CommonFunctions.HasValue(Point)) {
            points.add(Point);
            listners.add(list);
            if (!isAnimationRunning) {
                if (points.size() > 0) {
                    ShowPointsEarned(points.get(0));
                }
            }
        } else {
            if (list != null)
                list.onComplete();
        }
    }

    /**
     * points and listners are parallel queues: index 0 of each is the entry on screen, and both
     * are removed together when its animation ends.
     */
    private List<String> points = new ArrayList<String>();
    private List<OnCompletelistner> listners = new ArrayList<OnCompletelistner>();
    private boolean isAnimationRunning = false;

    /**
     * Requires a txtPoint view in the current layout. It shows the points at 35sp, centred and
     * fully opaque, then after 500 ms re-centres it, because the new text size changes its
     * measured bounds, and animates it to the top of the screen over 1.5 s while shrinking to half
     * size and fading out.
     */
    private void ShowPointsEarned(String point) {

        isAnimationRunning = true;
        txtPoint = (TextView) findViewById(R.id.txtPoint);
        txtPoint.setText(point);
        txtPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        txtPoint.setScaleX(1);
        txtPoint.setScaleY(1);

        Rect r = CommonFunctions.locateView(txtPoint);

        // Centring offset: on a 1080-pixel-wide screen, text 200 pixels wide gets x = (1080 - 200)
        // / 2 = 440.
        int xValue = (getScreenWidth() - r.width()) / 2;
        int yValue = (getScreenHeight() - r.height()) / 2;
        // A zero offset is treated as not yet measured, and the position is left unchanged.
        if (xValue != 0) {
            txtPoint.setX(xValue);
            txtPoint.setY(yValue);
        }
        txtPoint.setAlpha(1);
        txtPoint.postDelayed(new Runnable() {
                                 public void run() {
                                     Rect r = CommonFunctions.locateView(txtPoint);
                                     int xValue = (getScreenWidth() - r.width()) / 2;
                                     int yValue = (getScreenHeight() - r.height()) / 2;
                                     if (xValue != 0) {

                                         txtPoint.setX(xValue);
                                         txtPoint.setY(yValue);
                                     }
                                     // animate() returns the view's single animator, so this
                                     // listener and the calls below all configure the same
                                     // animation.
                                     txtPoint.animate().setListener(new Animator.AnimatorListener() {
                                         @Override
                                         public void onAnimationStart(Animator animation) {

                                         }

                                         @Override
                                         public void onAnimationEnd(Animator animation) {
                                             // Acts only once the view has fully faded, then
                                             // clears the running flag, removes the finished
                                             // entry, notifies its listener and starts the next
                                             // queued entry.
                                             if (txtPoint.getAlpha() == 0) {
                                                 try {
                                                     isAnimationRunning = false;
                                                     points.remove(0);
                                                     if (listners.get(0) != null)
                                                         listners.get(0).onComplete();
                                                     listners.remove(0);
                                                     if (points.size() > 0)
                                                         ShowPointsEarned(points.get(0));
                                                 } catch (Exception e) {
                                                 }
                                             }
                                         }

                                         @Override
                                         public void onAnimationCancel(Animator animation) {

                                         }

                                         @Override
                                         public void onAnimationRepeat(Animator animation) {

                                         }
                                     });
                                     txtPoint.animate().setDuration(1500);
                                     txtPoint.animate().scaleX(0.5f);
                                     txtPoint.animate().scaleY(0.5f);
                                     txtPoint.animate().alpha(0);
                                     // Keeps the centred x while moving y to 0, so the text rises
                                     // straight up as it fades.
                                     txtPoint.animate().x(xValue).y(0);
                                 }
                             }
                , 500);
    }

    private TextView txtPoint;

    /**
     * Callback for the activity-insert and points flow; onComplete fires after the points
     * animation ends, or at once when there are no points.
     */
    public interface OnCompletelistner {
        public void onComplete();

        public void onFail();
    }

    /**
     * Expects the view's tag to hold the URL; views without a tag are ignored.
     */
    public void openInBrowser(View v) {
        if (v.getTag() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(v.getTag().toString()));
            startActivity(intent);
        }
    }


    public void hideFloorMap() {
        if (findViewById(R.id.imgFloorMap) != null) {
            findViewById(R.id.imgFloorMap).setVisibility(View.GONE);
        }
    }

    public void hideRefresh() {
        if (findViewById(R.id.imgRefresh) != null) {
            findViewById(R.id.imgRefresh).setVisibility(View.GONE);
        }
    }

    /**
     * Asks the input manager three times with different flags; when no view has focus the
     * exception is swallowed and nothing happens.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Stores today's date under the tag when nothing is stored yet, so the first call returns
     * false. Dates compare at day precision in dd/MM/yyyy form, so a date stored yesterday returns
     * true. It never updates the stored date; callers call storeCurrentDay once they have acted.
     * Any parse failure returns false.
     */
    public boolean isNextDay(String sharedPrefTag) {
        boolean isNextDay = false;
        try {
            if (CommonFunctions.HasValue(AppSharedPref.getString(sharedPrefTag, ""))) {
            } else {
                AppSharedPref.putString(sharedPrefTag, CommonFunctions.convertDateToString("dd/MM/yyyy", new Date()));
            }

            Date currentDate = CommonFunctions.convertStringToDate("dd/MM/yyyy", CommonFunctions.convertDateToString("dd/MM/yyyy", new Date()));
            Date storedDate = CommonFunctions.convertStringToDate("dd/MM/yyyy", AppSharedPref.getString(sharedPrefTag, ""));

            if (currentDate.after(storedDate)) {
                isNextDay = true;
            }
        } catch (Exception e) {
        }
        return isNextDay;
    }

    public void storeCurrentDay(String sharedPrefTag) {
        AppSharedPref.putString(sharedPrefTag, CommonFunctions.convertDateToString("dd/MM/yyyy", new Date()));
    }


    /**
     * Formats the begin time with the user's date and hour formats and the end time with the hour
     * format only, upper-cased and joined with " - ", for example "… 10:00 AM - 11:30 AM" when the
     * hour format uses an AM/PM marker.
     */
    public String getBeginEndDateTime(Date beginDate, Date endDate) {
        String beginDateString = CommonFunctions.convertDateToString(getCurrentDateFormat() + " " + getCurrentHourFormat(), beginDate);
        String endDateString = CommonFunctions.convertDateToString(getCurrentHourFormat(), endDate);
        beginDateString = CommonFunctions.convertStringToUpperCase(beginDateString);
        endDateString = CommonFunctions.convertStringToUpperCase(endDateString);
        String SpanTime = "";
        SpanTime = beginDateString + " - " + endDateString;
        return SpanTime;
    }

    /**
     * Any hour pattern without an "a" counts as 24-hour, so "HH:mm" gives true and "hh:mm a" gives
     * false.
     */
    public boolean is24HourFormat() {
        String hourFormat = getCurrentHourFormat();
        boolean is24Hour = false;
        if (!hourFormat.contains("a")) {
            is24Hour = true;
        }
        return is24Hour;
    }

    public boolean isEventConnectVisible() {
        return isSpecificFooterVisible("DISPLAY_CONNECT") && isConnectLicenced();
    }

    /**
     * Links carrying the I_M_I_S_I_D token need a logged-in user, so without one the login screen
     * opens and the link is not loaded. A null URL does nothing.
     */
    public void openURLInWebView(String URL, String header) {
        if (URL != null) {
            if (URL.contains("I_M_I_S_I_D") && !CommonFunctions.HasValue(GetUserID())) {
                startLoginActivityForResult();
            } else {
                Intent intent = new Intent(this, LoadWebview.class);
                intent.putExtra("Data", URL);
                if (CommonFunctions.HasValue(header))
                    intent.putExtra("HeaderText", header);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens login for a result with Constants.Login as the request code, but only when no user ID
     * is stored.
     */
    public void startLoginActivityForResult() {
        if (!CommonFunctions.HasValue(GetUserID())) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivityForResult(login, Constants.Login);
        }
    }

    /**
     * Replaces each placeholder token with the current ENID, user ID, event code or SubCode before
     * validating, so a link is judged as it would actually be opened; a null URL is validated as
     * an empty string.
     */
    public boolean isValidURL(String url) {
        if (url == null) url = "";
        url = url.replace("[ENID]", "" + GetUserENID());
        url = url.replace("U_S_E_R_I_D", "" + GetUserENID());
        url = url.replace("I_M_I_S_I_D", "" + GetUserID());
        url = url.replace("E_V_E_N_T_I_D", "" + GetEventCode());
        url = url.replace("S_E_S_S_I_O_N_I_D", "" + SubCode);
        return CommonFunctions.validateURL(url);
    }

    /**
     * Builds a map-search URL from the raw address text and opens it with any handler for
     * ACTION_VIEW.
     */
    public void ShowMap(String Address) {
        final String url = "http://maps.google.com/maps?q=" + Address;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
        }
    }

    /**
     * Request code 7 ties this request to the branch in onRequestPermissionsResult that resumes
     * the pending call.
     */
    public void requestTelePhonePermission() {
        String[] permissions = {Manifest.permission.CALL_PHONE};
        ActivityCompat.requestPermissions(this, permissions, 7);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 7, the phone permission, is handled here; other codes return after the
        // superclass has processed them.
        if (requestCode != 7) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        String alertMessage = "";
        if (grantResults.length == 0) {

        } else {
            if (requestCode == 7) {
                // A 0 result is PERMISSION_GRANTED, so the number saved by call is dialled through
                // the normal confirmation path.
                if (grantResults[0] == 0) {
                    call(PhoneNumber);
                    return;
                } else
                    alertMessage = "APP_CallPermDenied";
            }
        }
        ShowAlert(getMessage(getApplicationContext(), alertMessage));
    }

    /**
     * Holds the number waiting for a permission result between call and
     * onRequestPermissionsResult.
     */
    private String PhoneNumber = "";

    /**
     * Clears any pending number, then either saves this one and asks for permission, or, when
     * permission is already granted, shows a confirmation dialog before dialling. A device whose
     * SIM is absent gets a toast instead of a dialog.
     */
    public void call(final String PhoneNumber) {
        this.PhoneNumber = "";
        if (this == null)
            return;
        if (!CommonActivity.isThelephoneGranted()) {
            this.PhoneNumber = PhoneNumber;
            requestTelePhonePermission();
        } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(PhoneNumber);
                builder.setPositiveButton(getMessage(this, "APP_Call"),
                        new DialogInterface.OnClickListener() {

                            @SuppressLint("MissingPermission")
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneNumber));
                                startActivity(callIntent);
                            }
                        });
                builder.setNegativeButton(getMessage(this, "APP_Cancel"), null);
                builder.show();
            } else {
                Toast.makeText(this, getMessage(this, "APP_No_sim_card"), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Splits on commas, trims each piece and rejoins them, adding a comma only between non-empty
     * pieces: " 555 1234 , 555 9876" becomes "555 1234,555 9876" and "a,,b" becomes "a,b". Spaces
     * inside a piece are kept, and input without a comma is returned unchanged, with null becoming
     * "".
     */
    private String removeSpaces(String phoneNo) {
        String number = "";
        if (CommonFunctions.HasValue(phoneNo) && phoneNo.contains(",")) {
            String[] space = phoneNo.split(",");
            for (int i = 0; i < space.length; i++) {
                if (CommonFunctions.HasValue(number) && CommonFunctions.HasValue(space[i])) {
                    number += ",";
                }
                number += space[i].trim();
            }
        } else {
            if (phoneNo != null) number = phoneNo;
        }
        return number;
    }

    /**
     * Asks for confirmation, then sends ACTION_SEND through a chooser with the address as the
     * recipient.
     */
    public void Email(final String Email) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Email);

        builder.setPositiveButton(getMessage(this, "APP_Email"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent email = new Intent(Intent.ACTION_SEND);

                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{Email});

                        //need this to prompts email client only
                        email.setType("message/rfc822");

                        startActivity(Intent.createChooser(email, getMessage(BaseActivity.this, "APP_Email_client")));
                    }
                });

        builder.setNegativeButton(getMessage(this, "APP_Cancel"), null);

        builder.show();
    }

    /**
     * Sends a logout analytic, resets the web-service flag when an event is active, logs the user
     * out of the parser and clears the stored user ID and event timestamp, so later GetUserID
     * calls return empty.
     */
    public void logoutOnError() {
        new AppAnalytic(this).SendAnalytic("Logout", "", "", "", "", true);
        if (CommonFunctions.HasValue(GetEventCode())) {
            Constants.IsWSCalled = false;
        }
        UserInfoParser info = new UserInfoParser(this);
        info.Logout();
        info.close();
        AppSharedPref.putString(AppSharedPref.UserID, "");
        AppSharedPref.putString("EVENT_LAST_UPDATED", "");
    }

    /**
     * Set by attachKeyboardListeners; the keyboard listener and the remove paths use it only while
     * keyboardListenersAttached is true.
     */
    private ViewGroup rootLayout;

    /**
     * Hooks for subclasses, called from the layout listener on every layout pass, not only when
     * the keyboard state changes.
     */
    public void onShowKeyboard(int keyboardHeight) {
    }

    public void onHideKeyboard() {
    }

    // Detects the soft keyboard from how far the root layout shrinks and broadcasts show/hide events
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // The difference between the window root and the content layout covers the status and
            // action bars plus the keyboard. With a root 1920 pixels tall, a layout 1100 tall and
            // a content top of 75, the difference is 820 and the keyboard height reported is 745.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BaseActivity.this);

            // A difference no larger than the content view's top offset means only the window bars
            // are counted, so the keyboard is treated as hidden.
            if (heightDiff <= contentViewTop) {
                onHideKeyboard();

                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = heightDiff - contentViewTop;
                onShowKeyboard(keyboardHeight);

                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };

    private boolean keyboardListenersAttached = false;

    /**
     * Needs a view with ID content in the layout. The flag stops the listener being registered
     * twice, and onDestroy removes it if the subclass does not.
     */
    public void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }
        rootLayout = (ViewGroup) findViewById(R.id.content);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }

    public void removeKeyboardListeners() {
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            keyboardListenersAttached = false;
        }
    }

    /**
     * Removes the keyboard listener so the view tree no longer refers to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            keyboardListenersAttached = false;
        }
    }
}
