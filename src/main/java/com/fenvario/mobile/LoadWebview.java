/*
 * Hosts one MainFragment chosen from intent extras. fromModule picks the fragment type, ID carries
 * the serialized item, Data a URL or payload, and HeaderText the title. The extras and tablet flag
 * are read, and the theme set, before super.onCreate. The fragment is then built and loaded into
 * frmentView. The back arrow asks the fragment to step back internally. Done and the system back
 * key pop at most one fragment entry and then finish with a slide-down animation.
 */
package com.fenvario.mobile;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvario.mobile.News.LocalNewsDetail;
import com.fenvario.mobile.News.NewsDetail;
import com.fenvario.mobile.Social.SocialItemDetailActivity;
import com.fenvario.mobile.bean.FetchNews;
import com.fenvario.mobile.bean.LocalFetchNews;
import com.fenvario.mobile.bean.SocialDetail;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.TwitterFeeds;

public class LoadWebview extends BaseActivity {
    private Object ID;
    private TextView imgCancel;
    private int FromModule;
    private MainFragment mf;
    private String Data = "";
    public boolean isFinished = false;
    private View content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        String header = "";
        // Computed before the layout exists because hideButton checks it to hide the bottom bar on
        // tablets.
        isTablet = CommonFunctions.isTablet(this);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("HeaderText") != null)
                header = getIntent().getExtras().getString("HeaderText");

            // -1 when absent, which falls to the default web view and keeps the header visible.
            FromModule = getIntent().getExtras().getInt("fromModule", -1);
            ID = getIntent().getExtras().getSerializable("ID");
            Data = getIntent().getStringExtra("Data");
        }
       // setTheme takes effect only when called before super.onCreate and setContentView.
       setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadwebview);
         content = findViewById(android.R.id.content);

        hideButton();
        changeFontSize(this);
        imgCancel = (TextView) findViewById(R.id.imgCancel);
        imgCancel.setText(getMessage(this, "APP_Done"));

        imgCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFragmentBack();
            }
        });

        // Module 6 with no ID shows TwitterFeeds for Data, and with an ID shows that SocialDetail.
        // 7 expects a FetchNews, 33 a LocalFetchNews, and any other value opens Data as a web page
        // under header. The casts throw ClassCastException if ID is of another type.
        switch (FromModule) {
            case 6:
                if(ID==null)
                    mf=new TwitterFeeds().newInstance(Data);
                else
                    mf = new SocialItemDetailActivity().newInstance((SocialDetail)ID);
                break;
            case 7:
                mf = new NewsDetail().newInstance((FetchNews) ID, "", false);

                break;
            case 33:
                mf = new LocalNewsDetail().newInstance((LocalFetchNews) ID, "", false);

                break;

            default:
                mf = new ShowWebViewActivity().newInstance(Data, header);
                break;
        }
        // When a module opens the web view, its own txtHeader is hidden.
        if (FromModule != -1 && mf instanceof ShowWebViewActivity) findViewById(R.id.txtHeader).setVisibility(View.GONE);
        LoadFragment(R.id.frmentView, mf);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tablet-only, and only when opened from a module. It sizes the window to the screen, anchors
     * it right, removes dimming and background, and insets the content 120dp from the left with a
     * shadow, so it appears as a right-side panel over the caller.
     */
    void ChangeSize() {
        if (isTablet && FromModule != -1) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();

            params.height = getScreenHeight();
            params.width = getScreenWidth();
            params.gravity = Gravity.RIGHT;
            this.setFinishOnTouchOutside(false);

            this.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
            lp.leftMargin = CommonFunctions.convertDpToPixel(120, this);
            content.setBackgroundResource(R.drawable.drawer_shadow_left);
        }

    }



    /**
     * Pops one entry only when the fragment stack holds more than one, then finishes regardless.
     */
    @Override
    public void onBackPressed() {
        if (mf.getBackStackEntryCount() > 1)
            mf.popBackStack();
        finish();
        overridePendingTransition(R.anim.push_hold, R.anim.push_bottom_out);
    }
    /**
     * Returns false when there is no fragment. The back arrow's listener ignores the result.
     */
    boolean isFragmentBack() {
        boolean sucess = false;

        if (mf != null)
            sucess = mf.performBack();

        return sucess;
    }

    /**
     * Leaves only the Done control in the top bar. Menu stays INVISIBLE, so it keeps its space,
     * while the browser and back containers are GONE.
     */
    public void hideButton() {
        findViewById(R.id.imgMenu).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgBrowser).setVisibility(View.GONE);
        findViewById(R.id.llBackButton).setVisibility(View.GONE);
        findViewById(R.id.imgCancel).setVisibility(View.VISIBLE);
        if (isTablet)
            findViewById(R.id.RlButtom).setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so code holding this public field can tell the activity is
        // gone.
        isFinished = true;
        super.onDestroy();
    }

}
