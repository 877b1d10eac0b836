package com.fenvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.utility.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The member's jobs: log in and out, profile, cards, alerts, push notifications. */
public class MemberTest extends AppTest {

	/** Settles until the condition holds, for at most seconds of real time. */
	static boolean waitFor(BooleanSupplier done, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			settle(100);
		return done.getAsBoolean();
	}

	/** Taps the left menu's entry of the module, as the user does. */
	static void clickMenu(HomeScreen home, int module) throws Exception {
		Field f = HomeScreen.class.getDeclaredField("mList");
		f.setAccessible(true);
		ListView list = (ListView) f.get(home);
		for (int i = 0; i < home.Menu.size(); i++) {
			Item item = home.Menu.get(i);
			if (item.mModule == module) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
				settle(300);
				return;
			}
		}
		throw new AssertionError("no menu entry of module " + module);
	}

	/** Types the credentials into the login screen and taps Login; the screen once it finished or gave up. */
	static LoginActivity typeLogin(Intent intent, String user, String password) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null, 20);
		return login;
	}

	/** The app's start, then a log in through the menu's Login entry; the HomeScreen. */
	HomeScreen loggedIn(String user, String password) throws Exception {
		HomeScreen home = startApp();
		clickMenu(home, 11);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = typeLogin(intent, user, password);
		assertTrue("login did not finish", login.isFinishing());
		shadowOf(home).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		settle(1500);
		return home;
	}

	static boolean hasModule(HomeScreen home, int module) {
		for (Item item : home.Menu)
			if (item.mModule == module)
				return true;
		return false;
	}

	@Test
	public void logInFromTheMenu() throws Exception {
		HomeScreen home = loggedIn("alice", "alice123");
		assertEquals("1001", AppSharedPref.getUserID());
		assertTrue("the menu has no profile entry", waitFor(() -> hasModule(home, 13), 10));
	}

	@Test
	public void wrongPasswordKeepsTheLoginScreen() throws Exception {
		HomeScreen home = startApp();
		clickMenu(home, 11);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		LoginActivity login = typeLogin(intent, "alice", "wrong");
		assertTrue(!login.isFinishing());
		assertEquals("Invalid user name or password.", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppSharedPref.getUserID());
	}
}
