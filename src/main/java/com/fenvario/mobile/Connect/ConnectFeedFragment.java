package com.fenvario.mobile.Connect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvario.mobile.Adapter.ConnectViewPagerAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.Events.FeedListFragment;
import com.fenvario.mobile.Events.RequestListFragment;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.R;
import com.fenvario.mobile.SlidingTabControl.SlidingTabLayout;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.EventMoreDetail;
import com.fenvario.mobile.bean.FeedInfo;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.MapMarker;

import java.util.ArrayList;
import java.util.List;

public class ConnectFeedFragment extends BaseEventDetailFragment {
    private LinearLayout llContentMain;
    private MapMarker map;
    public static FeedInfo selectedFeedInfo;
    public static UserInfo selectedUserInfo;
    public static boolean WSCalled = false, CONNECT_WS_CALLING = false;
    public ViewPager view_pager;
    private LayoutInflater inflater;
    private String strHeader, JoinUrl;
    private NewEventInfo eventInfo;
    private ConnectViewPagerAdapter adapter;
    private List<EventMoreDetail> eventMoreList = new ArrayList<EventMoreDetail>();
    private boolean inEventMoreDetail = false;
    private int Numboftabs = 4;
    private View viewFifty;
    private ImageView imgClose, imgNewPost;
    private EditText et_search;
    private LinearLayout LLSearch;
    private SlidingTabLayout tabs;
    private CharSequence Titles[];
    public static final String CURRENT_PAGE = "CURRENT_PAGE";
    private boolean FromEvent = false;
    private boolean isHigherLogic = false;
    public static final int REQUEST_CODE_NEW_POST = 101;

