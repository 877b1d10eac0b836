package com.fenvario.mobile.Events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.Databases.EventSubSessionDB;
import com.fenvario.mobile.Databases.MappingDB;
import com.fenvario.mobile.Databases.MySessionDB;
import com.fenvario.mobile.Databases.NotesDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.bean.EventSubSessions;
import com.fenvario.mobile.bean.Handout;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.util.List;

/**
 * Detail of one session of the current event: time, room (opens the floor map), description, the
 * My Sessions bookmark, speakers, sub-sessions, handouts, private notes (type "S") and the
 * session evaluation.
 */
public class EventSessionDetailActivity extends SessionDetailBase implements View.OnClickListener {

	private String sessionID;
	private boolean fromMySessionsTab;
	private EventSessions session;
	private ScrollView scDetail;
	private ImageView imgMySessions;
	private TextView txtEvaluation;
	private EditText txtNote;
	/** Notes as stored (Base64 when notesEncrypted), to save them on pause only when changed. */
	private String savedNotes = "";
	private boolean notesEncrypted = false;

	/**
	 * Sets the arguments on this instance and returns it. "eventSession" is the key the session
	 * list looks for when it finds an open detail in the stack.
	 */
	public EventSessionDetailActivity newInstance(String sessionId, boolean fromMySessionsTab) {
		Bundle args = new Bundle();
		args.putString("eventSession", sessionId);
		args.putBoolean("fromMySessionsTab", fromMySessionsTab);
		setArguments(args);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		sessionID = getArguments().getString("eventSession");
		fromMySessionsTab = getArguments().getBoolean("fromMySessionsTab");
		SubModule = "Session";
		SubCode = getValueIfNotNull(sessionID);
		trackView("Session Details - " + GetEventCode());

		// On tablets the 50/50 pane has its own title row
		if (isTablet)
			setHeader = false;

		View view = inflater.inflate(R.layout.event_session_detail_activity, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ChangeFontSize = false;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		scDetail = (ScrollView) view.findViewById(R.id.scDetail);
		if (isTablet)
			setViewPaddingForTablet(scDetail);

		imgMySessions = (ImageView) view.findViewById(R.id.imgMySessions);
		imgMySessions.setOnClickListener(this);
		txtEvaluation = (TextView) view.findViewById(R.id.txtEvaluation);
		txtEvaluation.setOnClickListener(this);
		view.findViewById(R.id.txtLocation).setOnClickListener(this);

		TextView btnSaveNotes = (TextView) view.findViewById(R.id.btnSaveNotes);
		btnSaveNotes.setText(getMessage(getContext(), "APP_Save"));
		btnSaveNotes.setOnClickListener(this);
		txtNote = (EditText) view.findViewById(R.id.txtNote);
		txtNote.setHint(getMessage(getContext(), "APP_Session_Notes"));
		// Notes belong to a user, so focusing the field while signed out goes to login
		txtNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !CommonFunctions.HasValue(GetUserID()))
					startLoginActivityForResult();
			}
		});

		performOncreate();
	}

	/**
	 * Reads the session again and rebinds every part. The session list calls it when it refreshes,
	 * so it does nothing before the view exists; an unknown or empty id hides the content.
	 */
	@Override
	public void performOncreate() {
		if (getView() == null || scDetail == null)
			return;

		EventSessionDB sdb = new EventSessionDB(getContext());
		session = CommonFunctions.HasValue(sessionID) ? sdb.FetchSession(sessionID) : null;
		sdb.close();
		if (session == null) {
			scDetail.setVisibility(View.GONE);
			return;
		}
		scDetail.setVisibility(View.VISIBLE);
		bindHeader(session.TITLE, session.BEGIN_DATE_TIME, session.END_DATE_TIME, session.LOCATION, session.DESCRIPTION);

		// Personal sessions are always in My Sessions, so they get no bookmark
		imgMySessions.setVisibility(session.isLocalyCreated ? View.GONE : View.VISIBLE);
		RebindBookmark();
		RebindEvaluation();
		MappingDB mdb = new MappingDB(getContext());
		bindSpeakers(mdb.FetchSpeaker(session.SESSION));
		mdb.close();
		AddSubSessions();
		AddHandouts();

		NotesDB notesDB = new NotesDB(getContext());
		savedNotes = notesDB.GetNotes(session.SESSION, "S", GetUserID());
		notesEncrypted = notesDB.isEncrypted(session.SESSION, "S", GetUserID());
		notesDB.close();
		if (savedNotes == null)
			savedNotes = "";
		txtNote.setText(notesEncrypted ? CommonFunctions.convertBase64ToString(savedNotes) : savedNotes);
	}

	/**
	 * Called by the session list when it refreshes while this session is open, so the bookmark and
	 * the rest of the detail follow the list.
	 */
	public void toggleSession() {
		performOncreate();
	}

	private void RebindBookmark() {
		if (session.isInMySession)
			imgMySessions.setImageDrawable(GetDrawable(R.drawable.ic_sessions_selected, brandcolor));
		else
			imgMySessions.setImageResource(R.drawable.ic_sessions);
	}

	/**
	 * The evaluation uses the session's evaluation survey, else its poll survey, unless an
	 * evaluation URL is given.
	 */
	private int getSurveyID() {
		return session.SESSION_EVALUATION != 0 ? session.SESSION_EVALUATION : session.POLL_SURVEY_ID;
	}

	private void RebindEvaluation() {
		if (session.EVALUATION_ENABLED && !session.isLocalyCreated
				&& (CommonFunctions.HasValue(session.EVALUATION_URL) || getSurveyID() != 0)) {
			txtEvaluation.setVisibility(View.VISIBLE);
			txtEvaluation.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
			if (session.EVALUATION_COMPLETED) {
				txtEvaluation.setText(getMessage(getContext(), "APP_Eval_Comp"));
				txtEvaluation.setTextColor(getColor(R.color.ignoredisabled));
			} else {
				txtEvaluation.setText(getMessage(getContext(), "APP_Session_Eval"));
				txtEvaluation.setTextColor(Constants.Eventbrandcolor);
			}
		} else {
			txtEvaluation.setVisibility(View.GONE);
		}
	}

	private void AddSubSessions() {
		LinearLayout LLSubSessions = (LinearLayout) getView().findViewById(R.id.LLSubSessions);
		LLSubSessions.removeAllViews();
		EventSubSessionDB sdb = new EventSubSessionDB(getContext());
		List<EventSubSessions> subSessions = sdb.fromDatabase(session.SESSION);
		sdb.close();
		getView().findViewById(R.id.card_subsessions).setVisibility(subSessions.size() > 0 ? View.VISIBLE : View.GONE);
		TextView txtSubSession = (TextView) getView().findViewById(R.id.txtSubSession);
		txtSubSession.setText(getMessage(getContext(), "APP_SubSession_colon"));
		txtSubSession.setTextColor(Constants.Eventbrandcolor);
		for (EventSubSessions subSession : subSessions) {
			View itemView = getItemView(subSession.getTitle());
			itemView.setTag(subSession.getSubSession());
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowDetailView(new EventSubSessionDetailActivity().newInstance(session.SESSION, v.getTag().toString()), getMessage(getContext(), "APP_SubSession"), true);
				}
			});
			LLSubSessions.addView(itemView);
		}
	}

	private void AddHandouts() {
		LinearLayout LLHandout = (LinearLayout) getView().findViewById(R.id.LLHandout);
		LLHandout.removeAllViews();
		handouts = ReadHandout(session.SESSION, "S");
		getView().findViewById(R.id.card_handout).setVisibility(handouts.size() > 0 ? View.VISIBLE : View.GONE);
		TextView txtHandout = (TextView) getView().findViewById(R.id.txtHandout);
		txtHandout.setText(getMessage(getContext(), "APP_Handouts_Label"));
		txtHandout.setTextColor(Constants.Eventbrandcolor);
		for (int i = 0; i < handouts.size(); i++) {
			View itemView = getItemView(handouts.get(i).TITLE);
			ImageView imgProfile = (ImageView) itemView.findViewById(R.id.imgProfile);
			imgProfile.setImageResource(R.drawable.pdf);
			imgProfile.setVisibility(View.VISIBLE);
			// the row's index becomes Position, the handout the base class opens
			itemView.setTag(Integer.valueOf(i));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Position = (Integer) v.getTag();
					if (!CommonActivity.isStorageGranted())
						requestStoragePermission();
					else
						PerformOpenHandout(true);
				}
			});
			LLHandout.addView(itemView);
		}
	}

	@Override
	public void PerformStoragePermissionGrant() {
		super.PerformStoragePermissionGrant();
		if (getContext() != null)
			PerformOpenHandout(true);
	}

	/** Handouts for registered session attendees need the session in My Sessions. */
	@Override
	public boolean isInvalidHandout(Handout h) {
		return h.REG_REQUIRED_SES && (session == null || !session.isInMySession);
	}

	@Override
	public void onClick(View v) {
		if (session == null)
			return;
		switch (v.getId()) {
			case R.id.imgMySessions:
				toggleMySession();
				break;
			case R.id.txtLocation:
				if (session.LOCATION.startsWith("http"))
					openURLInWebView(session.LOCATION);
				else
					ShowFloorMapID(session.LOCATION, session.FLOORPLAN_NUMBER, true);
				break;
			case R.id.txtEvaluation:
				performEvaluation();
				break;
			case R.id.btnSaveNotes:
				if (!CommonFunctions.HasValue(GetUserID())) {
					startLoginActivityForResult();
					return;
				}
				String notes = txtNote.getText().toString().trim();
				// an empty note is refused unless it clears one saved before
				if (!CommonFunctions.HasValue(notes) && !CommonFunctions.HasValue(savedNotes)) {
					Toast.makeText(getContext(), getMessage(getContext(), "enterNotes"), Toast.LENGTH_SHORT).show();
					return;
				}
				if (saveNotes(notes) > 0)
					Toast.makeText(getContext(), getResourceString(R.string.exhibitor_notes_saved, this), Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * Adds or removes the session in My Sessions with the same rules as the session list, then
	 * refreshes the list.
	 */
	private void toggleMySession() {
		if (!session.CONFIGURABLE) {
			ShowAlert(getMessage(getContext(), "notConfigurable"));
		} else if (!session.COMPLIMENTARY) {
			ShowAlert(getMessage(getContext(), "paidSession"));
		} else if (AppSharedPref.getBoolean("MY_SESSION_LOGIN", false) && !CommonFunctions.HasValue(GetUserID())) {
			ShowAlert(getMessage(getContext(), "sessionWithoutLogin"));
		} else {
			MySessionDB sd = new MySessionDB(getContext());
			if (session.isInMySession)
				sd.MySessionDelete(session.SESSION);
			else
				sd.MySessionInsert(session.SESSION, false);
			sd.close();
			session.isInMySession = !session.isInMySession;
			RebindBookmark();

			if (getListFragment() instanceof EventSessionActivity)
				((EventSessionActivity) getListFragment()).goSessionBind();
			// Opened from My Sessions on a phone: the session has left that list, so go back to it
			if (fromMySessionsTab && !session.isInMySession && !isTablet)
				onBackPressed();
		}
	}

	/**
	 * Signed-in users only. An evaluation URL opens directly; otherwise the server checks that the
	 * survey may still be answered and runValidation opens it.
	 */
	private void performEvaluation() {
		if (session.EVALUATION_COMPLETED)
			return;
		if (!CommonFunctions.HasValue(GetUserID())) {
			startLoginActivityForResult();
		} else if (CommonFunctions.HasValue(session.EVALUATION_URL)) {
			OpenEvalURL(session.EVALUATION_URL);
		} else {
			WSResponce WS = new WSResponce(getContext());
			WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runValidation, WSResponce.METHOD_POST);
			String param = CommonFunctions.getEvalValidParam(GetEventCode(), session.SESSION, String.valueOf(getSurveyID()));
			String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.EvalValidation, this), "", param);
			wrSession.AddParameters("request body", requestBody);
			wrSession.SetUploadJsonResponce(true);
			WS.AddRequest(wrSession);
			WS.Start();
		}
	}

	private RunnableResponce runValidation = new RunnableResponce() {
		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response) && session != null) {
				String ERROR_CODE = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");
				String ERROR_MSG = CommonFunctions.GetFieldFromXML(Response, "ERROR_MSG");
				if (ERROR_CODE.equals("0")) {
					// a session without its own evaluation survey answers its poll survey
					Intent intent = new Intent(getContext(), Feedback.class);
					intent.putExtra("SurveyID", String.valueOf(getSurveyID()));
					intent.putExtra("SessionCode", session.SESSION);
					intent.putExtra("IS_Poll", session.SESSION_EVALUATION == 0);
					startActivityForResult(intent, Constants.Feedback);
				} else {
					ShowAlert(getMessage(getContext(), ERROR_MSG));
					// already answered
					if (ERROR_MSG.equalsIgnoreCase("SPAPP_POLL_VALID_ERR"))
						setEvaluationCompleted();
				}
			}
		}
	};

	private void setEvaluationCompleted() {
		MySessionDB sd = new MySessionDB(getContext());
		if (!sd.field_exists(sd.tblTable, "EVALUATION_COMPLETED"))
			sd.addColumn("EVALUATION_COMPLETED");
		sd.updateEvoluationStatus(1, session.SESSION);
		sd.close();
		session.EVALUATION_COMPLETED = true;
		RebindEvaluation();
	}

	/** Stores the notes Base64-encoded for the current user. */
	private int saveNotes(String notes) {
		String encoded = CommonFunctions.convertStringToBase64(notes);
		NotesDB notesDB = new NotesDB(getContext());
		int inserted = notesDB.NotesInsert(session.SESSION, "S", GetUserID(), encoded,
				CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"), true);
		notesDB.close();
		if (inserted > 0) {
			savedNotes = encoded;
			notesEncrypted = true;
		}
		return inserted;
	}

	@Override
	public void onPause() {
		// unsaved note changes are kept
		if (session != null && txtNote != null && CommonFunctions.HasValue(GetUserID())) {
			String notes = txtNote.getText().toString().trim();
			String old = notesEncrypted ? CommonFunctions.convertBase64ToString(savedNotes) : savedNotes;
			if (!notes.equals(old == null ? "" : old.trim()))
				saveNotes(notes);
		}
		super.onPause();
	}

	@Override
	public void goSessionBind() {
		performOncreate();
	}

	/**
	 * 2015 is this screen's evaluation. 2016, 2017 and 2018 (personal session, room reservation and
	 * its edit) are passed on by the session list; the session is read again. The base method is
	 * not called, because it would hand the result back to the list that sent it here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == Constants.Feedback && session != null) {
			String Points = data != null ? data.getStringExtra("Points") : "";
			if (CommonFunctions.HasValue(Points))
				getHomeInstance().AddPointForAnimation(Points);
			setEvaluationCompleted();
		} else if (requestCode == Constants.AddSession || requestCode == Constants.BookSession
				|| requestCode == Constants.BookEditSession) {
			performOncreate();
		}
	}
}
