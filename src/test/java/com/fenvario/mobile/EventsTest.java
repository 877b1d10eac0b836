package com.fenvario.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.Events.NewEventsActivity;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.Events.AttendeeDetail;
import com.fenvario.mobile.Events.ShowQRCode;
import com.fenvario.mobile.utility.MapMarker;
import com.fenvario.mobile.bean.EventSponsors;
import com.fenvario.mobile.Events.EventInfoActivity;
import com.fenvario.mobile.Events.Feedback;
import android.app.AlertDialog;
import android.widget.RatingBar;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import com.fenvario.mobile.Databases.EventMoreDB;
import com.fenvario.mobile.Databases.HandOutDB;
import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.Databases.ExhibitorDB;
import com.fenvario.mobile.Databases.SpeakersDB;
import com.fenvario.mobile.Events.EventDashboardFragment;
import com.fenvario.mobile.bean.EventMoreDetail;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import com.fenvario.mobile.bean.NewEventInfo;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.os.Looper;
import com.fenvario.mobile.Events.EventSessionActivity;
import com.fenvario.mobile.Events.EventSessionDetailActivity;
import com.fenvario.mobile.utility.FileProvider;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Set;

/** Events I: the event list, opening an event and its data, info, evaluations, the More dashboard. */
public class EventsTest extends AppTest {

