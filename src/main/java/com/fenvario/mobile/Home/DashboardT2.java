/*
 * Builds a home screen from rows stored in DashboardDB: an auto-advancing image carousel, a logo,
 * an optional text button, and a Twitter feed list, plus share actions. refreshView reads the
 * IMAGE, TWITTER, LOGO and BUTTON rows in turn. The IMAGE rows fill the shared carousel list that
 * setPager hands to the gallery adapter. The TWITTER row sets screen_name, which
 * addHomeScreenTwitter uses to show a cached feed first and then request a fresh one. A handler
 * reposts the runnable every 5000 ms to advance the carousel, and the touch, resume, stop and
 * configuration paths cancel or restart it. Tapping a feed row opens a Twitter intent page in a
 * dialog through ShowTweetPopup.
 */
package com.fenvario.mobile.Home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.CarouselViewAdapter;
import com.fenvario.mobile.Databases.DashboardDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.Twitter;
import com.fenvario.mobile.parser.TwitterFeedParser;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.Twitter_Dialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class DashboardT2 extends DashboardBase {

    Gallery gallery;
    private ListView listHSTwitter;
    /**
     * Stays empty until a TWITTER row supplies ITEM_URL; it is the account or search text for the
     * feed and the name shown on every feed row.
     */
    private String screen_name = "";
    /**
     * Set by the feed row click handlers just before ShowTweetPopup; only the item 1 branch reads
     * it.
     */
    String tweetString = "";
    /**
     * Rebuilt on every refreshView; the gallery click handler maps positions back into it with a
     * modulo of its size.
     */
    private List<CaruselItem> list = new ArrayList<CaruselItem>();
    CarouselViewAdapter m_carouselAdapter = null;
    Handler handler = new Handler();
	/**
	 * Used for the logo: cached in memory and on disk, loaded after a 200 ms delay, shows no_img
	 * for an empty or failed URI, and decodes as RGB_565, which takes two bytes per pixel instead
	 * of four.
	 */
	private DisplayImageOptions optionsLoc = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true).delayBeforeLoading(200)
			.showImageForEmptyUri(R.drawable.no_img)
			.showImageOnFail(R.drawable.no_img).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    // Advances the carousel by one item every five seconds
    Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// A synthetic right-arrow key press makes the Gallery move one item forward.
			gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			// Reposts itself, so it keeps repeating until some path calls removeCallbacks.
			handler.postDelayed(runnable, 5000);
			
		}
	}; 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	trackView("Home");
        // Inflated with no parent, so the fill-parent layout params (-1, -1) are set by hand.
        View v = inflater.inflate(R.layout.dashboard_t2, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
        ChangeFontSize=false;
        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listHSTwitter = (ListView) view.findViewById(R.id.listHSTwitter);
        gallery = (Gallery) view.findViewById(R.id.gallery);
        gallery.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing stops the auto-advance so it does not move the carousel under the
				// user's finger; releasing restarts the 5 s wait, but only when there is more than
				// one item.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
		        	handler.removeCallbacks(runnable);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
		        	if(list.size() > 1)
		        		handler.postDelayed(runnable, 5000);
				}
				// Returning false leaves the event to the Gallery, so dragging and item clicks
				// still work.
				return false;
			}
		});
        // The share icon is in the activity's layout, not in this fragment's view.
        getActivity().findViewById(R.id.imgShare).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				share();
			}
		});

        performOncreate();
    }
    
    @Override
    public void ShowButtons(){
    	ShowMenuButton();
        getActivity().findViewById(R.id.imgShare).setVisibility(View.VISIBLE);
    	super.ShowButtons();
    }

    @Override
    public void performOncreate() {
        super.performOncreate();
        refreshView();
    }
	@Override
	public void refreshView() {
		super.refreshView();
		DashboardDB ddb = new DashboardDB(getContext());
        Cursor cImage = ddb.FetchItems("IMAGE");
        list.clear();
        // The carousel is rebuilt only when IMAGE rows exist and have an ITEM_PATH column;
        // otherwise the list stays empty and setPager is not called here.
        if (cImage != null && cImage.getCount() > 0 && cImage.getColumnIndex("ITEM_PATH") != -1) {
            cImage.moveToFirst();
            do {
            	// Each row gives the image path, the target URL and the module flag that
            	// SetClickListner later receives.
            	CaruselItem ci = new CaruselItem(MainDB.getString(cImage, "ITEM_PATH"),MainDB.getString(cImage, "ITEM_URL"),MainDB.getBoolean(cImage, "IS_MODULE"));
                list.add(ci);
            } while (cImage.moveToNext());
            setPager();
        }
        ddb.cursorDeactivate(cImage);
        Cursor cTwitter = ddb.FetchItems("TWITTER");
        if (cTwitter != null && cTwitter.getCount() > 0 && cTwitter.getColumnIndex("ITEM_URL") != -1) {
            cTwitter.moveToFirst();
            // Only the first TWITTER row is read; with no row, screen_name keeps its previous
            // value.
            screen_name = MainDB.getString(cTwitter, "ITEM_URL");
        }
        ddb.cursorDeactivate(cTwitter);
        Cursor cLogo = ddb.FetchItems("LOGO");
        ImageView imgLogo = (ImageView) getView().findViewById(R.id.imageView1);
        // The logo is 60 dp tall on tablets and 50 dp on phones.
        imgLogo.getLayoutParams().height = CommonFunctions.convertDpToPixel(isTablet?60:50, getContext());
        if (cLogo != null && cLogo.getCount() > 0 && cLogo.getColumnIndex("ITEM_PATH") != -1) {
            cLogo.moveToFirst();
            imageLoader.displayImage(MainDB.getString(cLogo, "ITEM_PATH"), imgLogo, optionsLoc);
            // The click target is read from this cursor row before the cursor is deactivated
            // below.
            SetClickListner(imgLogo, cLogo);
        } else {
        	imgLogo.setVisibility(View.GONE);
        }
        ddb.cursorDeactivate(cLogo);
        
        Cursor cButton = ddb.FetchItems("BUTTON");
        TextView txtButton = (TextView) getView().findViewById(R.id.txtButton);
        // Hidden by default; it becomes visible only when the first BUTTON row has non-empty
        // ITEM_TEXT.
        txtButton.setVisibility(View.GONE);
        if (cButton != null && cButton.getCount() > 0 && cButton.getColumnIndex("ITEM_TEXT") != -1) {
            cButton.moveToFirst();
            String Text = MainDB.getString(cButton, "ITEM_TEXT");
            String TextColor = MainDB.getString(cButton, "ITEM_TEXT_COLOR");
            String BgColor = MainDB.getString(cButton, "ITEM_COLOR");
            if(CommonFunctions.HasValue(Text)){
            	
            	txtButton.setVisibility(View.VISIBLE);
	            txtButton.setText(Text);
	            txtButton.setBackgroundColor(CommonFunctions.GetColor(BgColor));
	            txtButton.setTextColor(CommonFunctions.GetColor(TextColor));
            }
            // The listener is attached whenever a BUTTON row exists, even if the view stays
            // hidden.
            SetClickListner(txtButton, cButton);
        }
        ddb.cursorDeactivate(cButton);
        ddb.close();
        // Runs last, after screen_name has been read from the TWITTER row.
        addHomeScreenTwitter();
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// The pending advance is cancelled because setPager rebuilds the adapter for the new
    	// screen size and posts it again.
    	handler.removeCallbacks(runnable);
    	setPager();
    	super.onConfigurationChanged(newConfig);
    }
    
    void setPager(){
		// Items are 215 dp tall on tablets and 150 dp on phones, and as wide as the shorter screen
		// side minus four paddings. For example, if 10 dp converts to 30 px on a 1080x1920 screen,
		// the width is 1080 - 120 = 960 px.
		int height = CommonFunctions.convertDpToPixel(isTablet?215:150, getContext());
		int padding = CommonFunctions.convertDpToPixel(10, getContext());
		m_carouselAdapter = new CarouselViewAdapter(getContext(), list, Math.min(getScreenWidth(),getScreenHeight()) - (padding * 4), height);
		
    	gallery.setAdapter(m_carouselAdapter);
    	gallery.setSpacing(padding/2);
    	// Start in the middle so the carousel can scroll endlessly in both directions
    	if(list.size()>1)
    		gallery.setSelection(Integer.MAX_VALUE/2, true);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The modulo maps the large virtual position back to a real item. With 3 items,
				// the start position 1073741823 gives index 0.
				SetClickListner( list.get(arg2%list.size()));
			}
		});
		// The carousel auto-advances only when there is more than one item to cycle through.
		if(list.size() > 1){
	    	handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 5000); 
		}
    }
    
    @Override
    public void onStop() {
    	// Clears the shared image loader's memory cache and stops the carousel timer while the
    	// screen is not visible.
    	ImageLoader.getInstance().clearMemoryCache();
    	handler.removeCallbacks(runnable);
    	super.onStop();
    }
    @Override
    public void onResume() {
    	// Removing first means a resume does not queue a second pending advance next to an
    	// existing one.
    	handler.removeCallbacks(runnable);
    	if(list.size() > 1){
	    	handler.postDelayed(runnable, 5000); 
    	}
    	super.onResume();
    }

    public void addHomeScreenTwitter() {
        // Does nothing while screen_name has no value.
        if (CommonFunctions.HasValue(screen_name)) {
            // Show the cached feed first, then refresh it from the server
            String Responce = CommonFunctions.ReadMessageFromFile(CommonFunctions.GetCatcheFilePath(screen_name, getContext()));
            // The cached text goes through the same binder synchronously. If nothing is cached,
            // run finds no value and leaves the list as it is.
            twitterHSBind.SetResponce(Responce);
            twitterHSBind.run();
            WSResponce ws;
            WSRequest wreqL;
            String param;
            String requestBody;
            // A name containing "@" uses the GetTwitterFeedsTime endpoint and getTwitterFeedParam;
            // any other name uses GetTwitterFeedsHash and getTwitterNameFeedParam. Both POST the
            // body under "request body" and report to twitterHSBind.
            if (screen_name.contains("@")) {
	            ws = new WSResponce(getContext());
	            wreqL = new WSRequest(Constants.WSUrl + "/" + getResourceString(R.string.GetTwitterFeedsTime), "", twitterHSBind, WSResponce.METHOD_POST);
	            param = CommonFunctions.getTwitterFeedParam(screen_name);
	            requestBody = CommonFunctions.getRequestBody("HOME", param);
	            wreqL.AddParameters("request body", requestBody);
	            wreqL.SetUploadJsonResponce(true);

	            ws.AddRequest(wreqL);

			} else {
	            ws = new WSResponce(getContext());
	            wreqL = new WSRequest(Constants.WSUrl + "/" + getResourceString(R.string.GetTwitterFeedsHash), "", twitterHSBind, WSResponce.METHOD_POST);
	            param = CommonFunctions.getTwitterNameFeedParam(screen_name);
	            requestBody = CommonFunctions.getRequestBody("HOME", param);
	            wreqL.AddParameters("request body", requestBody);
	            wreqL.SetUploadJsonResponce(true);

	            ws.AddRequest(wreqL);
			}

            ws.StartInBackGround();
        }
    }

    /**
     * Receives the raw feed text in Response, from the cache or from the request, and parses it
     * with TwitterFeedParser and jSonparser. It replaces the list adapter only when the parsed
     * content has a value.
     */
    RunnableResponce twitterHSBind = new RunnableResponce() {
        @Override
        public void run() {
            try {
                if (CommonFunctions.HasValue(Response)) {
                    TwitterFeedParser twitterFeedParser = new TwitterFeedParser(Response);
                    String resContent = twitterFeedParser.getContent();
                    if (CommonFunctions.HasValue(resContent)) {
                        listHSTwitter.setAdapter(new TwitterHSFeedAdapter(jSonparser(resContent)));
                    }
                }
            } catch (Exception e) {

            }
            // Response is cleared after each run, so a later run with no new data binds nothing.
            Response = null;
        }
    };

    private class TwitterHSFeedAdapter extends BaseAdapter {

        /**
         * This list shadows the fragment's carousel list; inside the adapter it always means the
         * tweets.
         */
        List<Twitter> list = new ArrayList<Twitter>();

        private TwitterHSFeedAdapter(List<Twitter> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Twitter getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row view is inflated every time and the recycled view is ignored, which is why
            // the ViewHolder lint warning is suppressed.
            View view = inflater.inflate(R.layout.twitter_item, null);
            Twitter item = getItem(arg0);
            TextView txtName = (TextView) view.findViewById(R.id.txtTitle);
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
            TextView txtDesc = (TextView) view.findViewById(R.id.txtDisc);
            txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
            TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
            ImageView imgImage = (ImageView) view.findViewById(R.id.imgImage);
            imageLoader.displayImage(item.profile_image_url, imgImage, options);
            if (item.created_at != null) {
                // Shows a relative time such as "5 minutes ago"; the date stays blank when
                // created_at is null.
                txtDate.setText(DateUtils.getRelativeTimeSpanString(item.created_at.getTime()));
            }
            txtName.setText(screen_name);

            // Jsoup reduces the tweet to plain text, Html.fromHtml turns it into styled text, and
            // LinkMovementMethod makes any links in it clickable.
            txtDesc.setText(Html.fromHtml(Jsoup.parse(item.text).text()));
            txtDesc.setMovementMethod(LinkMovementMethod.getInstance());

            // Each icon's tag holds the row's tweet, so the listeners read the tweet from the
            // clicked view.
            view.findViewById(R.id.ivDashReply).setTag(item);
            view.findViewById(R.id.ivDashQuote).setTag(item);
            view.findViewById(R.id.ivDashRetweet).setTag(item);

            view.findViewById(R.id.ivDashReply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Twitter tweet = (Twitter) v.getTag();
                    // Clears tweetString and passes 2, which ShowTweetPopup sends to its reply
                    // branch.
                    tweetString = "";
                    ShowTweetPopup(tweet, 2);
                }
            });
            view.findViewById(R.id.ivDashQuote).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Twitter tweet = (Twitter) v.getTag();
                    // Passes 3, which ShowTweetPopup maps to the like intent for this tweet.
                    tweetString = tweet.text;
                    ShowTweetPopup(tweet, 3);
                }
            });
            
            view.findViewById(R.id.ivDashRetweet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Twitter tweet = (Twitter) v.getTag();
                    // Passes 0, which ShowTweetPopup maps to the retweet intent.
                    tweetString = tweet.text;
                    ShowTweetPopup(tweet, 0);
                }
            });
            return view;
        }
    }
	public void	share(){
		CharSequence[] ShareItems = {  getMessage(getContext(),"APP_Facebook"), getMessage(getContext(),"APP_Twitter"),getMessage(getContext(),"APP_Email")};
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(),"APP_Share_On"));
		builder.setItems(ShareItems, new DialogInterface.OnClickListener() {
			@Override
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
		
		// Opens the system chooser with a plain-text message. {APP_NAME} is replaced by the app
		// name in the subject, and {ORG_NAME} and {URL} by organization values in the body.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,  getMessage(getContext(),"ShareAppsubject").replace("{APP_NAME}", getResourceString(R.string.app_name)));
		sendIntent.putExtra(Intent.EXTRA_TEXT, getMessage(getContext(),"ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL")));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share via"));
		
	}

	void ShareTwitter(){
		// Opens the tweet intent page in a dialog, with the same share message URL-encoded as its
		// text.
		Twitter_Dialog td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?text="+URLEncoder.encode(getMessage(getContext(),"ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL"))));
		td.show();
	}
	
	void ShareEmail(){
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,  getMessage(getContext(),"ShareAppsubject").replace("{APP_NAME}", getResourceString(R.string.app_name)));
		emailIntent.putExtra(Intent.EXTRA_TEXT, getMessage(getContext(),"ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL")));
		startActivity(Intent.createChooser(emailIntent, getMessage(getContext(),"APP_Send_mail_dots")));
	}
    
    public void ShowTweetPopup(Twitter tweet, int item){//0 = retweet, 1 = tweet share, 3 = like, otherwise reply
    	try 
    	{
			// Each branch builds a Twitter intent URL from tweet.id_str, except item 1, which
			// sends tweetString encoded as UTF-8. The catch covers only the exception that this
			// encoding call declares.
			Twitter_Dialog td;
			if(item == 0){
				td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/retweet?tweet_id="+tweet.id_str);
			}else if(item == 1){
				td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?text="+URLEncoder.encode(tweetString,"UTF-8")+(item==1?"":" "+(CommonFunctions.HasValue(tweet.at_user)?tweet.at_user:"@"+tweet.name)));
			}else if(item == 3){
				td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/like?tweet_id="+tweet.id_str);
			}else{
				td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?in_reply_to="+tweet.id_str);
			}
			// Both listener callbacks are empty, so closing the dialog does not change this
			// screen.
			td.SetOnCompletelistner(listener);
			td.show();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    BaseActivity.OnCompletelistner listener = new BaseActivity.OnCompletelistner() {
		
		@Override
		public void onFail() {
		}
		
		@Override
		public void onComplete() {
		}
	};
}
