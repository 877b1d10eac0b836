/*
 * Fragment that shows a group's feed inside the home screen's tab stack, as a ViewPager with a
 * posts tab and, for non-public groups, a members tab labelled for participants when the
 * HigherLogic licence is on. newInstance stores the page ID, community key, title and public flag
 * as arguments; onCreateView reads them to build the tab titles and the GroupFeedViewPagerAdapter.
 * The fragment also drives the home screen's search bar and new-post button, which showPostIcon
 * shows only while the current page is a FeedListFragment. Tab-stack callbacks hide or restore
 * that button as the fragment is covered or returned to. Back presses, new-post results and
 * back-navigation notices are forwarded to whichever pager fragment is current.
 */
package com.fenvario.mobile.Connect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvario.mobile.Adapter.GroupFeedViewPagerAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Events.FeedListFragment;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.R;
import com.fenvario.mobile.SlidingTabControl.SlidingTabLayout;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.EventMoreDetail;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.MapMarker;

import java.util.ArrayList;
import java.util.List;

public class GroupFeedFragment extends BaseEventDetailFragment {
    private LayoutInflater inflater;
    private List<EventMoreDetail> eventMoreList = new ArrayList<EventMoreDetail>();
    private boolean inEventMoreDetail = false;
    private ViewPager view_pager;
    private GroupFeedViewPagerAdapter adapter;
    /**
     * Tab count passed to the adapter; onCreateView sets it to 1 for public groups and 2
     * otherwise.
     */
    private int Numboftabs = 2;
    /**
     * Selects event behaviour: the event brand colour for the tab indicator and a
     * FEED_PAGE_ALLOWED check before posting.
     */
    private boolean FromEvent = false;
    private String PAGE_ID;
    private String JoinUrl;
    private String COMMUNITY_KEY;
    private String TITLE;
    private NewEventInfo eventInfo;
    private SlidingTabLayout tabs;
    private CharSequence Titles[];
    private int indicatorColor;
    private LinearLayout llContentMain;
    private MapMarker map;
    private View viewFifty;
    private LinearLayout LLSearch;
    private EditText et_search;
    private ImageView imgClose;
    private ImageView imgNewPost;
    private String strHeader;
    /**
     * Request code for CreateFeedPostActivity; onActivityResult forwards only this code to the
     * feed tab.
     */
    private final int REQUEST_CODE_NEW_POST=101;
    private boolean isPublic=false;
    /**
     * Cached from isHigherLogicLicenced(); it picks the members-tab label and is passed to the
     * adapter.
     */
    private boolean isHigherLogic=false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Sets inherited base-class fields: the event image colour, and no 50/50 list-detail
        // split.
        ImageColor = Constants.EventImagecolor;
        is5050View = false;
    }

    /**
     * An instance method that fills this fragment's own arguments and returns it, so it must run
     * before the fragment is added; onCreateView reads the four keys back.
     */
    public GroupFeedFragment newInstance(String PAGE_ID, boolean isPublic, String TITLE, String COMMUNITY_KEY) {

        Bundle bundle = new Bundle();
        bundle.putString("PAGE_ID", PAGE_ID);
        bundle.putString("COMMUNITY_KEY", COMMUNITY_KEY);
        bundle.putString("TITLE", TITLE);
        bundle.putBoolean("isPublic",isPublic);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Clears the inherited LastID each time the view is rebuilt.
        LastID = "";

        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.event_feed_fragment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Without arguments PAGE_ID, COMMUNITY_KEY and TITLE stay null and isPublic stays false,
        // which gives the two-tab layout.
        if (getArguments() != null) {
            PAGE_ID = getArguments().getString("PAGE_ID");
            COMMUNITY_KEY = getArguments().getString("COMMUNITY_KEY");
            TITLE = getArguments().getString("TITLE");
            isPublic=getArguments().getBoolean("isPublic");
        }

        // Turns off the shared showAdds preference while this screen is built.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        ChangeFontSize = false;
        // Runs after the arguments are read because the header text is TITLE.
        SetDefaultHeader();
        eventInfo = getEventInfo();
        isHigherLogic=isHigherLogicLicenced();
        // Public group: one "APP_Post_Tab" title, and the tab strip is hidden further down.
        // Private group: a posts tab plus "APP_Participants" or "APP_Group_Members", depending on
        // isHigherLogic.
        if(isPublic){
            Numboftabs=1;
            Titles = new CharSequence[]{getMessage(getContext(), "APP_Post_Tab")};
        }else {
            Numboftabs = 2;
            Titles = new CharSequence[]{getMessage(getContext(), "APP_Post_Tab"), isHigherLogic?getMessage((FragmentActivity) getContext(), "APP_Participants"):getMessage((FragmentActivity) getContext(), "APP_Group_Members")};
        }

        // The search bar, close icon and new-post button live in the host activity's layout, not
        // in this fragment's view, so every visibility change here affects the shared home screen.
        LLSearch = (LinearLayout) getHomeInstance().findViewById(R.id.LLSearch);
        viewFifty = getHomeInstance().findViewById(R.id.viewFifty);
        et_search = (EditText) LLSearch.findViewById(R.id.et_search);
        imgClose = (ImageView) LLSearch.findViewById(R.id.imgClose);

        imgNewPost = (ImageView) getHomeInstance().findViewById(R.id.imgNewPost);
        // Tints the plus icon white through GetDrawable before showing the button.
        imgNewPost.setImageDrawable(GetDrawable(R.drawable.ic_plus, Color.parseColor("#FFFFFF")));
        imgNewPost.setVisibility(View.VISIBLE);
        imgNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting is allowed when the fragment is not in event mode, or when it is and the
                // event allows feed pages; otherwise an "APP_Feed_Access" alert is shown.
                if( (FromEvent&&eventInfo.FEED_PAGE_ALLOWED) || !FromEvent){
                    Intent intentPost=new Intent(getContext(),CreateFeedPostActivity.class);
                    intentPost.putExtra("PAGE_ID",PAGE_ID);
                    // Started for a result so the new post comes back through onActivityResult to
                    // the feed tab.
                    startActivityForResult(intentPost,REQUEST_CODE_NEW_POST);
                }else{
                    String message = getMessage(getContext(),"APP_Feed_Access");
                    ShowAlert(message);
                }

            }
        });


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the close icon again.
                et_search.setText("");
                GroupFeedViewPagerAdapter pa = (GroupFeedViewPagerAdapter) view_pager.getAdapter();
                int currentTab = view_pager.getCurrentItem();
                Object obj = pa.getFragment(currentTab);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The close icon appears when the text reaches one character and hides when it is
                // empty; longer lengths leave it as it is.
                if (s.toString().length() == 1) {
                    imgClose.setVisibility(View.VISIBLE);
                } else if (s.toString().length() == 0) {
                    imgClose.setVisibility(View.GONE);
                }
                GroupFeedViewPagerAdapter pa = (GroupFeedViewPagerAdapter) view_pager.getAdapter();
                int currentTab = view_pager.getCurrentItem();
                Object obj = pa.getFragment(currentTab);
                if (s.toString().length() > 3) {

                }

            }
        });
        // On tablets the detail pane is hidden and the list pane takes the full width.
        if (isTablet) {
            is5050View = false;
            HomeScreen.LLTabDetail.setVisibility(View.GONE);
            getHomeInstance().ResetListDetailWidth();
            HomeScreen.LLTabList.setVisibility(View.VISIBLE);
        }

        // Titles and Numboftabs are set together above, so the adapter gets a title for every
        // page.
        adapter = new GroupFeedViewPagerAdapter(getChildFragmentManager(), Titles, Numboftabs, FromEvent,PAGE_ID, TITLE, isHigherLogic,COMMUNITY_KEY);

        view_pager = (ViewPager) v.findViewById(R.id.view_pager);
        view_pager.setAdapter(adapter);
        // The pager's state is not saved or restored as part of the parent's view hierarchy.
        view_pager.setSaveFromParentEnabled(false);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the new-post button in step with the page: shown on the feed, hidden on
                // the members list.
                showPostIcon();


            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        if(CommonFunctions.HasValue(GetEventCode())){
            CommonFunctions.getEventGradient();
        }else{
            CommonFunctions.getAppGradient();
        }
        tabs = (SlidingTabLayout) v.findViewById(R.id.tabs);
        tabs.setBackgroundResource(R.drawable.session_button);
        tabs.setDistributeEvenly(true);
        indicatorColor = getResources().getColor(android.R.color.white);


        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {

                // Every tab gets the same indicator colour, the event brand colour in event mode
                // and the app brand colour otherwise.
                return FromEvent ? Constants.Eventbrandcolor : Constants.brandcolor;
            }
        });
        // Bound after the adapter is set, so the strip builds its tabs from the adapter's titles.
        tabs.setViewPager(view_pager);

        // A single tab needs no strip, so a public group shows only the feed.
        if (Numboftabs == 1) {
            tabs.setVisibility(View.GONE);
        } else {
            tabs.setVisibility(View.VISIBLE);
        }

        return v;
    }


    /**
     * Copies TITLE into the inherited Header and shows it.
     */
    void SetDefaultHeader() {
        Header = TITLE;
        setHeader(Header);
    }
    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // An empty current tab name makes the home screen show its menu button.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")) {
            getHomeInstance().ShowMenuButton();
        }
        // The post button is managed only while this fragment is on top of the tab stack;
        // otherwise it is hidden.
        if (getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof GroupFeedFragment) {
            showSearchHeader();
        } else {
            hideSearchHeader();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if (getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof GroupFeedFragment) {
            showSearchHeader();
        } else {
            hideSearchHeader();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showSearchHeader() {
        showPostIcon();
    }

    /**
     * If the adapter has not yet created the current page's fragment, the button keeps its
     * visibility unchanged.
     */
    private void showPostIcon(){
        GroupFeedViewPagerAdapter pa = (GroupFeedViewPagerAdapter) view_pager.getAdapter();
        int currentTab = view_pager.getCurrentItem();
        Fragment fm = pa.getFragment(currentTab);
        if(fm!=null) {
            if (fm instanceof FeedListFragment) {
                imgNewPost.setVisibility(View.VISIBLE);
            }else{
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
        // Only a return through back navigation resets LastID, the buttons, the tablet layout and
        // the header, then notifies the current child of the same reason.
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
            GroupFeedViewPagerAdapter pa = (GroupFeedViewPagerAdapter) view_pager.getAdapter();
            int currentTab = view_pager.getCurrentItem();
            Fragment fm = pa.getFragment(currentTab);
            if (fm instanceof FeedListFragment) {
                ((FeedListFragment) fm).onTabFragmentPresented(presentReason);
            }else if(fm instanceof GroupMemberListFragment){
                ((GroupMemberListFragment) fm).onTabFragmentPresented(presentReason);
            }else if(fm instanceof HLGroupMemberListFragment){
                ((HLGroupMemberListFragment)fm).onTabFragmentPresented(presentReason);

            }
        }

    }

    @Override
    public void onTabFragmentDismissed(TabStacker.DismissReason dismissReason) {
        super.onTabFragmentDismissed(dismissReason);
        // When another fragment is pushed over this one, the shared post button is hidden and the
        // normal header is restored.
        if (dismissReason == TabStacker.DismissReason.OVERLAPPED) {

            hideSearchHeader();
            showHeader();


        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list container is looked up before performOncreate runs and before the base class
        // handles the new view.
        llContentMain = (LinearLayout) getView().findViewById(R.id.LLItemLists);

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
        // A feed tab decides the back press itself and its answer is returned; any other tab falls
        // back to the base behaviour.
        GroupFeedViewPagerAdapter pa = (GroupFeedViewPagerAdapter) view_pager.getAdapter();
        int currentTab = view_pager.getCurrentItem();
        Fragment fm = pa.getFragment(currentTab);
        if (fm instanceof FeedListFragment) {
            return ((FeedListFragment) fm).performBack();
        }else{
            return super.performBack();
        }

    }

    @Override
    public void performOncreate() {

    }


    @Override
    public void LoadDetailFragment(MainFragment f) {
        super.LoadDetailFragment(f);
        // On tablets, loading a detail fragment also shows the back button and the detail pane.
        if (isTablet) {
            ShowBackButtonInTablet();
            ShowDetail();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are not passed anywhere, and a new-post result reaches the pager
        // only when the feed tab is current.
        if (requestCode == REQUEST_CODE_NEW_POST) {
            GroupFeedViewPagerAdapter pa = (GroupFeedViewPagerAdapter) view_pager.getAdapter();
            int currentTab = view_pager.getCurrentItem();
            Fragment fragment = pa.getFragment(currentTab);
            if(fragment instanceof FeedListFragment) {
                fragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public Drawable GetDrawable(int Recource, int brandcolor) {
        final Drawable mDrawable;
        // From API 21 the drawable is resolved against the context theme; SRC_IN then repaints its
        // opaque pixels in the given colour and keeps their alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDrawable = getResources().getDrawable(Recource, getContext().getTheme());
        } else {
            mDrawable = getResources().getDrawable(Recource);
        }
        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }

}
