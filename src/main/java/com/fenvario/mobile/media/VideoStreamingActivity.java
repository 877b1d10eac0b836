package com.fenvario.mobile.media;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;

/**
 * Plays the stream in the "video_url" extra full screen with the platform VideoView and media
 * controls. The screen closes when playback completes; an error, or a missing URL, shows a
 * toast and closes it as well.
 */
public class VideoStreamingActivity extends Activity {
	private VideoView videoView;
	/**
	 * Position in ms to resume from after a rotation.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String url = getIntent().getStringExtra("video_url");
		if (!CommonFunctions.HasValue(url)) {
			showError();
			return;
		}
		if (savedInstanceState != null)
			position = savedInstanceState.getInt("position", 0);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);

		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (position > 0)
					videoView.seekTo(position);
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// Returning true keeps the framework's own error dialog from showing.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showError();
				return true;
			}
		});

		videoView.setVideoURI(Uri.parse(url.trim()));
		videoView.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			position = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
	}

	@Override
	protected void onDestroy() {
		if (videoView != null)
			videoView.stopPlayback();
		super.onDestroy();
	}

	private void showError() {
		String message = CommonActivity.getMessage(this, "App_Error_dowloading");
		// Toast.show throws on a null text, so a missing resource message becomes "".
		Toast.makeText(this, CommonFunctions.HasValue(message) ? message : "", Toast.LENGTH_SHORT).show();
		finish();
	}
}
