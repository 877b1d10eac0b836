/*
 * Builds the parts shared by the session and sub-session detail screens. Subclasses call
 * bindHeader, bindSpeakers and getItemView to fill views that are already in the fragment's
 * layout, so each one needs getView() to be non-null and runs only after the view exists. Ads are
 * turned off through the shared AppSharedPref flag in onCreate and again each time the buttons are
 * shown. On tablets, the toolbar button depends on the current tab name. Tapping a speaker row
 * opens that speaker's detail, using the ID stored on the row.
 */
package com.fenvario.mobile.Events;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventSpeakers;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MyTagHandler;

import java.util.Date;
import java.util.List;

/**
 * What the session and sub-session details share: the 50/50 view without ads, the title, time,
 * room and description, the speakers and the one-line rows.
 */
public abstract class SessionDetailBase extends BaseEventDetailFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate, so it is already true for anything the base class
		// does during creation.
		is5050View = true;
		super.onCreate(savedInstanceState);
		// no ads on the detail
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
	}

	@Override
	public void ShowButtons() {
		// The ad flag is cleared again before the base class shows its buttons, so ads stay off
		// whenever the buttons are redrawn.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.ShowButtons();
	}

	@Override
	public void toggleEventButtons() {
		super.toggleEventButtons();
		if (isTablet) {
			// On a tablet, an empty current tab name gets the menu button and any other name gets
			// the back button.
			if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase(""))
				getHomeInstance().ShowMenuButton();
			else
				getHomeInstance().ShowBackButton();
		}
	}

	/** The title, the time, the room and the description (its card hidden when there is none). */
	protected void bindHeader(String title, Date begin, Date end, String location, String description) {
		int fontSize = isTablet ? Constants.TabletFontSize : Constants.FontSize;

		TextView txtTitle = (TextView) getView().findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 3);

		TextView txtDate = (TextView) getView().findViewById(R.id.txtDate);
		txtDate.setText(getBeginEndDateTime(begin, end));
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

		TextView txtLocation = (TextView) getView().findViewById(R.id.txtLocation);
		txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		// An "http" location is an online session link; any other is a room on the floor map
		if (CommonFunctions.HasValue(location) && !location.startsWith("http"))
			setText(getMessage(getContext(), "APP_Rooms") + " " + location, txtLocation);
		else
			setText(location, txtLocation);
		// The pin icon is tinted with textColor whether the location is a room, a link or empty.
		txtLocation.setCompoundDrawablesWithIntrinsicBounds(GetDrawable(R.drawable.ic_map_pin_border, getColor(R.color.textColor)), null, null, null);

		CardView card_desc = (CardView) getView().findViewById(R.id.card_desc);
		TextView txtDescription = (TextView) getView().findViewById(R.id.txtDescription);
		if (CommonFunctions.HasValue(description)) {
			card_desc.setVisibility(View.VISIBLE);
			// The description is HTML that is parsed with MyTagHandler, and LinkMovementMethod
			// makes its links respond to taps.
			txtDescription.setText(Html.fromHtml(description, null, new MyTagHandler()));
			txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
			txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		} else {
			card_desc.setVisibility(View.GONE);
		}
	}

	/** The speakers' card: a row a speaker with the picture; a tap opens the speaker. */
	protected void bindSpeakers(List<EventSpeakers> speakers) {
		LinearLayout LLSpeakers = (LinearLayout) getView().findViewById(R.id.LLSpeakers);
		// Old rows are removed first, so binding the same detail again does not duplicate
		// speakers.
		LLSpeakers.removeAllViews();
		// An empty list hides the whole speakers card. A null list would throw here.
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
			// The speaker ID is kept as the row's tag, and the click handler reads it back from
			// the view it gets.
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

	/** One list row (speaker, session, sub-session or handout) with a single line of text. */
	protected View getItemView(String text) {
		// The view is inflated with no parent, so the root layout's own layout_ attributes are not
		// applied.
		View itemView = LayoutInflater.from(getContext()).inflate(R.layout.session_speaker_item, null);
		TextView txtName = (TextView) itemView.findViewById(R.id.txtSpeakerName);
		txtName.setText(text);
		txtName.setSingleLine(true);
		// A long name stays on one line and is cut off at the end with an ellipsis.
		txtName.setEllipsize(TextUtils.TruncateAt.END);
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		((ImageView) itemView.findViewById(R.id.imageView1)).setColorFilter(getColor(R.color.textColor));
		return itemView;
	}
}
