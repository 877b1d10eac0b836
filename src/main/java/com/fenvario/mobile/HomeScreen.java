/*
 * Runs the app's main screen. It has a left drawer whose rows come from MainMenuDB and a content
 * area where one MainFragment at a time is pushed into the LLTabList container through TabStacker;
 * a second stacker drives the tablet detail pane. A drawer tap only records the chosen Item, and
 * the switch itself happens in performMenuclick, which calls SetFragment to build a fragment from
 * the item's module code. Event items instead fetch the event, pass through a splash activity and
 * enter an event mode, whose footer buttons map to position codes served by getfragment's cached
 * fragments. The fields CurrentModule, CurrentItem, mActivePosition, currentPos, MEETING and mf
 * carry this state between paths and must stay in step. Half a second after onCreate, onPost
 * queues background requests whose callbacks rebuild the menu or dashboard, while alert syncs and
 * push broadcasts keep the badge counts current.
 */
package com.fenvario.mobile;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.animation.AnimatorCompatHelper;
import android.support.v4.animation.AnimatorListenerCompat;
import android.support.v4.animation.AnimatorUpdateListenerCompat;
import android.support.v4.animation.ValueAnimatorCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.Adapter.MenuAdapter;
import com.fenvario.mobile.Connect.ConnectFeedFragment;
import com.fenvario.mobile.Databases.DashboardDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.MemberMessagesDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.Directory.NewMemDirectory;
import com.fenvario.mobile.Events.AttendeesActivity;
import com.fenvario.mobile.Events.EventDashboardFragment;
import com.fenvario.mobile.Events.EventInfoActivity;
import com.fenvario.mobile.Events.EventSessionActivity;
import com.fenvario.mobile.Events.EventSplashLoad;
import com.fenvario.mobile.Events.EventTrackActivity;
import com.fenvario.mobile.Events.ExhibitorsListActivity;
import com.fenvario.mobile.Events.NewEventsActivity;
import com.fenvario.mobile.Events.SpeakersListActivity;
import com.fenvario.mobile.Events.SponsorListActivity;
import com.fenvario.mobile.GameZone.GameList;
import com.fenvario.mobile.GameZone.PhotoGallery;
import com.fenvario.mobile.Help.HelpFragment;
import com.fenvario.mobile.Home.DashboardT1_New;
import com.fenvario.mobile.Home.DashboardT2;
import com.fenvario.mobile.Home.DashboardT5;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.LocatorModule.LocatorActivity;
import com.fenvario.mobile.Member.UserProfile;
import com.fenvario.mobile.MemberLocator.MemberLocator;
import com.fenvario.mobile.News.GetLocalNewsDetails;
import com.fenvario.mobile.ResourceLibrary.ResourceLibActivity;
import com.fenvario.mobile.SmartScan.LeadRetrievalListActivity;
import com.fenvario.mobile.SmartScan.QrCodeSS;
import com.fenvario.mobile.SmartScan.QrSessionList;
import com.fenvario.mobile.Social.DashboardSocialActivity;
import com.fenvario.mobile.TabStacker.FragmentInfo;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.HLRequestInfo;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.bean.OrganizationInfo;
import com.fenvario.mobile.bean.QRSessionList;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.jobs.JobsListFragment;
import com.fenvario.mobile.parser.HLRequestParser;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.AlarmReceiver;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.CustomViewFlipper;
import com.fenvario.mobile.utility.Item;
import com.fenvario.mobile.utility.MainFragment;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Hosts the drawer menu, the module fragments and the event footer. It also handles the adapter's
 * MenuListener callbacks and the footer button clicks through onClick.
 */
public class HomeScreen extends BaseActivity implements View.OnClickListener, MenuAdapter.MenuListener {
	/**
	 * Log tag used when the push-token lookup in registerInBackground throws.
	 */
	private final String TAG = HomeScreen.class.getSimpleName();

	/**
	 * Keys passed to isSpecificFooterVisible to decide which event footer buttons ShowEventDetail
	 * shows.
	 */
	private static final String DISPLAY_EXBS = "DISPLAY_EXBS";
	private static final String DISPLAY_SESSIONS = "DISPLAY_SESSIONS";
	private static final String DISPLAY_SPEAKERS = "DISPLAY_SPEAKERS";
	private static final String DISPLAY_TRACKS = "DISPLAY_TRACKS";

	/**
	 * Drawer rows in display order. ChangeMenu replaces the whole list from MainMenuDB and hands
	 * it to the adapter, so mActivePosition and any saved index refer to positions in the latest
	 * list.
	 */
	public List<Item> Menu = new ArrayList<Item>();

	/**
	 * isMenuOpen reports true for any value other than -1, and isHalfMenuOpen compares this value
	 * with Half.
	 */
	private int MenuSize = -1;
	private int X = 0, Y = 0;
	private int MenuPos = 0;
	/**
	 * Delay in milliseconds (30 seconds) that StartEventUpdateJob waits before runUpdate refreshes
	 * the open event fragment.
	 */
	private int UpdateInterval = 30000;
	private int ByDefaultTab = 0;
	/**
	 * Module code selected at launch. It is 1 when the HOME module is visible and the dashboard
	 * table has rows, and 4 otherwise. After recreation it comes from the saved "CurrentModule"
	 * key.
	 */
	private int DefaultModule = 1;
	/**
	 * Number of visible event footer buttons. ShowEventDetail resets it to 1 for the More button
	 * and ShowHideFooterItems adds one for each button shown. isSpeakerinMore and isTracksInMore
	 * treat a count of exactly 5 on phones as the point where a button moves into More.
	 */
	public int FooterCount = 0;

	private DrawerLayout drawerLayout;
	private final int Full = 0, Half = 1;
	/**
	 * exitApp arms the second-press exit in onBackPressed for 5 seconds. isPlayErrorShow limits
	 * the Play services dialog to one showing per activity instance.
	 */
	private boolean isAlertCountWSCalled = false, exitApp = false, isPlayErrorShow = false;
	/**
	 * isEventHiding makes onClick ignore footer taps once the event is left. isEventShowing blocks
	 * a nested ShowEventDetail while its own performClick calls run. performMenuClick forces
	 * performMenuclick to reload even when the module is unchanged. isLoginOpen stops
	 * PerformFragment from opening the login screen twice.
	 */
	private boolean isLoginOpen = false, isEventHiding = false, isEventShowing = false, performMenuClick = false;
	protected boolean StopAdd = false;
	private PopupWindow mWindow;
	private View Content;
	private ListView mList;

	public MenuAdapter mAdapter;
	private Handler eventhandler = new Handler();
	/**
	 * Filled from the launching intent in SetLeftMenu and passed to AlertActivity.newInstance when
	 * module 2 is first built. performMenuclick clears USERID.
	 */
	private String USERID = "", AlertType = "";
	private NewEventsActivity popup;
	/**
	 * Meeting code of the event menu item (module 30) being opened, or empty when none is open.
	 * isModuleAvailable and SelectModule compare module-30 rows' mURL against it, ignoring case,
	 * to tell several event rows apart.
	 */
	private String MEETING ="";

	private TextView LLTrackButton, txtConnectButton, LLSessButton, LLExhiButton, LLSpeakButton, LLMoreButton;
	private LinearLayout LLConnectButton;
	public CustomViewFlipper flipAdd;

	/**
	 * Bundle kept from onCreate until the first fragment restores from it through
	 * onViewStateRestored. It is then nulled so no later fragment reuses it.
	 */
	private Bundle SavedState = null;

	/**
	 * mTabStacker manages the list pane (LLTabList) and mTabStacker_Detail the tablet detail pane
	 * (LLTabDetail). Each keeps its own per-tab back stacks keyed by the TAB_ names.
	 */
	public TabStacker mTabStacker, mTabStacker_Detail;
	/**
	 * Static references to the two panes, re-read in ini and onResume so they point at this
	 * instance's views.
	 */
	public static LinearLayout LLTabDetail;
	public static ViewGroup LLTabList;

	/**
	 * SharedPreferences keys storing the last day a once-a-day action ran, checked with isNextDay
	 * and written with storeCurrentDay. goNxt suffixes the event key with the meeting code so each
	 * event is counted separately.
	 */
	public static final String SP_PROFILE = "profileDay";
	public static final String SP_APP_OPEN_DATE = "appOpenDate";
	public static final String SP_APP_EVENT_DATE = "appEventDate";

	/**
	 * Position code of the shown event fragment (19 to 37), or -1 outside event mode. getfragment
	 * returns a fragment only for the value already stored here, so callers assign it first.
	 */
	public int currentPos = -1;

	/**
	 * Cached event fragments, one per position code. getfragment creates each on first use, and
	 * ShowEventDetail and HideEventFooter null them all so the next visit builds fresh instances.
	 */
	public MainFragment events;
	private MainFragment info, session, track, speak, exhib, att, conn, more, game, photo, sponsor, smartscan, lead, sessionCheckIn;

	/**
	 * Menu item that performMenuclick loads. mf is the fragment currently shown in the list pane,
	 * and many methods dereference it without a null check.
	 */
	private Item CurrentItem;
	public MainFragment mf;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this activity through a static field so other classes can reach it.
		com.fenvario.mobile.utility.Constants.HomeInstance = this;

		// Tells UpdateUserDevice whether a user ID is stored, that is, whether someone is logged
		// in.
		UpdateUserDevice(CommonFunctions.HasValue(GetUserID()));

		updateColors();

		// ADJUST_NOTHING keeps the layout from resizing when the soft keyboard opens. Keyboard
		// changes still reach the fragment through onShowKeyboard and onHideKeyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		FacebookSdk.sdkInitialize(getApplicationContext());

		setContentView(R.layout.home);

		// Both stackers are created right after setContentView because their containers must
		// exist, and SetLeftMenu, which runs later in this method, already pushes fragments
		// through mTabStacker.
		mTabStacker = new TabStacker(getSupportFragmentManager(), R.id.LLTabList);
		mTabStacker_Detail = new TabStacker(getSupportFragmentManager(), R.id.LLTabDetail);

		if (findViewById(R.id.LLHeader) != null)
			findViewById(R.id.LLHeader).setBackgroundColor(Constants.brandcolor);

		setListenerForActionBarCustomView();

		ini();

		setHeader("");

		changeFontSize(this);

		// A fresh start clears the stored event code so no event is active. It then falls back
		// from module 1 to 4 when HOME is hidden or the dashboard table is empty. For example,
		// with HOME visible but no dashboard rows the result is 4.
		if (savedInstanceState == null) {
			AppSharedPref.putString("EventCode", "");

			DefaultModule = isModuleVisible("HOME") ? 1 : 4;

			DashboardDB ddb = new DashboardDB(HomeScreen.this);
			Cursor c = ddb.Fetch();
			if (c == null || c.getCount() <= 0)
				DefaultModule = 4;

			ddb.cursorDeactivate(c);
			ddb.close();
		} else {
			// After recreation the module and event position come back from the keys written in
			// onSaveInstanceState. SetLeftMenu uses a restored position other than -1 to reopen
			// the event.
			SavedState = savedInstanceState;
			DefaultModule = savedInstanceState.getInt("CurrentModule");
			currentPos = savedInstanceState.getInt("currentPos");
		}

		flipAdd = (CustomViewFlipper) findViewById(R.id.flipAdd);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		Content = findViewById(R.id.content);

