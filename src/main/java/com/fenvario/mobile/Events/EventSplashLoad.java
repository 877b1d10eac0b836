/*
 * Shows an event splash screen. It looks up the current event's banner URLs, loads the landscape
 * banner into a background view and then the portrait banner into the foreground view, and returns
 * RESULT_OK to the caller after a timed delay. The image-loader callbacks chain the loading: the
 * background result starts the foreground load when a portrait URL exists, and each path ends in a
 * delayed finish. If the event has neither banner, onCreate finishes at once. SetImage refreshes
 * the two banner fields, which are shared state, on creation and on each configuration change.
 */
package com.fenvario.mobile.Events;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class EventSplashLoad extends BaseActivity {

	private ImageView imgFG;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Only disc caching is used, with no memory caching; empty or failed URIs show the no_img
	 * drawable instead.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.no_img)
			.showImageOnFail(R.drawable.no_img).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	/**
	 * SetImage fills this from the event record; an empty value means there is no banner of that
	 * kind.
	 */
	String FULL_BANNER_PORT = "";
	String FULL_BANNER_LAND = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_splash);
		imgFG = (ImageView) findViewById(R.id.imgFG);
		SetImage();
		// This check runs after SetImage has refreshed both URLs; with neither banner, the
		// activity ends immediately.
		if (!CommonFunctions.HasValue(FULL_BANNER_PORT)
				&& !CommonFunctions.HasValue(FULL_BANNER_LAND)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reruns the lookup and the image chain so the banners are loaded again for the new
		// configuration.
		SetImage();
		super.onConfigurationChanged(newConfig);
	}

	public void SetImage() {
		// Without an event code, the banner fields are read from this freshly constructed
		// instance.
		NewEventInfo neInfo = new NewEventInfo();

		if (CommonFunctions.HasValue(this.GetEventCode())) {
			NewEventInfoParser nepar = new NewEventInfoParser(this);
			neInfo = nepar.getEventFromMeetingCode(this.GetEventCode());
			nepar.close();
		}

		FULL_BANNER_PORT = neInfo.FULL_BANNER_PORT;
		FULL_BANNER_LAND = neInfo.FULL_BANNER_LAND;

		// Landscape takes priority: it loads first and the portrait image follows from its
		// callback, while a portrait banner alone goes straight to the foreground.
		if (CommonFunctions.HasValue(FULL_BANNER_LAND))
			showBGImage();
		else if (CommonFunctions.HasValue(FULL_BANNER_PORT))
			showFGImage();
		else
			loadSplashScreen();

	}

	private void loadSplashScreen() {

		Handler mHandler = new Handler();
		// Waits 3000 milliseconds, then closes the activity with RESULT_OK.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 3000l);
	}

	private void showBGImage() {
		imageLoader.displayImage(FULL_BANNER_LAND,
				(ImageView) findViewById(R.id.imageView1), options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A failed background load still tries the foreground banner before the
						// timed finish.
						if (CommonFunctions.HasValue(FULL_BANNER_PORT)) {

							showFGImage();
						} else {
							loadSplashScreen();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((ImageView) view).setImageBitmap(loadedImage);
						if (CommonFunctions.HasValue(FULL_BANNER_PORT)) {
							showFGImage();
						} else {
							loadSplashScreen();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	private void showFGImage() {
		imageLoader.displayImage(FULL_BANNER_PORT, imgFG, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						loadSplashScreen();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((ImageView) view).setImageBitmap(loadedImage);

						loadSplashScreen();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * The empty body swallows the back key, so the splash cannot be dismissed before its timer
	 * ends.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Applies the slide animation each time the activity starts.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
