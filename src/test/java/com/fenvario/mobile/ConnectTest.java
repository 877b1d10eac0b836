package com.fenvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.fenvario.mobile.Adapter.ConnectViewPagerAdapter;
import com.fenvario.mobile.Adapter.GroupFeedViewPagerAdapter;
import com.fenvario.mobile.Connect.ConnectFeedFragment;
import com.fenvario.mobile.Connect.CreateFeedPostActivity;
import com.fenvario.mobile.Connect.FeedDetailFragment;
import com.fenvario.mobile.Connect.GroupFeedFragment;
import com.fenvario.mobile.Connect.GroupMemberListFragment;
import com.fenvario.mobile.Connect.HLMessageDetail;
import com.fenvario.mobile.Connect.HLReplyMessage;
import com.fenvario.mobile.Connect.HLMessageListFragment;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.Member.NewMemberProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Connect (menu module 14): contacts, requests, messages, groups and feeds, against the stand-in. */
@Config(qualifiers = "w360dp-h1600dp")
public class ConnectTest extends AppTest {

	ConnectFeedFragment openConnect(HomeScreen screen) throws InterruptedException {
		screen.SetFragment(menu(screen, 14));
		settleCalls(3000);
		Fragment top = screen.mTabStacker.getCurrentTopFragment();
		assertTrue(String.valueOf(top), top instanceof ConnectFeedFragment);
		return (ConnectFeedFragment) top;
	}

	/** Opens Connect on the tab at position, once the tab's calls are in. */
	ConnectFeedFragment openConnect(HomeScreen screen, int position) throws InterruptedException {
		ConnectFeedFragment connect = openConnect(screen);
		connect.view_pager.setCurrentItem(position);
		settleCalls(3000);
		return connect;
	}

	static Fragment tab(ConnectFeedFragment connect, int position) {
		return ((ConnectViewPagerAdapter) connect.view_pager.getAdapter()).getFragment(position);
	}

