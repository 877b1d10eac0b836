/*
 * Loads a survey from the web service, builds one input block per question inside LLList, and on
 * submit reads the answers back into an XML document that it posts for saving. runQue receives the
 * question list and calls BindQuestions. onClick then walks the same Questions list again. Both
 * passes skip the same speaker-repeat entries, so the n-th shown question always matches the n-th
 * child of LLList. After a successful save, runSave returns the server's RESPONSE text as the
 * "Points" extra with RESULT_OK.
 */
package com.fenvario.mobile.Events;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.SurveyQuestions;
import com.fenvario.mobile.parser.SurveyQuestionsParser;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Feedback extends BaseActivity implements View.OnClickListener {

	private LinearLayout LLList;
	private TextView imgCancel;
	private TextView imgSave;
	private String SurveyID, SessionCode;
	/**
	 * Stays empty until runQue replaces it with the parsed list, so submitting before the load
	 * finishes sends an empty ROOT element.
	 */
	private List<SurveyQuestions> Questions = new ArrayList<SurveyQuestions>();
	private boolean IS_Poll = false;
	/**
	 * Holds the RESPONSE field from the save reply; it is both the success check and the value
	 * handed back to the caller.
	 */
	private String Points = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.feedback);
		// The starting intent must carry extras; SessionCode may be absent, and IS_Poll is then
		// false because getBoolean defaults to false.
		SurveyID = getIntent().getExtras().getString("SurveyID");
		SessionCode = getIntent().getExtras().getString("SessionCode");
		IS_Poll = getIntent().getExtras().getBoolean("IS_Poll");
		initialiseViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*****
	 * Function to initialize views
	 *****/
	private void initialiseViews() {
		LLList = (LinearLayout) findViewById(R.id.LLList);
		imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(this, "APP_Cancel"));
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setOnClickListener(this);

		imgSave = (TextView) findViewById(R.id.imgSave);
		imgSave.setVisibility(View.VISIBLE);
		imgSave.setOnClickListener(this);
		imgSave.setText(getMessage(this, "APP_Submit"));

		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(getMessage(this, "APP_Feedback"));
		txtHeader.setVisibility(View.VISIBLE);
		changeFontSize(this);

		// Call get service request
		WSResponce WS = new WSResponce(this);
		WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", runQue, WSResponce.METHOD_POST);
		String param = CommonFunctions.getFeedbackParam(GetEventCode(), SessionCode, SurveyID);
		// Picks the survey request: a poll with a session code asks for GetSessionPollSurvey, a
		// poll without one asks for GetSurvey, and a non-poll asks for GetEvalSurvey; the reply
		// goes to runQue.
		String requestBody = CommonFunctions.getRequestBody((IS_Poll ? getString(CommonFunctions.HasValue(SessionCode) ? R.string.GetSessionPollSurvey : R.string.GetSurvey) : getString(R.string.GetEvalSurvey)), "", param);
		wReq.SetUploadJsonResponce(true);
		wReq.AddParameters("request body", requestBody);
		WS.AddRequest(wReq);
		WS.Start();

	}

	/*****
	 * Success of survey questions web service
	 *****/
	RunnableResponce runQue = new RunnableResponce() {
		public void run() {
			// An empty reply or one carrying an error tag leaves the list blank and shows no
			// message.
			if (CommonFunctions.HasValue(Response) && !Response.contains("<ERROR_MESSAGE>")) {
				Questions = new SurveyQuestionsParser(Response).GetList();
				// Views are built first so that changeFontSize on LLList reaches the newly added
				// question blocks.
				BindQuestions();
				changeFontSize(LLList);
			}
		}
	};

	/*****
	 * Function to bind questions into view on GUI
	 *****/
	EditText txtDate;

	/**
	 * Appends exactly one vertical container to LLList per question that is not skipped, in list
	 * order, and onClick relies on that order. Inside each container the divider line is always
	 * the last child.
	 */
	void BindQuestions() {
		LinearLayout.LayoutParams param, paramName;
		EditText edText;
		RatingBar rbar;
		int p = CommonFunctions.convertDpToPixel(5, this);
		int i = 0, queno = 1;
		param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(p, p * 2, p, p * 2);
		paramName = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramName.setMargins(0, p, p, p);

		LinearLayout LLQue;
		for (SurveyQuestions que : Questions) {
			LLQue = new LinearLayout(this);
			LLQue.setOrientation(LinearLayout.VERTICAL);
			LLQue.setLayoutParams(param);

			// Speaker-repeat entries without a speaker name get no view, but i still advances so
			// it keeps indexing Questions for the previous-entry check below.
			if (que.REPEAT_FOR_SPEAKERS && !CommonFunctions.HasValue(que.SPEAKER_NAME)) {
				i++;
				continue;
			}

			// The numbered header appears for ordinary questions and only for the first entry of a
			// run of speaker-repeats sharing a QUESTION_ID; ids 7,7,7 for three speakers give one
			// "3) ..." header followed by three speaker names, and queno advances only when a
			// header is drawn.
			if (!que.REPEAT_FOR_SPEAKERS || (i != 0 && que.REPEAT_FOR_SPEAKERS && Questions.get(i - 1).QUESTION_ID != que.QUESTION_ID) || (i == 0 && que.REPEAT_FOR_SPEAKERS)) {
				LinearLayout LLQuetion = new LinearLayout(this);

				TextView textL = CommonFunctions.getCoustomTextviewRegular(this);
				textL.setText((queno++) + ") ");
				textL.setId(R.id.txtQuestion);
				textL.setTextColor(Color.BLACK);
				LLQuetion.addView(textL);

				TextView text = CommonFunctions.getCoustomTextviewRegular(this);
				// Mandatory questions get a red asterisk through the HTML markup.
				text.setText(Html.fromHtml(que.QUESTION + (que.MANDATORY ? "<font color=\"red\">  *</font>" : "")));
				text.setId(R.id.txtQuestion);
				text.setTextColor(Color.BLACK);
				LLQuetion.addView(text);
				LLQue.addView(LLQuetion);
			}

			if (que.REPEAT_FOR_SPEAKERS) {
				TextView text = CommonFunctions.getCoustomTextviewRegular(this);
				text.setText(que.SPEAKER_NAME);
				text.setId(R.id.txtQuestion);
				text.setLayoutParams(paramName);
				text.setTextColor(Color.BLACK);
				LLQue.addView(text);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 10, 10);
			boolean isChoice = que.CHOICE_EXISTS && CommonFunctions.HasValue(que.CHOICE);

			// "combo" gets a radio group, when choices and ids exist, plus a text box. "Text" with
			// choices gets radios only, and "Text" without choices gets a text box only.
			if (que.QUESTION_TYPE.equalsIgnoreCase("Text") || que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
				if (isChoice || que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
					if (CommonFunctions.HasValue(que.CHOICE) && CommonFunctions.HasValue(que.CHOICE_ID)) {
						RadioButton rb;
						RadioGroup rg = new RadioGroup(this);

						// Choice labels and ids are parallel pipe-separated lists matched by
						// position. "Yes|No|Other" with "11|12|13" yields three buttons with view
						// ids and tags 11, 12 and 13. Empty labels are skipped, and a split limit
						// of 0 drops trailing empty pieces.
						String[] options = que.CHOICE.split("\\|", 0);
						String[] optionsId = que.CHOICE_ID.split("\\|");
						for (int j = 0; j < options.length; j++) {
							if (CommonFunctions.HasValue(options[j])) {
								rb = new RadioButton(this);
								rb.setId(Integer.parseInt(optionsId[j]));
								rb.setText(options[j]);
								rb.setTag(optionsId[j]);
								rb.setTextColor(Color.BLACK);
								RadioGroup.LayoutParams layoutParams1 = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

								rg.addView(rb, layoutParams1);
							}
						}

						// The free-text field is only editable when the last option is chosen
						rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup rg, int checkedId) {
								hideKeyboard();
								int radioButtonID = rg.getCheckedRadioButtonId();
								View radioButton = rg.findViewById(radioButtonID);
								LinearLayout LLQue = (LinearLayout) rg.getParent();
								// childCount-2 reaches past the trailing divider to the combo text
								// box; it is enabled only when the last radio button is checked,
								// and any other choice clears and disables it.
								if (LLQue.getChildAt(LLQue.getChildCount() - 2) instanceof EditText) {
									EditText ed = (EditText) LLQue.getChildAt(LLQue.getChildCount() - 2);
									if (rg.indexOfChild(radioButton) == rg.getChildCount() - 1) {
										ed.setEnabled(true);
									} else {
										ed.setText("");
										ed.setEnabled(false);
									}
								}
							}
						});

						LLQue.addView(rg, layoutParams);
					}

				}

				if (!isChoice || que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
					edText = new EditText(this);
					edText.setSingleLine(false);
					// A combo box starts disabled and only opens through the radio listener above;
					// a plain Text box is editable at once.
					edText.setEnabled(!(que.QUESTION_TYPE.equalsIgnoreCase("combo")));
					edText.setBackgroundResource(R.drawable.rounded_edittext);
					edText.setLines(4);
					edText.setGravity(Gravity.TOP);
					edText.setPadding(15, 10, 5, 5);
					edText.setTextColor(Color.BLACK);
					LLQue.addView(edText, layoutParams);
				}
			} else if (que.QUESTION_TYPE.equalsIgnoreCase("M_Text")) {
				if (isChoice) {
					if (CommonFunctions.HasValue(que.CHOICE) && CommonFunctions.HasValue(que.CHOICE_ID)) {
						CheckBox rb;
						// Check boxes carry their choice id only as a tag, which is what submit
						// reads.
						String[] options = que.CHOICE.split("\\|");
						String[] optionsId = que.CHOICE_ID.split("\\|");
						for (int j = 0; j < options.length; j++) {
							if (CommonFunctions.HasValue(options[j])) {
								rb = new CheckBox(this);
								rb.setText(options[j]);
								rb.setTag(optionsId[j]);
								rb.setTextColor(Color.BLACK);

								LLQue.addView(rb, layoutParams);
							}
						}
					}
				}
			} else if (que.QUESTION_TYPE.equalsIgnoreCase("Number") || que.QUESTION_TYPE.equalsIgnoreCase("Rating")) {
				// "Number" and "Rating" both become a five-star bar in whole-star steps.
				rbar = new RatingBar(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				rbar.setLayoutParams(params);
				rbar.setStepSize(1);
				rbar.setNumStars(5);
				rbar.setMax(5);
				LLQue.addView(rbar);
			} else if (que.QUESTION_TYPE.equalsIgnoreCase("date")) {
				edText = new EditText(this);
				edText.setSingleLine(true);
				// Disabled so the date can only be set through the picker dialog.
				edText.setEnabled(false);
				edText.setBackgroundResource(R.drawable.rounded_edittext);
				edText.setTextColor(Color.BLACK);
				LinearLayout.LayoutParams Titleparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				Titleparam.setMargins(5, 5, 5, 5);
				edText.setLayoutParams(Titleparam);
				edText.setPadding(10, 5, 5, 5);
				// The placeholder lives only in the text; the tag stays null until a date is
				// picked, so submit sees no answer.
				edText.setText(getMessage(this, "APP_Select_date"));
				edText.setTypeface(Typeface.DEFAULT_BOLD);
				edText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

				edText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Calendar c = Calendar.getInstance();
						// Records which date box opened the dialog so that onDateSet writes into
						// that box.
						txtDate = (EditText) v;
						String Date = txtDate.getTag() == null ? "" : txtDate.getTag().toString();
						// The picker opens on the previously chosen date read from the tag, or on
						// today when none is set.
						c.setTime(CommonFunctions.HasValue(Date) ? CommonFunctions.convertStringToDate(DateFormat, Date) : new Date());
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH);
						int day = c.get(Calendar.DAY_OF_MONTH);
						DatePickerDialog datePickerDialog = new DatePickerDialog(Feedback.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
										Calendar c = Calendar.getInstance();
										c.set(Calendar.YEAR, year);
										c.set(Calendar.MONTH, monthOfYear);
										c.set(Calendar.DATE, dayOfMonth);
										// The chosen date goes into both the tag, which submit
										// reads, and the visible text.
										String Date = CommonFunctions.convertDateToString(getCurrentDateFormat(), c.getTime());
										txtDate.setTag(Date);
										txtDate.setText(Date);
									}
								}, year, month, day);
						datePickerDialog.show();
					}
				});
				LLQue.addView(edText, layoutParams);
			}
			// Added after the input controls, which is why the combo lookups use childCount-2.
			LLQue.addView(addVerticleLine(this));
			LLList.addView(LLQue);
			i++;
		}
	}

	/*****
	 * Success of save survey answers web service
	 *****/
	RunnableResponce runSave = new RunnableResponce() {
		// Success means the RESPONSE field, lowercased, contains "success". Anything else,
		// including an empty reply, shows the failure alert.
		public void run() {
			boolean succ = false;
			if (CommonFunctions.HasValue(Response)) {
				Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
				succ = CommonFunctions.convertStringToLowerCase(Points).contains("success");
			}
			if (succ) {
				AlertDialog.Builder builder=new AlertDialog.Builder(Feedback.this);
				builder.setTitle(CommonActivity.getMessage(Feedback.this, "alertTitle"));
				builder.setMessage(CommonActivity.getMessage(Feedback.this, "FeedbackSuccess"));
				builder.setNeutralButton(CommonActivity.getMessage(Feedback.this, "APP_OK"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Feedback.this, HomeScreen.class);
						intent.putExtra("Points", Points);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				// The dialog cannot be dismissed without OK, so the result is always set before
				// the screen closes.
				builder.setCancelable(false);
				builder.show();
			} else {
				ShowAlert(CommonActivity.getMessage(Feedback.this, "FeedbackFailed"));
			}
		}
	};

	/*-------------------Date format used to read the selected date -------------------*/
	private String DateFormat = "dd-MM-yyyy";

	/*****
	 * Functions to handle click on the controls of Feedback
	 *****/
	@Override
	public void onClick(View v) {
		// Cancel closes the screen without setting a result.
		switch (v.getId()) {
		case R.id.imgCancel:
			finish();
			break;
		case R.id.imgSave:
			LinearLayout LLQue;
			String ItemCode = GetEventCode();
			// The item code is the event code, followed by "/SessionCode" when a session code is
			// present.
			if (CommonFunctions.HasValue(SessionCode)) {
				ItemCode += "/" + SessionCode;
			}
			String userID = GetUserID();
			String Xml = "";
			Xml += "<ROOT>";
			EditText ed;
			boolean isRight = true;
			int pos = -1;
			// Uses the same skip rule as BindQuestions; pos counts only shown questions, so
			// LLList.getChildAt(pos) is this question's container.
			for (int i = 0; i < Questions.size(); i++) {
				SurveyQuestions que = Questions.get(i);
				if (que.REPEAT_FOR_SPEAKERS && !CommonFunctions.HasValue(que.SPEAKER_NAME)) {
					continue;
				}
				pos++;
				String Answer = "";
				LLQue = (LinearLayout) LLList.getChildAt(pos);
				if (que.QUESTION_TYPE.equalsIgnoreCase("Text") || que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
					boolean isChoice = que.CHOICE_EXISTS && CommonFunctions.HasValue(que.CHOICE);
					if (isChoice || que.QUESTION_TYPE.equalsIgnoreCase("combo")) {

						for (int j = 0; j < LLQue.getChildCount(); j++) {
							if (LLQue.getChildAt(j) instanceof RadioGroup) {
								RadioGroup rg = (RadioGroup) LLQue.getChildAt(j);
								int radioButtonID = rg.getCheckedRadioButtonId();
								View radioButton = rg.findViewById(radioButtonID);
								if (radioButton != null) {
									// The answer is the checked button's choice id. A combo adds
									// "|" and then the encoded text if the last option is chosen,
									// so "13|my note" when the last is chosen and "11|" otherwise.
									Answer = radioButton.getTag().toString();

									if (que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
										Answer += "|";
										if (rg.indexOfChild(radioButton) == rg.getChildCount() - 1 && LLQue.getChildAt(LLQue.getChildCount() - 2) instanceof EditText) {
											ed = (EditText) LLQue.getChildAt(LLQue.getChildCount() - 2);
											Answer += CommonFunctions.encodeXmlAttribute(ed.getText().toString());
										}
									}
								}
								// Only the first radio group in the container is read.
								break;
							}
						}
					}

					// Plain text answers are XML-encoded before going into the ANSWER element.
					if (!isChoice && !que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
						for (int j = 0; j < LLQue.getChildCount(); j++) {
							if (LLQue.getChildAt(j) instanceof EditText) {
								ed = (EditText) LLQue.getChildAt(j);
								Answer = CommonFunctions.encodeXmlAttribute(ed.getText().toString());
								break;
							}
						}
					}
				} else if (que.QUESTION_TYPE.equalsIgnoreCase("M_Text")) {
					if (que.CHOICE_EXISTS && CommonFunctions.HasValue(que.CHOICE)) {
						for (int j = 0; j < LLQue.getChildCount(); j++) {
							if (LLQue.getChildAt(j) instanceof CheckBox) {
								CheckBox chkCh = (CheckBox) LLQue.getChildAt(j);
								if (chkCh.isChecked()) {
									Answer += chkCh.getTag() + "|";
								}
							}
						}
						// Drops the trailing pipe; checking ids 21 and 23 builds "21|23|", which
						// becomes "21|23".
						if (CommonFunctions.HasValue(Answer) && Answer.contains("|")) {
							Answer = Answer.substring(0, Answer.lastIndexOf('|'));
						}
					}
				} else if (que.QUESTION_TYPE.equalsIgnoreCase("Number") || que.QUESTION_TYPE.equalsIgnoreCase("Rating")) {
					for (int j = 0; j < LLQue.getChildCount(); j++) {
						if (LLQue.getChildAt(j) instanceof RatingBar) {
							RatingBar rbar = (RatingBar) LLQue.getChildAt(j);
							// A zero rating counts as no answer; a non-zero rating is cast from
							// float to int.
							if (rbar.getRating() > 0) {
								Answer = "" + ((int) rbar.getRating());
							}
						}
					}
				} else if (que.QUESTION_TYPE.equalsIgnoreCase("date")) {
					for (int j = 0; j < LLQue.getChildCount(); j++) {
						if (LLQue.getChildAt(j) instanceof EditText) {
							EditText txtDate = (EditText) LLQue.getChildAt(j);
							if (txtDate.getTag() != null) {
								Answer = txtDate.getTag().toString();
							}
						}
					}
				}

				// The loop keeps building the XML even after a missing mandatory answer, but any
				// one such miss blocks sending.
				if (!CommonFunctions.HasValue(Answer) && que.MANDATORY) {
					isRight = false;
				}

				// Unanswered questions produce no ITEM.
				if (CommonFunctions.HasValue(Answer)) {
					Xml += "<ITEM>";

					if (CommonFunctions.HasValue(que.SPEAKER_ID)) {
						// SUB_CODE is written only when SPEAKER_ID has a value, and a speaker id
						// of "0" is sent as empty.
						Xml += "<SUB_CODE>" + (que.SPEAKER_ID.equalsIgnoreCase("0") ? "" : que.SPEAKER_ID) + "</SUB_CODE>";
					}
					Xml += "<QUESTION_ID>" + que.QUESTION_ID + "</QUESTION_ID>";
					Xml += "<ITEM_CODE>" + ItemCode + "</ITEM_CODE>";
					Xml += "<SURVEY_ID>" + SurveyID + "</SURVEY_ID>";
					Xml += "<ID>" + userID + "</ID>";
					Xml += "<ANSWER>";
					Xml += Answer + "</ANSWER>";
					Xml += "</ITEM>";
				}
			}
			Xml += "</ROOT>";

			// The save reply is handled by runSave.
			if (isRight) {
				WSResponce WS = new WSResponce(this);
				WSRequest wReq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runSave, WSResponce.METHOD_POST);
				String requestBody = CommonFunctions.getRequestBody(getString(R.string.SaveSurveyAns), "", "", Xml);
				wReq.SetUploadJsonResponce(true);
				wReq.AddParameters("request body", requestBody);
				WS.AddRequest(wReq);
				WS.Start();
			} else {
				ShowAlert(getMessage(this, "FeedbackMandatory"));
			}
			break;
		default:
			break;
		}
	}
}
