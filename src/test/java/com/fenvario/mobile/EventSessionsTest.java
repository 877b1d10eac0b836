package com.fenvario.mobile;

import static com.fenvario.mobile.EventsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.Databases.MySessionDB;
import com.fenvario.mobile.Events.EventSessionActivity;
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
		waitFor(() -> eventRow(screen.mf.getView(), "FAEM27") != null);
		eventRow(screen.mf.getView(), "FAEM27").performClick();
		waitFor(() -> new EventSessionDB(screen).GetCount() == 5);
		settle(1000);
		return screen;
	}

	static String alert() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		return a == null ? null : String.valueOf(shadowOf(a).getMessage());
	}

	@Test
	public void explore() throws Exception {
		HomeScreen screen = openEvent();
		screen.findViewById(R.id.LLSessButton).performClick();
		settle(2000);
		System.out.println("SESS mf=" + screen.mf + " top=" + top(screen) + " " + texts(screen.getWindow().getDecorView()));
		System.out.println("DATES " + new EventSessionDB(screen).FetchAllDates(false, false, ""));
		System.out.println("MYDATES " + new EventSessionDB(screen).FetchAllDates(true, false, ""));
		EventSessionActivity sa = (EventSessionActivity) screen.mf;
		System.out.println("SA tab=" + sa.CurrentTab + " created=" + sa.isViewCreated + " list=" + sa.listview.getAdapter() + " count=" + (sa.listview.getAdapter() == null ? -1 : sa.listview.getAdapter().getCount()) + " children=" + sa.listview.getChildCount());
		View row = withTag(screen.getWindow().getDecorView(), "S103");
		System.out.println("ROW " + row);
		if (row != null) {
			row.findViewById(R.id.imgMySessions).performClick();
			settle(500);
			System.out.println("BOOKMARK S103 alert=" + alert());
			View r2 = withTag(screen.getWindow().getDecorView(), "S102");
			r2.findViewById(R.id.imgMySessions).performClick();
			settle(300);
			System.out.println("BOOKMARK S102 alert=" + alert());
			withTag(screen.getWindow().getDecorView(), "S102").performClick();
			settle(2000);
			System.out.println("DETAIL top=" + top(screen) + " detail=" + ((MainFragment) top(screen)).detail + " " + texts(screen.getWindow().getDecorView()));
		}
		screen.findViewById(R.id.LLExhiButton).performClick();
		settle(2000);
		System.out.println("EXH top=" + top(screen) + " " + texts(screen.getWindow().getDecorView()));
		screen.findViewById(R.id.LLSpeakButton).performClick();
		settle(2000);
		System.out.println("SPK top=" + top(screen) + " " + texts(screen.getWindow().getDecorView()));
		screen.findViewById(R.id.LLMoreButton).performClick();
		settle(1000);
		tile(screen, "TRACKS").performClick();
		settle(2000);
		System.out.println("TRK top=" + top(screen) + " " + texts(screen.getWindow().getDecorView()));
	}
}
