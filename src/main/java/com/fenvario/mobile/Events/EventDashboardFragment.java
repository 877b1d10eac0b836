/*
 * Shows an event's dashboard: an event or organization image on top and a paged grid of menu tiles
 * below it, in a ViewPager whose TabLayout acts as page dots. onViewCreated loads the event, may
 * open the information screen first, and then posts a handler that loads the image and draws the
 * tiles. When the image arrives, its scaled height decides how many tile rows fit, which sets the
 * static PAGE_SIZE, and the tiles are rebuilt. rebindData builds the tile list from the local
 * database, puts fixed tiles in front, and splits it into pages. Coming back to the fragment, a
 * login or logout result, or goNxt rebuilds the same list; startDrawing builds one from a web
 * response instead.
 */
package com.fenvario.mobile.Events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.DashboardViewPagerAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.EventMoreDB;
import com.fenvario.mobile.Databases.EventSponsorDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.EventMoreDetail;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.bean.OrganizationInfo;
import com.fenvario.mobile.parser.EventMoreParser;
import com.fenvario.mobile.parser.FloorMapParser;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.MapMarker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Relies on inherited state and helpers such as Header, LastID, isTablet, imageLoader, options,
 * listMap, Titleparam, setHeader and StartAds for header, ads, tablet panes and detail navigation.
 */
public class EventDashboardFragment extends BaseEventDetailFragment {

    /**
     * Read by rebindData for registration, poll and evaluation fields; loaded in onViewCreated and
     * again when the fragment is returned to with a pending refresh.
     */
    private NewEventInfo eventInfo;
    /**
     * Tiles of the dashboard, emptied and refilled on every rebuild and then handed to a new pager
     * adapter.
     */
    private List<EventMoreDetail> eventMoreList = new ArrayList<>();
    /**
     * Set to null whenever the fragment is returned to or left through back.
     */
    private MapMarker map;
    private LinearLayout llContentMain;
    private RelativeLayout rlImage;
    private ImageView imgImage;
    private boolean inEventMoreDetail = false;
    private String strHeader, JoinUrl;
    /**
     * Page count, recomputed on each rebuild as the tile count divided by PAGE_SIZE, rounded up.
     */
    private int Numoftabs = 2;
    private ViewPager view_pager;
    private DashboardViewPagerAdapter dashboardViewPagerAdapter;
    private int infoPage = 0;
    /**
     * Holds one "OTHER" entry per page and is passed to the adapter with the page count.
     */
    private ArrayList<String> listType = new ArrayList<>();
    /**
     * Tiles per page. Static, so it is shared by every instance: it starts at 12, is replaced once
     * the header image is measured, and a later dashboard starts from the last value computed.
     */
    public static int PAGE_SIZE = 12;
    /**
     * The themed clone made in onCreateView, not the inflater passed in.
     */
    private LayoutInflater inflater;
    TabLayout tabLayout;

