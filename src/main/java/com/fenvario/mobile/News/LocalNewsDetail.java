/*
 * Shows one local news article passed in through fragment arguments: title, start date, article
 * HTML in a WebView, an optional video button, and controls to save it for later or share it.
 * newInstance must be called before the fragment is attached, because onViewCreated reads the
 * news, saved and ShowSaved arguments from it. The saved state is read from LocalNewsSelectedDB
 * and toggled by SaveNews, which inserts or deletes the row and keeps the Selected flag and the
 * save icon in step.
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

import com.fenvario.mobile.Databases.LocalNewsSelectedDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.LocalFetchNews;
import com.fenvario.mobile.utility.ApplicationWebViewClient;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.Twitter_Dialog;
import com.facebook.share.model.ShareLinkContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LocalNewsDetail extends BaseNewsActivity {
	private LocalFetchNews Selectednews;
	private WebView WebArticle;
	/**
	 * A value of "1" marks an article opened from the saved list, so removing it from saved
	 * navigates back.
	 */
	private String Saved="0";
	/**
	 * Mirrors whether the article has a row in the local saved-news store and drives the save
	 * icon.
	 */
	private boolean Selected=false;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Local News Details");
		View v = inflater
				.inflate(R.layout.newsdetail, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ShowBackButtonInMobile();
		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView txtBack = (TextView) getActivity().findViewById(R.id.back);
		txtBack.setText(getMessage(getContext(), "APP_Back"));
		// The news argument is required: its NewsID is read on the very next line.
		Selectednews = (LocalFetchNews) getArguments().getSerializable("news");
		SubCode = getSubCodeValue(Selectednews,Selectednews.NewsID);
		Saved = getArguments().getString("saved");
		ShowSaved = getArguments().getBoolean("ShowSaved");
		// Phones always hide the saved button in the detail, whatever the caller passed.
		if(!isTablet)
		{
			ShowSaved= false;
		}
		performOncreate();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void performOncreate()
	{
		initializeViewsAndSetListeners();
		super.performOncreate();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Stores the arguments on this instance and returns it, so it is meant to be called on a
	 * freshly constructed fragment before attaching it.
	 */
	public LocalNewsDetail newInstance(LocalFetchNews news, String saved,
			boolean ShowSaved) {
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

		if (Selectednews != null) {
			// Sets the save icon and Selected from the stored row before the views are wired.
			CheckFromDB(Selectednews.NewsID);
			ChangeFontSize = false;
			Header = getMessage(getContext(),"APP_Details");
			setHeader(Header);
			ImageView imgDetailLogo = (ImageView) getView()
					.findViewById(R.id.imgDetailLogo);
			TextView txtStartDate = (TextView) getView().findViewById(
					R.id.txtStartDate);
			WebArticle = (WebView) getView().findViewById(R.id.WebArticle);
			ImageView imgPlayLogo = (ImageView) getView().findViewById(
					R.id.imgPlayLogo);
			WebArticle.setBackgroundColor(getContext().getResources().getColor(
					R.color.background));


			if (!CommonFunctions.HasValue("")) {
				imgDetailLogo.setVisibility(View.GONE);
				((View) imgDetailLogo.getParent()).setVisibility(View.GONE);
			}
			
			if (!CommonFunctions.HasValue(Selectednews.VideoPath)) {
				imgPlayLogo.setVisibility(View.GONE);
			}
			
			TextView txtTitle = (TextView) getView().findViewById(R.id.txtTitle);
			txtTitle.setTextColor(labelColor);
			txtTitle.setText(Selectednews.Title);
			// The title is 5 sp larger than the body size. For example, a base size of 14 gives a
			// 19 sp title.
			int i = isTablet?Constants.TabletFontSize:Constants.FontSize;
			i= i+5;
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,i);
			
			txtStartDate
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet?
							Constants.TabletFontSize: Constants.FontSize);
			txtStartDate.setText(CommonFunctions.convertDateToString(
					getCurrentDateFormat(), Selectednews.StartDate));
			
			WebArticle.getSettings().setMinimumFontSize(isTablet?
					Constants.TabletFontSize : Constants.FontSize);
			WebArticle.getSettings().setBuiltInZoomControls(true);
			WebArticle.getSettings().setJavaScriptEnabled(true);
			WebArticle.setWebViewClient(new ApplicationWebViewClient(GetUserENID(),false));
			// The article HTML is loaded inline with no base URL, and about:blank serves as the
			// history URL.
			WebArticle.loadDataWithBaseURL(null, Selectednews.Article, "text/html", "utf-8",
					"about:blank");
			WebArticle.setVisibility(View.VISIBLE);
	
			imgPlayLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CommonFunctions.HasValue(Selectednews.VideoPath)) {
						ShowVideo(Selectednews.VideoPath);
					}
				}
			});

			// Any row for this NewsID counts as saved here, whatever its Selected column holds.
			LocalNewsSelectedDB db = new LocalNewsSelectedDB(getContext());
			Cursor cur = db.NewsFetch(this.Selectednews.NewsID);
			if (cur.getCount() > 0) {
				Selected = true;
			}
			db.cursorDeactivate(cur);
			db.close();

			ImageView llReadLater = (ImageView) getView().findViewById(R.id.llReadLater);
			llReadLater.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SaveNews();
					BindSavedNewsCount(getContext());
					// On a tablet showing the saved list, toggling finishes the host with
					// RESULT_OK so the caller can rebind its list.
					if(isTablet && MainFragment.insaved){
                        getContext().setResult(Activity.RESULT_OK);
                        getContext().finish();
					}
				}
			});

			ImageView llShare = (ImageView) getView().findViewById(R.id.llShare);
			llShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					share();
				
				}
			});

			if (Selected) {
				llReadLater.setImageResource(R.drawable.news_saved);
			}
		}
	}

	public void share() {
		// Dialog item indexes map as 0 for Facebook, 1 for Twitter and 2 for email.
		final CharSequence[] items = {
                getMessage(getContext(),"APP_Facebook"),
                getMessage(getContext(),"APP_Twitter"),
                getMessage(getContext(),"APP_Email") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(),"APP_Share_On"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {

					ShareFB();

				} else if (item == 1) {

					try {
						
						// The title is URL-encoded as UTF-8 so spaces and symbols survive in the
						// tweet query string.
						Twitter_Dialog td = new Twitter_Dialog(getContext(),
								"https://twitter.com/intent/tweet?text="
										+ URLEncoder.encode(
												Selectednews.Title, "UTF-8"));
						td.show();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else if (item == 2) {
					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							Selectednews.Title);
					emailIntent
							.putExtra(
									android.content.Intent.EXTRA_TEXT,
									Selectednews.Title
											+ ".\n\n Shared from the " + Constants.Org_Prefix+" Mobile App: "
											+ getOrg("APP_SHARE_URL"));
					startActivity(Intent.createChooser(emailIntent, getMessage(getContext(),"APP_Send_mail_dots")));

				}
			}
		});
		builder.create();
		// Opens the system share sheet with the title and the app's share URL as plain text.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, Selectednews.Title);
		sendIntent.putExtra(Intent.EXTRA_TEXT, Selectednews.Title + ".\n\n Shared from the "
				+ Constants.Org_Prefix+" Mobile App: " + getOrg("APP_SHARE_URL"));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share via"));

	}
	
	@Override
	public ShareLinkContent getShareContent() {
		 // Link content for Facebook sharing. The description repeats the title followed by the
		 // app's share URL.
		 ShareLinkContent.Builder sb= new ShareLinkContent.Builder();
		 sb.setContentDescription(Selectednews.Title+ ". Shared from the " + Constants.Org_Prefix+" Mobile App: "
					+ getOrg("APP_SHARE_URL"))
         .setContentTitle(Selectednews.Title);
		 return sb.build();
	}

		
	/**
	 * Toggles the saved state: saving inserts the article, and unsaving deletes it by NewsID. Both
	 * branches swap the icon and recolour it.
	 */
	public void SaveNews() {
		ImageView llReadLater = (ImageView) getView().findViewById(R.id.llReadLater);
		if (!Selected) {
			llReadLater.setImageResource(R.drawable.news_saved);
			ChangeImageColor(llReadLater);
			Selected = true;
			LocalNewsSelectedDB db = new LocalNewsSelectedDB(getContext());
			db.NewsInsert(this.Selectednews, "true");
			db.close();
		} else {
			llReadLater.setImageResource(R.drawable.news_save);
			ChangeImageColor(llReadLater);
			Selected = false;
			LocalNewsSelectedDB db = new LocalNewsSelectedDB(getContext()); 
			db.NewsDelete(this.Selectednews.NewsID);
			db.close();

			// When the article was opened with saved "1", unsaving leaves the detail so the saved
			// list no longer shows a removed article.
			if (this.Saved != null && this.Saved.equals("1")) {
				getContext().onBackPressed();
			}
		}

	}

	/**
	 * Reads only the first row's Selected column. An empty cursor throws on read and is swallowed,
	 * leaving Selected and the icon unchanged.
	 */
	public void CheckFromDB(String NewsID) {
		
		LocalNewsSelectedDB db = new LocalNewsSelectedDB(getContext());
		Cursor c = null;
		try {
			c = db.NewsFetch(NewsID);
			if (c ==null) {
				return;
			}
			c.moveToFirst();
			if (MainDB.getBoolean(c, "Selected")) {
				((ImageView) getView().findViewById(R.id.llReadLater)).setImageResource(R.drawable.news_saved);
				Selected = true;
			}
		} catch (Exception e) {

		} finally{
			if (c != null){
				c.close();
				db.close();
			}
		}

	}

	/**
	 * If the first start throws, an equivalent view intent is offered through the chooser.
	 */
	public void ShowVideo(String Address) {
		try {
			// The address is parsed as given, so whichever app handles its URI scheme opens it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Address));
			startActivity(intent);
		} catch (Exception ex) {
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse(Address)), null));
		}
	}


	@Override
	public boolean performBack() {

		// Stops any page load still running before leaving the detail.
		if(WebArticle != null){
			WebArticle.stopLoading();
		}

		return super.performBack();
	}
}
