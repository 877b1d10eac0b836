package com.fenvario.mobile;

import static com.fenvario.mobile.EventsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
}
