/*
 * Downloads sponsor banner records from the web service, caches them, and shows the eligible ones
 * as image children of a view flipper, either inside a popup, behind a timed reveal, or as a
 * fixed, random or rotating display. Inisialize first asks for the server's sponsor sync dates and
 * downloads only when the stored date is older, the "Ads" cache file is missing, or a re-download
 * date requires it. Every download ends in the shared getfromServer callback, which parses the
 * list, records the sync date, keeps the app-wide list under "App" in memory and calls AddAds. The
 * ShowAds overloads set the target flipper and the analytics sub-module and code, then load from
 * memory, a cached file or the server. GetInstance returns null until Inisialize has run, and
 * stopAdd cancels timers, pending handler callbacks and flipping.
 */
package com.fenvario.mobile;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvario.mobile.Databases.OrganzationController;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.bean.GetSponsorshipData;
import com.fenvario.mobile.parser.GetSponsorshipDataParser;
import com.fenvario.mobile.parser.GetSynkDate;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.CustomViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AppAdvertisement {


    /**
     * Assigned at the end of Inisialize, so GetInstance returns null before the first Inisialize
     * call.
     */
    private static AppAdvertisement instance;
    private DisplayImageOptions options;
    /**
     * In-memory cache keyed by "App" for the app-wide sponsor list; ShowAds(vf, Code) checks it
     * before the file cache or the server.
     */
    private HashMap<String, List<GetSponsorshipData>> map = new HashMap<String, List<GetSponsorshipData>>();
    private Handler mhandler = new Handler();
    private PopupWindow pwAds;
    private Timer timer = new Timer();
    public CustomViewFlipper flipAdd;
    private List<GetSponsorshipData> sponsorshipData = new ArrayList<GetSponsorshipData>();
    /**
     * Display mode taken from the image type of the qualifying records in AddAds: "fix" gives 0,
     * "rnd" gives 1 (timer-driven random child) and "rot" gives 2 (the flipper's own rotation);
     * the last qualifying record wins.
     */
    private int AddType;
    /**
     * Starts true, so nothing is shown until a ShowAds call clears it; stopAdd sets it again.
     */
    private boolean StopAdd = true;
    /**
     * Sent as the sub-module, with SubCode as the other details, whenever a sponsor banner is
     * clicked.
     */
    private String SubModule = "";
    private String SubCode = "";
    /**
     * Header view that SetRandomNumber currently has on mList; it is removed before a replacement
     * is added.
     */
    private View MenuAds;
    private ListView mList;

    public static AppAdvertisement GetInstance() {
        return instance;
    }

    /**
     * Returns this for chaining; a non-null popup makes AddAds show the banner in it and makes
     * startFlipping use the delayed reveal.
     */
    public AppAdvertisement setPopupWindow(PopupWindow pw) {
        this.pwAds = pw;
        return this;
    }

    /**
     * The screen is kept for cache paths, view lookups and starting activities; the smart-sync
     * request started here decides in its callback whether sponsors are downloaded.
     */
    public void Inisialize(HomeScreen context, View vwAds, ListView lsMenu) {

        act = context;
        MenuAds = vwAds;
        mList = lsMenu;

        WSResponce WS = new WSResponce(context);
        WSRequest wreqL = new WSRequest(Constants.WSUrl +"/GetData", "SMK_SPONSORS", new RunnableResponce() {
            @Override
            public void run() {

                if (CommonFunctions.HasValue(Response)) {
                    GetSynkDate obj = new GetSynkDate(Response);
                    String dateSPONSORS = obj.GetDate("SPONSORS");
                    String reDownloadDate = obj.GetReDownloadDate("SPONSORS");
                    String lastDateSponsors = AppSharedPref.getString("SPONSORS");
                    // A stored date that does not parse in this format is replaced with a very
                    // early date, so it compares as older than any server date and forces a
                    // download.
                    if(CommonFunctions.HasValue(lastDateSponsors) && CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss" , lastDateSponsors) == null){
                        lastDateSponsors =  "1900-01-01T00:00:00";
                    }
                    // IsSync defaults to true, so a missing server or stored date leads to a
                    // download rather than a skip.
                    boolean IsReDownload = false, IsSync = true;
                    if (CommonFunctions.HasValue(lastDateSponsors) && CommonFunctions.HasValue(reDownloadDate))
                        IsReDownload = CommonFunctions.compareDate(lastDateSponsors, reDownloadDate) < 0;
                    if (CommonFunctions.HasValue(dateSPONSORS) && CommonFunctions.HasValue(lastDateSponsors))
                        IsSync = (CommonFunctions.compareDate(lastDateSponsors, dateSPONSORS) < 0) ? true : false;
                    // Downloads on newer data, a missing "Ads" cache file or a due re-download.
                    if (IsSync || !CommonFunctions.GetCatcheFilePath("Ads", act).exists() || IsReDownload) {
                        // Stores the later of the two server dates: if the sponsor date is before
                        // the re-download date, the re-download date is saved instead, so the next
                        // check no longer finds the stored date earlier than it and does not
                        // re-download again.
                        if (CommonFunctions.HasValue(dateSPONSORS) && CommonFunctions.HasValue(reDownloadDate) && CommonFunctions.compareDate(dateSPONSORS, reDownloadDate) < 0)
                            dateSPONSORS = reDownloadDate;
                        // The date reaches the callback through its object field; getfromServer
                        // writes it to preferences only after a non-empty response.
                        getfromServer.object = dateSPONSORS;
                        GetAdsFromServer("", "");
                    }

                }

            }
        }, WSResponce.METHOD_POST);
        String params = CommonFunctions.getSmartSyncParam("");
        String requestBody = CommonFunctions.getRequestBody(context.getString(R.string.GetSmartSync), "", params);
        wreqL.AddParameters("request body", requestBody);
        wreqL.SetUploadJsonResponce(true);
        WS.AddRequest(wreqL);
        WS.Start();
        instance = this;
    }

    /**
     * Event variant: always fetches from the server with the event code; passing isadd as false
     * keeps StopAdd set, so the list loads but AddAds shows nothing.
     */
    public void ShowAds(final CustomViewFlipper vf, String EventCode, String Module, String Code, boolean isadd) {
        StopAdd = !isadd;
        this.flipAdd = vf;
        SubModule = Module;
        SubCode = Code;

        GetAdsFromServer("Event", EventCode);

    }

    public void ShowAds(final CustomViewFlipper vf, String EventCode, String Module, String Code) {
        StopAdd = false;
        this.flipAdd = vf;
        SubModule = Module;
        SubCode = Code;
        // Reads the event-specific cache file "<EventCode>_ImageSub" written by GetAdsFromServer;
        // if it is empty, sponsorshipData keeps its previous list.
        String ansjson = CommonFunctions.ReadMessageFromFile(CommonFunctions.GetCatcheFilePath(GetEventCode() + "_ImageSub", act));
        if (CommonFunctions.HasValue(ansjson)) {
            GetSponsorshipDataParser obj = new GetSponsorshipDataParser(ansjson);
            sponsorshipData = obj.GetList();
        }
        AddAds();

    }

    public void ShowAds(CustomViewFlipper vf) {
        ShowAds(vf, "");
    }

    /**
     * Three-step source: the in-memory "App" list, then the "Ads" file when the last download is
     * less than one day old, otherwise the server.
     */
    public void ShowAds(CustomViewFlipper vf, final String Code) {
        StopAdd = false;
        this.flipAdd = vf;
        SubModule = "";
        SubCode = Code;

        if (map.get("App") != null && map.get("App").size() != 0) {
            sponsorshipData = map.get("App");
            AddAds();

        } else if (CommonFunctions.daysBetween(new Date(AppSharedPref.getLong("SPONSORSLAST")), new Date()) < 1) {

            // The file is parsed without an emptiness check, and the parsed list is also put under
            // "App" so later calls skip the file.
            String ansjson = CommonFunctions.ReadMessageFromFile(CommonFunctions.GetCatcheFilePath("Ads", act));
            GetSponsorshipDataParser obj = new GetSponsorshipDataParser(ansjson);
            sponsorshipData = obj.GetList();
            map.put("App", sponsorshipData);

            AddAds();

        } else {
            GetAdsFromServer("", "");
        }

    }

    /**
     * Shared callback for every sponsor download; on an empty response the previous list is kept
     * and AddAds still runs.
     */
    RunnableResponce getfromServer = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {

                GetSponsorshipDataParser obj = new GetSponsorshipDataParser(Response);
                sponsorshipData = obj.GetList();
                // module 3 is the event module
                if (BaseActivity.CurrentModule != 3) {

                    // The sync date and download time are stored only when the callback carries a
                    // value other than "false", so later Inisialize and one-day checks compare
                    // against them.
                    if (getfromServer.object != null && !getfromServer.object.toString().equalsIgnoreCase("false")) {
                        AppSharedPref.putString("SPONSORS", getfromServer.object.toString());
                        AppSharedPref.putLong("SPONSORSLAST", (new Date()).getTime());
                    }
                    // In the event module the list is shown but not stored under "App", so
                    // app-wide banners are not replaced by event banners.
                    map.put("App", sponsorshipData);
                }
            }
            AddAds();
            super.run();
        }
    };

    /**
     * The response cache key is "<EventCode>_ImageSub" while an event code is stored, else "Ads",
     * the same names ShowAds reads; the request runs in the background and is handled by
     * getfromServer.
     */
    private void GetAdsFromServer(String Module, String EventCode) {

        log("GetAdsFromServer : - " + EventCode + ", " + Module);
        // Asks only for records with images enabled.
        String strSearch = "IMAGE_ENABLED=1";
        String Param = CommonFunctions.getImageSubParam(Module, EventCode);
        WSRequest req = new WSRequest(Constants.WSUrl +"/GetData", CommonFunctions.HasValue(GetEventCode()) ? GetEventCode() + "_ImageSub" : "Ads", getfromServer, WSResponce.METHOD_POST);
        WSResponce obj = new WSResponce(act);
        String requestBody = CommonFunctions.getRequestBody(act.getString(R.string.GetImagesSub), strSearch, Param);
        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        obj.AddRequest(req);
        obj.StartInBackGround();

    }


    /**
     * Rebuilds the flipper's children from sponsorshipData; does nothing while stopped, without a
     * flipper or without a list.
     */
    private void AddAds() {
        if (!StopAdd && flipAdd != null && sponsorshipData != null) {
            flipAdd.removeAllViews();
            for (GetSponsorshipData event : sponsorshipData) {

                String path = BaseActivity.isTablet ? event.IMAGE_TABLET_PATH : event.IMAGE_PATH;
                boolean AddactAd = false;
                // A null image-type field throws here and the exception is swallowed; since
                // AddactAd was already set, that record is still added with AddType unchanged.
                try {
                    // module 9 is the locator module
                    if (CommonFunctions.HasValue(path) && event.IMAGE_ENABLED && ((BaseActivity.CurrentModule == 9 && event.LOCATOR_ENABLED) || BaseActivity.CurrentModule != 9)
                            && isOverriden(event)) {
                        AddactAd = true;
                        // A type matching none of "rnd", "rot" or "fix" leaves AddType at its
                        // previous value.
                        if (BaseActivity.isTablet && event.TABLET_IMAGE_TYPE.equalsIgnoreCase("rnd"))
                            AddType = 1;
                        else if (BaseActivity.isTablet && event.TABLET_IMAGE_TYPE.equalsIgnoreCase("rot"))
                            AddType = 2;
                        else if (BaseActivity.isTablet && event.TABLET_IMAGE_TYPE.equalsIgnoreCase("fix"))
                            AddType = 0;
                        else if (!BaseActivity.isTablet && event.IMAGE_TYPE.equalsIgnoreCase("rnd"))
                            AddType = 1;
                        else if (!BaseActivity.isTablet && event.IMAGE_TYPE.equalsIgnoreCase("rot"))
                            AddType = 2;
                        else if (!BaseActivity.isTablet && event.IMAGE_TYPE.equalsIgnoreCase("fix"))
                            AddType = 0;
                    }
                } catch (Exception e) {
                }
                if (AddactAd)
                    flipAdd.addView(GetAdsView(event, false));
            }

            if (flipAdd.getChildCount() > 0) {

                if (pwAds != null) {

                    flipAdd.setVisibility(View.VISIBLE);
                    // The popup is anchored to the bottom of the content view and lifted by the
                    // footer's height so it sits above the footer.
                    pwAds.showAtLocation((View) act.findViewById(android.R.id.content), Gravity.BOTTOM, 0, act.findViewById(R.id.LLEventFooter).getHeight());

                    // Hides the popup after 5 seconds; the check covers stopAdd having cleared
                    // pwAds or the popup already being closed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (pwAds != null && pwAds.isShowing())
                                    pwAds.dismiss();
                            } catch (Exception e) {
                            }

                        }
                    }, 5000);

                } else
                    startFlipping();

            } else
                flipAdd.setVisibility(View.GONE);

        }

    }

    /**
     * Outside an event every record passes; while an event code is stored only records with
     * OVERRIDEN set pass. A null record passes.
     */
    private boolean isOverriden(GetSponsorshipData event) {
        boolean Isct = true;
        if (CommonFunctions.HasValue(GetEventCode()) && event != null)
            Isct = event.OVERRIDEN;
        return Isct;
    }

    private HomeScreen act;

    public String GetEventCode() {
        return AppSharedPref.getString("EventCode", "");
    }

    /**
     * Reads an organization-level setting by key, such as the menu banner image or its link.
     */
    public String getOrg(String str) {
        OrganzationController objOrgCtrl = new OrganzationController();
        return objOrgCtrl.getString(str, act);

    }

    /**
     * Builds one banner view: 66 dp high on tablets and 50 dp on phones. The menu form uses
     * list-view layout params because it becomes a ListView header, stretches the image, and takes
     * its image and link from organization settings.
     */
    View GetAdsView(final GetSponsorshipData event, final boolean For_Menu) {

        ImageView imgAdd = new ImageView(act);
        ImageLoader imgload = ImageLoader.getInstance();

        String path = "";
        if (For_Menu)
            path = BaseActivity.isTablet ? getOrg("MENU_BANNERAD_TABLET") : getOrg("MENU_BANNERAD");
        else
            path = BaseActivity.isTablet ? event.IMAGE_TABLET_PATH : event.IMAGE_PATH;
        int px = BaseActivity.isTablet ? CommonFunctions.convertDpToPixel(66, act) : CommonFunctions.convertDpToPixel(50, act);
        if (For_Menu) {
            imgAdd.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, px));
            imgAdd.setScaleType(ImageView.ScaleType.FIT_XY);
            imgAdd.setAdjustViewBounds(true);
        } else {
            imgAdd.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px));
            imgAdd.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imgload.displayImage(path, imgAdd, options);
        // The tag carries the record so the click handler and SetRandomNumber can recover it; for
        // the menu banner it may be null.
        imgAdd.setTag(event);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (v.getTag() != null) {
                    GetSponsorshipData s = (GetSponsorshipData) v.getTag();
                    AppAnalytic appAnalytic = new AppAnalytic(act);

                    // Every tagged click is logged as a "Sponsor" action with the record's image
                    // id, before any link is opened.
                    appAnalytic.SendAnalytic("Sponsor", SubModule, s.IMAGE_ID, "", SubCode, false, For_Menu);
                    String url = "";
                    if (For_Menu)
                        url = getOrg("MENU_BANNERAD_URL");
                    else
                        url = s.IMAGE_LINK;
                    // Links starting with "http" open in the web view; any other non-empty value
                    // is passed to the home screen as an event to load, but only when no event is
                    // active.
                    if (CommonFunctions.HasValue(url))
                        if (url.startsWith("http"))
                            openURL(v, url);
                        else if (!CommonFunctions.HasValue(GetEventCode()))
                            Constants.HomeInstance.getEventInfoFromServer(url, false);
                } else if (For_Menu) {
                    // A menu banner without a record still opens the organization link, only for
                    // "http" links and without analytics.
                    String url = getOrg("MENU_BANNERAD_URL");
                    if (CommonFunctions.HasValue(url) && url.startsWith("http"))
                        openURL(v, url);
                }
            }
        });

        return imgAdd;

    }

    /**
     * Hands the URL to LoadWebview under the "Data" extra.
     */
    private void openURL(View view, String URL) {
        Intent intent = new Intent(view.getContext(), LoadWebview.class);
        intent.putExtra("Data", URL);
        act.startActivity(intent);
    }

    /**
     * Delayed reveal: shows the hidden flipper unless stopped, then schedules it to hide 5 seconds
     * later.
     */
    Runnable runadd = new Runnable() {
        @Override
        public void run() {
            if (flipAdd != null && flipAdd.getVisibility() != View.VISIBLE && !StopAdd) {
                flipAdd.setVisibility(View.VISIBLE);
                mHandlerDismis.postDelayed(dismisadd, 5000);
            }
        }
    };

    Handler mHandlerDismis = new Handler();
    Runnable dismisadd = new Runnable() {
        @Override
        public void run() {
            if (flipAdd != null && flipAdd.getVisibility() == View.VISIBLE) {
                flipAdd.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Phones outside an event, and any popup case, get a reveal after 3 seconds that hides after
     * 5. Otherwise the flipper stays visible: random mode re-picks a child every 5 seconds,
     * rotation uses the flipper's own flipping, fixed stays on the first pick.
     */
    public void startFlipping() {
        SetRandomNumber();
        if (!StopAdd)
            if ((!BaseActivity.isTablet && !CommonFunctions.HasValue(AppSharedPref.getString("EventCode"))) || pwAds != null)
                mhandler.postDelayed(runadd, 3000);
            else {
                flipAdd.setVisibility(View.VISIBLE);
                if (AddType == 1) {
                    // A cancelled java.util.Timer cannot be rescheduled, so the old one is
                    // cancelled and a new one created, leaving one random timer at a time.
                    if (timer != null)
                        timer.cancel();
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {

                        @Override
                        public void run() {
                            SetRandomNumber();

                        }

                    }, 0, 5000);
                } else if (AddType == 2)
                    flipAdd.startFlipping();
            }
    }

    /**
     * Also runs on the timer thread, so view changes go through runOnUiThread. With one child the
     * index is 0; with more it redraws until it differs from the current one, e.g. 3 children with
     * randomChild 1 draws until 0 or 2; with no children it keeps the previous index.
     */
    void SetRandomNumber() {
        try {
            Random random = new Random();
            if (flipAdd.getChildCount() == 1)
                randomChild = 0;
            else if (flipAdd.getChildCount() > 1) {
                // pick a child different from the one currently shown
                int number = random.nextInt(flipAdd.getChildCount());
                while (number == randomChild)
                    number = random.nextInt(flipAdd.getChildCount());
                randomChild = number;
            }
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The old header is removed first so the list carries only one banner header.
                    if (MenuAds != null)
                        mList.removeHeaderView(MenuAds);
                    flipAdd.setDisplayedChild(randomChild);
                    String path = "";
                    path = BaseActivity.isTablet ? getOrg("MENU_BANNERAD_TABLET") : getOrg("MENU_BANNERAD");
                    // A menu header is added only when the organization has a menu banner image.
                    if (CommonFunctions.HasValue(path)) {
                        // The displayed child's tag gives the record, so a click on the menu
                        // banner logs that record's image id.
                        if (flipAdd.getChildAt(randomChild) != null)
                            MenuAds = (GetAdsView((GetSponsorshipData) flipAdd.getChildAt(randomChild).getTag(), true));
                        else
                            MenuAds = GetAdsView(null, true);
                        mList.addHeaderView(MenuAds);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int randomChild;

    /**
     * After this, ShowAds must be called again before banners appear; startFlipping creates a
     * fresh timer, so cancelling this one is final.
     */
    public void stopAdd() {
        StopAdd = true;
        pwAds = null;
        timer.cancel();
        timer.purge();
        if (mhandler != null)
            mhandler.removeCallbacks(runadd);
        if (mHandlerDismis != null)
            mHandlerDismis.removeCallbacks(dismisadd);
        if (flipAdd != null) {
            flipAdd.setVisibility(View.GONE);
            flipAdd.stopFlipping();
        }
    }

    public void log(String str) {
        Log.d("test", str);
    }
}
