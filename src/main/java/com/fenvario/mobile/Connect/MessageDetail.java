/*
 * Shows the message thread with one member, read from a local MessagesDB cursor into an
 * IndexableListView, and sends new messages through the web service. Rebind runs from
 * onViewCreated, from onResume through performOncreate, and on each push notification. It swaps
 * the adapter, refreshes the previous list screen and the alert count, then calls markAsRead to
 * post the read status. Sending posts the Base64 text, and a success code triggers getMessages.
 * That fetch reads from the stored ID "ConnectMessage_<user>" and rebinds. MemberID comes from the
 * fragment arguments, and the fragment owns adapterCursor.
 */
package com.fenvario.mobile.Connect;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.UserMessagesAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Directory.NewMemDirectory;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.IndexableListView;

public class MessageDetail extends BaseEventDetailFragment {
	private UserMessagesAdapter adapter;
	/**
	 * Cursor currently backing the adapter, kept so the next Rebind can close it once a new cursor
	 * replaces it.
	 */
	private Cursor adapterCursor;
	/**
	 * Filled in onCreateView from the arguments set by newInstance; it is the thread key for every
	 * MessagesDB query and server request here.
	 */
	private String MemberID;
	private IndexableListView list;
	private EditText edMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Resizing the window for the keyboard keeps the message box at the bottom visible;
		// onConfigurationChanged applies it again.
		getActivity()
		.getWindow()
		.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		AppSharedPref.putBoolean(AppSharedPref.showAdds,false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Opted-out users get the Connect logout instead of a thread load.
		if (isOptOut()) {
			ConnectDetailLogout();
		} else {
			performOncreate();
		}
		super.onResume();
	}
	@Override
	public void PerformLogout() {
		ConnectDetailLogout();
		super.PerformLogout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getActivity()
		.getWindow()
		.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Configures and returns this same instance rather than a new one; it must run before
	 * onCreateView, which reads MemberID from these arguments.
	 */
	public MessageDetail newInstance(String MemberID) {
		Bundle bundle = new Bundle();
		bundle.putString("MemberID", MemberID);
		this.setArguments(bundle);
		return this;
	}
	@Override
	public void onPushNotificationReceive(String Type) {
		Rebind();
		super.onPushNotificationReceive(Type);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ChangeFontSize = false;
		MemberID = getArguments().getString("MemberID");
		SubCode = this.getValueIfNotNull(MemberID);
		View view = inflater.inflate(R.layout.connect_sub, null);
		// -1 is MATCH_PARENT for both width and height.
		view.setLayoutParams(new LayoutParams(-1, -1));
		edMessage = (EditText) view.findViewById(R.id.edMessage);
		edMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
		LinearLayout listView1 = (LinearLayout) view
				.findViewById(R.id.listview1);
		listView1.removeAllViews();
		list = new IndexableListView(getContext(), "",
				getMessage(getContext(), "APP_Search"));

		list.setLayoutParams(new LayoutParams(-1, -1));
		// Colour 0 gives a transparent divider and cache hint, so the list draws no lines or solid
		// background while scrolling.
		list.setDivider(new ColorDrawable(0));
		list.setCacheColorHint(0);
		list.setFastScrollEnabled(true);
		listView1.addView(list);
		return view;
	}

	void Rebind() {
		MessagesDB mdb = new MessagesDB(getContext());
		Cursor c = mdb.getMessageList(MemberID);
		mdb.close();

		// An empty or null result leaves the previous adapter in place.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			adapter = new UserMessagesAdapter(getContext(), c, MemberID);
			list.setAdapter(adapter);
			// Selecting the last row scrolls the list to the end of the thread.
			list.setSelection(c.getCount() - 1);
			// The old cursor is closed only after the new adapter holds the new one, and never
			// when both are the same object, so the list is never left on a closed cursor.
			if (adapterCursor != null && adapterCursor != c) {
				adapterCursor.close();
			}
			adapterCursor = c;
		} else if (c != null) {
			c.close();
		}

		// update the previous screen ....
		if (getListFragment() instanceof NewConnectHome) {
			((NewConnectHome) getListFragment()).Rebind();
		} else if (getListFragment() instanceof NewMemDirectory) {
			((NewMemDirectory) getListFragment()).RebindData();
		}
		this.getHomeInstance().showAlertCount();

		// Runs on every rebind, so each push or resume also reports the read state to the server.
		markAsRead();
	}

