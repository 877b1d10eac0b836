/*
 * Exercises the locator screens against the service's member and event data, including their list
 * and map views. Activities that a screen starts are never run automatically. So the tests build
 * them from the started intent, drive their views, and hand their result back with receiveResult.
 * View helpers walk the view tree (all, find, tab), bind a RecyclerView row the way the list would
 * (row), and read member names straight from the adapter's cursor (names). Waits poll real time
 * around settle, and each assertion follows the wait it depends on.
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
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvario.mobile.Adapter.CursorRecyclerViewAdapter;
import com.fenvario.mobile.Events.EventDashboardFragment;
import com.fenvario.mobile.Events.EventInfoActivity;
import com.fenvario.mobile.Events.NewLocatorDetail;
import com.fenvario.mobile.LocatorModule.LocatorActivity;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.MemberLocator.AddressFilter;
import com.fenvario.mobile.MemberLocator.MemberFilter;
import com.fenvario.mobile.MemberLocator.MemberLocator;
import com.fenvario.mobile.bean.LocEventInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.utility.MapMarker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The member locator (menu 29), the members (9) and events (15) near me, their filters and maps. */
public class LocatorTest extends AppTest {

	/** Settles until the condition holds, for at most seconds of real time. */
	static void until(BooleanSupplier done, long seconds) throws InterruptedException {
		// Settles in 100 ms steps until the condition holds or time runs out, then 300 ms more so
		// work queued by the last step runs. A timeout is silent; callers assert afterwards.
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			settle(100);
		settle(300);
	}

	/** What the user does in the member filter. */
	interface FilterStep {
		/**
		 * Declared to throw checked exceptions, so lambda steps can settle and call nested helpers
		 * such as address.
		 */
		void on(MemberFilter filter, ListView rows) throws Exception;
	}

	/** Opens the member locator; with nothing stored it starts its filter, whose search is taken as is. */
	MemberLocator openMemberLocator(HomeScreen screen) throws Exception {
		// No steps, so the filter's search runs with its default settings.
		return openMemberLocator(screen, (f, rows) -> { });
	}

	/** As the user: the filter the locator opens first, the given steps in it, then its search button. */
	MemberLocator openMemberLocator(HomeScreen screen, FilterStep steps) throws Exception {
		// Opening the locator with nothing stored starts MemberFilter. nextStarted is given up to
		// 10 s to see it.
		screen.SetFragment(menu(screen, 29));
		Intent filter = nextStarted(screen, 10);
		assertNotNull("no filter screen", filter);
		assertEquals(MemberFilter.class.getName(), filter.getComponent().getClassName());
		MemberFilter f = Robolectric.buildActivity(MemberFilter.class, filter).setup().get();
		settle(1500);
		steps.on(f, (ListView) f.findViewById(R.id.LlListView));
		f.findViewById(R.id.txtSearch).performClick();
		// The search button must finish the filter. Its OK result is then passed to the screen,
		// which loads the list.
		assertTrue(f.isFinishing());
		shadowOf(screen).receiveResult(filter, Activity.RESULT_OK, null);
		// Waits until the fragment's RecyclerView has an adapter whose cursor holds at least one
		// member.
		until(() -> screen.mf.getView() != null && find(screen.mf.getView(), RecyclerView.class).getAdapter() != null
				&& !names(find(screen.mf.getView(), RecyclerView.class)).isEmpty(), 20);
		settle(500);
		return (MemberLocator) screen.mf;
	}

