package com.fenvario.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.CustomSQLiteDatabase;
import com.fenvario.mobile.utility.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubservice.StubWebService;

/**
 * Runs the app as it starts, against the stand-in web service: the launcher, the splash's
 * organisation download, then HomeScreen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubWebService service;
	private static Set<Thread> threadsBefore;

	@Before
	public void startService() {
		threadsBefore = Thread.getAllStackTraces().keySet();
		// a fresh install: the app keeps its context and service URL in static fields, which
		// outlive a test in the same JVM
		if (MainDB.context != null)
			MainDB.context.deleteDatabase(CustomSQLiteDatabase.DATABASE_NAME);
		RuntimeEnvironment.getApplication().deleteDatabase(CustomSQLiteDatabase.DATABASE_NAME);
		MainDB.context = RuntimeEnvironment.getApplication();
		Constants.WSUrl = "";
		service = StubWebService.start(0);
		Constants.WsMainURL = service.masterUrl();
	}

	/**
	 * Waits for the service calls the test started (WSResponce's threads) before the next test,
	 * whose application they would otherwise write into.
	 */
	@After
	public void stopService() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!threadsBefore.contains(t) && t.getName().startsWith("Thread-"))
				t.join(Math.max(1, end - System.currentTimeMillis()));
		service.stop();
	}

	/**
	 * Lets the main looper run for ms of clock time, one frame at a time, so that animations
	 * (which read the clock) come to an end; the service calls run meanwhile on their own threads.
	 */
	protected static void settle(long ms) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		while (SystemClock.uptimeMillis() < end) {
			for (int n = 0; n < 200 && !looper.isIdle(); n++)
				looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// while service calls run, a frame takes a quarter of its time for real, so that they
			// can answer within the settled time on a fast machine too
			Thread.sleep(callsRunning() ? 4 : 1);
		}
	}

	/** The stand-in's store: while a test holds its lock, the service answers no call that reads it. */
	protected Object store() throws Exception {
		java.lang.reflect.Field f = StubWebService.class.getDeclaredField("store");
		f.setAccessible(true);
		return f.get(service);
	}

	/** Settles until the activity starts another one, for at most seconds of real time. */
	protected static Intent nextStarted(Activity activity, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			settle(100);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
		}
		return null;
	}

	/** Signs in through the login screen, as the menu's login entry opens it. */
	protected static void login(String user, String password) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		assertTrue("login failed", waitFor(() -> login.isFinishing(), 20));
	}

	/** Settles until done holds, for at most seconds of real time; whether it holds. */
	protected static boolean waitFor(BooleanSupplier done, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			settle(100);
		return done.getAsBoolean();
	}

	/** Whether a service call the test started (a WSResponce thread) is still running. */
	protected static boolean callsRunning() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null)
			root = root.getParent();
		Thread[] threads = new Thread[root.activeCount() + 16];
		int count = root.enumerate(threads);
		for (int i = 0; i < count; i++)
			if (threads[i].getName().startsWith("Thread-") && !threadsBefore.contains(threads[i]))
				return true;
		return false;
	}

	/**
	 * Settles for ms, then until the service calls in flight have ended (20 seconds at most), then
	 * lets their answers draw: what follows does not depend on the machine's speed.
	 */
	protected static void settleCalls(long ms) throws InterruptedException {
		settle(ms);
		waitFor(() -> !callsRunning(), 20);
		settle(300);
	}

	/** Settles until done holds, for at most 40 seconds, and fails if it never does. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		assertTrue("waited in vain", waitFor(done, 40));
	}

	/** The latest alert's message, or null when none was shown. */
	protected static String alert() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		return a == null ? null : String.valueOf(shadowOf(a).getMessage());
	}

	/** Fails when the view, or a parent, is hidden or has no width or height: a user cannot see it. */
	protected static void assertShown(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			assertTrue("cannot see " + v + ": " + p + " is " + p.getWidth() + "x" + p.getHeight(),
					p.getVisibility() == View.VISIBLE && p.getWidth() > 0 && p.getHeight() > 0);
	}

	/** Clicks the view as a user taps it: it fails when the view cannot be seen (assertShown). */
	protected static void tap(View v) {
		assertShown(v);
		v.performClick();
	}

	/** The left menu's entry of the module. */
	protected static Item menu(HomeScreen screen, int module) {
		for (Item item : screen.Menu)
			if (item.mModule == module)
				return item;
		throw new AssertionError("no menu item for module " + module);
	}

	/** The texts the view shows (none for no view). */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v != null)
			AppStartTest.visibleTexts(v, out);
		return out;
	}

	/** The launcher to HomeScreen; the user grants the storage permission the splash asks for. */
	protected HomeScreen startApp() throws InterruptedException {
		ActivityController<MemberSuiteActivity> splash = Robolectric.buildActivity(MemberSuiteActivity.class).setup();
		Intent home = null;
		long end = System.currentTimeMillis() + 60000;
		while (home == null && System.currentTimeMillis() < end) {
			Intent next = nextStarted(splash.get(), 1);
			if (next != null && next.getComponent() != null)
				home = next;
			else if (next != null) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				splash.get().onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						new int[]{PackageManager.PERMISSION_GRANTED});
			}
		}
		assertNotNull("the splash opened no screen", home);
		HomeScreen screen = Robolectric.buildActivity(HomeScreen.class, home).setup().get();
		settle(1000);
		return screen;
	}
}
