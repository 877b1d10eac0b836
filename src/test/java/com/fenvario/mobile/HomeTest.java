/*
 * Drives HomeScreen under Robolectric against the local service at service.baseUrl(). Each test
 * starts the app, acts as a user would (menu entries, tiles, dialog buttons, back presses), then
 * checks which fragment or activity opened, what the views and dialogs show, and what the service
 * stored. The post, store and read helpers seed rows and read them back through the service's JSON
 * endpoints. count tallies tags in the XML answers. Because background calls land on the main
 * thread only while settle or waitFor run, every assertion comes after such a wait.
 */
package com.fenvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvario.mobile.Events.NewEventsActivity;
import com.fenvario.mobile.Home.DashboardBase;
import com.fenvario.mobile.Home.DashboardT1_New;
import com.fenvario.mobile.Home.DashboardT2;
import com.fenvario.mobile.Home.DashboardT5;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.MemberLocator.MemberLocator;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.Item;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * HomeScreen's own jobs once the start reaches it: the left menu and back, the dashboards, the
 * update check, sponsor ads, analytics with game points, the crash report.
 */
public class HomeTest extends AppTest {

	// ---- the stand-in, as the app calls it ----

	private String post(String endpoint, JSONObject body) throws Exception {
		// Builds the endpoint URL under /Org/Service.svc/ and sends the JSON body as UTF-8.
		// Reading getInputStream throws on an error status, so a failed service call fails the
		// test instead of returning an error page.
		HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + "/Org/Service.svc/" + endpoint).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		// Closing the stream here finishes the request body before the answer is read below.
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Stores one record (leaf elements) in the procedure, as InsertUpdateRecord does. */
	private void store(String procedure, String record) throws Exception {
		// Wraps the leaf elements in one ITEM element for the ACA group. For example,
		// store("AppVersion", "<Platform>Android</Platform>…") posts Data
		// "<ITEM><Platform>Android</Platform>…</ITEM>".
		post("InsertUpdateRecord", new JSONObject().put("OrgGroup", "ACA").put("ProcedureName", procedure).put("Data", "<ITEM>" + record + "</ITEM>"));
	}

	/**
	 * Queries a procedure with the given search text on behalf of the user ID. Public rows are
	 * read with an empty user; the points check below reads as user 1001.
	 */
	private String read(String procedure, String search, String user) throws Exception {
		return post("GetData", new JSONObject().put("OrgGroup", "ACA").put("UserID", user).put("ProcedureName", procedure).put("SearchText", search));
	}

