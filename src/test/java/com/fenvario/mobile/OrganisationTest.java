/*
 * Robolectric tests that drive the home screen through its menu entries and check what the screen
 * shows, which intents it starts, and what the local databases and the web service hold
 * afterwards. Helpers find a menu item by module name and open it as the drawer does, click list
 * rows by their text, press buttons of the latest alert dialog, send a bare touch-down, read a web
 * view's last URL, and read the service with the same request body the app builds. Every test
 * starts with startApp, and many log in before opening a screen. The settle pauses after each
 * action let the app's background service calls return before the assertions read views,
 * preferences or the service.
 */
package com.fenvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.fenvario.mobile.Connect.MessageDetail;
import com.fenvario.mobile.Databases.EventsDB;
import com.fenvario.mobile.Databases.LocalNewsSelectedDB;
import com.fenvario.mobile.Directory.DirectoryFilter;
import com.fenvario.mobile.Directory.NewMemDirectory;
import com.fenvario.mobile.Events.NewEventsActivity;
import com.fenvario.mobile.Home.DashboardT1_New;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.News.LocalNewsDetail;
import com.fenvario.mobile.Social.SocialItemDetailActivity;
import com.fenvario.mobile.jobs.JobsFilter;
import com.fenvario.mobile.jobs.JobsListFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.Item;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.TwitterActivity;
import com.fenvario.mobile.utility.TwitterFeeds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The organisation's content reached from HomeScreen's menu: information, More, Help, Settings,
 * social media, local news, the job board, the member directory and the web viewer.
 */
public class OrganisationTest extends AppTest {

	/**
	 * Scans HomeScreen's Menu in order and returns the first item whose mModuleName equals the
	 * name exactly. A name not in the menu fails the test with an AssertionError instead of
	 * returning null, so callers never receive a null item.
	 */
	static Item menu(HomeScreen screen, String name) {
		for (Item item : screen.Menu)
			if (item.mModuleName.equals(name))
				return item;
		throw new AssertionError("no menu " + name);
	}

	/** Opens a menu entry as the drawer does and lets its service calls finish. */
	static void open(HomeScreen screen, String name) throws InterruptedException {
		// SetFragment gets the menu item itself, as a drawer click would pass it. The 3000 ms
		// settle gives the new fragment's service calls time to fill its view before a test reads
		// screen.mf.
		screen.SetFragment(menu(screen, name));
		settle(3000);
	}

