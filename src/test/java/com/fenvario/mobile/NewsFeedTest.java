package com.fenvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.Home.DashboardT1_New;
import com.fenvario.mobile.News.ChapterInfoFragment;
import com.fenvario.mobile.News.NewsFeedDetailFragment;
import com.fenvario.mobile.media.VideoStreamingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The news feed, a post's detail, comments, likes, bookmarks, chapter info and video. */
@Config(qualifiers = "w400dp-h2400dp")
public class NewsFeedTest extends AppTest {

	/** The fragment on top of the news feed's tab. */
	static Fragment top(HomeScreen screen) {
		return screen.mTabStacker.getCurrentTopFragment();
	}

	/** Opens the news feed from the left menu and waits for its first page. */
	static DashboardT1_New openFeed(HomeScreen screen) throws InterruptedException {
		settle(2000); // the start's own service calls end first (see letCallsFinish)
		screen.SetFragment(menu(screen, 7));
		assertTrue(String.valueOf(screen.mf), screen.mf instanceof DashboardT1_New);
		DashboardT1_New feed = (DashboardT1_New) screen.mf;
		// the first page is in when the list shows more than its search header
		waitFor(() -> feed.getView() != null && ((RecyclerView) feed.getView().findViewById(R.id.recycler_view)).getChildCount() >= 2, 20);
		settle(500);
		return feed;
	}

