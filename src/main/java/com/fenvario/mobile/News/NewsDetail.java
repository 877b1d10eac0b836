/*
 * Shows one news item in a fragment: its image, title, date and HTML article, with buttons to play
 * a video, save the item for later and share it. The item and two display flags come from the
 * argument bundle that newInstance fills, and onViewCreated reads them before the views are wired
 * in initializeViewsAndSetListeners. The Selected flag mirrors whether the item is stored in
 * NewsSelectedDB. CheckFromDB, the row count in the setup method and SaveNews all update it, and
 * it picks the read-later icon. Sharing uses the item's title, optional short link and the
 * organisation's share URL.
 */
package com.fenvario.mobile.News;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.NewsSelectedDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.FetchNews;
import com.fenvario.mobile.utility.ApplicationWebViewClient;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.Twitter_Dialog;
import com.facebook.share.model.ShareLinkContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewsDetail extends BaseNewsActivity {

	private FetchNews Selectednews;
	private WebView WebArticle;
	/**
	 * When this is "1", removing the item from saved news also leaves the screen, because the
	 * saved list is what opened it.
	 */
	private String Saved = "0";
	/**
	 * True while the item is believed to be stored in NewsSelectedDB; SaveNews flips it on each
	 * tap.
	 */
	private boolean Selected = false;
	
	public NewsDetail(){
		
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("News Details");

		View v = inflater.inflate(R.layout.newsdetail, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ShowBackButtonInMobile();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The arguments must hold a serialized FetchNews under "news", or the next line fails on a
		// null item.
		Selectednews = (FetchNews) getArguments().getSerializable("news");
		SubCode = getSubCodeValue(Selectednews, Selectednews.NewsID);
		Saved = getArguments().getString("saved");
		ShowSaved = getArguments().getBoolean("ShowSaved");
		// The saved-items panel is kept only on tablets, whatever the caller passed.
		if(!isTablet)
			ShowSaved = false;
		performOncreate();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void performOncreate() {
		initializeViewsAndSetListeners();
		super.performOncreate();
	}
	@Override
	public void onResume() {		
		super.onResume(); 
	}
	/**
	 * This fills the arguments of this same instance and returns it, so it must be called before
	 * the fragment is attached.
	 */
	public NewsDetail newInstance(FetchNews news, String saved, boolean ShowSaved) {
		Bundle bundle = new Bundle();
		bundle.putString("saved", saved);
		bundle.putBoolean("ShowSaved", ShowSaved);
		bundle.putSerializable("news", news);
		setArguments(bundle);
		return this;	
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initializeViewsAndSetListeners() {
		ShowBackButtonInMobile();
		if(Selectednews != null){
			// Runs before the view lookups below so a saved item already shows the saved icon.
			CheckFromDB(Selectednews.NewsID);			
			ChangeFontSize = false;
			Header = getMessage(getContext(),"APP_Details");		
			setHeader(Header);	

			ImageView imgDetailLogo = (ImageView) getView().findViewById(R.id.imgDetailLogo);		
			TextView txtStartDate = (TextView)getView().findViewById(R.id.txtStartDate);
			WebArticle = (WebView)getView().findViewById(R.id.WebArticle);
			ImageView imgPlayLogo = (ImageView)getView().findViewById(R.id.imgPlayLogo);
			setBackgroundColor(WebArticle, R.color.background);
	
			if(CommonFunctions.HasValue(Selectednews.ImagePath))
				imageLoader.displayImage(Selectednews.ImagePath, imgDetailLogo, options, null);
			else {
				// The parent is hidden too so no empty frame is left where the image would be.
				imgDetailLogo.setVisibility(View.GONE);
				((View)imgDetailLogo.getParent()).setVisibility(View.GONE);
			}
			if(!CommonFunctions.HasValue(Selectednews.VideoPath))
				imgPlayLogo.setVisibility(View.GONE);
			
			TextView txtTitle = (TextView) getView().findViewById(R.id.txtTitle);				
			txtTitle.setTextColor(labelColor);
			txtTitle.setText(Selectednews.Title);		
			// The title is five units larger than the body size; for example a base of 14 gives 19
			// sp.
			int i = (isTablet) ? Constants.TabletFontSize:Constants.FontSize;
			i = i +5;
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
			txtStartDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet) ? Constants.TabletFontSize:Constants.FontSize);
			txtStartDate.setText(CommonFunctions.convertDateToString(getCurrentDateFormat(), Selectednews.StartDate));
			
			WebArticle.getSettings().setMinimumFontSize((isTablet) ? Constants.TabletFontSize:Constants.FontSize);
			WebArticle.getSettings().setBuiltInZoomControls(true);
			WebArticle.getSettings().setJavaScriptEnabled(true);
			WebArticle.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false));
			// A null base URL with about:blank as the history URL loads the stored HTML as a
			// standalone page.
			WebArticle.loadDataWithBaseURL(null,Selectednews.Article,"text/html","utf-8","about:blank");
			WebArticle.setVisibility(View.VISIBLE);
			
			imgPlayLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(CommonFunctions.HasValue(Selectednews.VideoPath))
						ShowVideo(Selectednews.VideoPath);
				}
			});
			
			NewsSelectedDB db = new NewsSelectedDB(getContext());
			Cursor cur = db.NewsFetch(Selectednews.NewsID);
			// Any row for this NewsID counts as saved here, even if CheckFromDB did not find its
			// Selected column true.
			if(cur.getCount()>0)
				 Selected = true;
			db.cursorDeactivate(cur);
			db.close();
			
			ImageView llReadLater = (ImageView)getView().findViewById(R.id.llReadLater);
			llReadLater.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					SaveNews();
					BindSavedNewsCount(getContext());
					// On a tablet opened from the saved list, the host activity closes with
					// RESULT_OK so its caller can refresh.
					if(isTablet && MainFragment.insaved && getContext() !=null){
						getContext().setResult(Activity.RESULT_OK);
						getContext().finish();
					}
				}
			});
			
			ImageView llShare = (ImageView)getView().findViewById(R.id.llShare);
			llShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					share();
				}
				
			});
			
			if(Selected)
				llReadLater.setImageResource(R.drawable.news_saved);
		}
	}

	public void share(){
		// The item positions decide the action in the click handler: 0 is Facebook, 1 is Twitter
		// and 2 is email.
		final CharSequence[] items = {getMessage(getContext(),"APP_Facebook") ,getMessage(getContext(),"APP_Twitter"), getMessage(getContext(),"APP_Email")};		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(),"APP_Share_On"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {		    	
		    	if(item==0){
		    		ShareFB();
		    	}
		    	else if(item==1){
		    		try {
		    			// The whole tweet text, title plus an optional short link, is URL-encoded
		    			// as UTF-8 so it fits in the query string.
		    			String tweetUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(Selectednews.Title + 
		    					(CommonFunctions.HasValue(Selectednews.TINY_URL) 
		    							? (". " + getMessage(getContext(),"APP_Interesting_Art") + Selectednews.TINY_URL):""),"UTF-8");
		    			Twitter_Dialog td = new Twitter_Dialog(getContext(),tweetUrl);
		    			td.show();
		    		} catch (UnsupportedEncodingException e) {
		    			// If UTF-8 encoding is unsupported, the error is only printed and no tweet
		    			// dialog opens.
		    			e.printStackTrace();
		    		}
		    	}
		    	else if(item==2){
		    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    		emailIntent.setType("message/rfc822");
		    		// An empty recipient is passed, so the user fills in the address in their mail
		    		// app.
		    		emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
		    		// email subject
		    		emailIntent.putExtra(Intent.EXTRA_SUBJECT, Selectednews.Title);
		    		// body of the email
		    		emailIntent.putExtra(Intent.EXTRA_TEXT, Selectednews.Title +
		    						(CommonFunctions.HasValue(Selectednews.TINY_URL) ? 
		    						(".\n\n Here is an interesting article: " + Selectednews.TINY_URL):"") + 
		    						".\n\n Shared from the " + Constants.Org_Prefix + " Mobile App: " + 
		    						getOrg("APP_SHARE_URL"));
		    		startActivity(Intent.createChooser(emailIntent, getMessage(getContext(),"APP_Send_mail_dots")));
		    	}
		    }

		});
		builder.create();
		// A plain-text send intent that any app can handle, with the title, the short link when
		// present and the app's share URL.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, Selectednews.Title);
		sendIntent.putExtra(Intent.EXTRA_TEXT, Selectednews.Title +
				(CommonFunctions.HasValue(Selectednews.TINY_URL) ? 
				(".\n\n Here is an interesting article: " + Selectednews.TINY_URL):"") + 
				".\n\n Shared from the " + Constants.Org_Prefix + " Mobile App: " + 
				getOrg("APP_SHARE_URL"));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share via"));
	}	
	@Override
	public ShareLinkContent getShareContent() {
		ShareLinkContent.Builder sb = new ShareLinkContent.Builder();
		// The short link is used only when it is present and passes isValidURL; otherwise the
		// organisation's share URL is linked.
		sb.setContentUrl(Uri.parse(CommonFunctions.HasValue(Selectednews.TINY_URL) && isValidURL(Selectednews.TINY_URL) ? Selectednews.TINY_URL: getOrg("APP_SHARE_URL")));
		sb.setContentDescription(Selectednews.Title + ". Here is an interesting article: " +
				(CommonFunctions.HasValue(Selectednews.TINY_URL) ? (""  + Selectednews.TINY_URL):"") + 
				". Shared from the " + Constants.Org_Prefix + " Mobile App: " + 
				getOrg("APP_SHARE_URL"))
		.setContentTitle(Selectednews.Title);
		
		return sb.build();
	}
	/**
	 * Toggles the saved state: it swaps the icon, recolours it and inserts or deletes the
	 * NewsSelectedDB row to match.
	 */
	public void SaveNews(){
		ImageView llReadLater = (ImageView)getView().findViewById(R.id.llReadLater);
		if(!Selected){
			llReadLater.setImageResource(R.drawable.news_saved);
			ChangeImageColor(llReadLater);
			Selected = true;			
			NewsSelectedDB db = new NewsSelectedDB(getContext());
			db.NewsInsert(Selectednews,"true");
			db.close();
		}
		else{
			llReadLater.setImageResource(R.drawable.news_save);
			ChangeImageColor(llReadLater);
			Selected = false;
			NewsSelectedDB db = new NewsSelectedDB(getContext());
			db.NewsDelete(Selectednews.NewsID);
			db.close();
			// Removing an item opened from the saved list backs out, so the list is not left
			// showing an item that is no longer saved.
			if(Saved != null && Saved.equals("1"))
				onBackPressed();
		}
	}
	