	/**
	 * Each search restarts one character after the last hit, so overlapping hits are counted:
	 * count("aaa", "aa") is 2. An empty part matches at every index, giving text.length() + 1.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	// ---- the user ----

	/** Settles until the activity starts one of the class, for at most seconds. */
	private static Intent started(Activity activity, Class<?> cls, long seconds) throws InterruptedException {
		// Polls nextStarted one second at a time until the deadline. A started intent for another
		// class does not end the wait. Returns null when time runs out, so callers assert
		// non-null.
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			Intent next = nextStarted(activity, 1);
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()))
				return next;
		}
		return null;
	}

	/**
	 * Taps the menu entry, as a user does; the drawer's slide then calls performMenuclick (the
	 * drawer does not animate here, so the test calls it as the slide would).
	 */
	private static void tap(HomeScreen screen, Item item) throws InterruptedException {
		// ListView positions count header views, so the item's index in screen.Menu is shifted by
		// the header count. The item must be in Menu, or indexOf gives -1.
		ListView list = (ListView) screen.findViewById(R.id.left_drawer);
		int position = screen.Menu.indexOf(item) + list.getHeaderViewsCount();
		list.performItemClick(null, position, position);
		settle(1500);
		// The item click goes first so the chosen entry is recorded before performMenuclick acts
		// on it. The settles let the module's views and loads run.
		screen.performMenuclick();
		settle(1000);
	}

	/**
	 * Matches the module name ignoring case and returns the first hit. An unknown name fails the
	 * test with that name rather than returning null.
	 */
	private static Item menu(HomeScreen screen, String name) {
		for (Item item : screen.Menu)
			if (item.mModuleName.equalsIgnoreCase(name))
				return item;
		throw new AssertionError("no menu entry " + name);
	}

	/** Logs in on the login screen the home screen opened, and returns its result to it. */
	private static void login(HomeScreen screen, Intent loginIntent, String user, String password) throws InterruptedException {
		// Builds LoginActivity from the very intent HomeScreen started, so any extras it sent are
		// present. The loop waits up to 20 s of real time for the login call to finish the
		// activity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		for (long end = System.currentTimeMillis() + 20000; !login.isFinishing() && System.currentTimeMillis() < end; )
			settle(100);
		assertTrue("the login did not finish", login.isFinishing());
		// Hands RESULT_OK back for the same intent, which lets Robolectric match it to
		// HomeScreen's pending request, as a returning login activity would.
		shadowOf(screen).receiveResult(loginIntent, Activity.RESULT_OK, null);
		settle(1500);
	}

	private static String shownMessage(HomeScreen screen) {
		// The message view is searched only inside LLTabList. Null means no message view is shown
		// there, which differs from a message with empty text.
		TextView message = (TextView) screen.findViewById(R.id.LLTabList).findViewById(R.id.txtMessage);
		return message == null ? null : message.getText().toString();
	}

	// ---- 1. the left menu, tiles and back ----

	/** The app's start, once the dashboard has drawn what the service serves. */
	HomeScreen startDashboard() throws InterruptedException {
		HomeScreen screen = startApp();
		// txtButton gets its text only once the dashboard data has arrived, so a non-empty label
		// shows the service answer has been drawn.
		assertTrue("the dashboard drew nothing", waitFor(() -> ((TextView) screen.findViewById(R.id.txtButton)).getText().length() > 0, 20));
		return screen;
	}

	@Test
	public void eachMenuEntryOpensItsModule() throws Exception {
		// Maps each module number to the class name its menu entry must show. Classes not imported
		// are named as strings. Modules 11, 16 and 30 are checked separately below. Any other
		// unmapped module gets null from the map, and its assertEquals fails.
		Map<Integer, String> fragments = new HashMap<Integer, String>();
		fragments.put(1, DashboardT2.class.getName());
		fragments.put(2, "com.fenvario.mobile.AlertActivity");
		fragments.put(3, NewEventsActivity.class.getName());
		fragments.put(4, "com.fenvario.mobile.OrganizationInfoList");
		fragments.put(5, "com.fenvario.mobile.OrganizationMoreActivity");
		fragments.put(6, "com.fenvario.mobile.Social.DashboardSocialActivity");
		fragments.put(7, DashboardT1_New.class.getName());
		fragments.put(8, "com.fenvario.mobile.Directory.NewMemDirectory");
		fragments.put(9, "com.fenvario.mobile.Locator");
		fragments.put(10, "com.fenvario.mobile.OrganizationSettingActivity");
		fragments.put(12, "com.fenvario.mobile.Help.HelpFragment");
		fragments.put(14, "com.fenvario.mobile.Connect.ConnectFeedFragment");
		fragments.put(15, "com.fenvario.mobile.LocatorModule.LocatorActivity");
		fragments.put(26, "com.fenvario.mobile.GameZone.GameList");
		fragments.put(28, "com.fenvario.mobile.ResourceLibrary.ResourceLibActivity");
		fragments.put(29, MemberLocator.class.getName());
		fragments.put(33, "com.fenvario.mobile.News.GetLocalNewsDetails");
		fragments.put(38, "com.fenvario.mobile.jobs.JobsListFragment");

		HomeScreen screen = startApp();
		// Drops the intents started during startup so later checks see only what the taps start.
		shadowOf(screen).clearNextStartedActivities();
		// the menu button opens the menu (the frames' scrolling moves the drawer: nothing draws here)
		android.support.v4.widget.DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
		tap(screen.findViewById(R.id.imgMenu));
		// At most 100 frames of 16 ms. computeScroll advances the drawer's scroller each frame,
		// since no drawing pass does it here.
		for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(android.view.Gravity.START); frame++) {
			settle(16);
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
		// Closes without animation so the drawer is already shut when the entries are tapped.
		drawer.closeDrawer(android.view.Gravity.START, false);
		// Iterates a copy, so the loop is unaffected if screen.Menu changes while modules open.
		for (Item item : new ArrayList<Item>(screen.Menu)) {
			tap(screen, item);
			String what = item.mModuleName + " (" + item.mModule + ")";
			// Module 11 must start the login screen. Module 16 must start LoadWebview with the
			// entry's URL in the "Data" extra. Module 30 switches to the event footer with the URL
			// as the event code. Every other module must become the shown fragment and the current
			// module.
			if (item.mModule == 11)
				assertNotNull(what, started(screen, LoginActivity.class, 5));
			else if (item.mModule == 16) {
				Intent web = started(screen, LoadWebview.class, 5);
				assertNotNull(what, web);
				assertEquals(what, item.mURL, web.getStringExtra("Data"));
			} else if (item.mModule == 30) {
				// the event opens on its own footer tabs
				assertEquals(what, item.mURL, screen.GetEventCode());
				assertEquals(what, View.VISIBLE, screen.findViewById(R.id.LLEventFooter).getVisibility());
			} else {
				assertNotNull(what, screen.mf);
				assertEquals(what, fragments.get(item.mModule), screen.mf.getClass().getName());
				assertEquals(what, item.mModule, BaseActivity.CurrentModule);
			}
			// Clears per entry, so the next entry's check cannot pick up an intent this one
			// started.
			shadowOf(screen).clearNextStartedActivities();
		}
	}

	@Test
	public void aTileOpensItsModuleAndBackLeavesDetailThenAsksBeforeExit() throws Exception {
		HomeScreen screen = startDashboard();
		// The service's default theme is T2, so the first dashboard shown is DashboardT2.
		assertTrue(screen.mf instanceof DashboardT2);
		// the logo tile of the served dashboard opens INFO
		screen.findViewById(R.id.imageView1).performClick();
		settle(1000);
		assertEquals("com.fenvario.mobile.OrganizationInfoList", screen.mf.getClass().getName());

		tap(screen, menu(screen, "HOME"));
		assertTrue(screen.mf instanceof DashboardT2);
		// the button opens its page inside the dashboard; back returns to the dashboard
		((DashboardBase) screen.mf).OpenURL(service.baseUrl() + "/files/register.html");
		settle(1000);
		assertTrue(screen.mf.inDetail());
		// The first back leaves the detail page. The next unhandled back only warns, and the third
		// finishes the screen.
		screen.onBackPressed();
		settle(500);
		assertFalse(screen.mf.inDetail());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertFalse("the first unhandled back only warns", screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void membersOnlyModuleAsksForLoginThenForMembership() throws Exception {
		// Without a login, the directory entry still shows MemberLocator, but it starts the login
		// screen and shows a login message in place of the list.
		HomeScreen screen = startApp();
		shadowOf(screen).clearNextStartedActivities();
		tap(screen, menu(screen, "DIRECTORY"));
		assertTrue(screen.mf instanceof MemberLocator);
		Intent login = started(screen, LoginActivity.class, 5);
		assertNotNull("no login asked", login);
		assertEquals("Please log in to see this section.", shownMessage(screen));

		// erin has security level 5, below a member's 7
		login(screen, login, "erin", "erin123");
		// After a login whose level is too low, the same fragment stays and its message changes to
		// the members-only text.
		assertTrue(screen.mf instanceof MemberLocator);
		assertEquals("This section is for members only.", shownMessage(screen));
	}

	// ---- 2. dashboards ----

	@Test
	public void dashboardT2ShowsTweetsSharesTheAppAndItsCarouselOpensModules() throws Exception {
		HomeScreen screen = startDashboard();
		ListView tweets = (ListView) screen.findViewById(R.id.listHSTwitter);
		// Waits up to 20 s for the tweet list's adapter to hold at least one row from the service.
		assertTrue("no tweets of @FenvarioMakers", waitFor(() -> tweets.getAdapter() != null && tweets.getAdapter().getCount() > 0, 20));

		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(R.id.imgShare).performClick();
		// Sharing starts a chooser. Its wrapped intent carries the text, which must end with the
		// app page served by the local service.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.endsWith(service.baseUrl() + "/files/app.html"));

		// the carousel starts in the middle of its endless range; the second image is News
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallery);
		// The position is one past the middle of the endless range where the carousel starts, so
		// it is the second image. The id argument is unused by this check.
		gallery.performItemClick(null, Integer.MAX_VALUE / 2 + 1, 0);
		settle(1000);
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof DashboardT1_New);
	}

	@Test
	public void dashboardRefreshesItsTilesFromTheService() throws Exception {
		HomeScreen screen = startDashboard();
		assertEquals("Register for Summit 2027", ((TextView) screen.findViewById(R.id.txtButton)).getText().toString());
		// Replaces button 1 of theme T2 with new text. getDataFromServer then reloads the tiles
		// without restarting the app.
		store("GetHomeNew", "<THEME_TYPE>T2</THEME_TYPE><ITEM_TYPE>BUTTON</ITEM_TYPE><ITEM_NUMBER>1</ITEM_NUMBER><ITEM_ENABLED>1</ITEM_ENABLED>"
				+ "<ITEM_TEXT>Summit 2027 is full</ITEM_TEXT><ITEM_URL>" + service.baseUrl() + "/files/register.html</ITEM_URL><IS_MODULE>0</IS_MODULE>");
		((DashboardBase) screen.mf).getDataFromServer();
		// The waitFor result is ignored; the assertEquals below gives the readable failure if the
		// text never changed.
		waitFor(() -> "Summit 2027 is full".contentEquals(((TextView) screen.findViewById(R.id.txtButton)).getText()), 20);
		assertEquals("Summit 2027 is full", ((TextView) screen.findViewById(R.id.txtButton)).getText().toString());
	}

	@Test
	public void themeT5ShowsTilesWithoutHeader() throws Exception {
		// Pairs of item type and number, each stored with theme T5 before startApp, so the first
		// dashboard load picks the T5 layout.
		String[][] rows = {{"IMAGE", "1"}, {"IMAGE", "2"}, {"IMAGE", "3"}, {"IMAGE", "4"}, {"LOGO", "1"}, {"BUTTON", "1"}, {"TWITTER", "1"}};
		for (String[] r : rows)
			store("GetHomeNew", "<ITEM_TYPE>" + r[0] + "</ITEM_TYPE><ITEM_NUMBER>" + r[1] + "</ITEM_NUMBER><THEME_TYPE>T5</THEME_TYPE>");
		HomeScreen screen = startApp();
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof DashboardT5);
		assertEquals(View.GONE, screen.findViewById(R.id.LLHeader).getVisibility());
		GridView grid = (GridView) screen.findViewById(R.id.gridDashboard);
		// IMAGE 4 is disabled
		assertEquals(3, grid.getAdapter().getCount());
		// the second tile is News
		grid.getAdapter().getView(1, null, grid).performClick();
		settle(1000);
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof DashboardT1_New);
	}

	// ---- 3. update check ----

	private static AlertDialog latestDialog() {
		// Robolectric keeps the most recently shown dialog; the cast assumes it is an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void optionalUpdateOnlyPromptsForcedUpdateFinishes() throws Exception {
		// With these versions the check only offers the update. The negative button closes the
		// prompt and leaves the screen running.
		store("AppVersion", "<Platform>Android</Platform><LiveVersion>1.1</LiveVersion><MinVersion>1.0</MinVersion>");
		HomeScreen screen = startApp();
		AlertDialog dialog = latestDialog();
		assertNotNull(dialog);
		assertEquals("Version 1.1 is available. Update now?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(300);
		assertFalse(screen.isFinishing());

		store("AppVersion", "<Platform>Android</Platform><LiveVersion>2.0</LiveVersion><MinVersion>2.0</MinVersion>");
		// onPost runs the version check again without restarting the activity, so it reads the
		// newly stored row.
		screen.onPost();
		settle(2000);
		dialog = latestDialog();
		assertEquals("Version 2.0 is required. Please update the app.", shadowOf(dialog).getMessage().toString());
		shadowOf(screen).clearNextStartedActivities();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(300);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertNotNull(store);
		// The positive button opens the store listing for this package (data ending in
		// id=<package>) and then finishes the screen, as a forced update requires.
		assertTrue(store.getDataString(), store.getDataString().endsWith("id=" + screen.getPackageName()));
		assertTrue(screen.isFinishing());
	}

	// ---- 4. sponsor ads ----

	@Test
	public void sponsorBannerShowsEnabledAdsAndATapIsCountedAndOpensTheLink() throws Exception {
		HomeScreen screen = startApp();
		// The banner's ads are loaded and flipped in after start; 3.5 s lets them arrive.
		settle(3500);
		ViewFlipper flip = (ViewFlipper) screen.findViewById(R.id.flipAdd);
		assertEquals(View.VISIBLE, flip.getVisibility());
		// image 3 is not enabled
		assertEquals(2, flip.getChildCount());
		shadowOf(screen).clearNextStartedActivities();
		flip.getChildAt(0).performClick();
		Intent web = started(screen, LoadWebview.class, 5);
		assertNotNull(web);
		assertEquals(service.baseUrl() + "/files/acme.html", web.getStringExtra("Data"));
		settle(1000);
		// Exactly one ITEM_CODE 1 row under MODULE=Sponsor shows the tap was counted once.
		String sent = read("InsertAnalytic", "MODULE=Sponsor", "");
		assertEquals(sent, 1, count(sent, "<ITEM_CODE>1</ITEM_CODE>"));
		// counted under the module shown
		assertTrue(sent, sent.contains("<MODULE_NAME>Home</MODULE_NAME>"));
	}

	// ---- 5. analytics and points ----

	@Test
	public void appOpenIsSentOnceADayAndActivityPointsAreShown() throws Exception {
		HomeScreen screen = startApp();
		settle(1000);
		// A second onPost on the same day must not add another APP_OPEN record, so the count stays
		// at 1.
		screen.onPost();
		settle(1500);
		assertEquals(1, count(read("InsertAnalytic", "MODULE=APP_OPEN", ""), "<MODULE>APP_OPEN</MODULE>"));

		// without a user nothing is sent and the listener is not called
		final boolean[] done = {false};
		BaseActivity.OnCompletelistner listener = new BaseActivity.OnCompletelistner() {
			@Override
			public void onComplete() {
				done[0] = true;
			}

			@Override
			public void onFail() {
			}
		};
		// No user is logged in yet, so InsertActivity returns without calling the listener, even
		// after the settle.
		screen.InsertActivity("TWEET", "", "", "", listener);
		settle(1000);
		assertFalse(done[0]);

		shadowOf(screen).clearNextStartedActivities();
		screen.startLoginActivityForResult();
		// Logs in as the user with ID 1001, so the next activity is stored under that ID and earns
		// points.
		login(screen, started(screen, LoginActivity.class, 5), "alice", "alice123");
		screen.InsertActivity("TWEET", "", "", "", listener);
		settle(1000);
		// The awarded points appear at once. The listener is called only after the points
		// animation ends, hence the longer settle.
		assertEquals("10", ((TextView) screen.findViewById(R.id.txtPoint)).getText().toString());
		settle(3000);
		assertTrue("the points animation did not complete", done[0]);
		String stored = read("GetMyboard", "ACTIVITY_TYPE=TWEET", "1001");
		assertEquals(stored, 1, count(stored, "<ACTIVITY_TYPE>TWEET</ACTIVITY_TYPE>"));

		// a blank answer completes at once
		done[0] = false;
		// No settle follows: a blank answer must call onComplete synchronously.
		screen.AddPointForAnimation("", listener);
		assertTrue(done[0]);
	}

	// ---- 6. crash report ----

	@Test
	public void crashReportIsOfferedByMail() throws Exception {
		HomeScreen screen = startApp();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertNotNull(handler);
		// The name prefix accepts CommonActivity itself or any nested or anonymous class inside it
		// ($ names).
		assertTrue(handler.getClass().getName(), handler.getClass().getName().startsWith(CommonActivity.class.getName()));

		shadowOf(screen).clearNextStartedActivities();
		Exception crash = new IllegalStateException("tile missing", new NullPointerException("no view"));
		// GetStackTrace turns the exception and its cause into text. GenerateException offers that
		// text by mail through a chooser.
		CommonActivity.GenerateException(screen, CommonActivity.GetStackTrace(screen, crash));
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(screen.getString(R.string.errormail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail text must carry the outer message, a Cause section and the cause's own message.
		assertTrue(text, text.contains("tile missing") && text.contains("Cause") && text.contains("no view"));
	}
}
