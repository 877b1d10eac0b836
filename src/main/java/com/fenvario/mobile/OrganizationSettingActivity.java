/*
 * Renders and handles the app settings screen: the last-refresh label, language, date and hour
 * formats, the notification toggle, sharing, the acknowledgement link, deleting past events and
 * refreshing the organization settings. Date and hour format choices go to AppSharedPref and
 * immediately re-render the "last refreshed" label, which combines both formats. Changing the
 * language is a chain of calls: changeLangDialog, then showLangChangeAlert, which queues one
 * upload request per event code, then langChanges (run through runRefresh, or directly when
 * nothing was queued), then refreshSettings. langChanges wipes the database tables and
 * preferences, restores the saved user settings, and stores the language that showLangChangeAlert
 * left in the language field.
 */
package com.fenvario.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvario.mobile.Databases.EventsDB;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.MyExhibitorDB;
import com.fenvario.mobile.Databases.MySessionDB;
import com.fenvario.mobile.Databases.OrganizationSettingsDB;
import com.fenvario.mobile.Databases.OrganzationController;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.bean.OrganizationInfo;
import com.fenvario.mobile.parser.MySessionParser;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.Item;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.OnCustomClickListener;
import com.fenvario.mobile.utility.Twitter_Dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class OrganizationSettingActivity extends MainFragment {

	private TextView orgPrefix;
	private TextView displayDateFormat;
	private TextView displayHourFormat;
	/**
	 * Empty until the user confirms a switch in showLangChangeAlert; langChanges writes whatever
	 * it holds as the new AppLanguage.
	 */
	private String language = "";
	/**
	 * Dialog labels paired by index with langCode in changeLangDialog, so index 0 maps to "en" and
	 * index 1 to "fr".
	 */
	String[] ItemList = { "English", "French" };
	/**
	 * Preference key whose value langChanges carries across AppSharedPref.Clear(); if it was never
	 * stored, the Integer.MIN_VALUE default is the value written back.
	 */
	public static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Handles the response to AddMySessions: it replaces local saved sessions with the server copy
	 * and advances the "MS_" sync date that the next AddMySessions call sends.
	 */
	RunnableResponce mySession = new RunnableResponce() {
		@Override
		public void run() {
			if (isSuccess) {
				String Points = CommonFunctions.GetFieldFromXML(Response,
						"RESPONSE");
				if (CommonFunctions.HasValue(Points)) {
					getHomeInstance().AddPointForAnimation(Points);
				}

				// The response is handed to the DB before the delete and insert calls below, which
				// work from it.
				MySessionDB sd = new MySessionDB(getContext());
				sd.SetResponse(Response);
				try {
					// Rows for any session listed in the response are removed before
					// InsertRecodsFromResponce, so the inserted rows stand in for them.
					sd.MySessionDeleteFromServer();
					if (CommonFunctions.HasValue(Response)) {
						MySessionParser msp = new MySessionParser(Response);
						List<EventSessions> alSessions = msp.GetList();
						if (alSessions != null && alSessions.size() > 0) {
							for (EventSessions eventSess : alSessions) {
								if (eventSess != null
										&& CommonFunctions
												.HasValue(eventSess.SESSION)) {
									sd.deleteSessionIfExist(eventSess.SESSION);
								}
							}
						}
					}
					sd.InsertRecodsFromResponce();
					sd.updateUserIDToMySession();
					int count = sd.GetCount();
					// Same key that AddMySessions reads as its "since" date, so what is stored
					// here bounds the next request.
					String Tag = "MS_" + GetEventCode() + "_" + GetUserID();

					if (count > 0) {
						AppSharedPref.putBoolean("MyWS_"
								+ GetEventCode() + "_" + GetUserID(), true);

						// GetMAXDate uses a space between date and time, so it is rewritten with
						// 'T' to fit the pattern. With no stored tag, Old is 1900-01-01T00:00:00,
						// so any real max date is later and gets stored. A stored date is never
						// moved backwards.
						String Old = AppSharedPref.getString(Tag,
								"1900-01-01T00:00:00");
						String New = sd.GetMAXDate().replace(" ", "T");

						if (CommonFunctions.convertStringToDate(
								"yyyy-MM-dd'T'HH:mm:ss", New).after(
								CommonFunctions.convertStringToDate(
										"yyyy-MM-dd'T'HH:mm:ss", Old)))
							AppSharedPref.putString(Tag, New);

					} else
						AppSharedPref.putString(Tag, CommonFunctions
								.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));

				} catch (Exception e) {
					// Any failure in the DB steps is only printed; execution continues to
					// sd.close() below.
					e.printStackTrace();
				}

				sd.close();
			}
		}
	};
	/**
	 * Handles the response to DownloadMySelectVisited: it drops every exhibitor row, inserts the
	 * server's rows and keeps the "ME_" sync date the same way mySession keeps "MS_". There is no
	 * try/catch here, so an exception leaves ep open.
	 */
	RunnableResponce downloadSel = new RunnableResponce() {
		@Override
		public void run() {

			if (isSuccess) {

				String Points = CommonFunctions.GetFieldFromXML(Response,
						"RESPONSE");
				if (CommonFunctions.HasValue(Points)) {
					getHomeInstance().AddPointForAnimation(Points);
				}

				MyExhibitorDB ep = new MyExhibitorDB(getContext());
				ep.SetResponse(Response);
				ep.DeleteAllExb();
				ep.InsertRecodsFromResponce();
				ep.UpdateAllExbStatus();

				int count = ep.GetCount();
				String Tag = "ME_" + GetEventCode()
						+ "_" + GetUserID();

				if (count > 0) {
					String Old = AppSharedPref.getString(Tag,
							"1900-01-01T00:00:00");
					String New = ep.GetMAXDate().replace(" ", "T");

					if (CommonFunctions.convertStringToDate(
							"yyyy-MM-dd'T'HH:mm:ss", New).after(
							CommonFunctions.convertStringToDate(
									"yyyy-MM-dd'T'HH:mm:ss", Old)))
						AppSharedPref.putString(Tag, New);

				} else
					AppSharedPref.putString(Tag, CommonFunctions
							.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));

				ep.close();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Settings");
		// Inflated with a null parent, so the layout's own root parameters are not applied;
		// full-size LinearLayout parameters are set explicitly instead.
		View v = inflater.inflate(R.layout.organization_settings, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		ChangeFontSize = true;
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs here rather than in onCreateView because the setup reads everything through
		// getView(), which only returns the inflated view once onCreateView has returned. Views
		// are bound before changeFontSize runs over them.
		initializeViewsAndsetListeners();
		changeFontSize(getContext());
		super.onViewCreated(view, savedInstanceState);
	}

	private void initializeViewsAndsetListeners() {

		orgPrefix = (TextView) getView().findViewById(R.id.txtOrgPrefix);
		TextView txtRefresh = (TextView) getView()
				.findViewById(R.id.txtRefresh);
		TextView orgInfo = (TextView) getView().findViewById(
				R.id.txtOrganizationInfo);
		TextView changeLang = (TextView) getView().findViewById(
				R.id.txtChangeLanguage);
		TextView displayLang = (TextView) getView().findViewById(
				R.id.txtDisplayLanguage);
		TextView changeDateFormat = (TextView) getView().findViewById(
				R.id.txtChangeDateFormat);
		changeDateFormat.setTag("donotchangefont");
		displayDateFormat = (TextView) getView().findViewById(
				R.id.txtDisplayDateFormat);

		TextView changeHourFormat = (TextView) getView().findViewById(
				R.id.txtChangeHourFormat);
		displayHourFormat = (TextView) getView().findViewById(
				R.id.txtDisplayHourFormat);
		TextView txtAllowNoti = (TextView) getView().findViewById(
				R.id.txtAllowNoti);
		ToggleButton toggleNoti = (ToggleButton) getView().findViewById(
				R.id.toggleButton1);

		// textView1 is the "delete past events" row; its click handler and its EVENTS-module
		// visibility are set near the end of this method.
		TextView delPastEvents = (TextView) getView().findViewById(R.id.textView1);
		delPastEvents.setCompoundDrawablesWithIntrinsicBounds(
				GetDrawable(R.drawable.calender,getResources().getColor(
								R.color.textLabel)), null, null, null);

		TextView versionNo = (TextView) getView().findViewById(R.id.versionNo);
		LinearLayout llChangeLang = (LinearLayout) getView().findViewById(
				R.id.llChangeLanguage);
		LinearLayout llChangeDateFormat = (LinearLayout) getView()
				.findViewById(R.id.llChangeDateFormat);
		LinearLayout llChangeHourFormat = (LinearLayout) getView()
				.findViewById(R.id.llChangeHourFormat);

		versionNo.setText(getMessage(getContext(), "APP_Version") + " "
				+ getResourceString(R.string.version));
		delPastEvents.setText(getMessage(getContext(), "APP_Del_Past_Events"));

		TextView txtShare = (TextView) getView().findViewById(R.id.txtShare);
		txtShare.setText(getMessage(getContext(), "APP_Share_App"));
		// The compound drawable is set from a Runnable posted to the view's queue rather than
		// inline.
		txtShare.post(new Runnable() {

			@Override
			public void run() {
				txtShare.setCompoundDrawablesWithIntrinsicBounds(
						GetDrawable(R.drawable.share,getResources().getColor(
										R.color.textLabel)), null, null, null);

			}
		});

		TextView txtAck = (TextView) getView().findViewById(R.id.txtAck);
		txtAck.setText(getMessage(getContext(), "APP_Acknowledgement"));

		// The language row and its divider line are shown only when the APP_CHANG_LANG message has
		// a value; otherwise they are hidden and the language dialog cannot be reached from this
		// screen.
		if (CommonFunctions.HasValue(getMessage(getContext(), "APP_CHANG_LANG"))) {
			llChangeLang.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.llChngLangLine).setVisibility(View.VISIBLE);
			changeLang.setText(getMessage(getContext(), "APP_CHANG_LANG"));
			displayLang.setText(getLanguageFullName());
			llChangeLang.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeLangDialog();
				}
			});
		} else {
			llChangeLang.setVisibility(View.GONE);
			getView().findViewById(R.id.llChngLangLine).setVisibility(View.GONE);

		}

		changeDateFormat.setText(getMessage(getContext(), "APP_Date_Formate"));
		displayDateFormat.setText(getCurrentDisplayDateFormat());
		llChangeDateFormat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDateFormatDialog();
			}
		});
		changeHourFormat.setText(getMessage(getContext(), "App_Change_Time"));
		displayHourFormat.setText(getCurrentDisplayHourFormat());

		llChangeHourFormat.setOnClickListener(new OnCustomClickListener() {

			@Override
			public void onCustomClick(View view) {
				changeHourFormatDialog();
			}
		});

		txtAllowNoti.setText(getMessage(getContext(), "APP_Allow_Noti"));
		// The stored state is applied before the listener below is attached, so this setChecked
		// call does not write the preference back. The brand tint is added only when the toggle is
		// on.
		toggleNoti.setChecked(AppSharedPref.getAppNotification());
		if (toggleNoti.isChecked()) {
			if (toggleNoti.getBackground() != null)
				toggleNoti.getBackground().setColorFilter(brandcolor,
						PorterDuff.Mode.SRC_ATOP);

		}

		toggleNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each flip persists at once; turning it off also removes the tint by clearing the
				// color filter.
				AppSharedPref.putBoolean(AppSharedPref.AppNotification, isChecked);
				if (buttonView.getBackground() != null) {
					if (isChecked)
						buttonView.getBackground().setColorFilter(brandcolor,
								PorterDuff.Mode.SRC_ATOP);
					else
						buttonView.getBackground().setColorFilter(null);
				}
			}
		});

		// {SPACE} becomes nothing on tablets and a line break on phones.
		orgInfo.setText(getMessage(getContext(), "APP_Copyright_mob").replace(
				"{SPACE}", isTablet ? "" : "\n"));
		orgInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openURLInWebView(getMessage(getContext(), "App_Website_url"));
			}

		});

		// The pattern is "<date format>, <hour format>". If "lastUpdatecall" was never stored, the
		// current time is shown. refreshSettings and both format dialogs rebuild this exact text.
		orgPrefix.setText(getMessage(getContext(), "APP_LastRefr_colon")
				+ " "
				+ CommonFunctions.convertDateToString(
						getCurrentDateFormat() + ", "
								+ getCurrentHourFormat(),
						new Date(AppSharedPref.getLong(
								"lastUpdatecall", new Date()
										.getTime()))));
		txtRefresh.setText(getMessage(getContext(), "APP_Refresh_Settings"));
		txtRefresh.setTag(orgPrefix.getId());
		txtRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks a manual refresh; langChanges sets the flag to true just before its own
				// refreshSettings call.
				Constants.langChange = false;
				refreshSettings();

			}
		});
		getView().findViewById(R.id.txtShare).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						share();
					}
				});
		getView().findViewById(R.id.txtAck).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A click does nothing unless the default organization has a non-empty
						// acknowledgement URL.
						OrganizationInfo orgInfo = getCurrentOrganisazion();
						if (orgInfo != null
								&& CommonFunctions
										.HasValue(orgInfo.ANDROID_ACKNOLEDGEMENT))
							openURLInWebView(
									orgInfo.ANDROID_ACKNOLEDGEMENT,
									getMessage(getContext(),
											"APP_Acknowledgement"));
					}
				});
		getView().findViewById(R.id.textView1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EventsDB edb = new EventsDB(getContext());
						// With a count of zero, only the NoOldData notice is shown and nothing is
						// deleted.
						int count = edb.GetCount(false);
						edb.close();
						if(count > 0){
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext());
							builder.setTitle(getMessage(getContext(),
									"alertTitle"));
							builder.setMessage(getMessage(getContext(), "deleteAllPastEvents"));
							builder.setPositiveButton(
									getMessage(getContext(), "APP_Yes"),
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// A fresh EventsDB is opened here because the one used
											// for the count was already closed before the dialog
											// appeared.
											EventsDB edb = new EventsDB(getContext());
											edb.removePastEvents();
											edb.close();
											Toast.makeText(
													getContext(),
													getMessage(getContext(), "deletePastEventsSucc"),
													Toast.LENGTH_LONG).show();
										}
									});
							builder.setNegativeButton(
									getMessage(getContext(), "APP_No"), null);
		
							builder.show();
						}else{
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext());
							builder.setTitle(getMessage(getContext(),
									"alertTitle"));
							builder.setMessage(getMessage(getContext(), "NoOldData"));
							builder.setNeutralButton(
									getMessage(getContext(), "APP_OK"), null);
							builder.show();
						}
					}
				});
		// The past-events row and its divider are hidden when the main menu reports the EVENTS
		// module as not visible.
		MainMenuDB mdb = new MainMenuDB(getContext());
		boolean isVisible = mdb.isModuleVisible("EVENTS");
		mdb.close();
		if(!isVisible){
			getView().findViewById(R.id.textView1).setVisibility(View.GONE);
			getView().findViewById(R.id.LLLine).setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the host activity to reload the organization info under a progress message built from
	 * the organization name. When it finishes, the callback redraws the last-refresh label, resets
	 * the theme, reselects the menu entry whose module is 10 and reloads that entry's fragment.
	 * The host must be both a CommonActivity and a HomeScreen, because the code casts to each.
	 */
	private void refreshSettings() {
		ProcessMessage = getOrg("ORG_NAME_MASTER")
				+ getMessage(getContext(), "APP_Configuration");
		((CommonActivity) getContext()).GetOrganisationInfo(ProcessMessage,
				false, new RunnableResponce() {

					@Override
					public void run() {
						TextView orgPrefix = (TextView) getView()
								.findViewById(R.id.txtOrgPrefix);
						orgPrefix.setText(getMessage(getContext(),
								"APP_LastRefr_colon")
								+ " "
								+ CommonFunctions
										.convertDateToString(
												getCurrentDateFormat()
														+ ", "
														+ getCurrentHourFormat(),
												new Date(
														AppSharedPref
																.getLong(
																		"lastUpdatecall",
																		new Date()
																				.getTime()))));
						((HomeScreen) getContext()).ResetTheme();
						// i tracks the adapter position. Every entry with module 10 overwrites the
						// active position, so the last one wins; with no match, the previous
						// active position is kept.
						int i = 0;
						for (Item it : ((HomeScreen) getContext()).Menu) {
							if (it.mModule == 10) {
								
								getHomeInstance().mActivePosition = i;
								((HomeScreen) getContext()).mAdapter
										.setActivePosition(i);
							}
							i++;
						}
						Item item = getHomeInstance().mAdapter
								.getItem(getHomeInstance().mActivePosition);
						// A null item from the adapter skips the fragment reload but still reaches
						// super.run().
						if(item != null)
						((HomeScreen) getContext()).SetFragment(item);
						super.run();
					}
				});

	}

	/**
	 * Opens the language list only when the network is reachable; otherwise RetryDialog is shown,
	 * and its Retry button comes back here. A pick counts as a change only when it differs from
	 * the stored language. For example, with "en" stored, tapping French (item 1) calls
	 * showLangChangeAlert("fr"). Tapping the current language does nothing, and so does any pick
	 * when the stored language is neither "en" nor "fr".
	 */
	private void changeLangDialog() {

		if (CommonFunctions.checkNetworkRechability(getContext())) {
			final String[] langCode = { "en", "fr" };
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(getMessage(getActivity(), "APP_Select_LANG"));
			builder.setItems(ItemList,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							boolean langChanged = false;
							if (AppSharedPref.getAppLanguage()
									.equalsIgnoreCase("en") && item == 1) {
								langChanged = true;
							} else if (AppSharedPref.getAppLanguage()
									.equalsIgnoreCase("fr") && item == 0) {
								langChanged = true;
							}

							if (langChanged) {
								showLangChangeAlert(langCode[item]);

							}
						}
					});
			builder.setNeutralButton(getMessage(getContext(), "APP_Cancel"),
					null);
			builder.show();
		} else {
			RetryDialog(getMessage(getContext(), "internetUnavailable"));
		}
	}

	/**
	 * On Continue, stores the chosen code in the language field, then uploads the saved data of
	 * each event code before langChanges erases everything.
	 */
	private void showLangChangeAlert(final String changedLang) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "alertTitle"));
		builder.setMessage(getMessage(getContext(), "APP_CHANG_LANG_ALERT"));
		builder.setPositiveButton(getMessage(getContext(), "APP_Continue"),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						language = changedLang;
						OrganizationSettingsDB db = new OrganizationSettingsDB(
								getContext());
						List<String> sessionEventCodes = db.getEventCode(true);
						List<String> exhibitorEventCodes = db
								.getEventCode(false);
						// Sync saved sessions and exhibitors of every event before the data is cleared
						WSResponce ws = new WSResponce(getContext());
						ws.SetRunnableResponce(runRefresh);
						// The "EventCode" preference is overwritten just before each builder call,
						// so each request is built while its own code is the stored one. After the
						// loops, the preference holds the last code.
						if (sessionEventCodes.size() > 0) {
							for (String eventCode : sessionEventCodes) {
								AppSharedPref.putString("EventCode",
										eventCode);
								ws.AddRequest(AddMySessions());
							}
						}
						if (exhibitorEventCodes.size() > 0) {
							for (String eventCode : exhibitorEventCodes) {
								AppSharedPref.putString("EventCode",
										eventCode);
								ws.AddRequest(DownloadMySelectVisited());
							}
						}
						// runRefresh, registered on ws, calls langChanges. When no request was
						// queued, the reset runs straight away.
						if (ws.GetReqCount() > 0)
							ws.Start();
						else
							langChanges();
						// Closing here is only possible because both code lists were read before
						// the requests were queued.
						db.close();
					}
				});
		builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
		builder.show();
	}

	/**
	 * Builds a POST to the GetData endpoint that uploads the locally synced session list together
	 * with the event's "MS_" sync date. The date falls back to "1900-01-01" when unset, and the
	 * response is handled by mySession.
	 */
	public WSRequest AddMySessions() {

		String Date = AppSharedPref.getString("MS_"
				+ GetEventCode() + "_" + GetUserID(), "");

		if (!CommonFunctions.HasValue(Date))
			Date = "1900-01-01";
		MySessionDB sp = new MySessionDB(getContext());
		String sessionlist = sp.GetSyncSessions();
		sp.close();
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "",
				mySession, WSResponce.METHOD_POST);
		String param = CommonFunctions.getMySessionReqParam(Date,
				GetEventCode(), sessionlist);

		String requestBody = CommonFunctions.getRequestBody(
				getResourceString(R.string.GetMySessions), "",param);
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		wsreq.SetNeedStringResponce(true);
		return wsreq;
	}

	/**
	 * Counterpart of AddMySessions for exhibitors: it sends the exhibitor XML and the "ME_" sync
	 * date (default "1900-01-01"), and downloadSel handles the reply. Unlike AddMySessions, it
	 * does not request a string response.
	 */
	public WSRequest DownloadMySelectVisited() {
		String Date = AppSharedPref.getString("ME_"
				+ GetEventCode() + "_" + GetUserID(), "");

		if (!CommonFunctions.HasValue(Date))
			Date = "1900-01-01";
		MyExhibitorDB ep = new MyExhibitorDB(getContext());
		String xml = ep.GetXml();
		ep.close();
		WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "",
				downloadSel, WSResponce.METHOD_POST);
		String param = CommonFunctions.getUserExbParam(xml, Date,
				GetEventCode());
		String requestBody = CommonFunctions.getRequestBody(
				getResourceString(R.string.InsertUserEXBInfo, this), "",param);
		wrSession.AddParameters("request body", requestBody);
		wrSession.SetUploadJsonResponce(true);
		return wrSession;
	}

	/**
	 * Completion callback set on the language-change batch in showLangChangeAlert.
	 */
	private RunnableResponce runRefresh = new RunnableResponce() {
		@Override
		public void run() {
			langChanges();
		}
	};

	/**
	 * Resets all local data for the new language. The user ID, both date formats, both hour
	 * formats and the app version are read first, because AppSharedPref.Clear() removes them. It
	 * then deletes every table, the preferences and the cached Photos directory, restores those
	 * values plus VersionCode and the new language, and reloads settings. Without network it only
	 * shows RetryDialog, whose Retry reopens the language picker rather than repeating this reset.
	 */
	private void langChanges() {
		if (CommonFunctions.checkNetworkRechability(getContext())) {
			// Keep the user's settings across the reset of all stored data
			String UserID = GetUserID();
			String dateFormat = getCurrentDateFormat();
			String dateDisplayFormat = getCurrentDisplayDateFormat();
			String hourFormat = getCurrentHourFormat();
			String hourDisplayFormat = getCurrentDisplayHourFormat();
			int appVersion = AppSharedPref.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);

			OrganizationSettingsDB db = new OrganizationSettingsDB(getContext());
			db.deleteAllTables();
			db.close();
			AppSharedPref.Clear();
			CommonFunctions.deleteDir(CommonFunctions.GetExternalCatcheDir(
					"Photos", getContext()));

			// An empty user ID is not written back; UpdateUserDevice below is then told that no
			// user is present.
			if (CommonFunctions.HasValue(UserID))
				AppSharedPref.putString(AppSharedPref.UserID, UserID);
			AppSharedPref.putString(AppSharedPref.AppDateFormat, dateFormat);
			AppSharedPref.putString(AppSharedPref.AppDateDisplayFormat,
					dateDisplayFormat);
			AppSharedPref.putString(AppSharedPref.AppHourFormat, hourFormat);
			AppSharedPref.putString(AppSharedPref.AppHourDisplayFormat,
					hourDisplayFormat);
			AppSharedPref.putString("VersionCode",
					getResourceString(R.string.versionNo));
			AppSharedPref.putString(AppSharedPref.AppLanguage, language);
			AppSharedPref.putInt(PROPERTY_APP_VERSION, appVersion);
			// Set before refreshSettings so the reload knows it follows a language change.
			Constants.langChange = true;
			refreshSettings();
			getHomeInstance().UpdateUserDevice(
					CommonFunctions.HasValue(UserID));
		} else {
			RetryDialog(getMessage(getContext(), "internetUnavailable"));
		}
	}

	/**
	 * The two '$'-separated messages are paired by index: picking display entry i stores key entry
	 * i as the format, so both must list formats in the same order. For example, with display
	 * "A$B" and keys "x$y", picking B stores "y" and "B". If either message is empty, tapping the
	 * row does nothing. The backslash is needed because split takes a regex and a bare '$' would
	 * match end of input.
	 */
	private void changeDateFormatDialog() {
		if (CommonFunctions.HasValue(getMessage(getContext(), "APP_Date_Display"))
				&& CommonFunctions.HasValue(getMessage(getContext(),
						"APP_Date_Formate_Key"))) {
			final String[] dateFormatList = getMessage(getContext(),
					"APP_Date_Formate_Key").split("\\$");
			final String[] dateDisplayFormatList = getMessage(getContext(),
					"APP_Date_Display").split("\\$");
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(getMessage(getActivity(), "APP_Sel_Date_Format"));
			builder.setItems(dateDisplayFormatList,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							AppSharedPref.putString(AppSharedPref.AppDateFormat,
									dateFormatList[item]);
							AppSharedPref.putString(
									AppSharedPref.AppDateDisplayFormat,
									dateDisplayFormatList[item]);
							orgPrefix.setText(getMessage(getContext(),
									"APP_LastRefr_colon")
									+ " "
									+ CommonFunctions.convertDateToString(
											getCurrentDateFormat()
													+ ", "
													+ getCurrentHourFormat(),
											new Date(
													AppSharedPref
															.getLong(
																	"lastUpdatecall",
																	new Date()
																			.getTime()))));

							displayDateFormat
									.setText(getCurrentDisplayDateFormat());
						}
					});
			builder.setNeutralButton(getMessage(getContext(), "APP_Cancel"),
					null);
			builder.show();
		}
	}

	/**
	 * Same pairing as the date dialog, using the APP_Time_Formate keys and the APP_TimeF_Display
	 * labels; after a pick, both the last-refresh label and the displayed hour format are redrawn.
	 */
	private void changeHourFormatDialog() {
		if (CommonFunctions.HasValue(getMessage(getContext(), "APP_TimeF_Display"))
				&& CommonFunctions.HasValue(getMessage(getContext(),
						"APP_Time_Formate"))) {
			final String[] hourFormatList = getMessage(getContext(),
					"APP_Time_Formate").split("\\$");
			final String[] hourDisplayFormatList = getMessage(getContext(),
					"APP_TimeF_Display").split("\\$");
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(getMessage(getActivity(), "APP_Sel_Time_Format"));
			builder.setItems(hourDisplayFormatList,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							AppSharedPref.putString(AppSharedPref.AppHourFormat,
									hourFormatList[item]);
							AppSharedPref.putString(
									AppSharedPref.AppHourDisplayFormat,
									hourDisplayFormatList[item]);

							orgPrefix.setText(getMessage(getContext(),
									"APP_LastRefr_colon")
									+ " "
									+ CommonFunctions.convertDateToString(
											getCurrentDateFormat()
													+ ", "
													+ getCurrentHourFormat(),
											new Date(
													AppSharedPref
															.getLong(
																	"lastUpdatecall",
																	new Date()
																			.getTime()))));

							displayHourFormat
									.setText(getCurrentDisplayHourFormat());
						}
					});
			builder.setNeutralButton(getMessage(getContext(), "APP_Cancel"),
					null);
			builder.show();
		}
	}

	@Override
	public boolean performBack() {
		return false;
	}

	@Override
	public void performOncreate() {

	}

	/**
	 * Returns the stored display format. When that is empty, it derives one without saving it: it
	 * compares the first two letters of the current date format with the first two letters of each
	 * display entry, case-insensitively, and returns the first match or, failing that, the first
	 * entry. For example, format "dd/MM/yyyy" gives "dd", which matches "DD/MM/YYYY" rather than
	 * "MM/DD/YYYY". A format shorter than two characters leaves val1 empty, so the first entry is
	 * returned. Any exception falls through to the stored, possibly empty, value.
	 */
	public String getCurrentDisplayDateFormat() {
		try{
			if (!CommonFunctions.HasValue(AppSharedPref.getAppDateDisplayFormat())
					&& CommonFunctions.HasValue(getMessage(getContext(),
							"APP_Date_Display"))) {
				String[] dateDisplayFormatList = getMessage(getContext(),
						"APP_Date_Display").split("\\$");
				for (int i = 0; i < dateDisplayFormatList.length; i++) {
					String val1 = "";
					if (CommonFunctions.HasValue(getCurrentDateFormat())
							&& getCurrentDateFormat().length() >= 2 )
						val1 = getCurrentDateFormat().substring(0, 2).toLowerCase(setLocale());
	
					String val2 = dateDisplayFormatList[i].substring(0, 2).toLowerCase(setLocale());
	
					if (val1.equalsIgnoreCase(val2))
						return dateDisplayFormatList[i];
				}
				return dateDisplayFormatList[0];
			}
		}catch(Exception ex){
			
		}
		return AppSharedPref.getAppDateDisplayFormat();

	}

	private String getCurrentDisplayHourFormat() {
		if (!CommonFunctions.HasValue(AppSharedPref.getAppHourDisplayFormat())
				&& CommonFunctions.HasValue(getMessage(getContext(),
						"APP_TimeF_Display"))) {
			String[] hourDisplayFormatList = getMessage(getContext(),
					"APP_TimeF_Display").split("\\$");
			for (int i = 0; i < hourDisplayFormatList.length; i++) {
				// && binds tighter than ||, so an entry matches either when it mentions "12" and
				// the hour format has the 'a' AM/PM letter, or when it mentions "24" and the
				// format lacks it. For example, "hh:mm a" selects the first entry containing "12".
				// The derived value is not saved.
				if (hourDisplayFormatList[i].contains("12")
						&& getCurrentHourFormat().contains("a")
						|| (hourDisplayFormatList[i].contains("24") && !getCurrentHourFormat()
								.contains("a")))
					return hourDisplayFormatList[i];
			}
			return hourDisplayFormatList[0];

		}
		return AppSharedPref.getAppHourDisplayFormat();

	}

	public void share() {
		final CharSequence[] items = { getMessage(getContext(), "APP_Facebook"),
				getMessage(getContext(), "APP_Twitter"),
				getMessage(getContext(), "APP_Email") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "APP_Share_On"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0)
					ShareFB();
				else if (item == 1)
					ShareTwitter();
				else if (item == 2)
					ShareEmail();
			}
		});
		
		builder.create();
		// The system chooser receives a plain-text send intent: {APP_NAME} in the subject becomes
		// the app name, and {ORG_NAME} and {URL} in the body are filled from the organization
		// settings.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				getMessage(getContext(), "ShareAppsubject").replace(
						"{APP_NAME}", getResourceString(R.string.app_name)));
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				getMessage(getContext(), "ShareAppMessage").replace(
						"{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace(
						"{URL}", getOrg("APP_SHARE_URL")));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share via"));
	}

	/**
	 * Shows the tweet-intent page in Twitter_Dialog. The text uses the same placeholder filling as
	 * share() and is URL-encoded so it can sit in the query string. The catch is there because
	 * URLEncoder.encode with a charset name declares UnsupportedEncodingException, and UTF-8 is
	 * always available on the Java platform.
	 */
	void ShareTwitter() {
		Twitter_Dialog td;
		try {
			td = new Twitter_Dialog(
					getContext(),
					"https://twitter.com/intent/tweet?text="
							+ URLEncoder
									.encode(getMessage(getContext(),
											"ShareAppMessage").replace(
											"{ORG_NAME}",
											getOrg("ORG_NAME_MASTER")).replace(
											"{URL}", getOrg("APP_SHARE_URL")),
											"UTF-8"));
			td.show();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	void ShareEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
		emailIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				getMessage(getContext(), "ShareAppsubject").replace(
						"{APP_NAME}", getResourceString(R.string.app_name)));
		emailIntent.putExtra(
				Intent.EXTRA_TEXT,
				getMessage(getContext(), "ShareAppMessage").replace(
						"{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace(
						"{URL}", getOrg("APP_SHARE_URL")));
		// The chooser title comes from the APP_Send_mail_dots message, while the subject and body
		// are filled exactly as in share().
		startActivity(Intent.createChooser(emailIntent,
				getMessage(getContext(), "APP_Send_mail_dots")));
	}

	/**
	 * Shared by changeLangDialog and langChanges when the network is unreachable. Retry always
	 * reopens the language list, and Cancel only dismisses.
	 */
	private void RetryDialog(String sMsg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
		alertbox.setTitle(getMessage(getContext(), "APP_Warning_dots"));
		alertbox.setMessage(sMsg);

		alertbox.setPositiveButton(getMessage(getContext(), "APP_Retry"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeLangDialog();
					}
				});
		alertbox.setNegativeButton(getMessage(getContext(), "APP_Cancel"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertbox.show();

	}

	@Override
	public OrganizationInfo getCurrentOrganisazion() {

		// Selects the organization row flagged as the default; OrganzationController.GetOrg builds
		// the result from it.
		String sql1 = "select * from tblOrganization where isSetDefault = '1'";

		OrganzationController objOrgCtrl = new OrganzationController();
		return objOrgCtrl.GetOrg(sql1, getContext());
	}

}