    /**
     * Sets the inherited ImageColor before any view is built.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ImageColor = Constants.EventImagecolor;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wrapping the activity in TabAppTheme makes every view inflated through the cloned
        // inflater, including the base class's, use that theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.TabAppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        this.inflater = localInflater;
        // Screen name for tracking, built from the current event code.
        trackView("Event More - " + GetEventCode());
        SubModule = "More";
        LastID = "";
        // The base class gets the themed inflater too, and runs before this fragment inflates its
        // own layout.
        super.onCreateView(localInflater, container, savedInstanceState);
        View v = localInflater.inflate(R.layout.event_dashboard_fragment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        Header = getMessage(getContext(), "APP_Dashboard");
        setHeader(Header);
        // On tablets the detail pane is hidden and the list pane shown, so the dashboard fills the
        // list side.
        if (isTablet) {
            is5050View = false;
            HomeScreen.LLTabDetail.setVisibility(View.GONE);
            getHomeInstance().ResetListDetailWidth();
            HomeScreen.LLTabList.setVisibility(View.VISIBLE);

        }
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);

        return v;
    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {

        super.onTabFragmentPresented(presentReason);
        // Everything below runs only when the fragment comes back from a screen pushed above it,
        // not on first show.
        if (presentReason == TabStacker.PresentReason.BACK) {
            map = null;
            LastID = "";
            toggleEventButtons();

            if (isTablet) {
                is5050View = false;
                HomeScreen.LLTabDetail.setVisibility(View.GONE);
                getHomeInstance().ResetListDetailWidth();
                HomeScreen.LLTabList.setVisibility(View.VISIBLE);

            }

            // Passes the return on to the page now visible so that page can refresh itself too.
            if (view_pager != null && view_pager.getAdapter() != null) {
                Fragment fm = ((DashboardViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
                if (fm instanceof DashboardPageFragment) {
                    ((DashboardPageFragment) fm).onTabFragmentPresented(presentReason);
                }
            }

            // The flag is cleared before rebuilding, so one request to refresh causes one rebuild.
            if (AppSharedPref.shouldRefreshDashboard()) {
                if (AppSharedPref.shouldRefreshDashboard()) {
                    AppSharedPref.putBoolean(AppSharedPref.REFRESH_DASHBOARD, false);
                }
                eventInfo = getEventInfo();
                rebindData();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        llContentMain = view.findViewById(R.id.LLItemLists);
        rlImage = view.findViewById(R.id.rlImage);
        view_pager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        // The second argument makes the tabs follow adapter changes, so the dots match each new
        // adapter set in rebindData.
        tabLayout.setupWithViewPager(view_pager, true);
        eventInfo = getEventInfo();
        if (eventInfo != null) {
            // Unregistered users see the information screen first, while SHOW_EVENT_INFO_DEFAULT
            // is still set.
            if (!eventInfo.IS_REG && Constants.SHOW_EVENT_INFO_DEFAULT) {
                EventInfoActivity eventInfo=new EventInfoActivity();
                eventInfo.Header="INFORMATION";
                ShowDetailView(eventInfo,eventInfo.Header);
            }
            imgImage = view.findViewById(R.id.imgEventImage);
            // Delayed when the information screen is shown first
            Handler mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String strImg = null;
                    // The event's own image wins; the current organization's logo is the fallback;
                    // with neither, no image is loaded and the tiles keep the current PAGE_SIZE.
                    if (!CommonFunctions.HasValue(eventInfo.MEET_IMAGE)) {
                        OrganizationInfo orgInfo = getCurrentOrganisazion();
                        if (orgInfo != null && CommonFunctions.HasValue(orgInfo.Org_Logo)) {
                            strImg = orgInfo.Org_Logo;
                        }
                    } else {
                        strImg = eventInfo.MEET_IMAGE;
                    }
                    if (CommonFunctions.HasValue(strImg)) {
                        imageLoader.displayImage(strImg, imgImage, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Nothing to redraw once the dashboard was left.
                                if (getActivity() == null)
                                    return;
                                Bitmap bitmap = null;
                                view.setBackgroundColor(Color.WHITE);
                                // Available height is the screen less footer and header; each tile
                                // row is as tall as a column is wide. Example: width 1080 with 3
                                // columns gives rows of 360 px.
                                int screenWidth = getScreenWidth();
                                int screenHeight = getScreenHeight() - getFooterHeight() - getHeaderHeight();
                                int col = CommonFunctions.getDashboardCols(getContext());
                                int pageHeight = screenWidth / col;
                                int numRows = 0;
                                // Tall images are scaled to the height left after one tile row and
                                // three dp_20 gaps. Example: height 1800, gaps 180 px, target 1800
                                // - 360 - 180 = 1260; if the bitmap comes back 1260 high, (1800 -
                                // 1260) / 360 = 1 row.
                                if (loadedImage.getHeight() >= loadedImage.getWidth()) {
                                    int space = (int) getResources().getDimension(R.dimen.dp_20) * 3;
                                    bitmap = CommonFunctions.fullHeightImage(loadedImage, screenHeight - pageHeight - space);
                                    int h = bitmap.getHeight();
                                    numRows = (screenHeight - h) / pageHeight;
                                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                } else {
                                    // Wide images are scaled to the screen width and one row is
                                    // then taken off. Example: a 608 px high bitmap gives (1800 -
                                    // 608) / 360 = 3, minus 1 is 2 rows, so PAGE_SIZE becomes 2 *
                                    // 3 = 6.
                                    bitmap = CommonFunctions.fullWidthImage(loadedImage, screenWidth);
                                    int h = bitmap.getHeight();
                                    numRows = (screenHeight - h) / pageHeight;
                                    numRows = numRows - 1;
                                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                ((ImageView) view).setImageBitmap(bitmap);
                                // Items per page: as many rows as fit below the image
                                PAGE_SIZE = numRows * col;
                                // When no full row fits, the count is zero or negative, so a page
                                // falls back to one row of col tiles.
                                if (PAGE_SIZE <= 0)
                                    PAGE_SIZE = col;
                                // Rebuilds the pager with the new page size; the first drawing
                                // used the previous value.
                                rebindData();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                    // Draws the dashboard right away with the current PAGE_SIZE. The image
                    // callback redraws it once the real page size is known. Skipped when the
                    // dashboard was left before this ran.
                    if (getActivity() != null)
                        performOncreate();
                    // Cleared after the first run, so the information screen opens by itself only
                    // once until something sets the flag again.
                    Constants.SHOW_EVENT_INFO_DEFAULT = false;
                }
            };
            // Waits 1000 ms when the information screen was just opened, otherwise runs at once.
            // The flag is read here, before the handler clears it.
            mHandler.sendEmptyMessageDelayed(0, !eventInfo.IS_REG && Constants.SHOW_EVENT_INFO_DEFAULT ? 1000 : 0);
            // The base class's onViewCreated is reached only when an event was found.
            super.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Rebuilds the tiles and pages from local data: database tiles sorted by SortOrder, fixed
     * tiles put in front, then a new adapter with ceil(tiles / PAGE_SIZE) pages.
     */
    private void rebindData() {
        // Both lists are emptied first; without this each rebuild would add its tiles and page
        // types to the last ones.
        if (eventMoreList != null)
            eventMoreList.clear();
        if (listType != null)
            listType.clear();
        EventMoreDB db = new EventMoreDB(getContext());
        ArrayList<EventMoreDetail> list = db.getEventMoreList();
        if (list != null && list.size() > 0) {
            eventMoreList.addAll(list);
            // Ascending by SortOrder; Collections.sort is stable, so tiles with the same order
            // keep their database order.
            Comparator comperator = new Comparator() {
                public int compare(Object emp1, Object emp2) {
                    int cmp = ((EventMoreDetail) emp1).SortOrder - ((EventMoreDetail) emp2).SortOrder;
                    return cmp;
                }
            };
            Collections.sort(eventMoreList, comperator);
        }
        if (eventMoreList == null)
            eventMoreList = new ArrayList<>();
        // addPos is where the next fixed tile goes, so the fixed tiles keep this order ahead of
        // the database tiles: Information, Badge, Floor map, Evaluation, Tracks, Sponsors, Email
        // notes. Example: with 5 database tiles, a registered user, floor maps and sponsors, the
        // fixed tiles take slots 0 to 4 and the database tiles 5 to 9.
        int addPos = 0;
        eventMoreList.add(addPos, new EventMoreDetail(getMessage(getContext(), "APP_Information"), "INFORMATION", R.drawable.event_info));
        addPos++;
        // The badge needs both a signed in user and a registered event.
        if (CommonFunctions.HasValue(GetUserID()) && eventInfo.IS_REG) {
            eventMoreList.add(addPos, new EventMoreDetail(getMessage(getContext(), "APP_Badge"), "BADGE", R.drawable.registered));
            addPos++;
        }

        FloorMapParser parser = new FloorMapParser(getContext());
        // Fills the inherited listMap; a floor plan tile is added only when it holds at least one
        // map.
        listMap = parser.GetList();
        parser.close();
        if (listMap != null && listMap.size() > 0) {
            eventMoreList.add(addPos, new EventMoreDetail(getMessage(getContext(), "APP_Floor_Map"), "FLOORPLAN", R.drawable.floor_map));
            addPos++;
        }

        // The survey id is turned into a string for HasValue and must also be non-zero. A
        // completed poll keeps the EVENT_EVAL key but gets another label and icon.
        if (CommonFunctions.HasValue(eventInfo.POLL_SURVEY_ID + "") && (eventInfo.POLL_SURVEY_ID != 0)) {
            if (!eventInfo.POLL_COMPLETED) {
                // Inserting past the end of the list throws IndexOutOfBoundsException; the catch
                // then appends the tile at the end.
                try {
                    eventMoreList.add(addPos, new EventMoreDetail(getMessage(getContext(), "APP_Event_Eval"), "EVENT_EVAL", R.drawable.ic_evaluations));
                } catch (IndexOutOfBoundsException e) {
                    eventMoreList.add(new EventMoreDetail(getMessage(getContext(), "APP_Event_Eval"), "EVENT_EVAL", R.drawable.ic_evaluations));
                }
                addPos++;
            } else {
                try {
                    eventMoreList.add(addPos, new EventMoreDetail(getMessage(getContext(), "APP_Eval_Comp"), "EVENT_EVAL", R.drawable.ic_event_registered));
                } catch (IndexOutOfBoundsException e) {
                    eventMoreList.add(new EventMoreDetail(getMessage(getContext(), "APP_Eval_Comp"), "EVENT_EVAL", R.drawable.ic_event_registered));
                }
                addPos++;
            }
        } else if (CommonFunctions.HasValue(eventInfo.EVENT_EVAL_URL)) {
            try {
                eventMoreList.add(addPos, new EventMoreDetail(getMessage(getContext(), "APP_Event_Eval"), "EVENT_EVAL", R.drawable.ic_evaluations));
            } catch (IndexOutOfBoundsException e) {
                eventMoreList.add(new EventMoreDetail(getMessage(getContext(), "APP_Event_Eval"), "EVENT_EVAL", R.drawable.ic_evaluations));
            }
            addPos++;
        }

        // Tracks appear here only when the home screen says they belong in this menu.
        if (getHomeInstance().isTracksInMore()) {
            eventMoreList.add(addPos,(new EventMoreDetail(getMessage(getContext(), "APP_Tracks"), "TRACKS", R.drawable.ic_tracks)));
            addPos++;
        }

        if (new EventSponsorDB(getContext()).GetCount() > 0) {
            eventMoreList.add(addPos, new EventMoreDetail(getMessage(getContext(), "APP_Sponsor"), "EVENT_SPONSORS", R.drawable.event_sponsors));
            addPos++;
        }
        // Email notes is added in every case, as the last fixed tile.
        eventMoreList.add(addPos, new EventMoreDetail(getMessage(getContext(), "emailNotes"), "EMAILNOTES", R.drawable.ic_email_border));
        addPos++;
        if (eventMoreList.size() > 0) {
            // Example: 14 tiles with PAGE_SIZE 6 gives 14 / 6 = 2.33, rounded up to 3 pages.
            double d = (double) eventMoreList.size() / (double) (PAGE_SIZE);
            double count = Math.ceil(d);
            Numoftabs = (int) count;
            infoPage = 0;
            for (int i = 0; i < Numoftabs; i++) {
                listType.add("OTHER");
            }
            // A new adapter is made on every rebuild, over the same eventMoreList and listType
            // objects.
            dashboardViewPagerAdapter = new DashboardViewPagerAdapter(getChildFragmentManager(),
                    Numoftabs, listType, eventMoreList);
            view_pager.setAdapter(dashboardViewPagerAdapter);
            dashboardViewPagerAdapter.notifyDataSetChanged();
            view_pager.setSaveFromParentEnabled(false);
            // ViewPager raises a limit below 1 to its default of 1, so one page on each side stays
            // loaded.
            view_pager.setOffscreenPageLimit(0);

            // With one page the dots are hidden.
            if (dashboardViewPagerAdapter.getCount() <= 1)
                tabLayout.setVisibility(View.GONE);
            else
                tabLayout.setVisibility(View.VISIBLE);
            // Selecting any page puts the dashboard title back in the header.
            view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    Header = getMessage(getContext(), "APP_Dashboard");
                    setHeader(Header);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            // Message shown when there are no tiles, bold and 5 sp larger than the normal font
            // size for phone or tablet.
            TextView txtMessage = CommonFunctions.getCoustomTextviewbold(getContext());
            int FontSize = (isTablet) ? Constants.TabletFontSize : Constants.FontSize;
            FontSize = FontSize + 5;
            txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
            txtMessage.setLayoutParams(Titleparam);
            txtMessage.setGravity(Gravity.CENTER);
            txtMessage.setText(getMessage(getContext(), "noRecord"));
            llContentMain.addView(txtMessage);
        }
        // Ads are restarted after each rebuild.
        StartAds();
    }

