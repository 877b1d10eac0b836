/*
 * Robolectric tests of the event screens: sessions, bookmarks, appointments, room booking, tracks,
 * speakers, exhibitors, notes, the floor map and the device calendar. Each test enters the event
 * through openEvent, then drives footer tabs, menus and dialogs on views found by tag or text. It
 * checks the visible texts, the local databases and what the HTTP service answers through served.
 * Screens started for a result are built separately with Robolectric, and their result is
 * delivered back through the shared started field, so startedFromMySessions must come before
 * finished. DeviceCalendar is a ContentProvider that records what the app writes to the calendar.
 */
package com.fenvario.mobile;

import static com.fenvario.mobile.EventsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ZoomControls;

import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.Databases.ExhibitorDB;
import com.fenvario.mobile.Databases.MySessionDB;
import com.fenvario.mobile.Databases.NotesDB;
import com.fenvario.mobile.Events.AddAppointment;
import com.fenvario.mobile.Events.BookAppointment;
import com.fenvario.mobile.Events.EventSessionActivity;
import com.fenvario.mobile.Events.EventSessionDetailActivity;
import com.fenvario.mobile.Events.EventSpeakerDetail;
import com.fenvario.mobile.Events.EventSubSessionDetailActivity;
import com.fenvario.mobile.Events.EventTrackActivity;
import com.fenvario.mobile.Events.ExhibitorDetail;
import com.fenvario.mobile.Events.ExhibitorsListActivity;
import com.fenvario.mobile.Events.FloorMap;
import com.fenvario.mobile.Events.FloorMapView;
import com.fenvario.mobile.Events.LoadFragmentPopup;
import com.fenvario.mobile.Events.NewEventsActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.MainFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Events II: sessions, bookmarks, appointments, rooms, tracks, speakers, exhibitors, floor map. */
@Config(qualifiers = "w360dp-h1400dp")
public class EventSessionsTest extends AppTest {

	/**
	 * Logs in, opens the events menu and the event, and returns only once EventSessionDB holds the
	 * event's five sessions. Every test therefore starts with the event downloaded. The final
	 * settle gives the screens built after the download time to finish.
	 */
	HomeScreen openEvent() throws InterruptedException {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		openMenu(screen, 3);
		// the list reopens on the tab last chosen (kept across screens): the user picks Upcoming
		((NewEventsActivity) screen.mf).PerformTabClick(R.id.LLEventTab, 1);
		// The event row is looked up only after eventListed reports it, so the click below finds
		// it.
		waitFor(() -> eventListed(screen));
		eventRow(screen.mf.getView(), "FAEM27").performClick();
		waitFor(() -> new EventSessionDB(screen).GetCount() == 5);
		settle(1000);
		return screen;
	}

