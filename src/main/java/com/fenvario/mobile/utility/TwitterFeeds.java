/*
 * Shows a Twitter timeline for the fragment's screen_name argument and lets the user reply, like,
 * retweet or write a new tweet. onViewCreated posts one web-service request chosen by whether the
 * name contains "@". The twitterBind callback parses the response into a list of Twitter items and
 * binds it through TwitterFeedAdapter. Row buttons and the header's new-tweet icon call
 * ShowTweetPopup with an action code. That method builds the intent URL, starts TwitterActivity
 * for a result, and records a "TWEET" activity for a logged-in user when the result is RESULT_OK.
 */
package com.fenvario.mobile.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.Twitter;
import com.fenvario.mobile.parser.TwitterFeedParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;

public class TwitterFeeds extends MainFragment {
	ImageView imgNewTweet;
	private ListView listTwitter;
	private String screen_name = "";

	/**
	 * Only used to gate ShowTweetPopup: a new action is started only while this is null or not
	 * showing.
	 */
	Twitter_Dialog td;

	@Override
	public void performOncreate() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base view is discarded; the fragment's whole content is a full-size ListView built
		// in code, and rows are added later by twitterBind.
		super.onCreateView(inflater, container, savedInstanceState);
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		ChangeFontSize = false;

		listTwitter = new ListView(getContext());
		FrameLayout.LayoutParams pars = new FrameLayout.LayoutParams(-1, -1);
		listTwitter.setLayoutParams(pars);

