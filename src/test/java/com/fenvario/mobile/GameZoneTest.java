package com.fenvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.GameZone.GameList;
import com.fenvario.mobile.GameZone.GameZoneHome;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.QRCodeReader.CaptureActivity;
import com.fenvario.mobile.VisionBarcodeReader.ScanBarcodeActivity;
import com.fenvario.mobile.utility.MainFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubcamera.FrameSource;

/** The game zone and smart scan, from the app's start. */
public class GameZoneTest extends AppTest {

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

	/** The records the stand-in holds in the procedure. */
	@SuppressWarnings("unchecked")
	List<Map<String, String>> stored(String proc) throws Exception {
		Object store = store();
		Method m = store.getClass().getDeclaredMethod("proc", String.class);
		m.setAccessible(true);
		Object pr = m.invoke(store, proc);
		if (pr == null)
			return new ArrayList<Map<String, String>>();
		Field rows = pr.getClass().getDeclaredField("rows");
		rows.setAccessible(true);
		synchronized (store) {
			return new ArrayList<Map<String, String>>((List<Map<String, String>>) rows.get(pr));
		}
	}

	/** Taps the view showing the text, or the first of its parents that takes taps. */
	static void tap(View root, String text) throws InterruptedException {
		View v = find(root, text);
		assertNotNull("nothing shows " + text + " in " + texts(root), v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		settle(300);
	}

	/** The texts of the row in the view that shows text. */
	static List<String> row(View v, String text) {
		return texts((View) find(v, text).getParent());
	}

	/** The rows of the first list in the view. */
	static int rows(View v) {
		if (v instanceof ListView && ((ListView) v).getAdapter() != null)
			return ((ListView) v).getAdapter().getCount() - ((ListView) v).getHeaderViewsCount() - ((ListView) v).getFooterViewsCount();
		if (v instanceof android.widget.GridView && ((android.widget.GridView) v).getAdapter() != null)
			return ((android.widget.GridView) v).getAdapter().getCount();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				int n = rows(((ViewGroup) v).getChildAt(i));
				if (n >= 0)
					return n;
			}
		return -1;
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the game home's tile and waits until the screen it opens shows the text. */
	static MainFragment openTile(GameZoneHome game, String tile, String shows) throws InterruptedException {
		tap(game.getView(), tile);
		assertTrue("the tile opened nothing", waitFor(() -> game.detail != null && game.detail.getView() != null, 10));
		MainFragment screen = game.detail;
		if (shows != null)
			assertTrue(texts(screen.getView()).toString(), waitFor(() -> find(screen.getView(), shows) != null, 20));
		return screen;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void rulesLeaderboardsAndMyBoard() throws Exception {
		HomeScreen home = startApp();
		GameZoneHome game = gameHome(home);
		openTile(game, "Rules", "Post a photo to the gallery");
		home.onBackPressed();
		settle(500);
		// Back from a tile goes to the game's home only: the app's exit isn't armed
		assertNull(ShadowToast.getTextOfLatestToast());
		// nobody has scored today: the Today board shows its message and none of Overall's rows
		MainFragment empty = openTile(game, "Leaderboard", "Carol Chen");
		tap(empty.getView(), "Today");
		assertTrue(waitFor(() -> find(empty.getView(), "No scores yet.") != null && rows(empty.getView()) == 0, 20));
		tap(empty.getView(), "Overall");
		assertTrue(waitFor(() -> find(empty.getView(), "No scores yet.") == null && rows(empty.getView()) == 4, 20));
		home.onBackPressed();
		settle(500);
		// alice's activities sum to 30 points, second to Carol's 35
		MainFragment mine = openTile(game, "Myboard", "Completed the summit quiz");
		assertEquals("2", myRank(mine));
		assertShown(mine.getView().findViewById(R.id.txtTotalPoint));
		assertEquals("30", ((TextView) mine.getView().findViewById(R.id.txtTotalPoint)).getText().toString());
		// a retweet earns her the tweet rule's 10 points today
		clickMenu(home, 6);
		settleCalls(500);
		OrganisationTest.clickRow(home, "Twitter");
		settleCalls(500);
		home.mf.detail.getView().findViewById(R.id.ivDashRetweet).performClick();
		settle(300);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
		settleCalls(500);
		clickMenu(home, 26);
		GameList list = (GameList) home.mf;
		assertTrue(waitFor(() -> list.detail instanceof GameZoneHome && list.detail.getView() != null, 30));
		GameZoneHome again = (GameZoneHome) list.detail;
		// the overall board is the default tab; today's lists only alice
		MainFragment board = openTile(again, "Leaderboard", "Carol Chen");
		assertTrue(waitFor(() -> rows(board.getView()) == 4, 20));
		assertEquals("[Alice Anders, 1, 40]", row(board.getView(), "Alice Anders").toString());
		tap(board.getView(), "Today");
		assertTrue(waitFor(() -> rows(board.getView()) == 1, 20));
		home.onBackPressed();
		settle(500);
		mine = openTile(again, "Myboard", "Share a tweet");
		assertEquals("1", myRank(mine));
	}

	/** My board left before its answer comes: the answer (no points yet) shows nothing over the game's home. */
	@Test
	public void myBoardLeftBeforeItsAnswer() throws Exception {
		HomeScreen home = startApp();
		clickMenu(home, 26);
		logIn(home, "dave", "dave123");
		GameList list = (GameList) home.mf;
		assertTrue(waitFor(() -> list.detail instanceof GameZoneHome && list.detail.getView() != null, 30));
		synchronized (store()) {
			openTile((GameZoneHome) list.detail, "Myboard", null);
			home.onBackPressed();
			settle(500);
		}
		settleCalls(1000);
		android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown == null || !shown.isShowing());
	}

	/** The rank My board shows after its label. */
	static String myRank(MainFragment board) {
		List<String> shown = texts(board.getView());
		return shown.get(shown.indexOf("My Rank") + 1);
	}

	@Test
	public void quizIsAnsweredAndScored() throws Exception {
		HomeScreen home = startApp();
		GameZoneHome game = gameHome(home);
		openTile(game, "Quiz", "Which booth is number 101?");
		View screen = home.getWindow().getDecorView();
		// Next without a choice is refused
		tap(screen, "Next");
		assertEquals("Please answer this question.", shownAlert());
		tap(screen, "Mockup Studio");
		// Back asks whether to quit the quiz; No stays on its question
		quitQuiz(home, DialogInterface.BUTTON_NEGATIVE);
		tap(screen, "Next");
		assertTrue(waitFor(() -> find(screen, "Where is the closing panel?") != null, 10));
		tap(screen, "Main Hall");
		tap(screen, "Submit");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("no review offered", waitFor(() -> find(screen, "Review answers") != null, 20));
		// the marks of the right answer only
		assertEquals("10", ((TextView) home.findViewById(R.id.txtPoint)).getText().toString());
		List<String> answers = new ArrayList<String>();
		for (Map<String, String> r : stored("SaveSurveyAns"))
			answers.add(r.get("QUESTION_ID") + "=" + r.get("ANSWER") + "/" + r.get("SURVEY_ID") + "/" + r.get("ID"));
		assertEquals("[31=312/3/1001, 32=322/3/1001]", answers.toString());
		// Yes returns to the game zone; the marks are alice's activity in the game; the quiz answered
		// is refused a second time
		quitQuiz(home, DialogInterface.BUTTON_POSITIVE);
		GameList list = (GameList) home.mf;
		assertTrue(waitFor(() -> list.detail != game && list.detail.getView() != null, 20));
		GameZoneHome again = (GameZoneHome) list.detail;
		MainFragment mine = openTile(again, "Myboard", "Complete the summit quiz");
		List<String> row = row(mine.getView(), "Complete the summit quiz");
		assertEquals("[Complete the summit quiz, 10]", row.subList(1, row.size()).toString());
		home.onBackPressed();
		settle(500);
		tap(again.getView(), "Quiz");
		assertTrue(waitFor(() -> "You have already answered this quiz.".equals(alert()), 20));
	}

	/** Back in a quiz asks whether to quit it; the button answers. */
	static void quitQuiz(HomeScreen home, int button) {
		home.onBackPressed();
		android.app.AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit the quiz?", String.valueOf(shadowOf(quit).getMessage()));
		quit.getButton(button).performClick();
	}

	static String shownAlert() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no alert", d);
		String message = String.valueOf(shadowOf(d).getMessage());
		d.dismiss();
		return message;
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	List<String> scans() throws Exception {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> r : stored("InsertScanInfoBulk"))
			out.add(r.get("MODULE") + ":" + r.get("QR_TEXT") + ":" + r.get("SCANNER_ID"));
		return out;
	}

