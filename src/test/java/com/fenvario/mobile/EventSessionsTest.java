package com.fenvario.mobile;

import static com.fenvario.mobile.EventsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import com.fenvario.mobile.Events.AddAppointment;
import com.fenvario.mobile.Events.BookAppointment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.Databases.MySessionDB;
import com.fenvario.mobile.Databases.ExhibitorDB;
import com.fenvario.mobile.Events.EventSessionActivity;
import com.fenvario.mobile.Events.NewEventsActivity;
import com.fenvario.mobile.Events.EventSessionDetailActivity;
import com.fenvario.mobile.Events.EventSpeakerDetail;
import com.fenvario.mobile.Events.EventSubSessionDetailActivity;
import com.fenvario.mobile.Events.EventTrackActivity;
import android.database.Cursor;
import com.fenvario.mobile.utility.MainFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Events II: sessions, bookmarks, appointments, rooms, tracks, speakers, exhibitors, floor map. */
@Config(qualifiers = "w360dp-h1400dp")
public class EventSessionsTest extends AppTest {

	HomeScreen openEvent() throws InterruptedException {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		openMenu(screen, 3);
		// the list reopens on the tab last chosen (kept across screens): the user picks Upcoming
		((NewEventsActivity) screen.mf).PerformTabClick(R.id.LLEventTab, 1);
		waitFor(() -> eventListed(screen));
		eventRow(screen.mf.getView(), "FAEM27").performClick();
		waitFor(() -> new EventSessionDB(screen).GetCount() == 5);
		settle(1000);
		return screen;
	}