		return listTwitter;
	}

	/**
	 * Wraps the parsed list as given; the list is not copied, so it must not change while bound.
	 */
	private class TwitterFeedAdapter extends BaseAdapter {
		List<Twitter> list = new ArrayList<Twitter>();

		private TwitterFeedAdapter(List<Twitter> list) {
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

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = null;
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.twitter_item, null);
			final Twitter item = getItem(arg0);
			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			txtTitle.setText(screen_name);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize + (isTablet ? 2 : 0));
			TextView txtDisc = (TextView) view.findViewById(R.id.txtDisc);
			txtDisc.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize);
			TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
			txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					isTablet ? Constants.FontSize : Constants.FontSize - 2);
			ImageView imgImage = (ImageView) view.findViewById(R.id.imgImage);
			// These are raw layout-param values, so the avatar is 80 by 80 pixels whatever the
			// density.
			imgImage.getLayoutParams().width = 80;
			imgImage.getLayoutParams().height = 80;
			imageLoader.displayImage(item.profile_image_url, imgImage, options);
			// The date stays blank when the parser left created_at null.
			if (item.created_at != null)
				txtDate.setText(DateUtils.getRelativeTimeSpanString(item.created_at.getTime()));
			// Jsoup first reduces the tweet to plain text, and the result is then run through
			// Html.fromHtml.
			txtDisc.setText(Html.fromHtml(Jsoup.parse(item.text).text()));
			txtDisc.setMovementMethod(LinkMovementMethod.getInstance());
			
			// Each button carries its own item as a tag, so the click handler reads the tweet from
			// the view rather than from the position.
			view.findViewById(R.id.ivDashReply).setTag(item);
			view.findViewById(R.id.ivDashReply).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Twitter tweet = (Twitter) v.getTag();
					// Reply clears the shared tweetString; quote and retweet load it with the
					// tweet text. Both then call ShowTweetPopup with codes 2, 3 and 0, which open
					// the reply, like and retweet intents.
					tweetString = "";
					ShowTweetPopup(tweet,2);
				}
			});
			view.findViewById(R.id.ivDashQuote).setTag(item);
			view.findViewById(R.id.ivDashQuote).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Twitter tweet = (Twitter) v.getTag();
					tweetString = tweet.text;
					ShowTweetPopup(tweet, 3);
				}
			});
			
			view.findViewById(R.id.ivDashRetweet).setTag(item);
			view.findViewById(R.id.ivDashRetweet).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Twitter tweet = (Twitter) v.getTag();
					tweetString = tweet.text;
					ShowTweetPopup(tweet, 0);
				}
			});

			return view;
		}
	}

	/**
	 * Runs when the web-service call finishes, reading the inherited Response field. Any parsing
	 * or binding exception is swallowed, leaving the list as it was. Response is always reset to
	 * null so that a stale body is not reused.
	 */
	RunnableResponce twitterBind = new RunnableResponce() {
		@Override
		public void run() {
			try {
				if(CommonFunctions.HasValue(Response)) {
					TwitterFeedParser twitterFeedParser = new TwitterFeedParser(Response);
					String resContent = twitterFeedParser.getContent();
					if(CommonFunctions.HasValue(resContent)) {
						listTwitter.setAdapter(new TwitterFeedAdapter(jSonparser(resContent)));
					}
				}
			} catch (Exception e) {
				
			}
			Response = null;
		}
	};

	@Override
	public void ShowButtons() {
		// The icon is looked up from the activity only when screen_name has a value; otherwise the
		// earlier imgNewTweet reference is used.
		if(CommonFunctions.HasValue(screen_name))
			imgNewTweet = (ImageView) getActivity().findViewById(R.id.imgNewTweet);
		
		imgNewTweet.setVisibility(View.VISIBLE);
		imgNewTweet.setImageDrawable(GetDrawable(R.drawable.ic_edit,getResources().getColor(android.R.color.white)));
						
		imgNewTweet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NewTweet();
			}
		});
		
		super.ShowButtons();
	
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// screen_name must be set through newInstance before the view is created, since
		// getArguments() is read without a null check.
		screen_name = getArguments().getString("screen_name");
		// A name with "@" uses the GetTwitterFeedsTime endpoint and getTwitterFeedParam; any other
		// name uses GetTwitterFeedsHash and getTwitterNameFeedParam. Both wrap the parameter as a
		// "SOCIAL" request body, POST it to Constants.WSUrl, and deliver the reply to twitterBind.
		if (CommonFunctions.HasValue(screen_name)) {
			if (screen_name.contains("@")) {
				WSResponce WS = new WSResponce(getContext());
				WSRequest wreqL = new WSRequest(Constants.WSUrl +"/"+ getResourceString(R.string.GetTwitterFeedsTime, this), "", twitterBind, WSResponce.METHOD_POST);
				String param = CommonFunctions.getTwitterFeedParam(screen_name);
				String requestBody = CommonFunctions.getRequestBody("SOCIAL",param);
                wreqL.AddParameters("request body", requestBody);
                wreqL.SetUploadJsonResponce(true);
                WS.AddRequest(wreqL);
                WS.Start();
			
			} else {
				WSResponce WS = new WSResponce(getContext());
				WSRequest wreqL = new WSRequest(Constants.WSUrl +"/"+ getResourceString(R.string.GetTwitterFeedsHash, this), "", twitterBind, WSResponce.METHOD_POST);
				String param = CommonFunctions.getTwitterNameFeedParam(screen_name);
				String requestBody = CommonFunctions.getRequestBody("SOCIAL",param);
                wreqL.AddParameters("request body", requestBody);
                wreqL.SetUploadJsonResponce(true);
                WS.AddRequest(wreqL);
                WS.Start();
			}
		}
		ShowButtons();
		// On a tablet, the SOCIAL header is set only while module 6 is current.
		if (isTablet && BaseActivity.CurrentModule == 6) {
			Header = getHeader("SOCIAL");
			setHeader(Header);
		}
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Sets arguments on this existing instance and returns it, rather than creating a new
	 * fragment. An empty name falls back to "aapa".
	 */
	public TwitterFeeds newInstance(String screen_name) {
		String screen = screen_name;
		if (!CommonFunctions.HasValue(screen))
			screen = "aapa";
		Bundle b = new Bundle();
		b.putString("screen_name", screen);
		setArguments(b);
		return TwitterFeeds.this;
	}

	/**
	 * Turns a day count into a message: 0 gives today plus the time, 1 to 6 give the named-day
	 * messages, 7 to 13 give one week, and 14 to 20 give two weeks. Anything else, including
	 * negative counts, gives "On" plus dd MMM yyyy; for example, 30 days ago gives the date form.
	 * Any exception returns whatever text was built so far, possibly "".
	 */
	public String GetDateToDisplay(Date date) {
		String text = "";
		try {
			int days = CommonFunctions.daysBetween(date, new Date());
			if (days == 0) {
				text += getMessage(getContext(), "APP_Today_at")
						+ CommonFunctions.convertDateToString(
								AppSharedPref.getAppHourFormat(), date);
			} else if (days == 1) {
				text += getMessage(getContext(), "APP_Yesterday");
			} else if (days == 2) {
				text += getMessage(getContext(), "APP_Two_days");
			} else if (days == 3) {
				text += getMessage(getContext(), "APP_Three_days");
			} else if (days == 4) {
				text += getMessage(getContext(), "APP_Four_days");
			} else if (days == 5) {
				text += getMessage(getContext(), "APP_Five_days");
			} else if (days == 6) {
				text += getMessage(getContext(), "APP_Six_days");
			} else if (days > 6 && days < 14) {
				text += getMessage(getContext(), "APP_One_week");
			} else if (days > 13 && days < 21) {
				text += getMessage(getContext(), "APP_Two_week");
			} else {
				text += getMessage(getContext(), "APP_On")
						+ CommonFunctions.convertDateToString("dd MMM yyyy",
								date);
			}
		} catch (Exception e) {
		}
		return text;
	}

	@Override
	public boolean performBack() {
		// Returning false leaves back handling to the caller.
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		hideTwitterIcon(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		hideTwitterIcon(false);
	}
	
	/**
	 * Acts only on a tablet whose arguments contain a non-empty screen_name; otherwise the
	 * activity's icon is left alone. It is hidden in onStop and shown again in onResume.
	 */
	public void hideTwitterIcon(boolean hide){
		int visible = (hide? View.GONE : View.VISIBLE );
		if( getArguments() != null ){
			String screen = getArguments().getString("screen_name");
			if( !(CommonFunctions.HasValue(screen) && isTablet ))
				return;
		}else{
			return;
		}
			
		getActivity().findViewById(R.id.imgNewTweet).setVisibility(visible);
	}
	
	public void NewTweet(){
		if( CommonFunctions.HasValue(screen_name) ) {
			String Name = screen_name;
			// The first character is dropped whenever "@" or "#" appears anywhere in the name; for
			// example, "@abc" becomes "abc" and the prefill is "@abc ".
			if(Name.contains("@") || Name.contains("#")) {
				Name = Name.substring(1);
				
			}
			Twitter tweet = new Twitter();
			tweetString = "@"+Name+" ";
			ShowTweetPopup(tweet, 1);
		}
	}

	private String tweetString = "";
	/**
	 * Action codes: 0 is retweet, 1 is a new tweet, 3 is like, and any other value is reply. The
	 * Twitter_Dialog is built and given the completion listener only for a logged-in user. The URL
	 * itself is opened through TwitterActivity, whose result comes back in onActivityResult.
	 */
	public void ShowTweetPopup(Twitter tweet, int item) {
		try {
			if (td == null || !td.isShowing()) {
				String url = null; 
				if (item == 0) {
					td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/retweet?tweet_id=" + tweet.id_str);
					url = "https://twitter.com/intent/retweet?tweet_id=" + tweet.id_str;
				} else if ( item == 1) {
					// Here item is 1, so the ternary always adds an empty suffix and the URL
					// carries only the encoded tweetString.
					td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetString, "UTF-8") + ((item == 1) ? "" : " " + ( CommonFunctions.HasValue(tweet.at_user) ? tweet.at_user : "@"+tweet.name ) ));
					url = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetString, "UTF-8") + ((item == 1) ? "" : " " + ( CommonFunctions.HasValue(tweet.at_user) ? tweet.at_user : "@"+tweet.name ) );
				} else if ( item == 3) {
					td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/like?tweet_id=" + tweet.id_str);
					url = "https://twitter.com/intent/like?tweet_id=" + tweet.id_str;
				} else {
					td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?in_reply_to=" + tweet.id_str);
					url = "https://twitter.com/intent/tweet?in_reply_to=" + tweet.id_str;
				}
				if(CommonFunctions.HasValue(GetUserID())){
					td.SetOnCompletelistner(list);
					
				}
				Intent intent = new Intent(getContext(), TwitterActivity.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, Constants.TWITTER_CODE);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The login alert is considered for every action except like, even when an open dialog
		// blocked the new one.
		if(!(item == 3))
			showTwitterLoginAlert();
	}
	
	private void showTwitterLoginAlert() {
		MainMenuDB mdb = new MainMenuDB(getContext());
		// The licence flag is read and the database closed before the alert message is fetched.
		boolean isModuleLicenced = mdb.isModuleLicenced("GAMIFICATION");
		mdb.close();
		
		String twitterAlert =  getMessage(getContext(), "APP_Twitter_Alert");
		// The alert needs all of these: no logged-in user, a licensed GAMIFICATION module, and an
		// APP_Twitter_Alert message equal to "true" in any case.
		if(!CommonFunctions.HasValue(GetUserID())  && isModuleLicenced 
				&& CommonFunctions.HasValue(twitterAlert) && twitterAlert.equalsIgnoreCase("true") )
			ShowAlert(getMessage(getContext(), "tweetLogin"));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A completed intent is recorded as a TWEET activity only for a logged-in user; cancelled
		// results record nothing.
		if( requestCode == Constants.TWITTER_CODE && resultCode == Activity.RESULT_OK ){
			if(CommonFunctions.HasValue(GetUserID())){
				getHomeInstance().InsertActivity("TWEET", "", "", "", null);
			} 
		}
	}
	
	/**
	 * Passed to Twitter_Dialog, which calls onComplete at most once per dialog; failures are
	 * ignored.
	 */
	BaseActivity.OnCompletelistner list = new BaseActivity.OnCompletelistner(){
		@Override
		public void onFail() {
			
		}

		@Override
		public void onComplete() {
			getHomeInstance().InsertActivity("TWEET", "", "", "", null);
		}
	};

}
