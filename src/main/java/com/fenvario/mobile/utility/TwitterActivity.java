/*
 * Shows a web page whose URL comes from the launch intent. It closes once navigation reaches a
 * twitter.com tweet, retweet or like completion page, showing a toast and, in most such cases,
 * setting RESULT_OK. onCreate configures and loads the WebView. MyWebViewClient watches page
 * starts for completion URLs. MyWebChromeClient turns JavaScript alerts into dialogs and ends the
 * pull-to-refresh spinner. Back presses walk WebView history before leaving.
 */
package com.fenvario.mobile.utility;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenvario.mobile.MosaicApplication;
import com.fenvario.mobile.R;

public class TwitterActivity extends BaseActivity {

    private SwipeRefreshLayout swipe_refresh_layout_WV;
    private WebView myWebview;
    private WebSettings webSettings;
    private ProgressBar progressBar;
	private String webUrl = "about:blank";
    /**
     * Set when back steps through WebView history and cleared 2 s later; a back press inside that
     * window leaves the activity.
     */
    boolean canGoBack = false;
    /**
     * Makes setResult run only once even if several completion URLs start loading.
     */
    public boolean onCompleteCalled = false;

    /**
     * The "url" extra is the page onCreate loads.
     */
    public static Intent getIntent(String url){
        Intent intent = new Intent(MosaicApplication.getInstance(), TwitterActivity.class);
        intent.putExtra("url", url);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        swipe_refresh_layout_WV = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_WV);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        myWebview = (WebView) findViewById(R.id.myWebview);
        swipe_refresh_layout_WV.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        });

		// The URL from the extras replaces the about:blank default.
		Bundle b = getIntent().getExtras();
		webUrl = b.getString("url");
        myWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebview.setHorizontalScrollBarEnabled(false); //Set horizontal scrollbar hidden
        webSettings = myWebview.getSettings();
        myWebview.setWebViewClient(new WebViewClient());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(this.getCacheDir().toString());
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        String newUA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";
        webSettings.setUserAgentString(newUA);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Sets LOAD_DEFAULT, but the later setCacheMode(1) call overrides it with
        // LOAD_CACHE_ELSE_NETWORK.
        setCacheMode(0);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setSavePassword(false);
        // TEXT_AUTOSIZING exists only from API 19, so older devices get NARROW_COLUMNS.
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }
        setCacheMode(1);
        // Replaces the plain WebViewClient set earlier, so completion URLs are now intercepted.
        myWebview.setWebViewClient(new MyWebViewClient(this));
        myWebview.setWebChromeClient(new MyWebChromeClient(this));
        myWebview.loadUrl(webUrl);
    }

    public void setCacheMode(int cacheMode) {
        if (cacheMode == 1)
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        else
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Reloads the current page; when the view shows about:blank, it steps back in history instead.
     */
    public void Refresh() {
        if (!"about:blank".equals(myWebview.getUrl())) {
            myWebview.reload();
        } else {
            if (myWebview.canGoBack()) myWebview.goBack();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Any key event that is not a key press is passed to the superclass.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return super.onKeyDown(keyCode, event);

        // Every key press returns true, so keys other than back are consumed without effect.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (canGoBack) {
                    super.onBackPressed();
                    finish();
                }
                if (myWebview.canGoBack()) {
                    canGoBack = true;
                    myWebview.goBack();
                } else {
                    super.onBackPressed();
                    finish();
                }
                // Clears the flag 2000 ms later, so only quick repeated back presses are affected.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        canGoBack = false;
                    }
                }, 2 * 1000);
                return true;
        }
        return true;
    }

    private class MyWebViewClient extends WebViewClient {
        final TwitterActivity activity;

        private MyWebViewClient(TwitterActivity activity_Webview) {
            this.activity = activity_Webview;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity.progressBar.setProgress(100);
            activity.progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView mWebView, String url, Bitmap favicon) {
            super.onPageStarted(mWebView, url, favicon);
            // A tweet completion without tweet_id in the URL, or a retweet completion, stops
            // loading, shows retweetSuccess or tweetSuccess, and finishes.
            if ((url.startsWith("https://twitter.com/intent/tweet/complete") && !url.contains("tweet_id")) || url.startsWith("https://twitter.com/intent/retweet/complete")) {
                if (!onCompleteCalled) {
                    setResult(RESULT_OK);

                    onCompleteCalled = true;
                }
                mWebView.stopLoading();
                Toast.makeText(TwitterActivity.this, CommonActivity.getMessage(TwitterActivity.this, (url.contains("retweet")) ? "retweetSuccess" : "tweetSuccess"), Toast.LENGTH_LONG).show();
                finish();
            } else if (url.startsWith("https://twitter.com/intent/like/complete")) {
                if (!onCompleteCalled) {
                    // The result and toast appear only when the URL mentions already_favorited.
                    // "already_favorited=true" picks alreadyFavorite; any other form picks
                    // favoriteSuccess. The activity finishes either way.
                    if (url.contains("already_favorited")) {
                        setResult(RESULT_OK);

                        onCompleteCalled = true;
                        String strMsg = CommonActivity.getMessage(TwitterActivity.this, "favoriteSuccess");
                        if (url.contains("already_favorited=true"))
                            strMsg = CommonActivity.getMessage(TwitterActivity.this, "alreadyFavorite");

                        Toast.makeText(TwitterActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                    }
                }

                finish();
                mWebView.stopLoading();
            } else {
                // Any other page shows the progress bar until onPageFinished hides it.
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Blanks the view before the default error handling runs.
            activity.myWebview.clearView();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }
    class MyWebChromeClient extends WebChromeClient {
        final TwitterActivity activity;

        MyWebChromeClient(TwitterActivity activity_Webview) {
            this.activity = activity_Webview;
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(this.activity).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setCancelable(false).create().show();
            return true;
        }
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Any progress update ends the pull-to-refresh spinner started by Refresh.
            this.activity.swipe_refresh_layout_WV.setRefreshing(false);
        }
    }
}