	static String alert() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		return a == null ? null : String.valueOf(shadowOf(a).getMessage());
	}

	static View withText(View v, String text) {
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

	static View clickable(View v) {
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	static View decor(HomeScreen screen) {
		return screen.getWindow().getDecorView();
	}

	/** The Sessions tab of the footer, on the All sessions tab. */
	static EventSessionActivity sessions(HomeScreen screen) throws InterruptedException {
		screen.findViewById(R.id.LLSessButton).performClick();
		settle(1500);
		EventSessionActivity list = (EventSessionActivity) screen.mf;
		list.PerformTabClick(R.id.llHeader, 0);
		settle(500);
		return list;
	}

	@Test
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
		shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Sample Data Lab") && !shown.contains("Closing Panel: The Next Ten Years of Examples"));
		// the next day
		screen.findViewById(R.id.imgNxt).performClick();
		settle(500);
		shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Closing Panel: The Next Ten Years of Examples") && !shown.contains("Sample Data Lab"));
	}

	@Test
	public void aSessionsDetail() throws Exception {
		HomeScreen screen = openEvent();
		EventSessionActivity list = sessions(screen);
		withTag(decor(screen), "S102").performClick();
		settle(2000);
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
		MySessionDB mine = new MySessionDB(screen);
		Cursor c = mine.FetchSession("S103");
		assertTrue(c != null && c.getCount() == 1);
		// not configurable (a default session) and paid ones give a message
		withTag(decor(screen), "S101").findViewById(R.id.imgMySessions).performClick();
		settle(300);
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
		assertTrue(shown.toString(), shown.contains("Booth:102"));
		// a tap on the status cycles none, selected, visited
		withTag(decor(screen), "E2").findViewById(R.id.imgExhibStatus).performClick();
		settle(300);
		assertEquals(ExhibitorDB.Selected, ExhibitorDB.cursorToObj(new ExhibitorDB(screen).FetchFromID("E2")).Status);
		withTag(decor(screen), "E2").findViewById(R.id.imgExhibStatus).performClick();
		settle(300);
		assertEquals(ExhibitorDB.Visited, ExhibitorDB.cursorToObj(new ExhibitorDB(screen).FetchFromID("E2")).Status);
	}

	@Test
	public void speakersInSections() throws Exception {
		HomeScreen screen = openEvent();
		screen.findViewById(R.id.LLSpeakButton).performClick();
		settle(2000);
		List<String> shown = texts(decor(screen));
		// sections by last name's initial
		assertEquals(shown.toString(), 2, shown.indexOf("Demo") - shown.indexOf("Victor") + 1);
		assertTrue(shown.toString(), shown.indexOf("D") < shown.indexOf("P") && shown.indexOf("P") < shown.indexOf("S"));
		clickable(withText(decor(screen), "Sampleton")).performClick();
		settle(2000);
		MainFragment detail = top(screen) instanceof EventSpeakerDetail ? (MainFragment) top(screen) : ((MainFragment) top(screen)).detail;
		assertTrue(top(screen) + " " + detail, detail instanceof EventSpeakerDetail);
		shown = texts(detail.getView());
		assertTrue(shown.toString(), shown.contains("Nora Sampleton") && shown.contains("Closing Panel: The Next Ten Years of Examples"));
	}

	@Test
	public void aSubSessionsDetailWithItsSpeakers() throws Exception {
		HomeScreen screen = openEvent();
		EventSessionActivity list = sessions(screen);
		withTag(decor(screen), "S102").performClick();
		settle(2000);
		withTag(list.detail.getView(), "S102B").performClick();
		settle(2000);
		assertTrue(String.valueOf(top(screen)), top(screen) instanceof EventSubSessionDetailActivity);
		List<String> shown = texts(((MainFragment) top(screen)).getView());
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
		withTag(decor(screen), "T2,Workshops").performClick();
		settle(1500);
		List<String> shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Workshop: Writing Examples People Copy") && shown.contains("Sample Data Lab"));
		assertFalse(shown.toString(), shown.contains("Opening Keynote: Why Examples Matter"));
	}

	/** Picks a date and time in the form's dialog opened by a tap on the field. */
	static void pick(Activity form, int field, int year, int month, int day, int hour, int minute) throws InterruptedException {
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
		EventSessionActivity list = sessions(screen);
		list.PerformTabClick(R.id.llHeader, 1);
		settle(500);
		list.onMenuClick(menu);
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		this.started = started;
		T form = Robolectric.buildActivity(type, started.intent).setup().get();
		settle(1500);
		return form;
	}

	ShadowActivity.IntentForResult started;

	void finished(HomeScreen screen, Activity form) throws InterruptedException {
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
		assertEquals("Please enter a title.", alert());
		((EditText) add.findViewById(R.id.etTitle)).setText("Coffee with Bob");
		((EditText) add.findViewById(R.id.etLocation)).setText("Lobby");
		pick(add, R.id.txtTime, 2027, 3, 20, 16, 0);
		pick(add, R.id.txtEndTime, 2027, 3, 20, 16, 30);
		add.findViewById(R.id.txtSave).performClick();
		finished(screen, add);
		assertEquals("Your appointment was saved.", ShadowToast.getTextOfLatestToast());
		List<String> shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Coffee with Bob") && shown.contains("Lunch with the Acme team"));
		// the row's button deletes it, once confirmed
		clickable(withText(decor(screen), "Coffee with Bob")).findViewById(R.id.imgMySessions).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(decor(screen)).contains("Coffee with Bob"));
		assertTrue(texts(decor(screen)).contains("Lunch with the Acme team"));
	}

	/** The day planner's free slot starting at the time ("yyyy-MM-dd'T'HH:mm:ss"). */
	static View slot(View v, String start) {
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

	@Test
	public void aMeetingRoomIsReservedInAFreeSlot() throws Exception {
		HomeScreen screen = openEvent();
		BookAppointment book = startedFromMySessions(screen, R.id.reserveroom, BookAppointment.class);
		View planner = book.getWindow().getDecorView();
		// the first day's first room: free from 9 to 12 but for its 10 to 11 booking
		assertEquals("Meeting Room A", ((TextView) book.findViewById(R.id.txtRooms)).getText().toString());
		assertNotNull(slot(planner, "2027-04-20T09:30:00"));
		assertNull(slot(planner, "2027-04-20T10:30:00"));
		assertTrue(texts(planner).toString(), texts(planner).contains("10:00 AM - 11:00 AM"));
		slot(planner, "2027-04-20T11:00:00").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		finished(screen, book);
		assertEquals("Your room is reserved.", ShadowToast.getTextOfLatestToast());
		List<String> shown = texts(decor(screen));
		assertTrue(shown.toString(), shown.contains("Meeting Room A"));
	}
}
