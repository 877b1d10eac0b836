/*
 * Runs WSRequest batches through WSResponce against an in-process HttpServer on a free loopback
 * port. The server records each request body and answers with XML naming the path it was called
 * on. Callbacks made by recorder append "name:ANSWER" to events, so the events list shows both the
 * order callbacks ran in and the answer each one saw. runBatch pumps the main looper until enough
 * events arrive. The status field lets a test make later calls fail. The last test checks the
 * CommonFunctions body builders and XML reading without any network call.
 */
package com.fenvario.mobile.InternetCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvario.mobile.utility.CommonFunctions;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * WSRequest and WSResponce against a local HTTP answer: a batch runs in order, each request's
 * callback gets its own answer, the batch callback runs last, a failed call falls back to the
 * cached copy; and the request bodies CommonFunctions builds.
 */
@RunWith(RobolectricTestRunner.class)
public class WSResponceTest {
	private HttpServer server;
	private String url;
	/**
	 * Read by the handler on every call, so changing it mid-test affects only later requests.
	 */
	private int status = 200;
	private final List<String> bodies = new ArrayList<String>();
	private final List<String> events = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the actual port is read back when building url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The handler runs on the server's thread, not the test thread, so appends to bodies
			// are synchronized.
			synchronized (bodies) {
				bodies.add(body);
			}
			// Echoes the request path. A call to /Org/GetData is answered with
			// <ROOT><ANSWER>/Org/GetData</ANSWER></ROOT>.
			byte[] answer = ("<ROOT><ANSWER>" + exchange.getRequestURI().getPath() + "</ANSWER></ROOT>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Org";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private RunnableResponce recorder(final String name) {
		return new RunnableResponce() {
			@Override
			public void run() {
				// Reads the callback's Response field. For the batch callback this yields an empty
				// ANSWER, as the expected "batch:" entry in the first test shows.
				events.add(name + ":" + CommonFunctions.GetFieldFromXML(Response, "ANSWER"));
			}
		};
	}

	/**
	 * Starts the batch, then every 20 ms idles the main looper so posted callbacks run. It gives
	 * up after 10 s without asserting; callers check events themselves.
	 */
	private void runBatch(WSResponce ws, int expected) throws InterruptedException {
		ws.StartInBackGround();
		long end = System.currentTimeMillis() + 10000;
		while (events.size() < expected && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private WSRequest jsonRequest(String endpoint, String cacheFile, String name, String body) {
		// An empty cache file name means no cached copy is used. The tests parse each recorded
		// body directly as JSON, which shows the "request body" parameter is sent as the whole
		// JSON payload.
		WSRequest req = new WSRequest(url + "/" + endpoint, cacheFile, recorder(name), WSResponce.METHOD_POST);
		req.AddParameters("request body", body);
		req.SetUploadJsonResponce(true);
		return req;
	}

	@Test
	public void aBatchRunsInOrderAndItsCallbackRunsLast() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		WSResponce ws = new WSResponce(c);
		ws.AddRequest(jsonRequest("GetData", "", "first", CommonFunctions.getRequestBody("GetMainMenu", "MENU_VISIBILITY=1", "")));
		ws.AddRequest(jsonRequest("InsertUpdateRecord", "", "second",
				CommonFunctions.getRequestBody("ConnectReqSend", "", "", CommonFunctions.getSendContactReqParam("1", "2", "M1", "S"))));
		ws.SetRunnableResponce(recorder("batch"));
		runBatch(ws, 3);

		// Each callback saw its own path, in the order the requests were added, and the batch
		// callback came last.
		assertEquals("[first:/Org/GetData, second:/Org/InsertUpdateRecord, batch:]", events.toString());
		JSONObject read = new JSONObject(bodies.get(0));
		assertEquals("GetMainMenu", read.getString("ProcedureName"));
		assertEquals("MENU_VISIBILITY=1", read.getString("SearchText"));
		JSONObject write = new JSONObject(bodies.get(1));
		// The write request's Data field holds the XML built by getSendContactReqParam, one
		// element per argument in order.
		assertEquals("<SENDER_ID>1</SENDER_ID><RECEIVER_ID>2</RECEIVER_ID><MEETING_CODE>M1</MEETING_CODE><STATUS>S</STATUS>",
				write.getString("Data"));
	}

	@Test
	public void aFailedCallFallsBackToTheCachedCopy() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		WSResponce ws = new WSResponce(c);
		// The successful call stores its answer under MenuCache.
		ws.AddRequest(jsonRequest("GetData", "MenuCache", "fresh", CommonFunctions.getRequestBody("GetMainMenu", "", "")));
		runBatch(ws, 1);

		// From here on the server answers 500. The second request names a different endpoint, so
		// an answer mentioning /Org/GetData can only come from the cached copy.
		status = 500;
		ws = new WSResponce(c);
		ws.AddRequest(jsonRequest("GetOther", "MenuCache", "failed", CommonFunctions.getRequestBody("GetMainMenu", "", "")));
		runBatch(ws, 2);
		// the second call got no answer: its callback reads the copy the first one cached
		assertEquals("[fresh:/Org/GetData, failed:/Org/GetData]", events.toString());
	}

	@Test
	public void requestBodiesCarryPagingAndEscapeTheirValues() throws Exception {
		// The five-argument form adds page index and page size. The search text, with its % and ||
		// characters, is passed through unchanged.
		JSONObject paged = new JSONObject(CommonFunctions.getRequestBody("GetJobBoard", "TITLE=%x||SUMMARY=%x", "", "2", "20"));
		assertEquals("2", paged.getString("PageIndex"));
		assertEquals("20", paged.getString("PageSize"));
		assertEquals("TITLE=%x||SUMMARY=%x", paged.getString("SearchText"));

		String login = CommonFunctions.getLoginParam("", "alice", "a<b&c");
		// The login XML escapes < and & in values. GetFieldFromXML reverses the escaping, and it
		// returns an empty string for an absent tag.
		assertEquals("<ID></ID><USER_ID>alice</USER_ID><PASSWORD>a&lt;b&amp;c</PASSWORD>", login);
		// what the service reads back from the escaped value
		assertEquals("a<b&c", CommonFunctions.GetFieldFromXML(login, "PASSWORD"));
		assertEquals("", CommonFunctions.GetFieldFromXML(login, "MISSING"));

		// The two-argument form builds a module request, with the module name and the given
		// parameters.
		JSONObject module = new JSONObject(CommonFunctions.getRequestBody("HOME", CommonFunctions.getTwitterFeedParam("maker")));
		assertEquals("HOME", module.getString("Module"));
		assertTrue(module.getString("Parameters").contains("maker"));
	}
}
