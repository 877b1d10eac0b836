/*
 * Downloads one URL into a given file on a background thread, showing a progress dialog and, when
 * a nonzero id is passed, a progress notification. onPreExecute sets up the dialog and
 * notification builder, marks the id in Constants.DownloadingFiles and takes a partial wake lock.
 * DownloadFile follows redirects and streams the body in 4096-byte chunks, publishing a percentage
 * that SetProgress pushes to the dialog and the notification. The background result is null on
 * success or an error text; onPostExecute turns it into onCompleted or onError, clears the
 * notification and the id entry, and releases the wake lock.
 */
package com.fenvario.mobile.InternetCall;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.webkit.CookieManager;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.ResourceMessagesDB;
import com.fenvario.mobile.bean.ResourceMessages;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private PowerManager.WakeLock mWakeLock;
	private ProgressDialog mProgressDialog;
	private File filePath;
	/**
	 * Known size in bytes; 0 means read it from the response header, and -1 selects the
	 * non-horizontal dialog style.
	 */
	private long contentLength = 0;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;
	/**
	 * Stays 0 with the three-argument constructor, which means no notification builder is made; it
	 * is still passed as the notification id when clearing.
	 */
	private int UniqueID;

	private DownloadTaskListner listner;

	public interface DownloadTaskListner {
		public void onCompleted(File f);

		public void onError();

		public void oncancel();

		public void onDismiss();
	}

	public void SetListner(DownloadTaskListner listner) {
		this.listner = listner;
	}

	public DownloadTask(Context context, File filePath, long contentLength, int UniqueID) {
		this.context = context;
		this.filePath = filePath;
		this.contentLength = contentLength;
		this.UniqueID = UniqueID;
	}

	public DownloadTask(Context context, File filePath, long contentLength) {
		this.context = context;
		this.filePath = filePath;
		this.contentLength = contentLength;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		String Url = sUrl[0];
		return DownloadFile(Url);
	}

	private String DownloadFile(String Url) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			// Only spaces are escaped before parsing; other characters are passed on unchanged.
			Url = Url.replace(" ", "%20");
			URL url = new URL(Url);
			connection = (HttpURLConnection) url.openConnection();

			// Sends the cookies the WebView holds for this URL with the request.
			String cookies = CookieManager.getInstance().getCookie(Url);
			if (CommonFunctions.HasValue(cookies))
				connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(Url));
			connection.connect();

			boolean redirect = false;
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// A 301, 302 or 303 is followed. Any other non-200 status returns an error text,
				// which onPostExecute reports through onError.
				if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)
					redirect = true;
				else
					return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
			}

			if (redirect) {
				String newUrl = connection.getHeaderField("Location");

				// Each hop re-enters DownloadFile with its own connection and returns that hop's
				// result; this call's finally still disconnects the first connection.
				String Status = DownloadFile(newUrl);

				return Status;
			} else {
				// For example, with contentLength 0 and a header of 2000000, after 500000 bytes
				// the published value is 500000*100/2000000 = 25; long arithmetic keeps total*100
				// from overflowing.
				long fileLength = contentLength;
				if (contentLength == 0)
					fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(filePath);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						input.close();
						filePath.delete();
						return null;
					}
					total += count;

					// publishing the progress....
					if (fileLength > 0) {
						publishProgress((int) (total * 100 / fileLength));
					}
					output.write(data, 0, count);
				}
			}
		} catch (Exception e) {
			// Any exception becomes its toString text, which counts as an error.
			return e.toString();
		} finally {
			// Runs on every return path, including the redirect and cancel returns.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		// Null is the success signal checked in onPostExecute.
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (UniqueID != 0) {
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle(getMessage(context, "APP_Downloading_file")).setContentText(getMessage(context, "APP_Download_prog")).setSmallIcon(android.R.drawable.stat_sys_download);
			// The id entry is removed again in Cancel and in onPostExecute.
			Constants.DownloadingFiles.put(UniqueID, true);
		}
		// take CPU lock to prevent CPU from going off if the user
		// presses the power button during downloading
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Released in onPostExecute or in Cancel.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire();
		mProgressDialog = new ProgressDialog(context);

		// Stored messages may hold a literal backslash-n, which replaceAll turns into a line
		// break.
		mProgressDialog.setMessage(replaceAll(getMessage(context, "APP_Download_File")));

		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setButton(getMessage(context, "APP_Cancel"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Cancel();
			}
		});

		if (contentLength != -1)
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		else
			mProgressDialog.setProgressStyle(android.R.attr.progressBarStyleSmallTitle);
		// Back press only dismisses the dialog; the empty cancel listener leaves the download
		// running.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		mProgressDialog.show();
		// Switches the dialog to a determinate 0 to 100 bar right away.
		SetProgress(0);
	}

	public String getMessage(Context c, String Code) {
		return getResourceMessage(c, Code).RESOURCE_TEXT;
	}

	/**
	 * The bean is filled only when the cursor has rows; read errors are swallowed and the bean is
	 * returned as is. The cursor is handed to cursorDeactivate in both cases.
	 */
	public ResourceMessages getResourceMessage(Context c, String Code) {
		ResourceMessagesDB rDB = new ResourceMessagesDB(c);
		Cursor cur = rDB.FetchResourceMessages(Code);
		ResourceMessages rMess = new ResourceMessages();
		try {
			if (cur != null && cur.getCount() > 0) {
				rMess.RESOURCE_CODE = MainDB.getString(cur, "RESOURCE_CODE");
				rMess.RESOURCE_TEXT = MainDB.getString(cur, "RESOURCE_TEXT");
			}
		} catch (Exception e) {
		}
		rDB.cursorDeactivate(cur);
		return rMess;
	}

	/**
	 * Informs the listener first, then interrupts the task and removes the file, notification, id
	 * entry and wake lock; the first exception skips the remaining steps silently.
	 */
	private void Cancel() {
		try {
			if (listner != null)
				listner.oncancel();
			cancel(true);
			filePath.delete();
			mNotifyManager.cancel(UniqueID);
			Constants.DownloadingFiles.remove(UniqueID);
			mWakeLock.release();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		SetProgress(progress[0]);
	}

	/**
	 * If the host activity is gone (isDestroyed from API 18, isFinishing before), the download is
	 * cancelled instead of updating the UI. A context that is not an Activity fails the cast and
	 * leaves destroyed false.
	 */
	void SetProgress(int Progress) {
		boolean destroyed = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				destroyed = ((Activity) context).isDestroyed();
			} else {
				destroyed = ((Activity) context).isFinishing();
			}
		} catch (Exception e) {
		}
		try {
			if (destroyed)
				Cancel();
			else {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.setMax(100);
					mProgressDialog.setProgress(Progress);
				}
				// Same id guard as in onPreExecute, so the builder is only touched when it was
				// created.
				if (UniqueID != 0) {
					mBuilder.setProgress(100, Progress, false);
					mNotifyManager.notify(UniqueID, mBuilder.build());
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			mNotifyManager.cancel(UniqueID);
			Constants.DownloadingFiles.remove(UniqueID);
			// A non-null result is an error text from DownloadFile.
			if (result != null) {
				if (listner != null) {
					listner.onError();
				}

			} else {
				if (listner != null)
					listner.onCompleted(filePath);
			}
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			mWakeLock.release();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCancelled() {

		try {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} catch (Exception e) {
		}
		mNotifyManager.cancel(UniqueID);
		super.onCancelled();
	}

	public String replaceAll(String text) {
		// The regex "\\\\n" matches a backslash followed by n.
		return text.replaceAll("\\\\n", "\n");
	}
}