	private void markAsRead() {
		if (CommonFunctions.checkNetworkRechability(getContext())) {
			MessagesDB mdb = new MessagesDB(getContext());
			int lastMsgID = mdb.getLatestUnreadMessage(MemberID);
			mdb.close();
			// -1 means no unread message for this member, so no request is sent.
			if (lastMsgID != -1) {
				WSResponce WS = new WSResponce(getContext());
				WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord",
						"", resMsgUpdate, WSResponce.METHOD_POST);
				// Sends only the newest unread message ID with status "R".
				String param = CommonFunctions.getMessageUpdateParam(
						lastMsgID, "R");
				String requestBody = CommonFunctions.getRequestBody(
						getString(R.string.ConnectMessagesUpdate), "", "", param);
				wsreq.AddParameters("request body", requestBody);
				wsreq.SetUploadJsonResponce(true);
				WS.AddRequest(wsreq);
				WS.StartInBackGround();
			}
		} else {
			ShowAlert(getMessage(getContext(), "internetUnavailable"));
		}
	}

	private RunnableResponce resMsgUpdate = new RunnableResponce() {
		public void run() {
			super.run();
			// Local rows are marked read only when ERROR_MESSAGE equals "success", ignoring case.
			// An empty or failed response changes nothing locally.
			if (CommonFunctions.HasValue(Response)) {
				if (CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE")
						.equalsIgnoreCase("success")) {
					MessagesDB mdb = new MessagesDB(getContext());
					if (CommonFunctions.HasValue(MemberID)) {
						mdb.MarkAsRead(MemberID);
					}
					mdb.close();
					if (getHomeInstance() != null) {
						getHomeInstance().showAlertCount();
					}
				}
			}
		}
	};

	/**
	 * After a successful fetch, local sent items are deleted and the newest stored ID is saved as
	 * the next fetch start, before the list is rebuilt.
	 */
	protected RunnableResponce resMess = new RunnableResponce() {
		@Override
		public void run() {
			if (isSuccess) {
				MessagesDB rdb = new MessagesDB(getContext());
				rdb.DeleteLocalSendItems();
				int ID = rdb.GetLastID();
				rdb.close();
				AppSharedPref.putInt("ConnectMessage_" + GetUserID(), ID);
				Rebind();
			}
		}
	};
	/**
	 * Handles the send reply: ERROR_CODE "00" triggers a fetch of new messages, any other code
	 * shows the server's ERROR_MESSAGE, and an empty reply shows the "msgNotDeliver" alert.
	 */
	RunnableResponce resReq = new RunnableResponce() {

		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				if (CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE")
						.equalsIgnoreCase("00")) {
					getMessages();
				} else {
					ShowAlert(getMessage(
							getContext(),
							CommonFunctions.GetFieldFromXML(Response,
									"ERROR_MESSAGE")));
				}
			} else {
				ShowAlert(getMessage(getContext(), "msgNotDeliver"));
			}
		}
	};

	private void getMessages() {
		WSResponce WS = new WSResponce(getContext());
		WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "",
				resMess, WSResponce.METHOD_POST);
		// Defaults to 0 when nothing is stored for this user yet, so the first fetch starts from
		// ID 0.
		int ID = AppSharedPref.getInt("ConnectMessage_" + GetUserID(), 0);
		String param = CommonFunctions.getMessagesParam("" + ID);
		String requestBody = CommonFunctions.getRequestBody(
				getString(R.string.ConnectMessages), "", param);
		wReq.AddParameters("request body", requestBody);
		wReq.SetUploadJsonResponce(true);
		wReq.SetdatabaseObj(new MessagesDB(getContext()));
		WS.AddRequest(wReq);
		WS.StartInBackGround();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView txtSend = (TextView) view.findViewById(R.id.txtSend);
		Rebind();
		view.findViewById(R.id.LlNewMessage).setVisibility(View.VISIBLE);

		txtSend.setText(getMessage(getContext(), "APP_Send"));
		txtSend.setTextColor(brandcolor);
		txtSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed and capitalised, then Base64-encoded; the HasValue check
				// runs on the encoded form.
				String Message = CommonFunctions
						.capitalizeFirstLetterOfAString(edMessage.getText()
								.toString().trim());
				Message = CommonFunctions.convertStringToBase64(Message);

				if (CommonFunctions.HasValue(Message)) {
					if (CommonFunctions.checkNetworkRechability(getContext())) {
						// The box is cleared only when the network is reachable, so offline text
						// stays for a retry.
						edMessage.setText("");
						int ID = AppSharedPref.getInt(
								"ConnectMessage_" + GetUserID(), 0);
						WSResponce WS = new WSResponce(getContext());
						WSRequest wsreq = new WSRequest(Constants.WSUrl
								+ "/InsertUpdateRecord", "", resReq,
								WSResponce.METHOD_POST);
						// Carries the last known message ID so the server can relate the send to
						// the client's sync point.
						String param = CommonFunctions.getSendMsgParam(
								GetUserID(), MemberID, Message,
								GetMeetingCode(), "" + ID, "1", "P");
						String requestBody = CommonFunctions.getRequestBody(
								getString(R.string.ConnectMessageSend), "", "",
								param);
						wsreq.AddParameters("request body", requestBody);
						wsreq.SetUploadJsonResponce(true);
						WS.AddRequest(wsreq);
						WS.SetShowNetNotavalableMessage(true);
						WS.StartInBackGround();
					} else {
						ShowAlert(getMessage(getContext(),
								"internetUnavailable"));
					}
				}
			}
		});
	}

	@Override
	public void performOncreate() {
		Rebind();
	}
}
