/*
 * Splash screen that stores the device language, date format and hour format in AppSharedPref when
 * none is stored yet. It clears cached files and stored events when the stored app version differs
 * from R.string.versionNo. After a three-second delay it decides where to go next. The delayed run
 * checks whether organization and menu rows exist and whether the version changed; if data is
 * missing or stale it shows a loading animation and fetches organization info, whose callback
 * calls GoDashboard, and otherwise it calls GoDashboard at once. GoDashboard needs the storage
 * permission and keeps asking through a request and alert loop until it is granted; it then opens
 * HomeScreen when data exists, or shows a server error alert. The exit flag blocks the back key
 * while the fetch runs.
 */
package com.fenvario.mobile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvario.mobile.Databases.EventsDB;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.OrganzationController;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Splash screen class
 */
public class MemberSuiteActivity extends CommonActivity {
    /**
     * Delay in milliseconds before the run task fires: 3000 ms is 3 seconds.
     */
    private final int SPLASH_TIMER = 3000; // for 3 second
    // Handler to hold time
    private Handler mHandler;
    /**
     * True while back may close the screen; run sets it false while organization data is being
     * fetched, and GoDashboard sets it true again.
     */
    private boolean exit = true;
    /**
     * Version read from AppSharedPref in onCreate. GoDashboard compares against this value, not
     * the one run writes later, so after an upgrade the cache is cleared again in GoDashboard.
     */
    private String currentVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Removes a title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Content is set only after the title feature is requested, because Android rejects
        // requestWindowFeature once content has been added.
        setContentView(R.layout.splash);
        super.onCreate(savedInstanceState);
        
        // A BlackBerry whose height and width differ by less than 50 is treated as a square screen
        // and gets its own image; any other device picks the landscape or portrait image from the
        // current orientation.
        if(CommonFunctions.isBlackBerry() && (Math.abs(getScreenHeight() - getScreenWidth()) < 50)){
            ((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.splash_bb);
        } else{
            ((ImageView)findViewById(R.id.imageView1)).setImageResource(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?R.drawable.splash_landscape:R.drawable.splash);
        }

        // An empty value means no version has been recorded yet, as on a first install.
        currentVersion = AppSharedPref.getString("VersionCode", "");
        Log.d("currentVersion",currentVersion);
        if(!CommonFunctions.HasValue(currentVersion)){
            // Carry the user id over from the old preferences
            AppSharedPref.putString("USER_ID", getSharedPreferences("MemberOne", MODE_PRIVATE).getString("USER_ID", ""));
        }
        // Caches and events are cleared only with storage permission and only when the stored
        // version, including an empty one, differs from versionNo. VersionCode itself is not
        // written here but in run or GoDashboard.
        if(isStorageGranted()) {
            if (!getString(R.string.versionNo).equals(currentVersion)) {
                ClearData();
            }
        }

        //Store Device Language to AppSharedPref
        if(!CommonFunctions.HasValue(AppSharedPref.getAppLanguage()) ){
            storeDeviceLang();
        }
        // Like the language, the date and hour formats are taken from the device only while unset,
        // so later launches keep whatever is already stored.
        if(!CommonFunctions.HasValue(getCurrentDateFormat())) {
            storeDeviceDateFormat();
        }
        if(!CommonFunctions.HasValue(getCurrentHourFormat())) {
            storeDeviceHourFormat();
        }
        // The handler is kept in a field so onBackPressed can remove the pending run before it
        // fires.
        mHandler = new Handler();
        // wait for the time and Go to home activity
        mHandler.postDelayed(run, SPLASH_TIMER);

    }

