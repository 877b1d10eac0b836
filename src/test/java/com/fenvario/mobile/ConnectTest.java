package com.fenvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.fenvario.mobile.Adapter.ConnectViewPagerAdapter;
import com.fenvario.mobile.Connect.ConnectFeedFragment;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.utility.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Connect (menu module 14): contacts, requests, messages, groups and feeds, against the stand-in. */
public class ConnectTest extends AppTest {

	/** Logs in through LoginActivity as a member of the stand-in. */
	static void login(String user, String password) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		for (int i = 0; i < 100 && !login.isFinishing(); i++)
			settle(100);
		assertTrue("login did not finish", login.isFinishing());
	}

	static Item menu(HomeScreen screen, int module) {
		for (Item item : screen.Menu)
			if (item.mModule == module)
				return item;
		throw new AssertionError("no menu item for module " + module);
	}

	ConnectFeedFragment openConnect(HomeScreen screen) throws InterruptedException {
		screen.SetFragment(menu(screen, 14));
		settle(3000);
		Fragment top = screen.mTabStacker.getCurrentTopFragment();
		assertTrue(String.valueOf(top), top instanceof ConnectFeedFragment);
		return (ConnectFeedFragment) top;
	}

	static List<String> texts(android.view.View v) {
		List<String> out = new ArrayList<String>();
		AppStartTest.visibleTexts(v, out);
		return out;
	}

	static Fragment tab(ConnectFeedFragment connect, int position) {
		return ((ConnectViewPagerAdapter) connect.view_pager.getAdapter()).getFragment(position);
	}

	/** Job 1: My Contacts lists the member's contacts under an A-Z section; the tabs show the HL counts. */
	@Test
	public void contactsAndCountsLoad() throws Exception {
		HomeScreen screen = startApp();
		login("alice", "alice123");
		ConnectFeedFragment connect = openConnect(screen);
		connect.view_pager.setCurrentItem(1);
		settle(3000);
		List<String> contacts = texts(tab(connect, 1).getView());
		assertTrue(contacts.toString(), contacts.containsAll(Arrays.asList("B", "Bob", "Baker")));
		assertFalse(contacts.toString(), contacts.contains("Alice"));
		// Carol's HL message to Alice is unread and her HL request pending
		List<String> tabs = texts(connect.getView().findViewById(R.id.tabs));
		assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("Messages (1)", "Request (1)")));
	}
}
