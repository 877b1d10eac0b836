/*
 * Lets the user write a message and send it to the web service, either as a reply to an existing
 * message or as a new message to a recipient, and closes the screen once the send succeeds.
 * onCreate reads the intent extras and puts a reply prefix on the subject. If a display name was
 * passed in, the recipient field is locked; otherwise it is wired to search a contact list that
 * getMyContacts loads once in the background and the startDrawing callback stores in alUserInfo.
 * Typing filters that list into the cvSearch card through PopupRecyclerViewAdapter, and tapping a
 * row stores selectedUserInfo. sendMessage checks that value along with MESSAGE_KEY and
 * RECEIVERID, sendMessageToServer picks the reply or new-message request, and the run callback
 * handles the result.
 */
package com.fenvario.mobile.Connect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.PersonInfoParser;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.CustomEditText;
import com.fenvario.mobile.utility.DividerItemDecoration;
import com.fenvario.mobile.utility.TextViewPlus;

import java.util.ArrayList;

public class HLReplyMessage extends BaseActivity {
    private static final String TAG = HLReplyMessage.class.getSimpleName();
    private LinearLayout llBackButton;
    private TextViewPlus txtDone, txtToLable;
    private CustomEditText edtTo, edtPost, edtDesc;
    /**
     * subject holds the prefixed subject shown in edtPot's field, and strRe is the localized reply
     * marker. The other three come from intent extras and stay null when absent, which changes
     * which recipient path and request are used.
     */
    private String subject, MESSAGE_KEY, RECEIVERID, DISPLAY_NAME, strRe;
    private RecyclerView recyclerView;
    private PopupWindow popup;
    /**
     * Stays null until the contacts response has been parsed, so typing before then shows no
     * suggestions.
     */
    private ArrayList<UserInfo> alUserInfo;
    /**
     * The contact picked from the suggestions. It is the only recipient source when no MESSAGE_KEY
     * or RECEIVERID was passed in.
     */
    private UserInfo selectedUserInfo;
    /**
     * Shared by the text watcher, onCreate and displayPopupWindow, so whichever of them assigned
     * it last receives the filtered lists.
     */
    private PopupRecyclerViewAdapter adapter;
    private CardView cvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hl_reply_message_activity);
        setHeader(getMessage(HLReplyMessage.this, "APP_SEND_MESSAGE"));
        changeFontSize(HLReplyMessage.this);
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);

        strRe = getMessage(HLReplyMessage.this, "APP_Re");
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("SUBJECT")) {
                subject = getIntent().getExtras().getString("SUBJECT");
                // The prefix is added only when the localized marker followed by a colon is
                // missing, so it does not stack. With strRe "Re", "Lunch" becomes "Re: Lunch",
                // while "Re: Lunch" stays as it is.
                if (!subject.contains(strRe + ":")) {
                    subject = strRe + ": " + subject;
                }
            }
            if (getIntent().getExtras().containsKey("MESSAGE_KEY")) {
                MESSAGE_KEY = getIntent().getExtras().getString("MESSAGE_KEY");
            }
            if (getIntent().getExtras().containsKey("RECEIVERID")) {
                RECEIVERID = getIntent().getExtras().getString("RECEIVERID");
            }

            if (getIntent().getExtras().containsKey("DISPLAY_NAME")) {
                DISPLAY_NAME = getIntent().getExtras().getString("DISPLAY_NAME");
            }
        }

        GetDrawable(R.drawable.ic_left_arrow, getResources().getColor(android.R.color.white));
        edtDesc = (CustomEditText) findViewById(R.id.edtDesc);
        edtDesc.setHint(getMessage(HLReplyMessage.this, "APP_Message"));
        edtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);

        edtPost = (CustomEditText) findViewById(R.id.edtPost);
        edtPost.setCustomFont(HLReplyMessage.this, getString(R.string.semi_bold));
        edtPost.setHint(getMessage(HLReplyMessage.this, "APP_Subject"));
        edtPost.setText(subject);
        edtPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 4);

        txtToLable = (TextViewPlus) findViewById(R.id.txtToLable);
        txtToLable.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
        txtToLable.setCustomFont(HLReplyMessage.this, getString(R.string.regular));
        txtToLable.setText(getMessage(HLReplyMessage.this, "APP_To") + ":");

        edtTo = (CustomEditText) findViewById(R.id.edtTo);
        edtTo.setHint(getMessage(HLReplyMessage.this, "APP_To"));
        edtTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);


        // With a display name passed in, the recipient is fixed: the field is filled and disabled,
        // no search listeners are attached and getMyContacts is not called, so alUserInfo stays
        // null.
        if (CommonFunctions.HasValue(DISPLAY_NAME)) {
            edtTo.setText(DISPLAY_NAME);
            edtTo.setCustomFont(HLReplyMessage.this, getString(R.string.semi_bold));
            edtTo.setEnabled(false);
            edtTo.setHintTextColor(getResources().getColor(R.color.textColor));
            txtToLable.setVisibility(View.VISIBLE);
        } else {
            // Next on the keyboard closes the suggestion card and moves focus to the subject.
            // Returning true consumes the action, so the default focus move does not also run.
            edtTo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (cvSearch != null && cvSearch.getVisibility() == View.VISIBLE) {
                            cvSearch.setVisibility(View.GONE);
                        }
                        if (edtPost != null) {
                            edtPost.requestFocus();
                        }
                        return true;
                    }
                    return false;
                }
            });

            edtTo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Any edit drops the picked contact. A row tap sets it again after its setText.
                    selectedUserInfo = null;
                    // A non-empty query keeps the contacts whose full name or email contains it,
                    // ignoring case. For example, "ann" matches a FULL_NAME of "Joanna". While the
                    // contacts are not loaded or the list is empty, the whole block is skipped and
                    // nothing is shown.
                    if (CommonFunctions.HasValue(charSequence.toString())) {
                        final ArrayList<UserInfo> tempData = new ArrayList<UserInfo>();
                        if (alUserInfo != null && alUserInfo.size() > 0) {
                            for (UserInfo userInfo : alUserInfo) {
                                if ((CommonFunctions.HasValue(userInfo.FULL_NAME) && userInfo.FULL_NAME.toLowerCase().contains(charSequence.toString().toLowerCase())) ||
                                        (CommonFunctions.HasValue(userInfo.EMAIL) && userInfo.EMAIL.toLowerCase().contains(charSequence.toString().toLowerCase()))) {
                                    tempData.add(userInfo);
                                }
                            }
                            // A new list is built on each keystroke and handed to the adapter, so
                            // alUserInfo itself is never narrowed and deleting characters widens
                            // the results again.
                            if (adapter != null) {
                                adapter.updateListData(tempData);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new PopupRecyclerViewAdapter(HLReplyMessage.this, tempData);
                                recyclerView.setAdapter(adapter);
                            }
                            // The card is shown whenever contacts are loaded, even if no contact
                            // matched. cvSearch is not null-checked here because the listener only
                            // fires on typing, after onCreate has assigned it.
                            if (cvSearch.getVisibility() != View.VISIBLE) {
                                cvSearch.setVisibility(View.VISIBLE);
                            }

                        }

                    } else {
                        // Clearing the field hides the suggestions. selectedUserInfo has already
                        // been reset above.
                        if (cvSearch != null && cvSearch.getVisibility() == View.VISIBLE) {
                            cvSearch.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Contacts are fetched only when the user must pick a recipient. The answer arrives
            // later through startDrawing.
            getMyContacts();
        }

        // A reply already has its subject filled in, so focus goes straight to the message body.
        if (CommonFunctions.HasValue(MESSAGE_KEY)) {
            edtDesc.requestFocus();
        } else {
            edtPost.requestFocus();
        }


        llBackButton = (LinearLayout) findViewById(R.id.llBackButton);
        llBackButton.setVisibility(View.VISIBLE);
        llBackButton.setOnClickListener(clickListener);

        txtDone = (TextViewPlus) findViewById(R.id.imgSave);
        txtDone.setVisibility(View.VISIBLE);
        txtDone.setText(getMessage(HLReplyMessage.this, "APP_Send"));
        txtDone.setOnClickListener(clickListener);

        // The list and card are looked up after the listeners above are attached. This works
        // because those listeners read recyclerView and cvSearch only when they fire.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(HLReplyMessage.this);
        recyclerView.setLayoutManager(mLayoutManager);
        // List-View Item divider
        recyclerView.addItemDecoration(new DividerItemDecoration(HLReplyMessage.this, 5, 5));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts on alUserInfo as it is at this point. The first filtered keystroke
        // replaces its list through updateListData.
        adapter = new PopupRecyclerViewAdapter(HLReplyMessage.this, alUserInfo);
        recyclerView.setAdapter(adapter);
        cvSearch = (CardView) findViewById(R.id.cvSearch);
    }

    /**
     * Handles the contacts response. Unless performRun returns "21", a response without an
     * ERROR_MESSAGE tag is parsed into alUserInfo, while one with that tag shows an alert whose OK
     * button closes the screen. Any exception while parsing is caught and leaves alUserInfo as it
     * was.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {

        @Override
        public void run() {
            String value = super.performRun(HLReplyMessage.this);
            if (!value.equals("21")) {
                try {
                    if (CommonFunctions.HasValue(Response)) {
                        String errorMessage = CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE");
                        if (!Response.contains("ERROR_MESSAGE")) {
                            PersonInfoParser personInfoParser = new PersonInfoParser(Response);
                            alUserInfo = (ArrayList<UserInfo>) personInfoParser.GetList();
                            if (alUserInfo != null) {
                                int size=alUserInfo.size();
                            }
                        } else {
                            showErrorAlert(CommonActivity.getMessage(HLReplyMessage.this, "APP_New_Compose_fail"));
                        }
                    }
                    // Response is cleared after each handling, so the same text is not processed
                    // twice.
                    Response = "";
                } catch (Exception ex) {

                }
            }
        }
    };


    /**
     * Posts a single contacts request to the GetDataConnect endpoint. The body is built from the
     * ConnectMyContacts resource, and startDrawing receives the result.
     */
    private void getMyContacts() {
        WSResponce ws = new WSResponce(HLReplyMessage.this);
        WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetDataConnect", "", startDrawing,
                WSResponce.METHOD_POST);
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectMyContacts), "", "");
        wReq.AddParameters("request body", requestBody);
        wReq.SetUploadJsonResponce(true);
        ws.AddRequest(wReq);
        ws.Start();

    }

    /**
     * Builds a drop-down under the recipient field with its own RecyclerView and adapter and
     * stores them in the recyclerView and adapter fields. After a call, later keystrokes update
     * the popup's list instead of the one in the layout.
     */
    private void displayPopupWindow(ArrayList<UserInfo> alUserInfo) {

        popup = new PopupWindow(HLReplyMessage.this);
        recyclerView = new RecyclerView(HLReplyMessage.this);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(HLReplyMessage.this);
        recyclerView.setLayoutManager(mLayoutManager);

        // List-View Item divider
        recyclerView.addItemDecoration(new DividerItemDecoration(HLReplyMessage.this, 15, 15));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setBackgroundColor(getResources().getColor(R.color.background));
        adapter = new PopupRecyclerViewAdapter(HLReplyMessage.this, alUserInfo);
        recyclerView.setAdapter(adapter);

        popup.setContentView(recyclerView);
        // Closes the popup window when touch outside of it - when looses focus
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        popup.showAsDropDown(edtTo);
    }

    /**
     * Backs the contact suggestion rows. It keeps the list it is given by reference rather than
     * copying it.
     */
    public class PopupRecyclerViewAdapter extends RecyclerView.Adapter<PopupRecyclerViewAdapter.MyViewHolder> {
        private Context mContext;
        private ArrayList<UserInfo> data;

        public PopupRecyclerViewAdapter(Context context, ArrayList<UserInfo> data) {
            mContext = context;
            this.data = data;
        }

        /**
         * This only swaps the list reference. Callers must call notifyDataSetChanged, as the text
         * watcher does, for the rows to redraw.
         */
        public void updateListData(ArrayList<UserInfo> data) {
            this.data = data;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.search_contact_row_layout, parent, false);

            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // - get element from your data set at this position
            // - replace the contents of the view with that element
            final UserInfo rowInfo = data.get(position);
            holder.mTextView.setText(rowInfo.FULL_NAME);
            holder.txtDesc.setText(rowInfo.EMAIL);

            // setText runs the text watcher, which shows the card again whenever contacts are
            // loaded. Hiding the card therefore has to happen after setText, or the picked row
            // would leave the suggestions open.
            holder.llFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edtTo.setText(rowInfo.FULL_NAME);
                    selectedUserInfo = rowInfo;
                    if (cvSearch != null && cvSearch.getVisibility() == View.VISIBLE) {
                        cvSearch.setVisibility(View.GONE);
                    }
                }
            });

        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return data.size();
        }


        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public TextView txtDesc;
            public LinearLayout llFrame;

            public MyViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.txtUserName);
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);


                txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
                txtDesc.setTextColor(mContext.getResources().getColor(R.color.light_gray_text));
                txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

                llFrame = (LinearLayout) itemView.findViewById(R.id.llFrame);
            }
        }
    }

    /**
     * Handles the send response by its ERROR_CODE. A code of 21 is ignored; 00 shows the success
     * toast, returns RESULT_OK to the caller and closes the screen; any other code shows the
     * server's ERROR_MESSAGE text in an alert. With an empty Response nothing happens and the
     * draft stays open.
     */
    private RunnableResponce run = new RunnableResponce() {
        public void run() {

            String ERROR_CODE = CommonFunctions.GetFieldFromXML(
                    Response, "ERROR_CODE");

            if (!ERROR_CODE.equals("21")) {
                if (CommonFunctions.HasValue(Response)) {
                    String OUTPUT_MESSAGE = CommonFunctions.GetFieldFromXML(
                            Response, "ERROR_MESSAGE");
                    if (ERROR_CODE.equalsIgnoreCase("00")) {
                        Toast.makeText(
                                HLReplyMessage.this,
                                CommonActivity.getMessage(HLReplyMessage.this,
                                        "APP_Msg_Success"), Toast.LENGTH_SHORT)
                                .show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ShowAlert(OUTPUT_MESSAGE);
                    }
                }

            }

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == txtDone) {
                sendMessage();
            } else if (view == llBackButton) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Any non-blank field counts as unsent work. A screen opened with a display name or a
        // subject already has text, so going back from it always asks first.
        if (edtPost.getText().toString().trim().length() > 0 || edtDesc.getText().toString().trim().length() > 0 || edtTo.getText().toString().trim().length() > 0) {
            showAlert();
        } else {
            super.onBackPressed();
        }
    }

    private void sendMessage() {
        // Sending needs a non-blank subject and body plus a recipient from one of three sources: a
        // reply key, a receiver ID passed in, or a tapped contact that has an ID. A name typed
        // into the recipient field without tapping a row does not count.
        if (edtPost.getText().toString().trim().length() > 0 && edtDesc.getText().toString().trim().length() > 0 && (CommonFunctions.HasValue(MESSAGE_KEY) || CommonFunctions.HasValue(RECEIVERID) || (selectedUserInfo != null && CommonFunctions.HasValue(selectedUserInfo.ID)))) {
            // The network is checked only after the fields pass. Retry in the dialog calls this
            // method again, so the fields are checked again too.
            if (checkNetworkRechability()) {
                sendMessageToServer();
            } else {
                RetryDialog(getMessage(HLReplyMessage.this, "internetUnavailable"));
            }
        } else {
            // This picks the reason for the alert. A blank subject, body or recipient text gives
            // the fill-all-fields message; otherwise the recipient did not resolve, for example a
            // typed name with no row tapped, which gives APP_Recipient_Valid.
            if (!(edtPost.getText().toString().trim().length() != 0 && edtDesc.getText().toString().trim().length() != 0 && edtTo.getText().toString().trim().length() != 0)) {
                ShowAlert(getMessage(HLReplyMessage.this, "fillAllRequireFields"));
            } else if (!(CommonFunctions.HasValue(MESSAGE_KEY) || CommonFunctions.HasValue(RECEIVERID) || (selectedUserInfo != null && CommonFunctions.HasValue(selectedUserInfo.ID)))) {
                ShowAlert(getMessage(HLReplyMessage.this, "APP_Recipient_Valid"));
            }
        }
    }

    /**
     * Send the reply or new message to the server
     */
    private void sendMessageToServer() {
        // Sends one request to the InsertUpdateConnect endpoint, and run receives the response.
        WSResponce Ws = new WSResponce(HLReplyMessage.this);
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateConnect", "", run,
                WSResponce.METHOD_POST);
        String requestBody = "";
        // A reply sends the subject with every "Re: " marker removed, so "Re: Budget" goes to the
        // server as "Budget", tied to MESSAGE_KEY.
        if (CommonFunctions.HasValue(MESSAGE_KEY)) {
            String param = CommonFunctions.getReplyMessageParam(edtPost.getText().toString().trim().replace(strRe + ": ", ""), edtDesc.getText().toString().trim(), MESSAGE_KEY);
            requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectMessage_REPLY_HL), "", "", param);
        } else {
            // RECEIVERID takes priority over the tapped contact. When it is absent, sendMessage
            // has already required selectedUserInfo to have an ID, because this is the only caller
            // path.
            String param = CommonFunctions.getNewMessageParam(edtPost.getText().toString().trim(), edtDesc.getText().toString().trim(), CommonFunctions.HasValue(RECEIVERID) ? RECEIVERID : selectedUserInfo.ID);
            requestBody = CommonFunctions.getRequestBody(getString(R.string.ConnectMessage_SEND_HL), "", "", param);
        }
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        Ws.AddRequest(wrSession);
        Ws.Start();
    }

    /**
     * Retry runs the whole send path again, so each Retry while still offline shows this dialog
     * again. Cancel only closes the dialog and keeps the draft.
     */
    private void RetryDialog(String sMsg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(HLReplyMessage.this);
        alertbox.setTitle(getMessage(HLReplyMessage.this, "APP_Warning_dots"));
        alertbox.setMessage(sMsg);
        alertbox.setPositiveButton(getMessage(HLReplyMessage.this, "APP_Retry"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendMessage();
            }
        });
        alertbox.setNegativeButton(getMessage(HLReplyMessage.this, "APP_Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertbox.show();
    }

    /**
     * Used when the contact list fails to load. OK closes the screen, because without contacts no
     * recipient can be picked.
     */
    private void showErrorAlert(String OUTPUT_MESSAGE) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(HLReplyMessage.this);
        alertbox.setTitle(getMessage(HLReplyMessage.this, "alertTitle"));
        alertbox.setMessage(OUTPUT_MESSAGE);
        alertbox.setNeutralButton(getMessage(HLReplyMessage.this, "APP_OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertbox.show();
    }

    /**
     * Asks before discarding the draft. Yes closes the screen without sending and without setting
     * a result; No dismisses the dialog and keeps the text.
     */
    public void showAlert() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(HLReplyMessage.this);
        String title = getMessage(HLReplyMessage.this, "alertTitle");
        alertbox.setTitle(title);
        alertbox.setMessage(getMessage(HLReplyMessage.this, "APP_Compose_Alert"));
        alertbox.setNegativeButton(getMessage(HLReplyMessage.this, "APP_No"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertbox.setPositiveButton(getMessage(HLReplyMessage.this, "APP_Yes"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alertbox.show();
    }
}
