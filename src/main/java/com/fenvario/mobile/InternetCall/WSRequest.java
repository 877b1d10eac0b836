/*
 * Sends one HTTP request to a web service and returns the reply as text. The request can be a GET
 * with a query string, a SOAP 1.1 POST or a JSON POST. A caller builds the object, sets
 * parameters, headers, files and modes through the setters, then calls excuteRequest, which reads
 * all of that state. The body is either read as text, cleaned of SOAP wrapping and cached to a
 * file, or streamed into a MainDB. When no body arrives, the cached file is read instead.
 * RunnableResponce receives a success flag and the response headers.
 */
package com.fenvario.mobile.InternetCall;

import android.content.Context;
import android.util.Log;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.ProgressFilterInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WSRequest {

	private static final String TAG = WSRequest.class.getSimpleName();

	/**
	 * Any value other than WSResponce.METHOD_GET is overwritten with WSResponce.METHOD_SOAP when
	 * excuteRequest starts.
	 */
	private String methodType;
	private String URL;
	/**
	 * Static, so one width applies to every request; it is passed to CommonFunctions.GetFileBase64
	 * for each attached file.
	 */
	public static int FileWidth = 300;
	public static int Index = 0;
	/**
	 * ParmsID and ParamValues are parallel lists: getQuery and getSOAPQuery loop over
	 * ParmsID.size() and read ParamValues at the same index, so the values list must be at least
	 * as long.
	 */
	private List<String> ParmsID = new ArrayList<String>();
	private List<String> ParamValues = new ArrayList<String>();
	/**
	 * FileTag and file are parallel arrays; a pair is sent only when the tag has a value and the
	 * file exists.
	 */
	private String[] FileTag;
	private File[] file;
	public File SaveFile;
	/**
	 * Parallel to HeaderValues; a null value is sent as an empty string.
	 */
	private String[] HeaderID;
	private String[] HeaderValues;
	/**
	 * When true, the body is the first entry of ParamValues sent verbatim as application/json, so
	 * ParamValues must hold at least one entry.
	 */
	protected boolean UploadJsonResponce = false;
	protected boolean NeedStringResponce = true;
	protected boolean readResponse = false;
	/**
	 * Only this exact status code opens the body stream; any other code leaves Response null,
	 * which leads to the cache-file fallback.
	 */
	protected int SuccessStatuscode = 200;
	public String Loadingmessage = "";
	/**
	 * When set, a successful text response is saved to this cache file and read back when no body
	 * is received.
	 */
	protected String FileName;
	MainDB databaseObj = null;
	protected RunnableResponce performResponce;
	private String NameSpace = "http://webservice.example/";
	/**
	 * Each entry is passed to replaceAll and so is treated as a regular expression; stripping them
	 * leaves the method's result elements without the envelope and namespace attributes.
	 */
	private String[] RemoveString = { "<soap:Body>", "</soap:Body>",
			"</soap:Envelope>", " xmlns=\"http://webservice.example/\"",
			" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",
			" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"",

			" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"",
			" xsi:nil=\"true\"", "<soap:Envelope>" };
	/**
	 * Read progress from 0 to 100; a value above 0 after reading is what signals success to
	 * performResponce.
	 */
	public int Percentage = 0;

	/**
	 * Switches to database mode by turning text responses off; calling SetNeedStringResponce(true)
	 * afterwards gives text mode with the raw text also handed to the database.
	 */
	public void SetdatabaseObj(MainDB databaseObj) {

		this.databaseObj = databaseObj;
		NeedStringResponce = false;
	}

	public void SetLoadingMessage(String Loadingmessage) {

		this.Loadingmessage = Loadingmessage;
	}

	public void SetNeedStringResponce(boolean NeedStringResponce) {

		this.NeedStringResponce = NeedStringResponce;
	}

	public void SetReadResponse(boolean readResponse) {

		this.readResponse = readResponse;
	}

	/**
	 * Each list is replaced by a copy only when its argument is non-null, so a null array keeps
	 * the earlier list.
	 */
	public void SetParameters(String[] ParmsID, String[] ParamValues) {

		if (ParmsID != null)
			this.ParmsID = new ArrayList<String>(Arrays.asList(ParmsID));
		if (ParamValues != null)
			this.ParamValues = new ArrayList<String>(
					Arrays.asList(ParamValues));
	}

	/**
	 * Appends to both lists together so their indexes stay aligned.
	 */
	public void AddParameters(String ParmsID, String ParamValue) {

		this.ParmsID.add(ParmsID);
		this.ParamValues.add(ParamValue);
	}

	public void AttachFiles(String[] FileTag, File[] file) {

		this.FileTag = FileTag;
		this.file = file;
	}

	public void SetHeaders(String[] HeaderID, String[] HeaderValues) {

		this.HeaderID = HeaderID;
		this.HeaderValues = HeaderValues;
	}

	public void SetUploadJsonResponce(boolean UploadJsonResponce) {

		this.UploadJsonResponce = UploadJsonResponce;
	}

	public void SetSuccessStatuscode(int Statuscode) {

		this.SuccessStatuscode = Statuscode;
	}

	/**
	 * Uses setRequestProperty, which replaces any existing value, whereas excuteRequest adds
	 * headers with addRequestProperty.
	 */
	public void SetHeaders(HttpURLConnection conn) {

		if (HeaderID != null)
			for (int i = 0; i < HeaderID.length; i++) {
				conn.setRequestProperty(HeaderID[i], HeaderValues[i] == null ? "" : HeaderValues[i]);
			}
	}

	/**
	 * Builds a form-urlencoded string, e.g. ids ["a","b"] with values ["1 2","x&y"] give
	 * "a=1+2&b=x%26y". File contents are appended as returned by GetFileBase64, without going
	 * through URLEncoder.
	 */
	private String getQuery() {
		StringBuilder result = new StringBuilder();
		try {
			if (ParmsID != null)
				for (int i = 0; i < ParmsID.size(); i++) {
					if (result.length() > 0)
						result.append("&");

					result.append(URLEncoder.encode(ParmsID.get(i), "utf-8"));
					result.append("=");
					result.append(URLEncoder
							.encode(ParamValues.get(i), "utf-8"));
				}

			if (FileTag != null)
				for (int i = 0; i < FileTag.length; i++) {
					if (CommonFunctions.HasValue(FileTag[i])
							&& file[i] != null && file[i].exists()) {
						if (result.length() > 0)
							result.append("&");

						result.append(URLEncoder.encode(FileTag[i],
								"utf-8"));
						result.append("=");
						result.append(CommonFunctions.GetFileBase64(file[i],
								FileWidth));
					}
				}
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		return result.toString();
	}

	/**
	 * The last path segment of URL is used as the SOAP method name.
	 */
	public WSRequest(String URL, String FileName,
			RunnableResponce performResponce, String methodType) {

		this.methodType = methodType;
		this.performResponce = performResponce;
		this.URL = URL;
		this.FileName = FileName;
	}

	/**
	 * Does blocking network I/O on the calling thread. Every exception is caught, so the result is
	 * the body text, the cached text or "".
	 */
	public String excuteRequest(Context c) {
		String StringResponse = "";
		HttpURLConnection connection = null;
		InputStream Response = null;
		try {
			// Milliseconds: 30 s to connect, 200 s between reads.
			int timeoutConnection = 30000;
			int timeoutRead = 200000;

			if (!methodType.equalsIgnoreCase(WSResponce.METHOD_GET))
				methodType = WSResponce.METHOD_SOAP;

			URL url = null;

			// SOAP methods outside this list are posted to the service root;
			// the method name is sent in the SOAPAction header
			if (methodType.equalsIgnoreCase(WSResponce.METHOD_SOAP)
					&& !URL.contains("GetData")
					&& !URL.contains("GetHLData")
					&& !URL.contains("GetDataConnect")
					&& !URL.contains("GetDataForum")
					&& !URL.contains("GetLatLong")
					&& !URL.contains("GetAddressFromLatLong")
					&& !URL.contains("LoginGetProfile")
					&& !URL.contains("TwitterTimelineFeeds")
					&& !URL.contains("TwitterNameFeeds")
					&& !URL.contains("AppVersionInfo")
					&& !URL.contains("InsertUpdateRecord")
					&& !URL.contains("InsertUpdateConnect")
					&& !URL.contains("InsertUpdateForum")
					&& !URL.contains("EditUserProfile")
					&& !URL.contains("UploadPhoto")
					&& !URL.contains("GetOrgInfo")
					&& !URL.contains("GetAAAEJobBoard")
					&& !URL.contains("GetJobBoard")) {
				url = new URL(CommonFunctions.HasValue(URL)
						&& URL.contains("/") ? URL.substring(0,
						URL.lastIndexOf("/")) : "");
			} else {
				url = new URL(URL);
			}

			String urlParameters = "";
			if (methodType.equalsIgnoreCase(WSResponce.METHOD_GET)) {
				String query = getQuery();
				// Keeps any existing query, e.g. "…/GetData?x=1" plus "a=1" gives
				// "…/GetData?x=1&a=1".
				if (CommonFunctions.HasValue(query))
					url = new URL(URL + (URL.contains("?") ? "&" : "?") + query);
			}

			log(URL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(timeoutRead);
			connection.setConnectTimeout(timeoutConnection);

			if (methodType.equalsIgnoreCase(WSResponce.METHOD_SOAP)) {

				// The text after the last "/" names the SOAPAction and the body's method element.
				String METHOD_NAME = URL.substring(URL.lastIndexOf("/") + 1);

				connection.setRequestMethod("POST");
				if (UploadJsonResponce) {
					connection.setRequestProperty("Content-Type",
							"application/json");
					urlParameters = ParamValues.get(0);
				} else {
					connection.setRequestProperty("Content-Type",
							"text/xml; charset=utf-8");
					connection.setRequestProperty("SOAPAction", NameSpace
							+ METHOD_NAME);

					urlParameters = getSOAPQuery(METHOD_NAME);
				}

			} else {

				if (methodType.equalsIgnoreCase(WSResponce.METHOD_GET)) {
					connection.setRequestMethod("GET");
					connection.setRequestProperty("User-agent", "mozilla");
				} else {
					connection.setRequestMethod("POST");
				}

				urlParameters = getQuery();
				if (UploadJsonResponce) {
					connection.setRequestProperty("Content-Type",
							"application/json");
					// The JSON body discards the query built just above and ignores the parameter
					// ids.
					urlParameters = ParamValues.get(0);
				} else
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
			}

			// Headers go on the HTTP request in every mode; in SOAP mode getSOAPQuery has also
			// placed them inside soap:Header.
			if (HeaderID != null)
				for (int i = 0; i < HeaderID.length; i++) {
					connection.addRequestProperty(HeaderID[i],
							HeaderValues[i] == null ? "" : HeaderValues[i]);
				}

			connection.setUseCaches(false);

			if (CommonFunctions.HasValue(urlParameters))
				connection.setDoInput(true);

			// Only non-GET requests write a body.
			if (!methodType.equalsIgnoreCase(WSResponce.METHOD_GET)) {
				connection.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						connection.getOutputStream());
				wr.write(urlParameters);
				wr.close();
			}

			// Reading the status code is what sends the request and waits for the reply.
			int sCode = connection.getResponseCode();
			long contentLength = 0;

			AndroidLog.appendLog(TAG, "URL: " + url);
			AndroidLog.appendLog(TAG, "Param:" + urlParameters);
			AndroidLog.appendLog(TAG, "Response Code: " + sCode);

			if (sCode == SuccessStatuscode) {
				Response = connection.getInputStream();
				contentLength = connection.getContentLength();
			}

			if (Response != null) {

				if (!NeedStringResponce) {
					if (databaseObj != null) {
						// Copying the stream into bytes once lets two separate
						// ByteArrayInputStreams feed both readResponse and the database.
						if (readResponse) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] buf = new byte[1024];
							int n = 0;
							while ((n = Response.read(buf)) >= 0)
								baos.write(buf, 0, n);
							byte[] content = baos.toByteArray();

							StringResponse = readResponse(
									new ByteArrayInputStream(content),
									contentLength);

							databaseObj.SetResponse(new ProgressFilterInputStream(
									new ByteArrayInputStream(content),
									contentLength));
						} else {
							databaseObj.SetResponse(new ProgressFilterInputStream(
									Response, contentLength));
						}

						// Deleting must come before the insert, or the freshly inserted rows would
						// be removed.
						if (databaseObj.DeleteAllBeforeInsert)
							databaseObj.DeleteAll();
						databaseObj.InsertRecodsFromResponce();

						// Success here depends on the database's own progress value, not on
						// Percentage.
						if (performResponce != null
								&& databaseObj.xmlResponse != null
								&& databaseObj.xmlResponse.Percentage > 0)
							performResponce.SetSuccess(true);
					}

				} else {
					StringBuilder response = new StringBuilder();
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(Response));
					String line;
					long total = 0;
					while ((line = rd.readLine()) != null) {
						total += line.getBytes().length;
						// E.g. 500 of 2000 bytes gives 100*500/2000 = 25. An unknown length (-1)
						// makes the value negative, and Math.max clamps it to 0. Line terminators
						// are not counted, so the value is set to 100 after the loop.
						Percentage = (int) Math.max(100 * total
								/ contentLength, 0);
						response.append(line);
						// Lines are rejoined with '\r' whatever terminators the server used.
						response.append('\r');
					}

					rd.close();

					Percentage = 100;
					StringResponse = response.toString();

					if (RemoveString != null)
						for (String s : RemoveString) {
							StringResponse = StringResponse
									.replaceAll(s, "");
						}

					// The cached copy is the cleaned text, so the fallback read returns the same
					// form.
					if (CommonFunctions.HasValue(FileName))
						CommonFunctions.SaveMessageToFile(
								CommonFunctions.GetCatcheFilePath(FileName, c),
								StringResponse);

					AndroidLog.appendLog(TAG, "Response: " + StringResponse);

					if (databaseObj != null) {
						// The database receives the text before the RemoveString cleanup.
						databaseObj.SetResponse(response.toString());

					}

					if (performResponce != null && Percentage > 0)
						performResponce.SetSuccess(true);
				}
			}

			if (performResponce != null) {
				// Headers are passed on for any status code the server returned.
				performResponce.headers = connection.getHeaderFields();
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		// The cache is read only when no body stream was opened, either from a non-matching status
		// or an exception before the read.
		if (Response == null && CommonFunctions.HasValue(FileName))
			StringResponse = CommonFunctions.ReadMessageFromFile(
					CommonFunctions.GetCatcheFilePath(FileName, c));

		// close is called at the end of every run, including failed ones.
		if (databaseObj != null)
			databaseObj.close();
		return StringResponse;
	}

	/**
	 * Repeats the text-reading steps of excuteRequest without caching and updates the same
	 * Percentage field. Any exception yields "".
	 */
	private String readResponse(InputStream Response, long length) {
		try {
			StringBuilder response = new StringBuilder();

			BufferedReader rd = new BufferedReader(new InputStreamReader(
					Response));
			String line;
			long total = 0;
			while ((line = rd.readLine()) != null) {
				total += line.getBytes().length;
				Percentage = (int) Math.max(100 * total / length, 0);
				response.append(line);
				response.append('\r');
			}

			rd.close();

			Percentage = 100;

			String StringResponse = response.toString();

			if (RemoveString != null)
				for (String s : RemoveString) {
					StringResponse = StringResponse.replaceAll(s, "");
				}

			return StringResponse;
		} catch (Exception e) {

			AndroidLog.e(TAG, "" + e.getMessage());
			return "";
		}
	}

	String enCodeSOAPReq(String S) {

		// "&" must be escaped first, or the entities added by the later replacements would be
		// escaped again. Example: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		S = S.replace("&", "&amp;");
		S = S.replace("'", "&apos;");
		S = S.replace("<", "&lt;");
		S = S.replace(">", "&gt;");
		S = S.replace("\"", "&quot;");

		return S;
	}

	/**
	 * Builds a SOAP 1.1 envelope, e.g. method "Foo" with id "a" and value "1<2" gives <Foo
	 * xmlns="NameSpace"><a>1&lt;2</a></Foo>. Values are escaped by enCodeSOAPReq, while element
	 * names and Base64 file contents are inserted as they are.
	 */
	String getSOAPQuery(String METHOD_NAME) {
		String SOAPRequestXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		SOAPRequestXML += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";

		// Headers are wrapped in a WebserviceHeader element under NameSpace, one child element per
		// header id.
		if (HeaderID != null && HeaderID.length > 0) {
			SOAPRequestXML += "<soap:Header>";

			SOAPRequestXML += "<WebserviceHeader xmlns=\"" + NameSpace + "\">";
			for (int i = 0; i < HeaderID.length; i++) {
				SOAPRequestXML += "<" + HeaderID[i] + ">";
				SOAPRequestXML += (HeaderValues[i] == null ? "" : enCodeSOAPReq(HeaderValues[i]));
				SOAPRequestXML += "</" + HeaderID[i] + ">";
			}

			SOAPRequestXML += "</WebserviceHeader>";
			SOAPRequestXML += "</soap:Header>";
		}

		SOAPRequestXML += "<soap:Body>";
		SOAPRequestXML += "<" + METHOD_NAME + " xmlns=\"" + NameSpace + "\">";
		if (ParmsID != null)
			for (int i = 0; i < ParmsID.size(); i++) {
				SOAPRequestXML += "<" + ParmsID.get(i) + ">";
				SOAPRequestXML += (ParamValues.get(i) == null ? "" : 
					enCodeSOAPReq(ParamValues.get(i)));
				SOAPRequestXML += "</" + ParmsID.get(i) + ">";
			}

		if (FileTag != null)
			for (int i = 0; i < FileTag.length; i++) {
				if (CommonFunctions.HasValue(FileTag[i])
						&& file[i] != null && file[i].exists()) {
					SOAPRequestXML += "<" + FileTag[i] + ">";
					SOAPRequestXML += CommonFunctions.GetFileBase64(file[i],
							FileWidth);
					SOAPRequestXML += "</" + FileTag[i] + ">";

				} 

			}

		SOAPRequestXML += "</" + METHOD_NAME + ">";
		SOAPRequestXML += "</soap:Body>";

		SOAPRequestXML += "</soap:Envelope>";

		return SOAPRequestXML;
	}

	public void log(String msg) {
		// Writes to Logcat under the tag "test".
		Log.d("test", msg);
	}
}
