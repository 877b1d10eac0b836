/*
 * Drives the app's member features end to end under Robolectric. Each test starts the HomeScreen,
 * logs in through the menu and the LoginActivity, taps views, and then checks screens,
 * AppSharedPref, the local alert database, notifications and what the organisation service stored.
 * The helpers run in a set order: clickMenu taps a drawer entry, the next started activity's
 * intent is read from the shadow and built with Robolectric, and its result goes back through
 * receiveResult, so the caller sees it as a real return. Push tests build a RemoteMessage, hand it
 * to the listener service and read notifications by id, while appInForeground decides whether the
 * app counts as open.
 */
package com.fenvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.ToggleButton;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.Databases.MemberMessagesDB;
import com.fenvario.mobile.Events.ShowQRCode;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.Member.EditUserProfileActivity;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.Member.ShowCard;
import com.fenvario.mobile.Member.UserProfile;
import com.fenvario.mobile.Directory.DirectoryFilter;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.service.MyFcmListenerService;
import com.fenvario.mobile.utility.NetworkChangeReceiver;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Item;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The member's jobs: log in and out, profile, cards, alerts, push notifications. */
public class MemberTest extends AppTest {
	/** Taps the left menu's entry of the module, as the user does. */
	static void clickMenu(HomeScreen home, int module) throws Exception {
		// The drawer's list is read by reflection, so the tap goes through the same ListView and
		// item listener that a user touches.
		Field f = HomeScreen.class.getDeclaredField("mList");
		f.setAccessible(true);
		ListView list = (ListView) f.get(home);
		// A menu index and a list position differ by the header count: with one header view, menu
		// entry 0 sits at list position 1.
		for (int i = 0; i < home.Menu.size(); i++) {
			Item item = home.Menu.get(i);
			if (item.mModule == module) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
				// what the drawer's slide callback runs once it closes
				home.performMenuclick();
				// Gives the click's queued work time to run before callers read the next started
				// activity or home.mf.
				settle(300);
				return;
			}
		}
		// Reached only when no menu item carries the module, for example module 13 before anyone
		// has logged in; failing here stops a test from tapping nothing and passing.
		throw new AssertionError("no menu entry of module " + module);
	}

	/** Types the credentials into the login screen and taps Login; the screen once it finished or gave up. */
	static LoginActivity typeLogin(Intent intent, String user, String password) throws InterruptedException {
		// setup() runs create, start and resume, so the fields exist before their text is set.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		// Either outcome ends the wait: a successful login finishes the activity, and a rejected
		// one shows a toast. The result of the wait is not checked here; callers assert which
		// outcome they got.
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null, 20);
		return login;
	}

	/** The app's start, then a log in through the menu's Login entry; the HomeScreen. */
	HomeScreen loggedIn(String user, String password) throws Exception {
		return logIn(startApp(), user, password);
	}

	static HomeScreen logIn(HomeScreen home, String user, String password) throws Exception {
		// Module 11 is the Login entry; it starts LoginActivity for a result, and that intent is
		// reused so the login screen gets the same extras.
		clickMenu(home, 11);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = typeLogin(intent, user, password);
		assertTrue("login did not finish", login.isFinishing());
		// Delivers the login screen's result code and intent to home's onActivityResult, as if the
		// screen had returned on a device.
		shadowOf(home).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		settle(1500);
		return home;
	}

	static boolean hasModule(HomeScreen home, int module) {
		// A linear scan of the current menu; an empty menu gives false.
		for (Item item : home.Menu)
			if (item.mModule == module)
				return true;
		return false;
	}

	@Test
	public void logInFromTheMenu() throws Exception {
		HomeScreen home = loggedIn("alice", "alice123");
		// After a successful login, AppSharedPref holds the user ID the service returned for this
		// account.
		assertEquals("1001", AppSharedPref.getUserID());
		// The profile entry, module 13, appears only once logged in; the test waits because the
		// menu may be rebuilt after the result arrives.
		assertTrue("the menu has no profile entry", waitFor(() -> hasModule(home, 13), 10));
	}

	@Test
	public void wrongPasswordKeepsTheLoginScreen() throws Exception {
		HomeScreen home = startApp();
		clickMenu(home, 11);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		LoginActivity login = typeLogin(intent, "alice", "wrong");
		// A rejected password leaves the screen open, shows the service's message as a toast and
		// keeps the stored user ID empty.
		assertTrue(!login.isFinishing());
		assertEquals("Invalid user name or password.", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppSharedPref.getUserID());
		// no password typed: the screen asks for it and sends nothing
		((EditText) login.findViewById(R.id.etPassword)).setText("");
		// With the password empty, the check fails before any request is sent, and the warning
		// comes as a dialog rather than a toast.
		login.findViewById(R.id.btnLoginIn).performClick();
		assertEquals("Please fill in all required fields.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void memberLinkAsksForTheLoginFirst() throws Exception {
		HomeScreen home = startApp();
		String link = service.baseUrl() + "/files/website.html?member=I_M_I_S_I_D";
		// While logged out, a link carrying the member parameter starts LoginActivity for a result
		// instead of a web view; after logIn the same link opens LoadWebview.
		home.openURLInWebView(link, "");
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		logIn(home, "bob", "bob123");
		home.openURLInWebView(link, "");
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(LoadWebview.class.getName(), web.getComponent().getClassName());
	}

	@Test
	public void serviceEndingTheSessionLogsOut() throws Exception {
		HomeScreen home = loggedIn("alice", "alice123");
		RunnableResponce other = new RunnableResponce();
		// An error code other than the session code: performRun returns "1" and the member stays
		// logged in.
		other.SetResponce("<ROOT><ITEM><ERROR_CODE>1</ERROR_CODE><ERROR_MESSAGE>Not found.</ERROR_MESSAGE></ITEM></ROOT>");
		assertEquals("1", other.performRun(home));
		assertEquals("1001", AppSharedPref.getUserID());
		RunnableResponce ended = new RunnableResponce();
		// Error code 21 is the one that clears the user ID; the menu then offers module 11 again.
		ended.SetResponce("<ROOT><ITEM><ERROR_CODE>21</ERROR_CODE><ERROR_MESSAGE>Your session has ended.</ERROR_MESSAGE></ITEM></ROOT>");
		assertEquals("21", ended.performRun(home));
		assertEquals("", AppSharedPref.getUserID());
		assertTrue("the menu has no login entry", waitFor(() -> hasModule(home, 11), 10));
	}

	/** Posts a JSON body to the organisation service of the stand-in, as the app does; the answer. */
	String post(String call, String body) throws Exception {
		// The URL is the base plus "/Org/Service.svc/" plus the call, so "LoginGetProfile" becomes
		// .../Org/Service.svc/LoginGetProfile. setDoOutput with a written body makes this a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + "/Org/Service.svc/" + call).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a failed call fails the test instead
		// of returning error text.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The member's profile as the stand-in keeps it. */
	String storedProfile(String id) throws Exception {
		// Parameters is an XML fragment inside a JSON string, and the id is inserted as is, so
		// callers pass plain digits such as "1001".
		return post("LoginGetProfile", "{\"OrgGroup\":\"ACA\",\"Parameters\":\"<ID>" + id + "</ID>\"}");
	}

	/** The menu's My Profile entry: the UserProfile screen, shown. */
	static UserProfile openProfile(HomeScreen home) throws Exception {
		// Module 13 starts UserProfile for a result; the screen is built from that intent so it
		// reads the same extras.
		clickMenu(home, 13);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(UserProfile.class.getName(), intent.getComponent().getClassName());
		UserProfile profile = Robolectric.buildActivity(UserProfile.class, intent).setup().get();
		settle(500);
		return profile;
	}

	static String text(Activity a, int id) {
		// Throws if the id names no view or a view that is not a TextView; the text comes back as
		// a plain String for equals checks.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void viewAndRefreshMyProfile() throws Exception {
		UserProfile profile = openProfile(loggedIn("alice", "alice123"));
		assertEquals("Alice Anders", text(profile, R.id.txtUserName));
		assertEquals("Acme Example Tools", text(profile, R.id.txtCompany));
		// the phone rows are labelled as the screen expects, so a tap calls
		assertTrue(shown(profile.findViewById(R.id.LLContactInfo), "555-0101").hasOnClickListeners());
		// the association changes the company; Refresh fetches the profile again
		post("EditUserProfile", "{\"OrgGroup\":\"ACA\",\"UserID\":\"1001\",\"Data\":\"<ID>1001</ID><COMPANY>Acme Samples</COMPANY>\"}");
		profile.findViewById(R.id.txtRefresh).performClick();
		// The refetch runs in the background, so the test polls until txtCompany shows the new
		// value.
		assertTrue(waitFor(() -> text(profile, R.id.txtCompany).equals("Acme Samples"), 20));
	}

	@Test
	public void editMyProfile() throws Exception {
		UserProfile profile = openProfile(loggedIn("alice", "alice123"));
		profile.findViewById(R.id.imgEdit).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(EditUserProfileActivity.class.getName(), intent.getComponent().getClassName());
		EditUserProfileActivity edit = Robolectric.buildActivity(EditUserProfileActivity.class, intent).setup().get();
		// The edit screen builds its fields with numeric ids; id 5 is the one that holds the
		// company, as the next assert shows.
		EditText company = (EditText) edit.findViewById(5);
		assertEquals("Acme Example Tools", company.getText().toString());
		company.setText("Acme Example Works");
		edit.findViewById(R.id.imgSave).performClick();
		assertTrue(waitFor(edit::isFinishing, 20));
		// The result goes back with no data, so the profile must update its company from its own
		// state or a refetch, and the service must have stored it as well.
		shadowOf(profile).receiveResult(intent, shadowOf(edit).getResultCode(), null);
		assertEquals("Acme Example Works", text(profile, R.id.txtCompany));
		assertTrue(storedProfile("1001").contains("<COMPANY>Acme Example Works</COMPANY>"));
	}

	/** The view of the group showing the text, or null. */
	static View shown(View v, String text) {
		// Depth-first search in child order that returns the first exact text match; a null view,
		// or any view that is not a ViewGroup, ends that branch with null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the row of the list showing the text. */
	static void tapRow(View list, String text) {
		View v = shown(list, text);
		assertNotNull(text + " not shown", v);
		// Climbs from the matched text to the nearest ancestor with a click listener, usually the
		// row itself. Precondition: such an ancestor exists, or the climb runs off the hierarchy.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	@Test
	public void editMyProfileFromMyRecordInTheDirectory() throws Exception {
		HomeScreen home = loggedIn("alice", "alice123");
		// Module 8 is the directory; with no saved search it starts DirectoryFilter for a result
		// from home.
		clickMenu(home, 8);
		// with no search kept, the directory asks for one
		ShadowActivity.IntentForResult filter = shadowOf(home).getNextStartedActivityForResult();
		DirectoryFilter search = Robolectric.buildActivity(DirectoryFilter.class, filter.intent).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("Anders");
		search.findViewById(R.id.txtSave).performClick();
		// The filter returns with no data, so the directory must take the search text from what
		// the filter saved.
		shadowOf(home).receiveResult(filter.intent, shadowOf(search).getResultCode(), null);
		// Held in a local variable so the lambdas below read the same fragment even if home.mf
		// changes.
		MainFragment directory = home.mf;
		assertTrue(waitFor(() -> shown(directory.getView(), "Alice Anders") != null, 20));
		tapRow(directory.getView(), "Alice Anders");
		// her own record offers Edit Profile
		assertTrue(waitFor(() -> directory.detail != null && directory.detail.getView() != null
				&& shown(directory.detail.getView(), "Edit Profile") != null, 20));
		View profile = directory.detail.getView();
		// On the member's own record, llStatus is the row showing Edit Profile; its tap starts the
		// editor for a result from home, not from the fragment.
		profile.findViewById(R.id.llStatus).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(EditUserProfileActivity.class.getName(), started.intent.getComponent().getClassName());
		EditUserProfileActivity edit = Robolectric.buildActivity(EditUserProfileActivity.class, started.intent).setup().get();
		((EditText) edit.findViewById(5)).setText("Acme Example Works");
		edit.findViewById(R.id.imgSave).performClick();
		assertTrue(waitFor(edit::isFinishing, 20));
		shadowOf(home).receiveResult(started.intent, shadowOf(edit).getResultCode(), null);
		// the directory fetches her record again and the open profile shows it
		assertTrue(waitFor(() -> shown(profile, "Lead Example Designer, Acme Example Works") != null, 20));
	}

	@Test
	public void membershipCardAndQrCode() throws Exception {
		UserProfile profile = openProfile(loggedIn("alice", "alice123"));
		profile.findViewById(R.id.txtShowMem).performClick();
		// The card and the QR code open with plain startActivity, not for a result.
		Intent card = shadowOf(profile).getNextStartedActivity();
		assertEquals(ShowCard.class.getName(), card.getComponent().getClassName());
		ShowCard shown = Robolectric.buildActivity(ShowCard.class, card).setup().get();
		assertEquals("Alice Anders", text(shown, R.id.textFullName));

		profile.findViewById(R.id.txtShowQRCode).performClick();
		Intent qr = shadowOf(profile).getNextStartedActivity();
		assertEquals(ShowQRCode.class.getName(), qr.getComponent().getClassName());
		ShowQRCode code = Robolectric.buildActivity(ShowQRCode.class, qr).setup().get();
		assertEquals("Alice Anders", text(code, R.id.txtName));
	}

	@Test
	public void renewMembershipOpensTheMembersLink() throws Exception {
		UserProfile profile = openProfile(loggedIn("erin", "erin123"));
		// For a member with a membership to renew, this label reads Renew; the click opens the
		// renewal page in LoadWebview.
		TextView renew = (TextView) profile.findViewById(R.id.txtMemberShip);
		assertEquals("Renew your membership", renew.getText().toString());
		renew.performClick();
		Intent web = shadowOf(profile).getNextStartedActivity();
		assertEquals(LoadWebview.class.getName(), web.getComponent().getClassName());
		// The link is passed to LoadWebview in the "Data" extra.
		assertEquals(service.baseUrl() + "/files/renew.html?enid=E1005", web.getStringExtra("Data"));
		// Clicking also records an analytic under the member's user ID and the module name Renew.
		assertTrue(analyticSent("1005", "Renew"));
	}

	/** Settles until the stand-in holds the member's analytic of the module. */
	boolean analyticSent(String user, String module) throws Exception {
		String analytics = "";
		// Up to 50 rounds, each settling 100 ms and then querying, because the analytic is sent in
		// the background and the first query can miss it. For module "Renew" the loop looks for
		// <MODULE>Renew</MODULE>.
		for (int i = 0; i < 50 && !analytics.contains("<MODULE>" + module + "</MODULE>"); i++) {
			settle(100);
			analytics = post("GetData", "{\"OrgGroup\":\"ACA\",\"ProcedureName\":\"InsertAnalytic\",\"SearchText\":\"USER_ID=" + user + "\"}");
		}
		// Reports the last answer, so a timeout gives false instead of throwing.
		return analytics.contains("<MODULE>" + module + "</MODULE>");
	}

	@Test
	public void joinOpensTheJoinLinkWithTheMembersId() throws Exception {
		// Dave, on the staff, has no membership to renew: his profile offers to join
		UserProfile profile = openProfile(loggedIn("dave", "dave123"));
		TextView join = (TextView) profile.findViewById(R.id.txtMemberShip);
		assertEquals("Join the association", join.getText().toString());
		join.performClick();
		Intent web = shadowOf(profile).getNextStartedActivity();
		assertEquals(LoadWebview.class.getName(), web.getComponent().getClassName());
		// The join link carries the member's id in an id parameter rather than the enid the
		// renewal link uses.
		assertEquals(service.baseUrl() + "/files/join.html?id=E1004", web.getStringExtra("Data"));
		assertTrue(analyticSent("1004", "Join"));
	}

	@Test
	public void logOutFromTheProfile() throws Exception {
		HomeScreen home = loggedIn("alice", "alice123");
		UserProfile profile = openProfile(home);
		profile.findViewById(R.id.imgLogOut).performClick();
		// Logging out first asks for confirmation; the positive button confirms it.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(200);
		// Confirming clears the stored user ID and finishes the profile screen.
		assertTrue(profile.isFinishing());
		assertEquals("", AppSharedPref.getUserID());
		// Hands home the profile's result code under request code 2014, as the return from the
		// profile screen; the menu then regains the Login entry.
		home.onActivityResult(2014, shadowOf(profile).getResultCode(), null);
		assertTrue("the menu has no login entry", waitFor(() -> hasModule(home, 11), 10));
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's process as the system reports it: in the foreground or not. */
	static void appInForeground(boolean foreground) {
		// A process entry named after the package, with pid 1, whose package list holds only this
		// app.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1,
				new String[]{app().getPackageName()});
		// Only the importance differs between the two cases; the app reads it to choose between
		// posting a notification and updating its open screen.
		info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// Replaces the whole process list with this one entry, so each call overrides the one
		// before.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}

	/** A push as Firebase hands it to the app's listener service. */
	static void push(String itemCode, String module, String title, String text) throws Exception {
		// Title and text are URL-encoded, for example "Summit opens" becomes "Summit+opens", so
		// the listener is expected to decode them.
		RemoteMessage message = new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
				.addData("item_code", itemCode).addData("push_module", module)
				.addData("message", java.net.URLEncoder.encode(title, "UTF-8"))
				.addData("push_text", java.net.URLEncoder.encode(text, "UTF-8"))
				.addData("time", "2026-12-14T10:00:00").build();
		// A fresh service is created for each push, and onMessageReceived is called directly, as
		// Firebase would call it.
		Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
		settle(300);
	}

	static Notification notification(int id) {
		// Returns null when no notification with that id has been posted, which the tests use to
		// show that nothing was shown.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The module a tap on the notification opens in HomeScreen. */
	static int tapModule(Notification n) {
		// The notification's PendingIntent keeps the intent it will send; its "Module" extra says
		// what HomeScreen opens, and -1 means the extra is missing.
		return shadowOf(n.contentIntent).getSavedIntent().getIntExtra("Module", -1);
	}

	static boolean alertStored(String num, String type) {
		MemberMessagesDB db = new MemberMessagesDB(app());
		// A null cursor counts as not found; the cursor is released and the database closed before
		// the result is returned, so repeated checks leave nothing open.
		Cursor c = db.MemberMessagesFetch(num, type);
		boolean found = c != null && c.getCount() > 0;
		db.cursorDeactivate(c);
		db.close();
		return found;
	}

	static int alertRows(HomeScreen home) {
		ListView list = (ListView) home.mf.getView().findViewById(R.id.listAlerts);
		// Returns 0 while the fragment has not yet set an adapter, so waitFor keeps polling
		// instead of failing.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void alertsListTheMembersAlerts() throws Exception {
		HomeScreen home = loggedIn("alice", "alice123");
		// Module 2 puts AlertActivity in home.mf.
		clickMenu(home, 2);
		assertTrue(home.mf instanceof AlertActivity);
		// the announcement for all and Alice's own alert; Frank's is not hers
		assertTrue(waitFor(() -> alertRows(home) == 2, 10));
		ListView list = (ListView) home.mf.getView().findViewById(R.id.listAlerts);
		// Tapping the first row opens a dialog titled with that alert; this shows that the
		// member's own alert is listed first.
		list.performItemClick(null, 0, 0);
		settle(200);
		AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Workshop seat confirmed", shadowOf(shown).getTitle().toString());
	}

	@Test
	public void pushInTheBackgroundNotifiesAndOpensItsModule() throws Exception {
		loggedIn("alice", "alice123");
		// In the background, each push becomes a notification instead of updating a screen.
		appInForeground(false);
		push("21", "ANNOUNCE", "Summit opens", "Doors open at nine.");
		assertTrue(alertStored("21", "ANNOUNCE"));
		// An announcement is stored locally and posted as notification 1, whose tap opens module
		// 2, the alert list.
		assertEquals(2, tapModule(notification(1)));
		push("1002", "CONNECT_REQ", "1002", "Bob Baker wants to connect.");
		// A connection request goes to notification 2 and opens module 14, with the push text as
		// its content.
		assertEquals(14, tapModule(notification(2)));
		assertEquals("Bob Baker wants to connect.", shadowOf(notification(2)).getContentText().toString());
	}

	@Test
	public void chatAndConnectPushesNotifyByTheirKind() throws Exception {
		loggedIn("alice", "alice123");
		appInForeground(false);
		// a message in the summit's event chat (item code and meeting): notification 3, opening module 3
		push("M31|FAEM27", "CONNECT_MSG", "1002", "Bob Baker: See you at the summit");
		// A message whose item code names a meeting gets its own notification, 3, which opens
		// module 3, and it shows a count instead of the message text.
		assertEquals(3, tapModule(notification(3)));
		assertEquals("You have 1 unread message", shadowOf(notification(3)).getContentText().toString());
		// one from the directory is a Connect message, counted with the first
		push("M32|DIRECTORY", "CONNECT_MSG", "1003", "Carol Chen: Thanks for the data");
		assertEquals(14, tapModule(notification(2)));
		assertEquals("You have 2 unread messages", shadowOf(notification(2)).getContentText().toString());
		// a connection request is kept and counted
		push("1006", "CONNECT", "1006", "Frank Fischer wants to connect.");
		// Notification 2 is reused: its content now shows the request count in place of the
		// message count.
		assertEquals("You have 1 connection request", shadowOf(notification(2)).getContentText().toString());
	}

	@Test
	public void pushInTheForegroundRefreshesTheOpenAlertsWithASound() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer the app creates is collected so the test can check that exactly one
		// sound was played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Gives every media source a 60000 ms duration, so the shadow player can prepare and start
		// instead of failing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		HomeScreen home = loggedIn("alice", "alice123");
		clickMenu(home, 2);
		assertTrue(waitFor(() -> alertRows(home) == 2, 10));
		appInForeground(true);
		push("22", "ANNOUNCE", "Hall B moved", "The workshop moves to hall B.");
		// The open alert list picks up the stored push and grows from 2 rows to 3.
		assertTrue(waitFor(() -> alertRows(home) == 3, 5));
		assertNull("no notification while the app is open", notification(1));
		assertEquals(1, players.size());
		// The single player is started, so the foreground push was announced by sound.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}

	@Test
	public void pushesTheAppDoesNotShow() throws Exception {
		// logged out: only announcements reach the member
		startApp();
		appInForeground(false);
		push("23", "APPOINTMENTS", "Appointment", "Your appointment is confirmed.");
		// Types other than announcements are dropped while logged out: nothing is stored and
		// nothing is posted.
		assertFalse(alertStored("23", "APPOINTMENTS"));
		assertNull(notification(1));
		// the same announcement twice is shown once
		push("24", "ANNOUNCE", "Summit opens", "Doors open at nine.");
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		push("24", "ANNOUNCE", "Summit opens", "Doors open at nine.");
		assertNull(notification(1));
		// with the app open and no one logged in, an announcement is kept but plays no sound
		List<MediaPlayer> players = new ArrayList<>();
		// A fresh list with the listener replaced, so players created earlier in this test are not
		// counted.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		appInForeground(true);
		push("26", "ANNOUNCE", "Hall B moved", "The workshop moves to hall B.");
		assertTrue(alertStored("26", "ANNOUNCE"));
		assertTrue(players.isEmpty());
	}

	@Test
	public void notificationsTurnedOffInSettings() throws Exception {
		HomeScreen home = startApp();
		// Module 10 shows the settings fragment, whose toggle starts on and turns off with one
		// click.
		clickMenu(home, 10);
		ToggleButton allow = (ToggleButton) home.mf.getView().findViewById(R.id.toggleButton1);
		assertTrue(allow.isChecked());
		allow.performClick();
		appInForeground(false);
		push("25", "ANNOUNCE", "Summit opens", "Doors open at nine.");
		assertFalse(alertStored("25", "ANNOUNCE"));
		assertNull(notification(1));
	}

	@Test
	public void loginRegistersTheDeviceForPush() throws Exception {
		HomeScreen home = startApp();
		// the token Firebase hands to MyInstanceIDListenerService.onTokenRefresh
		CommonFunctions.storeRegistrationId(app(), "token-alice-phone");
		logIn(home, "alice", "alice123");
		String devices = "";
		// Polls up to 50 rounds of 100 ms until the device record shows as active, since the
		// registration runs after login in the background.
		for (int i = 0; i < 50 && !devices.contains("<IS_ACTIVE>1</IS_ACTIVE>"); i++) {
			settle(100);
			devices = post("GetData", "{\"OrgGroup\":\"ACA\",\"ProcedureName\":\"InsertUserDevice\",\"SearchText\":\"USER_ID=1001\"}");
		}
		// The answer is the failure message, so a failing run prints what the service held.
		assertTrue(devices, devices.contains("<DEVICE_TOKEN>token-alice-phone</DEVICE_TOKEN>"));
		assertTrue(devices, devices.contains("<IS_ACTIVE>1</IS_ACTIVE>"));
		// logging out deactivates the device's one record
		UserProfile profile = openProfile(home);
		profile.findViewById(R.id.imgLogOut).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(200);
		home.onActivityResult(2014, shadowOf(profile).getResultCode(), null);
		settleCalls(500);
		devices = post("GetData", "{\"OrgGroup\":\"ACA\",\"ProcedureName\":\"InsertUserDevice\",\"SearchText\":\"DEVICE_TOKEN=token-alice-phone\"}");
		// Counts the records for the token: one record splits the answer into 2 parts, giving 1. A
		// second registration on the next login would give 3 parts, that is 2.
		assertEquals(devices, 1, devices.split("<DEVICE_TOKEN>").length - 1);
		assertTrue(devices, devices.contains("<IS_ACTIVE>0</IS_ACTIVE>"));
	}

	@Test
	public void pendingPushesArePolled() throws Exception {
		// the polling runs on BlackBerry devices, which have no Firebase
		org.robolectric.shadows.ShadowBuild.setManufacturer("BlackBerry");
		HomeScreen home = startApp();
		logIn(home, "alice", "alice123");
		appInForeground(false);
		// A connectivity change is what makes the receiver schedule the repeating poll.
		new NetworkChangeReceiver().onReceive(app(), new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The poll repeats every 300000 ms, which is five minutes.
		assertEquals(300000L, alarm.getIntervalMs());
		// Sends the alarm's PendingIntent at once, so the poll runs without waiting out the
		// interval.
		alarm.operation.send();
		assertTrue(waitFor(() -> notification(1) != null, 10));
		// The polled alert is stored locally under its number and type ALERT, as well as posted as
		// notification 1.
		assertTrue(alertStored("4", "ALERT"));
		assertEquals("Summit agenda published", shadowOf(notification(1)).getContentText().toString());
	}
}