/**
 * Marks the item as saved only when its first row has a true Selected column; it never clears the
 * flag.
 */
public void CheckFromDB(String NewsID){
		
		NewsSelectedDB db = new NewsSelectedDB(getContext());
		Cursor c =null;
		try {			
			c = db.NewsFetch(NewsID);
			if(c != null){
				c.moveToFirst();				
				if(MainDB.getBoolean(c, "Selected")){
					ImageView llReadLater = (ImageView)getView().findViewById(R.id.llReadLater);
					llReadLater.setImageResource(R.drawable.news_saved);
					Selected = true;
				}
			}
		} catch (Exception e) {
			// a failed lookup leaves the item shown as not saved
		} finally{
			// The cursor and database are closed only when a cursor was obtained.
			if(c != null){
				c.close();
				db.close();
			}
		}
	
	}

/**
 * A direct ACTION_VIEW is tried first; if starting it throws, the same address is offered through
 * a chooser.
 */
public void ShowVideo(String Address){
	try
	{
	   Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(Address));
	   startActivity(intent);
	}
	catch(Exception e)
	{
	    Intent intent=new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(Address));
	    startActivity(Intent.createChooser(intent, null));
	}	
}
@Override
public boolean performBack(){
	// Stops any page still loading before the back navigation is handed to the base class.
	if(WebArticle != null)
		WebArticle.stopLoading();
	return super.performBack();
}
}