	@Test
	public void gameQrCodesAreKeptOfflineUntilSync() throws Exception {
		HomeScreen home = startApp();
		GameZoneHome game = gameHome(home);
		MainFragment qr = openTile(game, "Scan QR code", null);
		View sync = qr.getView().findViewById(R.id.txtSync);
		EditText code = qr.getView().findViewById(R.id.etQrCode);
		// an empty code is refused
		qr.getView().findViewById(R.id.txtSave).performClick();
		assertEquals("Enter or scan a QR code.", shownAlert());
		setOnline(false);
		code.setText("BOOTH-101");
		qr.getView().findViewById(R.id.txtSave).performClick();
		settle(500);
		assertEquals(View.VISIBLE, sync.getVisibility());
		assertTrue(scans().isEmpty());
		setOnline(true);
		sync.performClick();
		assertTrue(waitFor(() -> sync.getVisibility() == View.GONE, 20));
		assertEquals("[GAME:BOOTH-101:1001]", scans().toString());
	}

	@Test
	public void gameQrCodeIsScannedWithTheCamera() throws Exception {
		HomeScreen home = startApp();
		GameZoneHome game = gameHome(home);
		// the scan rule of the game the menu shows is worth 12 now (the hall game's, first in the file, 15)
		for (Map<String, String> r : stored("GetGameRules"))
			if ("GAME".equals(r.get("ACTIVITY_TYPE")) && "G1".equals(r.get("GAME_ID")))
				r.put("POINTS", "12");
		MainFragment qr = openTile(game, "Scan QR code", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		qr.getView().findViewById(R.id.imgQRCode).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		assertNotNull("no scanner opened", scan);
		showQrCode("BOOTH-202");
		int[] code = new int[1];
		Intent result = runScanner(scan.intent, code);
		FrameSource.clear();
		shadowOf(home).receiveResult(scan.intent, code[0], result);
		assertTrue(scans().toString(), waitFor(() -> {
			try { return scans().contains("GAME:BOOTH-202:1001"); } catch (Exception e) { return false; }
		}, 20));
		assertTrue(waitFor(() -> "12".contentEquals(((TextView) home.findViewById(R.id.txtPoint)).getText()), 10));
		// alice's 30 points and the scan's 12 lead Carol's 35
		MainFragment board = openTile(game, "Leaderboard", "Carol Chen");
		assertEquals("[Alice Anders, 1, 42]", row(board.getView(), "Alice Anders").toString());
	}

	/** The app's start, a log in from the menu, the event from the menu, then its More dashboard's tile of the type. */
	HomeScreen eventModule(String user, String password, String type) throws Exception {
		HomeScreen home = startApp();
		clickMenu(home, 11);
		logIn(home, user, password);
		settle(1500);
		Field f = HomeScreen.class.getDeclaredField("mList");
		f.setAccessible(true);
		ListView list = (ListView) f.get(home);
		for (int i = 0; i < home.Menu.size(); i++)
			if (home.Menu.get(i).mModule == 30)
				list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
		View screen = home.getWindow().getDecorView();
		// the event's record comes first, then closing the drawer runs performMenuclick
		assertTrue(waitFor(() -> new com.fenvario.mobile.parser.NewEventInfoParser(home).GetCount() > 0, 20));
		settle(500);
		if (home.currentPos != 23)
			home.performMenuclick();
		assertTrue("the event did not open", waitFor(() -> home.currentPos == 23, 30));
		// the dashboard shows the tiles once the event's data is in; one not registered for the event sees its
		// information over it the first time an event opens (Constants.SHOW_EVENT_INFO_DEFAULT), and goes Back
		settleCalls(1500);
		if (home.mTabStacker.getCurrentTopFragment() instanceof com.fenvario.mobile.Events.EventInfoActivity) {
			home.onBackPressed();
			settle(500);
		}
		EventsTest.tile(home, type).performClick();
		settle(500);
		return home;
	}

	/** The screen on top of the event's current tab. */
	static MainFragment top(HomeScreen home) {
		return (MainFragment) home.mTabStacker.getCurrentTopFragment();
	}

	@Test
	public void smartScanSendsAnExhibitorsTypedBadgeWithAComment() throws Exception {
		HomeScreen home = eventModule("alice", "alice123", "SMART_SCAN");
		assertTrue(waitFor(() -> top(home) instanceof com.fenvario.mobile.SmartScan.QrCodeSS && top(home).getView() != null, 10));
		View scan = top(home).getView();
		((EditText) scan.findViewById(R.id.etQrCode)).setText("FAEM-1003");
		scan.findViewById(R.id.txtSave).performClick();
		settle(300);
		// an exhibitor is asked for a comment on the lead
		android.app.Dialog comment = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(comment.isShowing());
		((EditText) comment.findViewById(R.id.scanComment)).setText("Wants the price list.");
		comment.findViewById(R.id.ok).performClick();
		assertTrue(scans().toString(), waitFor(() -> {
			try {
				for (Map<String, String> r : stored("InsertScanInfoBulk"))
					if ("FAEM-1003".equals(r.get("QR_TEXT")) && "1001".equals(r.get("SCANNER_ID")))
						return "Wants the price list.".equals(r.get("UD_FIELD1"));
			} catch (Exception e) {
			}
			return false;
		}, 20));
	}

	@Test
	public void staffCheckInValidatesTheAttendee() throws Exception {
		HomeScreen home = eventModule("dave", "dave123", "SMART_SCAN");
		// staff choose the session check-in
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View screen = home.getWindow().getDecorView();
		assertTrue(waitFor(() -> find(screen, "Workshop check-in") != null, 20));
		tap(screen, "Workshop check-in");
		assertTrue(waitFor(() -> top(home) instanceof com.fenvario.mobile.SmartScan.QrCodeSS && top(home).getView() != null, 10));
		View scan = top(home).getView();
		((EditText) scan.findViewById(R.id.etQrCode)).setText("FAEM-1003");
		scan.findViewById(R.id.txtSave).performClick();
		// carol attends the event, but the workshop is not among her sessions: the staff may check her in anyway
		assertTrue(waitFor(() -> "This attendee is not registered for this session.".equals(alert()), 20));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> {
			try {
				for (Map<String, String> r : stored("InsertScanInfoBulk"))
					if ("FAEM-1003".equals(r.get("QR_TEXT")) && "S102".equals(r.get("SUB_CODE")) && "1004".equals(r.get("SCANNER_ID")))
						return true;
			} catch (Exception e) {
			}
			return false;
		}, 20));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void photoGalleryShowsAndUploadsPhotos() throws Exception {
		HomeScreen home = eventModule("alice", "alice123", "GALLERY");
		View screen = home.getWindow().getDecorView();
		assertTrue(waitFor(() -> top(home) instanceof com.fenvario.mobile.GameZone.PhotoGallery && top(home).getView() != null, 10));
		// the two photos of the event; the first opens with its caption and its place
		assertTrue(waitFor(() -> rows(top(home).getView()) == 2, 20));
		android.widget.GridView grid = LocatorTest.find(top(home).getView(), android.widget.GridView.class);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		settle(1000);
		assertShown(home.findViewById(R.id.txtCurrentPhoto));
		assertEquals("1 of 2", ((TextView) home.findViewById(R.id.txtCurrentPhoto)).getText().toString());
		assertShown(home.findViewById(R.id.txtCaption));
		assertTrue(texts(screen).toString(), texts(screen).contains("Workshop in room 201"));
		home.onBackPressed();
		settle(1000);
		int before = stored("PhotoGallery").size();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tap(home.findViewById(R.id.imgCapture));
		settle(300);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Camera
		ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertNotNull("no camera opened", camera);
		assertEquals(123, camera.requestCode);
		// the camera app writes its picture to the file the app named
		android.net.Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File file = com.fenvario.mobile.utility.FileProvider.getFileForUri(home, home.getPackageName() + ".provider", out);
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		picture.eraseColor(android.graphics.Color.BLUE);
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(file)) {
			picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(home).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
		assertTrue("no photo view", waitFor(() -> home.findViewById(R.id.etCaption) != null && home.findViewById(R.id.etCaption).isShown(), 10));
		((EditText) home.findViewById(R.id.etCaption)).setText("Our booth");
		home.findViewById(R.id.txtSubmit).performClick();
		assertTrue(waitFor(() -> {
			try {
				List<Map<String, String>> photos = stored("PhotoGallery");
				return photos.size() > before && "Our booth".equals(photos.get(photos.size() - 1).get("CAPTION"));
			} catch (Exception e) {
				return false;
			}
		}, 20));
	}

