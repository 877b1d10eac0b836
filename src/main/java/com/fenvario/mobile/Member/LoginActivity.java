/*
 * Shows a login screen that collects a user ID and password and posts them to the authentication
 * web service. The login button is dimmed until both fields hold non-blank text. The response
 * callback stores the parsed user's ID and clears two cached timestamps, then finishes with
 * RESULT_OK, or shows an invalid-credentials toast. Organisation settings read through getOrg
 * decide the logo, whether the registration and help links work, and an optional name prefix on
 * the title.
 */
package com.fenvario.mobile.Member;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ImgLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Class for login layout.
 */

public class LoginActivity extends BaseActivity {
	private TextView btnLoginIn;
	private EditText etUserId, etPassword;
	private ImageView imgLogo;

	DisplayImageOptions options;
	ImgLoader imageLoader = ImgLoader.getInstance();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		trackView("Login");

		setContentView(R.layout.login_screen);
		// Set before initializeViewsAndSetListeners, because SetBackground and the link text
		// colours read Constants.brandcolor.
		Constants.brandcolor=getBrandColor();
		initializeViewsAndSetListeners();

		// change text size of according to user preference size
		changeFontSize(this);

		textChanged();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInputFromInputMethod(findViewById(android.R.id.content).getWindowToken(), InputMethodManager.SHOW_FORCED);
		}
		findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoginActivity.this.onBackPressed();
			}
		});

		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(R.drawable.no_img).showImageOnFail(R.drawable.no_img).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		setHeader(getMessage(this, "APP_Login"));
	}

	@Override
	public void onResume() {
		// Both flags are cleared before super.onResume runs.
		this.refresh = false;
		this.ShowAds = false;
		super.onResume();
	}

	/**
	 * Only changes alpha, not enabled state, so the button stays clickable; for example a password
	 * of three spaces trims to length 0 and gives alpha 0.3. The click handler performs its own
	 * field check.
	 */
	private void textChanged() {
		if ((etUserId.getText().toString().trim().length() > 0) && (etPassword.getText().toString().trim().length() > 0)) {
			btnLoginIn.setAlpha(1);
		} else {
			btnLoginIn.setAlpha(0.3f);
		}
	}

	/*
	 * Initialize views and set onclick and other listeners to views.
	 */
	private void initializeViewsAndSetListeners() {
		// Stores the authenticating message in the inherited ProcessMessage field.
		ProcessMessage = replaceAll(getMessage(this, "APP_Authenticate_usr"));
		// ##########################################
		// Find views
		// ##########################################

		etUserId = (EditText) findViewById(R.id.etUserId);
		etUserId.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Re-evaluates the button alpha on every edit of either field.
				textChanged();
			}

			@Override
			public void afterTextChanged(Editable editable) {}
		});

		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				textChanged();
			}

			@Override
			public void afterTextChanged(Editable editable) {}
		});

		imgLogo = (ImageView) findViewById(R.id.loginLogo);
		// Lets the keyboard's Done key on the password field trigger the login button.
		etPassword.setOnEditorActionListener(new DoneOnEditorActionListener());
		TextView txtForgorPassword = (TextView) findViewById(R.id.txtForgorPassword);
		btnLoginIn = (TextView) findViewById(R.id.btnLoginIn);
		TextView txtLoginText = (TextView) findViewById(R.id.txtLoginText);
		TextView txtUserID = (TextView) findViewById(R.id.txtUserID);
		TextView txtPassword = (TextView) findViewById(R.id.txtPassword);
		TextView txtCreateNewAcc = (TextView) findViewById(R.id.imgCreateNewAccount);

		String loginText=getMessage(this, "APP_Login");
		// When the resource flag is true the title becomes the org name, a space, then the login
		// text.
		if (getResources().getBoolean(R.bool.addEnvNameInLogin)){
			loginText=getOrg("ORG_NAME_MASTER")+" "+getMessage(this, "APP_Login");
		}

		//set text
		txtLoginText.setText(loginText);
		txtUserID.setText(getMessage(this, "APP_User_ID"));
		etUserId.setHint(getMessage(this, "APP_Login_UserID"));
		txtPassword.setText(getMessage(this, "APP_Password"));
		etPassword.setHint(getMessage(this, "APP_Login_Password"));
		btnLoginIn.setText(getMessage(this, "APP_Login"));
		txtForgorPassword.setText(getMessage(this, "APP_Need_Help"));
		txtCreateNewAcc.setText(getMessage(this, "APP_Create_acc"));

		TextView btnCancel = (TextView) findViewById(R.id.btnCancel);
		btnCancel.setText(getMessage(this, "APP_Cancel"));


		txtCreateNewAcc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The registration URL is read again at click time rather than cached.
				if (CommonFunctions.HasValue(getOrg("USER_REG_URL"))) {
					openURLInWebView(getOrg("USER_REG_URL"), "");
				} else {
					ShowAlert(CommonActivity.getMessage(LoginActivity.this, "RegisterUrlNil"));
				}
			}
		});
		// The link is made visible only when a registration URL exists; otherwise the layout's own
		// visibility is kept.
		if (CommonFunctions.HasValue(getOrg("USER_REG_URL"))) {
			txtCreateNewAcc.setVisibility(View.VISIBLE);
		}

		// Gives the login button a brand-coloured fill with 5dp rounded corners and leaves it
		// enabled.
		SetBackground(true, btnLoginIn);
		txtCreateNewAcc.setTextColor(Constants.brandcolor);
		txtForgorPassword.setTextColor(Constants.brandcolor);

		txtForgorPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonFunctions.HasValue(getOrg("LOGIN_HELP_URL"))) {
					trackView("Forgot Password");
					openURLInWebView(getOrg("LOGIN_HELP_URL"), "");
				} else {
					ShowAlert(CommonActivity.getMessage(LoginActivity.this, "LoginHelpUrlNil"));
				}
			}
		});

		/* Login Button action clicked */
		btnLoginIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Checks the untrimmed text, while LoginUser sends the trimmed values.
				if (CommonFunctions.HasValue(etUserId.getText().toString()) && CommonFunctions.HasValue(etPassword.getText().toString())) {
					LoginUser();
				} else {
					ShowAlert(CommonActivity.getMessage(LoginActivity.this, "fillAllRequireFields"));
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// ##########################################
		// Load Image
		// ##########################################
		String logo = getOrg("ORG_LOGO");
		// An empty ORG_LOGO hides the image view entirely instead of showing a placeholder.
		if (CommonFunctions.HasValue(logo)) {
			imageLoader.displayImage(logo, imgLogo, options, null);
		} else {
			imgLogo.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs network reachability; otherwise it offers a retry dialog. The request is a POST to
	 * WSUrl plus "/" plus the LoginAuth string resource, and its reply is handled by
	 * startDrawingLogin.
	 */
	public void LoginUser() {

		if (checkNetworkRechability()) {
			// Orientation is set from the current configuration here and reset to sensor at the
			// end of startDrawingLogin.
			setRequestedOrientation(getResources().getConfiguration().orientation);

			WSResponce WS = new WSResponce(this);
			WSRequest wreqL = new WSRequest(Constants.WSUrl + "/" + getString(R.string.LoginAuth), "", this.startDrawingLogin, WSResponce.METHOD_POST);

			// Both the user ID and the password are trimmed before being built into the login
			// parameters.
			String params = CommonFunctions.getLoginParam("", etUserId.getText().toString().trim(), etPassword.getText().toString().trim());
			String requestBody = CommonFunctions.getRequestBody("", "", params);

			// The whole request body goes in as a single parameter under the key "request body".
			wreqL.AddParameters("request body", requestBody);
			wreqL.SetUploadJsonResponce(true);
			WS.AddRequest(wreqL);
			WS.Start();

		} else {
			// Retry calls LoginUser again, so network reachability is checked again on each
			// attempt.
			RetryDialog(getMessage(this, "internetUnavailable"));
		}
	}

	/**
	 * Handles the login reply held in the inherited Response field. An empty reply, or one
	 * containing "ERROR_MESSAGE", skips parsing and falls through to the invalid-credentials
	 * toast.
	 */
	private RunnableResponce startDrawingLogin = new RunnableResponce() {
		@Override
		public void run() {
			UserInfo User = null;
			if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE")) {

				UserInfoParser userInfoParser = new UserInfoParser(LoginActivity.this);
				userInfoParser.SetResponse(Response);
				// Records from the reply are inserted first so that getUserFromID below can find
				// the user by ID.
				userInfoParser.InsertRecodsFromResponce();

				String userId = userInfoParser.getString("ID");
				User = userInfoParser.getUserFromID(userId);
				userInfoParser.close();

				// Save UserLoginDetail
				AppSharedPref.putString(AppSharedPref.UserID, userId);
				// Clearing these two stored values after a successful parse replaces whatever a
				// previous session saved under those keys.
				AppSharedPref.putString("EVENT_LAST_UPDATED", "");
				AppSharedPref.putString(AppSharedPref.NEWS_FEED_WS_TIME, "");

			}

			// Success requires both a found user and a non-empty ID; on failure the activity stays
			// open so the user can retry.
			if (User != null && CommonFunctions.HasValue(User.ID)) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(LoginActivity.this, CommonActivity.getMessage(LoginActivity.this, "invalidCredentials"), Toast.LENGTH_SHORT).show();
			}
			// Runs on both the success and failure paths, restoring sensor-driven rotation.
			LoginActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	};

	/**
	 * Shows a warning dialog offering to retry the login.
	 */
	private void RetryDialog(String sMsg) {
		// The Cancel button has an empty handler, so choosing it only closes the dialog.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		alertbox.setTitle(getMessage(this, "APP_Warning_dots"));
		alertbox.setMessage(sMsg);

		alertbox.setPositiveButton(getMessage(this, "APP_Retry"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				LoginUser();
			}
		});

		alertbox.setNegativeButton(getMessage(this, "APP_Cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertbox.show();
	}

	/* Set Button Style type */
	private void SetBackground(boolean isEnabled,  View v) {
		// Enabled views get the brand colour and disabled ones get grey, with 5dp corners
		// converted to pixels.
		GradientDrawable   gdDefault = new GradientDrawable();
		gdDefault.setColor(isEnabled ? Constants.brandcolor : Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
		// setBackground exists from API 16; older devices use setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			v.setBackground(gdDefault);
		} else {
			v.setBackgroundDrawable(gdDefault);
		}
		v.setEnabled(isEnabled);
	}
	/* Set Button BorderStyle type */
	private void SetBackgroundBorder(boolean isEnabled,  View v) {
		// Draws a white fill with a 5-pixel stroke that is brand-coloured when enabled and grey
		// when disabled, and matches the view's enabled state to isEnabled.
		GradientDrawable   gdDefault = new GradientDrawable();
		gdDefault.setColor(Color.parseColor("#FFFFFF"));
		gdDefault.setStroke(5, isEnabled ? Constants.brandcolor : Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			v.setBackground(gdDefault);
		} else {
			v.setBackgroundDrawable(gdDefault);
		}
		v.setEnabled(isEnabled);
	}
	/**
	 * Returns true only for IME_ACTION_DONE, consuming it after clicking the login button; other
	 * actions return false and keep their default handling.
	 */
	class DoneOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			/*
			 * Trigger the login button on the keyboard's Done action
			 */
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				findViewById(R.id.btnLoginIn).performClick();
				return true;
			}
			return false;
		}
	}

}
