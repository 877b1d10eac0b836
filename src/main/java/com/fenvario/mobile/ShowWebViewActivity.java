/*
 * Shows either a web page or a piece of HTML in a WebView inside a fragment, with back, forward,
 * refresh and open-in-browser controls. On tablets these are buttons in the host activity; on
 * phones they are a popup menu under a header icon. onCreateView reads the arguments and finds the
 * views, and onViewCreated then calls initView, which substitutes user, event and session values
 * into the URL and sets up the WebView. Files that the page starts downloading are saved to a
 * cache file by DownloadTask, which reports back through onCompleted. openFileInApp then hands the
 * file to an external viewer, or falls back to an online viewer.
 */
package com.fenvario.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvario.mobile.InternetCall.DownloadTask;
import com.fenvario.mobile.utility.ApplicationWebViewClient;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.FileProvider;
import com.fenvario.mobile.utility.MainFragment;

import java.io.File;

public class ShowWebViewActivity extends MainFragment implements DownloadTask.DownloadTaskListner, View.OnClickListener {

    /**
     * Declared here but not read anywhere in this class.
     */
    public static final int USER_MOBILE = 0;
    public static final int USER_DESKTOP = 1;

    private WebView webView1;
    private ProgressBar pbar;
    private ImageView imgBrd, imgFrd, imgRef, imgMoreHeader;
    private TextView imgBrowser;
    private PopupWindow pwMore;
    /**
     * Starts as the "Data" argument; for a URL, initView later rewrites it with placeholder
     * values, so the refresh and browser actions use the substituted URL.
     */
    private String Data;
    boolean isHandout, forHelp;
    /**
     * ContentType, FileName and FileUrl are set by the download listener and read later by
     * openFileInApp, possibly after an asynchronous download, so they describe the most recent
     * download.
     */
    private String ContentType;
    private String FileName;
    private String FileUrl;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }


    /**
     * Each overload fills in a default of false for forHelp and "" for SubCode, then delegates to
     * the four-argument form.
     */
    public ShowWebViewActivity newInstance(String Data, String Header) {
        return newInstance(false, Data, Header, "");
    }

    public ShowWebViewActivity newInstance(String Data, String Header, String SubCode) {
        return newInstance(false, Data, Header, SubCode);
    }

    public ShowWebViewActivity newInstance(Boolean forHelp, String Data, String Header) {
        return newInstance(forHelp, Data, Header, "");
    }

    /**
     * Stores the values as arguments on this same instance and returns it, so the caller must
     * create the fragment first; onCreateView reads these keys back by the same names.
     */
    public ShowWebViewActivity newInstance(Boolean forHelp, String Data, String Header, String SubCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("forHelp", forHelp);
        bundle.putString("Data", Data);
        bundle.putString("Header", Header);
        bundle.putString("SubCode", SubCode);
        this.setArguments(bundle);

        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Makes the window resize when the keyboard opens, so that page inputs are not hidden
        // behind it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Bundle bundle = getArguments();
        Data = bundle.getString("Data");

        Header = bundle.getString("Header");
        forHelp = bundle.getBoolean("forHelp");
        SubCode = getValueIfNotNull(bundle.getString("SubCode"));

        View view = inflater.inflate(R.layout.webview_show, null);

        // On tablets the navigation controls belong to the host activity's layout, not to this
        // fragment's view, so they are looked up through getActivity(); they start disabled until
        // a page finishes loading.
        if (isTablet) {
            imgBrd = (ImageView) getActivity().findViewById(R.id.imgBrd);
            imgFrd = (ImageView) getActivity().findViewById(R.id.imgFrd);
            imgRef = (ImageView) getActivity().findViewById(R.id.imgRef);


            imgBrd.setEnabled(false);
            imgFrd.setEnabled(false);
            imgBrd.setOnClickListener(this);
            imgFrd.setOnClickListener(this);
            imgRef.setOnClickListener(this);


            imgBrowser = (TextView) getActivity().findViewById(R.id.imgBrowser);
            imgBrowser.setText(getMessage(getContext(), "APP_Browser"));
        } else {
            // Phones use only a single header icon that opens the popup menu built in onClick.
            imgMoreHeader = (ImageView) getActivity().findViewById(R.id.imgMoreHeader);
        }
        webView1 = (WebView) view.findViewById(R.id.webView1);
        pbar = (ProgressBar) view.findViewById(R.id.pbar);
        pbar.setVisibility(View.GONE);

        if (CommonFunctions.HasValue(Header)) {
            if (!isTablet) {
                setHeader(Header);
            } else setHeader();
        }

        return view;
    }

    /**
     * Truncates the title to fit the orientation: 13 characters in portrait, otherwise 48. For
     * example, the 25-character "Quarterly results summary" in portrait becomes its first 11
     * characters plus "..", 13 characters in all. A title shorter than the limit is shown
     * unchanged.
     */
    private void setHeader() {
        setHeader = false;
        int length = getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT ? 13 : 48;
        TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
        if (txtHeader != null) {
            if (Header.length() < length)
                txtHeader.setText(Header);
            else
                txtHeader.setText(Header.substring(0, length - 2) + "..");
            txtHeader.invalidate();
            txtHeader.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Re-runs the truncation so the header uses the limit for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHeader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


    private void initView() {
        if (CommonFunctions.HasValue(Data)) {
            if (isValidURL(Data)) {
                if (CommonActivity.isStorageGranted()) {
                    if (isTablet) {
                        imgBrowser.setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.RlButtom).setVisibility(View.VISIBLE);
                    } else {
                        imgMoreHeader.setVisibility(View.VISIBLE);
                        imgMoreHeader.setOnClickListener(this);
                    }


                    // An initial scale of 1 together with overview mode and a wide viewport makes
                    // the page start zoomed out to fit the screen width. Pinch zoom stays on while
                    // the on-screen zoom buttons are hidden.
                    webView1.setInitialScale(1);
                    webView1.getSettings().setJavaScriptEnabled(true);

                    webView1.getSettings().setLoadWithOverviewMode(true);
                    webView1.getSettings().setUseWideViewPort(true);

                    webView1.getSettings().setBuiltInZoomControls(true);
                    webView1.getSettings().setDisplayZoomControls(false);
                    webView1.setScrollbarFadingEnabled(true);
                    webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView1.getSettings().setSupportMultipleWindows(false);
                    webView1.getSettings().setDomStorageEnabled(true);
                    webView1.setDownloadListener(new DownloadListener() {

                        // Works out a file name from the Content-Disposition text after its last
                        // "=" with quotes removed. If that header is null, the exception path
                        // takes the last URL path segment instead. For "attachment;
                        // filename=\"a.pdf\"" this gives a.pdf.
                        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                            FileUrl = url;
                            FileName = "";
                            ContentType = mimetype;
                            try {
                                FileName = contentDisposition.substring(contentDisposition.lastIndexOf("=") + 1);
                                FileName = FileName.replace("\"", "");
                            } catch (Exception e) {
                                FileName = url.substring(url.lastIndexOf("/") + 1);
                                e.printStackTrace();
                            }

                            if (isValidURL(url) && !CommonFunctions.HasValue(FileName))
                                FileName = url.substring(url.lastIndexOf("/") + 1);

                            // Keeps only the final path component, so a name carrying directory
                            // parts cannot point outside the cache folder.
                            FileName = baseFileName(FileName);

                            if (CommonFunctions.HasValue(FileName)) {
                                File f = CommonFunctions.GetCatcheFilePathWithoutUpdate(FileName, getContext());

                                // Reuse the cached file only when its size matches the download
                                if (f.exists() && contentLength == f.length()) {
                                    openFileInApp(f);
                                } else {
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                    // A stale or partial cached copy is deleted first, so
                                    // DownloadTask writes a fresh file. It then calls onCompleted
                                    // on this fragment.
                                    DownloadTask downloadTask = new DownloadTask(getContext(), f, contentLength);
                                    downloadTask.SetListner(ShowWebViewActivity.this);
                                    downloadTask.execute(url);
                                }
                            }
                        }
                    });


                    webView1.setWebChromeClient(new WebChromeClient() {

                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                            // During loading, the tablet refresh button shows a stop icon; the
                            // imgRef click handler uses the progress bar's visibility to decide
                            // between stop and reload.
                            if (isTablet)
                                imgRef.setImageResource(R.drawable.stop);

                            if (progress == 100) {
                                pbar.setVisibility(View.GONE);

                                if (isTablet) {
                                    if (view.canGoBack())
                                        imgBrd.setEnabled(true);
                                    else
                                        imgBrd.setEnabled(false);
                                    if (view.canGoForward())
                                        imgFrd.setEnabled(true);
                                    else
                                        imgFrd.setEnabled(false);
                                    imgRef.setImageResource(R.drawable.reload);
                                } else {
                                    // If the phone menu is open when loading ends, it is closed
                                    // and rebuilt by a simulated click, so its Back and Forward
                                    // entries match the new history.
                                    if (pwMore != null && pwMore.isShowing()) {
                                        pwMore.dismiss();
                                        imgMoreHeader.performClick();
                                    }
                                }
                            } else {
                                pbar.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Replaces each placeholder token in the URL with the current user, event or
                    // session value before loading; tokens that do not appear are left alone.
                    Data = Data.replace("[ENID]", "" + GetUserENID());
                    Data = Data.replace("U_S_E_R_I_D", "" + GetUserENID());
                    Data = Data.replace("I_M_I_S_I_D", "" + GetUserID());
                    Data = Data.replace("E_V_E_N_T_I_D", "" + GetEventCode());
                    Data = Data.replace("S_E_S_S_I_O_N_I_D", "" + SubCode);
                    webView1.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), true));
                    CookieManager cookieManager = CookieManager.getInstance();
                    CookieManager.setAcceptFileSchemeCookies(true);
                    // Third-party cookie control exists only from API 21.
                    if (Build.VERSION.SDK_INT >= 21) {
                        cookieManager.setAcceptThirdPartyCookies(webView1, true);
                    }

                    webView1.loadUrl(Data);

                    // The tablet browser button keeps the final URL as its tag.
                    if (isTablet)
                        imgBrowser.setTag(Data);
                } else {
                    requestStoragePermission();
                }
            } else if (isStartingWithNeededFields(Data)) {
                webView1.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false, Data));
                // A blank page is loaded and the fragment is finished; the link itself is acted on
                // by the client that was given Data.
                webView1.loadDataWithBaseURL(null, "", "text/html", "utf-8", "about:blank");
                finish();
            } else {
                webView1.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false));
                webView1.getSettings().setJavaScriptEnabled(true);

                webView1.getSettings().setBuiltInZoomControls(true);
                webView1.loadDataWithBaseURL(null, Data, "text/html", "utf-8", "about:blank");
            }
        }
    }


    @Override
    public void PerformStoragePermissionGrant() {
        super.PerformStoragePermissionGrant();
        initView();
    }

    /**
     * Returns "" for null, ".", "..", and any name with no final component. For example,
     * "docs/report.pdf" becomes "report.pdf".
     */
    private static String baseFileName(String name) {
        if (name == null)
            return "";
        String base = new File(name).getName();
        if (base.equals(".") || base.equals(".."))
            return "";
        return base;
    }

    /**
     * These schemes are not pages to display; initView passes them on instead of loading them.
     */
    public boolean isStartingWithNeededFields(String url) {
        return url.startsWith("tel:") || url.startsWith("mailto:") ||
                url.startsWith("disMap://");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the tablet's browser button and bottom bar while this screen is not visible;
        // onResume shows them again.
        hideButtons(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView together with the fragment stops its page activity while the
        // fragment is in the background.
        if (webView1 != null) {
            webView1.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView1 != null) {
            webView1.onResume();
        }

        hideButtons(false);

    }

    /**
     * Reads the original argument, not the substituted field, and acts only on tablets when that
     * argument is a URL, because only then were the bottom controls shown.
     */
    public void hideButtons(boolean hide) {
        int in = (hide ? View.GONE : View.VISIBLE);
        if (getArguments() != null) {
            String data = getArguments().getString("Data");
            if (CommonFunctions.HasValue(data) && isValidURL(data) && isTablet) {
                imgBrowser.setVisibility(in);
                getActivity().findViewById(R.id.RlButtom).setVisibility(in);
            }
        }
    }


    /**
     * Adds one white, clickable menu row followed by a separator line. The row's id is set to a
     * toolbar id, so onClick handles a menu choice and a tablet button in the same way.
     */
    void AddMenuItem(String Message, int ID, int padd, LinearLayout.LayoutParams param, ViewGroup LLPw) {
        TextView tvShortByDate = CommonFunctions.getCoustomTextviewRegular(getContext());
        tvShortByDate.setText(Message);
        tvShortByDate.setPadding(padd, padd, padd, padd);
        tvShortByDate.setTextColor(Color.WHITE);
        tvShortByDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvShortByDate.setId(ID);
        tvShortByDate.setOnClickListener(this);
        tvShortByDate.setLayoutParams(param);
        LLPw.addView(tvShortByDate);
        LLPw.addView(addVerticleLine());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBrd:
                webView1.goBack();
                if (pwMore != null)
                    pwMore.dismiss();
                break;
            case R.id.imgFrd:
                webView1.goForward();
                if (pwMore != null)
                    pwMore.dismiss();
                break;
            case R.id.imgRef:
                // The progress bar is visible only while a page is loading, so the same control
                // stops a load in progress or otherwise reloads. If nothing has loaded yet, it
                // loads Data.
                if (pbar.getVisibility() == View.VISIBLE) {
                    webView1.stopLoading();
                } else {
                    if (CommonFunctions.HasValue(webView1.getUrl()))
                        webView1.reload();
                    else
                        webView1.loadUrl(Data);
                }
                if (pwMore != null)
                    pwMore.dismiss();
                break;

            case R.id.imgBrowser:
                // Opens the substituted URL in an outside app chosen by the system.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Data));
                startActivity(intent);
                if (pwMore != null)
                    pwMore.dismiss();
                break;
            case R.id.imgMoreHeader:

                // Builds the phone menu each time it is opened: Back and Forward appear only when
                // the history allows them, while Refresh and Browser always appear.
                LinearLayout LLPw = new LinearLayout(getContext());
                pwMore = new PopupWindow();
                int padd = CommonFunctions.convertDpToPixel(10, getContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                if (webView1.canGoBack())
                    AddMenuItem(getMessage(getContext(), "APP_Back"), R.id.imgBrd, padd, param, LLPw);
                if (webView1.canGoForward())
                    AddMenuItem(getMessage(getContext(), "APP_Forward"), R.id.imgFrd, padd, param, LLPw);
                AddMenuItem(getMessage(getContext(), "APP_Refresh"), R.id.imgRef, padd, param, LLPw);
                AddMenuItem(getMessage(getContext(), "APP_Browser"), R.id.imgBrowser, padd, param, LLPw);

                // Hide the separator after the last item
                if (LLPw.getChildCount() > 0)
                    LLPw.getChildAt(LLPw.getChildCount() - 1).setVisibility(View.GONE);

                LLPw.setOrientation(LinearLayout.VERTICAL);
                pwMore.setContentView(LLPw);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (getContext() != null))
                    pwMore.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup, null));
                else if ((getContext() != null))
                    pwMore.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup));
                pwMore.setOutsideTouchable(false);
                pwMore.setFocusable(true);
                pwMore.setWidth(CommonFunctions.convertDpToPixel(250, getContext()));
                pwMore.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                Rect rMore = CommonFunctions.locateView(v);
                // Lines up the popup's right edge with the icon's right edge and puts it just
                // below the icon. For example, an icon at left 900 px and 100 px wide, with 250 dp
                // equal to 750 px, gives x = 250.
                pwMore.showAtLocation(v, Gravity.TOP | Gravity.LEFT, rMore.left + rMore.width() - CommonFunctions.convertDpToPixel(250, getContext()), rMore.top + rMore.height());

                break;
            default:
                break;
        }
    }


    /**
     * Stops any page load before the base class handles back navigation; onDestroy and onDetach do
     * the same for their lifecycle steps.
     */
    @Override
    public boolean performBack() {
        if (webView1 != null)
            webView1.stopLoading();
        return super.performBack();
    }

    @Override
    public void onDestroy() {


        if (webView1 != null)
            webView1.stopLoading();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (webView1 != null)
            webView1.stopLoading();
        super.onDetach();
    }

    @Override
    protected void StartAds() {
        super.StartAds();
    }

    /**
     * Does nothing if the file is missing. When the page's own URL was the file, a phone that can
     * open it leaves this screen first, so the user does not return to a blank page.
     */
    void openFileInApp(File File) {
        if (File.exists()) {

            if (Data.equals(FileUrl)) {
                if (!isTablet && CommonFunctions.canOpenFile(getContext(), ContentType, File)) {
                    onBackPressed();
                }
            }

            Intent intentUrl = new Intent(Intent.ACTION_VIEW);
            intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Uri uri;
            // From API 24 a content URI from the provider with a read grant is used, because the
            // platform rejects file URIs passed to other apps there.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(getHomeInstance(),
                        "com.fenvario.mobile.provider", File);
                intentUrl.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(File);
            }
            intentUrl.setDataAndType(uri, ContentType);

            // Fall back to the online document viewer when no app can open the file
            CommonActivity.handler.startDelayActivity(intentUrl, new CommonActivity.OnHandletLIstner() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    // Shows the file through the online viewer by its original download URL, not
                    // the local copy.
                    webView1.loadUrl("https://docs.google.com/viewer?embedded=true&overridemobile=true&url=" + FileUrl);
                }
            });
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void oncancel() {

    }

    @Override
    public void onError() {

    }

    /**
     * DownloadTask calls this when the file is fully written; the other listener callbacks take no
     * action here.
     */
    @Override
    public void onCompleted(File f) {
        openFileInApp(f);
    }

    @Override
    public void performOncreate() {

    }
}