	/**
	 * Depth-first search that returns the first TextView whose text matches, or null. Children are
	 * visited in index order, so when several views share a text, the earliest in layout order
	 * wins.
	 */
	static View withText(View v, String text) {
		// contentEquals compares characters with any CharSequence, so styled (Spanned) texts still
		// match.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Climbs from a view to the nearest view with a click listener, the view itself included. The
	 * caller must pass a view that has such an ancestor, because past the window's root the parent
	 * is no longer a View.
	 */
	static View clickable(View v) {
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	/**
	 * Root for the text and tag searches: the whole activity window, footer and current fragment
	 * alike.
	 */
	static View decor(HomeScreen screen) {
		return screen.getWindow().getDecorView();
	}

	/** The Sessions tab of the footer, on the All sessions tab. */
	static EventSessionActivity sessions(HomeScreen screen) throws InterruptedException {
		// The footer click replaces the main fragment, so screen.mf is read only after the settle.
		screen.findViewById(R.id.LLSessButton).performClick();
		settle(1500);
		EventSessionActivity list = (EventSessionActivity) screen.mf;
		// Header tab 0 is All sessions. Without this switch, a member with bookmarks lands on My
		// Sessions first, as sessionsByDayAndMine shows.
		list.PerformTabClick(R.id.llHeader, 0);
		settle(500);
		return list;
	}

	/**
	 * Uses a 640dp-high screen instead of the class's 1400dp, so the All list must be scrolled to
	 * reach its last rows.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void sessionsByDayAndMine() throws Exception {
		HomeScreen screen = openEvent();
		screen.findViewById(R.id.LLSessButton).performClick();
		settle(1500);
		// the member has bookmarked sessions: My Sessions opens first, the first day's
		List<String> shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Opening Keynote: Why Examples Matter") && shown.contains("Workshop: Writing Examples People Copy"));
		assertFalse(shown.contains("Sample Data Lab"));
		EventSessionActivity list = (EventSessionActivity) screen.mf;
		list.PerformTabClick(R.id.llHeader, 0);
		settle(500);
		// Even scrolled to its end, the list lacks the closing panel, because the All tab shows
		// one day at a time.
		ConnectTest.scrollToEnd(screen.findViewById(R.id.LLlist));
		shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Sample Data Lab") && !shown.contains("Closing Panel: The Next Ten Years of Examples"));
		// the day reads whole between its arrows
		TextView day = (TextView) screen.findViewById(R.id.txtHeaderDate);
		// Index 0 is x and index 1 is y on screen. The date must start right of the previous arrow
		// and end at or before the next arrow. It must also sit on the arrows' row, with a
		// vertical offset below one text height.
		int[] pre = new int[2], date = new int[2], next = new int[2];
		screen.findViewById(R.id.imgPre).getLocationOnScreen(pre);
		day.getLocationOnScreen(date);
		screen.findViewById(R.id.imgNxt).getLocationOnScreen(next);
		assertShown(day);
		assertTrue(pre[0] < date[0] && date[0] + day.getWidth() <= next[0] && Math.abs(date[1] - next[1]) < day.getHeight());
		// The measured width of the whole string fits the view's width, so the date is not cut
		// short.
		assertTrue(day.getText() + " in " + day.getWidth() + " px", day.getPaint().measureText(day.getText().toString()) <= day.getWidth());
		// the next day
		tap(screen.findViewById(R.id.imgNxt));
		settle(500);
		shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Closing Panel: The Next Ten Years of Examples") && !shown.contains("Sample Data Lab"));
	}

	@Test
	public void aSessionsDetail() throws Exception {
		HomeScreen screen = openEvent();
		EventSessionActivity list = sessions(screen);
		// Session rows carry their session id as tag. Clicking one fills the list fragment's
		// detail slot, which the next lines read.
		withTag(decor(screen), "S102").performClick();
		settle(2000);
		// Prints the detail and the visible texts, so a failing run shows what was on screen.
		System.out.println("DETAIL " + list.detail + " " + texts(decor(screen)));
		assertTrue(String.valueOf(list.detail), list.detail instanceof EventSessionDetailActivity);
		List<String> shown = texts(list.detail.getView());
		assertTrue(shown.toString(), shown.contains("Workshop: Writing Examples People Copy"));
	}

	@Test
	public void bookmarkingFollowsTheSessionsRules() throws Exception {
		HomeScreen screen = openEvent();
		sessions(screen);
		// configurable and complimentary: bookmarked
		withTag(decor(screen), "S103").findViewById(R.id.imgMySessions).performClick();
		settle(500);
		// The bookmark is checked in MySessionDB directly: one row for the session id.
		MySessionDB mine = new MySessionDB(screen);
		Cursor c = mine.FetchSession("S103");
		assertTrue(c != null && c.getCount() == 1);
		// not configurable (a default session) and paid ones give a message
		withTag(decor(screen), "S101").findViewById(R.id.imgMySessions).performClick();
		settle(300);
		// S101 and S102 each give their own refusal message instead of adding a row.
		assertEquals("This session is part of everyone's schedule.", alert());
		withTag(decor(screen), "S102").findViewById(R.id.imgMySessions).performClick();
		settle(300);
		assertEquals("This is a paid session: register for it to add it.", alert());
	}

	@Test
	public void exhibitorsStatusCyclesAndDetail() throws Exception {
		HomeScreen screen = openEvent();
		screen.findViewById(R.id.LLExhiButton).performClick();
		settle(2000);
		List<String> shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Acme Example Tools") && shown.contains("Mockup Studio"));
		// The booth appears as a single text, the label and number joined with no space.
		assertTrue(shown.toString(), shown.contains("Booth:102"));
		// a tap on the status cycles none, selected, visited
		withTag(decor(screen), "E2").findViewById(R.id.imgExhibStatus).performClick();
		settle(300);
		// The status is read back through cursorToObj, so the tap must have stored it, not only
		// redrawn the icon.
		assertEquals(ExhibitorDB.Selected, ExhibitorDB.cursorToObj(new ExhibitorDB(screen).FetchFromID("E2")).Status);
		withTag(decor(screen), "E2").findViewById(R.id.imgExhibStatus).performClick();
		settle(300);
		assertEquals(ExhibitorDB.Visited, ExhibitorDB.cursorToObj(new ExhibitorDB(screen).FetchFromID("E2")).Status);
		// the refresh uploads the statuses and reads them back: still visited
		refreshUploadsExhibitor(screen);
		settleCalls(300);
		assertEquals(ExhibitorDB.Visited, ExhibitorDB.cursorToObj(new ExhibitorDB(screen).FetchFromID("E2")).Status);
		// by category, with no category sort set for the event: each exhibitor under its category
		((ExhibitorsListActivity) screen.mTabStacker.getCurrentTopFragment()).onMenuClick(R.id.btnCategory);
		settle(500);
		shown = texts(decor(screen));
		// Positions in the visible texts follow layout order. Each category header comes right
		// before its exhibitor, and the categories run Data, Services, Tools.
		assertTrue(shown.toString(), shown.indexOf("Data") < shown.indexOf("Fixture Foundry") && shown.indexOf("Fixture Foundry") < shown.indexOf("Services")
				&& shown.indexOf("Services") < shown.indexOf("Mockup Studio") && shown.indexOf("Mockup Studio") < shown.indexOf("Tools")
				&& shown.indexOf("Tools") < shown.indexOf("Acme Example Tools"));
	}

	@Test
	public void speakersInSections() throws Exception {
		HomeScreen screen = openEvent();
		screen.findViewById(R.id.LLSpeakButton).performClick();
		settle(2000);
		List<String> shown = texts(decor(screen));
		// sections by last name's initial
		assertEquals(shown.toString(), 2, shown.indexOf("Demo") - shown.indexOf("Victor") + 1);
		// The single-letter section headers appear in alphabetical order.
		assertTrue(shown.toString(), shown.indexOf("D") < shown.indexOf("P") && shown.indexOf("P") < shown.indexOf("S"));
		clickable(withText(decor(screen), "Sampleton")).performClick();
		settle(2000);
		// The speaker detail may be the top fragment itself or the detail slot of the fragment on
		// top. The assertion below accepts either.
		MainFragment detail = top(screen) instanceof EventSpeakerDetail ? (MainFragment) top(screen) : ((MainFragment) top(screen)).detail;
		assertTrue(top(screen) + " " + detail, detail instanceof EventSpeakerDetail);
		shown = texts(detail.getView());
		assertTrue(shown.toString(), shown.contains("Nora Sampleton") && shown.contains("Closing Panel: The Next Ten Years of Examples"));
		// a tap on her session opens it
		tap(clickable(withText(detail.getView(), "Closing Panel: The Next Ten Years of Examples")));
		settle(2000);
		// The session detail may likewise be the top fragment or its detail slot.
		assertTrue(texts(decor(screen)).toString(), top(screen) instanceof EventSessionDetailActivity || ((MainFragment) top(screen)).detail instanceof EventSessionDetailActivity);
	}

	@Test
	public void aSubSessionsDetailWithItsSpeakers() throws Exception {
		HomeScreen screen = openEvent();
		EventSessionActivity list = sessions(screen);
		withTag(decor(screen), "S102").performClick();
		settle(2000);
		// Sub-session rows are searched inside the session detail, by their own ids as tags.
		withTag(list.detail.getView(), "S102B").performClick();
		settle(2000);
		assertTrue(String.valueOf(top(screen)), top(screen) instanceof EventSubSessionDetailActivity);
		List<String> shown = texts(((MainFragment) top(screen)).getView());
		// The sub-session shows its own speaker and its parent session's title, but not the other
		// speaker.
		assertTrue(shown.toString(), shown.contains("Part 2: Make it run") && shown.contains("Priya Placeholder")
				&& shown.contains("Workshop: Writing Examples People Copy") && !shown.contains("Victor Demo"));
	}

	@Test
	public void aTracksSessions() throws Exception {
		HomeScreen screen = openEvent();
		// five footer tabs: Tracks is a tile of the dashboard
		tile(screen, "TRACKS").performClick();
		settle(1500);
		assertTrue(String.valueOf(top(screen)), top(screen) instanceof EventTrackActivity);
		// Track rows are tagged with the track id and name joined by a comma.
		withTag(decor(screen), "T2,Workshops").performClick();
		settle(1500);
		List<String> shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Workshop: Writing Examples People Copy") && shown.contains("Sample Data Lab"));
		assertFalse(shown.toString(), shown.contains("Opening Keynote: Why Examples Matter"));
	}

	/** Picks a date and time in the form's dialog opened by a tap on the field. */
	static void pick(Activity form, int field, int year, int month, int day, int hour, int minute) throws InterruptedException {
		// Tapping the field opens a dialog that holds the pickers, so they are looked up in
		// ShadowDialog's latest dialog. DatePicker months count from zero, so 3 is the fourth
		// month. setCurrentHour takes 24-hour values, so 16 is 4 PM.
		form.findViewById(field).performClick();
		settle(200);
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(year, month, day);
		((TimePicker) d.findViewById(R.id.timePicker1)).setCurrentHour(hour);
		((TimePicker) d.findViewById(R.id.timePicker1)).setCurrentMinute(minute);
		d.findViewById(R.id.btnOk).performClick();
		settle(200);
	}

	/** My Sessions' menu entry starts the screen for a result; the screen is run until it finishes, its result handed back. */
	<T extends Activity> T startedFromMySessions(HomeScreen screen, int menu, Class<T> type) throws InterruptedException {
		// Header tab 1 is My Sessions, whose menu holds the add-appointment and reserve-room
		// entries.
		EventSessionActivity list = sessions(screen);
		list.PerformTabClick(R.id.llHeader, 1);
		settle(500);
		list.onMenuClick(menu);
		// Robolectric does not launch the activity. Its intent is taken from the shadow's queue,
		// checked for the expected class, and kept in started so finished can answer it.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		this.started = started;
		// setup drives the form through create, start and resume on its own controller, apart from
		// the home screen.
		T form = Robolectric.buildActivity(type, started.intent).setup().get();
		settle(1500);
		return form;
	}

	/**
	 * Shared by startedFromMySessions and finished. It holds the intent of the last form started,
	 * so a second start overwrites it before the first form's result is delivered.
	 */
	ShadowActivity.IntentForResult started;

	void finished(HomeScreen screen, Activity form) throws InterruptedException {
		// Waits until the form calls finish, then hands its result code, with no data, to the home
		// screen as the result of the starting intent.
		waitFor(form::isFinishing);
		shadowOf(screen).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
		settle(2000);
	}

	@Test
	public void aPersonalAppointmentIsAddedThenDeleted() throws Exception {
		HomeScreen screen = openEvent();
		AddAppointment add = startedFromMySessions(screen, R.id.addtopersonal, AddAppointment.class);
		// the title comes first
		add.findViewById(R.id.txtSave).performClick();
		// Saving with no title is refused first.
		assertEquals("Please enter a title.", alert());
		((EditText) add.findViewById(R.id.etTitle)).setText("Coffee with Bob");
		((EditText) add.findViewById(R.id.etLocation)).setText("Lobby");
		// the date and time pickers are the dialog's, not the screen's
		assertNull(add.findViewById(R.id.datePicker1));
		assertNull(add.findViewById(R.id.timePicker1));
		// Start at 16:00 and end at 16:30 on the same day, so the end follows the start.
		pick(add, R.id.txtTime, 2027, 3, 20, 16, 0);
		pick(add, R.id.txtEndTime, 2027, 3, 20, 16, 30);
		add.findViewById(R.id.txtSave).performClick();
		finished(screen, add);
		assertEquals("Your appointment was saved.", ShadowToast.getTextOfLatestToast());
		List<String> shown = texts(decor(screen));
		// The new appointment is listed beside one already in the downloaded data.
		assertTrue(shown.toString(), shown.contains("Coffee with Bob") && shown.contains("Lunch with the Acme team"));
		// the row's button deletes it, once confirmed
		clickable(withText(decor(screen), "Coffee with Bob")).findViewById(R.id.imgMySessions).performClick();
		// The delete asks for confirmation, and only the positive button removes the row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(decor(screen)).contains("Coffee with Bob"));
		assertTrue(texts(decor(screen)).contains("Lunch with the Acme team"));
	}

	/** The day planner's free slot starting at the time ("yyyy-MM-dd'T'HH:mm:ss"). */
	static View slot(View v, String start) {
		// Free slots carry a String[] tag whose first element is the slot's start time. The search
		// is depth-first and returns null when that time is not offered.
		if (v.getTag() instanceof String[] && start.equals(((String[]) v.getTag())[0]))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = slot(((ViewGroup) v).getChildAt(i), start);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * The shorter screen puts the planner's hour rows at a known height for the position check
	 * below.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aMeetingRoomIsReservedInAFreeSlot() throws Exception {
		HomeScreen screen = openEvent();
		BookAppointment book = startedFromMySessions(screen, R.id.reserveroom, BookAppointment.class);
		View planner = book.getWindow().getDecorView();
		// the first day's first room: free from 9 to 12 but for its 10 to 11 booking
		assertEquals("Meeting Room A", ((TextView) book.findViewById(R.id.txtRooms)).getText().toString());
		// 09:30 is offered but 10:30 is not, because the existing booking covers 10 to 11.
		assertNotNull(slot(planner, "2027-04-20T09:30:00"));
		assertNull(slot(planner, "2027-04-20T10:30:00"));
		assertTrue(texts(planner).toString(), texts(planner).contains("10:00 AM - 11:00 AM"));
		// the 11 o'clock slot sits on its hour's row
		View eleven = slot(planner, "2027-04-20T11:00:00");
		// GameZoneTest.find locates the hour label, and its parent is that hour's whole row.
		View hour = (View) GameZoneTest.find(planner, "11 AM").getParent();
		int[] at = new int[2], row = new int[2];
		eleven.getLocationOnScreen(at);
		hour.getLocationOnScreen(row);
		// The slot's top must fall inside the row: row top ≤ slot top < row top + row height.
		assertTrue(at[1] + " against " + row[1] + "+" + hour.getHeight(), at[1] >= row[1] && at[1] < row[1] + hour.getHeight());
		tap(eleven);
		// Reserving a slot asks for confirmation, which the positive button gives.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		finished(screen, book);
		assertEquals("Your room is reserved.", ShadowToast.getTextOfLatestToast());
		// The list is scrolled to its end because the reserved room may sit below the visible
		// rows.
		ConnectTest.scrollToEnd(screen.findViewById(R.id.LLlist));
		List<String> shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Meeting Room A"));
		// the planner opened again no longer offers the booked slot
		book = startedFromMySessions(screen, R.id.reserveroom, BookAppointment.class);
		// The reservation takes up 11:00 but leaves 11:30 free.
		assertNull(slot(book.getWindow().getDecorView(), "2027-04-20T11:00:00"));
		assertNotNull(slot(book.getWindow().getDecorView(), "2027-04-20T11:30:00"));
	}

	/** What the stand-in answers to a read (GetData) of the procedure, as the member. */
	String served(String procedure, String parameters, String user) throws Exception {
		// Builds the same JSON body the app sends to GetData, with empty search, paging and data.
		// The procedure name and its XML parameters choose what is read, for the given user id.
		JSONObject body = new JSONObject().put("OrgGroup", "ACA").put("UserID", user).put("Language", "en")
				.put("ProcedureName", procedure).put("SearchText", "").put("Parameters", parameters)
				.put("PageIndex", "").put("PageSize", "").put("Data", "");
		HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + "/Org/Service.svc/GetData").openConnection();
		// setDoOutput with a written body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// getInputStream throws on an HTTP error status, which fails the calling test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Refreshes the event and waits until the member's exhibitor E2 reaches the service; what it stored. */
	String refreshUploadsExhibitor(HomeScreen screen) throws Exception {
		screen.findViewById(R.id.imgRefresh).performClick();
		// The lambda cannot throw served's checked exception, so it is rethrown unchecked.
		waitFor(() -> {
			try {
				return served("InsertUserEXBInfo", "<MEETING_CODE>FAEM27</MEETING_CODE>", "1001").contains("<EXB_ID>E2</EXB_ID>");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Reads once more after the wait, so the caller gets the complete stored answer.
		return served("InsertUserEXBInfo", "<MEETING_CODE>FAEM27</MEETING_CODE>", "1001");
	}

	@Test
	public void anExhibitorsNotesAreKeptAndUploaded() throws Exception {
		HomeScreen screen = openEvent();
		screen.findViewById(R.id.LLExhiButton).performClick();
		settle(2000);
		withTag(decor(screen), "E2").performClick();
		settle(2000);
		// The exhibitor detail opens in the list fragment's detail slot.
		MainFragment detail = ((MainFragment) screen.mf).detail;
		assertTrue(String.valueOf(detail), detail instanceof ExhibitorDetail);
		List<String> shown = texts(detail.getView());
		assertTrue(shown.toString(), shown.contains("Mockup Studio") && shown.contains("Bob Baker"));
		((EditText) detail.getView().findViewById(R.id.txtNote)).setText("Ask for a demo");
		detail.getView().findViewById(R.id.btnSaveNotes).performClick();
		settle(300);
		assertEquals("Notes saved", ShadowToast.getTextOfLatestToast());
		// leaving the detail keeps them Base64
		screen.onBackPressed();
		settle(1000);
		// GetNotes keys a note by item id, type E and member id 1001, and returns the stored
		// Base64 text.
		String kept = new NotesDB(screen).GetNotes("E2", "E", "1001");
		assertEquals("Ask for a demo", CommonFunctions.convertBase64ToString(kept));
		// the refresh uploads the member's exhibitors with their notes
		String stored = refreshUploadsExhibitor(screen);
		// The uploaded note is the same Base64 text kept locally, not the plain text.
		assertTrue(stored, stored.contains("<NOTES>" + kept + "</NOTES>"));
	}

	/** The dashboard's floor map picked by its index, drawn once its image is in. */
	static FloorMapView floorMap(HomeScreen screen, int mapIndex) throws InterruptedException {
		// The floor-plan tile asks which map to show. The item index picks it, and FloorMap is
		// started for a result and built by hand.
		tile(screen, "FLOORPLAN").performClick();
		settle(300);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mapIndex);
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		FloorMap floor = Robolectric.buildActivity(FloorMap.class, started.intent).setup().get();
		waitFor(() -> find(floor.getWindow().getDecorView(), FloorMapView.class) != null);
		FloorMapView map = find(floor.getWindow().getDecorView(), FloorMapView.class);
		// the map image is downloaded, then drawn to fit the view, centred
		waitFor(() -> {
			// Each poll draws the view into a throwaway bitmap of at least 1×1, since createBitmap
			// rejects a zero size. Polling goes on until minScaleFactor turns positive.
			map.draw(new Canvas(Bitmap.createBitmap(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()), Bitmap.Config.ARGB_8888)));
			return map.minScaleFactor > 0;
		});
		return map;
	}

	@Test
	public void theFloorMapZoomsBetweenTheWholeMapAndFiveTimes() throws Exception {
		HomeScreen screen = openEvent();
		FloorMapView map = floorMap(screen, 0);
		// The test treats child 0 of the ZoomControls as zoom out and child 1 as zoom in.
		ZoomControls zoom = find(((FloorMap) map.getContext()).getWindow().getDecorView(), ZoomControls.class);
		View zoomOut = zoom.getChildAt(0), zoomIn = zoom.getChildAt(1);
		// The starting scale is the whole-map minimum, and the view opens at it.
		float whole = map.minScaleFactor;
		assertEquals(whole, map.mScaleFactor, 0.001);
		// not below the whole map
		zoomOut.performClick();
		assertEquals(whole, map.mScaleFactor, 0.001);
		zoomIn.performClick();
		// One zoom-in step adds 0.5 to the scale.
		assertEquals(whole + 0.5, map.mScaleFactor, 0.001);
		// Ten more steps would carry the scale past 5 from any whole-map scale above -0.5. With a
		// start of 1.0, for example, the steps would reach 6.5, so the expected 5.0 shows the cap.
		for (int i = 0; i < 10; i++)
			zoomIn.performClick();
		assertEquals(5.0, map.mScaleFactor, 0.001);
	}

	/**
	 * Opens the dashboard's floor map (the map picked by its index), taps the image's point (in
	 * the 160 x 120 image) and answers the popup the tap opens.
	 */
	static LoadFragmentPopup tapOnFloorMap(HomeScreen screen, int mapIndex, float imageX, float imageY) throws InterruptedException {
		FloorMapView map = floorMap(screen, mapIndex);
		FloorMap floor = (FloorMap) map.getContext();
		float scale = map.mScaleFactor;
		// Image coordinates become view coordinates by scaling and adding the centring margin. In
		// a 360-wide view at scale 2, image x 95 gives (360 − 2·160)/2 + 95·2 = 210.
		float x = (map.getWidth() - 160 * scale) / 2 + imageX * scale, y = (map.getHeight() - 120 * scale) / 2 + imageY * scale;
		// DOWN then UP at the same point, 50 ms apart, makes a tap rather than a drag.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(300);
		Intent popup = shadowOf(floor).getNextStartedActivity();
		// the queue of started screens is the application's: the map itself comes first
		if (popup.getComponent().getClassName().equals(FloorMap.class.getName()))
			popup = shadowOf(floor).getNextStartedActivity();
		// The popup must be LoadFragmentPopup, and it is built by hand like the other started
		// screens.
		assertEquals(LoadFragmentPopup.class.getName(), popup.getComponent().getClassName());
		LoadFragmentPopup shown = Robolectric.buildActivity(LoadFragmentPopup.class, popup).setup().get();
		settle(1000);
		return shown;
	}

	@Test
	public void aBoothOnTheFloorMapOpensItsExhibitor() throws Exception {
		HomeScreen screen = openEvent();
		// booth 102 of the exhibit hall
		LoadFragmentPopup popup = tapOnFloorMap(screen, 0, 95, 30);
		// The popup receives the tapped booth's number as its Obj extra.
		assertEquals("102", popup.getIntent().getStringExtra("Obj"));
		List<String> texts = texts(popup.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Mockup Studio"));
		// a note saved there is kept as the exhibitor's
		((EditText) popup.findViewById(R.id.txtNote)).setText("Ask for a demo");
		popup.findViewById(R.id.btnSaveNotes).performClick();
		settle(300);
		// The note is stored under exhibitor E2, so booth 102 resolves to that exhibitor.
		assertEquals("Ask for a demo", CommonFunctions.convertBase64ToString(new NotesDB(popup).GetNotes("E2", "E", "1001")));
	}

	@Test
	public void aRoomOnTheFloorMapOpensItsSession() throws Exception {
		HomeScreen screen = openEvent();
		// the conference level's main hall: no booth, a session's room
		LoadFragmentPopup popup = tapOnFloorMap(screen, 1, 80, 85);
		// The default is true, so this passes only if isExhib is present and false.
		assertFalse(popup.getIntent().getBooleanExtra("isExhib", true));
		List<String> texts = texts(popup.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Opening Keynote: Why Examples Matter"));
	}

	@Test
	public void anAppointmentsTimesAreNeededInOrder() throws Exception {
		HomeScreen screen = openEvent();
		AddAppointment add = startedFromMySessions(screen, R.id.addtopersonal, AddAppointment.class);
		((EditText) add.findViewById(R.id.etTitle)).setText("Coffee with Bob");
		add.findViewById(R.id.txtSave).performClick();
		assertEquals("Please pick the start time.", alert());
		pick(add, R.id.txtTime, 2027, 3, 20, 16, 0);
		add.findViewById(R.id.txtSave).performClick();
		assertEquals("Please pick the end time.", alert());
		// an end before the start, then one at the start
		pick(add, R.id.txtEndTime, 2027, 3, 20, 15, 30);
		add.findViewById(R.id.txtSave).performClick();
		// The first refusal's dialog is kept, so a later check can show that a new dialog opened
		// rather than the old one still showing.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The end must be after the start.", alert());
		pick(add, R.id.txtEndTime, 2027, 3, 20, 16, 0);
		add.findViewById(R.id.txtSave).performClick();
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("The end must be after the start.", alert());
		settle(500);
		// With the end equal to the start, the form stays open: an equal end is refused like an
		// earlier one.
		assertFalse(add.isFinishing());
	}

	@Test
	public void sessionsJumpToADayAndSortByTrackOrNotes() throws Exception {
		HomeScreen screen = openEvent();
		EventSessionActivity list = sessions(screen);
		list.onMenuClick(R.id.jumpto);
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// The event has two days, so there are two items. Item 1 is the second day.
		assertEquals(2, shadowOf(days).getItems().length);
		shadowOf(days).clickOnItem(1);
		settle(500);
		List<String> shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Closing Panel: The Next Ten Years of Examples") && !shown.contains("Sample Data Lab"));
		// by track: every day's sessions under their track
		list.onMenuClick(R.id.sortbytrack);
		settle(500);
		shown = texts(decor(screen));
		int keynotes = shown.indexOf("Keynotes"), workshops = shown.indexOf("Workshops");
		assertTrue(shown.toString(), keynotes >= 0 && keynotes < shown.indexOf("Closing Panel: The Next Ten Years of Examples")
				&& shown.indexOf("Opening Keynote: Why Examples Matter") < workshops && workshops < shown.indexOf("Sample Data Lab"));
		list.onMenuClick(R.id.jumpto);
		// After sorting by track, the jump list offers the tracks instead of the days.
		assertArrayEquals(new CharSequence[]{"Keynotes", "Workshops"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		// My Sessions by their notes
		list.PerformTabClick(R.id.llHeader, 1);
		settle(500);
		list.onMenuClick(R.id.sortbynote);
		settle(500);
		shown = texts(decor(screen));
		// In the by-notes sort, sessions with notes come before those without.
		assertTrue(shown.toString(), shown.indexOf("With notes") >= 0 && shown.indexOf("With notes") < shown.indexOf("Without notes")
				&& shown.indexOf("Workshop: Writing Examples People Copy") < shown.indexOf("Opening Keynote: Why Examples Matter"));
	}

	/** The device's calendar: one calendar, and the events written to it. */
	public static class DeviceCalendar extends ContentProvider {
		/**
		 * Events in insertion order. An event's id is its 1-based position, as insert returns it.
		 */
		final List<ContentValues> events = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The calendars query gives one row: id 7 and an account name. Any other query gives
			// one id row for each event whose title, start and end equal the three selection args.
			// MatrixCursor rows must match the projection's length, so calendar queries need two
			// columns and event queries one.
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getPath().endsWith("calendars"))
				c.addRow(new Object[]{7, "alice@example.org"});
			else
				for (ContentValues e : events)
					if (e.getAsString(CalendarContract.Events.TITLE).equals(args[0]) && e.getAsString(CalendarContract.Events.DTSTART).equals(args[1])
							&& e.getAsString(CalendarContract.Events.DTEND).equals(args[2]))
						c.addRow(new Object[]{events.indexOf(e) + 1});
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			events.add(values);
			// The returned id is the new list size, matching the indexOf + 1 ids that query
			// reports.
			return ContentUris.withAppendedId(uri, events.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		/**
		 * Each event becomes its title, " in ", and its calendar id. A title written to calendar 7
		 * reads "Title in 7".
		 */
		List<String> titles() {
			List<String> out = new ArrayList<>();
			for (ContentValues e : events)
				out.add(e.getAsString(CalendarContract.Events.TITLE) + " in " + e.getAsString(CalendarContract.Events.CALENDAR_ID));
			return out;
		}
	}

	/** The user allows the calendar the screen asked for: the member's sessions, not the others, are written to it. */
	static List<String> calendarAllowed(HomeScreen screen, DeviceCalendar calendar) throws InterruptedException {
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		// Grants what the screen last asked for, then replays the result callback with two GRANTED
		// codes. The callback therefore receives two results, whatever the request's length.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		settle(300);
		assertEquals("Your sessions were added to the calendar.", ShadowToast.getTextOfLatestToast());
		List<String> added = calendar.titles();
		// " in 7" ties each title to calendar 7, the only calendar query returns.
		assertTrue(added.toString(), added.contains("Opening Keynote: Why Examples Matter in 7") && added.contains("Workshop: Writing Examples People Copy in 7")
				&& added.contains("Lunch with the Acme team in 7") && !added.contains("Sample Data Lab in 7"));
		return added;
	}

	@Test
	public void mySessionsGoToTheDeviceCalendarOnce() throws Exception {
		// Registers the provider under the calendar authority, so the app's CalendarContract URIs
		// reach it.
		DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
		HomeScreen screen = openEvent();
		EventSessionActivity list = sessions(screen);
		list.PerformTabClick(R.id.llHeader, 1);
		settle(500);
		// the calendar is asked for first; the sessions go in once the user allows it
		list.onMenuClick(R.id.addtocalendar);
		// Nothing is written before the permission is granted.
		assertTrue(calendar.titles().isEmpty());
		List<String> added = calendarAllowed(screen, calendar);
		// a second time adds nothing twice
		list.onMenuClick(R.id.addtocalendar);
		settle(300);
		// The list is unchanged after the second add, so entries already present are not inserted
		// again.
		assertEquals(added, calendar.titles());
	}

	@Test
	public void theMoreDashboardsTileAddsMySessionsToTheDeviceCalendar() throws Exception {
		DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
		HomeScreen screen = openEvent();
		// The dashboard tile starts the same permission request as the My Sessions menu entry.
		tile(screen, "ADDTOCALENDER").performClick();
		settle(300);
		assertTrue(calendar.titles().isEmpty());
		calendarAllowed(screen, calendar);
	}

	@Test
	public void aSavedNoteIsUploadedEncodedWhileItsExhibitorIsShown() throws Exception {
		HomeScreen screen = openEvent();
		// Waits until no dialog is left showing before reaching the exhibitors.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		screen.findViewById(R.id.LLExhiButton).performClick();
		settle(2000);
		withTag(decor(screen), "E2").performClick();
		settle(2000);
		EditText note = ((MainFragment) screen.mf).detail.getView().findViewById(R.id.txtNote);
		note.setText("Ask for a demo");
		((MainFragment) screen.mf).detail.getView().findViewById(R.id.btnSaveNotes).performClick();
		settle(300);
		// the member stays on the exhibitor and refreshes: the note goes up Base64 and still reads the same
		String stored = refreshUploadsExhibitor(screen);
		// The service holds the note as the Base64 of the plain text.
		assertTrue(stored, stored.contains("<NOTES>" + CommonFunctions.convertStringToBase64("Ask for a demo") + "</NOTES>"));
		settle(1000);
		// After the refresh, the open field still shows the plain note, not its encoded form.
		assertEquals("Ask for a demo", note.getText().toString());
	}

	@Test
	public void aBookmarkIsUploadedByTheNextSync() throws Exception {
		HomeScreen screen = openEvent();
		// the event's first download is over
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		sessions(screen);
		withTag(decor(screen), "S103").findViewById(R.id.imgMySessions).performClick();
		settle(300);
		// The bookmark exists locally before the sync.
		assertEquals(1, new MySessionDB(screen).FetchSession("S103").getCount());
		screen.findViewById(R.id.imgRefresh).performClick();
		waitFor(() -> {
			try {
				// Polls the service until the member's uploaded sessions include S103.
				return served("GetMySessions", "<MEETING_CODE>FAEM27</MEETING_CODE>", "1001").contains("<SESSION>S103</SESSION>");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		settleCalls(300);
		// un-bookmarked, it does not come back with the next sync
		withTag(decor(screen), "S103").findViewById(R.id.imgMySessions).performClick();
		settle(300);
		screen.findViewById(R.id.imgRefresh).performClick();
		settleCalls(1000);
		// After the bookmark is removed and another sync runs, no row comes back, so the sync did
		// not restore it from the service.
		assertEquals(0, new MySessionDB(screen).FetchSession("S103").getCount());
	}
}