	/** Clicks the row of a list showing the title. */
	static void clickRow(View parent, String title) throws InterruptedException {
		// The parent is cast to ListView, so a container of any other kind fails with a
		// ClassCastException. Only rows laid out as children are searched, so a row scrolled out
		// of view is not found even when the adapter holds it.
		ListView list = (ListView) parent;
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(title)) {
				list.getChildAt(i).performClick();
				// The pause after the click lets the row's detail fragment load before the caller
				// inspects screen.mf.detail.
				settle(1500);
				return;
			}
		// The failure message lists every text of the list, which shows which titles were present
		// instead.
		throw new AssertionError(title + " not in " + texts(list));
	}

	/**
	 * Shortcut for the list with id twListView in the current main fragment; it needs screen.mf to
	 * have a created view, otherwise getView returns null and the lookup throws.
	 */
	static void clickRow(HomeScreen screen, String title) throws InterruptedException {
		clickRow(screen.mf.getView().findViewById(R.id.twListView), title);
	}

	static AlertDialog dialog() {
		// Takes the most recently created dialog; the cast assumes it is an
		// android.app.AlertDialog, and the null check turns a missing dialog into a readable
		// failure.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	/**
	 * The button is one of the DialogInterface.BUTTON_* constants; the short settle lets the work
	 * started by the button's handler run before the next step.
	 */
	static void press(int button) throws InterruptedException {
		dialog().getButton(button).performClick();
		settle(300);
	}

	static void touch(View v) {
		// Dispatches only an ACTION_DOWN at (1, 1) with no ACTION_UP, so only a touch listener
		// that acts on the down event responds; the view's click listener is not fired by this
		// alone.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static String webUrl(View v) {
		// Reads the last URL passed to loadUrl on the view's webView1 child, which is how the
		// tests see what page a web view fragment opened.
		return shadowOf((WebView) v.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	/** A read of the stand-in through the same GetData call the app makes. */
	static String serviceRead(String procedure, String userId) throws Exception {
		// Constants.WSUrl is the base URL the app itself calls, so this request reaches the same
		// service and data the app under test uses.
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.WSUrl + "/GetData").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		// getRequestBody builds the app's own JSON body for the logged-in user; the replace swaps
		// only the exact "UserID":"<current id>" pair for the given id, which lets a test read
		// another user's data without logging in as them. If the pair is not found verbatim, the
		// body is sent unchanged with the current user's id.
		String body = CommonFunctions.getRequestBody(procedure, "", "").replace("\"UserID\":\"" + AppSharedPref.getUserID() + "\"", "\"UserID\":\"" + userId + "\"");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the scanner return the whole response as one token; an empty
			// response has no token and gives "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** The database tables of the event (the notes kept). */
	static List<String> eventTables(EventsDB db, String code) {
		List<String> tables = new ArrayList<String>();
		// LIKE with % on both sides matches any table whose name contains the code, so for FAEM26
		// a table named Session_FAEM260 matches too, while tables with Notes in the name are left
		// out. The code is spliced into the SQL as is, so any % or _ in it act as LIKE wildcards.
		Cursor c = db.ExecuteRawQuery("select tbl_name from sqlite_master where type = 'table' and tbl_name like '%" + code + "%' and tbl_name not like '%Notes%'");
		// A null cursor or an empty result leaves the loop at once and gives an empty list;
		// otherwise each row's first column is added until moveToNext returns false.
		for (boolean more = c != null && c.moveToFirst(); more; more = c.moveToNext())
			tables.add(c.getString(0));
		if (c != null)
			c.close();
		return tables;
	}

	/**
	 * Information screen: the phone and mail clicks each ask for confirmation first, and the
	 * intent is only started once the positive button is pressed.
	 */
	@Test
	public void informationCallsMailsAndMapsTheOrganisation() throws Exception {
		HomeScreen screen = startApp();
		open(screen, "INFO");
		View v = screen.mf.getView();
		assertTrue(texts(v).toString(), texts(v).containsAll(Arrays.asList("Fenvario Association of Example Makers", "555-0100")));
		// The CALL_PHONE permission is granted before the click, so the path checked is the one
		// the app takes when it may place the call directly with ACTION_CALL.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		v.findViewById(R.id.OrgPhone).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0100", call.getDataString());
		v.findViewById(R.id.OrgMail).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The mail click starts a chooser; the send intent with the address is carried in its
		// EXTRA_INTENT, so the test unwraps it before reading EXTRA_EMAIL.
		Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		v.findViewById(R.id.OrgAddress).performClick();
		settle(200);
		Intent map = shadowOf(screen).getNextStartedActivity();
		// Only the start of the map URL is checked, since more of the address follows the street
		// in the query.
		assertTrue(map.getDataString(), map.getDataString().startsWith("http://maps.google.com/maps?q=100 Sample Street"));
		// long presses offer the address's and the phone's options
		v.findViewById(R.id.OrgAddress).performLongClick();
		// dialog() returns the newest dialog each time, so the second check below reads the
		// phone's options dialog and not the address's.
		settle(200);
		assertTrue(texts(dialog().getListView()).toString(), texts(dialog().getListView()).containsAll(Arrays.asList("Open in Maps", "Add to Contacts")));
		v.findViewById(R.id.OrgPhone).performLongClick();
		settle(200);
		assertTrue(texts(dialog().getListView()).toString(), texts(dialog().getListView()).contains("Text Message"));
	}

	@Test
	public void morePageOpensInTheWebViewWithTheUsersIdsFilledIn() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		open(screen, "MORE");
		assertTrue(texts(screen.mf.getView()).containsAll(Arrays.asList("Code of Conduct", "Renew Membership")));
		clickRow(screen, "Renew Membership");
		assertTrue(screen.mf.detail instanceof ShowWebViewActivity);
		// The More page's link gets the logged-in member's two ids filled in as query parameters
		// before the web view loads it.
		assertEquals(service.baseUrl() + "/files/renew.html?member=E1001&id=1001", webUrl(screen.mf.detail.getView()));
	}

	@Test
	public void membersOnlyMorePageAsksAGuestToLogIn() throws Exception {
		HomeScreen screen = startApp();
		open(screen, "MORE");
		clickRow(screen, "Annual Report");
		// A guest who opens the members-only row gets no detail fragment at all; the app starts
		// LoginActivity instead.
		assertEquals(null, screen.mf.detail);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpTopicOpensInTheWebView() throws Exception {
		HomeScreen screen = startApp();
		open(screen, "HELP");
		clickRow(screen, "Contact member services");
		assertTrue(screen.mf.detail instanceof ShowWebViewActivity);
		assertEquals(service.baseUrl() + "/files/contact.html", webUrl(screen.mf.detail.getView()));
	}

	@Test
	public void settingsChangeTheDateAndHourFormatAndNotifications() throws Exception {
		HomeScreen screen = startApp();
		open(screen, "SETTINGS");
		View v = screen.mf.getView();
		tap(v.findViewById(R.id.llChangeDateFormat));
		// clickOnItem(1) picks the second entry of the format list; the test expects it to be
		// dd/MM/yyyy and the settings view to redisplay its sample date with that format.
		shadowOf(dialog()).clickOnItem(1);
		settle(300);
		assertEquals("dd/MM/yyyy", AppSharedPref.getAppDateFormat());
		assertTrue(texts(v).toString(), texts(v).contains("31/12/2026"));
		v.findViewById(R.id.llChangeHourFormat).performClick();
		shadowOf(dialog()).clickOnItem(1);
		settle(300);
		assertEquals("HH:mm", AppSharedPref.getAppHourFormat());
		assertTrue(texts(v).toString(), texts(v).contains("24 hour"));
		ToggleButton notifications = (ToggleButton) v.findViewById(R.id.toggleButton1);
		// Reading the stored value before the click keeps the check valid whatever the
		// notification default is.
		boolean was = AppSharedPref.getAppNotification();
		notifications.performClick();
		settle(300);
		assertEquals(!was, AppSharedPref.getAppNotification());
	}

	@Test
	public void settingsShareTheAppAndFindNoPastEventsToDelete() throws Exception {
		HomeScreen screen = startApp();
		open(screen, "SETTINGS");
		View v = screen.mf.getView();
		v.findViewById(R.id.txtShare).performClick();
		// Sharing also goes through a chooser, so the text is read from the wrapped intent in
		// EXTRA_INTENT.
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Get the Fenvario Association of Example Makers app: " + service.baseUrl() + "/files/app.html", share.getStringExtra(Intent.EXTRA_TEXT));
		v.findViewById(R.id.textView1).performClick();
		// With no event opened earlier, the delete entry shows only an informational message
		// instead of the confirmation seen in the next test.
		assertEquals("There are no past events to delete.", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void settingsOpenTheWebsiteAndTheAcknowledgements() throws Exception {
		HomeScreen screen = startApp();
		open(screen, "SETTINGS");
		View v = screen.mf.getView();
		v.findViewById(R.id.txtOrganizationInfo).performClick();
		Intent site = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoadWebview.class.getName(), site.getComponent().getClassName());
		assertEquals(service.baseUrl() + "/files/website.html", site.getStringExtra("Data"));
		v.findViewById(R.id.txtAck).performClick();
		Intent ack = shadowOf(screen).getNextStartedActivity();
		assertEquals(service.baseUrl() + "/files/acknowledgements.html", ack.getStringExtra("Data"));
		assertEquals("Acknowledgements", ack.getStringExtra("HeaderText"));
	}

	@Test
	public void settingsDeleteThePastEventsOpenedBefore() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		EventsTest.openMenu(screen, 3);
		((NewEventsActivity) screen.mf).PerformTabClick(R.id.LLEventTab, 0);
		settle(300);
		EventsTest.eventRow(screen.mf.getView(), "FAEM26").performClick();
		// Confirming the dialog starts the event's download; waitFor then polls until
		// GetCount(false) is no longer zero, with 20 as its limit.
		press(DialogInterface.BUTTON_POSITIVE);
		EventsDB events = new EventsDB(screen);
		waitFor(() -> events.GetCount(false) != 0, 20);
		assertEquals(1, events.GetCount(false));
		// The extra pause lets the rest of the event's data be written before the next table is
		// added.
		settle(1000);
		// a table of another event whose code holds FAEM26's
		events.ExecuteQuery("create table Session_FAEM260 (SESSION text)");
		open(screen, "SETTINGS");
		screen.mf.getView().findViewById(R.id.textView1).performClick();
		assertEquals("Delete all past events from this device?", shadowOf(dialog()).getMessage().toString());
		// Confirming deletes the past events and reports it with a toast.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Past events deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, events.GetCount(true));
		// After the delete, the only non-notes table whose name contains FAEM26 is the other
		// event's Session_FAEM260, so the past event's own tables were dropped while the longer
		// code's table was kept.
		assertEquals("[Session_FAEM260]", eventTables(events, "FAEM26").toString());
		events.close();
	}

	@Test
	public void settingsLanguageChangeReloadsTheOrganisation() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		open(screen, "SETTINGS");
		screen.mf.getView().findViewById(R.id.llChangeLanguage).performClick();
		// Picks the second language, confirms the reload, then waits 5000 ms because the
		// organisation's data is fetched again in that language.
		shadowOf(dialog()).clickOnItem(1);
		settle(300);
		press(DialogInterface.BUTTON_POSITIVE);
		settle(5000);
		assertEquals("fr", AppSharedPref.getAppLanguage());
		// The login survives the language change: the user id is unchanged and the organisation
		// name is loaded again.
		assertEquals("1001", AppSharedPref.getUserID());
		assertTrue(screen.getOrg("ORG_NAME"), screen.getOrg("ORG_NAME").startsWith("Fenvario"));
		assertTrue(screen.mf instanceof OrganizationSettingActivity);
		// the stand-in answers the texts of the chosen language
		assertTrue(texts(screen.mf.getView()).toString(), texts(screen.mf.getView()).contains("Changer de langue"));
	}

	@Test
	public void socialRssFeedListsItsItems() throws Exception {
		HomeScreen screen = startApp();
		open(screen, "SOCIAL");
		clickRow(screen, "Association News");
		settle(1000);
		// The feed's row opens a SocialItemDetailActivity whose list holds both RSS items.
		assertTrue(screen.mf.detail instanceof SocialItemDetailActivity);
		List<String> items = texts(screen.mf.detail.getView());
		assertTrue(items.toString(), items.containsAll(Arrays.asList("Summit 2027 registration opens", "New chapter in Maple Falls")));
		// an item's detail shows its description and its more link, which opens the item's page
		clickRow(screen.mf.detail.getView().findViewById(R.id.LLlist), "Summit 2027 registration opens");
		View detail = screen.mf.detail.getView().findViewById(R.id.LLRssDetail);
		assertTrue(texts(detail).toString(), texts(detail).contains("More details..."));
		// The description is loaded into its web view with loadDataWithBaseURL, so the shadow's
		// data field holds the item's text as given.
		assertEquals("Early rates for members until February 28.", shadowOf((WebView) detail.findViewById(R.id.txtDescription)).getLastLoadDataWithBaseURL().data);
		detail.findViewById(R.id.llMoreInfo).performClick();
		// The more link starts the web viewer with the item's page passed in the Data extra.
		assertEquals(service.baseUrl() + "/files/news_1.html", shadowOf(screen).getNextStartedActivity().getStringExtra("Data"));
		// Back shows the feed's items again, over the item's detail, and the second item opens
		screen.onBackPressed();
		settle(1000);
		View list = screen.mf.detail.getView().findViewById(R.id.LLlist);
		assertTrue(list.isShown());
		// The list's bounds enclose the detail's old bounds, so the list is drawn over the area
		// where the detail was shown.
		assertTrue(list.getTop() <= detail.getTop() && list.getBottom() >= detail.getBottom());
		clickRow(screen.mf.detail.getView().findViewById(R.id.LLlist), "New chapter in Maple Falls");
		// The same detail view is reused for the second item, so the earlier reference shows its
		// new title.
		assertTrue(texts(detail).toString(), texts(detail).contains("New chapter in Maple Falls"));
	}

	@Test
	public void retweetEarnsPointsForALoggedInUser() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		open(screen, "SOCIAL");
		clickRow(screen, "Twitter");
		settle(1000);
		assertTrue(screen.mf.detail instanceof TwitterFeeds);
		View tweets = screen.mf.detail.getView();
		assertTrue(texts(tweets).toString(), texts(tweets).contains("Registration for #Summit2027 is open! Early rates until Feb 28."));
		// The retweet starts TwitterActivity with the retweet intent URL; the result fed back
		// below stands for the user finishing the retweet there.
		tweets.findViewById(R.id.ivDashRetweet).performClick();
		settle(300);
		Intent twitter = shadowOf(screen).getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
		assertEquals("https://twitter.com/intent/retweet?tweet_id=1860000000000000001", twitter.getStringExtra("url"));
		// On RESULT_OK the app reports the activity to the service, which then lists a TWEET entry
		// on the user's board read through GetMyboard.
		shadowOf(screen).receiveResult(twitter, Activity.RESULT_OK, null);
		settle(2000);
		assertTrue(serviceRead("GetMyboard", "1001").contains("<ACTIVITY_TYPE>TWEET</ACTIVITY_TYPE>"));
	}

	@Test
	public void socialWebsiteOpensInTheWebView() throws Exception {
		HomeScreen screen = startApp();
		open(screen, "SOCIAL");
		clickRow(screen, "Website");
		assertTrue(String.valueOf(screen.mf.detail), screen.mf.detail instanceof ShowWebViewActivity);
		assertEquals(service.baseUrl() + "/files/website.html", webUrl(screen.mf.detail.getView()));
	}

	@Test
	public void tweetReplyAndLikeOpenTwitterAndAGuestIsAskedToLogIn() throws Exception {
		HomeScreen screen = startApp();
		open(screen, "SOCIAL");
		clickRow(screen, "Twitter");
		settle(1000);
		View tweets = screen.mf.detail.getView();
		tweets.findViewById(R.id.ivDashReply).performClick();
		settle(300);
		Intent reply = shadowOf(screen).getNextStartedActivity();
		assertEquals("https://twitter.com/intent/tweet?in_reply_to=1860000000000000001", reply.getStringExtra("url"));
		// For a guest the reply also opens a dialog asking to log in; it is dismissed so the later
		// isShowing check is not satisfied by it staying open.
		assertEquals("Log in to earn points for your tweets.", shadowOf(dialog()).getMessage().toString());
		dialog().dismiss();
		tweets.findViewById(R.id.ivDashQuote).performClick();
		settle(300);
		Intent like = shadowOf(screen).getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), like.getComponent().getClassName());
		assertEquals("https://twitter.com/intent/like?tweet_id=1860000000000000001", like.getStringExtra("url"));
		// dialog() still returns the dismissed dialog when the like shows none, so isShowing being
		// false proves that no new login dialog appeared.
		assertFalse("a like needs no login", dialog().isShowing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void localNewsOfTheMembersChapterIsReadAndSaved() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		open(screen, "LOCALS");
		List<String> shown = texts(screen.mf.getView());
		// Only the logged-in member's chapter's news is listed; the other chapter's item is
		// absent.
		assertTrue(shown.toString(), shown.contains("Northern Chapter meetup on February 10"));
		assertFalse(shown.toString(), shown.contains("Southern Chapter elects new board"));
		clickRow(screen, "Northern Chapter meetup on February 10");
		assertTrue(screen.mf.detail instanceof LocalNewsDetail);
		View detail = screen.mf.detail.getView();
		assertTrue(texts(detail).toString(), texts(detail).contains("Northern Chapter meetup on February 10"));
		// Read later stores the news item in LocalNewsSelectedDB, which then holds exactly one
		// row.
		tap(detail.findViewById(R.id.llReadLater));
		settle(300);
		LocalNewsSelectedDB saved = new LocalNewsSelectedDB(screen);
		assertEquals(1, saved.GetCount());
		saved.close();
		// Back from the detail returns to the list, and LLSaved then switches the list to the
		// saved items.
		screen.mf.detail.performBack();
		settle(500);
		screen.findViewById(R.id.LLSaved).performClick();
		settle(500);
		assertTrue(texts(screen.mf.getView()).contains("Northern Chapter meetup on February 10"));
		// back leaves the saved list for the whole list
		assertTrue(screen.mf.performBack());
		assertFalse(MainFragment.insaved);
	}

	@Test
	public void localNewsIsSharedAndItsVideoPlays() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		open(screen, "LOCALS");
		clickRow(screen, "Northern Chapter meetup on February 10");
		View detail = screen.mf.detail.getView();
		detail.findViewById(R.id.llShare).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the news title with a full stop, a blank line, and the app's link.
		assertEquals("Northern Chapter meetup on February 10.\n\n Shared from the FAEM Mobile App: " + service.baseUrl() + "/files/app.html",
				share.getStringExtra(Intent.EXTRA_TEXT));
		View play = detail.findViewById(R.id.imgPlayLogo);
		// The play logo is shown only because this news item has a video; its click opens the file
		// with ACTION_VIEW.
		assertTrue(play.isShown());
		play.performClick();
		Intent video = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(service.baseUrl() + "/files/meetup_talks.mp4", video.getDataString());
	}

	@Test
	public void jobBoardSearchesFiltersAndOpensAJob() throws Exception {
		HomeScreen screen = startApp();
		login("bob", "bob123");
		open(screen, "JOBS");
		RecyclerView jobs = (RecyclerView) screen.mf.getView().findViewById(R.id.recycler_view);
		// The adapter holds one item more than the jobs listed, written as 1 + n: four jobs before
		// the search, one after searching for writer.
		assertEquals(1 + 4, jobs.getAdapter().getItemCount());
		((JobsListFragment) screen.mf).executeSearch("writer");
		settle(2000);
		assertEquals(1 + 1, jobs.getAdapter().getItemCount());
		// a page asked for under an earlier search is not added to a later one's
		synchronized (store()) {
			((JobsListFragment) screen.mf).executeSearch("Prototype");
			((JobsListFragment) screen.mf).executeSearch("writer");
		}
		// Both searches are issued while the test holds the store's monitor, so the answers come
		// only after writer is the current search; the count proves the Prototype page was not
		// added to the writer results.
		settle(2000);
		assertEquals(texts(jobs).toString(), 1 + 1, jobs.getAdapter().getItemCount());
		((JobsListFragment) screen.mf).executeSearch("");
		settle(2000);
		screen.findViewById(R.id.imgFilter).performClick();
		Intent filter = shadowOf(screen).getNextStartedActivity();
		// Robolectric only records started activities, so the filter screen is built by hand from
		// the intent the filter icon started.
		JobsFilter filterScreen = Robolectric.buildActivity(JobsFilter.class, filter).setup().get();
		filterScreen.findViewById(R.id.txtjobSearch).performClick();
		// Searching with no state chosen keeps the filter open.
		assertFalse("no state chosen", filterScreen.isFinishing());
		// The touch on the country field loads the countries, the touch on the state field opens a
		// choice dialog, and its second entry is picked.
		touch(filterScreen.findViewById(R.id.etCountry));
		settle(2000);
		touch(filterScreen.findViewById(R.id.etState));
		shadowOf(dialog()).clickOnItem(1);
		settle(300);
		filterScreen.findViewById(R.id.txtjobSearch).performClick();
		assertTrue(filterScreen.isFinishing());
		// The filter's result is fed back to the home screen, which reloads the list with the one
		// job matching the chosen state.
		shadowOf(screen).receiveResult(filter, Activity.RESULT_OK, null);
		settle(2000);
		assertEquals(texts(jobs).toString(), 1 + 1, jobs.getAdapter().getItemCount());
		assertTrue(texts(jobs).toString(), texts(jobs).contains("Prototype Engineer"));
		jobs.getChildAt(1).performClick();
		settle(1000);
		assertTrue(screen.mf.detail instanceof ShowWebViewActivity);
		// The job's page URL carries the logged-in member's enid as a query parameter.
		assertEquals(service.baseUrl() + "/files/job_j2.html?enid=E1002", webUrl(screen.mf.detail.getView()));
	}

	@Test
	public void directorySearchFindsAMemberAndOpensTheProfile() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		open(screen, "DIRECTORY_OLD");
		// The directory entry starts its filter activity first; it is built by hand from that
		// intent.
		Intent filter = shadowOf(screen).getNextStartedActivity();
		DirectoryFilter filterScreen = Robolectric.buildActivity(DirectoryFilter.class, filter).setup().get();
		EditText search = (EditText) filterScreen.findViewById(R.id.et_search);
		search.setText("Ba");
		filterScreen.findViewById(R.id.txtSave).performClick();
		// A two-letter search is refused and keeps the filter open; the longer name is accepted
		// and finishes it.
		assertFalse("two letters are too few", filterScreen.isFinishing());
		search.setText("Baker");
		filterScreen.findViewById(R.id.txtSave).performClick();
		assertTrue(filterScreen.isFinishing());
		shadowOf(screen).receiveResult(filter, Activity.RESULT_OK, null);
		// waitFor polls until the search results reach the directory's list, instead of a fixed
		// pause.
		waitFor(() -> texts(screen.mf.getView()).contains("Bob Baker"), 20);
		List<String> found = texts(screen.mf.getView());
		assertTrue(found.toString(), found.contains("Bob Baker"));
		assertFalse(found.toString(), found.contains("Carol Chen"));
		clickRow(((NewMemDirectory) screen.mf).listview, "Bob Baker");
		assertTrue(String.valueOf(screen.mf.detail), screen.mf.detail instanceof NewMemberProfile);
		List<String> profile = texts(screen.mf.detail.getView());
		assertTrue(profile.toString(), profile.containsAll(Arrays.asList("Bob Baker", "bob.baker@example.org")));
	}

	@Test
	public void directoryMessageOpensTheConversationAndMarksOnlyItRead() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		open(screen, "DIRECTORY_OLD");
		NewMemDirectory directory = (NewMemDirectory) screen.mf;
		ViewGroup tabs = (ViewGroup) directory.getView().findViewById(R.id.llMainTab);
		// The tab bar's texts are the two tab titles followed by the unread count, 1; clicking its
		// third child opens the messages.
		assertEquals(Arrays.asList("All Members", "Messages", "1"), texts(tabs));
		tabs.getChildAt(2).performClick();
		settle(500);
		clickRow(directory.listview, "Carol Chen");
		assertTrue(String.valueOf(directory.detail), directory.detail instanceof MessageDetail);
		assertTrue(texts(directory.detail.getView()).contains("Coffee after the chapter meetup?"));
		settle(1000);
		// Carol's message is read; Bob's newer unread message stays unread
		String messages = serviceRead("ConnectMessages", "1001");
		// (?s) lets the dot cross line breaks, and the tempered ((?!</ITEM>).)* keeps the match
		// inside a single ITEM, so each STATUS checked belongs to the message id before it.
		assertTrue(messages, messages.matches("(?s).*<MESSAGE_ID>3</MESSAGE_ID>((?!</ITEM>).)*<STATUS>R</STATUS>.*"));
		assertTrue(messages, messages.matches("(?s).*<MESSAGE_ID>1</MESSAGE_ID>((?!</ITEM>).)*<STATUS>P</STATUS>.*"));
	}

	@Test
	public void documentLinkDownloadsAndOpensInAViewer() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		// Storage permission is granted so the downloaded file can be written before the viewer is
		// started.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		open(screen, "MORE");
		clickRow(screen, "Annual Report");
		WebView web = (WebView) screen.mf.detail.getView().findViewById(R.id.webView1);
		String pdf = service.baseUrl() + "/files/annual_report.pdf";
		assertEquals(pdf, shadowOf(web).getLastLoadedUrl());
		// Calls the web view's download listener directly, as a real download would, with the
		// attachment's name, the PDF type and -1 as the unknown length.
		shadowOf(web).getDownloadListener().onDownloadStart(pdf, "", "attachment; filename=\"annual_report.pdf\"", "application/pdf", -1);
		Intent view = null;
		// Polls up to 50 times at 100 ms for the viewer intent, read from the application's shadow
		// because the download finishes off the screen's own flow.
		for (int i = 0; i < 50 && view == null; i++) {
			settle(100);
			view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("no viewer started", view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The viewer receives the file through a content URI with the PDF type set.
		assertEquals("content", view.getData().getScheme());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void webLinksDialMailMapOrOpenTheViewer() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		open(screen, "INFO");
		WebView description = (WebView) screen.mf.getView().findViewById(R.id.OrgDescription);
		WebViewClient client = shadowOf(description).getWebViewClient();
		// shouldOverrideUrlLoading returns true for each of these links, meaning the app handles
		// them itself: tel opens the dialer with ACTION_DIAL, and mailto becomes a chooser whose
		// wrapped intent carries the subject.
		assertTrue(client.shouldOverrideUrlLoading(description, "tel:555-0100"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(description, "mailto:info@example.org?subject=Hello"));
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(client.shouldOverrideUrlLoading(description, "disMap://100 Sample Street"));
		assertEquals("http://maps.google.com/maps?q=100%20Sample%20Street", shadowOf(screen).getNextStartedActivity().getDataString());
		// A page link holding U_S_E_R_I_D is passed to LoadWebview, which replaces that
		// placeholder with the member's ENID when it loads the page.
		assertTrue(client.shouldOverrideUrlLoading(description, service.baseUrl() + "/files/renew.html?member=U_S_E_R_I_D"));
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoadWebview.class.getName(), viewer.getComponent().getClassName());
		viewer.putExtra("HeaderText", "Renew");
		// The viewer is built by hand from the started intent, with a header text added to it
		// first.
		LoadWebview page = Robolectric.buildActivity(LoadWebview.class, viewer).setup().get();
		settle(500);
		assertEquals(service.baseUrl() + "/files/renew.html?member=E1001", webUrl(page.findViewById(R.id.frmentView)));
		// the viewer's More offers to refresh the page or open it in the browser
		tap(page.findViewById(R.id.imgMoreHeader));
		// The More button opens a popup window, read from the application's shadow, offering
		// Refresh and Browser.
		List<String> more = texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		assertTrue(more.toString(), more.containsAll(Arrays.asList("Refresh", "Browser")));
	}

	@Test
	@Config(qualifiers = "w400dp-h2400dp") // the feed lays out the chapter's card
	public void chapterInformationLinksCarryTheMembersEnid() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		DashboardT1_New feed = NewsFeedTest.openFeed(screen);
		NewsFeedTest.card(feed, "Northern Chapter meetup").findViewById(R.id.txtFeedOrg).performClick();
		settle(3000);
		NewsFeedTest.toolbarIcon(screen, R.id.imgInfo).performClick();
		settle(3000);
		WebView description = (WebView) NewsFeedTest.top(screen).getView().findViewById(R.id.OrgDescription);
		// A chapter information link holding [ENID] is handed to the web viewer with the
		// placeholder replaced by the logged-in member's ENID in the Data extra.
		assertTrue(shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, service.baseUrl() + "/files/renew.html?member=[ENID]"));
		assertEquals(service.baseUrl() + "/files/renew.html?member=E1001", shadowOf(screen).getNextStartedActivity().getStringExtra("Data"));
	}
}
