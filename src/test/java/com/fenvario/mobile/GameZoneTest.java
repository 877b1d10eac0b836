package com.fenvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.GameZone.GameList;
import com.fenvario.mobile.GameZone.GameZoneHome;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.utility.Item;
import com.fenvario.mobile.utility.MainFragment;

import com.fenvario.mobile.QRCodeReader.CaptureActivity;
import com.fenvario.mobile.VisionBarcodeReader.ScanBarcodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubcamera.FrameSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Step 5: the game zone and smart scan, from the app's start. */
public class GameZoneTest extends AppTest {

	static boolean waitFor(BooleanSupplier done, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			settle(100);
		return done.getAsBoolean();
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		AppStartTest.visibleTexts(v, out);
		return out;
	}

	/** Taps the left menu's entry of the module. */
	static void clickMenu(HomeScreen home, int module) throws Exception {
		Field f = HomeScreen.class.getDeclaredField("mList");
		f.setAccessible(true);
		ListView list = (ListView) f.get(home);
		for (int i = 0; i < home.Menu.size(); i++)
			if (home.Menu.get(i).mModule == module) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
				settle(300);
				home.performMenuclick(); // what the drawer's slide callback runs
				settle(300);
				return;
			}
		throw new AssertionError("no menu entry of module " + module);
	}

	/** Answers the login screen the app opened for a result with the user's credentials. */
	static void logIn(HomeScreen home, String user, String password) throws InterruptedException {
		ShadowActivity.IntentForResult request = null;
		long end = System.currentTimeMillis() + 20000;
		while (request == null && System.currentTimeMillis() < end) {
			settle(100);
			request = shadowOf(home).getNextStartedActivityForResult();
		}
		assertNotNull("no login screen", request);
		assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		((EditText) login.findViewById(R.id.etUserId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLoginIn).performClick();
		assertTrue("login did not finish", waitFor(login::isFinishing, 20));
		shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** The app's start, the game zone from the menu, logged in as alice: the game's home. */
	GameZoneHome gameHome(HomeScreen home) throws Exception {
		clickMenu(home, 26);
		assertTrue(home.mf instanceof GameList);
		logIn(home, "alice", "alice123");
		GameList list = (GameList) home.mf;
		assertTrue("the game's home did not open", waitFor(() -> list.detail instanceof GameZoneHome
				&& list.detail.getView() != null, 30));
		return (GameZoneHome) list.detail;
	}

	@Test
	public void gameZoneOpensTheGameHome() throws Exception {
		HomeScreen home = startApp();
		GameZoneHome game = gameHome(home);
		assertEquals("G1", AppSharedPref.getString("GAME_ID", ""));
		List<String> shown = texts(game.getView());
		assertTrue(shown.toString(), shown.contains("Summit Quest"));
	}

	/** Shows the camera stand-in a QR code of the text, drawn by zxing into a grey NV21 frame. */
	static void showQrCode(String text) throws Exception {
		int w = 320, h = 240;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		byte[] nv21 = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 255);
		java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					nv21[(y + 20) * w + x + 60] = 0;
		FrameSource.setFrame(nv21, w, h);
	}

	/** Runs the scanner the intent opens until it finishes: its result code and its text. */
	static Intent runScanner(Intent intent, int[] resultCode) throws InterruptedException {
		Class<? extends CaptureActivity> scanner = intent.getComponent().getClassName().equals(ScanBarcodeActivity.class.getName())
				? ScanBarcodeActivity.class : CaptureActivity.class;
		ActivityController<? extends CaptureActivity> c = Robolectric.buildActivity(scanner, intent).setup();
		waitFor(c.get()::isFinishing, 10);
		assertTrue("the scanner did not finish", c.get().isFinishing());
		resultCode[0] = shadowOf(c.get()).getResultCode();
		Intent result = shadowOf(c.get()).getResultIntent();
		c.pause().stop().destroy();
		return result;
	}

	@Test
	public void scannersReadTheCameraOrFallBack() throws Exception {
		int[] code = new int[1];
		FrameSource.clear();
		// without the Play services vision detector, the vision scanner answers 404 at once
		runScanner(new Intent(RuntimeEnvironment.getApplication(), ScanBarcodeActivity.class), code);
		assertEquals(404, code[0]);
		// zxing's scanner decodes the frame the camera stand-in shows
		showQrCode("BOOTH-101");
		Intent result = runScanner(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class), code);
		FrameSource.clear();
		assertEquals(android.app.Activity.RESULT_OK, code[0]);
		assertEquals("BOOTH-101", result.getStringExtra("value"));
	}
}