	/** The card of the post with this title in a feed list. */
	static View card(Fragment feed, String title) {
		RecyclerView rv = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView t = (TextView) rv.getChildAt(i).findViewById(R.id.txtTitle);
			TextView org = (TextView) rv.getChildAt(i).findViewById(R.id.txtFeedOrg);
			if (t != null && (title.equals(t.getText().toString()) || title.equals(org.getText().toString())))
				return rv.getChildAt(i);
		}
		throw new AssertionError("no card " + title + " in " + texts(feed.getView()));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The host's toolbar icon with this id (the feed's cards use the same ids). */
	static View toolbarIcon(HomeScreen screen, int id) {
		View content = screen.findViewById(R.id.LLTabList);
		List<View> found = new ArrayList<View>();
		collect(screen.getWindow().getDecorView(), id, content, found);
		assertEquals(1, found.size());
		return found.get(0);
	}

	private static void collect(View v, int id, View skip, List<View> out) {
		if (v == skip)
			return;
		if (v.getId() == id)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, skip, out);
	}

	/** A call to the stand-in as the app makes it (data: the Data of a write). */
	static String post(stubservice.StubWebService service, String call, String procedure, String data, String user) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + "/Org/Service.svc/" + call).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"OrgGroup\":\"ACA\",\"UserID\":\"" + user + "\",\"ProcedureName\":\"" + procedure + "\",\"SearchText\":\"\",\"Parameters\":\"\",\"Data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void login(String id) {
		AppSharedPref.putString(AppSharedPref.UserID, id);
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
	public void feedListsThePostsWithTagsAndCounts() throws Exception {
		HomeScreen screen = startApp();
		DashboardT1_New feed = openFeed(screen);
		List<String> shown = texts(feed.getView());
		assertTrue(shown.toString(), shown.contains("Summit 2027 speakers announced"));
		View summit = card(feed, "Summit 2027 speakers announced");
		assertTrue(texts(summit).toString(), texts(summit).containsAll(List.of("#summit", "#speakers", "1 Comment", "52 Views")));
		// the sponsored post (not a POST) shows its title in the header line and "Sponsored"
		View sponsor = card(feed, "How to write a README example");
		assertEquals("Sponsored", text(sponsor, R.id.txtDuration));
		// a new post comes in with a pull to refresh (the layout's refresh listener)
		post(service, "InsertUpdateRecord", "GetNewsFeedPosts", "<POST_ID>505</POST_ID><TITLE>Call for speakers</TITLE><POST_TYPE>POST</POST_TYPE>"
				+ "<CHAPTER_CODE>ALL</CHAPTER_CODE><CHAPTER_NAME>Association</CHAPTER_NAME><CREATED_ON>2026-12-13T10:00:00</CREATED_ON>", "");
		feed.onRefresh();
		settle(3000);
		assertEquals("Call for speakers", text(((RecyclerView) feed.getView().findViewById(R.id.recycler_view)).getChildAt(1), R.id.txtTitle));
	}

	@Test
	public void commentOnAPostFromItsDetail() throws Exception {
		HomeScreen screen = startApp();
		login("1001");
		DashboardT1_New feed = openFeed(screen);
		card(feed, "Summit 2027 speakers announced").findViewById(R.id.txtTitle).performClick();
		settle(3000);
		assertTrue(String.valueOf(top(screen)), top(screen) instanceof NewsFeedDetailFragment);
		View detail = top(screen).getView();
		assertTrue(texts(detail).toString(), texts(detail).contains("Looking forward to the keynote!"));
		// the post's body (its row of the details, before the comments)
		assertEquals("Three speakers, four sessions, one exhibit hall.", shadowOf((WebView) detail.findViewById(R.id.wvDescription)).getLastLoadDataWithBaseURL().data);
		((EditText) detail.findViewById(R.id.etComment)).setText("See you there");
		detail.findViewById(R.id.btnPost).performClick();
		settle(3000);
		assertTrue(texts(detail).toString(), texts(detail).contains("See you there"));
		assertEquals("2 Comments", text(detail, R.id.txtCommentCount));
	}

	@Test
	public void likeAndBookmarkFromTheList() throws Exception {
		HomeScreen screen = startApp();
		login("1002");
		DashboardT1_New feed = openFeed(screen);
		View meetup = card(feed, "Northern Chapter meetup");
		assertEquals("0 Likes", text(meetup, R.id.txtLikeCount));
		meetup.findViewById(R.id.llLike).performClick();
		settle(2000);
		meetup = card(feed, "Northern Chapter meetup");
		assertEquals("Liked", text(meetup, R.id.txtLike));
		assertEquals("1 Like", text(meetup, R.id.txtLikeCount));
		meetup.findViewById(R.id.llBookmark).performClick();
		settle(2000);
		assertEquals("Bookmarked", text(card(feed, "Northern Chapter meetup"), R.id.txtBookmark));
		// the bookmarks view lists it alone
		toolbarIcon(screen, R.id.imgBookmark).performClick();
		settle(3000);
		Fragment bookmarks = top(screen);
		assertTrue(String.valueOf(bookmarks), bookmarks instanceof DashboardT1_New && bookmarks != feed);
		List<String> shown = texts(bookmarks.getView());
		assertTrue(shown.toString(), shown.contains("Northern Chapter meetup") && !shown.contains("Summit 2027 speakers announced"));
	}

	@Test
	public void chapterFeedAndItsInformation() throws Exception {
		HomeScreen screen = startApp();
		DashboardT1_New feed = openFeed(screen);
		card(feed, "Northern Chapter meetup").findViewById(R.id.txtFeedOrg).performClick();
		settle(3000);
		Fragment chapter = top(screen);
		List<String> shown = texts(chapter.getView());
		assertTrue(shown.toString(), shown.contains("Northern Chapter meetup") && !shown.contains("Summit 2027 speakers announced"));
		toolbarIcon(screen, R.id.imgInfo).performClick();
		settle(3000);
		assertTrue(String.valueOf(top(screen)), top(screen) instanceof ChapterInfoFragment);
		shown = texts(top(screen).getView());
		assertTrue(shown.toString(), shown.contains("Northern Chapter") && shown.contains("555-0120"));
		// offline, a chapter's feed lists none of the posts kept for the whole feed
		screen.onBackPressed();
		settle(1000);
		screen.onBackPressed();
		settle(1000);
		GameZoneTest.setOnline(false);
		card(feed, "Northern Chapter meetup").findViewById(R.id.txtFeedOrg).performClick();
		settle(3000);
		assertTrue(top(screen) != chapter);
		shown = texts(top(screen).getView());
		assertFalse(shown.toString(), shown.contains("Summit 2027 speakers announced"));
	}

	@Test
	public void videoPostPlaysItsStream() throws Exception {
		HomeScreen screen = startApp();
		DashboardT1_New feed = openFeed(screen);
		card(feed, "Summit 2026 in two minutes").findViewById(R.id.imgContent).performClick();
		Intent video = nextStarted(screen, 5);
		assertNotNull(video);
		assertEquals(VideoStreamingActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(service.baseUrl() + "/files/summit_recap.mp4", video.getStringExtra("video_url"));
	}

	@Test
	public void searchAndTagNarrowTheFeed() throws Exception {
		HomeScreen screen = startApp();
		DashboardT1_New feed = openFeed(screen);
		RecyclerView rv = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
		EditText search = (EditText) rv.getChildAt(0).findViewById(R.id.et_search);
		// an empty search is refused with a message
		rv.getChildAt(0).findViewById(R.id.imgSearch).performClick();
		assertEquals("Please enter something to search.", ShadowToast.getTextOfLatestToast());
		// TAGS matches too: only the sponsored guide is tagged "guide", also when the search is made
		// while the whole feed's first page is on its way
		synchronized (store()) {
			feed.onRefresh();
			search.setText("guide");
			rv.getChildAt(0).findViewById(R.id.imgSearch).performClick();
			settle(300);
		}
		settleCalls(3000);
		List<String> shown = texts(feed.getView());
		assertTrue(shown.toString(), shown.contains("How to write a README example") && !shown.contains("Summit 2027 speakers announced"));
		search = (EditText) rv.getChildAt(0).findViewById(R.id.et_search);
		search.setText("zzz");
		rv.getChildAt(0).findViewById(R.id.imgSearch).performClick();
		settle(3000);
		assertEquals("No results.", text(feed.getView(), R.id.txtMessage));
		// a tag chip opens the feed of that tag
		rv.getChildAt(0).findViewById(R.id.imgClose).performClick();
		settle(3000);
		ViewGroup tags = (ViewGroup) card(feed, "Summit 2026 in two minutes").findViewById(R.id.tagViewBox);
		tags.getChildAt(1).performClick();
		settle(3000);
		shown = texts(top(screen).getView());
		assertTrue(shown.toString(), shown.contains("Summit 2026 in two minutes") && !shown.contains("Summit 2027 speakers announced"));
		// back from a chapter opened in the tag's feed, the tag's feed is as it was
		card(top(screen), "Summit 2026 in two minutes").findViewById(R.id.txtFeedOrg).performClick();
		settle(3000);
		screen.onBackPressed();
		settle(3000);
		shown = texts(top(screen).getView());
		assertTrue(shown.toString(), shown.contains("Summit 2026 in two minutes") && !shown.contains("Summit 2027 speakers announced"));
	}

	@Test
	public void likeWithoutLoginAsksForLoginAndSponsoredPostOpensItsLink() throws Exception {
		HomeScreen screen = startApp();
		DashboardT1_New feed = openFeed(screen);
		card(feed, "Northern Chapter meetup").findViewById(R.id.llLike).performClick();
		Intent login = nextStarted(screen, 3);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Like", text(card(feed, "Northern Chapter meetup"), R.id.txtLike));
		card(feed, "How to write a README example").findViewById(R.id.imgContent).performClick();
		Intent web = nextStarted(screen, 3);
		assertEquals(LoadWebview.class.getName(), web.getComponent().getClassName());
		assertEquals(service.baseUrl() + "/files/readme_guide.pdf", web.getStringExtra("Data"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void replyToACommentAndUnbookmarkInTheBookmarks() throws Exception {
		HomeScreen screen = startApp();
		login("1003");
		DashboardT1_New feed = openFeed(screen);
		card(feed, "Summit 2027 speakers announced").findViewById(R.id.txtShortDesc).performClick();
		settle(3000);
		View detail = top(screen).getView();
		View comment = ((ViewGroup) detail.findViewById(R.id.llCommentContent)).getChildAt(1);
		tap(comment.findViewById(R.id.tvReply));
		EditText reply = (EditText) comment.findViewById(R.id.etReply);
		assertEquals(View.VISIBLE, reply.getVisibility());
		reply.setText("Me too");
		reply.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		settle(3000);
		List<String> shown = texts(detail);
		assertTrue(shown.toString(), shown.indexOf("Me too") > shown.indexOf("Looking forward to the keynote!"));
		// like and bookmark it in the detail, then take the bookmark off in the bookmarks view
		tap(detail.findViewById(R.id.llLike));
		settle(2000);
		assertEquals("Liked", text(detail, R.id.txtLike));
		tap(detail.findViewById(R.id.llBookmark));
		settle(2000);
		assertEquals("Bookmarked", text(detail, R.id.txtBookmark));
		screen.onBackPressed();
		settle(2000);
		toolbarIcon(screen, R.id.imgBookmark).performClick();
		settle(3000);
		Fragment bookmarks = top(screen);
		card(bookmarks, "Summit 2027 speakers announced").findViewById(R.id.llBookmark).performClick();
		settle(3000);
		// the last bookmark gone, the view goes back to the feed
		assertTrue(String.valueOf(top(screen)), top(screen) == feed);
	}
}