	/** My Contacts lists the member's contacts under an A-Z section; the tabs show the HL counts. */
	@Test
	public void contactsAndCountsLoad() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen, 1);
		List<String> contacts = texts(tab(connect, 1).getView());
		assertTrue(contacts.toString(), contacts.containsAll(Arrays.asList("B", "Bob", "Baker")));
		assertFalse(contacts.toString(), contacts.contains("Alice"));
		// the search bar is the one text box: the rows hold none
		assertEquals(1, LocatorTest.all(tab(connect, 1).getView()).stream().filter(v -> v instanceof android.widget.EditText && v.isShown()).count());
		// Carol's HL message to Alice is unread and her HL request pending
		List<String> tabs = texts(connect.getView().findViewById(R.id.tabs));
		assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("Messages (1)", "Request (1)")));
	}

	/** The view showing text, or null. */
	static android.view.View find(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Clicks the view showing text, or the nearest clickable view holding it. */
	static void clickRow(android.view.View list, String text) throws InterruptedException {
		waitFor(() -> find(list, text) != null, 20);
		android.view.View v = find(list, text);
		assertNotNull(text + " not shown", v);
		while (!v.hasOnClickListeners())
			v = (android.view.View) v.getParent();
		v.performClick();
	}

	/** Taps the row, checks the question it asks and confirms it; the answer then runs for ms. */
	static void confirm(android.view.View view, String row, String question, long ms) throws InterruptedException {
		clickRow(view, row);
		settle(500);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(question, shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settleCalls(ms);
	}

	/** Clicks the row of a list (AdapterView) that shows text. */
	static void clickItem(android.view.View root, String text) {
		android.view.View v = find(root, text);
		assertNotNull(text + " not shown", v);
		while (!(v.getParent() instanceof android.widget.AdapterView))
			v = (android.view.View) v.getParent();
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}

	/** A contact's row opens the member's profile. */
	@Test
	public void memberProfile() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen, 1);
		clickRow(tab(connect, 1).getView(), "Bob");
		settleCalls(3000);
		assertTrue(screen.mTabStacker.getCurrentTopFragment() instanceof NewMemberProfile);
		// with the HL licence the profile comes from GetPersonInfo through /GetDataConnect
		List<String> shown = texts(screen.mTabStacker.getCurrentTopFragment().getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Bob Baker", "Prototype Engineer, Mockup Studio", "bob.baker@example.org")));
	}

	/** HL: the Request tab lists received and sent requests; accepting one stores its answer and makes a contact. */
	@Test
	public void hlRequestsListedAndAccepted() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		// the Messages tab's Contact Requests row shows the Request tab
		ConnectFeedFragment connect = openConnect(screen, 2);
		clickRow(tab(connect, 2).getView(), "Contact Requests");
		settleCalls(3000);
		assertEquals(3, connect.view_pager.getCurrentItem());
		List<String> shown = texts(tab(connect, 3).getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Received", "Erin Evans", "Accept", "Ignore")));
		tap(find(tab(connect, 3).getView(), "Accept"));
		settleCalls(3000);
		// the stand-in marked Erin's request accepted: it is no longer received, Alice's own to Carol stays
		shown = texts(tab(connect, 3).getView());
		assertFalse(shown.toString(), shown.contains("Erin Evans"));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Sent", "Carol Chen")));
		// a Sent row offers no answer
		android.view.View sent = row(tab(connect, 3).getView(), "Carol Chen");
		assertFalse(sent.findViewById(R.id.txtAccept).isShown() || sent.findViewById(R.id.txtIgnore).isShown());
		assertEquals("", AppSharedPref.getHlRequestCount());
		// Erin is now one of Alice's contacts
		connect = openConnect(screen, 1);
		assertTrue(texts(tab(connect, 1).getView()).contains("Erin"));
	}

	/** Messages tab, Inbox: the HL messages received, and one opened. */
	@Test
	public void hlInboxMessageOpens() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen, 2);
		clickRow(tab(connect, 2).getView(), "Inbox");
		settleCalls(3000);
		Fragment top = screen.mTabStacker.getCurrentTopFragment();
		assertTrue(String.valueOf(top), top instanceof HLMessageListFragment);
		// a search made while the page of an earlier one is on its way lists only what it finds
		EditText search = (EditText) top.getView().findViewById(R.id.et_search);
		search.setText("Sample");
		top.getView().findViewById(R.id.imgSearch).performClick();
		settleCalls(3000);
		synchronized (store()) {
			top.getView().findViewById(R.id.imgClose).performClick();
			search.setText("zzz");
			top.getView().findViewById(R.id.imgSearch).performClick();
			settle(300);
		}
		settleCalls(3000);
		assertFalse(texts(top.getView()).toString(), texts(top.getView()).contains("Carol Chen"));
		top.getView().findViewById(R.id.imgClose).performClick();
		settleCalls(3000);
		List<String> shown = texts(top.getView());
		// Carol's message to Alice, not Alice's own to Bob
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Carol Chen", "Sample data for your talk")));
		assertFalse(shown.toString(), shown.contains("Workshop"));
		clickRow(top.getView(), "Carol Chen");
		settleCalls(2000);
		top = screen.mTabStacker.getCurrentTopFragment();
		assertTrue(String.valueOf(top), top instanceof HLMessageDetail);
		shown = texts(top.getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Carol Chen", "I can share a data set for your examples.", "Reply")));
	}

	/** Replying to an HL message; an empty body is refused, the reply then shows in Sent Items. */
	@Test
	public void hlReplyIsSent() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen, 2);
		clickRow(tab(connect, 2).getView(), "Inbox");
		settleCalls(3000);
		clickRow(screen.mTabStacker.getCurrentTopFragment().getView(), "Carol Chen");
		settleCalls(2000);
		clickRow(screen.mTabStacker.getCurrentTopFragment().getView(), "Reply");
		Intent replyIntent = nextStarted(screen, 5);
		assertNotNull(replyIntent);
		HLReplyMessage reply = Robolectric.buildActivity(HLReplyMessage.class, replyIntent).setup().get();
		settleCalls(1000);
		reply.findViewById(R.id.imgSave).performClick();
		settle(500);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(alert);
		assertEquals("Please fill in all required fields.", shadowOf(alert).getMessage().toString());
		alert.dismiss();
		assertFalse(reply.isFinishing());
		((EditText) reply.findViewById(R.id.edtDesc)).setText("Thanks, yes please.");
		reply.findViewById(R.id.imgSave).performClick();
		assertTrue(waitFor(() -> reply.isFinishing(), 20));
		connect = openConnect(screen, 2);
		clickRow(tab(connect, 2).getView(), "Sent Items");
		settleCalls(3000);
		List<String> shown = texts(screen.mTabStacker.getCurrentTopFragment().getView());
		assertTrue(shown.toString(), shown.contains("Sample data for your talk"));
		// the reply reaches the sender of the message answered
		String inbox = served("ConnectMessages_INBOX_HL", "1003");
		assertTrue(inbox, inbox.contains("<MESSAGE>Thanks, yes please.</MESSAGE>"));
		assertFalse(served("ConnectMessages_INBOX_HL", "1002").contains("Thanks, yes please."));
	}

	/** A new HL message from the Messages tab's "+": the recipient is picked from the suggestions. */
	@Test
	public void hlMessageIsComposed() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen, 2);
		screen.findViewById(R.id.imgNewPost).performClick();
		HLReplyMessage compose = Robolectric.buildActivity(HLReplyMessage.class, nextStarted(screen, 5)).setup().get();
		settleCalls(1000);
		((EditText) compose.findViewById(R.id.edtTo)).setText("bob");
		clickRow(compose.findViewById(R.id.recycler_view), "Bob Baker");
		assertEquals("Bob Baker", ((EditText) compose.findViewById(R.id.edtTo)).getText().toString());
		((EditText) compose.findViewById(R.id.edtPost)).setText("Booth visit");
		((EditText) compose.findViewById(R.id.edtDesc)).setText("See you at booth 12.");
		// a name typed over the pick is no recipient: the message is refused, not sent to Bob
		((EditText) compose.findViewById(R.id.edtTo)).setText("carol");
		compose.findViewById(R.id.imgSave).performClick();
		settleCalls(1000);
		assertEquals("Please choose a recipient.", alert());
		assertFalse(served("ConnectMessages_INBOX_HL", "1002").contains("<MESSAGE>See you at booth 12.</MESSAGE>"));
		((EditText) compose.findViewById(R.id.edtTo)).setText("bob");
		clickRow(compose.findViewById(R.id.recycler_view), "Bob Baker");
		compose.findViewById(R.id.imgSave).performClick();
		assertTrue(waitFor(() -> compose.isFinishing(), 20));
		assertTrue(served("ConnectMessages_INBOX_HL", "1002").contains("<MESSAGE>See you at booth 12.</MESSAGE>"));
	}

	/** The Groups tab lists the groups open to the member; a group opens its feed. */
	@Test
	public void groupFeedAndMembers() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen);
		List<String> shown = texts(tab(connect, 0).getView());
		// the Board's group is not open to Alice
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Summit 2027 attendees", "2 Posts", "Example clinic")));
		assertFalse(shown.toString(), shown.contains("Board members"));
		clickRow(tab(connect, 0).getView(), "Summit 2027 attendees");
		settleCalls(3000);
		Fragment group = screen.mTabStacker.getCurrentTopFragment();
		assertTrue(String.valueOf(group), group instanceof GroupFeedFragment);
		shown = texts(group.getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Who is going to the workshop?", "Hotel tip", "1 Reply", "0 Replies")));
		assertFalse(shown.toString(), shown.contains("Review my example?"));
	}

	/** A closed group the member may open has a second tab listing its participants (HL). */
	@Test
	public void groupParticipants() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen);
		clickRow(tab(connect, 0).getView(), "Example clinic");
		settleCalls(3000);
		Fragment group = screen.mTabStacker.getCurrentTopFragment();
		android.support.v4.view.ViewPager pager = group.getView().findViewById(R.id.view_pager);
		pager.setCurrentItem(1);
		settleCalls(3000);
		List<String> shown = texts(group.getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Post", "Participants", "E", "Erin", "Evans")));
		assertFalse(shown.toString(), shown.contains("Carol"));
	}

	/** Without a logged-in member My Contacts asks for a login, once, and lists nobody. */
	@Test
	public void contactsNeedALogin() throws Exception {
		HomeScreen screen = startApp();
		ConnectFeedFragment connect = openConnect(screen, 1);
		List<String> shown = texts(tab(connect, 1).getView());
		// once, in the centred message: the empty list behind the rows shows no header
		assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Please log in to use this feature."));
		assertFalse(shown.toString(), shown.contains("Bob"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A group post opens its detail with the comments; comments are posted; a post shows its attachment. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void feedPostDetail() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen);
		clickRow(tab(connect, 0).getView(), "Summit 2027 attendees");
		settleCalls(3000);
		clickRow(screen.mTabStacker.getCurrentTopFragment().getView(), "1 Reply");
		settleCalls(3000);
		Fragment top = screen.mTabStacker.getCurrentTopFragment();
		assertTrue(String.valueOf(top), top instanceof FeedDetailFragment);
		List<String> shown = texts(top.getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Alice Anders", "Count me in.")));
		for (String reply : new String[]{"Me too, row two.", "And me."}) {
			((EditText) top.getView().findViewById(R.id.etComment)).setText(reply);
			tap(top.getView().findViewById(R.id.btnPost));
			settleCalls(3000);
		}
		// stored by the stand-in and read back with the thread; the box is emptied
		shown = texts(top.getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Count me in.", "Me too, row two.", "And me.", "now")));
		assertEquals("", ((EditText) top.getView().findViewById(R.id.etComment)).getText().toString());
		// under three replies, the post's text and the reply bar still show
		assertShown(top.getView().findViewById(R.id.txtContent));
		assertShown(top.getView().findViewById(R.id.etComment));
		// two likes sent before either answers are both handled, and neither empties an unsent comment
		((EditText) top.getView().findViewById(R.id.etComment)).setText("Draft");
		tap(top.getView().findViewById(R.id.txtLike));
		tap(top.getView().findViewById(R.id.txtLike));
		settleCalls(3000);
		assertEquals("Draft", ((EditText) top.getView().findViewById(R.id.etComment)).getText().toString());
		((EditText) top.getView().findViewById(R.id.etComment)).setText("");
		// Back returns to the group's feed
		screen.onBackPressed();
		settle(1000);
		shown = texts(screen.findViewById(R.id.LLTabList));
		assertTrue(shown.toString(), shown.contains("Hotel tip") && !shown.contains("Count me in."));
		// and the next post opens with its attachment
		clickRow(row(screen.findViewById(R.id.LLTabList), "Hotel tip"), "0 Replies");
		settleCalls(3000);
		shown = texts(screen.mTabStacker.getCurrentTopFragment().getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("The Riverside Hotel has a member rate.", "Attachments", "Member rate sheet")));
	}

	/** Text only: the group feed's "+" writes a post, an empty one is refused; the group counts it, and it takes a comment. */
	@Test
	public void groupPostIsCreated() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen);
		clickRow(tab(connect, 0).getView(), "Summit 2027 attendees");
		settleCalls(3000);
		screen.findViewById(R.id.imgNewPost).performClick();
		Intent intent = nextStarted(screen, 5);
		assertNotNull(intent);
		CreateFeedPostActivity post = Robolectric.buildActivity(CreateFeedPostActivity.class, intent).setup().get();
		settle(500);
		post.findViewById(R.id.btnPost).performClick();
		settle(500);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(alert);
		assertEquals("Please write something to post.", shadowOf(alert).getMessage().toString());
		alert.dismiss();
		assertFalse(post.isFinishing());
		((EditText) post.findViewById(R.id.edtPost)).setText("Lunch at noon");
		((EditText) post.findViewById(R.id.edtDesc)).setText("Meet at the fountain.");
		post.findViewById(R.id.btnPost).performClick();
		assertTrue(waitFor(() -> post.isFinishing(), 20));
		screen.SetFragment(menu(screen, 14));
		settleCalls(2000);
		connect = (ConnectFeedFragment) screen.mTabStacker.getCurrentTopFragment();
		assertTrue(texts(tab(connect, 0).getView()).contains("3 Posts"));
		clickRow(tab(connect, 0).getView(), "Summit 2027 attendees");
		settleCalls(3000);
		List<String> shown = texts(screen.mTabStacker.getCurrentTopFragment().getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Alice Anders", "Lunch at noon", "Meet at the fountain.", "Hotel tip")));
		// the new post takes a comment, which its count shows
		clickRow(row(screen.mTabStacker.getCurrentTopFragment().getView(), "Lunch at noon"), "0 Replies");
		settleCalls(3000);
		android.view.View detail = screen.mTabStacker.getCurrentTopFragment().getView();
		((EditText) detail.findViewById(R.id.etComment)).setText("I will bring the map.");
		detail.findViewById(R.id.btnPost).performClick();
		settleCalls(3000);
		assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("I will bring the map.", "1 Reply")));
	}

	/** Opens a participant's profile from the Example clinic group's second tab. */
	NewMemberProfile participantProfile(HomeScreen screen, String firstName) throws InterruptedException {
		ConnectFeedFragment connect = openConnect(screen);
		clickRow(tab(connect, 0).getView(), "Example clinic");
		settleCalls(3000);
		Fragment group = screen.mTabStacker.getCurrentTopFragment();
		((android.support.v4.view.ViewPager) group.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
		settleCalls(3000);
		clickRow(group.getView(), firstName);
		settleCalls(3000);
		Fragment top = screen.mTabStacker.getCurrentTopFragment();
		assertTrue(String.valueOf(top), top instanceof NewMemberProfile);
		return (NewMemberProfile) top;
	}

	/** HL: a group participant's profile sends a connect request; it then shows as sent, and in the Sent requests. */
	@Test
	public void connectRequestIsSent() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		NewMemberProfile profile = participantProfile(screen, "Dave");
		List<String> shown = texts(profile.getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Dave Diaz", "Send Request")));
		profile.getView().findViewById(R.id.llStatus).performClick();
		settleCalls(3000);
		shown = texts(screen.mTabStacker.getCurrentTopFragment().getView());
		assertTrue(shown.toString(), shown.contains("Request Sent"));
		assertFalse(shown.toString(), shown.contains("Send Request"));
		ConnectFeedFragment connect = openConnect(screen, 3);
		shown = texts(tab(connect, 3).getView());
		// each request names the other member: the sender where Alice received it, the receiver where she sent it
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Received", "Erin Evans", "Sent", "Carol Chen", "Dave Diaz")));
		assertFalse(shown.toString(), shown.contains("Alice Anders"));
	}

	/** Signs in as the member, opens the Summit 2027 event from the events list and its footer's Connect. */
	HomeScreen eventConnect(String user, String password) throws InterruptedException {
		HomeScreen screen = startApp();
		login(user, password);
		EventsTest.openMenu(screen, 3);
		((com.fenvario.mobile.Events.NewEventsActivity) screen.mf).PerformTabClick(R.id.LLEventTab, 1);
		EventsTest.waitFor(() -> EventsTest.eventListed(screen));
		EventsTest.eventRow(screen.mf.getView(), "FAEM27").performClick();
		settleCalls(4000);
		screen.findViewById(R.id.LLConnectButton).performClick();
		settleCalls(3000);
		return screen;
	}

	/** The event's Messages tab opens the chat with Bob, which marks his message read; a message is sent (an empty one is not). */
	@Test
	public void chatOneToOne() throws Exception {
		HomeScreen screen = eventConnect("alice", "alice123");
		ConnectFeedFragment connect = (ConnectFeedFragment) screen.mTabStacker.getCurrentTopFragment();
		connect.view_pager.setCurrentItem(2);
		settleCalls(3000);
		assertTrue(texts(connect.getView().findViewById(R.id.tabs)).contains("Messages (1)"));
		// the conversation is listed under the other member, with its latest message
		assertTrue(texts(tab(connect, 2).getView()).containsAll(Arrays.asList("Bob Baker", "Yes, front row.")));
		clickItem(tab(connect, 2).getView(), "Bob Baker");
		settleCalls(3000);
		Fragment chat = screen.mTabStacker.getCurrentTopFragment();
		assertTrue(String.valueOf(chat), chat instanceof com.fenvario.mobile.Connect.MessageDetail);
		List<String> shown = texts(chat.getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("See you at the keynote?", "Yes, front row.")));
		chat.getView().findViewById(R.id.txtSend).performClick();
		settleCalls(1000);
		assertEquals(shown.size(), texts(chat.getView()).size());
		((EditText) chat.getView().findViewById(R.id.edMessage)).setText("lunch after?");
		chat.getView().findViewById(R.id.txtSend).performClick();
		settleCalls(4000);
		// sent Base64-encoded, stored by the stand-in and read back decoded, first letter capitalised
		shown = texts(chat.getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Yes, front row.", "Lunch after?")));
		assertEquals("", ((EditText) chat.getView().findViewById(R.id.edMessage)).getText().toString());
		assertTrue(texts(connect.getView().findViewById(R.id.tabs)).contains("Messages"));
	}

	/** What the stand-in answers to a read (GetData) of the procedure, as the member. */
	String served(String procedure, String user) throws Exception {
		return post("GetData", procedure, user, "");
	}

	/** The association licenses only these modules (set in the stand-in before the app starts). */
	void licence(String modules) throws Exception {
		post("InsertUpdateRecord", "GetOrgInfo", "", "<Org_ID>1</Org_ID><MODULE_LICENSE>" + modules + "</MODULE_LICENSE>");
	}

	String post(String endpoint, String procedure, String user, String data) throws Exception {
		org.json.JSONObject body = new org.json.JSONObject().put("OrgGroup", "ACA").put("UserID", user).put("Language", "en")
				.put("ProcedureName", procedure).put("SearchText", "").put("Parameters", "").put("PageIndex", "").put("PageSize", "").put("Data", data);
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(service.baseUrl() + "/Org/Service.svc/" + endpoint).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Event, not HL: the Request tab lists Carol's request; ignoring it empties the list and the stand-in keeps the answer on that request. */
	@Test
	public void eventRequestIgnored() throws Exception {
		HomeScreen screen = eventConnect("alice", "alice123");
		ConnectFeedFragment connect = (ConnectFeedFragment) screen.mTabStacker.getCurrentTopFragment();
		connect.view_pager.setCurrentItem(3);
		settleCalls(3000);
		assertTrue(String.valueOf(tab(connect, 3)), tab(connect, 3) instanceof com.fenvario.mobile.Events.RequestListFragment);
		List<String> shown = texts(tab(connect, 3).getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Received", "Carol Chen", "Accept", "Ignore")));
		tap(find(tab(connect, 3).getView(), "Ignore"));
		settleCalls(3000);
		shown = texts(tab(connect, 3).getView());
		assertFalse(shown.toString(), shown.contains("Carol Chen"));
		assertTrue(shown.toString(), shown.contains("No records found."));
		String requests = served("ConnectReqs", "1001");
		assertTrue(requests, requests.matches(".*<SENDERID>1001</SENDERID><RECEIVERID>1003</RECEIVERID><REQUEST_STATUS>R</REQUEST_STATUS>.*"));
		assertFalse(requests, requests.contains("<REQUEST_STATUS>P</REQUEST_STATUS>"));
	}

	/** HL: a contact's profile disconnects after the user confirms; the profile then offers a request again, a new one shows as sent, and My Contacts lists him no more. */
	@Test
	public void hlContactDisconnected() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen, 1);
		// Frank is in Alice's contact book, made without a request
		clickRow(tab(connect, 1).getView(), "Frank");
		settleCalls(3000);
		android.view.View profile = screen.mTabStacker.getCurrentTopFragment().getView();
		assertTrue(texts(profile).toString(), texts(profile).containsAll(Arrays.asList("Send Message", "Disconnect")));
		confirm(profile, "Disconnect", "Disconnect from this person?", 3000);
		List<String> shown = texts(screen.mTabStacker.getCurrentTopFragment().getView());
		assertTrue(shown.toString(), shown.contains("Send Request"));
		assertFalse(shown.toString(), shown.contains("Disconnect"));
		clickRow(screen.mTabStacker.getCurrentTopFragment().getView(), "Send Request");
		settleCalls(3000);
		shown = texts(screen.mTabStacker.getCurrentTopFragment().getView());
		assertTrue(shown.toString(), shown.contains("Request Sent"));
		connect = openConnect(screen, 1);
		assertFalse(texts(tab(connect, 1).getView()).contains("Frank"));
	}

	/** HL: a participant who asked to connect shows Accept and Ignore on the profile; ignoring leaves a request to send. */
	@Test
	public void hlRequestIgnoredOnProfile() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		NewMemberProfile profile = participantProfile(screen, "Erin");
		assertTrue(texts(profile.getView()).containsAll(Arrays.asList("Erin Evans", "Accept", "Ignore")));
		clickRow(profile.getView(), "Ignore");
		settleCalls(3000);
		List<String> shown = texts(screen.mTabStacker.getCurrentTopFragment().getView());
		assertTrue(shown.toString(), shown.contains("Send Request"));
		assertFalse(shown.toString(), shown.contains("Accept"));
		String received = served("ConnectRequest_RECEIVED_HL", "1001");
		assertFalse(received, received.contains("Erin Evans"));
	}

	/** Scrolls every list under v to its end, as the user does to reach the last rows. */
	static void scrollToEnd(android.view.View v) throws InterruptedException {
		if (v instanceof android.support.v7.widget.RecyclerView && ((android.support.v7.widget.RecyclerView) v).getAdapter() != null) {
			android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) v;
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			settle(300);
		} else if (v instanceof android.widget.AbsListView && ((android.widget.AbsListView) v).getCount() > 0) {
			((android.widget.AbsListView) v).setSelection(((android.widget.AbsListView) v).getCount() - 1);
			settle(300);
		}
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				scrollToEnd(((android.view.ViewGroup) v).getChildAt(i));
	}

	/** Event, photo: the event feed's "+" takes a camera photo, uploads it and posts it with the text through /InsertUpdateRecord. */
	@Test
	public void eventPhotoPost() throws Exception {
		HomeScreen screen = eventConnect("alice", "alice123");
		screen.findViewById(R.id.imgNewPost).performClick();
		Intent intent = nextStarted(screen, 5);
		assertNotNull(intent);
		CreateFeedPostActivity post = Robolectric.buildActivity(CreateFeedPostActivity.class, intent).setup().get();
		settle(500);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		post.findViewById(R.id.imgCamera).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes its picture where the app asked
		android.net.Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File photo = new java.io.File(post.getExternalFilesDir(android.os.Environment.DIRECTORY_ALARMS), out.getLastPathSegment());
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.BLUE);
		try (java.io.FileOutputStream f = new java.io.FileOutputStream(photo)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(post).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
		assertEquals(android.view.View.VISIBLE, post.findViewById(R.id.imgContent).getVisibility());
		((EditText) post.findViewById(R.id.edtPost)).setText("Our booth is B12");
		post.findViewById(R.id.btnPost).performClick();
		assertTrue(waitFor(() -> post.isFinishing(), 20));
		String posts = served("GetFeedPosts", "1001");
		assertTrue(posts, posts.contains("<FEED_PAGE_ID>10</FEED_PAGE_ID><TITLE></TITLE><MESSAGE>Our booth is B12</MESSAGE><ATTACHMENT_TYPE>IMAGE</ATTACHMENT_TYPE>"));
		assertTrue(posts, posts.matches(".*<ATTACHMENT_SIZE>320\\|240</ATTACHMENT_SIZE><ATTACHMENT>http://127.0.0.1:\\d+/files/upload_1.jpg</ATTACHMENT>.*"));
		shadowOf(screen).receiveResult(intent, android.app.Activity.RESULT_OK, null);
		settleCalls(3000);
		List<String> shown = texts(screen.mTabStacker.getCurrentTopFragment().getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Alice Anders", "Our booth is B12", "Hotel tip")));
	}

	/** The row of a list (RecyclerView or AdapterView) that shows text. */
	static android.view.View row(android.view.View list, String text) {
		android.view.View v = find(list, text);
		assertNotNull(text + " not shown", v);
		while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView || v.getParent() instanceof android.widget.AdapterView))
			v = (android.view.View) v.getParent();
		return v;
	}

	/** In the event's feed a post is liked (the count goes up and the stand-in keeps it), then unliked. */
	@Test
	public void feedPostLiked() throws Exception {
		HomeScreen screen = eventConnect("alice", "alice123");
		ConnectFeedFragment connect = (ConnectFeedFragment) screen.mTabStacker.getCurrentTopFragment();
		android.view.View feed = tab(connect, 0).getView();
		// the feed loads on opening and again when its tab is refreshed: each post shows once
		assertEquals(1, java.util.Collections.frequency(texts(feed), "Who is going to the workshop?"));
		assertTrue(texts(row(feed, "Hotel tip")).toString(), texts(row(feed, "Hotel tip")).containsAll(Arrays.asList("5 Likes", "Like")));
		find(row(feed, "Hotel tip"), "Like").performClick();
		settleCalls(2000);
		assertTrue(texts(row(feed, "Hotel tip")).toString(), texts(row(feed, "Hotel tip")).containsAll(Arrays.asList("6 Likes", "Liked")));
		String posts = served("GetFeedPosts", "1001");
		assertTrue(posts, posts.matches(".*<POST_ID>702</POST_ID>.*?<IS_LIKED>1</IS_LIKED>.*?<TOTAL_LIKES>6</TOTAL_LIKES>.*"));
		find(row(feed, "Hotel tip"), "Liked").performClick();
		settleCalls(2000);
		assertTrue(texts(row(feed, "Hotel tip")).toString(), texts(row(feed, "Hotel tip")).containsAll(Arrays.asList("5 Likes", "Like")));
		posts = served("GetFeedPosts", "1001");
		assertTrue(posts, posts.matches(".*<POST_ID>702</POST_ID>.*?<IS_LIKED>0</IS_LIKED>.*?<TOTAL_LIKES>5</TOTAL_LIKES>.*"));
	}

	/** Event, not HL: an attendee's profile sends a connect request; it then shows as sent and the stand-in holds it. */
	@Test
	public void eventConnectRequestSent() throws Exception {
		HomeScreen screen = eventConnect("alice", "alice123");
		ConnectFeedFragment connect = (ConnectFeedFragment) screen.mTabStacker.getCurrentTopFragment();
		NewMemberProfile profile = attendeeProfile(screen, "Erin");
		assertTrue(texts(profile.getView()).toString(), texts(profile.getView()).containsAll(Arrays.asList("Erin Evans", "Send Request")));
		profile.getView().findViewById(R.id.imgConnectFields).performClick();
		settleCalls(3000);
		profile = (NewMemberProfile) screen.mTabStacker.getCurrentTopFragment();
		assertTrue(texts(profile.getView()).toString(), texts(profile.getView()).contains("Request Sent"));
		assertEquals(NewMemberProfile.CONNECT_REQUEST_SENT, profile.getStatusNumber());
		String requests = served("ConnectReqs", "1001");
		assertTrue(requests, requests.contains("<SENDERID>1001</SENDERID><RECEIVERID>1005</RECEIVERID><REQUEST_STATUS>S</REQUEST_STATUS><MEETING>FAEM27</MEETING>"));
		// the Request tab lists it as sent
		screen.onBackPressed();
		settleCalls(1000);
		connect.view_pager.setCurrentItem(3);
		settleCalls(3000);
		List<String> shown = texts(tab(connect, 3).getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Received", "Carol Chen", "Sent", "Erin Evans")));
	}

	/** Opens an attendee's profile from the event's Attendees tab. */
	NewMemberProfile attendeeProfile(HomeScreen screen, String firstName) throws InterruptedException {
		ConnectFeedFragment connect = (ConnectFeedFragment) screen.mTabStacker.getCurrentTopFragment();
		connect.view_pager.setCurrentItem(1);
		// the attendees come with the tab's sync
		waitFor(() -> find(tab(connect, 1).getView(), "Alice") != null, 20);
		// a later answer redraws the list from its top: scroll once the calls are in
		settleCalls(500);
		scrollToEnd(tab(connect, 1).getView());
		clickRow(tab(connect, 1).getView(), firstName);
		settleCalls(3000);
		return (NewMemberProfile) screen.mTabStacker.getCurrentTopFragment();
	}

	/** Event, not HL: a contact is disconnected after the user confirms; the profile then offers a request again. */
	@Test
	public void eventContactDisconnected() throws Exception {
		HomeScreen screen = eventConnect("alice", "alice123");
		NewMemberProfile profile = attendeeProfile(screen, "Bob");
		assertEquals(NewMemberProfile.DISCONNECT, profile.getStatusNumber());
		confirm(profile.getView(), "Disconnect", "Disconnect from this person?", 4000);
		profile = (NewMemberProfile) screen.mTabStacker.getCurrentTopFragment();
		assertEquals(NewMemberProfile.SEND_CONNECT_REQUEST, profile.getStatusNumber());
		assertFalse(texts(profile.getView()).contains("Disconnect"));
		String requests = served("ConnectReqs", "1001");
		assertTrue(requests, requests.contains("<SENDERID>1001</SENDERID><RECEIVERID>1002</RECEIVERID><REQUEST_STATUS>D</REQUEST_STATUS>"));
	}

	/** Event, not HL: a contact made outside requests can be blocked after the user confirms, then unblocked. */
	@Test
	public void eventContactBlockedAndUnblocked() throws Exception {
		HomeScreen screen = eventConnect("alice", "alice123");
		NewMemberProfile profile = attendeeProfile(screen, "Frank");
		assertEquals(NewMemberProfile.BLOCK, profile.getStatusNumber());
		confirm(profile.getView(), "Block", "Block this person?", 4000);
		profile = (NewMemberProfile) screen.mTabStacker.getCurrentTopFragment();
		// the one who blocked may unblock
		assertEquals(NewMemberProfile.UNBLOCK, profile.getStatusNumber());
		assertTrue(texts(profile.getView()).contains("Unblock"));
		// the app syncs the attendees changed after its newest one, and the stand-in stamps changes by the second
		Thread.sleep(1000);
		clickRow(profile.getView(), "Unblock");
		settleCalls(4000);
		profile = (NewMemberProfile) screen.mTabStacker.getCurrentTopFragment();
		assertEquals(NewMemberProfile.BLOCK, profile.getStatusNumber());
		String requests = served("ConnectReqs", "1001");
		assertTrue(requests, requests.contains("<SENDERID>1001</SENDERID><RECEIVERID>1006</RECEIVERID><REQUEST_STATUS>R</REQUEST_STATUS>"));
	}

	/** HL, from the list: a group participant's Connect sends a request; the row then shows it pending. */
	@Test
	public void hlRequestFromParticipantList() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen);
		clickRow(tab(connect, 0).getView(), "Example clinic");
		settleCalls(3000);
		Fragment group = screen.mTabStacker.getCurrentTopFragment();
		((android.support.v4.view.ViewPager) group.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
		settleCalls(3000);
		// Erin's own request waits for Alice: her row offers nothing to send
		assertFalse(texts(row(group.getView(), "Erin")).contains("Connect"));
		find(row(group.getView(), "Dave"), "Connect").performClick();
		settleCalls(3000);
		assertTrue(texts(row(group.getView(), "Dave")).toString(), texts(row(group.getView(), "Dave")).contains("Pending"));
		String sent = served("ConnectRequest_SENT_HL", "1001");
		assertTrue(sent, sent.contains("<RECEIVERID>1004</RECEIVERID>") && sent.contains("Dave Diaz"));
	}

	/** Blocking works one way: the member Carol blocked sees only that, with nothing to send; another's contact is not hers. */
	@Test
	public void eventBlockedMemberSeesIt() throws Exception {
		HomeScreen screen = eventConnect("erin", "erin123");
		NewMemberProfile profile = attendeeProfile(screen, "Carol");
		assertEquals(NewMemberProfile.BLOCKED, profile.getStatusNumber());
		List<String> shown = texts(profile.getView());
		assertTrue(shown.toString(), shown.contains("You are blocked."));
		assertFalse(shown.toString(), shown.contains("Send Request") || shown.contains("Unblock"));
		// Frank, Alice's contact, is not Erin's
		screen.onBackPressed();
		settleCalls(1000);
		assertEquals(NewMemberProfile.SEND_CONNECT_REQUEST, attendeeProfile(screen, "Frank").getStatusNumber());
	}

	/** Not HL: without the HL licence a closed group's Members tab sends a connect request from the row; it then shows pending. */
	@Test
	public void groupMemberRequestSent() throws Exception {
		licence("CONNECT,GAMIFICATION");
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen);
		clickRow(tab(connect, 0).getView(), "Example clinic");
		settleCalls(3000);
		Fragment group = screen.mTabStacker.getCurrentTopFragment();
		android.support.v4.view.ViewPager pager = group.getView().findViewById(R.id.view_pager);
		pager.setCurrentItem(1);
		settleCalls(3000);
		Fragment members = ((GroupFeedViewPagerAdapter) pager.getAdapter()).getFragment(1);
		assertTrue(String.valueOf(members), members instanceof GroupMemberListFragment);
		List<String> shown = texts(group.getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Members", "Dave", "Erin")));
		find(row(group.getView(), "Dave"), "Connect").performClick();
		settleCalls(3000);
		assertTrue(texts(row(group.getView(), "Dave")).toString(), texts(row(group.getView(), "Dave")).contains("Pending"));
		String requests = served("ConnectReqs", "1001");
		assertTrue(requests, requests.contains("<SENDERID>1001</SENDERID><RECEIVERID>1004</RECEIVERID><REQUEST_STATUS>S</REQUEST_STATUS>"));
	}

	/** The device's photo gallery (MediaStore's images): JPEG files, each with its path in _data. */
	public static class DeviceGallery extends ContentProvider {
		final List<File> images = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		/** Puts a photo of the size in the gallery; its address. */
		Uri add(int width, int height) throws IOException {
			Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.GREEN);
			try (FileOutputStream out = new FileOutputStream(images.get(images.size() - 1))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return uri;
		}

		File file(Uri uri) {
			return images.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? file(uri).getPath() : null;
			c.addRow(row);
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
			dcim.mkdirs();
			images.add(new File(dcim, "IMG_" + (images.size() + 1) + ".jpg"));
			return ContentUris.withAppendedId(uri, images.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 1;
		}
	}

	/** MediaStore's getBitmap as the framework has it: Robolectric's own answers a blank 100x100 picture whatever the gallery holds. */
	@Implements(MediaStore.Images.Media.class)
	public static class FrameworkMedia {
		@Implementation
		protected static Bitmap getBitmap(android.content.ContentResolver resolver, Uri uri) {
			return reflector(Media.class).getBitmap(resolver, uri);
		}

		@ForType(MediaStore.Images.Media.class)
		interface Media {
			@Static
			@Direct
			Bitmap getBitmap(android.content.ContentResolver resolver, Uri uri);
		}
	}

	/** Group, gallery: a group's "+" posts a photo picked from the gallery (it needs no description then), uploaded first, through /InsertUpdateForum. */
	@Test
	@Config(shadows = FrameworkMedia.class, qualifiers = "w360dp-h640dp")
	public void groupGalleryPhotoPost() throws Exception {
		DeviceGallery gallery = Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY);
		Uri picked = gallery.add(480, 360);
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen);
		clickRow(tab(connect, 0).getView(), "Summit 2027 attendees");
		settleCalls(3000);
		screen.findViewById(R.id.imgNewPost).performClick();
		Intent intent = nextStarted(screen, 5);
		assertNotNull(intent);
		CreateFeedPostActivity post = Robolectric.buildActivity(CreateFeedPostActivity.class, intent).setup().get();
		settle(500);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tap(post.findViewById(R.id.imgGallery));
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		shadowOf(post).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		// the picked photo is copied into the gallery, and the copy shown
		assertEquals(2, gallery.images.size());
		assertEquals(android.view.View.VISIBLE, post.findViewById(R.id.imgContent).getVisibility());
		((EditText) post.findViewById(R.id.edtPost)).setText("Our table");
		post.findViewById(R.id.btnPost).performClick();
		assertTrue(waitFor(() -> post.isFinishing(), 20));
		String posts = served("GetFeedPosts", "1001");
		assertTrue(posts, posts.contains("<FEED_PAGE_ID>10</FEED_PAGE_ID><TITLE>Our table</TITLE><MESSAGE></MESSAGE><ATTACHMENT_TYPE>IMAGE</ATTACHMENT_TYPE>"));
		assertTrue(posts, posts.matches(".*<ATTACHMENT_SIZE>480\\|360</ATTACHMENT_SIZE><ATTACHMENT>http://127.0.0.1:\\d+/files/upload_1.jpg</ATTACHMENT>.*"));
		shadowOf(screen).receiveResult(intent, android.app.Activity.RESULT_OK, null);
		settleCalls(3000);
		List<String> shown = texts(screen.mTabStacker.getCurrentTopFragment().getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Alice Anders", "Our table", "Who is going to the workshop?")));
	}

	/** The gallery needs the storage permission: the app asks for it, explains a refusal, and opens the gallery once it is granted. */
	@Test
	public void galleryAsksForStorage() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen);
		clickRow(tab(connect, 0).getView(), "Summit 2027 attendees");
		settleCalls(3000);
		screen.findViewById(R.id.imgNewPost).performClick();
		CreateFeedPostActivity post = Robolectric.buildActivity(CreateFeedPostActivity.class, nextStarted(screen, 5)).setup().get();
		settle(500);
		String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
		post.findViewById(R.id.imgGallery).performClick();
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(post).getLastRequestedPermission();
		assertEquals(Arrays.asList(storage), Arrays.asList(asked.requestedPermissions));
		assertFalse(galleryOpened(post));
		post.onRequestPermissionsResult(asked.requestCode, storage, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
		settle(300);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Allow access to storage to attach a photo.", shadowOf(alert).getMessage().toString());
		alert.dismiss();
		assertFalse(galleryOpened(post));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
		post.onRequestPermissionsResult(asked.requestCode, storage, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
		assertTrue(galleryOpened(post));
	}

	/** Whether the activity has opened the gallery since last asked. */
	static boolean galleryOpened(android.app.Activity activity) {
		boolean opened = false;
		for (org.robolectric.shadows.ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
			opened |= Intent.ACTION_PICK.equals(started.intent.getAction());
		return opened;
	}
}