    // Handles the "+" header icon: opens a new feed post or a new message depending on its tag
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == imgNewPost) {
                String POST_TAG = view.getTag().toString();
                if (POST_TAG.equalsIgnoreCase("FEED")) {
                    if (FromEvent && eventInfo.FEED_PAGE_ALLOWED) {
                        Intent intentPost = new Intent(getContext(), CreateFeedPostActivity.class);
                        intentPost.putExtra("PAGE_ID", eventInfo.FEED_PAGE_ID);
                        startActivityForResult(intentPost, REQUEST_CODE_NEW_POST);
                    } else {
                        String message = getMessage(getContext(), "APP_Feed_Access");
                        ShowAlert(message);
                    }
                } else if (POST_TAG.equalsIgnoreCase("MESSAGE")) {
                    Intent intentRL = new Intent(getContext(), HLReplyMessage.class);
                    startActivity(intentRL);
                }
            }
        }
    };

    @Override
    public void onCreate( Bundle icicle) {
        super.onCreate(icicle);
        ImageColor = Constants.EventImagecolor;
        is5050View = false;

    }

    public ConnectFeedFragment newInstance(boolean FromEvent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromEvent", FromEvent);
        bundle.putString("USERID","");
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        LastID = "";
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(
                R.layout.event_feed_fragment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (getArguments() != null) {
            FromEvent = getArguments().getBoolean("FromEvent");
        }
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        ChangeFontSize = false;
        SetDefaultHeader();

        if (!CommonFunctions.HasValue(GetEventCode())) {
            isHigherLogic = isHigherLogicLicenced();
        }

        if (FromEvent) {
            eventInfo = getEventInfo();
            Titles = new CharSequence[]{getMessage(getContext(), "APP_Feeds"), getMessage(getContext(), "APP_Attendees"), getMessage(getContext(), "APP_Messages"), getMessage(getContext(), "APP_Request")};
        } else
            Titles = new CharSequence[]{getMessage(getContext(), "APP_Groups"), getMessage(getContext(), "APP_Tab_MyContacts"), getMessage(getContext(), "APP_Messages"), getMessage(getContext(), "APP_Request")};

        LLSearch = (LinearLayout) getHomeInstance().findViewById(R.id.LLSearch);
        viewFifty = getHomeInstance().findViewById(R.id.viewFifty);
        viewFifty.setVisibility(View.GONE);
        et_search = (EditText) LLSearch.findViewById(R.id.et_search);
        imgClose = (ImageView) LLSearch.findViewById(R.id.imgClose);
        imgNewPost = (ImageView) getHomeInstance().findViewById(R.id.imgNewPost);
        imgNewPost.setImageDrawable(GetDrawable(R.drawable.ic_plus, Color.parseColor("#FFFFFF")));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText("");
                Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
                if (fm instanceof ConnectListFragment)
                    ((ConnectListFragment) fm).executeSearch("");
                else if (fm instanceof MessageListFragment)
                    ((MessageListFragment) fm).executeSearch("");
                else if (fm instanceof RequestListFragment)
                    ((RequestListFragment) fm).executeSearch("");
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 1)
                    imgClose.setVisibility(View.VISIBLE);
                else if (editable.toString().length() == 0)
                    imgClose.setVisibility(View.GONE);
                Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
                if (editable.toString().length() > 3) {
                    if (fm instanceof ConnectListFragment)
                        ((ConnectListFragment) fm).executeSearch(editable.toString());
                    else if (fm instanceof MessageListFragment)
                        ((MessageListFragment) fm).executeSearch(editable.toString());
                    else if (fm instanceof RequestListFragment)
                        ((RequestListFragment) fm).executeSearch(editable.toString());
                } else {
                    if (fm instanceof ConnectListFragment)
                        ((ConnectListFragment) fm).executeSearch("");
                    else if (fm instanceof MessageListFragment)
                        ((MessageListFragment) fm).executeSearch("");
                    else if (fm instanceof RequestListFragment)
                        ((RequestListFragment) fm).executeSearch("");
                }
            }
        });

        if (isTablet) {
            is5050View = false;
            HomeScreen.LLTabDetail.setVisibility(View.GONE);
            getHomeInstance().ResetListDetailWidth();
            HomeScreen.LLTabList.setVisibility(View.VISIBLE);
        }

        adapter = new ConnectViewPagerAdapter(getContext().getSupportFragmentManager(), Titles, Numboftabs, FromEvent, isHigherLogic);
        view_pager = (ViewPager) v.findViewById(R.id.view_pager);
        view_pager.setAdapter(adapter);
        view_pager.setSaveFromParentEnabled(false);
        if (FromEvent) {
            int currentPage = AppSharedPref.getInt(CURRENT_PAGE, 0);
            view_pager.setCurrentItem(currentPage);
            new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(AppSharedPref.getInt(CURRENT_PAGE, 0));
                    if (fm != null) {
                        refreshFragment(fm);
                    }
                }
            }.sendEmptyMessageDelayed(0,300);
        }
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppSharedPref.putInt(CURRENT_PAGE, position);
                Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(position);
                refreshFragment(fm);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (CommonFunctions.HasValue(GetEventCode())) {
            CommonFunctions.getEventGradient();
        } else
            CommonFunctions.getAppGradient();

        tabs = (SlidingTabLayout) v.findViewById(R.id.tabs);
        tabs.setBackgroundResource(R.drawable.session_button);
        // Needed to make the Tabs evenly Distributed across the layout of the Tabs
        tabs.setDistributeEvenly(true);
        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return FromEvent ? Constants.Eventbrandcolor : Constants.brandcolor;
            }
        });
        tabs.setViewPager(view_pager);
        if (Numboftabs == 1)
            tabs.setVisibility(View.GONE);
        else
            tabs.setVisibility(View.VISIBLE);

        return v;
    }

    private void refreshFragment(Fragment fm) {
        if (fm instanceof GroupListFragment) {
            ((GroupListFragment) fm).PerformLoginLogout();
        } else if (fm instanceof ConnectListFragment) {
            if (!CONNECT_WS_CALLING && CommonFunctions.HasValue(GetUserID()))
                ((ConnectListFragment) fm).callConnectWS(!WSCalled, false);
            ((ConnectListFragment) fm).PerformLoginLogout();
        } else if (fm instanceof MessageListFragment) {
            if (!CONNECT_WS_CALLING && CommonFunctions.HasValue(GetUserID()))
                ((MessageListFragment) fm).callConnectWS(!WSCalled, false);
            ((MessageListFragment) fm).PerformLoginLogout();
        } else if (fm instanceof RequestListFragment) {
            if (!CONNECT_WS_CALLING && CommonFunctions.HasValue(GetUserID()))
                ((RequestListFragment) fm).callConnectWS(!WSCalled, false);
            if (getHomeInstance() != null) {
                getHomeInstance().showAlertCount();
            }
            ((RequestListFragment) fm).updateReadStatus();
            ((RequestListFragment) fm).PerformLoginLogout();
        } else if (fm instanceof HLRequestListFragment) {
            ((HLRequestListFragment) fm).PerformLoginLogout();
        } else if (fm instanceof FeedListFragment) {
            ((FeedListFragment) fm).PerformLoginLogout();
        }
        showPostIcon();
    }

    public void updateCount() {
        RequestsDB rdb = new RequestsDB(getContext());
        int count = -1;
        if (FromEvent)
            count = rdb.GetRequestCount(GetEventCode());
        else if (isHigherLogic) {
            String strReqCount = AppSharedPref.getHlRequestCount();
            if (CommonFunctions.HasValue(strReqCount))
                count = Integer.parseInt(strReqCount);
        } else
            count = rdb.GetRequestCount();
        rdb.close();
        tabs.updateCount(getMessage(getContext(), "APP_Request"), count);

        MessagesDB mdb = new MessagesDB(getContext());
        count = -1;
        if (FromEvent)
            count = mdb.GetNewMessageCount(GetEventCode());
        else if (isHigherLogic) {
            String strUnreadCount = AppSharedPref.getHLUnReadMessageCount();
            if (CommonFunctions.HasValue(strUnreadCount))
                count = Integer.parseInt(strUnreadCount);
        } else
            count = mdb.GetNewMessageCount();
        mdb.close();
        tabs.updateCount(getMessage(getContext(), "APP_Messages"), count);
    }

    void SetDefaultHeader() {
        if (FromEvent) {

            Header = getMessage(getContext(), "APP_Connections");
        } else {
            MainMenuDB mdb = new MainMenuDB(getContext());
            Header = CommonFunctions.HasValue(mdb.FetchName("CONNECT")) ? mdb.FetchName("CONNECT") : "Connect";
            if (!isEventConnectVisible() && FromEvent)
                Header = getMessage(getContext(), "APP_Attendees");
            mdb.close();
        }
        setHeader(Header);
    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("") || (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("Group") && getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof ConnectFeedFragment))
            getHomeInstance().ShowMenuButton();
        else {
            if (isTablet) {
                getHomeInstance().ShowBackButton();
            }
        }

        if (getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof ConnectFeedFragment)
            showSearchHeader();
        else
            hideSearchHeader();

        updateCount();
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof ConnectFeedFragment)
            showSearchHeader();
        else
            hideSearchHeader();
    }

    @Override
    public void onStop() {
        super.onStop();
        hideSearchHeader();
    }

    public void showSearchHeader() {
        showPostIcon();

    }

    private void showPostIcon() {
        Fragment fm = getHomeInstance().mTabStacker.getCurrentTopFragment();
        if (fm instanceof ConnectFeedFragment)
            fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
        if (fm != null) {
            if (CommonFunctions.HasValue(GetUserID()) && fm instanceof FeedListFragment && eventInfo.FEED_PAGE_ALLOWED) {
                imgNewPost.setVisibility(View.VISIBLE);
                imgNewPost.setTag("FEED");
                imgNewPost.setOnClickListener(clickListener);
            } else if (fm instanceof HLConnectOptions) {
                imgNewPost.setVisibility(View.VISIBLE);
                imgNewPost.setTag("MESSAGE");
                imgNewPost.setOnClickListener(clickListener);
            } else {
                imgNewPost.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hideSearchHeader() {
        imgNewPost.setVisibility(View.GONE);
    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        if (presentReason == TabStacker.PresentReason.BACK) {
            LastID = "";
            toggleEventButtons();
            if (isTablet) {
                is5050View = false;
                HomeScreen.LLTabDetail.setVisibility(View.GONE);
                getHomeInstance().ResetListDetailWidth();
                HomeScreen.LLTabList.setVisibility(View.VISIBLE);
            }
            showSearchHeader();
            SetDefaultHeader();

            Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
            if (fm instanceof MessageListFragment){
                ((MessageListFragment)fm).onTabFragmentPresented(presentReason);
            }
            else if (fm instanceof ConnectListFragment){
                ((ConnectListFragment)fm).onTabFragmentPresented(presentReason);
            }
            else if(fm instanceof FeedListFragment){
                ((FeedListFragment)fm).onTabFragmentPresented(presentReason);
            }
            else if(fm instanceof GroupListFragment){
                ((GroupListFragment)fm).onTabFragmentPresented(presentReason);
            }
        }
    }

    @Override
    public void onTabFragmentDismissed(TabStacker.DismissReason dismissReason) {
        super.onTabFragmentDismissed(dismissReason);
        if (dismissReason == TabStacker.DismissReason.OVERLAPPED) {
            hideSearchHeader();
            showHeader();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        llContentMain = (LinearLayout) getView().findViewById(
                R.id.LLItemLists);
        performOncreate();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void goNxt() {
        super.goNxt();
        performOncreate();
    }

    @Override
    public boolean performBack() {
        map = null;
        boolean Success = false;
        AppSharedPref.putInt(CURRENT_PAGE, 0);
        FeedListFragment.SearchFeed = "";
        ConnectListFragment.Search = "";
        MessageListFragment.Search = "";
        GroupListFragment.Search = "";
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("Group")) {
            if (!inDetail()) {
                SetDefaultHeader();
                StartAds();
                getHomeInstance().ResetButtonExceptMenu();
                if ((isTablet && HomeScreen.CurrentModule == 3) || HomeScreen.CurrentModule == 30) {
                    ShowMenuButton();
                }
                toggleEventButtons();
            } else {
                Success = super.performBack();
            }
        } else {
            getHomeInstance().findViewById(R.id.LLMoreButton).performClick();
            Success = true;
        }
        return Success;
    }

    @Override
    public void performOncreate() {
    }

    @Override
    public void PerformLogout() {
        if(isHigherLogic) {
            AppSharedPref.putString("HL_REQUEST_COUNT","");
            AppSharedPref.putString("HL_UNREAD_MESSAGE_COUNT","");
            updateCount();
            if (getHomeInstance() != null)
                getHomeInstance().showAlertCount();
        }
        Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
        if (fm instanceof GroupListFragment) {
            ((GroupListFragment) fm).PerformLogout();
        } else if (fm instanceof ConnectListFragment) {
            ((ConnectListFragment) fm).PerformLogout();
        } else if (fm instanceof MessageListFragment) {
            ((MessageListFragment) fm).PerformLogout();
        } else if (fm instanceof RequestListFragment) {
            ((RequestListFragment) fm).PerformLogout();
        } else if (fm instanceof HLConnectOptions) {
            ((HLConnectOptions) fm).PerformLogout();
        } else if (fm instanceof HLMessageListFragment) {
            ((HLMessageListFragment) fm).PerformLogout();
        } else if (fm instanceof HLRequestListFragment) {
            ((HLRequestListFragment) fm).PerformLogout();
        } else if (fm instanceof FeedListFragment) {
            ((FeedListFragment) fm).PerformLogout();
        }
    }

    @Override
    public void PerformLoginLogout() {
        Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
        if (fm instanceof GroupListFragment) {
            ((GroupListFragment) fm).PerformLoginLogout();
        } else if (fm instanceof ConnectListFragment) {
            ((ConnectListFragment) fm).PerformLoginLogout();
        }
    }

    @Override
    public void PerformLogin() {
        Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
        if (fm instanceof GroupListFragment) {
            ((GroupListFragment) fm).PerformLogin();
        } else if (fm instanceof ConnectListFragment) {
            ((ConnectListFragment) fm).PerformLogin();
        } else if (fm instanceof MessageListFragment) {
            ((MessageListFragment) fm).PerformLogin();
        } else if (fm instanceof RequestListFragment) {
            ((RequestListFragment) fm).PerformLogin();
        } else if (fm instanceof HLConnectOptions) {
            ((HLConnectOptions) fm).PerformLogin();
        } else if (fm instanceof HLMessageListFragment) {
            ((HLMessageListFragment) fm).PerformLogin();
        } else if (fm instanceof HLRequestListFragment) {
            ((HLRequestListFragment) fm).PerformLogin();
        }else if (fm instanceof FeedListFragment) {
            ((FeedListFragment) fm).PerformLogout();
        }
    }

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
        if (requestCode == REQUEST_CODE_NEW_POST) {
            Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
            if (fm instanceof FeedListFragment) {
                fm.onActivityResult(requestCode,resultCode,data);
            }
        } else if (requestCode == Constants.Login || requestCode == Constants.Logout) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPushNotificationReceive(String Type) {
        Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
        if (fm instanceof BaseConnectDetailFragment) {
            ((BaseConnectDetailFragment) fm).onPushNotificationReceive(Type);
        }
        super.onPushNotificationReceive(Type);
    }

    @Override
    public Drawable GetDrawable(int Recource, int brandcolor) {
        Drawable mDrawable;
        if (Build.VERSION.SDK_INT >= 21)
            mDrawable = getResources().getDrawable(Recource,getContext().getTheme());
        else
            mDrawable = getResources().getDrawable(
                    Recource);
        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }

    public Fragment getCurrentFragment(){

        Fragment fm = ((ConnectViewPagerAdapter) view_pager.getAdapter()).getFragment(view_pager.getCurrentItem());
        return fm;
    }
}