	/** A tap on the drawer's menu entry with the module, as the drawer's close then swaps the screen. */
	static void openMenu(HomeScreen screen, int module) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.left_drawer);
		for (int i = 0; i < screen.Menu.size(); i++)
			if (screen.Menu.get(i).mModule == module) {
				int pos = i + list.getHeaderViewsCount();
				list.performItemClick(list.getChildCount() > pos ? list.getChildAt(pos) : null, pos, 0);
				// an event entry first fetches the event; the drawer's closing then swaps the screen
				if (module == 30)
					settle(2000);
				screen.performMenuclick();
				settle(1500);
				return;
			}
		fail("no menu entry of module " + module);
	}

	/** The list row (or any view) whose tag is the event with the code. */
	static View eventRow(View v, String code) {
		if (v.getTag() instanceof NewEventInfo && code.equals(((NewEventInfo) v.getTag()).MEETING_CODE))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = eventRow(((ViewGroup) v).getChildAt(i), code);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the list's filter button, then the entry of the menu it opens. */
	static void filter(HomeScreen screen, int entry) throws InterruptedException {
		screen.findViewById(R.id.imgFilter).performClick();
		((NewEventsActivity) screen.mf).pwMore.getContentView().findViewById(entry).performClick();
		settle(300);
	}

	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void eventListShowsUpcomingPastAndFilters() throws Exception {
		// the list as Back from an event shows it
		HomeScreen screen = openEvent("FAEM27");
		backToList(screen);
		NewEventsActivity events = (NewEventsActivity) screen.mf;
		// the filter popup lists its four filters
		screen.findViewById(R.id.imgFilter).performClick();
		assertEquals(Arrays.asList("All events", "My events", "My chapter's events", "All chapters' events"), texts(events.pwMore.getContentView()));
		events.pwMore.dismiss();
		View list = screen.findViewById(R.id.LLTabList);
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.contains("Example Makers Summit 2027") && shown.contains("Northern Chapter Meetup"));
		assertFalse(shown.contains("Example Makers Summit 2026"));
		// the list fills a short phone's screen, and the Past tab still shows under it
		tap(LocatorTest.tab(screen.findViewById(R.id.LLEventTab), "Past"));
		settle(300);
		shown = texts(list);
		assertTrue(shown.toString(), shown.contains("Example Makers Summit 2026") && !shown.contains("Northern Chapter Meetup"));
		// the chapter filter keeps the member's chapter's events: none of them is past
		filter(screen, R.id.sortMyChapEvents);
		shown = texts(list);
		assertTrue(shown.toString(), shown.contains("No past events of your chapter."));
		events.PerformTabClick(R.id.LLEventTab, 1);
		settle(300);
		shown = texts(list);
		assertTrue(shown.toString(), shown.contains("Northern Chapter Meetup") && !shown.contains("Example Makers Summit 2027"));
		filter(screen, R.id.sortAllEvent);
		events.PerformListSearch("summit", false);
		settle(300);
		shown = texts(list);
		assertTrue(shown.toString(), shown.contains("Example Makers Summit 2027") && !shown.contains("Northern Chapter Meetup"));
	}

	/** Signs in, opens the events list and taps the event's row; the More dashboard opens once its data is in. */
	HomeScreen openEvent(String code) throws InterruptedException {
		return openEvent("alice", "alice123", code, 5);
	}

	/** The same as the member, once the event's session table holds the sessions. */
	HomeScreen openEvent(String user, String password, String code, int sessions) throws InterruptedException {
		HomeScreen screen = startApp();
		login(user, password);
		openMenu(screen, 3);
		// the list's download replaces the stored events (deleted, then inserted): an event opened
		// meanwhile may find no record of itself, so the user waits for the list
		waitFor(() -> listDownloaded(screen));
		// the list reopens on the tab last chosen (kept across screens): the user picks Upcoming
		((NewEventsActivity) screen.mf).PerformTabClick(R.id.LLEventTab, 1);
		waitFor(() -> eventListed(screen));
		eventRow(screen.mf.getView(), code).performClick();
		waitFor(() -> new EventSessionDB(screen).GetCount() == sessions);
		settle(1000);
		return screen;
	}

	/** Back from the event: the list downloads again, then the user picks Upcoming and sees the event. */
	static void backToList(HomeScreen screen) throws InterruptedException {
		screen.onBackPressed();
		settleCalls(1000);
		((NewEventsActivity) screen.mf).PerformTabClick(R.id.LLEventTab, 1);
		waitFor(() -> eventListed(screen));
	}

	/** The events list has shown its download (it downloads again each time it opens). */
	static boolean listDownloaded(HomeScreen screen) {
		try {
			java.lang.reflect.Field f = NewEventsActivity.class.getDeclaredField("firsttime");
			f.setAccessible(true);
			return screen.mf instanceof NewEventsActivity && !f.getBoolean(screen.mf);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean eventListed(HomeScreen screen) {
		return eventRow(screen.getWindow().getDecorView(), "FAEM27") != null;
	}

	/** The More dashboard's tile of the type, turning the dashboard's pages until it shows. */
	static View tile(HomeScreen screen, String type) throws InterruptedException {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			settle(300);
			View v = tagged(screen.getWindow().getDecorView(), type);
			if (v != null)
				return v;
		}
		fail("no tile " + type);
		return null;
	}

	static View tagged(View v, String type) {
		if (v.getTag() instanceof EventMoreDetail && type.equals(((EventMoreDetail) v.getTag()).Type) && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = tagged(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	static Object top(HomeScreen screen) {
		return screen.mTabStacker.getCurrentTopFragment();
	}

	/** What the stand-in answers to a read (GetData) of the procedure, as the member. */
	String served(String procedure, String parameters, String user) throws Exception {
		return call("GetData", procedure, parameters, "", user);
	}

	/** Records stored at the stand-in (InsertUpdateRecord), as the association's office or another device does. */
	void store(String procedure, String data, String user) throws Exception {
		call("InsertUpdateRecord", procedure, "", data, user);
	}

	String call(String method, String procedure, String parameters, String data, String user) throws Exception {
		JSONObject body = new JSONObject().put("OrgGroup", "ACA").put("UserID", user).put("Language", "en")
				.put("ProcedureName", procedure).put("SearchText", "").put("Parameters", parameters)
				.put("PageIndex", "").put("PageSize", "").put("Data", data);
		HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + "/Org/Service.svc/" + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void openingAnEventSyncsItsData() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof EventDashboardFragment);
		// four sessions and the member's personal appointment share the session table (openEvent waits for them)
		assertEquals(3, new SpeakersDB(screen).GetCount());
		assertEquals(3, new ExhibitorDB(screen).GetCount());
		assertEquals(9, new EventMoreDB(screen).GetCount());
		List<String> shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Sessions") && shown.contains("Information"));
		tile(screen, "GAME_ZONE");
	}

	@Test
	public void theMenusEventEntryOpensThatEvent() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		openMenu(screen, 30);
		waitFor(() -> new EventSessionDB(screen).GetCount() == 5);
		assertEquals("FAEM27", AppSharedPref.getString("EventCode", ""));
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof EventDashboardFragment);
		assertTrue(new EventSessionDB(screen).GetCount() > 0);
	}

	@Test
	public void aLongPressResetsTheEventsData() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		// a session lost on the device: a plain refresh fetches only what changed since the last sync
		new EventSessionDB(screen).ExecuteQuery("DELETE FROM Session_FAEM27 WHERE SESSION = 'S103'");
		backToList(screen);
		eventRow(screen.getWindow().getDecorView(), "FAEM27").performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the data is dropped, then the event opens again and downloads all of it anew
		waitFor(() -> new EventSessionDB(screen).GetCount() == 5);
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof EventDashboardFragment);
	}

	@Test
	public void informationShowsTheEvent() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		tile(screen, "INFORMATION").performClick();
		settle(1500);
		assertTrue(String.valueOf(top(screen)), top(screen) instanceof EventInfoActivity);
		String shown = texts(((EventInfoActivity) top(screen)).getView()).toString();
		System.out.println("INFO " + shown);
		assertTrue(shown, shown.contains("Riverton Convention Hall"));
	}

	@Test
	public void theEvaluationIsValidatedThenAnswered() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		tile(screen, "EVENT_EVAL").performClick();
		Intent next = nextStarted(screen, 10);
		assertNotNull(next);
		assertEquals(Feedback.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("SurveyID"));
		Feedback feedback = Robolectric.buildActivity(Feedback.class, next).setup().get();
		settle(2000);
		// the rating is mandatory
		feedback.findViewById(R.id.imgSave).performClick();
		settle(300);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please answer the required questions.", shadowOf(alert).getMessage().toString());
		RatingBar rating = find(feedback.getWindow().getDecorView(), RatingBar.class);
		rating.setRating(4);
		feedback.findViewById(R.id.imgSave).performClick();
		settle(2000);
		String saved = served("SaveSurveyAns", "", "1001");
		assertTrue(saved, saved.contains("<ANSWER>4</ANSWER>") && saved.contains("<QUESTION_ID>11</QUESTION_ID>"));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void aTileAboveTheMembersLevelOffersToJoin() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		tile(screen, "CUSTOM").performClick();
		settle(300);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals("Join the association to use this feature.", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(300);
		Intent join = shadowOf(screen).getNextStartedActivity();
		assertEquals(service.baseUrl() + "/files/join.html", join.getDataString());
	}

	static void dump(View v, String ind) {
		System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " tag=" + v.getTag() + " vis=" + v.getVisibility());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	static View withTag(View v, Object tag) {
		if (tag.equals(v.getTag()) || (tag instanceof Class && ((Class<?>) tag).isInstance(v.getTag())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withTag(((ViewGroup) v).getChildAt(i), tag);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void aSponsorsLogoOpensItsSite() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		tile(screen, "EVENT_SPONSORS").performClick();
		settle(1500);
		List<String> shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Gold Sponsor") && shown.contains("Silver Sponsor"));
		withTag(screen.getWindow().getDecorView(), EventSponsors.class).performClick();
		Intent site = shadowOf(screen).getNextStartedActivity();
		assertEquals(service.baseUrl() + "/files/acme.html", site.getStringExtra("Data"));
	}

	@Test
	public void attendeesListAndDetail() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		tile(screen, "ATTENDEES").performClick();
		settle(3000);
		List<String> shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Bob Baker") && !shown.contains("Dave Diaz"));
		// Erin's row is further down the list
		android.widget.ListView list = find(screen.getWindow().getDecorView(), android.widget.ListView.class);
		ConnectTest.scrollToEnd(list);
		shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Erin Evans") && !shown.contains("Dave Diaz"));
		list.setSelection(0);
		settle(500);
		withTag(screen.getWindow().getDecorView(), "1002").performClick();
		settle(2000);
		MainFragment detail = (MainFragment) top(screen);
		assertTrue(String.valueOf(detail), detail instanceof AttendeeDetail);
		assertTrue(texts(detail.getView()).contains("bob.baker@example.org"));
		// Back returns to the attendee list
		screen.onBackPressed();
		settle(1000);
		shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Bob Baker") && !shown.contains("bob.baker@example.org"));
	}

	@Test
	public void badgeAndEmailedNotes() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		tile(screen, "BADGE").performClick();
		assertEquals(ShowQRCode.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		tile(screen, "EMAILNOTES").performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String body = String.valueOf(mail.getExtras().get(Intent.EXTRA_TEXT));
		assertTrue(body, body.contains("Bring the laptop charger.") && body.contains("Ask about the team plan."));
	}

	@Test
	public void placesNearbyAndTravel() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		tile(screen, "MAPS").performClick();
		settle(3000);
		assertTrue(String.valueOf(top(screen)), top(screen) instanceof MapMarker);
		List<String> shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Riverside Hotel"));
		screen.onBackPressed();
		settle(500);
		// the travel tile has contents: they show in the web view
		tile(screen, "TRAVEL_INFO").performClick();
		settle(1500);
		assertTrue(String.valueOf(top(screen)), top(screen) instanceof ShowWebViewActivity);
	}

	static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** The EVENT_OPEN analytics the stand-in holds for the event. */
	int eventOpens(String code) {
		try {
			String all = served("InsertAnalytic", "", "1001");
			return count(all, "<MODULE>EVENT_OPEN</MODULE>") == 0 ? 0 : count(all, "<ORG_CODE>" + code + "</ORG_CODE>");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void openingAnEventSendsItsAnalyticOnceADay() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		waitFor(() -> eventOpens("FAEM27") == 1);
		// opened again the same day: no second one
		backToList(screen);
		eventRow(screen.getWindow().getDecorView(), "FAEM27").performClick();
		waitFor(() -> screen.mf instanceof EventDashboardFragment);
		settle(2000);
		assertEquals(1, eventOpens("FAEM27"));
	}

	@Test
	public void travelWithoutContentsGivesDirectionsOnAMap() throws Exception {
		// the association takes the travel text down: the tile then links to the venue's address
		store("GetEventMore", "<ITEM><ID>9</ID><Contents></Contents></ITEM>", "");
		HomeScreen screen = openEvent("FAEM27");
		tile(screen, "TRAVEL_INFO").performClick();
		settle(1500);
		assertTrue(String.valueOf(top(screen)), top(screen) instanceof ShowWebViewActivity);
		WebView page = find(((ShowWebViewActivity) top(screen)).getView(), WebView.class);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		assertTrue(html, link.find());
		assertEquals("disMap://Riverton Convention Hall, Riverton, CA, USA, 95001", link.group(1));
		// a tap on the link opens the address on a map
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("http://maps.google.com/maps?q=Riverton%20Convention%20Hall,%20Riverton,%20CA,%20USA,%2095001", map.getDataString());
	}

	@Test
	public void anEvaluationAlreadyAnsweredIsRefused() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		// meanwhile the member answers the evaluation on another device
		store("SaveSurveyAns", "<ROOT><ITEM><QUESTION_ID>11</QUESTION_ID><ITEM_CODE>FAEM27</ITEM_CODE><SURVEY_ID>1</SURVEY_ID><ID>1001</ID><ANSWER>5</ANSWER></ITEM></ROOT>", "1001");
		tile(screen, "EVENT_EVAL").performClick();
		settle(2000);
		assertEquals("You have already evaluated this event.", alert());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// the tile now shows it done, and a tap needs no check by the service
		View done = tile(screen, "EVENT_EVAL");
		assertTrue(texts(done).toString(), texts(done).contains("Evaluation completed"));
		done.performClick();
		assertEquals("Thank you, your evaluation is complete.", alert());
		// refreshed, then opened again, the event is still evaluated
		screen.findViewById(R.id.imgRefresh).performClick();
		settleCalls(1000);
		backToList(screen);
		eventRow(screen.getWindow().getDecorView(), "FAEM27").performClick();
		waitFor(() -> screen.mf instanceof EventDashboardFragment);
		settle(2000);
		assertTrue(texts(tile(screen, "EVENT_EVAL")).contains("Evaluation completed"));
	}

	/** The session's detail, from the footer's Sessions on the All tab. */
	static MainFragment sessionDetail(HomeScreen screen, String session) throws InterruptedException {
		screen.findViewById(R.id.LLSessButton).performClick();
		settle(1500);
		EventSessionActivity list = (EventSessionActivity) screen.mf;
		list.PerformTabClick(R.id.llHeader, 0);
		settle(500);
		withTag(screen.getWindow().getDecorView(), session).performClick();
		settle(2000);
		assertTrue(String.valueOf(list.detail), list.detail instanceof EventSessionDetailActivity);
		return list.detail;
	}

	/** The activity the application (not a screen) starts next, waiting at most seconds. */
	static Intent nextFromApplication(long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			settle(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void aSecuredHandoutIsCheckedDownloadedAndOpened() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		waitFor(() -> new HandOutDB(screen).FromDatabase("S101", "S").size() == 1);
		ViewGroup handouts = (ViewGroup) sessionDetail(screen, "S101").getView().findViewById(R.id.LLHandout);
		assertTrue(texts(handouts).toString(), texts(handouts).contains("Keynote slides"));
		handouts.getChildAt(0).performClick();
		// the service allows the attendee; the file downloads and opens through the app's provider
		Intent viewer = nextFromApplication(20);
		assertNotNull(viewer);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		File file = FileProvider.getFileForUri(screen, "com.fenvario.mobile.provider", viewer.getData());
		assertEquals("handout_keynote_slides.pdf", file.getName());
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
	}

	@Test
	public void aSecuredHandoutIsRefusedToANonAttendee() throws Exception {
		HomeScreen screen = openEvent("dave", "dave123", "FAEM27", 4);
		waitFor(() -> new HandOutDB(screen).FromDatabase("S101", "S").size() == 1);
		ViewGroup handouts = (ViewGroup) sessionDetail(screen, "S101").getView().findViewById(R.id.LLHandout);
		handouts.getChildAt(0).performClick();
		settle(2000);
		assertEquals("This handout is not available to you.", alert());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	static PopupWindow updatePopup(HomeScreen screen) throws Exception {
		java.lang.reflect.Field f = HomeScreen.class.getDeclaredField("mWindow");
		f.setAccessible(true);
		return (PopupWindow) f.get(screen);
	}

	/** Runs the main looper's due tasks one at a time, the clock standing still, until the condition holds. */
	static void runTasksUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask();
			else
				Thread.sleep(1);
		assertTrue("waited in vain", condition.getAsBoolean());
	}

	@Test
	public void theUpdateCheckOffersARefresh() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		EventDashboardFragment dashboard = (EventDashboardFragment) screen.mf;
		View info = tile(screen, "INFORMATION");
		// the association adds a session; the check every 30 seconds finds it
		store("GetSessions", "<ITEM><MEETING_CODE>FAEM27</MEETING_CODE><SESSION>S105</SESSION><TITLE>Lightning Talks</TITLE>"
				+ "<BEGIN_DATE_TIME>2027-04-21T11:00:00</BEGIN_DATE_TIME><END_DATE_TIME>2027-04-21T12:00:00</END_DATE_TIME>"
				+ "<LOCATION>Room 201</LOCATION><CONFIGURABLE>1</CONFIGURABLE><COMPLIMENTARY>1</COMPLIMENTARY><IS_DEFAULT>0</IS_DEFAULT></ITEM>", "");
		settle(25000);
		assertNull(updatePopup(screen));
		settle(6000);
		PopupWindow popup = updatePopup(screen);
		assertTrue(popup != null && popup.isShowing());
		assertTrue(texts(popup.getContentView()).contains("New event content is available. Refresh now?"));
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		popup.getContentView().findViewById(R.id.refreshButton).performClick();
		// the member opens Information at once: the dashboard slides away (detached) while the refresh
		// asks for the data and ends (the clock stands still, the slide lasts, the answers queue up)
		info.performClick();
		runTasksUntil(() -> dashboard.isDetached() && dashboard.isDownloading);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(20000);
		// the new session came (the requests were named although the dashboard was detached) and the
		// dashboard is redrawn under the information
		waitFor(() -> new EventSessionDB(screen).GetCount() == 6 && !dashboard.isDownloading);
		settle(1000);
		assertFalse(popup.isShowing());
		assertTrue(String.valueOf(top(screen)), top(screen) instanceof EventInfoActivity);
		screen.onBackPressed();
		settle(1000);
		tile(screen, "EMAILNOTES");
	}

	@Test
	public void anEventLeftBeforeItsSyncEnds() throws Exception {
		HomeScreen screen = openEvent("FAEM27");
		backToList(screen);
		// opened again, its data is checked in the background; the member goes back before the answers come
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		eventRow(screen.mf.getView(), "FAEM27").performClick();
		runTasksUntil(() -> screen.mf instanceof EventDashboardFragment && ((EventDashboardFragment) screen.mf).isDownloading);
		screen.onBackPressed();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(20000);
		settle(1000);
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof NewEventsActivity);
		assertEquals("", AppSharedPref.getString("EventCode", ""));
	}
}
