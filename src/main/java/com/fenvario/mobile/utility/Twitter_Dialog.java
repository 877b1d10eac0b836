/*
 * Shows a Twitter intent page inside a dialog: a title bar above a WebView with a centred loading
 * spinner. The dialog is sized to the screen minus fixed dp margins. It watches the URLs the page
 * moves to, and on a tweet, retweet or like completion page it calls the optional listener once,
 * shows a toast and dismisses itself. Toast texts come from the resource-messages database by
 * code.
 */
package com.fenvario.mobile.utility;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.ResourceMessagesDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.ResourceMessages;

public class Twitter_Dialog  extends Dialog 
{
	/**
	 * Margins in dp, width first and height second. With density 2 in portrait, the dialog is the
	 * display width minus 80 px and the display height minus 120 px.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILLMain =
			new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
	
	static final RelativeLayout.LayoutParams FILL =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;
	static final int BLUE = 0xFF6D84B4;
	private LinearLayout mContent;
	private TextViewPlus mTitle;
	private WebView mWebView;
	private RelativeLayout mWeb;
	private ProgressBar mSpinner;
	private BaseActivity.OnCompletelistner listner=null;
	/**
	 * Guards the listener so that repeated completion pages in the same dialog report only once.
	 */
	public boolean onCompleteCalled=false;
	

	private Context c;
	private String mUrl; 
	
	public Twitter_Dialog(Context context,String url)
	{
		super(context);
		c=context;
		mUrl=url;
	}

	public void SetOnCompletelistner(BaseActivity.OnCompletelistner list)
	{
		listner= list;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		// The title is set up first because setUpTitle calls requestWindowFeature, which must
		// happen before any content is added. Both setup calls also fill mContent, which is only
		// attached afterwards.
		this.setUpTitle();
		this.setUpWebView();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// An orientation value of 2 is Configuration.ORIENTATION_LANDSCAPE; any other value uses
		// the portrait margins.
		float[] dimensions = (getContext().getResources().getConfiguration().orientation == 2)
				?  DIMENSIONS_DIFF_LANDSCAPE : DIMENSIONS_DIFF_PORTRAIT;
		// The + 0.5f rounds each dp-to-pixel conversion to the nearest pixel.
		addContentView(mContent, new LinearLayout.LayoutParams(display.getWidth()
				- ((int) (dimensions[0] * scale + 0.5f)), display.getHeight()
				- ((int) (dimensions[1] * scale + 0.5f))));
	}

	private void setUpTitle() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Drawable icon = getContext().getResources().getDrawable(R.drawable.icon_twitter);
		mTitle = new TextViewPlus(getContext());
		mTitle.setText("Twitter");
		mTitle.setTextColor(Color.BLACK);
		mTitle.setCustomFont(getContext(), getContext().getString(R.string.bold));
		
		mTitle.setBackgroundColor(c.getResources().getColor(R.color.Blue));
		mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
		mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
		mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		mContent.addView(mTitle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {

		//Webview place inside the RelativeLayout for show spinner on page load
		CookieSyncManager.createInstance(getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// All cookies are cleared before loading, so the page starts with no earlier WebView
		// session.
		cookieManager.removeAllCookie();
		mWeb = new RelativeLayout(getContext());
		mWeb.setLayoutParams(FILLMain);
		mWebView = new WebView(getContext());
		String newUA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";
		mWebView.getSettings().setUserAgentString(newUA);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new DialogWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSavePassword(false);
		System.out.println(" mURL = "+mUrl);
		// Loading starts here, before the dialog is shown; the spinner is shown and hidden by the
		// client callbacks.
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(FILL);
		mWeb.addView(mWebView);
		mSpinner = new ProgressBar(getContext());
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE and centres the spinner over the WebView.
		rl.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		mSpinner.setLayoutParams(rl);
		mWeb.addView(mSpinner);
		mContent.addView(mWeb);
	}

	private class DialogWebViewClient extends WebViewClient {

		// Keep all navigation inside this WebView
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Returning true after loading the URL here keeps links inside this dialog instead of
			// handing them to a browser.
			view.loadUrl(url);
			return true;
		}

		// Close the dialog when a page fails to load
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Twitter_Dialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			String strMsg="";
			// A tweet completion page counts only when the URL has no tweet_id; any retweet
			// completion page counts. Loading is stopped so the page is not shown, and the toast
			// and dismiss happen only while the dialog is still showing.
			if ((url.startsWith("https://twitter.com/intent/tweet/complete") && !url.contains("tweet_id")) 
					|| url.startsWith("https://twitter.com/intent/retweet/complete")) {
				if(listner!=null && !onCompleteCalled){
					listner.onComplete();
					onCompleteCalled=true;

				}
				mWebView.stopLoading();
				if(Twitter_Dialog.this.isShowing()){
					strMsg=getMessage(view.getContext(), url.contains("retweet")? "retweetSuccess":"tweetSuccess");
					Toast.makeText(getContext(), strMsg, Toast.LENGTH_LONG).show();
					Twitter_Dialog.this.dismiss();
				}

			} else if(url.startsWith("https://twitter.com/intent/like/complete") ) {
				// For a like, the listener and toast run only when the URL carries an
				// already_favorited flag, and "=true" switches to the already-liked message. The
				// dialog is dismissed either way.
				if(listner!=null && !onCompleteCalled && url.contains("already_favorited")){
					listner.onComplete();
					onCompleteCalled=true;
					strMsg = getMessage(view.getContext(), "favoriteSuccess");
					if( url.contains("already_favorited=true")) {
						strMsg =getMessage(view.getContext(), "alreadyFavorite");
					}
					Toast.makeText(getContext(), strMsg , Toast.LENGTH_SHORT).show();		
				}
				Twitter_Dialog.this.dismiss();
				mWebView.stopLoading();
			} else {
				// Any other page only shows the spinner; onPageFinished hides it again.
				mSpinner.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String title = mWebView.getTitle();
			if (title != null && title.length() > 0) {
				mTitle.setText(title);
			}
			//already tweet toast if already tweet.
			if(CommonFunctions.HasValue(title) && title.contains("posted")) {
					Toast.makeText(getContext(),
							getMessage(view.getContext(), "alreadyTweet"),
							Toast.LENGTH_LONG).show();
					dismiss();
			}
			mSpinner.setVisibility(View.GONE);
		}
	}
	
	public String getMessage(Context c,String Code)
	{
		// Returns RESOURCE_TEXT from a bean that keeps its default field values when no row was
		// found.
		return getResourceMessage(c,Code).RESOURCE_TEXT;
	}
	public ResourceMessages getResourceMessage(Context c,String Code)
	{
		ResourceMessagesDB rDB=new ResourceMessagesDB(c);
		Cursor cur=rDB.FetchResourceMessages(Code);
		ResourceMessages rMess=new ResourceMessages();
		if (cur!=null)
		{		
			try
			{
				// Only the cursor's current row is read through MainDB.getString. Read errors are
				// swallowed and leave the empty bean.
				if (cur.getCount()>0)
				{
					rMess.RESOURCE_CODE=MainDB.getString(cur,"RESOURCE_CODE");
					rMess.RESOURCE_TEXT=MainDB.getString(cur,"RESOURCE_TEXT");
				}
			}
			catch(Exception ex)
			{}	
		}	
		// The cursor and the database are released on every path, including when the cursor is
		// null.
		rDB.cursorDeactivate(cur);
		rDB.close();
		return rMess;
	}

}