	@Test
	public void leadNotesAreSavedOnLeaving() throws Exception {
		HomeScreen home = eventModule("alice", "alice123", "SMART_SCAN");
		// an exhibitor's scanner offers the leads
		assertTrue(waitFor(() -> top(home) instanceof com.fenvario.mobile.SmartScan.QrCodeSS && top(home).getView() != null, 10));
		top(home).getView().findViewById(R.id.imgLeadRetrieval).performClick();
		View screen = home.getWindow().getDecorView();
		assertTrue(waitFor(() -> find(screen, "Carol Chen") != null, 20));
		tap(screen, "Carol Chen");
		assertTrue(waitFor(() -> top(home) instanceof com.fenvario.mobile.SmartScan.LeadRetrievalDetailActivity
				&& top(home).getView() != null && top(home).getView().findViewById(R.id.txtNote) != null, 20));
		settle(1000);
		((EditText) top(home).getView().findViewById(R.id.txtNote)).setText("Send the price list.");
		home.onBackPressed();
		assertTrue(waitFor(() -> {
			try {
				for (Map<String, String> r : stored("GetLeadScan"))
					if ("L1".equals(r.get("QR_ID")))
						return "Send the price list.".equals(r.get("NOTES"));
			} catch (Exception e) {
			}
			return false;
		}, 20));
	}
}
