package com.fenvario.mobile.InternetCall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.CommonFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A queue of web service requests run one after another on a background thread. Each request's
 * response is handed to its own RunnableResponce on the UI thread as soon as it is done, and the
 * batch callback runs once after the last one. Start and StartInBackGround return at once.
 */
public class WSResponce {

	private static final String TAG = WSResponce.class.getSimpleName();

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_SOAP = "SOAP";

	private Context context;
	private List<WSRequest> requests = new ArrayList<WSRequest>();
	private List<String> downloadFiles = new ArrayList<String>();
	private RunnableResponce runnableResponce;
	private String loadingMessage = "";
	private boolean showProgressDialog = true;
	private boolean showCircleProgressBar = false;
	private boolean showNetNotavalableMessage = false;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler(Looper.getMainLooper());

	public WSResponce(Context context) {
		this.context = context;
	}

	/**
	 * Queues one request with these parameters. names and values may be null.
	 */
	public WSResponce(String url, String cacheFile, String[] names, String[] values,
			RunnableResponce performResponce, String method, Context context) {
		this.context = context;
		WSRequest req = new WSRequest(url, cacheFile, performResponce, method);
		req.SetParameters(names, values);
		AddRequest(req);
	}

	/**
	 * Attaches the database to the queued request(s), see WSRequest.SetdatabaseObj.
	 */
	public WSResponce SetdatabaseObj(MainDB databaseObj) {
		for (WSRequest req : requests)
			req.SetdatabaseObj(databaseObj);
		return this;
	}

	public WSResponce SetNeedStringResponce(boolean NeedStringResponce) {
		for (WSRequest req : requests)
			req.SetNeedStringResponce(NeedStringResponce);
		return this;
	}

	public void AddRequest(WSRequest req) {
		requests.add(req);
	}

	public int GetReqCount() {
		return requests.size();
	}

	/**
	 * Runs once on the UI thread after the whole batch (or after StartDownloadFiles).
	 */
	public void SetRunnableResponce(RunnableResponce runnableResponce) {
		this.runnableResponce = runnableResponce;
	}

	public void SetLoadingMessage(String loadingMessage) {
		this.loadingMessage = loadingMessage;
	}

	/**
	 * Whether Start shows the progress dialog. Default true.
	 */
	public void showProgressDialog(boolean show) {
		this.showProgressDialog = show;
	}

	/**
	 * true: Start's dialog shows a spinning circle; false (default): a bar advancing per finished
	 * request.
	 */
	public void showCircleProgressBar(boolean show) {
		this.showCircleProgressBar = show;
	}

	/**
	 * true: with no network nothing is sent and the "internetUnavailable" message is shown,
	 * instead of the requests falling back to their cached responses.
	 */
	public void SetShowNetNotavalableMessage(boolean show) {
		this.showNetNotavalableMessage = show;
	}

	public void AddDownloadFile(String url) {
		downloadFiles.add(url);
	}

	/**
	 * Runs the queue behind a progress dialog showing the loading message.
	 */
	public void Start() {
		if (isNetMissing())
			return;
		if (showProgressDialog)
			showDialog();
		RunQueue();
	}

	/**
	 * Runs the queue without any dialog.
	 */
	public void StartInBackGround() {
		if (isNetMissing())
			return;
		RunQueue();
	}

	/**
	 * Downloads each added file into the cache file named by its last path segment, then runs the
	 * batch callback, whose success flag tells whether every file was saved.
	 */
	public void StartDownloadFiles() {
		final List<String> files = new ArrayList<String>(downloadFiles);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = true;
				for (String url : files) {
					if (!DownloadFile(url))
						success = false;
				}
				final boolean allSaved = success;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (runnableResponce != null) {
							runnableResponce.SetSuccess(allSaved);
							runnableResponce.run();
						}
					}
				});
			}
		}).start();
	}

	private void RunQueue() {
		final List<WSRequest> queue = new ArrayList<WSRequest>(requests);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < queue.size(); i++) {
					final WSRequest req = queue.get(i);
					String result = "";
					try {
						result = req.excuteRequest(context);
					} catch (Exception e) {
						AndroidLog.e(TAG, "" + e.getMessage());
					}
					final String response = result;
					final int done = i + 1;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null && !showCircleProgressBar)
								progressDialog.setProgress(done * 100 / queue.size());
							if (req.performResponce != null) {
								req.performResponce.SetResponce(response);
								req.performResponce.run();
							}
						}
					});
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						if (runnableResponce != null)
							runnableResponce.run();
					}
				});
			}
		}).start();
	}

	/**
	 * True when the no-network warning is on and there is no network; the warning is then shown.
	 */
	private boolean isNetMissing() {
		if (!showNetNotavalableMessage || CommonFunctions.checkNetworkRechability(context))
			return false;

		String message = MainDB.getMessage(context, "internetUnavailable");
		if (!CommonFunctions.HasValue(message))
			message = "Internet not available.";
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			String title = MainDB.getMessage(context, "APP_Warning_dots");
			String ok = MainDB.getMessage(context, "APP_OK");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (CommonFunctions.HasValue(title))
				builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(CommonFunctions.HasValue(ok) ? ok : "OK", null);
			builder.show();
		}
		return true;
	}

	private void showDialog() {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing())
			return;

		String message = loadingMessage;
		if (!CommonFunctions.HasValue(message))
			message = MainDB.getMessage(context, "APP_Loading_dots");

		progressDialog = new ProgressDialog(context);
		if (showCircleProgressBar) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissDialog() {
		if (progressDialog == null)
			return;
		try {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			// The activity may already be gone.
			AndroidLog.e(TAG, "" + e.getMessage());
		}
		progressDialog = null;
	}

	/**
	 * GETs the URL into a temporary file and renames it over the cache file, so a failed download
	 * never leaves a partial file behind. Returns true when the file was saved.
	 */
	private boolean DownloadFile(String fileUrl) {
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		File tmp = null;
		try {
			File target = CommonFunctions.GetCatcheFilePath(
					fileUrl.substring(fileUrl.lastIndexOf("/") + 1), context);
			if (target.getParentFile() != null)
				target.getParentFile().mkdirs();
			tmp = new File(target.getAbsolutePath() + ".tmp");

			connection = (HttpURLConnection) new URL(fileUrl.replace(" ", "%20")).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(200000);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				AndroidLog.e(TAG, "Download " + fileUrl + ": HTTP " + connection.getResponseCode());
				return false;
			}

			input = connection.getInputStream();
			output = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int n;
			while ((n = input.read(buf)) >= 0)
				output.write(buf, 0, n);
			output.close();
			output = null;

			if (target.exists())
				target.delete();
			return tmp.renameTo(target);
		} catch (Exception e) {
			AndroidLog.e(TAG, "Download " + fileUrl + ": " + e.getMessage());
			return false;
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (Exception e) {
			}
			if (tmp != null && tmp.exists())
				tmp.delete();
			if (connection != null)
				connection.disconnect();
		}
	}
}
