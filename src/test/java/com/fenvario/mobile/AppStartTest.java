package com.fenvario.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubservice.StubWebService;

/**
 * The app's start, as the README's start command runs it: the launcher against the stand-in web
 * service, through the splash's organisation download to HomeScreen; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private StubWebService service;

	@Before
	public void startService() {
		service = StubWebService.start(0);
		Constants.WsMainURL = service.masterUrl();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Idles the main looper while the service calls run on their own thread, until the splash hands on. */
	static Intent waitForNextActivity(android.app.Activity activity, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		return null;
	}

	static void visibleTexts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				visibleTexts(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void startReachesHomeScreenWithTheServedMenu() throws Exception {
		ActivityController<MemberSuiteActivity> splash = Robolectric.buildActivity(MemberSuiteActivity.class).setup();
		// the splash waits 3 s, loads the organisation, then asks for storage: the user grants it
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Intent home = null;
		long end = System.currentTimeMillis() + 60000;
		while (home == null && System.currentTimeMillis() < end) {
			home = waitForNextActivity(splash.get(), 1);
			if (home == null && shadowOf(splash.get()).getLastRequestedPermission() != null) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				splash.get().onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						new int[]{PackageManager.PERMISSION_GRANTED});
			}
		}
		assertNotNull("the splash opened no screen", home);
		assertTrue(home.getComponent().getClassName().endsWith("HomeScreen"));

		HomeScreen screen = Robolectric.buildActivity(HomeScreen.class, home).setup().get();
		waitForNextActivity(screen, 3);
		List<String> menu = new ArrayList<String>();
		for (Item item : screen.Menu)
			menu.add(item.mTitle);
		List<String> texts = new ArrayList<String>();
		visibleTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("HomeScreen menu: " + menu);
		System.out.println("HomeScreen shows: " + texts);
		assertFalse(menu.isEmpty());
		// "News Feed" is the NEWS entry of the stand-in's GetMainMenu (stubs/server/association.xml)
		assertTrue(menu.toString(), menu.contains("News Feed"));
	}
}
