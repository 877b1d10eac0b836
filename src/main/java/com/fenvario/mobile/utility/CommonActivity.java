/*
 * A base activity that sets up shared app state and fetches and caches organisation data from web
 * services. onCreate prepares preferences, the header colour, crash mailing, phone orientation and
 * image loaders, and onStart reloads brand and menu colours from the default organisation row.
 * GetOrganisationInfo posts an org-info request whose callback, startDrawing, stores the reply and
 * then queues a batch of follow-up requests against the web service URL found in that reply.
 * onResume refills resource messages and the main menu when their tables are empty. Static helpers
 * read localized texts, check runtime permissions and start activities after a delay through one
 * shared handler.
 */
package com.fenvario.mobile.utility;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Connect.CreateFeedPostActivity;
import com.fenvario.mobile.Connect.FeedDetailActivity;
import com.fenvario.mobile.Databases.CountriesDB;
import com.fenvario.mobile.Databases.DashboardDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.OrganzationController;
import com.fenvario.mobile.Databases.ResourceMessagesDB;
import com.fenvario.mobile.Databases.StatesDB;
import com.fenvario.mobile.Events.AddAppointment;
import com.fenvario.mobile.Events.BookAppointment;
import com.fenvario.mobile.Events.Feedback;
import com.fenvario.mobile.Events.FloorMap;
import com.fenvario.mobile.Events.LoadFragmentPopup;
import com.fenvario.mobile.Events.ShowQRCode;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.LoadWebview;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.MemberSuiteActivity;
import com.fenvario.mobile.MosaicApplication;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.OrganizationInfo;
import com.fenvario.mobile.bean.ResourceMessages;
import com.fenvario.mobile.parser.UserInfoParser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.Date;

public class CommonActivity extends FragmentActivity {

