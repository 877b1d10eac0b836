package com.fenvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.ResourceLibrary.ResourceLibActivity;
import com.fenvario.mobile.ResourceLibrary.ResourceLibCatFilter;
import com.fenvario.mobile.ResourceLibrary.ResourceLibSortFilter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The resource library: browse, filter and sort, download and open, favourites, locked items. */
@Config(qualifiers = "w400dp-h2400dp")
public class ResourceLibraryTest extends AppTest {
	static final String GUIDE = "Example Style Guide", CHECKLIST = "Sample Data Checklist", SURVEY = "Members' Salary Survey 2026", VIDEO = "Summit Keynote Video";

	static ResourceLibActivity openLibrary(HomeScreen screen) throws InterruptedException {
		settle(2000); // the start's own service calls end first (see letCallsFinish)
		screen.SetFragment(menu(screen, 28));
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof ResourceLibActivity);
		ResourceLibActivity library = (ResourceLibActivity) screen.mf;
		// the list fills when the batch of five calls has answered
		waitFor(() -> library.getView() != null && !titles(library).isEmpty(), 20);
		return library;
	}

	/** The titles of the list, in order. */
	static List<String> titles(ResourceLibActivity library) {
		List<String> out = new ArrayList<String>();
		ViewGroup list = (ViewGroup) library.getView().findViewById(R.id.LLlist);
		collectTitles(list, out);
		return out;
	}

	private static void collectTitles(View v, List<String> out) {
		if (v.getId() == R.id.txtTitle && v.isShown())
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTitles(((ViewGroup) v).getChildAt(i), out);
	}

	/** The row of a resource. */
	static View row(ResourceLibActivity library, String title) {
		ListView list = findList(library.getView());
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.txtTitle);
			if (t != null && title.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title + " in " + titles(library));
	}

	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** Clicks the header tab with this index (0 the filter icon, 1 All, 2 Favourites, 3 Downloaded). */
	static void tab(ResourceLibActivity library, int index) throws InterruptedException {
		ViewGroup tabs = (ViewGroup) library.getView().findViewById(R.id.llMainTab);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (String.valueOf(index).equals(String.valueOf(tabs.getChildAt(i).getTag()))) {
				tabs.getChildAt(i).performClick();
				settle(1500);
				return;
			}
		throw new AssertionError("no tab " + index);
	}

	/** Runs the activity the library started for a result, lets act() choose, and hands the result back. */
	static void answer(HomeScreen screen, Intent started, java.util.function.Consumer<Activity> act) throws InterruptedException {
		Activity filter = Robolectric.buildActivity(classOf(started), started).setup().get();
		act.accept(filter);
		settle(500);
		assertTrue(filter.isFinishing());
		shadowOf(screen).receiveResult(started, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		settle(1500);
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The stand-in's answer to GetData of a procedure as a member. */
	String served(String procedure, String user) throws Exception {
		return post("GetData", procedure, "", user);
	}

	/** A call to the stand-in as the app makes it (data: the Data of a write). */
	String post(String call, String procedure, String data, String user) throws Exception {
		return NewsFeedTest.post(service, call, procedure, data, user);
	}

	static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * The app's database handles are static (CustomSQLiteDatabase) and outlive a test: the service
	 * calls still running on their threads finish before the next test's app starts.
	 */
	@After
	public void letCallsFinish() throws InterruptedException {
		settle(2000);
	}

	@Test
	public void libraryListsTheResourcesWithTheLockedOneMarked() throws Exception {
		HomeScreen screen = startApp();
		ResourceLibActivity library = openLibrary(screen);
		// the initial sort: newest first
		assertEquals(List.of(CHECKLIST, GUIDE, SURVEY, VIDEO), titles(library));
		assertEquals(View.VISIBLE, row(library, SURVEY).findViewById(R.id.imgLock).getVisibility());
		assertEquals(View.GONE, row(library, GUIDE).findViewById(R.id.imgLock).getVisibility());
		// the association adds a resource; opening the library again loads only what changed
		post("InsertUpdateRecord", "GetResLib", "<RESOURCE_ID>4</RESOURCE_ID><TITLE>Pagination Patterns</TITLE><RESOURCE_TYPE>PDF</RESOURCE_TYPE>"
				+ "<RESOURCE_PATH>x/pagination.pdf</RESOURCE_PATH><RESOURCE_URL>" + service.baseUrl() + "/files/pagination.pdf</RESOURCE_URL><IS_LOCKED>0</IS_LOCKED>", "");
		library = openLibrary(screen);
		assertEquals(List.of("Pagination Patterns", CHECKLIST, GUIDE, SURVEY, VIDEO), titles(library));
	}

	@Test
	public void filterByCategoryAndSortByTitle() throws Exception {
		HomeScreen screen = startApp();
		ResourceLibActivity library = openLibrary(screen);
		tab(library, 0);
		Intent filter = nextStarted(screen, 3);
		assertEquals(ResourceLibCatFilter.class.getName(), filter.getComponent().getClassName());
		assertEquals(-1, filter.getIntExtra("Category ID", 0));
		answer(screen, filter, a -> {
			ListView categories = (ListView) a.findViewById(R.id.lvCategory);
			// All, Checklists, Guides, Surveys
			categories.performItemClick(null, 1, 1);
			assertEquals(View.VISIBLE, a.findViewById(R.id.lvSubCategory).getVisibility());
			a.findViewById(R.id.txtDone).performClick();
		});
		assertEquals(List.of(CHECKLIST), titles(library));
		// the filter shows the chosen category again; Reset all clears it
		tab(library, 0);
		filter = nextStarted(screen, 3);
		assertEquals(2, filter.getIntExtra("Category ID", 0));
		answer(screen, filter, a -> a.findViewById(R.id.txtClear).performClick());
		assertEquals(4, titles(library).size());

		library.getView().findViewById(R.id.imgMore).performClick();
		Intent sort = nextStarted(screen, 3);
		assertEquals(ResourceLibSortFilter.class.getName(), sort.getComponent().getClassName());
		assertEquals(2, sort.getIntExtra("SortbyType ID", 0));
		assertEquals(1, sort.getIntExtra("Sortby ID", 0));
		answer(screen, sort, a -> {
			((ListView) a.findViewById(R.id.lvSortBy)).setItemChecked(0, true);
			((ListView) a.findViewById(R.id.lvSortOrder)).setItemChecked(0, true);
			a.findViewById(R.id.txtDone).performClick();
		});
		assertEquals(List.of(GUIDE, SURVEY, CHECKLIST, VIDEO), titles(library));
		// sorted by title, the rows are grouped by their first letter
		assertEquals("E", ((TextView) row(library, GUIDE).findViewById(R.id.txtListHeader)).getText().toString());
		library.getView().findViewById(R.id.imgMore).performClick();
		answer(screen, nextStarted(screen, 3), a -> {
			((ListView) a.findViewById(R.id.lvSortOrder)).setItemChecked(1, true);
			a.findViewById(R.id.txtDone).performClick();
		});
		assertEquals(List.of(VIDEO, CHECKLIST, SURVEY, GUIDE), titles(library));
	}

	@Test
	public void favouriteIsKeptAndSyncedForTheMember() throws Exception {
		HomeScreen screen = startApp();
		NewsFeedTest.login("1002");
		ResourceLibActivity library = openLibrary(screen);
		row(library, CHECKLIST).findViewById(R.id.llFav).performClick();
		settle(3000);
		tab(library, 2);
		assertEquals(List.of(CHECKLIST), titles(library));
		String stored = served("manageUserResources", "1002");
		assertTrue(stored, stored.contains("<RESOURCE_ID>2</RESOURCE_ID><FAVOURITE>1</FAVOURITE>"));
	}

	@Test
	public void downloadOpensThePdfInAViewerAndDeleteRemovesIt() throws Exception {
		HomeScreen screen = startApp();
		NewsFeedTest.login("1001");
		ResourceLibActivity library = openLibrary(screen);
		// the member's favourite, kept by the association, is read back
		tab(library, 2);
		assertEquals(List.of(GUIDE), titles(library));
		tab(library, 1);
		// the All tab fills again once its list is read back
		waitFor(() -> titles(library).contains(GUIDE), 20);
		row(library, GUIDE).performClick();
		Intent viewer = nextStarted(screen, 10);
		assertNotNull(viewer);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals("content", viewer.getData().getScheme());
		settle(2000);
		assertTrue(served("manageUserResources", "1001"), served("manageUserResources", "1001").contains("<DOWNLOADED>1</DOWNLOADED>"));
		tab(library, 3);
		assertEquals(List.of(GUIDE), titles(library));
		// delete with nothing chosen is refused; with the guide chosen, it goes
		screen.findViewById(R.id.imgEdit).performClick();
		settle(500); // the list is laid out again in delete mode
		library.getView().findViewById(R.id.txtDelete).performClick();
		assertEquals("Please select a resource to delete.", dialogMessage());
		row(library, GUIDE).performClick();
		library.getView().findViewById(R.id.txtDelete).performClick();
		settle(2000);
		assertTrue(titles(library).isEmpty());
	}

	@Test
	public void htmlOpensInTheAppsWebView() throws Exception {
		HomeScreen screen = startApp();
		ResourceLibActivity library = openLibrary(screen);
		row(library, CHECKLIST).performClick();
		Intent web = nextStarted(screen, 10);
		assertEquals(LoadWebview.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("Data"), web.getStringExtra("Data").startsWith("file:") && web.getStringExtra("Data").endsWith("resource_checklist.html"));
		// the web view loads the downloaded page by its URL
		LoadWebview page = Robolectric.buildActivity(LoadWebview.class, web).setup().get();
		settle(500);
		assertEquals(web.getStringExtra("Data"), shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void videoPlaysAsAStream() throws Exception {
		HomeScreen screen = startApp();
		ResourceLibActivity library = openLibrary(screen);
		row(library, VIDEO).performClick();
		settle(500);
		assertEquals("Preview the file now or download it?", dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent stream = nextStarted(screen, 3);
		assertEquals(Intent.ACTION_VIEW, stream.getAction());
		assertEquals("video/*", stream.getType());
		assertEquals(service.baseUrl() + "/files/keynote%202026.mp4", stream.getDataString());
	}

	@Test
	public void lockedResourceAsksForLoginThenOffersToJoin() throws Exception {
		HomeScreen screen = startApp();
		ResourceLibActivity library = openLibrary(screen);
		row(library, SURVEY).performClick();
		Intent login = nextStarted(screen, 3);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		NewsFeedTest.login("1006");
		row(library, SURVEY).performClick();
		settle(500);
		// the organisation has a USER_JOIN_URL: the member is asked to join, OK opens it
		assertEquals("Join the association to use this feature.", dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent join = nextStarted(screen, 3);
		assertEquals(service.baseUrl() + "/files/join.html", join.getDataString());
	}
}
