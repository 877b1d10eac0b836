package com.fenvario.mobile.Events;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvario.mobile.Databases.EventSubSessionDB;
import com.fenvario.mobile.Databases.EventSubSessionSpeakerListDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.bean.EventSubSessions;
import com.fenvario.mobile.utility.Constants;

import java.util.List;

/**
 * Detail of one sub-session: time, room (opens the floor map), description, its speakers and the
 * session it belongs to.
 */
public class EventSubSessionDetailActivity extends SessionDetailBase {

	private String sessionID, subSessionID;
	private EventSubSessions subSession;
	private ScrollView scDetail;

	/**
	 * Sets the arguments on this instance and returns it; a sub-session is keyed by its session and
	 * its own id together.
	 */
	public EventSubSessionDetailActivity newInstance(String SESSION, String SUBSESSION) {
		Bundle args = new Bundle();
		args.putString("SESSION", SESSION);
		args.putString("SUBSESSION", SUBSESSION);
		setArguments(args);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		sessionID = getArguments().getString("SESSION");
		subSessionID = getArguments().getString("SUBSESSION");
		SubModule = "SubSession";
		SubCode = getValueIfNotNull(subSessionID);
		trackView("Sub Session Details - " + GetEventCode());

		if (isTablet)
			setHeader = false;

		View view = inflater.inflate(R.layout.event_sub_session_detail_activity, null);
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
		view.findViewById(R.id.txtLocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (subSession.LOCATION.startsWith("http"))
					openURLInWebView(subSession.LOCATION);
				else
					ShowFloorMapID(subSession.LOCATION, subSession.FLOORMAP_NUMBER, true);
			}
		});
		performOncreate();
	}

	/**
	 * Reads the sub-session again and rebinds it; an unknown one hides the content.
	 */
	@Override
	public void performOncreate() {
		if (getView() == null || scDetail == null)
			return;

		EventSubSessionDB sdb = new EventSubSessionDB(getContext());
		subSession = sdb.fetchSubSessionDetails(sessionID, subSessionID);
		List<EventSessions> sessions = sdb.FetchSession(subSessionID, sessionID);
		sdb.close();
		// an empty bean comes back when nothing matches
		if (subSession.TITLE == null) {
			scDetail.setVisibility(View.GONE);
			return;
		}
		scDetail.setVisibility(View.VISIBLE);
		bindHeader(subSession.TITLE, subSession.BEGIN_DATE_TIME, subSession.END_DATE_TIME, subSession.LOCATION, subSession.DESCRIPTION);

		EventSubSessionSpeakerListDB spdb = new EventSubSessionSpeakerListDB(getContext());
		bindSpeakers(spdb.FetchSpeaker(sessionID, subSessionID));
		spdb.close();
		AddSessions(sessions);
	}

	/** The session this sub-session belongs to; a tap opens its detail. */
	private void AddSessions(List<EventSessions> sessions) {
		LinearLayout LLSessions = (LinearLayout) getView().findViewById(R.id.LLSessions);
		LLSessions.removeAllViews();
		getView().findViewById(R.id.card_session).setVisibility(sessions.size() > 0 ? View.VISIBLE : View.GONE);
		TextView txtSession = (TextView) getView().findViewById(R.id.txtSession);
		txtSession.setText(getMessage(getContext(), "APP_Sessions_colon"));
		txtSession.setTextColor(Constants.Eventbrandcolor);
		for (EventSessions session : sessions) {
			View itemView = getItemView(session.TITLE);
			itemView.setTag(session.SESSION);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowDetailView(new EventSessionDetailActivity().newInstance(v.getTag().toString(), false), getMessage(getContext(), "APP_Details"), true);
				}
			});
			LLSessions.addView(itemView);
		}
	}

	@Override
	public void goSessionBind() {
		performOncreate();
	}

	/**
	 * Nothing to handle here; the base method is not called, because it would hand the result back
	 * to the list fragment that passed it on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