	@Test
	public void memberLocatorListsTheMembersOfMyChapterAndOpensAProfile() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		MemberLocator locator = openMemberLocator(screen);
		RecyclerView rv = find(locator.getView(), RecyclerView.class);
		// the first page of three of the chapter NORTH, by last name, under the search header
		assertEquals(Arrays.asList("Alice Anders", "Bob Baker", "Carol Chen"), names(rv));
		assertEquals(4, rv.getAdapter().getItemCount());
		// the first row under the header is the first member
		View first = row(rv, 1);
		assertTrue(texts(first).toString(), texts(first).contains("Alice Anders"));
		first.performClick();
		until(() -> locator.detail != null && texts(locator.detail.getView()).contains("Alice Anders"), 20);
		assertTrue(String.valueOf(locator.detail), locator.detail instanceof NewMemberProfile);
		assertTrue(texts(locator.detail.getView()).contains("Alice Anders"));
	}

	@Test
	public void memberLocatorLoadsTheNextPageAndSortsByCategory() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		MemberLocator locator = openMemberLocator(screen);
		final RecyclerView rv = find(locator.getView(), RecyclerView.class);
		assertEquals(3, names(rv).size());
		// scrolling down near the end brings the second (last) page of the chapter
		rv.scrollBy(0, 400);
		until(() -> find(locator.getView(), RecyclerView.class).getAdapter().getItemCount() == 5, 20);
		assertEquals(Arrays.asList("Alice Anders", "Bob Baker", "Carol Chen", "Frank Fischer"), names(find(locator.getView(), RecyclerView.class)));
		// the sort menu's category entry: a fresh first page sorted by category
		locator.onMenuClick(R.id.btnCategory);
		until(() -> names(find(locator.getView(), RecyclerView.class)).size() == 3, 20);
		assertEquals(Arrays.asList("Carol Chen", "Alice Anders", "Bob Baker"), names(find(locator.getView(), RecyclerView.class)));
	}

	@Test
	public void memberFilterByCategoryBeyondMyChapter() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		MemberLocator locator = openMemberLocator(screen, (f, rows) -> {
			// rows: name, category, location, my chapter only
			assertEquals(4, rows.getAdapter().getCount());
			// Row 1 opens a multi-choice category dialog. Checking entries 0 and 2 and confirming
			// shows both names joined by a comma in the row.
			rows.getAdapter().getView(1, null, rows).performClick();
			settle(500);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView cats = dialog.getListView();
			assertEquals("Example design", cats.getAdapter().getItem(0));
			cats.performItemClick(cats.getChildAt(0), 0, 0);
			cats.performItemClick(cats.getChildAt(2), 2, 2);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle(300);
			assertTrue(texts(rows.getAdapter().getView(1, null, rows)).toString(), texts(rows.getAdapter().getView(1, null, rows)).contains("Example design,Sample data"));
			// Tapping row 3 toggles off the my-chapter limit, which lets members of another
			// chapter match.
			rows.getAdapter().getView(3, null, rows).performClick();
		});
		RecyclerView rv = find(locator.getView(), RecyclerView.class);
		// DESIGN or DATA: Alice and Carol of chapter NORTH, Erin of chapter SOUTH
		assertEquals(Arrays.asList("Alice Anders", "Carol Chen", "Erin Evans"), names(rv));
	}

	@Test
	public void memberFilterByName() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		MemberLocator locator = openMemberLocator(screen, (f, rows) -> {
			((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.edtName)).setText("bak");
		});
		assertEquals(Arrays.asList("Bob Baker"), names(find(locator.getView(), RecyclerView.class)));
	}

	interface AddressStep {
		void on(AddressFilter a) throws Exception;
	}

	/** From the filter's location row to AddressFilter with the radius on, the given steps there, and its answer back. */
	static void address(MemberFilter f, ListView rows, AddressStep steps) throws Exception {
		// Row 2, the location row, starts AddressFilter from the filter activity. It is built here
		// from that intent, with the radius switched on before the given steps run.
		rows.getAdapter().getView(2, null, rows).performClick();
		Intent intent = shadowOf(f).getNextStartedActivity();
		assertEquals(AddressFilter.class.getName(), intent.getComponent().getClassName());
		final AddressFilter a = Robolectric.buildActivity(AddressFilter.class, intent).setup().get();
		settle(500);
		((ToggleButton) a.findViewById(R.id.tglRadius)).setChecked(true);
		steps.on(a);
		until(a::isFinishing, 20);
		assertTrue("the address filter did not answer", a.isFinishing());
		// Passes AddressFilter's own result code and intent back to MemberFilter, as the system
		// would when it finishes.
		shadowOf(f).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		settle(300);
	}

	@Test
	public void addressFilterByZipWithinTheRadius() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		MemberLocator locator = openMemberLocator(screen, (f, rows) -> address(f, rows, a -> {
			((EditText) a.findViewById(R.id.etZipcode)).setText("97001");
			tap(a.findViewById(R.id.txtSave));
		}));
		// around Lakeside, of my chapter NORTH
		assertEquals(Arrays.asList("Bob Baker", "Frank Fischer"), names(find(locator.getView(), RecyclerView.class)));
	}

	@Test
	public void addressFilterByTheDeviceLocation() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		// Location permission and an enabled network provider are needed before AddressFilter can
		// request the device location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		final LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MemberLocator locator = openMemberLocator(screen, (f, rows) -> address(f, rows, a -> {
			tap(a.findViewById(R.id.LLCurrentLocation));
			settle(200);
			Location here = new Location(LocationManager.NETWORK_PROVIDER);
			here.setLatitude(47.61);
			here.setLongitude(-122.33);
			here.setTime(System.currentTimeMillis());
			// Delivers the location to the registered listeners. AddressFilter looks up the place,
			// fills the city and finishes.
			shadowOf(lm).simulateLocation(here);
			until(a::isFinishing, 20);
			// the place found for the point
			assertEquals("Hillview", ((EditText) a.findViewById(R.id.etCity)).getText().toString());
		}));
		assertEquals(Arrays.asList("Carol Chen"), names(find(locator.getView(), RecyclerView.class)));
	}

	@Test
	public void memberLocatorMapShowsTheMembersAsMarkersAndATapOpensTheProfile() throws Exception {
		final HomeScreen screen = startApp();
		login("alice", "alice123");
		final MemberLocator locator = openMemberLocator(screen);
		// The Map tab adds a MapMarker fragment in LLMap. Its ListView has one row per marker,
		// showing the name and the position to four decimals.
		tab(locator.getView(), "Map").performClick();
		until(() -> screen.getSupportFragmentManager().findFragmentById(R.id.LLMap) != null, 10);
		MapMarker map = (MapMarker) screen.getSupportFragmentManager().findFragmentById(R.id.LLMap);
		ListView markers = find(map.getView(), ListView.class);
		assertEquals(3, markers.getAdapter().getCount());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			shown.addAll(texts(markers.getAdapter().getView(i, null, markers)));
		// by name and position
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Alice Anders", "37.0510, -121.9790", "Carol Chen")));
		// Position 1 is the second member, so that member's profile opens as the detail.
		markers.performItemClick(null, 1, 1);
		until(() -> locator.detail != null && texts(locator.detail.getView()).contains("Bob Baker"), 20);
		assertTrue(String.valueOf(locator.detail), locator.detail instanceof NewMemberProfile);
	}

	@Test
	public void eventsMapTabShowsTheEventsAsMarkers() throws Exception {
		final HomeScreen screen = startApp();
		screen.SetFragment(menu(screen, 3));
		settle(3000);
		tab(screen.mf.getView(), "Map").performClick();
		until(() -> screen.getSupportFragmentManager().findFragmentById(R.id.LLMap) instanceof MapMarker, 10);
		MapMarker map = (MapMarker) screen.getSupportFragmentManager().findFragmentById(R.id.LLMap);
		ListView markers = find(map.getView(), ListView.class);
		List<String> shown = new ArrayList<String>();
		int meetup = -1;
		// The meetup's index is found by its text, because marker order follows the stored rows,
		// which can change.
		for (int i = 0; i < markers.getAdapter().getCount(); i++) {
			List<String> marker = texts(markers.getAdapter().getView(i, null, markers));
			if (marker.contains("Northern Chapter Meetup"))
				meetup = i;
			shown.addAll(marker);
		}
		// the upcoming events by name and position
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Northern Chapter Meetup", "45.5200, -122.6800",
				"Example Makers Summit 2027", "37.0500, -121.9800")));
		// Past events get no marker; only upcoming ones are listed.
		assertFalse(shown.toString(), shown.contains("Example Makers Summit 2026"));
		// a tap on the meetup opens it (it has no event app: its information screen); the markers
		// follow the stored rows, whose order two overlapping list downloads may change
		markers.performItemClick(null, meetup, meetup);
		until(() -> screen.mf instanceof EventInfoActivity, 10);
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof EventInfoActivity);
		// Opening an event stores its code as the current EventCode.
		assertEquals("MEET27", AppSharedPref.getString("EventCode", ""));
	}

	/** The tab whose label is the text. */
	static View tab(View root, String text) {
		// Finds a TextView with exactly the label, then climbs its parents to the first view
		// tagged with an Integer that has a click listener. If no label matches, the test fails
		// naming the tab.
		for (View v : all(root))
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				for (View t = v; t != null; t = (View) t.getParent())
					if (t.getTag() instanceof Integer && t.hasOnClickListeners())
						return t;
		throw new AssertionError("no tab " + text);
	}

	static List<View> all(View v) {
		// Pre-order, depth-first: the view itself comes first, then each child's subtree in child
		// order.
		List<View> out = new ArrayList<View>();
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The row the adapter makes for the position, bound as the list binds it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static View row(RecyclerView rv, int position) {
		RecyclerView.Adapter a = rv.getAdapter();
		// Creates a holder for the position's view type and binds it, outside the RecyclerView, so
		// its text and click listener match what the list would show.
		RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
		a.bindViewHolder(h, position);
		return h.itemView;
	}

	static List<String> names(RecyclerView rv) {
		List<String> out = new ArrayList<String>();
		// Walks every row of the adapter's cursor. The header is not a cursor row, so names gives
		// three entries when the item count is four.
		Cursor c = ((CursorRecyclerViewAdapter<?>) rv.getAdapter()).getCursor();
		for (boolean more = c.moveToFirst(); more; more = c.moveToNext())
			out.add(c.getString(c.getColumnIndex("FULL_NAME")));
		return out;
	}

	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<T> type) {
		// Depth-first search that returns the first view of the type, the root included, or null
		// when none is found.
		if (type.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	Locator openLocator(HomeScreen screen) throws InterruptedException {
		// The Locator fragment draws without a prior filter; 2 s lets its views and first load
		// settle.
		screen.SetFragment(menu(screen, 9));
		settle(2000);
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof Locator);
		return (Locator) screen.mf;
	}

	@Test
	public void locatorListsTheMembersNearAZipNearestFirstAndOpensAProfile() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		Locator locator = openLocator(screen);
		((EditText) locator.getView().findViewById(R.id.etLocation)).setText("95001");
		locator.getView().findViewById(R.id.txtSearch).performClick();
		final ListView list = (ListView) locator.getView().findViewById(R.id.lvLocator);
		until(() -> list.getAdapter().getCount() > 0, 20);
		// Riverton: Alice (0.1 mi) and Dave (0.1 mi); the others are hundreds of miles away
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1001", ((UserInfo) list.getAdapter().getItem(0)).ID);
		list.performItemClick(null, 1, 1);
		until(() -> locator.detail != null && texts(locator.detail.getView()).contains("Dave Diaz"), 20);
		assertTrue(String.valueOf(locator.detail), locator.detail instanceof NewMemberProfile);
		assertTrue(texts(locator.detail.getView()).toString(), texts(locator.detail.getView()).contains("Dave Diaz"));
	}

	@Test
	public void locatorFindsTheMembersNearTheDevice() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		Locator locator = openLocator(screen);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.52);
		here.setLongitude(-122.68);
		here.setTime(System.currentTimeMillis());
		final ListView list = (ListView) locator.getView().findViewById(R.id.lvLocator);
		// a lookup given up (its progress closed) takes no later fix
		locator.getView().findViewById(R.id.txtCurrentLocation).performClick();
		settle(200);
		ShadowDialog.getLatestDialog().dismiss();
		settle(200);
		shadowOf(lm).simulateLocation(here);
		settleCalls(1000);
		assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
		// A second lookup left open accepts the same location and lists the members near it.
		locator.getView().findViewById(R.id.txtCurrentLocation).performClick();
		settle(200);
		shadowOf(lm).simulateLocation(here);
		until(() -> list.getAdapter().getCount() > 0, 20);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(((UserInfo) list.getAdapter().getItem(i)).ID);
		// Lakeside: Bob and Frank
		assertEquals(2, ids.size());
		assertTrue(ids.toString(), ids.containsAll(Arrays.asList("1002", "1006")));
	}

	@Test
	public void locatorAsksForAPlaceAndSaysWhenNoneIsFound() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		Locator locator = openLocator(screen);
		// An empty search shows an alert instead of calling the service.
		locator.getView().findViewById(R.id.txtSearch).performClick();
		settle(300);
		assertEquals("Please enter something to search.", alertText());
		// Clears the recorded dialogs so alertText cannot return the earlier alert.
		ShadowDialog.reset();
		((EditText) locator.getView().findViewById(R.id.etLocation)).setText("Atlantis");
		locator.getView().findViewById(R.id.txtSearch).performClick();
		until(() -> "No address found.".equals(alertText()), 20);
		assertEquals("No address found.", alertText());
		assertEquals(0, ((ListView) locator.getView().findViewById(R.id.lvLocator)).getAdapter().getCount());
	}

	static String alertText() {
		// Returns the text of the latest dialog only if it is an AlertDialog with the standard
		// message view; otherwise null.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog) {
			TextView m = d.findViewById(android.R.id.message);
			return m == null ? null : m.getText().toString();
		}
		return null;
	}

	@Test
	public void eventLocatorListsTheEventsNearACityAndOpensOne() throws Exception {
		HomeScreen screen = startApp();
		// The event locator, module 15, searches by city and lists events near it.
		screen.SetFragment(menu(screen, 15));
		settle(2000);
		final LocatorActivity locator = (LocatorActivity) screen.mf;
		((EditText) locator.getView().findViewById(R.id.etLocation)).setText("Riverton");
		locator.getView().findViewById(R.id.txtSearch).performClick();
		final ListView list = (ListView) locator.getView().findViewById(R.id.lvLocator);
		until(() -> list.getAdapter().getCount() > 0, 20);
		// both summits are at the Riverton hall, the earlier first; the Lakeside meetup is far away
		assertEquals(2, list.getAdapter().getCount());
		// Both results share a place; the one that comes earlier is listed first.
		assertEquals("FAEM26", ((LocEventInfo) list.getAdapter().getItem(0)).MEETING);
		assertEquals("FAEM27", ((LocEventInfo) list.getAdapter().getItem(1)).MEETING);
		list.performItemClick(null, 1, 1);
		settle(1000);
		assertTrue(String.valueOf(locator.detail), locator.detail instanceof NewLocatorDetail);
		List<String> detail = texts(locator.detail.getView());
		assertTrue(detail.toString(), detail.contains("Example Makers Summit 2027"));
		// not stored yet: fetched by its meeting code, then opened
		assertEquals(null, new NewEventInfoParser(screen).getEventFromMeetingCode("FAEM27"));
		locator.detail.getView().findViewById(R.id.txtMoreInfo).performClick();
		until(() -> "FAEM27".equals(AppSharedPref.getString("EventCode", "")), 20);
		assertEquals("FAEM27", AppSharedPref.getString("EventCode", ""));
		until(() -> screen.mf instanceof EventDashboardFragment, 10);
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof EventDashboardFragment);
	}
}