		// The scrim is transparent and the content slides instead. Each slide event moves Content
		// by drawer width times offset, so a 300 px drawer half open shifts it 150 px.
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.draweropen, R.string.drawerclose) {

			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				float slideX = drawerView.getWidth() * slideOffset;
				Content.setTranslationX(slideX);
				// Calling performMenuclick on every slide event is what loads a newly tapped
				// drawer item, because the item click only stores CurrentItem and toggles the
				// drawer. The load fires on the first slide after CurrentItem's module differs
				// from CurrentModule.
				performMenuclick();

			}

		};

		drawerLayout.addDrawerListener(actionBarDrawerToggle);

		// Needs drawerLayout already assigned, because it sets the drawer background and selects
		// and loads the first module.
		SetLeftMenu();

		Content = findViewById(R.id.content);

		// Export the database and run onPost after a 500 ms delay
		new Handler().postDelayed(new java.lang.Runnable() {
			@Override
			public void run() {
				// The Handler is bound to the main looper, so the export and onPost run on the UI
				// thread once the first layout has had time to complete.
				CommonFunctions.exportDB(HomeScreen.this, "MEMBER_CONNECT");
				onPost();
			}
		}, 500);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		try {
			savedInstanceState.clear();
			savedInstanceState.putInt("CurrentModule", CurrentModule);
			savedInstanceState.putInt("currentPos", currentPos);
			mf.onSaveInstanceState(savedInstanceState);
			if (currentPos != -1)
				getfragment(currentPos).onSaveInstanceState(savedInstanceState);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			DefaultModule = isModuleVisible("HOME") ? 1 : 4;

			DashboardDB ddb = new DashboardDB(HomeScreen.this);
			Cursor c = ddb.Fetch();
			if (c == null || c.getCount() <= 0)
				DefaultModule = 4;

			ddb.cursorDeactivate(c);
			ddb.close();
		} else
			DefaultModule = savedInstanceState.getInt("CurrentModule");

		super.onRestoreInstanceState(savedInstanceState);
	}


	@SuppressWarnings("deprecation")
	protected void onPost() {
		WSResponce WS = new WSResponce(HomeScreen.this);

		DashboardDB ddb = new DashboardDB(HomeScreen.this);
		// The dashboard response replaces all stored rows instead of being merged with them.
		ddb.DeleteAllBeforeInsert = true;
		WSRequest reqD = new WSRequest(com.fenvario.mobile.utility.Constants.WSUrl + "/GetData", "", check, WSResponce.METHOD_POST);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetHomeNew), "", "");
		reqD.AddParameters("request body", requestBody);
		reqD.SetUploadJsonResponce(true);
		reqD.SetdatabaseObj(ddb);
		WS.AddRequest(reqD);

		ddb.close();

		WSRequest wreq = new WSRequest(com.fenvario.mobile.utility.Constants.WSUrl + "/" + getString(R.string.GetVersionInfo), "", checkversion, WSResponce.METHOD_POST);
		// Tells the version service which platform string and build number to compare against the
		// live version.
		String requestBody1 = CommonFunctions.getAppVersionInfoBody(CommonFunctions.isBlackBerry() ? "Blackberry" : "Android", getString(R.string.versionNo));
		wreq.AddParameters("request body", requestBody1);
		wreq.SetUploadJsonResponce(true);
		WS.AddRequest(wreq);

		// OrgRefdate stores only the day of the month (1 to 31). A stored 14 with today being 15
		// triggers a refresh, but a stored 15 from the previous month with today also the 15th
		// does not.
		int currentDate = Calendar.getInstance().get(Calendar.DATE);
		// Zero means nothing was stored, so the first run records today and skips the organisation
		// request.
		if (AppSharedPref.getInt("OrgRefdate", 0) == 0)
			AppSharedPref.putInt("OrgRefdate", currentDate);

		if (AppSharedPref.getInt("OrgRefdate", currentDate) != currentDate) {
			// Clears the language-change flag before the organisation request is queued; Responce
			// then re-runs ini and ChangeMenu with the new data.
			com.fenvario.mobile.utility.Constants.langChange = false;
			WS.AddRequest(GetOrganisationInfo("", true, Responce));
		}

		// Refreshes the logged-in user's record at most once per day. UserInfoParser stores the
		// response, and the callback records the day and reloads the drawer menu, since the user's
		// rights can change which rows appear.
		if (CommonFunctions.HasValue(GetUserID()) && isNextDay(SP_PROFILE)) {
			WSRequest wreqL = new WSRequest(com.fenvario.mobile.utility.Constants.WSUrl + "/" + getString(R.string.LoginAuth), "", new RunnableResponce() {
				@Override
				public void run() {
					storeCurrentDay(SP_PROFILE);
					callMainMenuWS();
				}
			}, WSResponce.METHOD_POST);
			String params = CommonFunctions.getLoginParam(GetUserID(), "", "");
			String reqBody = CommonFunctions.getRequestBody("", "", params);
			wreqL.AddParameters("request body", reqBody);
			wreqL.SetUploadJsonResponce(true);
			wreqL.SetdatabaseObj(new UserInfoParser(this));
			WS.AddRequest(wreqL);
		}

		// Sends APP_OPEN when no date is stored or the day changed. The date is written only in
		// the analytic's callback, so a send that never calls back is retried on the next launch.
		if (!CommonFunctions.HasValue(AppSharedPref.getString(SP_APP_OPEN_DATE, "")) || isNextDay(SP_APP_OPEN_DATE))
			new AppAnalytic(this).SendAnalytic("APP_OPEN", true, new RunnableResponce() {
				@Override
				public void run() {
					storeCurrentDay(SP_APP_OPEN_DATE);
				}
			});

		WS.StartInBackGround();

		// Push registration ID saved by an earlier run. It is empty on first launch.
		String regid = CommonFunctions.getRegistrationId(this);


		// On this platform branch the device's ANDROID_ID is saved as the registration ID.
		// Elsewhere a token is fetched only when none is stored yet.
		if (CommonFunctions.isBlackBerry()) {
			String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			CommonFunctions.storeRegistrationId(this, id);
		} else if (!CommonFunctions.HasValue(regid)) // no registration id stored yet
			registerInBackground();

	}

	/**
	 * Downloads the visible menu rows (search MENU_VISIBILITY=1), replaces MainMenuDB's contents
	 * with them, then runs refreshMainMenu. It uses Start rather than StartInBackGround, unlike
	 * onPost's batch.
	 */
	public void callMainMenuWS() {
		WSResponce ws = new WSResponce(HomeScreen.this);
		MainMenuDB mdb = new MainMenuDB(HomeScreen.this);
		mdb.DeleteAllBeforeInsert = true;
		WSRequest req = new WSRequest(com.fenvario.mobile.utility.Constants.WSUrl + "/GetData", "", refreshMainMenu, WSResponce.METHOD_POST);
		String strSearch = "MENU_VISIBILITY=1";
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetMainMenu), strSearch, "");
		req.AddParameters("request body", requestBody);
		req.SetUploadJsonResponce(true);
		req.SetdatabaseObj(mdb);
		ws.AddRequest(req);
		ws.Start();
	}

	RunnableResponce check = new RunnableResponce() {
		// Runs after the dashboard download. With no dashboard rows it switches to module 4 and
		// loads it. When module 1 is shown it rebuilds the dashboard and reloads it, except that a
		// DashboardT1_New stays in its NewsFeed tab. Any exception is swallowed.
		@Override
		public void run() {
			try {
				DashboardDB ddb = new DashboardDB(HomeScreen.this);
				Cursor c = ddb.Fetch();
				if (c == null || c.getCount() <= 0) {
					DefaultModule = 4;
					SelectModule(DefaultModule);
					// Uses the position SelectModule just set. If the menu has no module-4 row,
					// mActivePosition keeps its old value and that row is reloaded instead.
					SetFragment(Menu.get(mActivePosition));
				}
				ddb.cursorDeactivate(c);
				ddb.close();

				if (CurrentModule == 1) {
					SetDashboard();
					if (mf != null && !(mf instanceof DashboardT1_New))
						LoadFragment(R.id.LLTabList, mf);
				}
			} catch (Exception e) {
			}
		}
	};

	RunnableResponce Responce = new RunnableResponce() {
		// Runs after the organisation info arrives: ini re-reads URL, prefix and font sizes, and
		// ChangeMenu reloads the drawer.
		@Override
		public void run() {
			ini();
			ChangeMenu();
		}
	};

	RunnableResponce refreshMainMenu = new RunnableResponce() {
		// Runs after the menu reload. The current module is kept when it is still in the menu;
		// otherwise the row at getNextModulePosition is chosen. An event row (module 30) there is
		// opened through onEventDetailModuleClick. For example, if module 8 disappears and the
		// next row is module 4, SelectModule(4) runs and performMenuclick loads it.
		@Override
		public void run() {
			ChangeMenu();
			boolean isModuleAvailable = isModuleAvailable(CurrentModule);
			if (!isModuleAvailable && (Menu.size() <= getNextModulePosition() || Menu.get(getNextModulePosition()).mModule == 30)) {
				// Reached when the next row is an event row or lies past the end of the menu. The
				// guard leaves a too-short menu with nothing selected.
				if (Menu.size() > getNextModulePosition())
					onEventDetailModuleClick(getNextModulePosition(), Menu.get(getNextModulePosition()));
			} else {
				int module = isModuleAvailable ? CurrentModule : Menu.get(getNextModulePosition()).mModule;
				SelectModule(module);
				// Forces a reload because the previously shown module no longer exists in the
				// menu.
				if (!isModuleAvailable) {
					performMenuClick = true;
					performMenuclick();
				}
			}
		}
	};

	/**
	 * Returns mActivePosition, or 0 when it lies past the end of Menu. If that row is module 11 or
	 * 13 (the rows that open login and the profile screen), it steps one row further, wrapping to
	 * 0. For example, size 3 and position 5 gives 0, and a module-11 row at 0 gives 1. Menu must
	 * not be empty.
	 */
	private int getNextModulePosition() {
		int mActivePosition = this.mActivePosition;
		if (mActivePosition < Menu.size())
			mActivePosition = this.mActivePosition + 0;
		else
			mActivePosition = 0;

		if (Menu.get(mActivePosition).mModule == 13 || Menu.get(mActivePosition).mModule == 11) {
			mActivePosition = mActivePosition + 1;
			mActivePosition = mActivePosition < Menu.size() ? mActivePosition : 0;
		}

		return mActivePosition;
	}

	public boolean isModuleAvailable(int Module) {
		// Returns true at the first row with the module; for module 30 the row's mURL must also
		// equal MEETING, ignoring case. An empty menu gives false.
		boolean isModuleAvail = false;
		for (Item it : Menu) {
			if (it.mModule == Module) {
				if (it.mModule != 30 || (it.mModule == 30 && it.mURL.equalsIgnoreCase(MEETING))) {
					isModuleAvail = true;
					return isModuleAvail;
				}
			} else
				isModuleAvail = false;
		}
		return isModuleAvail;
	}

	public int mActivePosition = 0;

	void SetLeftMenu() {
		// Builds the drawer list: selector and cache colour hint cleared, gradient background, an
		// adapter over Menu and a header image used for advertising.
		mList = (ListView) findViewById(R.id.left_drawer);
		mList.setCacheColorHint(0);
		mList.setSelector(new ColorDrawable(0));
		GradientDrawable shapeMenu = CommonFunctions.getMenuGradient();
		drawerLayout.setBackgroundDrawable(shapeMenu);

		mAdapter = new MenuAdapter(this, Menu);

		mAdapter.ChangeColor(getMenuSelectorColor());
		ChangeMenu();

		ImageView imgHeader = new ImageView(this);
		// The header is added before setAdapter, and the item click handler subtracts the header
		// count to turn list positions back into Menu indexes.
		mList.addHeaderView(imgHeader);
		mList.setAdapter(mAdapter);

		mList.setOnItemClickListener(mItemClickListener);

		int Module = DefaultModule;

		// A notification launch carries both USERID and AlertType. Module 14 is kept as given.
		// Module 2 stores the user and opens login for ALERT or APPOINTMENTS alerts. Module 3
		// falls back to DefaultModule.
		if (getIntent() != null && getIntent().getStringExtra("USERID") != null && getIntent().getStringExtra("AlertType") != null) {
			Module = getIntent().getIntExtra("Module", DefaultModule);
			AlertType = getIntent().getStringExtra("AlertType");
			if (Module == 14)
				Module = 14;
			else if (Module == 2) {
				USERID = getIntent().getStringExtra("USERID");
				if (AlertType.equalsIgnoreCase("ALERT") || AlertType.equalsIgnoreCase("APPOINTMENTS"))
					startLoginActivityForResult();
			} else if (Module == 3) {
				Module = DefaultModule;
			}
		}

		new AppAdvertisement().Inisialize(this, imgHeader, mList);

		// Marks the matching row active. If no row has this module, mActivePosition stays at 0.
		SelectModule(Module);

		// Nothing loads when the menu is shorter than the active position, for example an empty
		// menu on first launch; check or refreshMainMenu loads later.
		if (Menu.size() > mActivePosition)
			if (currentPos == -1) {
				clearEvent();
				SetFragment(mAdapter.getItem(mActivePosition));
			} else {
				// A restored event position reopens the event: the module is set to 3 and
				// ShowEventDetail rebuilds the footer and selects that position.
				CurrentModule = 3;
				ShowEventDetail(currentPos);
			}

	}

	public void SelectModule(int Module) {
		// Linear scan that stops at the first matching row and sets CurrentModule, CurrentItem and
		// the highlighted position. When nothing matches, all state stays unchanged.
		int i = 0;
		for (Item it : Menu) {
			if (it.mModule == Module) {
				// The meeting-code test checks the previous CurrentModule, not the requested
				// Module. So when switching into module 30 from another module, the first
				// module-30 row is taken whatever its mURL.
				if (CurrentModule != 30 || (CurrentModule == 30 && it.mURL.equalsIgnoreCase(MEETING))) {
					CurrentModule = Module;
					CurrentItem = it;
					mActivePosition = i;
					mAdapter.setActivePosition(mActivePosition);
					break;
				}
			}
			i++;
		}
	}

	private void setListenerForActionBarCustomView() {
		// Wires the header's badge, menu, dashboard, back and browser icons to one shared
		// listener.
		ActionBarCustomViewOnClickListener actionBarCustomViewOnClickListener = new ActionBarCustomViewOnClickListener();
		findViewById(R.id.txtCount).setOnClickListener(actionBarCustomViewOnClickListener);
		findViewById(R.id.imgMenu).setOnClickListener(actionBarCustomViewOnClickListener);
		findViewById(R.id.imgDashboard).setOnClickListener(actionBarCustomViewOnClickListener);
		findViewById(R.id.llBackButton).setOnClickListener(actionBarCustomViewOnClickListener);
		findViewById(R.id.imgBrowser).setOnClickListener(actionBarCustomViewOnClickListener);
	}

	/**
	 * Wires the same listener onto a header layout supplied by a caller, for the menu icon and
	 * badge only.
	 */
	public void drawerIconClick(View view) {
		ActionBarCustomViewOnClickListener actionBarCustomViewOnClickListener = new ActionBarCustomViewOnClickListener();
		view.findViewById(R.id.imgMenu).setOnClickListener(actionBarCustomViewOnClickListener);
		view.findViewById(R.id.txtCount).setOnClickListener(actionBarCustomViewOnClickListener);
	}

	private class ActionBarCustomViewOnClickListener implements View.OnClickListener {

		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.txtCount:
					// The badge has no action of its own. It forwards the tap to the first visible
					// of the menu, back or cancel icons.
					if (findViewById(R.id.imgMenu).getVisibility() == View.VISIBLE)
						findViewById(R.id.imgMenu).performClick();
					else if (findViewById(R.id.llBackButton).getVisibility() == View.VISIBLE)
						findViewById(R.id.llBackButton).performClick();
					else if (findViewById(R.id.imgCancel).getVisibility() == View.VISIBLE)
						findViewById(R.id.imgCancel).performClick();
					else if (findViewById(R.id.imgCancel).getVisibility() == View.VISIBLE)
						findViewById(R.id.imgCancel).performClick();
					break;

				case R.id.imgMenu:
					if (drawerLayout.isDrawerOpen(GravityCompat.START))
						drawerLayout.closeDrawer(GravityCompat.START);
					else
						drawerLayout.openDrawer(GravityCompat.START);
					break;

				case R.id.llBackButton:
				case R.id.back:
					onBackPressed();

					break;

				// Opens the URL stored in the icon's tag in an external viewer. The tag must be
				// set before the icon is shown, because toString is called on it.
				case R.id.imgBrowser:
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(v.getTag().toString()));
					startActivity(intent);

					break;
				case R.id.imgDashboard:
					// The dashboard icon behaves like the event footer's More button. LLMoreButton
					// is assigned only in ShowEventDetail.
					LLMoreButton.performClick();
					break;
			}

		}
	}

	/**
	 * Closes the drawer if it is open and always hides the keyboard.
	 */
	public void closeMenu(int Close) {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		}
		hideKeyboard();
	}

	@SuppressLint("RestrictedApi")
	void MoveView(final float x) {
		try {
			int Duration = (int) (Math.abs(x - Content.getX()) * 400 / getFullMenuWidth());
			ValueAnimatorCompat exitAnimator = AnimatorCompatHelper.emptyValueAnimator();
			exitAnimator.setDuration(Duration);
			exitAnimator.addUpdateListener(new AnimatorUpdateListenerCompat() {
				private float oldWidth = ViewCompat.getX(Content);
				private float endWidth = x;
				private float oldHeight = ViewCompat.getY(Content);
				private float endHeight = 0;

				@Override
				public void onAnimationUpdate(ValueAnimatorCompat animation) {
					float fraction = animation.getAnimatedFraction();
					// Linear interpolation between the start and end x for each animation frame.
					float width = oldWidth + (endWidth - oldWidth) * fraction;
					ViewCompat.setX(Content, width);
					Content.requestLayout();
				}
			});

			exitAnimator.addListener(new AnimatorListenerCompat() {

				@Override
				public void onAnimationStart(ValueAnimatorCompat animation) {

				}

				@Override
				public void onAnimationEnd(ValueAnimatorCompat animation) {

					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) Content.getLayoutParams();

					int Margin = 0;
					// On tablets, half-menu modules keep a left margin of GetHalfMenuWidth when
					// the slide ends, and other modules get a margin of 0.
					if (isHalfMenuModule())
						Margin = GetHalfMenuWidth();

					if (p.leftMargin != Margin) {
						// When the margin changes, the translation is folded into the layout
						// margin so the view does not end up shifted twice.
						Content.setX(Margin > 0 ? 0 : x + p.leftMargin);
						p.setMargins(Margin, 0, 0, 0);
						Content.setLayoutParams(p);
					} else
						Content.setX(x);

					SetcontentBackground(isMenuOpen());

					// Runs any pending item switch once the slide has finished.
					performMenuclick();
				}

				@Override
				public void onAnimationCancel(ValueAnimatorCompat animation) {

				}

				@Override
				public void onAnimationRepeat(ValueAnimatorCompat animation) {

				}
			});
			exitAnimator.start();
		} catch (Exception e) {
		}
	}

	private boolean isContentBgSet = false;

	@SuppressWarnings("deprecation")
	private void SetcontentBackground(boolean isMenuOpen) {
		if (!isMenuOpen) {
			if (Build.VERSION.SDK_INT >= 16)
				Content.setBackground(null);
			else
				Content.setBackgroundDrawable(null);

			Content.setBackgroundColor(getResources().getColor(R.color.background));
			Content.setPadding(0, 0, 0, 0);

			isContentBgSet = false;
		} else {
			isContentBgSet = true;
			Content.setBackgroundResource(R.drawable.drawer_shadow_left);
		}
	}

	public boolean isMenuOpen() {
		return MenuSize != -1;
	}

	public int GetHalfMenuWidth() {
		// 60 dp converted to pixels, minus 15 px. At density 2 that is 120 - 15 = 105 px.
		return CommonFunctions.convertDpToPixel(60, HomeScreen.this) - 15;
	}

	public int getFullMenuWidth() {
		// The list's measured width minus 30 px. It is used as the full-travel distance in
		// MoveView's duration.
		return mList.getWidth() - 30;
	}

	public boolean isHalfMenuOpen() {
		return MenuSize == Half;
	}

	/**
	 * Opens the drawer if closed, hides the keyboard and reseeds the ad rotation.
	 */
	public void openMenu(int open) {
		if (!drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.openDrawer(GravityCompat.START);

		hideKeyboard();
		AppAdvertisement.GetInstance().SetRandomNumber();
	}

	public void ChangeMenu() {
		// Replaces Menu with a new list from the database and passes it to the adapter.
		// mActivePosition is not adjusted, so callers that change the menu reselect with
		// SelectModule.
		MainMenuDB mdb = new MainMenuDB(HomeScreen.this);
		Menu = mdb.FromDatabase();
		mdb.close();

		mAdapter.setItems(Menu);
	}

	/**
	 * Reapplies theme colours to the drawer, header, selector and current fragment after a
	 * branding change.
	 */
	public void ResetTheme() {
		ChangeMenu();
		GradientDrawable shapeMenu = CommonFunctions.getMenuGradient();
		drawerLayout.setBackground(shapeMenu);

		updateColors();

		mAdapter.ChangeColor(getMenuSelectorColor());

		if (mf != null)
			mf.ResetTheme();
	}

	public void ResetButton() {
		// Shows the menu icon instead of back, then hides every optional header action.
		findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
		findViewById(R.id.llBackButton).setVisibility(View.GONE);
		ResetButtonExceptMenu();
	}

	/**
	 * The alert badge reappears only when it already holds a count.
	 */
	public void ShowMenuButton() {
		findViewById(R.id.llBackButton).setVisibility(View.GONE);
		findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
		findViewById(R.id.imgDashboard).setVisibility(View.GONE);

		TextView tvAlert = (TextView) findViewById(R.id.LLHeader).findViewById(R.id.txtCount);
		if (tvAlert.getText().length() > 0)
			tvAlert.setVisibility(View.VISIBLE);
	}

	public void ShowBackButton() {
		// The menu and dashboard icons become INVISIBLE rather than GONE, so they keep their space
		// and the header does not shift.
		findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);
		findViewById(R.id.imgMenu).setVisibility(View.INVISIBLE);
		findViewById(R.id.imgDashboard).setVisibility(View.INVISIBLE);

		TextView tvAlert = (TextView) findViewById(R.id.LLHeader).findViewById(R.id.txtCount);
		if (tvAlert.getText().length() > 0)
			tvAlert.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides every left-side header control, including the badge.
	 */
	public void HideBackButton() {
		findViewById(R.id.llBackButton).setVisibility(View.GONE);
		findViewById(R.id.imgMenu).setVisibility(View.GONE);
		findViewById(R.id.imgDashboard).setVisibility(View.INVISIBLE);
		findViewById(R.id.LLHeader).findViewById(R.id.txtCount).setVisibility(View.GONE);
	}

	public void ShowDashboardButton() {
		findViewById(R.id.llBackButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.imgDashboard).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides every optional header action so each fragment can show only its own. Phone and tablet
	 * layouts hold different extra buttons.
	 */
	public void ResetButtonExceptMenu() {
		if (!isTablet) {
			ImageView imgFloorMap = (ImageView) findViewById(R.id.imgFloorMap);
			ImageView imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
			if (imgFloorMap != null)
				imgFloorMap.setVisibility(View.GONE);
			if (imgRefresh != null)
				imgRefresh.setVisibility(View.GONE);

			findViewById(R.id.imgEdit).setVisibility(View.GONE);
			findViewById(R.id.imgMoreHeader).setVisibility(View.GONE);
			findViewById(R.id.LLMessages).setVisibility(View.GONE);
		} else
			findViewById(R.id.RlButtom).setVisibility(View.GONE);

		((ImageView) findViewById(R.id.imgShare)).setImageDrawable(GetDrawable(R.drawable.share, getResources().getColor(android.R.color.white)));

		GetDrawable(R.drawable.ic_left_arrow, getResources().getColor(android.R.color.white));
		GetDrawable(R.drawable.ic_edit, getResources().getColor(android.R.color.white));

		findViewById(R.id.imgShare).setVisibility(View.GONE);
		findViewById(R.id.LLSaved).setVisibility(View.GONE);

		findViewById(R.id.imgHandOut).setVisibility(View.GONE);

		findViewById(R.id.imgCancel).setVisibility(View.GONE);
		findViewById(R.id.imgSave).setVisibility(View.GONE);
		findViewById(R.id.imgNewTweet).setVisibility(View.GONE);
		findViewById(R.id.imgBrowser).setVisibility(View.GONE);
		findViewById(R.id.txtNext).setVisibility(View.GONE);
		findViewById(R.id.imgCapture).setVisibility(View.GONE);
		findViewById(R.id.imgFAQ).setVisibility(View.GONE);
		findViewById(R.id.imgFilter).setVisibility(View.GONE);
		findViewById(R.id.imgOpenApp).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtHeader)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
	}

	public void onClick(View v) {
		// Footer button handler for event mode; taps are ignored after HideEventFooter. Every
		// button is first returned to the idle colour and icon, then the tapped one is highlighted
		// and mapped to its position code and TabStacker tab. On tablets the detail stacker
		// switches to the same tab.
		if (!isEventHiding) {
			LLTrackButton.setTextColor(getResources().getColor(R.color.EventFooterText));
			LLSessButton.setTextColor(getResources().getColor(R.color.EventFooterText));
			LLSpeakButton.setTextColor(getResources().getColor(R.color.EventFooterText));
			LLMoreButton.setTextColor(getResources().getColor(R.color.EventFooterText));
			LLExhiButton.setTextColor(getResources().getColor(R.color.EventFooterText));
			txtConnectButton.setTextColor(getResources().getColor(R.color.EventFooterText));

			LLMoreButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_dashboard, R.color.EventFooterText), null, null);
			GetDrawable(R.drawable.ic_dashboard, getResources().getColor(R.color.EventFooterText));
			GetDrawable(R.drawable.event_info).clearColorFilter();
			LLSessButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_sessions, getResources().getColor(R.color.EventFooterText)), null, null);
			LLSpeakButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_speakers, getResources().getColor(R.color.EventFooterText)), null, null);
			LLExhiButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_exhibitors, getResources().getColor(R.color.EventFooterText)), null, null);
			txtConnectButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_connect, getResources().getColor(R.color.EventFooterText)), null, null);

			GetDrawable(R.drawable.event_more).clearColorFilter();
			GetDrawable(R.drawable.event_attendees).clearColorFilter();

			LLTrackButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_tracks, getResources().getColor(R.color.EventFooterText)), null, null);

			// The Connect button is a LinearLayout, not a TextView, so its inner label is coloured
			// and used for the tablet header instead.
			if (v instanceof TextView) {
				((TextView) v).setTextColor(Constants.EventImagecolor);

				if (isTablet)
					setHeader(((TextView) v).getText().toString());
			} else {
				txtConnectButton.setTextColor(Constants.EventImagecolor);
				if (isTablet)
					setHeader(txtConnectButton.getText().toString());
			}
			v.invalidate();

			// A local variable that shadows the field. The field still holds the old position for
			// the comparisons below.
			int currentPos = -1;
			switch (v.getId()) {
				case R.id.LLSessButton:
					currentPos = 20;
					LLSessButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_sessions_selected, Constants.EventImagecolor), null, null);

					mTabStacker.switchToTab(TAB_SESSION);
					if (isTablet) {
						mTabStacker_Detail.switchToTab(TAB_SESSION);
						if (LLTabDetail != null)
							LLTabDetail.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.LLMoreButton:
					LLMoreButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_dashboard_selected, Constants.EventImagecolor), null, null);
					currentPos = 23;
					mTabStacker.switchToTab(TAB_MORE);
					if (isTablet) {
						mTabStacker_Detail.switchToTab(TAB_MORE);
						if (LLTabDetail != null)
							LLTabDetail.setVisibility(View.VISIBLE);
					}

					break;
				case R.id.LLExhiButton:
					currentPos = 21;
					LLExhiButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_exhibitors_selected, Constants.EventImagecolor), null, null);

					mTabStacker.switchToTab(TAB_EXHIBITOR);
					if (isTablet)
						mTabStacker_Detail.switchToTab(TAB_EXHIBITOR);
					break;

				case R.id.LLSpeakButton:
					currentPos = 22;
					LLSpeakButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_speakers_selected, Constants.EventImagecolor), null, null);

					mTabStacker.switchToTab(TAB_SPEAKER);
					if (isTablet)
						mTabStacker_Detail.switchToTab(TAB_SPEAKER);

					break;

				case R.id.LLConnectButton:
					currentPos = 24;
					txtConnectButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_connect_selected, Constants.EventImagecolor), null, null);

					mTabStacker.switchToTab(TAB_CONNECT);
					if (isTablet)
						mTabStacker_Detail.switchToTab(TAB_CONNECT);

					break;

				case R.id.LLTrackButton:
					currentPos = 34;
					LLTrackButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_tracks_selected, Constants.EventImagecolor), null, null);
					mTabStacker.switchToTab(TAB_TRACK);
					if (isTablet)
						mTabStacker_Detail.switchToTab(TAB_TRACK);

					break;

			}

			// Leaving the More tab (23) for another button calls onDetach on its cached fragment.
			if (this.currentPos == 23 && v.getId() != R.id.LLMoreButton) {
				if (more != null)
					more.onDetach();
			}

			// Only a changed position, or no fragment at all, loads anything. Tapping the active
			// button again just recolours it.
			if (this.currentPos != currentPos || mf == null)
				SetEventFragment(currentPos);

		}
	}

	/**
	 * Keeps object for position 36 and clears the cached QrCodeSS so getfragment builds a new one
	 * with it.
	 */
	public void SetEventFragment(int currentPos, String Header, Object object) {
		this.object = object;
		smartscan = null;
		SetEventFragment(currentPos, Header);
	}

	private Object object;

	/**
	 * Loads the position, then sets the given header on the resulting fragment. The photo and lead
	 * caches are dropped so their next visit builds fresh instances.
	 */
	public void SetEventFragment(int currentPos, String Header) {
		SetEventFragment(currentPos);
		mf.Header = Header;
		mf.setHeader(Header);
		photo = null;
		lead = null;
	}

	public boolean shouldShowBackButton() {
		// Phones show back outside module 30. Inside module 30 they show it only for speakers or
		// tracks moved into More and for positions 32, 35, 36 and 37. Tablets show it outside
		// modules 30 and 3. For example, a phone in module 30 at position 20 gets false.
		return (!isTablet && (CurrentModule != 30 || CurrentModule == 30 && (isSpeakerinMore() && currentPos == 22 || (isTracksInMore() && currentPos == 34) || (currentPos == 32) || (currentPos == 35) || (currentPos == 36) || (currentPos == 37))) || isTablet && CurrentModule != 30 && CurrentModule != 3);
	}

	public boolean shouldShowBackButton_New() {
		// Same rule as shouldShowBackButton, but it checks the simple class name of mf instead of
		// the position.
		return (!isTablet && (CurrentModule != 30 || CurrentModule == 30 && (isSpeakerinMore() && (mf != null && mf.getClass().getSimpleName().equalsIgnoreCase(SpeakersListActivity.class.getSimpleName())) || (mf != null && mf.getClass().getSimpleName().equalsIgnoreCase(SponsorListActivity.class.getSimpleName())) || (mf != null && mf.getClass().getSimpleName().equalsIgnoreCase(QrSessionList.class.getSimpleName())) || (mf != null && mf.getClass().getSimpleName().equalsIgnoreCase(QrCodeSS.class.getSimpleName())) || (mf != null && mf.getClass().getSimpleName().equalsIgnoreCase(LeadRetrievalListActivity.class.getSimpleName())))) || isTablet && CurrentModule != 30 && CurrentModule != 3);
	}

	public void SetEventFragment(int currentPos) {
		// Does nothing for the position already shown. The field is set before getfragment because
		// getfragment only answers for the stored position.
		if (this.currentPos != currentPos) {
			this.currentPos = currentPos;

			// A staff member opening More drops the cached session check-in list so it is rebuilt.
			if (currentPos == 23 && isStaff())
				sessionCheckIn = null;

			ResetButton();
			int mModule = Menu.get(mActivePosition).mModule;

			HideBackButton();
			mf = getfragment(currentPos);
			// The saved bundle is applied once, to the first event fragment built after
			// recreation.
			if (SavedState != null) {
				mf.onViewStateRestored(SavedState);
				SavedState = null;
			}

			hideHeader();
			boolean isTabStackFound = false;
			findViewById(R.id.LLTabList).setVisibility(View.VISIBLE);
			// Looks in the current tab's stack, so onClick must switch tabs first. If the fragment
			// is already there, the tab's top fragment is shown instead, which keeps a detail
			// screen opened on top of it.
			ArrayList<FragmentInfo> list = mTabStacker.mStacks.get(mTabStacker.getCurrentTabName());
			if (list != null && list.size() > 0) {
				for (FragmentInfo info : list) {
					if (info.mFragment == mf) {
						mf = (MainFragment) mTabStacker.getCurrentTopFragment();
						isTabStackFound = true;
						break;
					}
				}
			}

			// A fragment not yet stacked is pushed. Tablets hide the detail pane, and phones clear
			// both panes.
			if (!isTabStackFound) {
				mTabStacker.addFragment(mf, null);
				if (isTablet) {
					if (LLTabDetail != null)
						LLTabDetail.setVisibility(View.GONE);
				} else
					ResetListDetail();
			}
		}
	}

	public boolean isStaff() {
		// Reads the IS_STAFF flag of the stored user. It gives false when no one is logged in or
		// when any lookup throws, for example when the user row is missing.
		boolean staff = false;
		try {
			if (CommonFunctions.HasValue(GetUserID())) {
				UserInfoParser parser = new UserInfoParser(this);
				UserInfo info = parser.getUserFromID(GetUserID());
				staff = info.IS_STAFF;
				parser.close();
			}
		} catch (Exception e) {
		}
		return staff;
	}

	public boolean isFromEventMoreModule() {
		// Positions reached from the More dashboard: 26, 27, 32, 35, 36 and 37, plus 34 when
		// tracks have moved into More.
		return currentPos == 26 || currentPos == 27 ||
				currentPos == 36 || currentPos == 37 ||
				currentPos == 35 || (currentPos == 34 && isTracksInMore())
				|| currentPos == 32;
	}

	public boolean isFromTrackDetailModule() {
		// True only on tablets at position 34 with exactly one fragment back-stack entry.
		FragmentManager fm = getSupportFragmentManager();
		return (fm != null && fm.getBackStackEntryCount() == 1 && (currentPos == 34) && isTablet);
	}

	void HideEventFooter() {
		// Leaves event mode. The footer stays visible only when MEETING is set, meaning the event
		// came from a module-30 menu row. All cached event fragments are dropped.
		isEventHiding = true;

		if (!CommonFunctions.HasValue(MEETING))
			findViewById(R.id.LLEventFooter).setVisibility(View.GONE);
		session = null;
		track = null;
		speak = null;
		exhib = null;
		att = null;
		conn = null;
		info = null;
		more = null;
		game = null;
		photo = null;
		sponsor = null;
		smartscan = null;
		lead = null;
		sessionCheckIn = null;
	}

	void SetDashboard() {
		// Picks the dashboard fragment from THEME_TYPE of the first dashboard row. T1 reuses an
		// existing DashboardT1_New, T2 and T5 create new ones, and T5 hides the header. No rows or
		// another theme leave mf as it was, which is null when called from SetFragment.
		DashboardDB ddb = new DashboardDB(HomeScreen.this);
		Cursor c = ddb.Fetch();

		String Header = CommonFunctions.HasValue(Menu.get(mActivePosition).mTitle) ? Menu.get(mActivePosition).mTitle : "";
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			String Theme = MainDB.getString(c, "THEME_TYPE");
			if (Theme.equalsIgnoreCase("T1")) {
				if (mf == null || (mf != null && !(mf instanceof DashboardT1_New)))
					mf = new DashboardT1_New();
			} else if (Theme.equalsIgnoreCase("T2"))
				mf = new DashboardT2();
			else if (Theme.equalsIgnoreCase("T5")) {
				findViewById(R.id.LLHeader).setVisibility(View.GONE);
				mf = new DashboardT5();
			}
		}

		if (mf != null)
			mf.Header = Header;

		setHeader(Header);
		ddb.cursorDeactivate(c);
		ddb.close();
	}

	/**
	 * After login or logout: the badge is recounted, the menu reloaded and the device record
	 * updated, with true only for login.
	 */
	public void onLoginLogoutReturn(int requestCode) {

		showAlertCount();
		callMainMenuWS();
		UpdateUserDevice(requestCode == Constants.Login);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Stores whether the returned screen reported success in a field for other code to read.
		isSUCCESS_RESULT = resultCode == RESULT_OK;
		if ((requestCode == Constants.Login || requestCode == Constants.Logout) && resultCode == RESULT_OK) {
			onLoginLogoutReturn(requestCode);

			if (requestCode == Constants.Login) {
				ShowAlert(getMessage(HomeScreen.this, "LoginMessage"));
				// After login, alerts are fetched again, and an open alert list then reloads.
				// Module 2 is assumed to show an AlertActivity.
				getUserAlerts(new RunnableResponce() {
					@Override
					public void run() {
						if (CurrentModule == 2) {
							((AlertActivity) mf).callWsWhenNetAvail();
						}
					}
				});
			}

			// A login- or member-restricted module is rebuilt so PerformFragment re-checks access
			// with the new user. MemberLocator also receives the result.
			if (mf != null && (mf.isMemberRestrictedModule || mf.isLoginRestrictedModule)) {
				SetFragment(CurrentItem);

				if (mf instanceof MemberLocator) {
					mf.onActivityResult(requestCode, resultCode, data);
				}


			} else
			if (mf != null) {
				mf.onActivityResult(requestCode, resultCode, data);
			}
		} else if (mf != null)
			mf.onActivityResult(requestCode, resultCode, data);

		// Reselects the current module so the drawer highlight and CurrentItem match the possibly
		// reloaded menu.
		SelectModule(CurrentModule);

		// A finished event splash opens the event at the More position. A finished info-only
		// splash reapplies branding and loads the EventInfoActivity that goNxt prepared.
		if (requestCode == Constants.EventSplash && resultCode == RESULT_OK)
			ShowEventDetail(getPosition());
		else if (requestCode == Constants.EventSplashLocator && resultCode == RESULT_OK) {
			setBranding();
			LoadFragment(R.id.LLTabList, mf);
		}

		// A cancelled logout or profile screen still re-runs the menu selection logic, as if the
		// menu had reloaded.
		if (requestCode == Constants.Logout && resultCode != RESULT_OK) {
			refreshMainMenu.run();
		}
	}

	/**
	 * Footer colour from the event's FOOTER_COLOR. Used by code outside this class.
	 */
	public int EventFooterColor;

	private void setBranding() {
		// Reads event colours for the stored event code, falling back to the footer-selected
		// colour or the brand colour. FOOTER_COLOR feeds both EventFooterColor and
		// Eventbrandcolor2, each with its own fallback.
		NewEventInfoParser ep = new NewEventInfoParser(this);
		EventFooterColor = CommonFunctions.GetColor(ep.getString(GetEventCode(), "FOOTER_COLOR"), getResources().getColor(R.color.EventFooterTextSel));
		com.fenvario.mobile.utility.Constants.Eventbrandcolor = CommonFunctions.GetColor(ep.getString(GetEventCode(), "EVENT_COLOR"), Constants.brandcolor);
		com.fenvario.mobile.utility.Constants.Eventbrandcolor2 = CommonFunctions.GetColor(ep.getString(GetEventCode(), "FOOTER_COLOR"), Constants.brandcolor);
		com.fenvario.mobile.utility.Constants.EventImagecolor = CommonFunctions.GetColor(ep.getString(GetEventCode(), "IMAGE_COLOR"), Constants.brandcolor);
		ep.close();
	}

	/**
	 * Always 23, the More (event dashboard) position.
	 */
	private int getPosition() {
		return 23;
	}

	public void ShowEventDetail() {
		// The splash returns through onActivityResult with Constants.EventSplash, which then calls
		// ShowEventDetail(23).
		fromEventSplash = true;
		startActivityForResult(new Intent(HomeScreen.this, EventSplashLoad.class), Constants.EventSplash);
	}

	/**
	 * Enters event mode. All cached event fragments are dropped, ads stopped and branding applied.
	 * Footer buttons are bound, labelled and shown or hidden, and the method then navigates to
	 * Position. Finally an ad flipper is added and the first data load starts.
	 */
	public void ShowEventDetail(int Position) {
		isEventHiding = false;

		session = null;
		track = null;
		speak = null;
		exhib = null;
		att = null;
		conn = null;
		info = null;
		more = null;
		game = null;
		photo = null;
		sponsor = null;
		smartscan = null;
		lead = null;
		sessionCheckIn = null;


		if (!isTablet)
			AppAdvertisement.GetInstance().stopAdd();
		else {
			flipAdd.removeAllViews();
			// On tablets the drawer selection is kept on the event row (30) or the events list
			// (3), and the drawer closes.
			if (CurrentModule == 30 || CurrentModule == 3) {
				SelectModule(CurrentModule == 30 ? 30 : 3);
				closeMenu(0);
			}
		}
		setBranding();
		LLTrackButton = (TextView) findViewById(R.id.LLTrackButton);
		LLSessButton = (TextView) findViewById(R.id.LLSessButton);
		LLExhiButton = (TextView) findViewById(R.id.LLExhiButton);
		LLSpeakButton = (TextView) findViewById(R.id.LLSpeakButton);
		LLMoreButton = (TextView) findViewById(R.id.LLMoreButton);
		LLConnectButton = (LinearLayout) findViewById(R.id.LLConnectButton);
		txtConnectButton = (TextView) findViewById(R.id.txtConnectButton);

		LLTrackButton.setOnClickListener(this);
		LLSessButton.setOnClickListener(this);
		LLExhiButton.setOnClickListener(this);
		LLSpeakButton.setOnClickListener(this);
		LLMoreButton.setOnClickListener(this);
		LLConnectButton.setOnClickListener(this);


		LLTrackButton.setText(getMessage(HomeScreen.this, "APP_Tracks"));
		LLSessButton.setText(getMessage(HomeScreen.this, "APP_Sessions"));
		LLExhiButton.setText(getMessage(HomeScreen.this, "APP_Exhibitors"));
		LLSpeakButton.setText(getMessage(HomeScreen.this, "APP_Speakers"));
		LLMoreButton.setText(getMessage(HomeScreen.this, "APP_Dashboard"));
		txtConnectButton.setCompoundDrawablesWithIntrinsicBounds(null, GetDrawable(R.drawable.ic_connect, getResources().getColor(R.color.EventFooterText)), null, null);
		txtConnectButton.setText(getMessage(HomeScreen.this, "APP_Connections"));

		FooterCount = 1;   //LLMore visible by default

		ShowHideFooterItems(R.id.LLSessButton, isSpecificFooterVisible(DISPLAY_SESSIONS));
		ShowHideFooterItems(R.id.LLSpeakButton, isSpecificFooterVisible(DISPLAY_SPEAKERS));
		ShowHideFooterItems(R.id.LLExhiButton, isSpecificFooterVisible(DISPLAY_EXBS));
		ShowHideFooterItems(R.id.LLConnectButton, isEventConnectVisible());
		// On phones, once More plus four other buttons are shown (count 5), the Tracks button is
		// hidden and tracks move into More. For example, More, Sessions, Speakers, Exhibitors and
		// Connect make 5.
		if (!isTablet && FooterCount >= 5)
			ShowHideFooterItems(R.id.LLTrackButton, false);
		else
			ShowHideFooterItems(R.id.LLTrackButton, isSpecificFooterVisible(DISPLAY_TRACKS));

		findViewById(R.id.LLEventFooter).setVisibility(View.VISIBLE);
		if (!isEventShowing) {
			isEventShowing = true;
			// Resetting the position makes SetEventFragment load even when Position equals the
			// previous value.
			currentPos = -1;

			// Positions in the More group (19, 25 to 27, 32, 35 to 37) mark More as selected and
			// load directly. Footer positions click their button so onClick also switches tabs.
			// Speakers (22) and tracks (34) load from More on phones when they moved there.
			switch (Position) {
				case 32:
					findViewById(R.id.LLMoreButton).setSelected(true);
					SetEventFragment(Position);
					break;
				case 19:
				case 25:
				case 26:
				case 27:
					findViewById(R.id.LLMoreButton).setSelected(true);
					SetEventFragment(Position);

					break;
				case 20:
					findViewById(R.id.LLSessButton).performClick();
					break;

				case 21:
					findViewById(R.id.LLExhiButton).performClick();
					break;

				case 22:
					if (isSpeakerinMore() && !isTablet) {
						findViewById(R.id.LLMoreButton).setSelected(true);
						SetEventFragment(Position);
					} else
						findViewById(R.id.LLSpeakButton).performClick();
					break;

				case 23:
					findViewById(R.id.LLMoreButton).performClick();
					break;

				case 24:
					findViewById(R.id.LLConnectButton).performClick();
					break;

				case 34:
					if (isTracksInMore() && !isTablet) {   //Tablet always have tracks visible
						findViewById(R.id.LLMoreButton).setSelected(true);
						SetEventFragment(Position);
					} else
						findViewById(R.id.LLTrackButton).performClick();
					break;

				case 35:
				case 36:
				case 37:
					findViewById(R.id.LLMoreButton).setSelected(true);
					SetEventFragment(Position);
					break;
			}

			isEventShowing = false;

			LinearLayout RLMain = (LinearLayout) findViewById(R.id.RLMain);
			CustomViewFlipper view = new CustomViewFlipper(HomeScreen.this);
			view.setId(R.id.flipEventAdd);
			view.setFlipInterval(5000);
			// The flipper is inserted as the third child of RLMain with the flipEventAdd ID.
			// SetFragment removes it by that ID on tablets.
			RLMain.addView(view, 2);

			// getfragment answers only if the navigation above stored this position. The initial
			// GetInfo call passes true, while the timed refresh in runUpdate passes false.
			if (getfragment(Position) instanceof BaseEventDetailFragment)
				((BaseEventDetailFragment) getfragment(Position)).GetInfo(this, true);
		}
	}

	/**
	 * Shows or hides one footer button and adds shown ones to FooterCount.
	 */
	void ShowHideFooterItems(int ID, boolean Show) {
		if (Show)
			FooterCount++;

		findViewById(ID).setVisibility(Show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sums new messages and pending requests for the current event and shows the total on the
	 * Connect button's badge; the badge hides at zero.
	 */
	public void ShowEventConnectCount() {
		MessagesDB mdb = new MessagesDB(this);
		int alertCount = mdb.GetNewMessageCount(GetEventCode());
		mdb.close();

		RequestsDB rdb = new RequestsDB(this);
		alertCount = alertCount + rdb.GetRequestCount(GetEventCode());
		rdb.close();

		LLConnectButton = (LinearLayout) findViewById(R.id.LLConnectButton);
		TextView txtCount = (TextView) LLConnectButton.findViewById(R.id.txtCount);

		if (alertCount > 0 && txtCount != null) {
			txtCount.setText("" + alertCount);
			txtCount.setVisibility(View.VISIBLE);
		} else if (txtCount != null)
			txtCount.setVisibility(View.GONE);
	}

	public boolean isSpeakerinMore() {
		// True only on phones with exactly five footer buttons, when speakers are enabled but
		// their button is not visible.
		return FooterCount == 5 && !isTablet ? isSpecificFooterVisible(DISPLAY_SPEAKERS) && LLSpeakButton.getVisibility() != View.VISIBLE : false;
	}

	public boolean isTracksInMore() {
		// Same test as isSpeakerinMore, applied to the Tracks button.
		return FooterCount == 5 && !isTablet ? isSpecificFooterVisible(DISPLAY_TRACKS) && LLTrackButton.getVisibility() != View.VISIBLE : false;
	}

	/**
	 * TabStacker tab names for the event footer. SetFragment also uses the names NewsFeed and
	 * Group.
	 */
	public String TAB_MORE = "tab_more";
	public String TAB_SESSION = "tab_session";
	public String TAB_SPEAKER = "tab_speaker";
	public String TAB_TRACK = "tab_track";
	public String TAB_EXHIBITOR = "tab_exhibitor";
	public String TAB_CONNECT = "tab_connect";

	public void SetFragment(Item item) {
		// Loads a menu item. Header, stacks and panes are reset, a fresh fragment is built for the
		// item's module code, and CurrentModule and the header are set before PerformFragment
		// shows it.
		exitApp = false;
		if(CurrentModule == 9 && flipAdd != null){
			flipAdd.removeAllViews();
		}
		if (mf != null) {
			// If the current fragment has a web-view detail open, performBack closes it first;
			// otherwise the header buttons are reset.
			if (mf.detail != null) {
				if (mf.detail instanceof ShowWebViewActivity) {
					mf.detail.performBack();
				}
			}else {
				ResetButton();
			}
		}else {
			ResetButton();
		}

		// mf is cleared so a module that builds nothing, including an unknown code, leaves nothing
		// to load.
		mf = null;
		if (mTabStacker != null) {
			mTabStacker.clearAllTabStack();
		}

		ResetListDetail();

		if (isTablet && CurrentModule == 9 && flipAdd != null) {
			flipAdd.removeAllViews();
		}
		if (isTablet) {
			LinearLayout RLMain = (LinearLayout) findViewById(R.id.RLMain);
			if (RLMain.findViewById(R.id.flipEventAdd) != null)
				RLMain.removeView(RLMain.findViewById(R.id.flipEventAdd));
		}

		switch (item.mModule) {
			case 1:
				SetDashboard();

				if (mf instanceof DashboardT1_New) {
					mTabStacker.switchToTab("NewsFeed");
					mTabStacker.addFragment(mf, null);
				}

				break;
			case 2:
				if (SavedState != null) {
					mf = new AlertActivity();
				} else
					mf = new AlertActivity().newInstance(USERID, AlertType);
				// Overwrites the extra with an int. getStringExtra("AlertType") then returns null,
				// so SetLeftMenu's notification route, which needs both strings, is not taken
				// again after recreation.
				if (getIntent() != null)
					getIntent().putExtra("AlertType", 0);
				break;
			case 38:
				mf = new JobsListFragment();
				break;
			case 3:
				if (isTablet) {
					mf = new NewEventsActivity();
				} else
					mf = new NewEventsActivity();
				break;
			case 4:
				mf = new OrganizationInfoList();
				break;
			case 12:
				mf = new HelpFragment();
				break;
			case 5:
			case 17:
			case 18:
				mf = new OrganizationMoreActivity().newInstance(item.mModuleName);
				break;

			case 15:
				mf = new LocatorActivity();
				break;
			case 26:
				mf = new GameList();
				break;
			case 7:
				mf = new DashboardT1_New();
				mTabStacker.switchToTab("NewsFeed");
				mTabStacker.addFragment(mf, null);
				break;
			case 28:
				mf = new ResourceLibActivity();
				break;
			case 6:
				mf = new DashboardSocialActivity();
				break;
			case 8:
				mf = new NewMemDirectory();
				break;
			case 10:
				mf = new OrganizationSettingActivity();
				break;
			case 29:
				mf = new MemberLocator();
				break;
			case 9:
				if(flipAdd != null){
					flipAdd.removeAllViews();
				}
				mf = new Locator();
				break;
			case 14:
				mf = new ConnectFeedFragment().newInstance(false);
				mTabStacker.switchToTab("Group");
				mTabStacker.addFragment(mf, null);
				break;

			case 30:
				// Event rows build no fragment here; setEventInfo starts the splash flow instead,
				// so mf stays null and PerformFragment is skipped.
				setEventInfo();
				break;
			case 33:
				mf = new GetLocalNewsDetails();
				break;
		}

		// Set after the switch, so the cases above still see the previous module's code.
		CurrentModule = item.mModule;
		CurrentModuleName = item.mModuleName;

		if (mf != null) {
			if (SavedState != null)
				mf.onViewStateRestored(SavedState);

			// Module 33 takes its title from the fragment's LOCALS text, and other modules use the
			// menu row's title.
			String header = (item.mModule == 33) ? mf.getHeader("LOCALS") : item.mTitle;

			mf.Header = header;

			setHeader(header);

			AppAdvertisement.GetInstance().stopAdd();

			hideEventRegisterBar();

			// On tablets the events list (module 3) is shown in OpenEventPopup's dialog, so
			// nothing is loaded into the list pane.
			if (!isTablet || (isTablet && CurrentModule != 3)) {
				hideFloorMap();
				hideHeader();
				PerformFragment();
			}
		}

		// Tablets show banner ads except in modules 3, 29 and 10.
		if (isTablet && flipAdd != null) {
			if (isBannerAdNeededModules())
				AppAdvertisement.GetInstance().ShowAds(flipAdd);
		}
	}

	private boolean isBannerAdNeededModules() {
		return CurrentModule != 3 && CurrentModule != 29 && CurrentModule != 10;
	}

	private void setEventInfo() {
		// Looks up the event for MEETING. If none is found, goNxt only refreshes the Connect
		// count.
		NewEventInfoParser Parser = new NewEventInfoParser(HomeScreen.this);
		NewEventInfo event = Parser.getEventFromMeetingCode(MEETING);
		Parser.close();
		goNxt(event, false);
	}

	public void goNxt(NewEventInfo event, boolean isNONE) {
		// With isNONE false, the event's settings are stored and the full event opens: through the
		// splash when it has a banner or on tablets, otherwise directly at More. With isNONE true,
		// only the info screen (position 31) is prepared and the EventSplashLocator splash is
		// started.
		if (event != null) {
			if (!isNONE) {
				AppSharedPref.remove("EVENT_TYPE");
				AppSharedPref.putString("EVALUATION_URL", event.EVALUATION_URL);
				AppSharedPref.putBoolean("MY_SESSION_LOGIN", event.MY_SESSION_LOGIN);
				AppSharedPref.putBoolean("isREGInEvent", event.IS_REG);
				AppSharedPref.putString("EventCode", event.MEETING_CODE);

				ProcessMessage = getMessage(HomeScreen.this, "APP_Loading_dots");
				if ((CommonFunctions.HasValue(event.FULL_BANNER_PORT) || CommonFunctions.HasValue(event.FULL_BANNER_LAND)))
					ShowEventDetail();
				else {
					if (CommonFunctions.isTablet(HomeScreen.this))
						ShowEventDetail();
					else
						ShowEventDetail(getPosition());
				}
			} else {
				if (isTablet) {
					SelectModule(3);
					closeMenu(0);
					setHeader(getMessage(this, "APP_Details"));
				} else
					ShowBackButton();

				AppAdvertisement.GetInstance().stopAdd();
				currentPos = 31;   //EventInfo fragment

				AppSharedPref.putString("EventCode", event.MEETING_CODE);

				if (isTablet)
					ResetListDetailWidth();

				mf = new EventInfoActivity();
				hideHeader();
				findViewById(R.id.LLEventFooter).setVisibility(View.GONE);
				findViewById(R.id.LLTabList).setVisibility(View.VISIBLE);
				fromEventSplash = true;
				startActivityForResult(new Intent(HomeScreen.this, EventSplashLoad.class), Constants.EventSplashLocator);
			}

			// EVENT_OPEN is sent once per day for each meeting code, and the date is stored only
			// when the send calls back.
			final String eventDateSharedPref = SP_APP_EVENT_DATE + "_" + event.MEETING_CODE;
			if (!CommonFunctions.HasValue(AppSharedPref.getString(eventDateSharedPref, "")) || isNextDay(eventDateSharedPref))
				new AppAnalytic(this).SendAnalytic("EVENT_OPEN", event.MEETING_CODE, new RunnableResponce() {
					@Override
					public void run() {
						storeCurrentDay(eventDateSharedPref);
					}
				});

		}

		ShowEventConnectCount();
	}

	public void onBackPressed() {
		// Back handling. mf is synced to the top of the current tab. In event mode the fragment
		// handles back first; an unhandled back leaves the event. Outside event mode the
		// fragment's result alone decides. If nothing handles it, the first press shows a toast
		// and a second press within 5 seconds finishes the activity.
		boolean succ = false;
		if (mTabStacker.getCurrentTopFragment() != null)
			mf = (MainFragment) mTabStacker.getCurrentTopFragment();
		if (mf != null) {
			if (currentPos != -1) {

				succ = mf.performBack();
				if (succ) {
					if (mTabStacker.getCurrentTopFragment() != null)
						mf = (MainFragment) mTabStacker.getCurrentTopFragment();
				} else
					currentPos = -1;

				// A GameList on top is asked to go back once more, and mf is re-synced to the new
				// top.
				if (mf instanceof GameList) {
					succ = mf.performBack();
					if (mTabStacker.getCurrentTopFragment() != null)
						mf = (MainFragment) mTabStacker.getCurrentTopFragment();
				}

				if (mf != null)
					setHeader(mf.Header);

				// On tablets, a handled back from the photo gallery (27) hides the detail pane.
				if (isTablet && succ && currentPos == 27 && LLTabDetail != null && LLTabDetail.getVisibility() == View.VISIBLE)
					LLTabDetail.setVisibility(View.GONE);

				if (!succ && (isFromEventMoreModule() || isFromTrackDetailModule())) {
					// Chooses the position to reopen: 37 goes to 36, 36 goes to 35 for staff,
					// other More-group screens go to 23, and the track detail goes to 34.
					int modulePosition = (isFromEventMoreModule() ? 23 : 34);

					if (isFromEventMoreModule()) {
						if (isStaff() && currentPos == 36) {       //QRCodeSS
							modulePosition = 35;
						} else if (currentPos == 37)  //LeadRetrival
							modulePosition = 36;
					}

					currentPos = -1;
					SetEventFragment(modulePosition);

					return;
				}


				// Leaves event mode unless inside a module-30 event or the tablet events list. A
				// stored events fragment is reloaded in place of the menu item, MEETING and the
				// stored event code are cleared, and the footer is hidden.
				if (!succ && CurrentModule != 30 && ((isTablet && CurrentModule != 3) || !isTablet)) {
					MEETING = "";

					clearEvent();

					if (events != null) {
						mf = events;
						setHeader(mf.Header);
						ResetButton();
						LLTabList.removeAllViews();
						if (mTabStacker != null) {
							mTabStacker.clearAllTabStack();
						}
						LoadFragment(R.id.LLTabList, mf);
					}
					else
						SetFragment(Menu.get(mActivePosition));

					currentPos = -1;
					HideEventFooter();

					return;
				}
			}else {
				succ = mf.performBack();
				if (succ) {
					if (mTabStacker.getCurrentTopFragment() != null)
						mf = (MainFragment) mTabStacker.getCurrentTopFragment();
				}

			}
		}

		// succ is false when no fragment handled back, or when there was no fragment at all.
		if (!succ) {
			if (exitApp)
				finish();
			else {
				Toast.makeText(this, getMessage(this, "APP_Exit"), Toast.LENGTH_LONG).show();
				exitApp = true;
				// After 5 seconds the next back press shows the toast again instead of exiting.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						exitApp = false;
					}
				}, 5000);
			}

		}
	}

	public void performMenuclick() {
		// Loads CurrentItem when its module differs from CurrentModule, or when a reload was
		// forced. It is called on every drawer slide, so the check keeps it from reloading
		// repeatedly. Event state, the notification user and the login-once flag are reset first.
		if (CurrentItem != null && CurrentModule != CurrentItem.mModule || performMenuClick) {
			currentPos = -1;
			SavedState = null;
			mAdapter.setActivePosition(mActivePosition);
			if (findViewById(R.id.LLEventFooter).getVisibility() == View.VISIBLE && !CommonFunctions.HasValue(MEETING))
				HideEventFooter();

			clearEvent();
			ByDefaultTab = 0;
			USERID = "";
			isLoginOpen = false;
			SetFragment(CurrentItem);
			performMenuClick = false;
		}
	}

	/**
	 * Returns the cached fragment for the position, building it on first use, and returns null
	 * unless the argument equals the stored currentPos.
	 */
	public MainFragment getfragment(int currentPos) {
		if (this.currentPos == currentPos) {
			MainFragment mf = null;
			switch (currentPos) {
				case 19:
					if (info == null)
						info = new EventInfoActivity();
					mf = info;
					break;
				case 20:
					if (session == null)
						session = new EventSessionActivity().newInstance(false);
					mf = session;
					break;
				case 34:
					if (track == null)
						track = new EventTrackActivity();
					mf = track;
					break;
				case 21:
					if (exhib == null)
						exhib = new ExhibitorsListActivity();
					mf = exhib;
					break;
				case 22:
					if (speak == null)
						speak = new SpeakersListActivity();
					mf = speak;
					break;
				case 23:
					// Opening More drops the attendee, game and sponsor caches, and the speaker
					// and track caches when those live in More, so their next visit builds fresh
					// instances.
					if (more == null)
						more = new EventDashboardFragment();
					mf = more;
					att = null;
					game = null;

					if (isSpeakerinMore())
						speak = null;
					if (isTracksInMore())
						track = null;

					sponsor = null;
					break;
				case 24:
					if (conn == null)
						conn = new ConnectFeedFragment().newInstance(true);
					mf = conn;
					break;
				case 25:
					if (att == null)
						att = new AttendeesActivity();
					mf = att;
					break;
				case 26:
					if (game == null)
						game = new GameList();
					mf = game;
					break;
				case 27:
					if (photo == null)
						photo = new PhotoGallery();
					mf = photo;
					break;
				case 32:
					if (sponsor == null)
						sponsor = new SponsorListActivity();
					mf = sponsor;
					break;
				case 35:
					if (sessionCheckIn == null)
						sessionCheckIn = new QrSessionList();
					mf = sessionCheckIn;
					break;
				case 36:
					// QrCodeSS is built from the session list passed to SetEventFragment when
					// there is one, and with no arguments otherwise.
					if (smartscan == null) {
						QrCodeSS qrcodeSS = new QrCodeSS();
						if (object != null) {
							qrcodeSS = new QrCodeSS().newInstance((QRSessionList) object);
						}
						smartscan = qrcodeSS;
					}
					mf = smartscan;
					break;

				case 37:
					if (lead == null)
						lead = new LeadRetrievalListActivity();
					mf = lead;
					break;
			}

			return mf;
		} else
			return null;
	}

	/**
	 * Restores both panes to full size with no margins, no padding and transparent backgrounds.
	 * The list pane's parent uses RelativeLayout params on tablets and FrameLayout params on
	 * phones.
	 */
	public void ResetListDetailWidth() {
		if (CommonActivity.isTablet) {
			RelativeLayout.LayoutParams TitleList = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			TitleList.setMargins(0, 0, 0, 0);
			LLTabList.setLayoutParams(TitleList);
		} else {
			FrameLayout.LayoutParams TitleList = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			TitleList.setMargins(0, 0, 0, 0);
			LLTabList.setLayoutParams(TitleList);
		}

		RelativeLayout.LayoutParams TitleDetail = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TitleDetail.setMargins(0, 0, 0, 0);
		LLTabDetail.setLayoutParams(TitleDetail);

		LLTabList.setPadding(0, 0, 0, 0);
		LLTabDetail.setPadding(0, 0, 0, 0);

		if (Build.VERSION.SDK_INT >= 16) {
			LLTabDetail.setBackground(new ColorDrawable(Color.TRANSPARENT));
			LLTabList.setBackground(new ColorDrawable(Color.TRANSPARENT));
		} else {
			LLTabDetail.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			LLTabList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * Empties both panes and leaves only the list visible, with LLTab laid out horizontally.
	 */
	public void ResetListDetail() {
		if (CommonActivity.isTablet)
			ResetListDetailWidth();

		LLTabList.removeAllViews();
		LLTabDetail.removeAllViews();

		LLTabList.setVisibility(View.VISIBLE);
		LLTabDetail.setVisibility(View.GONE);

		View LLTab = findViewById(R.id.LLTab);
		if (LLTab instanceof LinearLayout)
			((LinearLayout) LLTab).setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onActiveViewChanged(View v) {

	}

	/**
	 * Each resume re-reads the pane views, clears every notification from this app, re-registers
	 * the push receiver and restarts the event refresh when an event is open. Alerts are fetched
	 * only on the first resume.
	 */
	public void onResume() {
		super.onResume();

		LLTabList = (FrameLayout) findViewById(R.id.LLTabList);
		LLTabDetail = (LinearLayout) findViewById(R.id.LLTabDetail);

		if (!isAlertCountWSCalled) {
			getUserAlerts(null);
			isAlertCountWSCalled = true;
		}

		if (isTablet && mAdapter != null)
			mAdapter.setActivePosition(mActivePosition);

		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
		AppSharedPref.remove("NotiID");

		if (CommonFunctions.isBlackBerry())
			StartAlaramService(true);

		// The broadcast action is "GCM_MESSAGE" plus the package name. It stays registered
		// until onDestroy, so an earlier registration is dropped first.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		// Registered here and unregistered in onDestroy.
		registerReceiver(mReceiver, new IntentFilter("GCM_MESSAGE" + getPackageName()));
		if (CommonFunctions.HasValue(GetEventCode()))
			StartEventUpdateJob();

		if (isTablet && flipAdd != null)
			if (isBannerAdNeededModules() && !CommonFunctions.HasValue(GetEventCode()))
				AppAdvertisement.GetInstance().ShowAds(flipAdd);
	}

	void StartAlaramService(boolean Start) {
		// Uses request code 0 with FLAG_CANCEL_CURRENT, so each call replaces the previous alarm.
		// The repeating alarm is set only when the network is reachable: every 60 seconds when
		// Start is true, 300 seconds otherwise. Its start time of 0 is already past, so the first
		// broadcast fires at once.
		AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		manager.cancel(pendingIntent);
		if (CommonFunctions.checkNetworkRechability(this))
			manager.setInexactRepeating(AlarmManager.RTC,
					0, Start ? 60000 : 300000, pendingIntent);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Handles a push broadcast. Notifications are cleared, badges recounted and the drawer
		// redrawn; the alert type then goes to the shown fragment and to the events popup if it is
		// visible.
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancelAll();
			AppSharedPref.remove("NotiID");
			showAlertCount();
			mAdapter.notifyDataSetChanged();
			// Only a shown fragment is notified.
			if (mf != null) {
				mf.onPushNotificationReceive(intent.getStringExtra("AlertType"));
				mf.PlayNotification();
			}

			if (popup != null)
				if (popup.isVisible()) {
					popup.onPushNotificationReceive(intent.getStringExtra("AlertType"));
				}
			ShowEventConnectCount();
		}
	};

	public void ini() {
		// Re-reads the pane views and the current organisation's prefix, web-service URL and font
		// sizes. onPost builds its URLs from WSUrl, so this runs first. Font sizes are at least
		// 14, so an organisation value of 12 becomes 14.
		LLTabList = (FrameLayout) findViewById(R.id.LLTabList);
		LLTabDetail = (LinearLayout) findViewById(R.id.LLTabDetail);

		TextView txtBack = (TextView) findViewById(R.id.back);
		if (txtBack != null)
			txtBack.setText(getMessage(HomeScreen.this, "APP_Back"));

		OrganizationInfo CurrentOrg = getCurrentOrganisazion();
		if (CurrentOrg != null) {
			com.fenvario.mobile.utility.Constants.Org_Prefix = CurrentOrg.Org_Prefix;
			com.fenvario.mobile.utility.Constants.WSUrl = CurrentOrg.WebService_Url;
			com.fenvario.mobile.utility.Constants.TabletFontSize = Math.max(14, CurrentOrg.TABLET_FONT_SIZE);
			com.fenvario.mobile.utility.Constants.FontSize = Math.max(14, CurrentOrg.FONT_SIZE);
		}
	}

	/**
	 * Re-highlights the active drawer row.
	 */
	public void RefreshMenu() {

		mAdapter.setActivePosition(mActivePosition);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts the header view count, so with one header image list row 3 becomes Menu
			// index 2.
			if (mList.getHeaderViewsCount() > 0)
				position = position - mList.getHeaderViewsCount();

			SavedState = null;
			events = null;
			performMenuClick = false;
			final Item item = mAdapter.getItem(position);

			// Every row except login (11) and profile (13) clears MEETING, since those two open a
			// screen and come back to the same module.
			if (item.mModule != 11 && item.mModule != 13)
				MEETING = "";

			// On tablets the events row opens as a dialog over the current module instead of
			// replacing it.
			if (item.mModule == 3 && CommonActivity.isTablet) {
				OpenEventPopup(item);
				mAdapter.setActivePosition(position);
			} else
				switch (item.mModule) {
					case 11:
						startLoginActivityForResult();
						break;
					case 13:
						startActivityForResult(new Intent(HomeScreen.this, UserProfile.class).putExtra("HeaderText", item.mTitle), Constants.Logout);
						break;
					case 16:
						if (CommonFunctions.HasValue(item.mURL)) {
							final String[] params = item.mURL.split("[&?]");
							boolean isApp = false;
							try {
								for (String param : params) {
									String appID = param;
									if (CommonFunctions.convertStringToLowerCase(appID).contains("id=")) {
										appID = appID.substring(appID.indexOf("id=") + 3);
									}
									if (CommonFunctions.convertStringToLowerCase(appID).contains("q=")) {
										appID = appID.substring(appID.indexOf("q=") + 2);
									}
									if (!appID.contains("http") && appID.contains(".")) {
										isApp = true;
										CommonFunctions.showApp(HomeScreen.this, appID);
										break;
									}
								}
							} catch (Exception e) {
							}
							if (!isApp) {
								openURLInWebView(item.mURL, item.mTitle);
							}
						}
						break;
					case 30:
						// Tapping the event row that is already active does nothing.
						if (position != mActivePosition) {
							onEventDetailModuleClick(position, item);
						}
						break;
					default:
						// Only records the row and toggles the drawer. The fragment loads from
						// performMenuclick during the drawer slide, and a still-running
						// FragmentInstance is finished first.
						mActivePosition = position;
						CurrentItem = item;
						if (CurrentModule != CurrentItem.mModule) {

							if (com.fenvario.mobile.utility.Constants.FragmentInstance != null && !com.fenvario.mobile.utility.Constants.FragmentInstance.isFinished)
								com.fenvario.mobile.utility.Constants.FragmentInstance.finish();

							if (drawerLayout.isDrawerOpen(GravityCompat.START))
								drawerLayout.closeDrawer(GravityCompat.START);
							else
								drawerLayout.openDrawer(GravityCompat.START);
						}
						break;
				}
		}
	};

	/**
	 * Marks the row active and forces a reload, then fetches the event. eventInfo closes the
	 * drawer, and the resulting slide loads the row.
	 */
	private void onEventDetailModuleClick(int position, Item item) {
		mActivePosition = position;
		CurrentItem = item;
		performMenuClick = true;
		getEventInfoFromServer(item.mURL, true);
	}

	/**
	 * Replaces the event table with the rows for this meeting code that are not deleted.
	 * fromLeftMenu is carried to the callback through the object field.
	 */
	public void getEventInfoFromServer(String eventCode, boolean fromLeftMenu) {
		MEETING = eventCode;
		eventInfo.object = fromLeftMenu;
		NewEventInfoParser eventInfoParser = new NewEventInfoParser(this);
		eventInfoParser.DeleteAllBeforeInsert = true;
		String strSearch = "TO_DELETE=0,MEETING_CODE=" + eventCode;
		WSRequest req = new WSRequest(com.fenvario.mobile.utility.Constants.WSUrl + "/GetData", "", eventInfo, WSResponce.METHOD_POST);
		WSResponce wsResponce = new WSResponce(this);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetEvents), strSearch, "");
		req.AddParameters("request body", requestBody);
		req.SetUploadJsonResponce(true);
		req.SetdatabaseObj(eventInfoParser);
		wsResponce.AddRequest(req);
		wsResponce.Start();
	}

	private RunnableResponce eventInfo = new RunnableResponce() {
		// Stored rows mean the user may open the event. From the drawer, the drawer is closed so
		// performMenuclick loads it; otherwise setEventInfo opens it directly. No rows shows the
		// access-denied alert. Exceptions are swallowed.
		@Override
		public void run() {
			try {
				boolean fromLeftMenu = (boolean) object;
				NewEventInfoParser eventInfoParser = new NewEventInfoParser(HomeScreen.this);
				if (eventInfoParser.GetCount() > 0) {
					if (fromLeftMenu) {
						closeMenu(0);
					} else {
						setEventInfo();
					}
				} else {
					ShowAcessDeniedAlert(getMessage(HomeScreen.this, "Event_Access_Denied"));
				}
			} catch (Exception e) {

			}
		}
	};

	public void ShowAcessDeniedAlert(final String Message) {
		// Built on the UI thread because the web-service callback may run elsewhere. The dialog
		// cannot be cancelled.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
				String title = getMessage(HomeScreen.this, "alertTitle");
				if (CommonFunctions.HasValue(title)) {
					builder.setTitle(title);
				}
				builder.setCancelable(false);
				builder.setMessage(Message);
				builder.setNeutralButton(getMessage(HomeScreen.this, "APP_OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// OK goes back to the adapter's highlighted row and, if it is an event
						// row, fetches that event again.
						mActivePosition = mAdapter.getActivePosition();
						CurrentItem = mAdapter.getItem(mActivePosition);
						if (Menu.get(mActivePosition).mModule == 30) {
							onEventDetailModuleClick(mActivePosition, CurrentItem);
						}

					}
				});
				builder.show();
			}
		});
	}

	RunnableResponce checkversion = new RunnableResponce() {
		// Reads IsOmitted and IsOptional from the version response. Omitted shows a forced update:
		// Cancel finishes, and OK opens the store listing and finishes. Optional shows a
		// dismissible prompt. With neither flag, or an empty response, nothing is shown.
		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(HomeScreen.this);
				alert.setCancelable(false);
				alert.setTitle(getMessage(HomeScreen.this, "alertTitle"));
				boolean IsOmitted = Boolean.parseBoolean(CommonFunctions.GetFieldFromXML(Response, "IsOmitted")), IsOptional = Boolean.parseBoolean(CommonFunctions.GetFieldFromXML(Response, "IsOptional"));
				final String LiveVersion = CommonFunctions.GetFieldFromXML(Response, "LiveVersion");
				if (IsOmitted) {
					alert.setMessage(getMessage(HomeScreen.this, "appVersionUpdate").replace("[version]", LiveVersion));
					alert.setNegativeButton(getMessage(HomeScreen.this, "APP_Cancel"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					alert.setPositiveButton(getMessage(HomeScreen.this, "APP_OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							CommonFunctions.showApp(HomeScreen.this, getPackageName());
							finish();
						}
					});
					alert.show();
				} else if (IsOptional) {
					alert.setMessage(getMessage(HomeScreen.this, "appUpdateOptional").replace("[version]", LiveVersion));
					alert.setNegativeButton(getMessage(HomeScreen.this, "APP_Cancel"), null);
					alert.setPositiveButton(getMessage(HomeScreen.this, "APP_OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							CommonFunctions.showApp(HomeScreen.this, getPackageName());
						}
					});
					alert.show();
				}
			}

		}
	};

	/**
	 * Kept in popup so mReceiver can forward pushes to it while it is visible.
	 */
	public void OpenEventPopup(Item item) {
		popup = new NewEventsActivity();
		popup.Header = item.mTitle;
		popup.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Leaves the current event: the stored event code is cleared, a pending refresh cancelled and
	 * the update popup dismissed.
	 */
	void clearEvent() {
		AppSharedPref.putString("EventCode", "");
		eventhandler.removeCallbacks(runUpdate);
		if (mWindow != null && mWindow.isShowing())
			mWindow.dismiss();
	}

	@Override
	public void onShowKeyboard(int keyboardHeight) {
		super.onShowKeyboard(keyboardHeight);
		mf.onShowKeyboard(keyboardHeight);
	}

	@Override
	public void onHideKeyboard() {
		super.onHideKeyboard();
		mf.onHideKeyboard();
	}

	/**
	 * On tablets, ads restart only if the flipper already holds ad views.
	 */
	public void onStart() {
		super.onStart();
		updateColors();

		if (isTablet && flipAdd != null)
			if (flipAdd.getChildCount() > 0) {
				StopAdd = false;
				AppAdvertisement.GetInstance().startFlipping();
			}
	}

	/**
	 * Stops ads and any pending event refresh while the screen is hidden; onResume posts the
	 * refresh again.
	 */
	public void onStop() {
		AppAdvertisement.GetInstance().stopAdd();
		eventhandler.removeCallbacks(runUpdate);
		super.onStop();
	}


	@Override
	public void onDestroy() {
		eventhandler.removeCallbacks(runUpdate);
		if (mWindow != null && mWindow.isShowing())
			mWindow.dismiss();

		AppAdvertisement.GetInstance().stopAdd();

		if (flipAdd != null) {
			flipAdd.stopFlipping();
			flipAdd.removeAllViews();
		}

		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		if (CommonFunctions.isBlackBerry()) {
			StartAlaramService(false);
		}

		super.onDestroy();
	}

	/**
	 * Badge total = unread member messages + connect requests + new messages, plus two counts
	 * stored in preferences when that licence is active. For example, 2 + 1 + 0 gives "3". A
	 * non-numeric stored count would make Integer.parseInt throw. The badge shows only while the
	 * menu or back icon is visible, and zero clears it.
	 */
	public void showAlertCount() {
		findViewById(R.id.LLHeader).findViewById(R.id.txtCount).setVisibility(View.GONE);

		MemberMessagesDB m = new MemberMessagesDB(this);
		int alertcount = m.MemberUnreadMemberMessageCount();
		m.close();

		RequestsDB rdb = new RequestsDB(this);
		alertcount = alertcount + rdb.GetRequestCount();
		rdb.close();

		MessagesDB mdb = new MessagesDB(this);
		alertcount = alertcount + mdb.GetNewMessageCount();
		mdb.close();

		if (isHigherLogicLicenced()) {
			String strUnreadCount = AppSharedPref.getHLUnReadMessageCount();
			if (CommonFunctions.HasValue(strUnreadCount)) {
				alertcount += Integer.parseInt(strUnreadCount);
			}

			String strReqCount = AppSharedPref.getHlRequestCount();
			if (CommonFunctions.HasValue(strReqCount)) {
				alertcount += Integer.parseInt(strReqCount);
			}

		}

		int TotalCount = alertcount;

		View MenuCount = findViewById(R.id.LLHeader).findViewById(R.id.txtCount);
		if (TotalCount != 0) {
			((TextView) MenuCount).setText("" + TotalCount);
			if (findViewById(R.id.llBackButton).getVisibility() == View.VISIBLE || findViewById(R.id.imgMenu).getVisibility() == View.VISIBLE)
				MenuCount.setVisibility(View.VISIBLE);
		} else {
			((TextView) MenuCount).setText("");
			MenuCount.setVisibility(View.GONE);
		}

		if (this instanceof HomeScreen)
			mAdapter.Rebind(isHigherLogicLicenced());

		ShowEventConnectCount();

		// Also refreshes the drawer, the Connect badge, the launcher badge and an open
		// ConnectFeedFragment's count.
		CommonFunctions.setBadge(this);

		if (mf != null && mf instanceof ConnectFeedFragment)
			((ConnectFeedFragment) mf).updateCount();
	}


	/**
	 * Fetches member alerts newer than the stored date and number. When run is given, only that
	 * request is sent and run is called afterwards. With no run and a logged-in user holding the
	 * connect licence, it also syncs requests, messages and two licence counts.
	 */
	public void getUserAlerts(final RunnableResponce run) {
		RunnableResponce runAlert = new RunnableResponce() {
			@Override
			public void run() {
				if (isSuccess) {
					MemberMessagesDB memberdb = new MemberMessagesDB(HomeScreen.this);
					String LAST_OPEN_DATE = AppSharedPref.getString(GetUserID() + "LAST_OPEN_DATE", "1900-01-01"), NowDate = memberdb.GetLastUpdateDate();
					// NowDate is compared by its first 19 characters (yyyy-MM-ddTHH:mm:ss). The
					// stored date only moves forward, and the default sentinel always accepts it.
					if (CommonFunctions.HasValue(NowDate) && NowDate.length() >= 19 &&
							(LAST_OPEN_DATE.equalsIgnoreCase("1900-01-01") ||
									CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", LAST_OPEN_DATE.substring(0, 19)).before(
											CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", NowDate.substring(0, 19)))))

						AppSharedPref.putString(GetUserID() + "LAST_OPEN_DATE", NowDate);

					int Num = memberdb.GetLastAlertNumb();
					// Keeps the largest alert number seen, so a stored 40 stays 40 when the
					// table's newest is 35.
					AppSharedPref.putInt("LastAlert_NUM", Math.max(Num, AppSharedPref.getInt("LastAlert_NUM", 0)));
					memberdb.close();
				}

				if (CurrentModule == 2 && run == null && mf instanceof AlertActivity)
					((AlertActivity) mf).callWsWhenNetAvail();
				// object holds the run passed in, so the caller's follow-up runs after the alert
				// rows are stored.
				if (object instanceof RunnableResponce)
					((RunnableResponce) object).run();

				showAlertCount();
			}
		};
		runAlert.object = run;


		String LAST_OPEN_DATE = AppSharedPref.getString(GetUserID() + "LAST_OPEN_DATE", "1900-01-01");

		int LastAlert_NUM = AppSharedPref.getInt("LastAlert_NUM", 0);
		WSResponce ws = new WSResponce(HomeScreen.this);

		WSRequest wReq = new WSRequest(com.fenvario.mobile.utility.Constants.WSUrl + "/GetData", "", runAlert, WSResponce.METHOD_POST);
		// Identifies the device to the alert service by ANDROID_ID joined with "|Android".
		String param = CommonFunctions.getMemberAlertParam(Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + "|Android", LAST_OPEN_DATE, LastAlert_NUM + "");
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetMemberAlerts), "", param);
		wReq.AddParameters("request body", requestBody);
		wReq.SetUploadJsonResponce(true);
		wReq.SetdatabaseObj(new MemberMessagesDB(this));
		ws.AddRequest(wReq);

		if (run == null) {
			if (CommonFunctions.HasValue(GetUserID()) && isConnectLicenced()) {
				String Date = AppSharedPref.getString("ConnectRequest_" + GetUserID(), "1900-01-01");
				int ID = AppSharedPref.getInt("ConnectMessage_" + GetUserID(), -1);

				WSRequest wReq1 = new WSRequest(com.fenvario.mobile.utility.Constants.WSUrl + "/GetData", "", new RunnableResponce() {
					@Override
					public void run() {
						if (isSuccess) {
							RequestsDB rdb = new RequestsDB(HomeScreen.this);
							rdb.DeleteNullRecords();
							String Date = rdb.GetLastModifiedDate();
							if (CommonFunctions.HasValue(Date))
								AppSharedPref.putString("ConnectRequest_" + GetUserID(), Date);
							rdb.close();
							showAlertCount();
						}
					}
				}, WSResponce.METHOD_POST);

				RequestsDB rDB = new RequestsDB(HomeScreen.this);
				String strSearch = "";

				// The sentinel date means nothing was synced, so all rows are fetched and the
				// table wiped first; otherwise only rows updated after the stored date are
				// fetched.
				if (Date.equalsIgnoreCase("1900-01-01")) {
					strSearch = "TO_DELETE=0";
					rDB.DeleteAllBeforeInsert = true;
				} else
					strSearch = "LAST_UPDATED>" + Date;

				String requestBody1 = CommonFunctions.getRequestBody(getString(R.string.ConnectReqs), strSearch, "");
				wReq1.AddParameters("request body", requestBody1);
				wReq1.SetUploadJsonResponce(true);
				wReq1.SetdatabaseObj(rDB);
				ws.AddRequest(wReq1);

				WSRequest wReq2 = new WSRequest(com.fenvario.mobile.utility.Constants.WSUrl + "/GetData", "", new RunnableResponce() {
					@Override
					public void run() {
						if (isSuccess) {
							MessagesDB rdb = new MessagesDB(HomeScreen.this);
							rdb.DeleteLocalSendItems();
							int ID = rdb.GetLastID();
							AppSharedPref.putInt("ConnectMessage_" + GetUserID(), ID);
							rdb.close();
							showAlertCount();
						}
					}
				}, WSResponce.METHOD_POST);
				// A stored -1 is sent as 0, so all messages are requested.
				String param1 = CommonFunctions.getMessagesParam(Math.max(ID, 0) + "");
				String requestBody2 = CommonFunctions.getRequestBody(getString(R.string.ConnectMessages), "", param1);
				wReq2.AddParameters("request body", requestBody2);
				wReq2.SetUploadJsonResponce(true);
				wReq2.SetdatabaseObj(new MessagesDB(HomeScreen.this));
				ws.AddRequest(wReq2);
				if (isHigherLogicLicenced()) {
					WSRequest wReq3 = new WSRequest(com.fenvario.mobile.utility.Constants.WSUrl + "/GetDataConnect", "", new RunnableResponce() {

						@Override
						public void run() {
							// Responses with ERROR_MESSAGE, or with an ERROR_CODE equal to the
							// constant, leave the stored unread count unchanged.
							if (CommonFunctions.HasValue(Response) && Response.contains("ERROR_MESSAGE") == false) {
								String APP_ERROR_INVALID_LOGIN_CODE = "21";

								if (!CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equals(APP_ERROR_INVALID_LOGIN_CODE)) {
									String MESSAGE_COUNT = CommonFunctions.GetFieldFromXML(Response, "MESSAGE_COUNT");
									AppSharedPref.putString("HL_UNREAD_MESSAGE_COUNT", MESSAGE_COUNT);
									showAlertCount();
								}

							}

						}
					}, WSResponce.METHOD_POST);

					String requestBody3 = CommonFunctions.getRequestBody(getString(R.string.ConnectMessage_UNREAD_COUNT_HL), "", "");
					wReq3.AddParameters("request body", requestBody3);
					wReq3.SetUploadJsonResponce(true);
					ws.AddRequest(wReq3);
				}
				if (isHigherLogicLicenced()) {
					WSRequest wReq3 = new WSRequest(com.fenvario.mobile.utility.Constants.WSUrl + "/GetDataConnect", "", new RunnableResponce() {

						@Override
						public void run() {
							if (CommonFunctions.HasValue(Response) && Response.contains("ERROR_MESSAGE") == false) {
								String APP_ERROR_INVALID_LOGIN_CODE = "21";

								if (!CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equals(APP_ERROR_INVALID_LOGIN_CODE)) {
									HLRequestParser parser = new HLRequestParser(Response);
									ArrayList<HLRequestInfo> reqList = (ArrayList<HLRequestInfo>) parser.GetList();
									// The count is stored as text and left empty when there are
									// none; showAlertCount skips empty values.
									if (reqList != null && reqList.size() > 0) {
										AppSharedPref.putString("HL_REQUEST_COUNT", reqList.size() + "");
									} else {
										AppSharedPref.putString("HL_REQUEST_COUNT", "");
									}

								}
							} else {
								AppSharedPref.putString("HL_REQUEST_COUNT", "");
							}
							showAlertCount();
						}
					}, WSResponce.METHOD_POST);

					String requestBody3 = CommonFunctions.getRequestBody(getString(R.string.ConnectRequest_RECEIVED_HL), "", "");
					wReq3.AddParameters("request body", requestBody3);
					wReq3.SetUploadJsonResponce(true);
					ws.AddRequest(wReq3);

				}
				// ID -1 means this user's messages were never synced, so the batch runs with a
				// loading message; later syncs run in the background.
				if (ID == -1) {
					ws.SetLoadingMessage(replaceAll(getMessage(HomeScreen.this, "APP_Download_UsrData")));
					ws.Start();
				} else {
					ws.StartInBackGround();
				}
			} else
				ws.StartInBackGround();
		} else {
			ws.Start();
		}
	}

	public boolean checkPlayServices() {
		// A recoverable problem shows Google's dialog once per activity instance, while an
		// unrecoverable one finishes the activity. Both return false, so no token is fetched.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				if (!isPlayErrorShow) {
					GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
					isPlayErrorShow = true;
				}
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Runs on the caller's thread. The token is stored only when Play services are available, and
	 * any exception is logged.
	 */
	private void registerInBackground() {
		if (checkPlayServices()) {
			try {
				String regid = FirebaseInstanceId.getInstance().getToken();
				CommonFunctions.storeRegistrationId(this, regid);
			} catch (Exception ex) {
				Log.e(TAG, "" + ex.getMessage());
			}
		} else {
			Log.i("test", "No valid Google Play Services APK found.");
		}

	}

	/**
	 * Updates the user device record on the UI thread.
	 */
	private void sendRegistrationIdToBackend() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UpdateUserDevice(false);
			}
		});
	}

	public void restoreView(Fragment fragment, View view) {
		mTabStacker.restoreView(fragment, view);
	}

	/**
	 * One-shot refresh of the shown event fragment. StartEventUpdateJob posts it once, and it does
	 * not post itself again.
	 */
	Runnable runUpdate = new Runnable() {
		@Override
		public void run() {
			try {
				if (getfragment(currentPos) instanceof BaseEventDetailFragment) {
					((BaseEventDetailFragment) getfragment(currentPos)).GetInfo(HomeScreen.this, false);
				}
			} catch (Exception e) {
			}
		}
	};

	public void HideEventUpdatePopup() {
		if (mWindow != null && mWindow.isShowing())
			mWindow.dismiss();
	}

	/**
	 * Only one popup is shown at a time. It is not focusable, so the screen underneath keeps
	 * taking input, and it sits just below the status bar.
	 */
	public void ShowEventUpdatePopup() {
		if (mWindow != null && mWindow.isShowing())
			return;

		mWindow = new PopupWindow(this);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(false);
		mWindow.setOutsideTouchable(false);

		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_refresh, null);
		TextView tvUpdated = (TextView) v.findViewById(R.id.tvUpdated);
		TextView tvRefresh = (TextView) v.findViewById(R.id.tvRefresh);
		tvUpdated.setText(getMessage(getBaseContext(), "eventUpdateTitle"));
		tvRefresh.setText(getMessage(getBaseContext(), "eventUpdateAvailable"));

		v.findViewById(R.id.refreshButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWindow.dismiss();
				// On phones the current tab's top fragment is refreshed; otherwise the cached
				// fragment for currentPos.
				if (!isTablet && mTabStacker != null && !mTabStacker.getCurrentTabName().equalsIgnoreCase("")) {
					if (mTabStacker.getCurrentTopFragment() instanceof BaseEventDetailFragment)
						((BaseEventDetailFragment) mTabStacker.getCurrentTopFragment()).GetInfo(HomeScreen.this, true);
				} else if (currentPos != -1 && getfragment(currentPos) instanceof BaseEventDetailFragment)
					((BaseEventDetailFragment) getfragment(currentPos)).GetInfo(HomeScreen.this, true);
			}
		});

		v.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});

		mWindow.setContentView(v);
		mWindow.setAnimationStyle(R.style.popupAnimation);
		mWindow.showAtLocation(Content, Gravity.TOP, 0, getStatusBarHeight());
	}

	public int getStatusBarHeight() {
		// Returns 0 when the platform has no status_bar_height resource.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = getResources().getDimensionPixelSize(resourceId);

		return result;
	}

	public void StartEventUpdateJob() {
		// Removing first leaves at most one pending refresh.
		eventhandler.removeCallbacks(runUpdate);
		eventhandler.postDelayed(runUpdate, UpdateInterval);
	}

	boolean isHalfMenuModule() {
		// On tablets, modules 5, 17, 18, 12, 6 and 33 keep the half-width menu margin that
		// MoveView applies.
		return isTablet && CurrentItem != null ? CurrentItem.mModule == 5 || CurrentItem.mModule == 17 || CurrentItem.mModule == 18 || CurrentItem.mModule == 12 || CurrentItem.mModule == 6 || CurrentItem.mModule == 33 : false;
	}

	/**
	 * Full-size centred message for a blocked module, 5 sp larger than the configured font size.
	 */
	private View GetErrorView() {
		TextView tv = CommonFunctions.getCoustomTextviewbold(HomeScreen.this);
		tv.setId(R.id.txtMessage);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getMessage(this, GetMemberRestrictionErrorMessage()));
		int FontSize = isTablet ? com.fenvario.mobile.utility.Constants.TabletFontSize : com.fenvario.mobile.utility.Constants.FontSize;
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize + 5);

		return tv;
	}

	/**
	 * Needs mf set. True for a restricted module with no user ID stored.
	 */
	public boolean needLogin() {
		return (mf.isLoginRestrictedModule || mf.isMemberRestrictedModule) && !CommonFunctions.HasValue(GetUserID());
	}

	/**
	 * Loads mf when access is allowed; otherwise shows the error view. Login opens at most once
	 * until performMenuclick resets isLoginOpen. For example, a member-only module with a user at
	 * security level 5 shows "memberOnlyModule" without opening login.
	 */
	private void PerformFragment() {
		if (!needLogin() && isMemberEnabled()) {
			LoadFragment(R.id.LLTabList, mf);
		} else {
			if (!isLoginOpen && needLogin())
				startLoginActivityForResult();

			LLTabList.removeAllViews();
			LLTabList.addView(GetErrorView());
		}

		isLoginOpen = true;
	}

	public boolean isMemberEnabled() {
		return (mf.isMemberRestrictedModule && isMember()) || !mf.isMemberRestrictedModule;
	}

	/**
	 * Membership requires a stored user ID and a security level of 7 or more.
	 */
	public boolean isMember() {
		return CommonFunctions.HasValue(GetUserID()) && GetUserSecurity() >= 7;
	}

	public boolean isLoggedIn() {
		return CommonFunctions.HasValue(GetUserID());
	}

	/**
	 * Returns an empty key when access is allowed.
	 */
	public String GetMemberRestrictionErrorMessage() {
		String error = "";
		if (needLogin())
			error = "requireLogin";
		else if (!isMemberEnabled())
			error = "memberOnlyModule";

		return error;
	}

	/**
	 * Shows the header bar for every fragment except DashboardT5, which hides it.
	 */
	public void hideHeader() {
		if (findViewById(R.id.LLHeader) != null)
		{
			if(mf instanceof DashboardT5)
			{
				findViewById(R.id.LLHeader).setVisibility(View.GONE);
			}else
			{
				findViewById(R.id.LLHeader).setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Hides the event registration bar when the layout has one.
	 */
	public void hideEventRegisterBar() {
		if (findViewById(R.id.LLEventRegister) != null)
			findViewById(R.id.LLEventRegister).setVisibility(View.GONE);
	}

}