    /**
     * Posts a GetEventMore request to the GetData service for the current event, keyed by the
     * event code plus "EventMoreList", with startDrawing handling the reply.
     */
    private void ExecuteEvent() {
        WSResponce WS = new WSResponce(getContext());
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", GetEventCode() + "EventMoreList", startDrawing, WSResponce.METHOD_POST);
        String param = CommonFunctions.getEventMoreReqParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetEventMore), "", param);
        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        WS.AddRequest(wsreq);
        WS.Start();
    }

    /**
     * Builds the tiles from the web response rather than the database: parsed and sorted tiles,
     * with Information at 0, Speakers at 1 when tracks are in this menu, then Sponsors at 2 or 1
     * when there are sponsors.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {

        public void run() {
            if (eventMoreList != null)
                eventMoreList.clear();
            if (CommonFunctions.HasValue(Response)) {
                EventMoreParser eventEventMoreParser = new EventMoreParser(Response, getContext());
                // The parser's list replaces the field, so the cleared list is dropped when a
                // response is present.
                eventMoreList = eventEventMoreParser.GetList();
                Comparator comperator = new Comparator() {
                    public int compare(Object emp1, Object emp2) {
                        int cmp = ((EventMoreDetail) emp1).SortOrder - ((EventMoreDetail) emp2).SortOrder;
                        return cmp;
                    }
                };
                Collections.sort(eventMoreList, comperator);
            }
            eventMoreList.add(0, new EventMoreDetail(getMessage(getContext(), "APP_Information"), "INFORMATION", R.drawable.event_info));
            if (getHomeInstance().isTracksInMore()) {
                eventMoreList.add(1, new EventMoreDetail(getMessage(getContext(), "APP_Speakers"), "SPEAKERS", R.drawable.speak_icon));
            }

            if (new EventSponsorDB(getContext()).GetCount() > 0)
                eventMoreList.add(getHomeInstance().isTracksInMore() ? 2 : 1, new EventMoreDetail(getMessage(getContext(), "APP_Sponsor"), "EVENT_SPONSORS", R.drawable.event_sponsors));
            // A local layout for the no-record message, hiding the inherited Titleparam.
            LinearLayout.LayoutParams Titleparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            if (eventMoreList.size() > 0) {
                double d = (double) eventMoreList.size() / (double) (PAGE_SIZE);
                double count = Math.ceil(d);
                // One more page than tiles need: 7 tiles with PAGE_SIZE 6 make 2 + 1 = 3 pages.
                count = count + 1;
                Numoftabs = (int) count;
                for (int i = 0; i < Numoftabs; i++) {
                    listType.add("OTHER");
                }
                dashboardViewPagerAdapter = new DashboardViewPagerAdapter(getChildFragmentManager(),
                        Numoftabs, listType, eventMoreList);
                view_pager.setAdapter(dashboardViewPagerAdapter);
                view_pager.setSaveFromParentEnabled(false);
                view_pager.setOffscreenPageLimit(0);
                if (dashboardViewPagerAdapter.getCount() <= 1)
                    tabLayout.setVisibility(View.GONE);
                else
                    tabLayout.setVisibility(View.VISIBLE);
                view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        Header = getMessage(getContext(), "APP_Dashboard");
                        setHeader(Header);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

            } else {
                TextView txtMessage = CommonFunctions.getCoustomTextviewbold(getContext());
                int FontSize = (isTablet) ? Constants.TabletFontSize : Constants.FontSize;
                FontSize = FontSize + 5;
                txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
                txtMessage.setLayoutParams(Titleparam);
                txtMessage.setGravity(Gravity.CENTER);
                txtMessage.setText(getMessage(getContext(), "noRecord"));
                llContentMain.addView(txtMessage);
            }
            StartAds();

        }
    };

    /**
     * After the base class has run, rebuilds the dashboard.
     */
    @Override
    public void goNxt() {
        super.goNxt();
        // A download that ends after the dashboard was left has no pager (nor child fragment
        // manager) to fill.
        if (getActivity() != null)
            performOncreate();

    }

    /**
     * Resets the header to the More title, restarts ads and resets the home buttons unless a
     * detail is open; it returns false in every case.
     */
    @Override
    public boolean performBack() {
        map = null;
        boolean Success = false;
        if (!inDetail()) {
            Header = getMessage(getContext(), "APP_More");
            setHeader(Header);
            StartAds();
            getHomeInstance().ResetButtonExceptMenu();
            // The menu button comes back only on a tablet in module 3, or on any device in module
            // 30.
            if ((isTablet && (HomeScreen.CurrentModule == 3)) || HomeScreen.CurrentModule == 30) {
                ShowMenuButton();
            }

            toggleEventButtons();
        }

        return Success;
    }

    /**
     * Drawing the dashboard always goes through rebindData, both from the image handler and from
     * goNxt.
     */
    @Override
    public void performOncreate() {

        rebindData();
    }

    /**
     * On tablets the back button and the detail pane are shown as well after the detail fragment
     * has loaded.
     */
    @Override
    public void LoadDetailFragment(MainFragment f) {
        super.LoadDetailFragment(f);
        if (isTablet) {
            ShowBackButtonInTablet();
            ShowDetail();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("resultCodeEvent", resultCode + "");
        // A successful login or logout rebuilds the tiles, since the badge tile depends on the
        // signed in user.
        if ((requestCode == Constants.Login || requestCode == Constants.Logout))
            if (resultCode == Activity.RESULT_OK)
                rebindData();
        // Every result is also passed to the page now shown, whichever request it answers.
        if (view_pager.getAdapter() != null) {
            Fragment fm = ((DashboardViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
            if (fm instanceof DashboardPageFragment) {
                fm.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
