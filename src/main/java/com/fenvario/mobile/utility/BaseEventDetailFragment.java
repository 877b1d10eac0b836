/*
 * Decides which header controls (refresh, registration badge, floor map, ads) each event screen
 * shows, runs the event data synchronization and opens handouts. A refresh or login calls GetInfo,
 * whose smart-sync reply reaches startSynk. startSynk uses AddWsReq to compare server update dates
 * with dates stored per module key, queues a request for each stale module, and hands the batch
 * result to runGonxt, which sets the red refresh icon. Each Add* builder pairs a database object
 * with a RunnableResponce that saves the module's new date under the same key when the request
 * succeeds. Handouts go from performHandOut through the checks in PerformOpenHandout to openFile,
 * which either opens the cached copy or downloads it with DownloadTask, whose callbacks return to
 * this class. Subclasses override the empty go*Bind hooks to rebind their views once data arrives.
 */
package com.fenvario.mobile.utility;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Connect.ConnectFeedFragment;
import com.fenvario.mobile.Databases.EventMoreDB;
import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.Databases.EventSponsorDB;
import com.fenvario.mobile.Databases.EventSubSessionDB;
import com.fenvario.mobile.Databases.EventSubSessionSpeakerListDB;
import com.fenvario.mobile.Databases.EventsDB;
import com.fenvario.mobile.Databases.ExhibitorDB;
import com.fenvario.mobile.Databases.FloorMapDB;
import com.fenvario.mobile.Databases.HandOutDB;
import com.fenvario.mobile.Databases.MappingDB;
import com.fenvario.mobile.Databases.MyExhibitorDB;
import com.fenvario.mobile.Databases.MyPersonalSessionDB;
import com.fenvario.mobile.Databases.MySessionDB;
import com.fenvario.mobile.Databases.NotesDB;
import com.fenvario.mobile.Databases.SpeakersDB;
import com.fenvario.mobile.Events.AttendeesActivity;
import com.fenvario.mobile.Events.DashboardPageFragment;
import com.fenvario.mobile.Events.EventInfoActivity;
import com.fenvario.mobile.Events.EventMoreActivity;
import com.fenvario.mobile.Events.EventSessionActivity;
import com.fenvario.mobile.Events.EventSessionDetailActivity;
import com.fenvario.mobile.Events.EventSpeakerDetail;
import com.fenvario.mobile.Events.EventSubSessionDetailActivity;
import com.fenvario.mobile.Events.EventTrackActivity;
import com.fenvario.mobile.Events.ExhibitorDetail;
import com.fenvario.mobile.Events.ExhibitorsListActivity;
import com.fenvario.mobile.Events.FloorMap;
import com.fenvario.mobile.Events.NewLocatorDetail;
import com.fenvario.mobile.Events.ShowQRCode;
import com.fenvario.mobile.Events.SpeakersListActivity;
import com.fenvario.mobile.Events.SponsorListActivity;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.DownloadTask;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.MosaicApplication;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.bean.FloorMapListItem;
import com.fenvario.mobile.bean.Handout;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.parser.FloorMapParser;
import com.fenvario.mobile.parser.GetSynkDate;
import com.fenvario.mobile.parser.MySessionParser;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.parser.TrackParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseEventDetailFragment extends BaseTabFragment implements DownloadTask.DownloadTaskListner {

    /**
     * Static, so it is shared by every instance. PerformLogin sets it while a my-session request
     * is pending and will not queue another one; mySession clears it when the answer arrives,
     * whether or not the request succeeded.
     */
    private static boolean isMySessionWSLoading = false;
    /**
     * Static flag set by the refresh button. startSynk reads it to force a foreground start even
     * when event data is already stored, and resets it to false at the end of every event sync.
     */
    public static boolean isFromRefresh = false;
    /**
     * Floor maps cached from FloorMapParser. showHideFloorButton reloads it on main listing
     * screens, and performFloorMapClick reloads it only when it is empty.
     */
    protected List<FloorMapListItem> listMap = new ArrayList<FloorMapListItem>();
    /**
     * Handouts for the ID and type passed to the last performHandOut call. Position picks one of
     * them and is read by PerformOpenHandout, GetHandoutFileName, openFile, onCompleted and
     * openFileInApp, so it must point inside this list before any of those run.
     */
    public List<Handout> handouts = new ArrayList<Handout>();
    public int Position;
    /**
     * Posts the ads runnable. Because it is created with the fragment, the runnable runs on the
     * looper of the thread that built the fragment.
     */
    private Handler addHandler = new Handler();
    /**
     * Set to true by PerformLogin and back to false by startSynk for each event sync.
     */
    public boolean fromLogin = false;
    /**
     * True while a forced refresh batch is pending. startSynk sets it, runGonxt calls goNxt only
     * when it is set and then clears it, and startSynk also uses it to choose a foreground start.
     */
    public boolean isDownloading = false;
    /**
     * Red-icon state from the last sync. runGonxt copies it from its object, and showHideRedIcon
     * turns it into the refresh icon image.
     */
    public boolean ShowRedIcon = false;
    private final String TAG = BaseEventDetailFragment.class.getSimpleName();

    /*Logic to show and hide refresh icon*/
    public void showHideRefreshButton() {
        // A null context means there is no host to search for views, so nothing is done. The icon
        // appears only where isEventMainListingScreens is true.
        if(getContext() != null) {
            ImageView imgRefresh = getContext().findViewById(R.id.imgRefresh);
            imgRefresh.setVisibility(isEventMainListingScreens() ? View.VISIBLE : View.GONE);
            imgRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // The flag forces a foreground sync. The "More" cache directory is deleted,
                    // and GetInfo with Refresh true makes AddWsReq queue every stale module;
                    // startSynk then also adds the event info request.
                    isFromRefresh = true;
                    CommonFunctions.deleteDir(CommonFunctions.GetCatcheDir("More", getContext()));
                    GetInfo(getContext(), true);
                }
            });
        }
    }
    /**
     * Called from runGonxt after a sync to swap the refresh image between its red and white
     * drawables.
     */
    private void showHideRedIcon() {
        if(getContext() != null) {
            if (ShowRedIcon) {
                ((ImageView) getContext().findViewById(R.id.imgRefresh)).setImageResource(R.drawable.refresh_red);
            } else {
                ((ImageView) getContext().findViewById(R.id.imgRefresh)).setImageResource(R.drawable.refresh_white);
            }
        }
    }
    public void showHideBadgeIcon() {
        if(getContext() != null) {
            TextView txtHeader = getContext().findViewById(R.id.txtHeader);
            // The badge shows only on main listing screens other than EventInfoActivity and
            // DashboardPageFragment, and only when a user ID exists and the user is registered in
            // the event.
            boolean showBadge = false;
            if ((isEventMainListingScreens() &&
                    !(this instanceof EventInfoActivity) &&
                    !(this instanceof DashboardPageFragment) &&
                    CommonFunctions.HasValue(GetUserID()) &&
                    isREGInEvent())) {
                showBadge = true;
            }
            if (txtHeader != null) {
                // Passing 0 as the start drawable removes the badge image when it should not show.
                txtHeader.setCompoundDrawablesRelativeWithIntrinsicBounds( showBadge ? R.drawable.registered : 0, 0, 0, 0);
            }
            if (showBadge) {
                // The QR listener reacts only to ACTION_DOWN, and only when the raw screen X lies
                // within the header's left edge minus the drawable width plus 200 pixels. For
                // example, left 0 and a 48-pixel drawable give 0 - 48 + 200 = 152, so touches at X
                // up to 152 open ShowQRCode. Returning false for other touches lets the view
                // handle them normally.
                txtHeader.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // touch on the left compound drawable opens the QR code
                            if (event.getRawX() <= (txtHeader.getLeft() - txtHeader.getCompoundDrawables()[0].getBounds().width()) + 200) {
                                startActivity(new Intent(getContext(), ShowQRCode.class));
                                return true;
                            }
                        }
                        return false;
                    }
                });
            } else {
                // Removing the listener when no badge shows keeps a listener from an earlier state
                // from opening the QR screen.
                txtHeader.setOnTouchListener(null);
            }
            txtHeader.invalidate();
        }
    }

    /**
     * Listing screens count, with ConnectFeedFragment counting only inside an event, when the
     * device is a tablet or LastID is empty; on tablets the four detail screens count as well. For
     * example, EventSessionActivity on a phone with LastID "42" gives false, and on a tablet gives
     * true.
     */
    public boolean isEventMainListingScreens()
    {
        return (((this instanceof EventInfoActivity)
                || (this instanceof DashboardPageFragment)
                || (this instanceof EventSessionActivity)
                || (this instanceof ExhibitorsListActivity)
                || (this instanceof SpeakersListActivity)
                || (this instanceof EventTrackActivity)
                || (this instanceof EventMoreActivity)
                || (this instanceof ConnectFeedFragment && CommonFunctions.HasValue(GetEventCode()))
                || (this instanceof SponsorListActivity))
                && (isTablet || !CommonFunctions.HasValue(LastID)))
                || (isTablet && (this instanceof EventSessionDetailActivity  || this instanceof EventSpeakerDetail
                || this instanceof ExhibitorDetail || this instanceof EventSubSessionDetailActivity));
    }
    private CustomViewFlipper viewFlipperAds;

    public void showHideAds() {
        // Outside an event, ads show when the preference is on or the device is a tablet, unless
        // this is the connect module. Inside an event the preference must be on, and the screen
        // must be either a non-connect main listing screen or NewLocatorDetail, because && binds
        // tighter than ||.
        boolean isEventModule = CommonFunctions.HasValue(GetEventCode());
        if((!isEventModule && (AppSharedPref.getShowAdds() || isTablet) && !isConnectModule() ) ||
                (isEventModule && AppSharedPref.getShowAdds() && (!isConnectModule() && isEventMainListingScreens() || this instanceof NewLocatorDetail))) {
            // Inside an event the flipper is flipEventAdd. If it is missing, one is created with a
            // 5000 ms flip interval and inserted at index 1 of RLMain, then looked up again by id.
            // Outside an event the shared flipAdd from getContextBase is used.
            if (CommonFunctions.HasValue(GetEventCode())) {
                viewFlipperAds = getContext().findViewById(R.id.flipEventAdd);
                if (viewFlipperAds == null) {
                    LinearLayout RLMain = getContext().findViewById(R.id.RLMain);
                    if (RLMain != null) {
                        CustomViewFlipper view=new CustomViewFlipper(getContext());
                        view.setId(R.id.flipEventAdd);
                        view.setFlipInterval(5000);
                        RLMain.addView(view, 1);
                        viewFlipperAds = getContext().findViewById(R.id.flipEventAdd);
                    }
                }
            } else {
                viewFlipperAds = getContextBase().findViewById(R.id.flipAdd);
            }
            StartAds();
        } else {
            hideAds();
        }
    }

    /**
     * Runs later than it is posted, so it checks the ads preference again. It picks the
     * event-aware ShowAds overload when an event code exists, and otherwise the one that takes
     * only the sub code.
     */
    Runnable ads = new Runnable() {
        @Override
        public void run() {
            if (AppSharedPref.getShowAdds()) {
                if (CommonFunctions.HasValue(GetEventCode())) {
                    ShowAds(viewFlipperAds, GetEventCode(), SubModule, SubCode);
                } else {
                    ShowAds(viewFlipperAds, SubCode);
                }

            }
        }
    };

    @Override
    protected void StartAds() {

        // Removing pending callbacks before posting leaves at most one queued ads run, so repeated
        // calls do not pile up.
        if (AppSharedPref.getShowAdds()) {
            addHandler.removeCallbacks(ads);
            addHandler.post(ads);
        }
    }

    public void hideAds() {
        try {
            // Cancels any queued ads run before stopping and hiding the flipper, so a late post
            // cannot show ads again.
            addHandler.removeCallbacks(ads);
            stopAdd();

            if (viewFlipperAds != null)
                viewFlipperAds.setVisibility(View.GONE);
        } catch (Exception ex) {

        }
    }

    /**
     * On main listing screens the map list is reloaded, and the button is shown only when at least
     * one map exists; a click opens the map picker with no map code. On other screens the button
     * is hidden.
     */
    public void showHideFloorButton() {
        if (isEventMainListingScreens()) {
            listMap.clear();
            FloorMapParser parser = new FloorMapParser(getContext());
            listMap = parser.GetList();
            parser.close();
            if (listMap.size() > 0 && getContext() != null) {

                ImageView imgFloorMap = getContext().findViewById(R.id.imgFloorMap);
                imgFloorMap.setVisibility(View.VISIBLE);

                imgFloorMap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        performFloorMapClick(false, true);
                    }
                });

            }
        } else {
            if(getContext() != null) {
                getContext().findViewById(R.id.imgFloorMap).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as the four-argument form with showExhStatus false.
     */
    public void ShowFloorMapID(String Map_Code, String MAP, boolean fromSession) {
        ShowFloorMapID(Map_Code, MAP, fromSession, false);
    }

    /**
     * When MAP is empty, it is looked up from Map_Code in FloorMapDB. The first parsed map whose
     * IMAGE_MAP_ID equals MAP opens in FloorMap; if none matches, performFloorMapClick lets the
     * user choose with the same code. The local listMap hides the field, so the cached field list
     * is not changed here.
     */
    public void ShowFloorMapID(String Map_Code, String MAP, boolean fromSession, boolean showExhStatus) {
        FloorMapParser parser = new FloorMapParser(getContext());
        List<FloorMapListItem> listMap = new ArrayList<com.fenvario.mobile.bean.FloorMapListItem>();
        listMap = parser.GetList();
        parser.close();
        FloorMapDB mDb = new FloorMapDB(getContext());
        if (!CommonFunctions.HasValue(MAP)) {
            MAP = mDb.FetchMap_IDFromMap_Code(Map_Code);
        }

        mDb.close();

        boolean found = false;
        for (FloorMapListItem floorMapListItem : listMap) {
            if (floorMapListItem.IMAGE_MAP_ID.equals(MAP)) {
                found = true;
                Intent intent = new Intent(getContext(), FloorMap.class);
                intent.putExtra("Map", floorMapListItem);
                intent.putExtra("Map_Code", Map_Code);
                intent.putExtra("fromSession", fromSession);
                intent.putExtra("showExhStatus", showExhStatus);
                // The FloorMap result comes back through onActivityResult under the request code
                // Constants.FloorMap.
                startActivityForResult(intent, Constants.FloorMap);
                break;
            }
        }
        if (!found) {
            performFloorMapClick(fromSession, Map_Code, showExhStatus);
        }
    }

    /**
     * Opens the picker with an empty map code.
     */
    protected void performFloorMapClick(boolean fromSession, boolean showExhStatus) {
        performFloorMapClick(fromSession, "", showExhStatus);
    }

    /**
     * The list is read from the parser only when the cache is empty. With more than one map, a
     * dialog of MAP_TITLE values is shown and the tapped index selects the same position in
     * listMap. With exactly one map it opens at once, and with none a NoFloorMap alert is shown.
     */
    protected void performFloorMapClick(final boolean fromSession, final String Map_Code, final boolean showExhStatus) {
        if (listMap.size() < 1) {
            FloorMapParser parser = new FloorMapParser(getContext());
            listMap = parser.GetList();
            parser.close();
        }

        if (listMap.size() > 1) {
            // Titles is built in list order, so the dialog index arg1 maps straight onto
            // listMap.get(arg1).
            String[] Titles = new String[listMap.size()];
            int i = 0;
            for (FloorMapListItem item : listMap) {
                Titles[i] = item.MAP_TITLE;
                i++;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    getContext());

            dialog.setItems(Titles, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {

                    Intent intent = new Intent(getContext(), FloorMap.class);
                    intent.putExtra("Map", listMap.get(arg1));
                    intent.putExtra("Map_Code", Map_Code);
                    intent.putExtra("fromSession", fromSession);
                    intent.putExtra("showExhStatus", showExhStatus);
                    startActivityForResult(intent, Constants.FloorMap);

                }
            });

            dialog.show();
        } else if (listMap.size() > 0) {
            Intent intent = new Intent(getContext(), FloorMap.class);
            intent.putExtra("Map", listMap.get(0));
            intent.putExtra("Map_Code", Map_Code);
            intent.putExtra("fromSession", fromSession);
            intent.putExtra("showExhStatus", showExhStatus);
            startActivityForResult(intent, Constants.FloorMap);
        }
        // This is checked after the branches above, so an empty list shows the alert only when
        // neither branch opened a map.
        if (listMap.size() < 1) {
            ShowAlert(getMessage(getActivity(), "NoFloorMap"));
        }
    }

    /**
     * Reads the RESPONSE field; any non-empty value is passed to the points animation. Success
     * means the value contains "success" in any letter case. Only when the request also succeeded
     * are my sessions rebuilt from server data. On the session list screen a toast reports the
     * outcome, using the localized message or a fixed fallback; on other screens object is opened
     * as an evaluation URL.
     */
    public RunnableResponce runSchedular = new RunnableResponce() {

        @Override
        public void run() {
            String Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");

            boolean succcess = CommonFunctions.convertStringToLowerCase(Points).contains("success");
            if (CommonFunctions.HasValue(Points))
                getHomeInstance().AddPointForAnimation(Points);
            if (isSuccess && succcess) {
                MySessionDB sd = new MySessionDB(getContext());
                sd.MakeMysessionFromServer();
                sd.close();
            }

            if (getCurrentCalss().equals(EventSessionActivity.class.getName())) {
                if (succcess) {
                    String Message = getMessage(getContext(), "scheduleOnlineDone");
                    Toast.makeText(getContext(), CommonFunctions.HasValue(Message) ? Message : "Sessions successfully added to Online Schedular.", Toast.LENGTH_LONG).show();
                } else {
                    String Message = getMessage(getContext(), "scheduleOnlineFailed");
                    Toast.makeText(getContext(), CommonFunctions.HasValue(Message) ? Message : "Fail to add Sessions to Online Schedular.", Toast.LENGTH_LONG).show();
                }
            } else {
                OpenEvalURL(object.toString());
            }
        }
    };

    /**
     * Runs the callback synchronously with whatever Response, isSuccess and object it holds at
     * that moment, so callers must set them first; on screens other than the session list, object
     * must be non-null.
     */
    public void AddToOnlineSchedular() {
        runSchedular.run();
    }

    /**
     * An empty URL does nothing. Otherwise a SURVEY user activity is recorded, and the web view
     * opens only in onComplete, so the page does not open when recording fails.
     */
    public void OpenEvalURL(final String evalUrl) {
        if (CommonFunctions.HasValue(evalUrl)) {
            getHomeInstance().InsertUserActivity("0","SURVEY",SubCode,"",new BaseActivity.OnCompletelistner() {
                @Override
                public void onFail() {
                }

                @Override
                public void onComplete() {
                    openURLInWebView(evalUrl);
                }
            });
        }
    }

    /**
     * Without an event code an empty NewEventInfo is returned. With one, the parser's result for
     * that code is returned as is, and callers such as startDrawing check it for null.
     */
    public NewEventInfo getEventInfo()
    {
        NewEventInfo event = new NewEventInfo();
        if (CommonFunctions.HasValue(GetEventCode()))
        {
            NewEventInfoParser eventInfoParser = new NewEventInfoParser(getContext());
            event = eventInfoParser.getEventFromMeetingCode(GetEventCode());
            eventInfoParser.close();
        }
        return event;
    }

    /**
     * After the refresh and ads controls are updated, the back button is shown when the tab stack
     * holds more than one fragment or the home screen asks for it; otherwise the menu button is
     * shown.
     */
    public void toggleEventButtons() {
        showHideRefreshButton();
        showHideAds();
        if ((getHomeInstance().mTabStacker.getCurrentTabSize() > 1 || getHomeInstance().shouldShowBackButton())) {
            getHomeInstance().ShowBackButton();
        } else {
            getHomeInstance().ShowMenuButton();
        }
    }

    @Override
    public void performOncreate()
    {

    }
    @Override
    public void onResume() {
        // The header controls are set before the superclass resume runs.
        toggleEventButtons();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void ShowButtons() {
        // In the 50/50 layout the title view is tagged with Header before the detail header is set
        // up.
        if (is5050View) {
            TextView title = HomeScreen.LLTabDetail.findViewById(R.id.tvTitle);
            if (title != null) {
                title.setTag(Header);
            }
            Set5050ViewDetailHeader();
        }
        // On phones in a detail view, except AttendeesActivity, LastID and lastid (set to -1) are
        // cleared, which lets isEventMainListingScreens treat the screen as a listing again.
        if (!isTablet && inDetail()&& !(this instanceof AttendeesActivity)) {
            LastID = "";
            lastid = -1;
        }
        toggleEventButtons();
        super.ShowButtons();
    }

    @Override
    public void ShowDetailView(MainFragment mf, String Header) {
        super.ShowDetailView(mf, Header);
    }

    @Override
    public void ShowDetailView(MainFragment mf, String Header, boolean showBack) {
        super.ShowDetailView(mf, Header, showBack);
    }

    @Override
    public void PerformLogin() {
        // Runs only for an event, with the fragment attached. It returns early while a my-session
        // request is pending.
        if(CommonFunctions.HasValue(GetEventCode()) && isAdded()) {
            if (isMySessionWSLoading) {
                AndroidLog.e(TAG, "isMySessionWSLoading: " + isMySessionWSLoading);
                return;
            }
            // Set only when the my-session request, whose answer clears it, is queued below.
            isMySessionWSLoading = CommonFunctions.HasValue(GetUserID());
            // Event info is always queued. For a logged-in user, my sessions, personal sessions
            // and exhibitor selections are added as well. Each request reports to its own
            // callback, runGonxt gets the batch result, and Start runs the batch in the
            // foreground.
            WSResponce ws = new WSResponce(getContext());
            fromLogin = true;
            ws.SetRunnableResponce(runGonxt);
            ws.AddRequest(AddEventInfo());
            if (CommonFunctions.HasValue(GetUserID())) {
                ws.AddRequest(AddMySessions());
                ws.AddRequest(AddMyPersonalSessions());
                ws.AddRequest(DownloadMySelectVisited());
            }
            ws.Start();
        } else {
            // Reached when there is no event code or the fragment is detached; only the loading
            // flag is logged.
            AndroidLog.e(TAG, "isMySessionWSLoading: " + isMySessionWSLoading);
        }
    }

    @Override
    public void PerformLogout() {
        // Asks subclasses to rebind their event, session and handout views once the user is gone.
        goEventBind();
        goSessionBind();
        goHandOutBind();
    }

    /**
     * Callbacks below each save their object, which holds the date passed as time by the matching
     * Add* builder, under the module key that AddWsReq reads next time. The next sync then
     * requests only records newer than that date. This one also rebinds the dashboard.
     */
    RunnableResponce runMore = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("EVENT_MORE", object.toString());

                goEventDashboardBind();
            }
        }
    };
    /**
     * Saves the TRACKS date after AddTrack succeeds.
     */
    RunnableResponce runTrack = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("TRACKS", object.toString());
            }
        }
    };
    /**
     * Saves the SESSION date after AddSession succeeds.
     */
    RunnableResponce runSession = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("SESSION", object.toString());
            }
        }
    };

    /**
     * Saves the SUBSESSION date after AddSubSession succeeds.
     */
    RunnableResponce runSubSession = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("SUBSESSION", object.toString());
            }
        }
    };

    /**
     * Saves the SUBSESSIONSPEAKER date after AddSubSessionSpeakerList succeeds.
     */
    RunnableResponce runSubSessionSpeakerList = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("SUBSESSIONSPEAKER", object.toString());
            }
        }
    };
    /**
     * Uses the SESSIONSPEAKER key because AddWsReq builds the mapping request for that key.
     */
    RunnableResponce runMapping = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("SESSIONSPEAKER", object.toString());
            }
        }
    };
    /**
     * Saves the HANDOUT date and then rebinds handout views.
     */
    RunnableResponce runHand = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("HANDOUT", object.toString());
                goHandOutBind();
            }
        }
    };
    /**
     * Saves the SPEAKERS date after AddSpeaker succeeds.
     */
    RunnableResponce runSpeak = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("SPEAKERS", object.toString());
            }
        }
    };
    /**
     * Saves the EXHIBITORS date after AddExhibitor succeeds.
     */
    RunnableResponce runExhib = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("EXHIBITORS", object.toString());
            }
        }
    };
    /**
     * Saves the EVENT_SPONSORS date after AddSponsor succeeds.
     */
    RunnableResponce runSponsor = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("EVENT_SPONSORS", object.toString());
            }
        }
    };
    /**
     * Shares the FLOORPLAN key with runMap, because both floor map requests are queued for that
     * one key.
     */
    RunnableResponce runMapCoordinates = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                SaveToPref("FLOORPLAN", object.toString());
            }
        }
    };

    /**
     * After the maps are saved, their image paths are read and downloaded through a separate
     * WSResponce, which starts only when at least one path exists. Response is then cleared.
     */
    RunnableResponce runMap = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                FloorMapParser parser = new FloorMapParser(getContext());
                List<String> listMap = parser.GetImageList();
                parser.close();
                WSResponce res = new WSResponce(getContext());
                for (String path : listMap) {
                    res.AddDownloadFile(path);
                }
                if (listMap.size() > 0) {
                    res.StartDownloadFiles();
                }
                SaveToPref("FLOORPLAN", object.toString());
                Response = null;
            }
        }
    };
    /**
     * Final callback of the sync and login batches. object must hold a Boolean red-icon flag when
     * this runs. The current local time is saved under EVENT, and the icon is updated. goNxt runs
     * only after a forced download, the update popup is hidden when nothing is new, the update job
     * is restarted, and the download flag is cleared.
     */
    RunnableResponce runGonxt = new RunnableResponce() {

        @Override
        public void run() {
            ShowRedIcon = (boolean) object;
            SaveToPref("EVENT", CommonFunctions
                    .convertDateToString("yyyy-MM-dd'T'HH:mm:ss", new Date()));
            showHideRedIcon();
            if (isDownloading)
                goNxt();
            if (!ShowRedIcon)
                getHomeInstance().HideEventUpdatePopup();
            getHomeInstance().StartEventUpdateJob();
            isDownloading = false;
        }
    };
    /**
     * On success the event records are updated in place (UpdateOnly) and IsWSCalled is set. The
     * steps after that run even on failure, so stored event data is still bound. IS_PAST goes into
     * EventsDB and IS_REG into the isREGInEvent preference, which the badge and handout checks
     * read.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                Constants.IsWSCalled = true;
                NewEventInfoParser eventInfoParser = new NewEventInfoParser(getContext());
                eventInfoParser.SetResponse(Response);
                eventInfoParser.UpdateOnly = true;
                eventInfoParser.InsertRecodsFromResponce();
                eventInfoParser.close();
            }
            NewEventInfo event = getEventInfo();
            if (event != null) {
                EventsDB edb = new EventsDB(getContext());
                edb.Insert(GetEventCode(), event.IS_PAST);
                edb.close();
                AppSharedPref.putBoolean("isREGInEvent", event.IS_REG);
            }
            goEventBind();
        }
    };

    public void GetInfo(Context context, Boolean Refresh) {
        // Refresh is stored on startSynk.object, where startSynk and AddWsReq read it. Without
        // network access nothing is requested. The smart-sync request itself runs in the
        // background.
        startSynk.object = Refresh;
        if (CommonFunctions.checkNetworkRechability(context)) {
            WSResponce WS = new WSResponce(context);

            WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData", "", startSynk,
                    WSResponce.METHOD_POST);

            String params = CommonFunctions.getSmartSyncParam(GetEventCode());
            String requestBody = CommonFunctions.getRequestBody(context.getResources().getString(R.string.GetSmartSync), "", params);
            wreqL.AddParameters("request body", requestBody);
            wreqL.SetUploadJsonResponce(true);

            WS.AddRequest(wreqL);

            WS.StartInBackGround();
        }
    }

    /**
     * Runs only inside an event. It parses the server module dates and queues a request for each
     * stale module; ShowRed becomes true when AddWsReq reports newer server data for any key.
     * Exceptions thrown here are caught and ignored.
     */
    private RunnableResponce startSynk = new RunnableResponce() {
        @Override
        public void run() {
            try {
                GetSynkDate obj = new GetSynkDate(Response);
                boolean ShowRed = false;

                WSResponce ws = new WSResponce(getContext());
                if (CommonFunctions.HasValue(GetEventCode())) {
                    if (AddWsReq("SESSION", obj, ws))
                        ShowRed = true;
                    if (AddWsReq("SUBSESSION", obj, ws))
                        ShowRed = true;
                    if (AddWsReq("SUBSESSIONSPEAKER", obj, ws))
                        ShowRed = true;
                    if (AddWsReq("SPEAKERS", obj, ws))
                        ShowRed = true;
                    if (AddWsReq("SESSIONSPEAKER", obj, ws))
                        ShowRed = true;
                    if (AddWsReq("TRACKS", obj, ws))
                        ShowRed = true;
                    if (AddWsReq("EXHIBITORS", obj, ws))
                        ShowRed = true;
                    if (AddWsReq("EVENT_SPONSORS", obj, ws))
                        ShowRed = true;
                    if (AddWsReq("HANDOUT", obj, ws))
                        ShowRed = true;
                    if (AddWsReq("FLOORPLAN", obj, ws))
                        ShowRed = true;
                    if (AddWsReq("EVENT_MORE", obj, ws))
                        ShowRed = true;

                    // For a logged-in user, my sessions are fetched when none are stored or on
                    // refresh, personal sessions only on refresh, and exhibitor selections when
                    // the exhibitor table is empty or on refresh.
                    if (CommonFunctions.HasValue(GetUserID())) {
                        MySessionDB sd = new MySessionDB(getContext());
                        int count = sd.GetMySessionCount();
                        sd.close();
                        if (count == 0 || (boolean) object)
                            ws.AddRequest(AddMySessions());
                        if ((boolean) object)
                            ws.AddRequest(AddMyPersonalSessions());

                        ExhibitorDB ep = new ExhibitorDB(getContext());
                        count = ep.GetCount();
                        ep.close();
                        if (count == 0 || (boolean) object)
                            ws.AddRequest(DownloadMySelectVisited());
                    }
                    fromLogin = false;
                    // Without refresh, only forced re-downloads and user requests are queued. If
                    // nothing is queued, no batch will call runGonxt, so it is run directly with
                    // ShowRed. The update popup appears when newer data exists.
                    if((boolean) object==false) {

                        runGonxt.object = ShowRed;
                        if (ws.GetReqCount() < 1) {
                            runGonxt.run();
                        }
                        if (ShowRed){
                            getHomeInstance().ShowEventUpdatePopup();
                        }
                    } else {
                        // On refresh the fetch brings data up to date, so the red icon is cleared.
                        // Event info is added and a progress dialog with a localized downloading
                        // message is shown.
                        runGonxt.object = false;
                        isDownloading = true;

                        ws.AddRequest(AddEventInfo());
                        ws.showCircleProgressBar(true);
                        ws.SetLoadingMessage(replaceAll(getMessage(getContext(), "APP_Downloading_Data")));
                    }
                    ws.SetRunnableResponce(runGonxt);
                    // Starts in the foreground only for a forced download when no event data is
                    // stored locally or the refresh button was used, and in the background
                    // otherwise. For example, a button refresh sets isFromRefresh, so the batch
                    // uses Start.
                    if (ws.GetReqCount() > 0 && isDownloading && (!isEventDataDownloaded()||isFromRefresh)) {
                        ws.Start();
                    } else if(ws.GetReqCount() > 0){
                        ws.StartInBackGround();
                    }
                    isFromRefresh = false;
                }

            } catch (Exception e) {

            }
        }
    };

    /**
     * True when any of the sessions, sponsors, exhibitors or speakers tables has rows. The
     * application context is used, so it works without a host activity.
     */
    boolean isEventDataDownloaded(){
        Context context = MosaicApplication.getInstance();
        return (new EventSessionDB(context).GetCount() > 0 ||
                new EventSponsorDB(context).GetCount() > 0 ||
                new ExhibitorDB(context).GetCount() > 0 ||
                new SpeakersDB(context).GetCount() > 0) ;
    }

    /*Queues the download for a module when the server reports newer data; returns whether the update icon should show*/
    boolean AddWsReq(String key, GetSynkDate obj, WSResponce ws) {
        String currUpdatedDate = obj.GetDate(key);
        String reDownloadDate = obj.GetReDownloadDate(key);
        String lastUpdatedDate = getFromPref(key);
        // When the server's re-download date is later than its update date, that later date
        // becomes the target, and the callback will store it.
        if (CommonFunctions.HasValue(currUpdatedDate) && CommonFunctions.HasValue(reDownloadDate)
                && CommonFunctions.compareDate(currUpdatedDate, reDownloadDate) < 0)
            currUpdatedDate = reDownloadDate;

        boolean Download = !lastUpdatedDate.equalsIgnoreCase(currUpdatedDate);
        boolean shouldReDownload = false;
        // A stored date earlier than the server's re-download date forces a full reload, even
        // without refresh.
        if (CommonFunctions.HasValue(lastUpdatedDate) && CommonFunctions.HasValue(reDownloadDate))
            shouldReDownload = CommonFunctions.compareDate(lastUpdatedDate, reDownloadDate) < 0;

        // Download is true when the stored date is older than the target, or when either date is
        // missing.
        if (CommonFunctions.HasValue(lastUpdatedDate) && CommonFunctions.HasValue(currUpdatedDate))
            Download = CommonFunctions.compareDate(lastUpdatedDate, currUpdatedDate) < 0;
        else
            Download = true;

        // A module is queued when a refresh finds it stale or a re-download is needed. Example:
        // stored T1, server update T2 later than T1, no re-download date, refresh on gives an
        // incremental fetch for LAST_UPDATED>T1 with T2 stored afterwards.
        if ((Download && (boolean) startSynk.object) || shouldReDownload) {
            String DeltaDate;
            // Without a stored date, or when re-downloading, DeltaDate becomes 1900-01-01. The
            // Add* builders treat that value as a full reload, with TO_DELETE=0 and
            // DeleteAllBeforeInsert.
            if (CommonFunctions.HasValue(lastUpdatedDate) && !shouldReDownload)
                DeltaDate = lastUpdatedDate;
            else
                DeltaDate = "1900-01-01";

            // A missing server date is replaced by DeltaDate, so the callback never stores an
            // empty value.
            if (!CommonFunctions.HasValue(currUpdatedDate))
                currUpdatedDate = DeltaDate;

            if (key.equals("SESSION")) {
                ws.AddRequest(AddSession(DeltaDate, currUpdatedDate));
            } else if (key.equals("EVENT_MORE")) {
                ws.AddRequest(AddEventMore(DeltaDate, currUpdatedDate));
            } else if (key.equals("SESSIONSPEAKER")) {
                ws.AddRequest(AddMapping(DeltaDate, currUpdatedDate));
            } else if (key.equals("SPEAKERS")) {
                ws.AddRequest(AddSpeaker(DeltaDate, currUpdatedDate));
            } else if (key.equals("HANDOUT")) {
                ws.AddRequest(AddHandout(DeltaDate, currUpdatedDate));
            } else if (key.equals("EXHIBITORS")) {
                ws.AddRequest(AddExhibitor(DeltaDate, currUpdatedDate));
            } else if (key.equals("EVENT_SPONSORS")) {
                ws.AddRequest(AddSponsor(DeltaDate, currUpdatedDate));
            } else if (key.equals("FLOORPLAN")) {
                // FLOORPLAN queues two requests: the maps and their coordinates.
                ws.AddRequest(AddFloorMap(DeltaDate, currUpdatedDate));
                ws.AddRequest(AddFloorMapCoordinates(DeltaDate, currUpdatedDate));
            } else if (key.equals("TRACKS")) {
                ws.AddRequest(AddTrack(DeltaDate, currUpdatedDate));
            } else if (key.equals("SUBSESSION")) {
                ws.AddRequest(AddSubSession(DeltaDate, currUpdatedDate));
            } else if (key.equals("SUBSESSIONSPEAKER")) {
                ws.AddRequest(AddSubSessionSpeakerList(DeltaDate, currUpdatedDate));
            }
        }
        // True only when the server reported a date for this key and the stored date is older or
        // missing. This holds even when nothing was queued because refresh was off, which is how
        // the red icon and the popup learn about pending updates.
        return CommonFunctions.HasValue(obj.GetDate(key)) && Download;
    }

    /**
     * Runs after a forced download to refresh the header controls and reload the event ad flipper
     * with the current ads preference.
     */
    public void goNxt() {
        toggleEventButtons();

        ShowAds((CustomViewFlipper) getContext().findViewById(R.id.flipEventAdd), GetEventCode(), SubModule, SubCode,
                AppSharedPref.getShowAdds());
    }

    /**
     * Empty hook; subclasses override it to rebind session views after my-session data changes or
     * on logout.
     */
    public void goSessionBind() {
    }

    /**
     * Empty hook; subclasses override it to rebind handout views.
     */
    public void goHandOutBind() {
    }

    /**
     * Empty hook; startDrawing and PerformLogout call it to rebind event views.
     */
    public void goEventBind() {
    }

    /**
     * Empty hook; runMore calls it after the EVENT_MORE data is saved.
     */
    public void goEventDashboardBind() {
    }

    /**
     * On phones outside a detail view, the handout and tweet buttons are hidden.
     */
    public void hideSessionDetailButtons() {
        if (!isTablet && !inDetail() && getContext() != null) {
            getContext().findViewById(R.id.imgHandOut).setVisibility(View.GONE);
            getContext().findViewById(R.id.imgNewTweet).setVisibility(View.GONE);
        }
    }

    /**
     * time is stored on the callback's object so that a successful response saves it under
     * EVENT_SPONSORS. A 1900-01-01 Date asks for all live rows and sets the table to be cleared
     * before insert; any other Date asks only for rows updated after it. The database object is
     * attached to the request through SetdatabaseObj.
     */
    WSRequest AddSponsor(String Date, String time) {
        runSponsor.object = time;
        final WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runSponsor, WSResponce.METHOD_POST);
        EventSponsorDB eDB = new EventSponsorDB(getContext());
        String strSearch = "";
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            eDB.DeleteAllBeforeInsert = true;
        } else
            strSearch = "LAST_UPDATED>" + Date;

        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetSponsors, this), strSearch, param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);

        wrSession.SetdatabaseObj(eDB);
        return wrSession;
    }

    /**
     * Same pattern for sessions, with the SESSION date reaching runSession.
     */
    WSRequest AddSession(String Date, String time) {
        runSession.object = time;
        final WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runSession, WSResponce.METHOD_POST);
        EventSessionDB esd = new EventSessionDB(getContext());
        String strSearch = "";
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            esd.DeleteAllBeforeInsert = true;
        } else
            strSearch = "LAST_UPDATED>" + Date;

        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetSessions, this),
                strSearch, param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(esd);
        return wrSession;
    }

    /**
     * Same pattern for the "More" items. The second WSRequest argument is the event code plus
     * "EventMoreList", and the parameters come from getEventMoreReqParam.
     */
    WSRequest AddEventMore(String Date, String time) {
        runMore.object = time;
        final WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", GetEventCode() + "EventMoreList", runMore, WSResponce.METHOD_POST);
        EventMoreDB esd = new EventMoreDB(getContext());
        String strSearch = "";
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            esd.DeleteAllBeforeInsert = true;
        } else
            strSearch = "LAST_UPDATED>" + Date;

        String param = CommonFunctions.getEventMoreReqParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetEventMore, this), strSearch, param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(esd);
        return wrSession;
    }

    /**
     * Same pattern for sub-sessions, with the SUBSESSION date reaching runSubSession.
     */
    WSRequest AddSubSession(String Date, String time) {
        runSubSession.object = time;
        final WSRequest wrSubSession = new WSRequest(Constants.WSUrl + "/GetData", "", runSubSession, WSResponce.METHOD_POST);
        EventSubSessionDB eSubDB = new EventSubSessionDB(getContext());
        String strSearch = "";
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            eSubDB.DeleteAllBeforeInsert = true;
        } else
            strSearch = "LAST_UPDATED>" + Date;
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetSubSessions, this), strSearch, param);
        wrSubSession.AddParameters("request body", requestBody);
        wrSubSession.SetUploadJsonResponce(true);

        wrSubSession.SetdatabaseObj(eSubDB);
        return wrSubSession;
    }

    /**
     * Same pattern for sub-session speaker lists, with the SUBSESSIONSPEAKER date reaching
     * runSubSessionSpeakerList.
     */
    WSRequest AddSubSessionSpeakerList(String Date, String time) {
        runSubSessionSpeakerList.object = time;
        final WSRequest wrSubSession = new WSRequest(Constants.WSUrl + "/GetData", "", runSubSessionSpeakerList, WSResponce.METHOD_POST);
        EventSubSessionSpeakerListDB eSubSpkDB = new EventSubSessionSpeakerListDB(getContext());
        String strSearch = "";
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            eSubSpkDB.DeleteAllBeforeInsert = true;
        } else
            strSearch = "LAST_UPDATED>" + Date;
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetSubSpeakers, this), strSearch, param);
        wrSubSession.AddParameters("request body", requestBody);
        wrSubSession.SetUploadJsonResponce(true);

        wrSubSession.SetdatabaseObj(eSubSpkDB);
        return wrSubSession;
    }

    /**
     * Same pattern for tracks, except that a TrackParser is attached instead of a database class
     * and the parameters come from getTrackParam.
     */
    WSRequest AddTrack(String Date, String time) {
        runTrack.object = time;
        final WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runTrack, WSResponce.METHOD_POST);
        TrackParser tp = new TrackParser(getContext());
        String strSearch = "";
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            tp.DeleteAllBeforeInsert = true;
        } else
            strSearch = "LAST_UPDATED>" + Date;

        String param = CommonFunctions.getTrackParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetTracks, this), strSearch, param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);

        wrSession.SetdatabaseObj(tp);
        return wrSession;
    }

    /**
     * Same pattern for session-speaker mapping, answered by runMapping under the SESSIONSPEAKER
     * key.
     */
    WSRequest AddMapping(String Date, String time) {
        runMapping.object = time;
        final WSRequest wrMap = new WSRequest(Constants.WSUrl + "/GetData", "", runMapping, WSResponce.METHOD_POST);
        MappingDB mDB = new MappingDB(getContext());
        String strSearch = "";
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            mDB.DeleteAllBeforeInsert = true;
        } else
            strSearch = "LAST_UPDATED>" + Date;

        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMapping, this), strSearch,
                param);
        wrMap.AddParameters("request body", requestBody);
        wrMap.SetUploadJsonResponce(true);

        wrMap.SetdatabaseObj(mDB);
        return wrMap;
    }

    /**
     * Same pattern for speakers; the second WSRequest argument is the event code plus
     * "EventSpeakers".
     */
    WSRequest AddSpeaker(String Date, String time) {
        runSpeak.object = time;
        final WSRequest wrSpeak = new WSRequest(Constants.WSUrl + "/GetData", GetEventCode()
                + "EventSpeakers", runSpeak,
                WSResponce.METHOD_POST);
        SpeakersDB sDB = new SpeakersDB(getContext());
        String strSearch = "";
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            sDB.DeleteAllBeforeInsert = true;
        } else
            strSearch = "LAST_UPDATED>" + Date;

        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetSpeakers, this), strSearch, param);
        wrSpeak.AddParameters("request body", requestBody);
        wrSpeak.SetUploadJsonResponce(true);
        wrSpeak.SetdatabaseObj(sDB);
        return wrSpeak;
    }

    /**
     * Same pattern for handouts; runHand saves the date and rebinds handout views.
     */
    WSRequest AddHandout(String Date, String time) {
        runHand.object = time;
        final WSRequest wrSpeak = new WSRequest(Constants.WSUrl + "/GetData", "", runHand, WSResponce.METHOD_POST);
        HandOutDB hDB = new HandOutDB(getContext());
        String strSearch = "";
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";
            hDB.DeleteAllBeforeInsert = true;
        } else
            strSearch = "LAST_UPDATED>" + Date;

        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetHandouts, this), strSearch,
                param);
        wrSpeak.AddParameters("request body", requestBody);
        wrSpeak.SetUploadJsonResponce(true);
        wrSpeak.SetdatabaseObj(hDB);
        return wrSpeak;
    }

    WSRequest AddExhibitor(String Date, String time) {
        runExhib.object = time;
        final WSRequest wrSpeak = new WSRequest(Constants.WSUrl + "/GetData", GetEventCode()
                + "ExhibitorsList", runExhib,
                WSResponce.METHOD_POST);
        ExhibitorDB eDB = new ExhibitorDB(getContext());
        String strSearch = "";
        // A full exhibitor reload also deletes the saved exhibitor selections and exhibitor notes.
        // For a logged-in user it resets the ME_ date, so the next DownloadMySelectVisited fetches
        // every selection again.
        if (Date.equalsIgnoreCase("1900-01-01")) {
            strSearch = "TO_DELETE=0";

            eDB.DeleteAllBeforeInsert = true;

            MyExhibitorDB ep = new MyExhibitorDB(getContext());
            ep.DeleteAllExb();
            ep.close();

            NotesDB notesDB = new NotesDB(getContext());
            notesDB.DeleteAllExhibitors();
            notesDB.close();

            if (CommonFunctions.HasValue(GetUserID()))
                AppSharedPref.putString("ME_" + GetEventCode() + "_" + GetUserID(), "1900-01-01T00:00:00");
        } else
            strSearch = "LAST_UPDATED>" + Date;

        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetExhibitors, this),
                strSearch, param);
        wrSpeak.AddParameters("request body", requestBody);
        wrSpeak.SetUploadJsonResponce(true);
        wrSpeak.SetdatabaseObj(eDB);
        return wrSpeak;
    }

    /**
     * Unlike the other builders, this always clears all floor maps before insert and sends no
     * search filter, whatever Date is. Only time is used, through runMap.
     */
    WSRequest AddFloorMap(String Date, String time) {
        runMap.object = time;
        FloorMapParser fmd = new FloorMapParser(getContext());
        fmd.DeleteAllBeforeInsert = true;
        final WSRequest wrSpeak = new WSRequest(Constants.WSUrl + "/GetData", GetEventCode()
                + "", runMap,
                WSResponce.METHOD_POST);
        String param = CommonFunctions.getMeetMapParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMap, this), "", param);
        wrSpeak.AddParameters("request body", requestBody);
        wrSpeak.SetUploadJsonResponce(true);
        wrSpeak.SetdatabaseObj(fmd);
        return wrSpeak;
    }

    /**
     * Like AddFloorMap, this replaces all coordinates with no filter; its date reaches
     * runMapCoordinates under FLOORPLAN.
     */
    WSRequest AddFloorMapCoordinates(String Date, String time) {
        runMapCoordinates.object = time;
        FloorMapDB fmd = new FloorMapDB(getContext());
        fmd.DeleteAllBeforeInsert = true;
        final WSRequest wrSpeak = new WSRequest(Constants.WSUrl + "/GetData", GetEventCode()
                + "", runMapCoordinates,
                WSResponce.METHOD_POST);
        String param = CommonFunctions.getMeetMapCoordinateParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMapCoordinates, this), "", param);
        wrSpeak.AddParameters("request body", requestBody);
        wrSpeak.SetUploadJsonResponce(true);
        wrSpeak.SetdatabaseObj(fmd);
        return wrSpeak;
    }

    public WSRequest AddEventInfo() {
        // Fetches the live record for the current event code. startDrawing handles the answer,
        // even when the request fails.
        String strSearch = "TO_DELETE=0,MEETING_CODE=" + GetEventCode();
        WSRequest WsReq = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawing, WSResponce.METHOD_POST);
        String requestBody = CommonFunctions
                .getRequestBody(getResourceString(R.string.GetEvents, this), strSearch, "");
        WsReq.AddParameters("request body", requestBody);
        WsReq.SetUploadJsonResponce(true);
        return WsReq;
    }

    /**
     * The database helper is closed before the list is returned.
     */
    public List<Handout> ReadHandout(String ID, String Type) {
        HandOutDB parser = new HandOutDB(getContext());
        List<Handout> hand = parser.FromDatabase(ID, Type);
        parser.close();
        return hand;
    }

    public WSRequest AddMySessions() {
        // The last sync date is kept per event and user under MS_<event>_<user>; without one,
        // 1900-01-01 asks for everything. The list from GetSyncSessions goes with the request, and
        // the reply is requested as a string.
        String Date = AppSharedPref.getString("MS_" + GetEventCode() + "_" + GetUserID(), "");
        if (!CommonFunctions.HasValue(Date)) {
            Date = "1900-01-01";
        }
        MySessionDB sp = new MySessionDB(getContext());
        String sessionlist = sp.GetSyncSessions();
        sp.close();
        final WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", mySession,
                WSResponce.METHOD_POST);
        String param = CommonFunctions.getMySessionReqParam(Date, GetEventCode(), sessionlist);
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMySessions, this), "", param);
        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        wsreq.SetNeedStringResponce(true);
        return wsreq;
    }

    /**
     * Personal sessions have no date filter; myPersonalSession replaces them all on success.
     */
    public WSRequest AddMyPersonalSessions() {
        final WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", myPersonalSession,
                WSResponce.METHOD_POST);
        String param = CommonFunctions.getUserSessionParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetPersonalSessions, this), "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        return wrSession;
    }

    public WSRequest DownloadMySelectVisited() {
        // Uses the ME_<event>_<user> date, or 1900-01-01 when none is stored. The local selections
        // go to the server as XML from MyExhibitorDB.
        String Date = AppSharedPref.getString("ME_" + GetEventCode() + "_" + GetUserID(), "");
        if (!CommonFunctions.HasValue(Date)) {
            Date = "1900-01-01";
        }
        MyExhibitorDB ep = new MyExhibitorDB(getContext());
        String xml = ep.GetXml();
        ep.close();
        final WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", downloadSel,
                WSResponce.METHOD_POST);
        String param = CommonFunctions.getUserExbParam(xml, Date, GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.InsertUserEXBInfo, this), "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        return wrSession;
    }

    /**
     * On success, non-empty RESPONSE points are animated and the local selections are replaced
     * with the reply, then their statuses are updated. The ME_ date only moves forward, after the
     * space in the max date becomes T to match the stored format; for example, Old at T10:00:00
     * and New at 12:00:00 stores T12:00:00. With no rows, the current GMT time is stored instead.
     */
    RunnableResponce downloadSel = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                String Points = "";
                Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                if (CommonFunctions.HasValue(Points))
                    getHomeInstance().AddPointForAnimation(Points);
                MyExhibitorDB ep = new MyExhibitorDB(getContext());
                ep.SetResponse(Response);

                ep.DeleteAllExb();
                ep.InsertRecodsFromResponce();
                ep.UpdateAllExbStatus();
                int count = ep.GetCount();
                String Tag = "ME_" + GetEventCode() + "_" + GetUserID();
                if (count > 0) {
                    String Old = AppSharedPref.getString(Tag, "1900-01-01T00:00:00");
                    String New = ep.GetMAXDate().replace(" ", "T");
                    if (CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", New)
                            .after(CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", Old)))
                        AppSharedPref.putString(Tag, New);
                } else {
                    AppSharedPref.putString(Tag, CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
                }

                ep.close();

                goHandOutBind();
            }

        }
    };
    /**
     * Server-sourced sessions are deleted first, and any local session whose SESSION id appears in
     * the reply is removed, so the insert does not duplicate it. The user ID is then applied to
     * the inserted rows.
     */
    RunnableResponce mySession = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                String Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                if (CommonFunctions.HasValue(Points))
                    getHomeInstance().AddPointForAnimation(Points);
                MySessionDB sd = new MySessionDB(getContext());

                sd.SetResponse(Response);
                try {
                    sd.MySessionDeleteFromServer();

                    if (CommonFunctions.HasValue(Response)) {
                        MySessionParser msp = new MySessionParser(Response);
                        List<EventSessions> alSessions = msp.GetList();
                        if (alSessions != null && alSessions.size() > 0) {
                            for (EventSessions eventSess : alSessions) {
                                if (eventSess != null && CommonFunctions.HasValue(eventSess.SESSION))
                                    sd.deleteSessionIfExist(eventSess.SESSION);

                            }
                        }
                    }

                    sd.InsertRecodsFromResponce();
                    sd.updateUserIDToMySession();
                    int count = sd.GetCount();
                    String Tag = "MS_" + GetEventCode() + "_" + GetUserID();
                    // When rows exist, the MyWS flag is set and the MS_ date moves forward as in
                    // downloadSel; otherwise the current GMT time is stored.
                    if (count > 0) {
                        AppSharedPref.putBoolean("MyWS_" + GetEventCode() + "_" + GetUserID(), true);

                        String Old = AppSharedPref.getString(Tag, "1900-01-01T00:00:00");
                        String New = sd.GetMAXDate().replace(" ", "T");
                        if (CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", New)
                                .after(CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", Old)))
                            AppSharedPref.putString(Tag, New);
                    } else {
                        AppSharedPref.putString(Tag, CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sd.close();

                goSessionBind();
            }
            // Cleared outside the success branch, so a failed request does not block later
            // PerformLogin calls.
            isMySessionWSLoading = false;
        }
    };

    /**
     * On success all personal sessions are replaced with the reply, then session views are
     * rebound.
     */
    RunnableResponce myPersonalSession = new RunnableResponce() {

        @Override
        public void run() {
            if (isSuccess) {
                MyPersonalSessionDB sd = new MyPersonalSessionDB(getContext());
                sd.SetResponse(Response);
                try {
                    sd.DeleteAll();
                    sd.InsertRecodsFromResponce();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sd.close();
                goSessionBind();
            }
        }
    };

    /**
     * Fetches my sessions and personal sessions in one foreground batch.
     */
    public void GetMySessions() {

        WSResponce ws = new WSResponce(getContext());
        ws.AddRequest(AddMySessions());
        ws.AddRequest(AddMyPersonalSessions());
        ws.Start();
    }

    public void scrollTo(final int scrollX, final int scrollY, final ScrollView scrollView) {
        if (scrollView != null) {
            // Posting delays the scroll until after the pending layout pass, when the content size
            // is known.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(scrollX, scrollY);
                }
            });
        }
    }

    /**
     * A cached copy of the selected handout opens directly. Otherwise the HANDOUT URL is
     * downloaded into that same path, and the result returns through onCompleted or onError.
     */
    void openFile() {
        File f = CommonFunctions.GetCatcheFilePathWithoutUpdate(GetHandoutFileName(), getContext());
        if (f.exists()) {

            openFileInApp();
        } else {
            DownloadTask downloadTask = new DownloadTask(getContext(), f, 0L);
            downloadTask.SetListner(BaseEventDetailFragment.this);
            downloadTask.execute(handouts.get(Position).HANDOUT);
        }
    }

    RunnableResponce runHandValidation = new RunnableResponce() {
        @Override
        public void run() {
            // An empty response is ignored. ERROR_CODE "0" means access is allowed and the file
            // opens; any other code shows the server's ERROR_MSG.
            if (CommonFunctions.HasValue(Response)) {
                String ERROR_CODE = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");
                String ERROR_MSG = CommonFunctions.GetFieldFromXML(Response, "ERROR_MSG");
                if (ERROR_CODE.equals("0")) {
                    openFile();
                } else {
                    ShowAlert(ERROR_MSG);
                }
            }
        }
    };

    /**
     * A single handout opens at once. Several show a chooser of titles that sets Position to the
     * tapped index. A null or empty list does nothing.
     */
    public void performHandOut(final String ID, final String Type, final boolean addlSecurity) {
        handouts = ReadHandout(ID, Type);
        if (handouts != null && handouts.size() > 0) {
            if (handouts.size() == 1) {

                Position = 0;
                PerformOpenHandout(addlSecurity);
            } else {
                int i = 0;
                String[] items = new String[handouts.size()];
                for (com.fenvario.mobile.bean.Handout item : handouts) {
                    items[i++] = item.TITLE;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle(getMessage(getContext(), "APP_Handouts"));
                alert.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Position = which;

                        PerformOpenHandout(addlSecurity);
                    }
                });
                alert.show();
            }
        }
    }

    public void PerformOpenHandout(boolean needAddlSecurity) {
        Handout h = handouts.get(Position);
        // The extra-security path needs a login, then asks the server through runHandValidation
        // and returns. The registration and isInvalidHandout checks below are skipped for it,
        // because runHandValidation calls openFile directly.
        if (h.ADDL_SECURITY && needAddlSecurity) {
            if (!CommonFunctions.HasValue(GetUserID())) {
                startLoginActivityForResult();
                return;
            } else {
                WSResponce WS = new WSResponce(getContext());
                final WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runHandValidation,
                        WSResponce.METHOD_POST);
                String param = CommonFunctions.getHandoutSecurityReqParam(h.HANDOUT_ID);
                String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.HandoutValidation, this), "", param);
                wrSession.AddParameters("request body", requestBody);
                wrSession.SetUploadJsonResponce(true);
                WS.AddRequest(wrSession);
                WS.Start();
                return;
            }
        }

        // A registration-required handout needs a logged-in user first.
        if (h.REG_REQUIRED && !CommonFunctions.HasValue(GetUserID())) {
            startLoginActivityForResult();
            return;
        }
        // A user who is not registered in the event has any cached copy deleted before the alert,
        // so the file cannot be opened from the cache later.
        if (h.REG_REQUIRED && !isREGInEvent()) {
            File f = CommonFunctions.GetCatcheFilePathWithoutUpdate(GetHandoutFileName(), getContext());
            if (f.exists()) {
                f.delete();
            }
            ShowAlert(getMessage(getContext(), "HandoutNotForYou"));
            return;
        }

        if (isInvalidHandout(h)) {
            ShowAlert(getMessage(getContext(), "HandoutNotForYou"));
            return;
        }
        openFile();
    }

    /**
     * The base version reports every handout as invalid, so handouts that reach this check open
     * only where a subclass overrides it.
     */
    public boolean isInvalidHandout(Handout h) {
        return true;
    }

    private String GetHandoutFileName() {
        Handout h = handouts.get(Position);
        // Takes the text after the last slash. For example, ".../docs/a.pdf" gives "a.pdf", while
        // ".../get?id=5" falls back to the title.
        final String fileName = h.HANDOUT.substring(h.HANDOUT.lastIndexOf("/") + 1);
        // a URL ending in query parameters has no file name, so the title is used
        boolean nonFileName = fileName.contains("?")&&fileName.contains("=");
        return nonFileName ? h.TITLE : fileName;
    }
    @Override
    public void onDismiss() {

    }

    @Override
    public void oncancel() {

    }

    /**
     * Records a HANDOUT user activity and opens the file once recording completes. With no user
     * ID, openFile also runs; the download has already saved the file, so it opens from the cache.
     */
    @Override
    public void onCompleted(File f) {
        getHomeInstance().InsertUserActivity(handouts.get(Position).HANDOUT_ID,"HANDOUT",SubCode, handouts.get(Position).HANDOUT_TYPE,new BaseActivity.OnCompletelistner() {
            @Override
            public void onFail() {
            }

            @Override
            public void onComplete() {
                openFileInApp();
            }
        });

        if (!CommonFunctions.HasValue(GetUserID())) {
            openFile();
        }

    }

    @Override
    public void onError() {
        // Download failures show a localized toast and leave Position and the handout list
        // unchanged.
        Toast.makeText(getContext(), getMessage(getContext(), "App_Error_dowloading"), Toast.LENGTH_LONG).show();
    }

    void openFileInApp() {
        File f = CommonFunctions.GetCatcheFilePathWithoutUpdate(GetHandoutFileName(), getContext());
        if (f.exists()) {
            try {
                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // NEW_TASK is needed because the viewer is started from the application context,
                // not an activity.
                intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getHomeInstance(), "com.fenvario.mobile.provider", f);
                    intentUrl.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(f);
                }

                intentUrl.setDataAndType(uri, CommonFunctions.getMimeType(f.getAbsolutePath()));

                MosaicApplication.getInstance().startActivity(intentUrl);
            } catch (ActivityNotFoundException ex) {
                openURLInWebView(handouts.get(Position).HANDOUT, handouts.get(Position).TITLE);
            }
        }
    }

    /**
     * Empty text hides the TextView instead of showing a blank.
     */
    public void setText(String text, TextView textView) {
        if (CommonFunctions.HasValue(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as above, except that visibility is applied to the given container view instead of the
     * TextView.
     */
    public void setText(String text, TextView textView, View view) {
        if (CommonFunctions.HasValue(text)) {
            textView.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public LinearLayout GetTabView() {
        return null;
    }

    @Override
    public void PerformListSearch(String Search, boolean Clear) {

    }

    @Override
    public LinearLayout GetListParantView() {
        return null;
    }
    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        // On returning with back navigation, ads are turned on again and the header controls are
        // refreshed for this screen.
        if (presentReason == TabStacker.PresentReason.BACK) {
            AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
            toggleEventButtons();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDetach() {super.onDetach();}
    @Override
    public void OnTabClick(int Tab) {

    }

}
