package com.fenvario.mobile.InternetCall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.bean.ErrorInfo;
import com.fenvario.mobile.parser.ErrorCodeParser;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Holds a response for the caller to fill in. run does nothing here.
 */
public class RunnableResponce implements Runnable {
	protected String Response = "";
	protected InputStream InputStream = null;
	protected Map<String, List<String>> headers = null;
	protected boolean isSuccess;
	private Context mContext;
	/**
	 * Defaults to Boolean false until the two-argument constructor sets it.
	 */
	public Object object = false;
	public int id;
	private final String TAG = RunnableResponce.class.getSimpleName();

	public RunnableResponce() {

	}

	public RunnableResponce(int id, Object obj) {
		this.id = id;
		this.object = obj;
	}

	public void SetResponce(InputStream Response) {
		InputStream = Response;
	}

	public void SetResponce(String Response) {
		this.Response = Response;
	}

	/**
	 * A response that runs before, then hands its response to then and runs it. A caller whose
	 * shared field names the request in flight sets it back for this request's answer in before.
	 */
	public static RunnableResponce after(final Runnable before, final RunnableResponce then) {
		return new RunnableResponce() {
			@Override
			public void run() {
				before.run();
				then.SetResponce(Response);
				then.run();
			}
		};
	}

	/**
	 * A response that hands its response to then and runs it only while current still gives what
	 * it gave when this was made, so a page asked for under an earlier search is dropped once the
	 * search has changed.
	 */
	public static RunnableResponce whileSame(final Supplier<String> current, final RunnableResponce then) {
		final String asked = current.get();
		return new RunnableResponce() {
			@Override
			public void run() {
				if (asked.equals(current.get())) {
					then.SetResponce(Response);
					then.run();
				}
			}
		};
	}

	public void SetSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	@Override
	public void run() {

	}

	/**
	 * Parses Response as an error payload and returns its error code, or "" when there is none or
	 * parsing fails.
	 */
	public String performRun(Context mContext) {
		AndroidLog.e(TAG, "Runnable Responce-----------" + Response);
		ErrorInfo mErrorInfo = null;
		try {
			ErrorCodeParser fhp = new ErrorCodeParser(Response);
			mErrorInfo = fhp.GetErrorInfo();
			if (mErrorInfo != null) {
				if (mErrorInfo.getERROR_CODE() != null) {
					String	code= mErrorInfo.getERROR_CODE();
					// Code 21 logs the user out through HomeScreen. Any other context type throws,
					// which is caught, so "" is returned instead of the code.
					if (code!= null &&mErrorInfo.getERROR_CODE().equals("21" )){
						if(mContext!=null){
							((HomeScreen) mContext).logoutOnError();
               ((HomeScreen) mContext).onLoginLogoutReturn(Constants.Logout);
								((HomeScreen) mContext).mf.PerformLogout();

    				}
					}
					return mErrorInfo.getERROR_CODE();
				}
			}
		} catch (Exception e) {
			AndroidLog.e(TAG, "" + e.getMessage());
		}
		return "";
	}
	private void showAlert(final Context context, String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String alertTitle = HomeScreen.getMessage(context, "alertTitle");
		if (CommonFunctions.HasValue(alertTitle))
			builder.setTitle(alertTitle);
		builder.setMessage(Message);

		builder.setNeutralButton(HomeScreen.getMessage(context, "APP_OK"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				((HomeScreen) context).startLoginActivityForResult();
			}

		});
		builder.show();
	}

}