    /*
     * Store Device Language to AppSharedPref
     * This is used when App launch first time to change Language according to device
     * @currentLang store device Language to App Shared Pref
     */
    public void storeDeviceLang(){
        // Only French is kept; any other device language, such as "de" or "es", is stored as "en".
        String currentLang  = Locale.getDefault().getLanguage();
        if(!currentLang.equalsIgnoreCase("fr"))
            currentLang = "en";
        AppSharedPref.putString(AppSharedPref.AppLanguage,currentLang);
    }
    /**
     * Reads the device's short date pattern and rewrites it with getPattern, using the first
     * separator found among "/", "-" and ".", checked in that order, then stores it. A pattern
     * with none of these separators is stored unchanged.
     */
    public void storeDeviceDateFormat() {
        Format dateFormat = DateFormat.getDateFormat(getApplicationContext());
        String appPattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
        if(appPattern.contains("/")) {
            appPattern = getPattern(appPattern, "/");
        } else if(appPattern.contains("-")) {
            appPattern = getPattern(appPattern, "-");
        } else if(appPattern.contains(".")){
            // split takes a regular expression, so the dot is escaped here; getPattern strips the
            // backslash again when joining.
            appPattern = getPattern(appPattern, "\\.");
        }
        // Only an empty result falls back to MM/dd/yyyy, for example when the pattern holds
        // nothing but separators and splitting leaves no pieces.
        if(!CommonFunctions.HasValue(appPattern))// if no pattern could be built then use the default format
            appPattern = "MM/dd/yyyy";
        AppSharedPref.putString(AppSharedPref.AppDateFormat,appPattern);
    }
    /**
     * Store Device hour format to AppSharedPref
     * This is used for user hour format "hh:mm a" or "HH:mm"
     */
    public void storeDeviceHourFormat(){
        // Follows the device's 24-hour setting: 14:30 is shown with "HH:mm", while 2:30 PM is
        // shown with "hh:mm a".
        String hourFormat = DateFormat.is24HourFormat(this)?"HH:mm":"hh:mm a";
        AppSharedPref.putString(AppSharedPref.AppHourFormat, hourFormat);
    }
    /**
     * Get the pattern of the device
     * @param appPattern pattern
     * @param seperator seperator of the patern
     * @return return the generated pattern
     */
    private String getPattern(String appPattern, String seperator) {
        // Splits on the separator and passes each piece through convertStringToLowerCase. The
        // piece becomes MM if it contains m, otherwise yyyy if it contains y, otherwise dd if it
        // contains d, and is kept as is if it has none. For example, "d/M/yy" gives dd, MM and
        // yyyy, joined as "dd/MM/yyyy". An empty separator returns an empty string.
        StringBuilder builder = new StringBuilder(50);
        if(CommonFunctions.HasValue(seperator)) {
            String[] pat = appPattern.split(seperator);
            for (int i = 0; i < pat.length; i++) {
                String currPattern = CommonFunctions
                        .convertStringToLowerCase(pat[i]);
                if (currPattern.contains("m")) {
                    builder.append("MM");
                } else if (currPattern.contains("y")) {
                    builder.append("yyyy");
                } else if (currPattern.contains("d")) {
                    builder.append("dd");
                } else {
                    builder.append(pat[i]);
                }
                if (i + 1 < pat.length) {
                    // A separator is added only between pieces, with the regex escape removed, so
                    // "\\." is written back as ".".
                    builder.append(seperator.replace("\\", ""));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Deletes the internal cache directory, then the external Photos folder and the whole external
     * cache directory, and finally removes every stored event through EventsDB.
     */
    void ClearData() {
        File f = CommonFunctions.GetCatcheDir("", this);
        CommonFunctions.deleteDir(f);

        File f3 = CommonFunctions.GetExternalCatcheDir("Photos", this);
        CommonFunctions.deleteDir(f3);

        File f2 = CommonFunctions.GetExternalCatcheDir("", this);
        CommonFunctions.deleteDir(f2);


        EventsDB eventsDB = new EventsDB(this);
        eventsDB.removeAllEvents();
    }

    /**
     * Code 3 is the storage request made by ShowPermissionOrExitAlert: a grant resumes
     * GoDashboard, and a denial shows APP_StoragePermDenny. Code 2, or an empty result array,
     * reaches ShowAlert with an empty message key; any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if ((requestCode == 3) || (requestCode == 2)) {
            String message = "";
            if (grantResults.length != 0) {
                if (requestCode == 3) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        GoDashboard(true);
                        return;
                    } else {
                        message = "APP_StoragePermDenny";
                    }
                }
            }
            //This handle permission denied, case
            ShowAlert(getMessage(getApplicationContext(), message));
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Asks only for WRITE_EXTERNAL_STORAGE, and only while it is missing; the answer comes back to
     * onRequestPermissionsResult under code 3.
     */
    private void ShowPermissionOrExitAlert() {
        ArrayList<String> permissionArr = new ArrayList<>();
        if (!isStorageGranted()) {
            permissionArr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ActivityCompat.requestPermissions(MemberSuiteActivity.this, permissionArr.toArray(new String[permissionArr.size()]), 3);
    }


    /**
     * Posts to the UI thread so it can be called from any thread, and sets the title only when the
     * alertTitle message exists. Pressing OK requests the permission again while it is still
     * missing, so a denial leads back to the request until the user grants it.
     */
    private void ShowAlert(final String Message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberSuiteActivity.this);
                String title = getMessage(MemberSuiteActivity.this, "alertTitle");
                if (CommonFunctions.HasValue(title))
                    builder.setTitle(title);
                builder.setMessage(Message);
                builder.setNeutralButton(getMessage(MemberSuiteActivity.this,
                        "APP_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isStorageGranted()) {
                            ShowPermissionOrExitAlert();

                        }
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        
        // Makes the same image choice as onCreate, but takes the orientation from newConfig.
        if(CommonFunctions.isBlackBerry() && Math.abs(getScreenHeight() - getScreenWidth()) < 50){
            ((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.splash_bb);
        } else{
            ((ImageView)findViewById(R.id.imageView1)).setImageResource(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE?R.drawable.splash_landscape:R.drawable.splash);
        }
        
        super.onConfigurationChanged(newConfig);

    }

    /*
     * Named run We are calling this runable after 3 second we are starting new
     * HomeActivity here
     */
    Runnable run = new Runnable() {

        // Data counts as present only when tblOrganization has rows and MainMenuDB has at least
        // one. A changed app version also forces a fresh fetch, stores the new VersionCode, resets
        // LAST_UPDATED to 1900-01-01 and sets APP_UPDATED.
        @Override
        public void run() {

            // Organization data exits
            String sql1 = "select * from tblOrganization";
            OrganzationController objOrgCtrl;
            objOrgCtrl = new OrganzationController();
            int Count = objOrgCtrl.GetOrgCount(sql1, MemberSuiteActivity.this);

            // Menu data exits
            MainMenuDB mdb = new MainMenuDB(MemberSuiteActivity.this);
            if (mdb.GetCount() < 1) {
                Count = 0;
            }
            mdb.close();

            try {

              String currentVersion =	AppSharedPref.getString("VersionCode", "");
                if (!getString(R.string.versionNo).equalsIgnoreCase(
                        currentVersion)) {
                    Count = 0;

                    AppSharedPref.putString("VersionCode", getString(R.string.versionNo));
                   AppSharedPref.putString("LAST_UPDATED", "1900-01-01");
                	AppSharedPref.putBoolean("APP_UPDATED", true);                  
                   
                }

                // With Count 0, the back key is blocked, the loading animation is shown and
                // organization info is requested; Responce then calls GoDashboard.
                if (Count == 0) {
                    exit =false;
                    findViewById(R.id.Loading).setVisibility(View.VISIBLE);
                    ImageView img = (ImageView)findViewById(R.id.imgLoading);

                    AnimationDrawable animation;
                    // The getDrawable overload that takes a theme exists from API 21; older
                    // versions use the one-argument form.
                    if (Build.VERSION.SDK_INT >= 21) {
                        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading, null);
                    }else {
                        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading);
                    }
                    img.setImageDrawable(animation);
                    animation.start();

                    Constants.langChange = false;
                    // call's the organization
                    GetOrganisationInfo("", false, Responce);
                } else {
                    GoDashboard(true);
                }
            } catch (Exception e) {
            }

        }
    };


    /*
     * RunnableResponce is the responce of GetOrganisationInfo method
     */
    RunnableResponce Responce = new RunnableResponce() {

        // Runs when GetOrganisationInfo completes; GoDashboard counts the rows again to choose
        // between HomeScreen and the error alert.
        @Override
        public void run() {
            GoDashboard(true);
        }
    };

    /**
     * GoDashboard is using for go on nextScreen ie. HomeScreen
     *
     * @param Check
     */
    public void GoDashboard(boolean Check) {
        // Without storage permission nothing proceeds: the request is shown, and a later grant
        // re-enters here from onRequestPermissionsResult.
        if(!isStorageGranted()){
            ShowPermissionOrExitAlert();
            return;
        }
        if (!getString(R.string.versionNo).equals(currentVersion)) {
            ClearData();
        }
        // Re-enables back and hides the loading view before the counts are checked again, since
        // this call may follow a fetch.
        exit = true;
        findViewById(R.id.Loading).setVisibility(View.GONE);
        String sql1 = "select * from tblOrganization";
        OrganzationController objOrgCtrl;
        objOrgCtrl = new OrganzationController();
        int Count = objOrgCtrl.GetOrgCount(sql1, this);
        MainMenuDB mdb = new MainMenuDB(MemberSuiteActivity.this);
        if (mdb.GetCount() < 1) {
            Count = 0;
        }
        mdb.close();
        if (Count > 0) {
            Intent intent = new Intent(this, HomeScreen.class);
            if(getIntent()!=null && getIntent().getStringExtra("Module")!=null){
                intent.putExtra("Module",getIntent().getStringExtra("Module"));
            }
            if(getIntent()!=null && getIntent().getStringExtra("AlertType")!=null){
                intent.putExtra("AlertType",getIntent().getStringExtra("AlertType"));
            }
            if(getIntent()!=null && getIntent().getStringExtra("USERID")!=null){
                intent.putExtra("USERID",getIntent().getStringExtra("USERID"));
            }
            startActivity(intent);
            finish();
            // finish does not stop this method, so the version and language are still saved
            // afterwards; the language falls back to "en" when the APP_CHANG_LANG message is
            // missing.
            AppSharedPref.putString("VersionCode", getString(R.string.versionNo));
            if(!CommonFunctions.HasValue(getMessage(this,"APP_CHANG_LANG"))){
                AppSharedPref.putString(AppSharedPref.AppLanguage, "en");
            }
        } else {
            // If service does not return any data it shows a server error alert
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String artitle = "Alert";
            if (CommonFunctions.HasValue(artitle))
                builder.setTitle(artitle);
            // Uses the serverError message when it exists, otherwise the built-in English text. OK
            // only closes the dialog, and exit is already true, so back leaves the screen.
            builder.setMessage(CommonFunctions.HasValue(getMessage(MemberSuiteActivity.this, "serverError"))
                    ? getMessage(MemberSuiteActivity.this, "serverError")
                    : "The server is returning an error. Please check your connectivity and try again later.");
            builder.setNeutralButton(getMessage(MemberSuiteActivity.this,
                    "APP_OK"), null);
            builder.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a fetch is running. Otherwise the pending run is removed, so
        // HomeScreen does not open after the user has left.
        if (exit) {
            if (mHandler != null) {
                mHandler.removeCallbacks(run);
            }
            super.onBackPressed();
        }
    }

}
