package com.fenvario.mobile.Connect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.HLMessageInfo;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MyTagHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * One Higher Logic message of the inbox or the sent items: sender, date, subject and body. An
 * inbox message is marked read in the list and can be answered through HLReplyMessage.
 */
public class HLMessageDetail extends BaseEventDetailFragment {
	private HLMessageInfo messageInfo;
	private boolean isForInbox = true;
	private DisplayImageOptions optionsPro;

	/**
	 * Sets the arguments on this instance and returns it, so call it on a new fragment.
	 */
	public HLMessageDetail newInstance(HLMessageInfo messageInfo, boolean isForInbox) {
		Bundle args = new Bundle();
		args.putSerializable("MESSAGE_INFO", messageInfo);
		args.putBoolean("FOR_INBOX", isForInbox);
		setArguments(args);
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Ads stay off while the message is shown.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ChangeFontSize = false;
		messageInfo = (HLMessageInfo) getArguments().getSerializable("MESSAGE_INFO");
		isForInbox = getArguments().getBoolean("FOR_INBOX", true);
		SubCode = getValueIfNotNull(messageInfo.getMESSAGE_KEY());
		View view = inflater.inflate(R.layout.hl_message_detail, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
				.showImageOnFail(GetDrawable(R.drawable.icon_profile))
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		GetDrawable(R.drawable.icon_profile).setColorFilter(null);
		performOncreate();
	}

	@Override
	public void performOncreate() {
		View view = getView();
		if (view == null)
			return;

		TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName);
		TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
		TextView txtSubject = (TextView) view.findViewById(R.id.txtSubject);
		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		TextView txtReply = (TextView) view.findViewById(R.id.txtReply);
		ImageView imgUser = (ImageView) view.findViewById(R.id.imgUser);

		// Sizes follow the message list: with FontSize 14 the name is 16sp, the date 12sp, the
		// subject 18sp and the body 16sp.
		txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
		txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 4);
		txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
		txtReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);

		txtUserName.setText(getDisplayName());
		String picture = messageInfo.getPICTURE();
		if (CommonFunctions.HasValue(picture))
			imageLoader.displayImage(picture, imgUser, optionsPro);
		else
			imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));

		// SENT_ON is a server (GMT) time, shown in the device zone with the app's formats.
		txtDate.setText(CommonFunctions.getLocalDate(getCurrentDateFormat() + " " + getCurrentHourFormat(),
				CommonFunctions.convertStringToDate(MainDB.COMMON_DATE_FORMAT, messageInfo.getSENT_ON())));
		txtSubject.setText(getValueIfNotNull(messageInfo.getSUBJECT()));

		// Bodies with markup are rendered as HTML with working links; plain text keeps its line
		// breaks.
		String message = getValueIfNotNull(messageInfo.getMESSAGE());
		if (message.contains("<")) {
			txtMessage.setText(Html.fromHtml(message, null, new MyTagHandler()));
			txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
		} else
			txtMessage.setText(message);

		if (isForInbox) {
			txtReply.setText(getMessage(getContext(), "APP_Reply"));
			txtReply.setBackgroundColor(brandcolor);
			txtReply.setVisibility(View.VISIBLE);
			txtReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openReply();
				}
			});

			// Reading an inbox message marks it read; the list swaps this copy back in when it is
			// shown again.
			messageInfo.setIS_READ(true);
			HLMessageListFragment.selectedMessageInfo = messageInfo;
		} else
			txtReply.setVisibility(View.GONE);
	}

	/**
	 * DISPLAY_NAME, or first and last name when the server sent none.
	 */
	private String getDisplayName() {
		if (CommonFunctions.HasValue(messageInfo.getDISPLAY_NAME()))
			return messageInfo.getDISPLAY_NAME();
		return (getValueIfNotNull(messageInfo.getFIRST_NAME()) + " "
				+ getValueIfNotNull(messageInfo.getLAST_NAME())).trim();
	}

	/**
	 * The reply keeps the subject (HLReplyMessage adds the "Re" prefix) and is addressed by the
	 * message key, with the sender's name shown in the locked To field.
	 */
	private void openReply() {
		Intent intent = new Intent(getContext(), HLReplyMessage.class);
		intent.putExtra("SUBJECT", getValueIfNotNull(messageInfo.getSUBJECT()));
		intent.putExtra("MESSAGE_KEY", messageInfo.getMESSAGE_KEY());
		intent.putExtra("DISPLAY_NAME", getDisplayName());
		startActivity(intent);
	}
}
