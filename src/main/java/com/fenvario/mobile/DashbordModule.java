/*
 * Builds the home dashboard from the first row that HomeDB returns: title, background image, text
 * panel colour, a main button and up to four configurable buttons. performOncreate runs once the
 * view exists. If the database is empty and no request has been made yet, it asks the web service
 * for home data with hdb attached as the database object. The resp callback sets WSCalled and, on
 * success, runs performOncreate again, so a second empty result does not start another request.
 * Buttons open their URL in a ShowWebViewActivity detail fragment, and ShowButtons restores the
 * share icon and adverts when returning. The activity's share icon opens the system share chooser.
 */
package com.fenvario.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Databases.HomeDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.Twitter_Dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DashbordModule extends MainFragment {
    /**
     * Guards against a request loop: after one web-service response the fragment never requests
     * again, even if the table is still empty.
     */
    private boolean WSCalled = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root drops the layout's own root parameters, so the next line sets
        // full width and height explicitly.
        View v = inflater.inflate(R.layout.dashbord_module, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set before super.onCreateView, so the flag is already false during that call.
        ChangeFontSize = false;
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        performOncreate();
    }

    /**
     * The title is set only when TITLE has text. TITLE_COLOR is an "R,G,B" string read by
     * GetColor, with brandColor as the fallback. Text size is 28sp on tablets and 20sp on phones.
     */
    void SetTitle(Cursor c) {
        if (CommonFunctions.HasValue(MainDB.getString(c, "TITLE"))) {
            TextView txtTitle = (TextView) getView().findViewById(R.id.txtHomeTitle);
            txtTitle.setText(MainDB.getString(c, "TITLE"));
            if (CommonFunctions.HasValue(MainDB.getString(c, "TITLE_COLOR"))) {
                txtTitle.setTextColor(GetColor(MainDB.getString(c, "TITLE_COLOR")));
            } else setTextColor(txtTitle, R.color.brandColor);

            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 28 : 20);
        }
    }

    void SetImage(Cursor c) {
        if (CommonFunctions.HasValue(MainDB.getString(c, "BCKGRND_IMAGE"))) {
            imageLoader.displayImage(MainDB.getString(c, "BCKGRND_IMAGE"), (ImageView) getView().findViewById(R.id.imgImage), options);

        }

    }

    void SetHomeText(Cursor c) {
        // A default of 0 gives a fully transparent background when HOME_TEXT_BGCOLOR is empty.
        SetBGColor(getView().findViewById(R.id.LLTextBG), "HOME_TEXT_BGCOLOR", c, 0);
    }

    /**
     * defaultColor here is a colour resource ID passed to the base setTextColor helper. SetBGColor
     * instead needs a resolved colour int, which is why SetMainButton resolves brandColor through
     * getResources().getColor for the background.
     */
    void SetTextColor(TextView tv, String ColorColumn, Cursor c, int defaultColor) {
        if (CommonFunctions.HasValue(MainDB.getString(c, ColorColumn)))
            tv.setTextColor(GetColor(MainDB.getString(c, ColorColumn)));
        else
            setTextColor(tv, defaultColor);
    }

    void SetBGColor(View view, String ColorColumn, Cursor c, int defaultColor) {
        if (CommonFunctions.HasValue(MainDB.getString(c, ColorColumn)))
            view.setBackgroundColor(GetColor(MainDB.getString(c, ColorColumn)));
        else
            view.setBackgroundColor(defaultColor);
    }

    /**
     * The button is shown only when MB_ENABLED has a value, that value is true, and MB_TEXT is
     * non-empty. Otherwise it keeps its visibility from the layout. A click listener is attached
     * only when MB_URL is set. The URL travels in the view tag and the button text becomes the
     * detail header.
     */
    void SetMainButton(Cursor c) {
        boolean isEnabled = false;

        if (CommonFunctions.HasValue(MainDB.getString(c, "MB_ENABLED"))) {
            isEnabled = MainDB.getBoolean(c, "MB_ENABLED");
            if (isEnabled) {
                isEnabled = CommonFunctions.HasValue(MainDB.getString(c, "MB_TEXT"));
            }
            if (isEnabled) {
                Button MainButton = (Button) getView().findViewById(R.id.MainButton);
                MainButton.setText(MainDB.getString(c, "MB_TEXT"));
                MainButton.setVisibility(View.VISIBLE);
                SetTextColor(MainButton, "MB_TEXT_COLOR", c, R.color.brandColor);
                SetBGColor(MainButton, "MB_COLOR", c, getContext().getResources().getColor(R.color.brandColor));
                MainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 25 : 17);
                if (CommonFunctions.HasValue(MainDB.getString(c, "MB_URL"))) {
                    MainButton.setTag(MainDB.getString(c, "MB_URL"));

                    MainButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDetail(v.getTag().toString(), ((Button) v).getText().toString());
                        }
                    });
                }
            }
        }
    }

    /**
     * On phones the adverts are stopped and showAdds is stored as false while the detail is open.
     * The share icon is hidden before the detail fragment loads.
     */
    void ShowDetail(String URL, String Header) {
        ShowWebViewActivity sw = new ShowWebViewActivity().newInstance(URL, Header);
        if(!isTablet){
            stopAdd();
            AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        }

        getActivity().findViewById(R.id.imgShare).setVisibility(View.GONE);
        LoadDetailFragment(sw);
    }

    @Override
    public void ShowButtons() {
        // Reverses what ShowDetail did. On phones it clears the activity's StopAdd flag and
        // restarts the advert flipper.
        getActivity().findViewById(R.id.imgShare).setVisibility(View.VISIBLE);
        if(!isTablet) {
            ((HomeScreen) getActivity()).StopAdd = false;
            AppAdvertisement.GetInstance().startFlipping();
        }
        super.ShowButtons();
    }

    /**
     * UDB1 and UDB2 always go in the first row when visible. UDB3 and UDB4 are only counted at
     * first and placed afterwards. With four visible, UDB3 and UDB4 form a second row, giving a
     * 2x2 grid. With three or fewer, every visible button shares the first row. For example, if
     * UDB1 is off and UDB2–UDB4 are on, the count is 3 and all three sit in LLButtons.
     */
    void SetButtons(Cursor c) {
        LinearLayout LLButtons = (LinearLayout) getView().findViewById(R.id.LLButtons);
        LLButtons.setPadding(0, 0, CommonFunctions.convertDpToPixel(10, getContext()), 0);
        int Visiblebuttons = 0;
        if (isbuttonVisible("UDB1", c)) {
            LLButtons.addView(GetButton("UDB1", c));
            Visiblebuttons++;
        }
        if (isbuttonVisible("UDB2", c)) {
            LLButtons.addView(GetButton("UDB2", c));
            Visiblebuttons++;
        }

        if (isbuttonVisible("UDB3", c)) {

            Visiblebuttons++;
        }

        if (isbuttonVisible("UDB4", c)) {
            Visiblebuttons++;
        }


        if (Visiblebuttons > 2) {
            if (Visiblebuttons == 3) {
                if (isbuttonVisible("UDB3", c))
                    LLButtons.addView(GetButton("UDB3", c));
                if (isbuttonVisible("UDB4", c))
                    LLButtons.addView(GetButton("UDB4", c));
            } else {
                // A count of 4 means all four are visible, so UDB3 and UDB4 are added here without
                // being checked again.
                LinearLayout LLButtons2 = (LinearLayout) getView().findViewById(R.id.LLButtons2);
                LLButtons2.setPadding(0, 0, CommonFunctions.convertDpToPixel(10, getContext()), 0);
                LLButtons2.addView(GetButton("UDB3", c));
                LLButtons2.addView(GetButton("UDB4", c));
            }

        } else {
            if (isbuttonVisible("UDB3", c))
                LLButtons.addView(GetButton("UDB3", c));

            if (isbuttonVisible("UDB4", c))
                LLButtons.addView(GetButton("UDB4", c));
        }
    }

    /**
     * True only when the column ID_ENABLED is true and ID_TEXT is non-empty. For "UDB2" it reads
     * UDB2_ENABLED and UDB2_TEXT.
     */
    boolean isbuttonVisible(String ID, Cursor c) {
        boolean isEnabled = false;
        isEnabled = MainDB.getBoolean(c, ID + "_ENABLED");
        if (isEnabled) {
            isEnabled = CommonFunctions.HasValue(MainDB.getString(c, ID + "_TEXT"));
        }
        return isEnabled;
    }

    /**
     * Weight 1 with a zero-based width split makes the buttons in a row share its width equally.
     * Each button gets a 10dp left margin and 10dp padding. A custom colour becomes a
     * GradientDrawable with a 2px white border. setBackground exists only from API 16, so older
     * devices use setBackgroundDrawable.
     */
    View GetButton(String ID, Cursor c) {
        TextView b = CommonFunctions.getCoustomTextviewbold(getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        int margin = CommonFunctions.convertDpToPixel(10, getContext());
        int padd = CommonFunctions.convertDpToPixel(10, getContext());
        llp.setMargins(margin, 0, 0, 0);
        b.setPadding(padd, padd, padd, padd);
        b.setLayoutParams(llp);
        b.setGravity(Gravity.CENTER);
        b.setText(MainDB.getString(c, ID + "_TEXT"));
        SetTextColor(b, ID + "_TEXT_COLOR", c, R.color.brandColor);
        if (CommonFunctions.HasValue(MainDB.getString(c, ID + "_COLOR"))) {

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(GetColor(MainDB.getString(c, ID + "_COLOR")));
            gd.setStroke(2, Color.WHITE);
            if (Build.VERSION.SDK_INT >= 16)
                b.setBackground(gd);
            else
                b.setBackgroundDrawable(gd);
        } else
            setBackgroundColor(b, R.color.brandColor);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 20 : 14);
        if (CommonFunctions.HasValue(MainDB.getString(c, ID + "_URL"))) {
            b.setTag(MainDB.getString(c, ID + "_URL"));

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDetail(v.getTag().toString(), ((TextView) v).getText().toString());
                }
            });
        }
        return b;
    }

    /**
     * Web-service callback. It marks the request as done before the success check, so a failed
     * request is also never retried by performOncreate.
     */
    RunnableResponce resp = new RunnableResponce() {

        @Override
        public void run() {
            WSCalled = true;
            if (isSuccess) {
                performOncreate();
            }
        }
    };

    /**
     * Only the first cursor row is used. The cursor and database are closed only on that path. On
     * the other path hdb is handed to WSResponce with DeleteAllBeforeInsert set, and the request
     * is posted to the GetHome resource. The share listener is set again on every call.
     */
    @Override
    public void performOncreate() {
        getActivity().findViewById(R.id.imgShare).setVisibility(View.VISIBLE);
        Cursor c = null;
        HomeDB hdb = new HomeDB(getContext());
        c = hdb.Fetch();
        if (c != null && c.getCount() > 0) {

            c.moveToFirst();
            SetTitle(c);
            SetImage(c);
            SetHomeText(c);
            SetButtons(c);
            hdb.cursorDeactivate(c);
            hdb.close();
        }
        else if(!WSCalled) {
            hdb.DeleteAllBeforeInsert=true;
            new WSResponce(Constants.WSUrl + getResourceString(R.string.GetHome), "", null, null, resp, WSResponce.METHOD_POST, getContext()).SetdatabaseObj(hdb).Start();
        }
        getActivity().findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                share();
            }
        });
    }

    // Parses an "R,G,B" string; returns 0 if it cannot be parsed
    int GetColor(String ColorCode) {
        // "255, 128, 0" gives Color.rgb(255,128,0), and anything after the third part is ignored.
        // A null string, fewer than three parts or a non-number lands in the catch block.
        try {
            String[] RGB = ColorCode.split(",");
            return Color.rgb(Integer.parseInt(RGB[0].trim()), Integer.parseInt(RGB[1].trim()), Integer.parseInt(RGB[2].trim()));
        } catch (Exception e) {
            return 0;
        }
    }

    public void share() {
        final CharSequence[] items = {getMessage(getContext(), "APP_Facebook"), getMessage(getContext(), "APP_Twitter"), getMessage(getContext(), "APP_Email")};

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());

        builder.setTitle("Share on");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    ShareFB();
                } else if (item == 1) {
                    ShareTwitter();
                } else if (item == 2) {
                    ShareEmail();
                }
            }
        });

        builder.create();

        // The text/plain chooser is what the user sees. In the message template, {ORG_NAME} and
        // {URL} are replaced from the org values, and {APP_NAME} in the subject comes from
        // app_name.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getMessage(getContext(), "ShareAppsubject").replace("{APP_NAME}", getResourceString(R.string.app_name)));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getMessage(getContext(), "ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL")));

        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));

    }

    void ShareTwitter() {
        try {
            // The filled-in message is URL-encoded as UTF-8 into a tweet-intent query and shown in
            // a Twitter_Dialog. UTF-8 is always supported on the platform, so the catch is not
            // reached in practice.
            Twitter_Dialog td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(getMessage(getContext(), "ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL")), "UTF-8"));
            td.show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    void ShareEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward email apps, and no recipient is filled
        // in.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getMessage(getContext(), "ShareAppsubject").replace("{APP_NAME}", getResourceString(R.string.app_name)));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getMessage(getContext(), "ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL")));
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }
}