    /**
     * Static, so one value is shared by every activity; it starts as true and each onCreate
     * overwrites it with the result of CommonFunctions.isTablet.
     */
    public static boolean isTablet = true;
    /**
     * Callback for the org-info reply. Its object field carries the caller's callback, set in
     * GetOrganisationInfo, and passes it to the follow-up batch, so the caller runs only after
     * that whole batch. An empty reply does nothing, and then the caller's callback is not run at
     * all.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                // Marks when the organisation data was last refreshed. The day of month is 1 to
                // 31, so a refresh on the 15th stores 15; the second value is epoch milliseconds.
                AppSharedPref.putInt("OrgRefdate", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                long currentTimeMillis = new Date().getTime();
                AppSharedPref.putLong("lastUpdatecall", currentTimeMillis);
                // Rebuilds the organisation table. The end tag is set before the response is
                // handed over, so records are split on ITEM, and DeleteAll runs first so old rows
                // are replaced rather than kept beside the new ones.
                DatabaseController dbc = new DatabaseController(CommonActivity.this);
                dbc.ChangeEndTag("ITEM");
                dbc.DeleteAll();
                dbc.SetResponse(Response);
                dbc.InsertRecodsFromResponce();
                dbc.close();
                // Both values are read from the reply itself; if WebService_Url is empty, none of
                // the follow-up requests below is queued and the caller's callback is never run.
                String WebUrl = CommonFunctions.GetFieldFromXML(Response, "WebService_Url");
                String ORG_ID = CommonFunctions.GetFieldFromXML(Response, "Org_ID");

                if (CommonFunctions.HasValue(WebUrl)) {
                    // This global is also read by onResume and the profile request below, so they
                    // go to the service this reply names.
                    Constants.WSUrl = WebUrl;

                    WSResponce WsResp = new WSResponce(CommonActivity.this);

                    // The organisation id rides on the callback's object field, so startDrawingOrg
                    // can tag the rows it updates with it.
                    startDrawingOrg.object = ORG_ID;
                    WSRequest wreq = new WSRequest(WebUrl + "/GetData", "", startDrawingOrg,
                            WSResponce.METHOD_POST);
                    String param = CommonFunctions.getRequestBody(getString(R.string.GetOrgDetail), "", "");
                    wreq.AddParameters("request body", param);
                    wreq.SetUploadJsonResponce(true);
                    WsResp.AddRequest(wreq);

                    ResourceMessagesDB rdb = new ResourceMessagesDB(CommonActivity.this);
                    // After a language change the resource table is wiped before the insert, so no
                    // text in the old language is left behind.
                    if (Constants.langChange) {
                        rdb.DeleteAllBeforeInsert = true;
                    }

                    // "1900-01-01" is the sentinel for "never synced": it leaves the search empty
                    // so every resource is fetched. Once a date D has been stored, the filter
                    // becomes "LAST_UPDATED>D" and only newer rows come back.
                    String LAST_UPDATED = AppSharedPref.getString("LAST_UPDATED", "1900-01-01");
                    WSRequest wreq1 = new WSRequest(WebUrl + "/GetData", "", resourceMessage, WSResponce.METHOD_POST);
                    String strSearch = "";
                    if (!LAST_UPDATED.equalsIgnoreCase("1900-01-01"))
                        strSearch = "LAST_UPDATED>" + LAST_UPDATED;
                    param = CommonFunctions.getRequestBody(getString(R.string.GetResources), strSearch, "");
                    wreq1.AddParameters("request body", param);
                    wreq1.SetUploadJsonResponce(true);
                    wreq1.SetdatabaseObj(rdb);
                    WsResp.AddRequest(wreq1);

                    String id = AppSharedPref.getString(AppSharedPref.UserID, "");

                    // The profile refresh runs only when the update flag is set and a user id is
                    // stored. The flag is cleared as soon as the request is queued, before it has
                    // run, so it is not repeated even if the request fails.
                    if(AppSharedPref.getBoolean("APP_UPDATED",false) && CommonFunctions.HasValue(id)) {
                        WSRequest wreqL = new WSRequest(Constants.WSUrl + "/" + getString(R.string.LoginAuth), "APP_LOGIN_GET_PROFILE", startDrawingLogin,
                                WSResponce.METHOD_POST);
                        UserInfoParser userInfoParser = new UserInfoParser(CommonActivity.this);
                        // UpdateOnly makes the parser update existing user rows instead of
                        // rebuilding them.
                        userInfoParser.UpdateOnly = true;
                        String strParam = CommonFunctions.getLoginParam(id, "", "");
                        param = CommonFunctions.getRequestBody("", "", strParam);
                        wreqL.AddParameters("request body", param);
                        wreqL.SetUploadJsonResponce(true);
                        wreqL.SetdatabaseObj(userInfoParser);

                        WsResp.AddRequest(wreqL);
                        AppSharedPref.putBoolean("APP_UPDATED",false);
                    }

                    MainMenuDB mdb = new MainMenuDB(CommonActivity.this);
                    // The menu table is cleared before the insert, and only items with
                    // MENU_VISIBILITY=1 are requested; there is no callback, so the parser
                    // attached to the request does all the work.
                    mdb.DeleteAllBeforeInsert = true;
                    WSRequest req = new WSRequest(WebUrl + "/GetData", "", null, WSResponce.METHOD_POST);
                    String strSearchMenu = "MENU_VISIBILITY=1";
                    param = CommonFunctions.getRequestBody(getString(R.string.GetMainMenu), strSearchMenu, "");
                    req.AddParameters("request body", param);
                    req.SetUploadJsonResponce(true);
                    req.SetdatabaseObj(mdb);
                    WsResp.AddRequest(req);

                    // On a language change the stored profile is fetched again and replaces the
                    // existing rows, but only when a user id is present.
                    if ( Constants.langChange) {
                        UserInfoParser userInfoParser = new UserInfoParser(CommonActivity.this);
                        userInfoParser.DeleteAllBeforeInsert = true;
                        if(CommonFunctions.HasValue(AppSharedPref.getUserID())) {
                            WSRequest wreqL = new WSRequest(WebUrl + "/" + getString(R.string.LoginAuth), "APP_LOGIN_GET_PROFILE", null,
                                    WSResponce.METHOD_POST);
                            String strParam = CommonFunctions.getLoginParam(AppSharedPref.getUserID(), "", "");
                            param = CommonFunctions.getRequestBody("", "", strParam);
                            wreqL.AddParameters("request body", param);
                            wreqL.SetUploadJsonResponce(true);
                            wreqL.SetdatabaseObj(userInfoParser);
                            WsResp.AddRequest(wreqL);
                        }
                    }

                    // The dashboard table is likewise replaced in full on each organisation
                    // refresh.
                    DashboardDB ddb = new DashboardDB(CommonActivity.this);
                    ddb.DeleteAllBeforeInsert = true;
                    WSRequest reqD = new WSRequest(WebUrl + "/GetData", "", null, WSResponce.METHOD_POST);
                    param = CommonFunctions.getRequestBody(getString(R.string.GetHomeNew), "", "");
                    reqD.AddParameters("request body", param);
                    reqD.SetUploadJsonResponce(true);
                    reqD.SetdatabaseObj(ddb);
                    WsResp.AddRequest(reqD);

                    // With inBackground true, these helpers return unstarted requests, so
                    // countries and states join this batch instead of starting their own.
                    WsResp.AddRequest(startGetCountryListThread(WebUrl + "/GetData", true));
                    WsResp.AddRequest(startGetStatesListThread(WebUrl + "/GetData", true));
                    // The caller's callback runs after the batch. A non-empty ProcessMessage picks
                    // Start and an empty one picks StartInBackGround, which matches how
                    // GetOrganisationInfo started the first request.
                    WsResp.SetLoadingMessage(ProcessMessage);
                    WsResp.SetRunnableResponce((RunnableResponce) startDrawing.object);
                    if (CommonFunctions.HasValue(ProcessMessage))
                        WsResp.Start();
                    else
                        WsResp.StartInBackGround();
                }
            }
        }
    };

    /**
     * No-op callback for the profile request queued after an app update; the parser attached to
     * that request stores the data.
     */
    private RunnableResponce startDrawingLogin = new RunnableResponce() {

        public void run() {

        }
    };

