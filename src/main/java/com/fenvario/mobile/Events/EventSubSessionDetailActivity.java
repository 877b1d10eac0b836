package com.fenvario.mobile.Events;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.EventSubSessionDB;
import com.fenvario.mobile.Databases.EventSubSessionSpeakerListDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.bean.EventSpeakers;
import com.fenvario.mobile.bean.EventSubSessions;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MyTagHandler;

import java.util.List;

/**
 * Detail of one sub-session: time, room (opens the floor map), description, its speakers and the
 * session it belongs to.
 */
public class EventSubSessionDetailActivity extends BaseEventDetailFragment {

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
	public void onCreate(Bundle savedInstanceState) {
		is5050View = true;
		super.onCreate(savedInstanceState);
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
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

	@Override
	public void ShowButtons() {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.ShowButtons();
	}

	@Override
	public void toggleEventButtons() {
		super.toggleEventButtons();
		if (isTablet) {
			if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase(""))
				getHomeInstance().ShowMenuButton();
			else
				getHomeInstance().ShowBackButton();
		}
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
		int fontSize = isTablet ? Constants.TabletFontSize : Constants.FontSize;

		TextView txtTitle = (TextView) getView().findViewById(R.id.txtTitle);
		txtTitle.setText(subSession.TITLE);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 3);

		TextView txtDate = (TextView) getView().findViewById(R.id.txtDate);
		txtDate.setText(getBeginEndDateTime(subSession.BEGIN_DATE_TIME, subSession.END_DATE_TIME));
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

		TextView txtLocation = (TextView) getView().findViewById(R.id.txtLocation);
		txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		// An "http" location is an online link; any other is a room on the floor map
		if (CommonFunctions.HasValue(subSession.LOCATION) && !subSession.LOCATION.startsWith("http"))
			setText(getMessage(getContext(), "APP_Rooms") + " " + subSession.LOCATION, txtLocation);
		else
			setText(subSession.LOCATION, txtLocation);
		txtLocation.setCompoundDrawablesWithIntrinsicBounds(GetDrawable(R.drawable.ic_map_pin_border, getColor(R.color.textColor)), null, null, null);

		CardView card_desc = (CardView) getView().findViewById(R.id.card_desc);
		TextView txtDescription = (TextView) getView().findViewById(R.id.txtDescription);
		if (CommonFunctions.HasValue(subSession.DESCRIPTION)) {
			card_desc.setVisibility(View.VISIBLE);
			txtDescription.setText(Html.fromHtml(subSession.DESCRIPTION, null, new MyTagHandler()));
			txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
			txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		} else {
			card_desc.setVisibility(View.GONE);
		}

		AddSpeakers();
		AddSessions(sessions);
	}

	private void AddSpeakers() {
		LinearLayout LLSpeakers = (LinearLayout) getView().findViewById(R.id.LLSpeakers);
		LLSpeakers.removeAllViews();
		EventSubSessionSpeakerListDB sdb = new EventSubSessionSpeakerListDB(getContext());
		List<EventSpeakers> speakers = sdb.FetchSpeaker(sessionID, subSessionID);
		sdb.close();
		getView().findViewById(R.id.card_speakers).setVisibility(speakers.size() > 0 ? View.VISIBLE : View.GONE);
		TextView txtSpeakers = (TextView) getView().findViewById(R.id.txtSpeakers);
		txtSpeakers.setText(getMessage(getContext(), "APP_Speakers"));
		txtSpeakers.setTextColor(Constants.Eventbrandcolor);
		for (EventSpeakers speaker : speakers) {
			View itemView = getItemView(speaker.FULL_NAME);
			ImageView imgProfile = (ImageView) itemView.findViewById(R.id.imgProfile);
			imgProfile.setVisibility(View.VISIBLE);
			if (CommonFunctions.HasValue(speaker.SPEAKER_IMAGE))
				imageLoader.displayImage(speaker.SPEAKER_IMAGE, imgProfile, options);
			else
				imgProfile.setImageResource(R.drawable.icon_profile);
			itemView.setTag(speaker.ID);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowDetailView(new EventSpeakerDetail().newInstance(v.getTag().toString()), getMessage(getContext(), "APP_Details"), true);
				}
			});
			LLSpeakers.addView(itemView);
		}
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

	private View getItemView(String text) {
		View itemView = LayoutInflater.from(getContext()).inflate(R.layout.session_speaker_item, null);
		TextView txtName = (TextView) itemView.findViewById(R.id.txtSpeakerName);
		txtName.setText(text);
		txtName.setSingleLine(true);
		txtName.setEllipsize(TextUtils.TruncateAt.END);
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		((ImageView) itemView.findViewById(R.id.imageView1)).setColorFilter(getColor(R.color.textColor));
		return itemView;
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
