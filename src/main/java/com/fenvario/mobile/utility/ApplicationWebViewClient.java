package com.fenvario.mobile.utility;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.ResourceMessagesDB;
import com.fenvario.mobile.LoadWebview;
import com.fenvario.mobile.bean.ResourceMessages;

import java.net.URISyntaxException;

public class ApplicationWebViewClient extends WebViewClient {

    /**
     * Put in place of the [ENID] and U_S_E_R_I_D placeholders in links opened through LoadWebview.
     */
    String UserID = "";
    /**
     * A tel, mailto or disMap link that is acted on each time a page finishes loading.
     */
    String Data = "";
    /**
     * When false, http(s) links go to LoadWebview and unmatched links are swallowed. When true,
     * they load in this view.
     */
    boolean LoadWithinView;
    /**
     * Offsets restored after a page load, used only when scrollView is set.
     */
    int scrollX = 0;
    int scrollY = 0;
    ScrollView scrollView;

    public ApplicationWebViewClient(String UserID, boolean LoadWithinView) {

        this.UserID = UserID;
        this.LoadWithinView = LoadWithinView;
    }

    public ApplicationWebViewClient(String UserID, boolean LoadWithinView,int scrollX,int scrollY,ScrollView scrollView) {

        this.UserID = UserID;
        this.LoadWithinView = LoadWithinView;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.scrollView = scrollView;
    }

    public ApplicationWebViewClient(String UserID, boolean LoadWithinView,String Data) {

        this.UserID = UserID;
        this.LoadWithinView = LoadWithinView;
        this.Data = Data;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {

            if (url.startsWith("https://m.youtube.com/watch?v=")) {
                boolean appExists = CommonFunctions.isAppInstalled(view.getContext(), "com.google.android.youtube");
                if(appExists) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + url.replace("https://m.youtube.com/watch?v=", "")));
                    intent.putExtra("force_fullscreen",true);
                    view.getContext().startActivity(intent);
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.putExtra("force_fullscreen",true);
                    view.getContext().startActivity(intent);
                }
                return true;
            }
            if (isStartingWithNeededFields(url)) {
                performAction(view, url);
                return true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                // When LoadWithinView is true, control falls through to the loadUrl at the end.
                if (!LoadWithinView) {
                    // For example, "?id=[ENID]" with UserID "42" becomes "?id=42".
                    url = url.replace("[ENID]", "" +UserID);
                    url = url.replace("U_S_E_R_I_D", "" +UserID);
                    Intent intent = new Intent(view.getContext(), LoadWebview.class);
                    intent.putExtra("Data", url);
                    view.getContext().startActivity(intent);
                    return true;
                }
            } else if (url.startsWith("intent://")) {
                Context context = view.getContext();
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector keep the page from
                    // naming a specific component. Only activities that accept browsable intents
                    // can match.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                        return true;
                    }
                    // An http or https fallback URL loads inside this same view.
                    if (intent.hasExtra("browser_fallback_url")) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null && (fallbackUrl.startsWith("http:") || fallbackUrl.startsWith("https:"))) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }
                    }
                    // Reached when no activity matches and there is no web fallback. The intent's
                    // package may be null here.
                    CommonFunctions.showApp(context, intent.getPackage());
                } catch (URISyntaxException e) {
                    //not an intent uri
                }
                return true;
            }
        }catch (Exception e){
            // After an exception, control continues to the LoadWithinView check below.
            e.printStackTrace();
        }
        // Reached for other schemes, for http(s) links when LoadWithinView is true, and after
        // exceptions.
        if (!LoadWithinView) {
            return true;
        }
        // Loads the link in this view and returns false, leaving the WebView to continue the
        // navigation.
        view.loadUrl(url);
        return false;
    }

    public boolean isStartingWithNeededFields(String url) {
        // Must list exactly the schemes that performAction has branches for.
        return url.startsWith("tel:") || url.startsWith("mailto:") ||url.startsWith("disMap://");
    }

    public void performAction(WebView view, String url) {

        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            view.getContext().startActivity(intent);
        } else if (url.startsWith("mailto:")) {
            final MailTo mt = MailTo.parse(url);
            send_email(
                    mt.getTo(),
                    mt.getCc(),
                    mt.getSubject(),
                    mt.getBody(),view.getContext()
            );
        }
        else if (url.startsWith("disMap://")){
            try {
                url = url.replace("disMap://","http://maps.google.com/maps?q=");
                url = url.replaceAll(" ", "%20");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                // Retries with the rewritten URL as a plain view intent.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
            }
        }
    }

    public void send_email(String email_add, String email_cc,
                           String sub, String body,Context c) {
        System.out.println("Email address::::" + email_add);
        final Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { email_add });
        if (CommonFunctions.HasValue(email_cc))
            emailIntent.putExtra(android.content.Intent.EXTRA_CC,
                    new String[] { email_cc });
        if (CommonFunctions.HasValue(sub))
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);
        // The body falls back to "" so the extra is always present.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                CommonFunctions.HasValue(body) ? body : "");
        // The chooser title comes from the resource message "APP_Send_mail_dots".
        c
                .startActivity(Intent.createChooser(emailIntent, getMessage(c, "APP_Send_mail_dots")));
    }
    public String getMessage(Context c, String Code) {
        return getResourceMessage(c, Code).RESOURCE_TEXT;
    }

    /**
     * Returns an empty ResourceMessages when the cursor is null or empty or reading fails, so
     * getMessage can return an unset RESOURCE_TEXT. cursorDeactivate is called in every case,
     * including with a null cursor.
     */
    public ResourceMessages getResourceMessage(Context c, String Code) {
        ResourceMessagesDB rDB = new ResourceMessagesDB(c);
        Cursor cur = rDB.FetchResourceMessages(Code);
        ResourceMessages rMess = new ResourceMessages();
        if (cur != null) {
            try {
                if (cur.getCount() > 0) {
                    rMess.RESOURCE_CODE = MainDB.getString(cur, "RESOURCE_CODE");
                    rMess.RESOURCE_TEXT = MainDB.getString(cur, "RESOURCE_TEXT");
                }
            } catch (Exception e) {
            }
        }
        rDB.cursorDeactivate(cur);
        return rMess;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every page finish, so each reload repeats the action.
        if (CommonFunctions.HasValue(Data) && isStartingWithNeededFields(Data)) {
            performAction(view, Data);
        }
        if (scrollView != null) {
            // Posting defers the scroll until the ScrollView's queued work runs, rather than
            // scrolling inside this callback.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(scrollX, scrollY);
                }
            });
        }
    }
}