    /**
     * Callback for the org-detail request. On a non-empty reply it updates the organisation rows
     * in place for the id carried in object. On an empty reply it deletes every organisation row,
     * including those startDrawing has just inserted.
     */
    private RunnableResponce startDrawingOrg = new RunnableResponce() {

        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                DatabaseController dbc = new DatabaseController(CommonActivity.this);
                dbc.ChangeEndTag("ITEM");
                dbc.Org_ID = "" + object;
                dbc.UpdateOnly = true;
                dbc.SetResponse(Response);

                dbc.InsertRecodsFromResponce();
                dbc.close();
            } else {
                // No Info retrieved
                DatabaseController control = new DatabaseController(CommonActivity.this);
                control.DeleteAll();
                control.close();
            }
        }
    };

    /**
     * After resources load successfully, the newest date in the table is saved as LAST_UPDATED, so
     * the next request asks only for newer rows. Any exception is swallowed, which leaves the
     * earlier stored date in place.
     */
    private RunnableResponce resourceMessage = new RunnableResponce() {

        public void run() {

            try {
                if (isSuccess) {
                    ResourceMessagesDB resourceMsg = new ResourceMessagesDB(CommonActivity.this);
                    String NowDate = resourceMsg.GetLastUpdatedDate();

                    AppSharedPref.putString("LAST_UPDATED", NowDate);

                }
            } catch (Exception e) {

            }

        }
    };

    /**
     * The loading text. GetOrganisationInfo overwrites it, and getDialog, the follow-up batch and
     * the retry dialog read it.
     */
    public String ProcessMessage = getMessage(getBaseContext(), "APP_Loading_dots");

    /**
     * When true, phones are locked to portrait in onCreate; it is read only there, and tablets are
     * never locked.
     */
    public boolean ChangeOri = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are initialised first because the steps below, and GetEventCode through
        // ChangeHeaderColor, read them.
        AppSharedPref.Inisialize(this);
        ChangeHeaderColor();

        // FLAG_DEBUGGABLE is clear only in non-debuggable builds, so debug builds keep the
        // platform's default crash handling.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            // Release builds report crashes by mail
            Thread.setDefaultUncaughtExceptionHandler(onBlooey);
        }

        // Allow all operations on the main thread
        if(Build.VERSION.SDK_INT>9){
            // permitAll turns off StrictMode's checks for this thread, so the database reads done
            // on the UI thread here, such as getCurrentOrganisazion, are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        isTablet = CommonFunctions.isTablet(this);

        // The orientation lock applies only to phones, and only when ChangeOri is still true at
        // this point.
        if (ChangeOri && !isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // If a default organisation row has a URL, it overrides the global service URL for every
        // later request; otherwise Constants.WSUrl keeps its current value.
        OrganizationInfo CurrentOrg = getCurrentOrganisazion();
        if (CurrentOrg != null && CommonFunctions.HasValue(CurrentOrg.WebService_Url))
            Constants.WSUrl = CurrentOrg.WebService_Url;

        CommonFunctions.initImageLoader(getApplicationContext());
        CommonFunctions.initImgLoader(getApplicationContext());
    }

    /**
     * An empty result means no event is selected; ChangeHeaderColor uses this to choose between
     * the event and the app header.
     */
    public String GetEventCode() {
        return AppSharedPref.getString("EventCode", "");
    }

    /**
     * The module number picks the code: CurrentModule 8 gives "DIRECTORY_OLD", 29 gives
     * "DIRECTORY", and any other value falls back to the stored event code, which may be "".
     */
    public String GetMeetingCode() {
        String meetingCode = AppSharedPref.getString("EventCode", "");

        if (com.fenvario.mobile.HomeScreen.CurrentModule == 8) {
            meetingCode = "DIRECTORY_OLD";
        } else if (com.fenvario.mobile.HomeScreen.CurrentModule == 29) {
            meetingCode = "DIRECTORY";
        }

        return meetingCode;
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // HomeScreen is left out; every other activity re-runs changeTheme for each view the
        // framework inflates, not just once.
        if (this instanceof HomeScreen) {

        } else {
            changeTheme();
        }
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Reads the organisation row flagged isSetDefault = '1'; callers in this class null-check the
     * result before using it.
     */
    public OrganizationInfo getCurrentOrganisazion() {
        OrganizationInfo orgInfo = null;
        String sql = "select * from tblOrganization where isSetDefault = '1'";
        OrganzationController objOrgCtrl = new OrganzationController();
        orgInfo = objOrgCtrl.GetOrg(sql, this);

        return orgInfo;
    }

    /**
     * Reads one column of the organisation data through the controller; the colour getters below
     * rely on it.
     */
    public String getOrg(String Column) {
        OrganzationController objOrgCtrl = new OrganzationController();
        return objOrgCtrl.getString(Column, this);
    }

    /**
     * Installed only in release builds. It finishes the activity, opens the mail chooser with the
     * crash report, and then ends the process with status 0.
     */
    private Thread.UncaughtExceptionHandler onBlooey = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread thread, Throwable ex) {
            finish();
            GenerateException(CommonActivity.this, GetStackTrace(CommonActivity.this, ex));
            System.exit(0);
        }
    };

    /**
     * Builds a plain-text report: a header line, device fields, then firmware fields. A null
     * exception returns only those parts. Otherwise it adds the message, each stack frame indented
     * four spaces, and the direct cause.
     */
    public static String GetStackTrace(Context ctx, Throwable ex) {
        StringBuilder sb = new StringBuilder("Please send us this mail with below error log.\n\n");

        sb.append("\n----------- Device -----------\n");
        sb.append("Brand: " + android.os.Build.BRAND + "\n");
        sb.append("Device: " + android.os.Build.DEVICE + "\n");
        sb.append("Model: " + android.os.Build.MODEL + "\n");
        sb.append("Id: " + android.os.Build.ID + "\n");
        sb.append("Product: " + android.os.Build.PRODUCT + "\n");

        sb.append("\n----------- Firmware -----------\n");
        sb.append("SDK: " + android.os.Build.VERSION.SDK_INT + "\n");
        sb.append("Release: " + android.os.Build.VERSION.RELEASE + "\n");
        sb.append("Incremental: " + android.os.Build.VERSION.INCREMENTAL + "\n");

        if (ex == null)
            return sb.toString();

        sb.append("\n----------- Stack trace -----------\n");

        if (ex.getMessage() != null)
            sb.append(ex.getMessage() + "\n");

        if (ex.getStackTrace() != null) {
            for (int i = 0; i < ex.getStackTrace().length; i++) {
                sb.append("    " + ex.getStackTrace()[i].toString() + "\n");
            }
        }

        // Cause (and its stack trace)
        Throwable cause = ex.getCause();
        // Only the direct cause is added; causes nested deeper than one level are left out.
        if (cause != null) {
            sb.append("\n----------- Cause -----------\n");
            sb.append(cause.toString() + "\n");
            for (StackTraceElement el : cause.getStackTrace())
                sb.append("    " + el.toString() + "\n");
        }

        return sb.toString();
    }

    /**
     * The message/rfc822 type limits the chooser to mail apps. The recipient comes from the
     * errormail string resource, and the subject includes the version string resource.
     */
    public static void GenerateException(Context ctx, String sException) {

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ctx.getResources().getString(
                R.string.errormail)});
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Error in " + ctx.getString(R.string.version));

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sException);

        ctx.startActivity(Intent.createChooser(emailIntent, "Send Error mail..."));
    }

    /**
     * Width in pixels of the default display, as reported by Display.getSize.
     */
    public int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    /**
     * Height in pixels, read the same way as getScreenWidth.
     */
    public int getScreenHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return height;
    }

    public int getScreenOrientation() {

        // Returns a Configuration constant such as ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE,
        // not an angle.
        int orientation = getResources().getConfiguration().orientation;

        return orientation;
    }

    /**
     * Gives the runtime class, so a subclass reports its own fully qualified name; the screen
     * checks elsewhere compare this with a class name, ignoring case.
     */
    public String getCurrentCalss() {
        Class<?> className = getClass();
        return className.getName();
    }

    public String getCurrentCalssPackage() {
        Class<?> className = getClass();
        return className.getPackage().getName();
    }

    /**
     * Shows the dialog at once and returns it, so the caller has to dismiss it. For the one
     * activity class checked below, the dialog is moved to the bottom of the window, 100 pixels
     * up.
     */
    public ProgressDialog getDialog(Context c) {
        ProgressDialog progressDialog = new ProgressDialog(c);
        progressDialog.setMessage(ProcessMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmallTitle);

        if (getCurrentCalss().equalsIgnoreCase(MemberSuiteActivity.class.getName())) {
            progressDialog.getWindow().setGravity(Gravity.BOTTOM);
            progressDialog.getWindow().getAttributes().y = 100;
        }

        progressDialog.show();
        return progressDialog;
    }

    // Getting Current Organization Information
    public WSRequest GetOrganisationInfo(String Message, boolean Update, RunnableResponce responce) {
        // Saved so the follow-up batch and the retry dialog reuse the same loading text.
        ProcessMessage = Message;
        // The caller's callback is parked on startDrawing and run only after the follow-up batch
        // started from there finishes.
        startDrawing.object = responce;
        // With Update false, the request is started here and null is returned; with no network, a
        // retry dialog is shown instead. With Update true, the request is returned unstarted for
        // the caller to put in its own batch.
        if (!Update) {
            if (CommonFunctions.checkNetworkRechability(this)) {
                WSResponce WS = new WSResponce(this);
                WSRequest wrSession = new WSRequest(Constants.WsMainURL + "/GetOrgInfo", "",
                        startDrawing, WSResponce.METHOD_POST);
                String param = CommonFunctions.getOrgInfoParam(Constants.Org_Group,
                        getString(R.string.WsversionNo));
                wrSession.AddParameters("request body", param);
                wrSession.SetUploadJsonResponce(true);
                WS.AddRequest(wrSession);
                if (CommonFunctions.HasValue(Message))
                    WS.Start();
                else
                    WS.StartInBackGround();
            } else {
                RetryDialog(getMessage(CommonActivity.this, "internetUnavailable"));
            }

        } else {
            WSRequest wreq = new WSRequest(Constants.WsMainURL + "/GetOrgInfo", "", startDrawing,
                    WSResponce.METHOD_POST);
            String param = CommonFunctions.getOrgInfoParam(Constants.Org_Group, getString(R.string.WsversionNo));
            wreq.AddParameters("request body", param);
            wreq.SetUploadJsonResponce(true);
            return wreq;
        }
        return null;
    }

    /**
     * Each text falls back to an English default when its resource row is missing or empty, which
     * can happen when nothing has been synced yet.
     */
    private void RetryDialog(String sMsg) {

        if (!CommonFunctions.HasValue(sMsg))
            sMsg = "Internet not available.";

        String APP_Warning_dots = getMessage(CommonActivity.this, "APP_Warning_dots");
        if (!CommonFunctions.HasValue(APP_Warning_dots))
            APP_Warning_dots = "Warning..";

        String APP_Retry = getMessage(CommonActivity.this, "APP_Retry");
        if (!CommonFunctions.HasValue(APP_Retry))
            APP_Retry = "Retry";

        String APP_Cancel = getMessage(CommonActivity.this, "APP_Cancel");
        if (!CommonFunctions.HasValue(APP_Cancel))
            APP_Cancel = "Cancel";

        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(APP_Warning_dots);
        alertbox.setMessage(sMsg);
        alertbox.setPositiveButton(APP_Retry, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Retry repeats the whole fetch with the saved message and the saved caller
                // callback.
                GetOrganisationInfo(ProcessMessage, false, (RunnableResponce) startDrawing.object);
            }
        });
        alertbox.setNegativeButton(APP_Cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Cancel finishes only the one activity class checked here; on any other screen it
                // just closes the dialog.
                if (getCurrentCalss().equalsIgnoreCase(MemberSuiteActivity.class.getName())) {
                    finish();
                }
            }
        });
        alertbox.show();
    }

    /**
     * Returns RESOURCE_TEXT of the matching row; when no row matches, the unfilled
     * ResourceMessages object's field is returned as it is.
     */
    public static String getMessage(Context c, String Code) {
        return getResourceMessage(c, Code).RESOURCE_TEXT;
    }

    /**
     * Fills the bean only when the cursor has at least one row. Exceptions are swallowed, and the
     * cursor and database are released afterwards in every case.
     */
    public static ResourceMessages getResourceMessage(Context c, String Code) {
        ResourceMessagesDB rDB = new ResourceMessagesDB(c);
        Cursor cur = rDB.FetchResourceMessages(Code);
        ResourceMessages rMess = new ResourceMessages();
        try {
            if (cur != null) {
                if (cur.getCount() > 0) {

                    rMess.RESOURCE_CODE = MainDB.getString(cur, "RESOURCE_CODE");
                    rMess.RESOURCE_TEXT = MainDB.getString(cur, "RESOURCE_TEXT");
                }
            }
        } catch (Exception ex) {

        }
        rDB.cursorDeactivate(cur);
        rDB.close();
        return rMess;
    }

    public void LoadFragment(int LayoutID, Fragment f) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        try {

            // Pops every back-stack entry first, so the new fragment starts with an empty back
            // stack; a null fragment only clears the stack.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (f != null)
                transaction.replace(LayoutID, f);

            // commitAllowingStateLoss does not throw once state has been saved, but that change
            // can then be lost; any other exception is swallowed.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * With inBackground false, the request starts at once and runCon calls ShowCountries when it
     * finishes, and null is returned. With true, the parser is attached to the request and the
     * request is returned for the caller's batch. Either way the country table is replaced, not
     * merged.
     */
    public WSRequest startGetCountryListThread(String URL, boolean inBackground) {

        CountriesDB countriesParser = new CountriesDB(this);
        countriesParser.DeleteAllBeforeInsert = true;

        WSRequest reqD = new WSRequest(URL, "", null, WSResponce.METHOD_POST);
        String param = CommonFunctions.getRequestBody(getString(R.string.FetchCountries), "", "");
        reqD.AddParameters("request body", param);
        reqD.SetUploadJsonResponce(true);
        if (!inBackground) {
            WSResponce WsResp = new WSResponce(this);
            WsResp.SetRunnableResponce(runCon);
            WsResp.AddRequest(reqD);
            WsResp.SetdatabaseObj(countriesParser);
            WsResp.Start();
            return null;
        } else {
            reqD.SetdatabaseObj(countriesParser);
            return reqD;
        }

    }

    /**
     * Empty here; runCon calls it after a standalone country load, so an override can refresh its
     * views.
     */
    public void ShowCountries() {

    }

    /**
     * Empty here; runState calls it after a standalone state load.
     */
    public void ShowStates() {

    }

    RunnableResponce runCon = new RunnableResponce() {
        @Override
        public void run() {
            ShowCountries();
        }
    };

    RunnableResponce runState = new RunnableResponce() {
        @Override
        public void run() {
            ShowStates();
        }
    };

    /**
     * Works like startGetCountryListThread, but for the state list, using runState and StatesDB.
     */
    public WSRequest startGetStatesListThread(String URL, boolean inBackground) {

        StatesDB statesParser = new StatesDB(this);
        statesParser.DeleteAllBeforeInsert = true;

        WSRequest reqD = new WSRequest(URL, "", null, WSResponce.METHOD_POST);
        String param = CommonFunctions.getRequestBody(getString(R.string.FetchStates), "", "");
        reqD.AddParameters("request body", param);
        reqD.SetUploadJsonResponce(true);
        if (!inBackground) {
            WSResponce wsresp = new WSResponce(this);
            wsresp.SetRunnableResponce(runState);
            wsresp.AddRequest(reqD);
            wsresp.SetdatabaseObj(statesParser);
            wsresp.Start();
            return null;
        } else {
            reqD.SetdatabaseObj(statesParser);
            return reqD;
        }

    }

    // Fetch resource messages and main menu if they are not stored yet
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped for the one activity class compared here. Each table is checked on its own, and
        // only the empty ones get a request.
        if (!getCurrentCalss().equalsIgnoreCase(MemberSuiteActivity.class.getName())) {
            WSResponce ws = new WSResponce(this);
            ResourceMessagesDB rdb = new ResourceMessagesDB(this);
            if (rdb.GetCount() < 1) {
                String LAST_UPDATED = AppSharedPref.getString("LAST_UPDATED", "1900-01-01");
                WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", resourceMessage,
                        WSResponce.METHOD_POST);
                String strSearch = "";
                // Uses the same sentinel rule as startDrawing: "1900-01-01" means a full download,
                // and any other stored date D limits the fetch to rows with LAST_UPDATED>D.
                if (!LAST_UPDATED.equalsIgnoreCase("1900-01-01"))
                    strSearch = "LAST_UPDATED>" + LAST_UPDATED;
                String param = CommonFunctions.getRequestBody(getString(R.string.GetResources), strSearch, "");
                req.AddParameters("request body", param);
                req.SetUploadJsonResponce(true);
                req.SetdatabaseObj(rdb);
                ws.AddRequest(req);
            } else {
                // The database is closed only when no request will use it; a queued request keeps
                // it attached as its parser.
                rdb.close();
            }

            MainMenuDB mdb = new MainMenuDB(this);
            if (mdb.GetCount() < 1) {
                WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", null, WSResponce.METHOD_POST);
                String strSearchMenu = "MENU_VISIBILITY=1";
                String param = CommonFunctions.getRequestBody(getString(R.string.GetMainMenu), strSearchMenu, "");
                req.AddParameters("request body", param);
                req.SetUploadJsonResponce(true);
                req.SetdatabaseObj(mdb);
                ws.AddRequest(req);
            } else {
                mdb.close();
            }

            // Nothing is started when both tables already have rows.
            if (ws.GetReqCount() > 0) {
                ws.Start();
            }
        }
    }


    //Change Color
    public void changeTheme() {
        // Tints four bundled icons with the current brand colour and then repaints the header.
        GetDrawable(R.drawable.icon_memership_card, Constants.brandcolor);
        GetDrawable(R.drawable.connect_profile, Constants.brandcolor);
        GetDrawable(R.drawable.profile_indecator, Constants.brandcolor);
        GetDrawable(R.drawable.checked, Constants.brandcolor);
        ChangeHeaderColor();
    }

    /**
     * Acts only when the layout has an LLHeader view. Event screens get the event gradient, and
     * login and unlisted screens get the app gradient. ShowQRCode, LoadWebview and the two feed
     * screens choose by event code; for example, ShowQRCode with an empty event code gets the app
     * gradient.
     */
    void ChangeHeaderColor() {
        if (findViewById(R.id.LLHeader) != null) {
            GradientDrawable shapeEvent = CommonFunctions.getEventGradient();
            GradientDrawable shapeApp = CommonFunctions.getAppGradient();
            //event header
            if (this instanceof FloorMap) {
                findViewById(R.id.LLHeader).setBackgroundDrawable(shapeEvent);
            } else if (this instanceof LoadFragmentPopup) {
                findViewById(R.id.LLHeader).setBackgroundDrawable(shapeEvent);
            } else if (this instanceof AddAppointment) {
                findViewById(R.id.LLHeader).setBackgroundDrawable(shapeEvent);
            } else if (this instanceof BookAppointment) {
                findViewById(R.id.LLHeader).setBackgroundDrawable(shapeEvent);
            }else if(this instanceof ShowQRCode){
                if(CommonFunctions.HasValue(GetEventCode())){
                    findViewById(R.id.LLHeader).setBackgroundDrawable(shapeEvent);
                }
                else {
                    findViewById(R.id.LLHeader).setBackgroundDrawable(shapeApp);
                }
            }else if (this instanceof Feedback) {
                findViewById(R.id.LLHeader).setBackgroundDrawable(shapeEvent);
            }else if (this instanceof LoadWebview) {
                if(CommonFunctions.HasValue(GetEventCode())){
                    findViewById(R.id.LLHeader).setBackgroundDrawable(shapeEvent);
                }
                else {
                    findViewById(R.id.LLHeader).setBackgroundDrawable(shapeApp);
                }
            }//app header
            else if (this instanceof LoginActivity) {
                findViewById(R.id.LLHeader).setBackgroundDrawable(shapeApp);
            } else if (this instanceof CreateFeedPostActivity || this instanceof FeedDetailActivity) {
                if(CommonFunctions.HasValue(GetEventCode())){
                    findViewById(R.id.LLHeader).setBackgroundDrawable(shapeEvent);
                }
                else {
                    findViewById(R.id.LLHeader).setBackgroundDrawable(shapeApp);
                }

            }
            else {
                findViewById(R.id.LLHeader).setBackgroundDrawable(shapeApp);
            }
        }
    }

    /**
     * SRC_ATOP paints the colour only where the drawable is already opaque, so its transparent
     * areas stay transparent.
     */
    public Drawable GetDrawable(int Recource, int brandcolor) {
        Drawable mDrawable = GetDrawable(Recource);
        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_ATOP);
        return mDrawable;
    }

    /**
     * The theme-aware getDrawable overload exists only from Lollipop on, so older versions use the
     * one-argument form.
     */
    public Drawable GetDrawable(int Recource) {
        Drawable mDrawable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDrawable = getResources().getDrawable(Recource, getTheme());
        } else {
            mDrawable = getResources().getDrawable(Recource);
        }
        return mDrawable;
    }

    /**
     * Parses PRIMARY_COLOR from the organisation data and falls back to the brandColor resource
     * when GetColor cannot use the stored value.
     */
    public int getBrandColor() {
        String Color = getOrg("PRIMARY_COLOR");
        return CommonFunctions.GetColor(Color, getResources().getColor(R.color.brandColor));
    }

    public int getSecondaryColor() {
        String Color = getOrg("SECONDARY_COLOR");
        return CommonFunctions.GetColor(Color, getResources().getColor(R.color.listItemSel));
    }


    public int getMenuSelectorColor() {
        String Color = getOrg("MENU_SEL_COLOR");
        return CommonFunctions.GetColor(Color, getResources().getColor(R.color.md__textselcolor));
    }

    /**
     * MENU_BG_COLOR can hold two colours as "A|B": this method takes A and getMenuBgColor2 takes
     * B. A value without "|" is used whole by both. The pipe is escaped because split takes a
     * regex.
     */
    public int getMenuBgColor() {
        String Color = getOrg("MENU_BG_COLOR");
        if (Color.contains("|"))
            Color = Color.split("\\|")[0];
        return CommonFunctions.GetColor(Color, getResources().getColor(R.color.md__defaultBackground));
    }

    public int getMenuBgColor2() {
        String Color = getOrg("MENU_BG_COLOR");
        if (Color.contains("|"))
            Color = Color.split("\\|")[1];
        return CommonFunctions.GetColor(Color, getResources().getColor(R.color.md__defaultBackground));
    }

    /**
     * Turns each literal two-character backslash-n in the text into a real newline. Input for
     * which HasValue is false comes back as "".
     */
    public String replaceAll(String text) {

        String text1 = "";
        if (CommonFunctions.HasValue(text)) {

            text1 = text.replaceAll("\\\\n", "\n");
        }
        return text1;

    }


    public String getCurrentDateFormat() {
        return AppSharedPref.getAppDateFormat();
    }

    public String getCurrentHourFormat() {
        return AppSharedPref.getAppHourFormat();
    }

    /**
     * Writes at debug level under the tag "test".
     */
    public void log(String msg) {
         Log.d("test", msg);
    }

    /**
     * Lets startDelayActivity report whether the delayed activity start worked.
     */
    public interface OnHandletLIstner {
        void onSuccess();

        void onFailure();
    }

    /**
     * Every check here uses the application context, so it can be called without an activity.
     */
    public static boolean isStorageGranted() {
        return ActivityCompat.checkSelfPermission(MosaicApplication.getInstance(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * True only when both the read and the write calendar permissions are granted.
     */
    public static boolean isCalendarGranted() {
        return ActivityCompat.checkSelfPermission(MosaicApplication.getInstance(),
                Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(MosaicApplication.getInstance(),
                Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED ;
    }

    public static  boolean isThelephoneGranted(){
        return ActivityCompat.checkSelfPermission(MosaicApplication.getInstance(),
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ;
    }
    public static  boolean isCameraGranted(){
        return ActivityCompat.checkSelfPermission(MosaicApplication.getInstance(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ;
    }

    /**
     * True when either fine or coarse location is granted.
     */
    public static  boolean isLocationGranted(){
        return ActivityCompat.checkSelfPermission(MosaicApplication.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(MosaicApplication.getInstance(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isContactGranted(){
        return ActivityCompat.checkSelfPermission(MosaicApplication.getInstance(),
                Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onStart() {
        // The colour globals are refreshed before the base onStart runs, so code that runs during
        // it sees the current organisation's colours.
        updateColors();
        super.onStart();
    }

    /**
     * Sets the global colour fields that changeTheme, ChangeHeaderColor and overrideColorImage
     * read.
     */
    public void updateColors(){
        Constants.brandcolor = getBrandColor();
        Constants.secondaryColor = getSecondaryColor();
        Constants.MenuBackgroundColor = getMenuBgColor();
        Constants.MenuBackgroundColor2 = getMenuBgColor2();
    }


    /**
     * A static nested class, so it holds no reference to an activity. The two fields keep only the
     * values from the latest startDelayActivity call, and each queued message reads them when it
     * runs.
     */
    public static class MyHandler extends Handler {
        public Intent intent;
        public OnHandletLIstner handletLIstner;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // NEW_TASK is set because the start goes through the application context, not an
                // activity (Android 9 and later refuse it otherwise).
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MosaicApplication.getInstance().startActivity(intent);
                // The listener is told of success only after startActivity returns.
                // ActivityNotFoundException reports failure, and any other exception is dropped
                // without a callback.
                if (handletLIstner != null) handletLIstner.onSuccess();
            } catch (ActivityNotFoundException e) {
                if (handletLIstner != null) handletLIstner.onFailure();
            } catch (Exception e) {
            }
        }

        public void startDelayActivity(Intent intent, OnHandletLIstner onHandletLIstner) {
            this.intent = intent;
            this.handletLIstner = onHandletLIstner;
            // Start is delayed by 500 ms; message code 0 carries no meaning, because handleMessage
            // does not read it.
            sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * One shared instance, created when the class loads, serves every activity.
     */
    public static MyHandler handler = new MyHandler();

    // Tints images that contain fully transparent pixels with the brand color
    public ImageLoadingListener overrideColorImage = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            boolean hasalpha = false;
            // Stops at the first pixel whose whole ARGB value is zero. The outer condition and the
            // inner break together end both loops; an image with no such pixel is read in full,
            // one pixel per getPixel call.
            for (int x = 0; x < bitmap.getWidth() && !hasalpha; x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    if (bitmap.getPixel(x, y) == 0x00000000) {
                        hasalpha = true;
                        break;
                    }
                }
            }
            // SRC_IN keeps each pixel's alpha and replaces its colour with the brand colour, so
            // the visible shape is tinted and transparent areas stay clear. Images without a
            // transparent pixel are shown untinted.
            BitmapDrawable mDrawable = new BitmapDrawable(getResources(), bitmap);
            if (hasalpha) {
                mDrawable.setColorFilter(Constants.brandcolor, PorterDuff.Mode.SRC_IN);
            }
            ((ImageView) view).setImageDrawable(mDrawable);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
}
