/*
 * Runs a game quiz through three server round trips and then an optional review. onViewCreated
 * finds the quiz id for the current game in GameDB and asks the server to validate it;
 * runValidation, on error code 0, fetches the questions, and runQue stores them and wires the Next
 * button. Each Next press copies the current Question fragment's choice into Questions and
 * SetNewQuestion loads the next one. On the last question a confirmation builds an XML of all
 * answers and posts it, and runSave then awards points and offers a review that replays the
 * questions with ShowAns set.
 */
package com.fenvario.mobile.GameZone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.GameDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.SurveyQuestions;
import com.fenvario.mobile.parser.SurveyQuestionsParser;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class QuizHome extends MainFragment {
	
	/**
	 * Index of the shown question; -1 means none yet, because SetNewQuestion increments before
	 * reading, so its first call shows index 0.
	 */
	private int CurrentQue = -1;
	/**
	 * The Question fragment currently on screen; Next reads its selected choice before it is
	 * replaced.
	 */
	private Question que;
	private TextView txtQuestion;
	private TextView txtNext;
	private TextView txtSeeAns;
	private String ID = "";
	/**
	 * True once the user starts reviewing: questions load read-only with markers, Next just
	 * advances, and Back no longer asks to quit.
	 */
	private boolean ShowAns;
	private List<SurveyQuestions> Questions = new ArrayList<SurveyQuestions>();
	/**
	 * Set when the user confirms leaving, so a later Back passes straight through instead of
	 * prompting again.
	 */
	private boolean OverQuiz;
	private String Points = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		trackView("Game Quiz - " + GetGameID());
		
		View v = inflater.inflate(R.layout.quiz_home, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		Header = getMessage(getContext(), "APP_Quiz");
		setHeader(Header);
		
		super.onCreateView(inflater, container, savedInstanceState);
		return v;

	}
	
	@Override
	public boolean performBack() {
		
		// The quit prompt appears only while an unfinished quiz with loaded questions is running,
		// and the method reports the press as handled until the user answers the dialog.
		if(!OverQuiz && Questions.size() > 0 && !ShowAns){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			
			String title = getMessage(getContext(), "alertTitle");
			
			if(CommonFunctions.HasValue(title))
				builder.setTitle(title);

			builder.setMessage(getMessage(getContext(), "QuitQuiz"));
			
			builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
							OverQuiz = true;
							
							if(txtNext != null)
								txtNext.setVisibility(View.GONE);
							
							// Outside a tab stack only the question is removed; Back then leaves the quiz.
							if (!QuizHome.super.performBack())
								getHomeInstance().onBackPressed();
							QuizHome.super.setHeader("GAME");
						}
			});
			
			builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
			builder.show();
			
			return true;
		}
		
		return false;
	}

	@Override
	public void performOncreate() {
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ChangeFontSize = false;
				
		GameDB gdb = new GameDB(getContext());
		Cursor c = gdb.GetGame(GetGameID());
		// The quiz id is read before the cursor is released; it is needed for validation and for
		// fetching and saving the survey.
		ID = MainDB.getString(c, "quiz_id");
		gdb.cursorDeactivate(c);
		gdb.close();
		
		WSResponce WS = new WSResponce(getContext());		
		WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", runValidation, WSResponce.METHOD_POST);
				
		String param = CommonFunctions.getQuizValidationParam(GetGameID(), ID);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.QuizValidation), "", param);
		
		wReq.SetUploadJsonResponce(true);
		wReq.AddParameters("request body", requestBody);
		WS.AddRequest(wReq);
		
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();		
		
		if(getContext()!=null){
			txtQuestion = (TextView) getContext().findViewById(R.id.txtQuestion);
			txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize);
			
			txtSeeAns = (TextView) getContext().findViewById(R.id.txtSeeAns);
			txtSeeAns.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize);
		}
	}
	
	 RunnableResponce runValidation = new RunnableResponce() {
			
			@Override
			public void run() {
				
				// An empty response does nothing here, so no questions are ever requested.
				if(CommonFunctions.HasValue(Response)){
					
					String ERROR_CODE = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");
					String ERROR_MSG = CommonFunctions.GetFieldFromXML(Response, "ERROR_MSG");
					
					// Only error code "0" continues to fetching the questions; any other code
					// shows the message looked up for ERROR_MSG and then calls the base back
					// handling.
					if(ERROR_CODE.equals("0")){
					
						WSResponce WS = new WSResponce(getContext());		
						WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", runQue, WSResponce.METHOD_POST);
								
						String param = CommonFunctions.getFeedbackParam("", "", ID);
						String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetSurvey), "", param);
						wReq.SetUploadJsonResponce(true);
						wReq.AddParameters("request body", requestBody);
						WS.AddRequest(wReq);
						WS.Start();
						
					}else{
						ShowAlert(getMessage(getContext(), ERROR_MSG));
						QuizHome.super.performBack();
					}
				
				}
			}
		};
		
	RunnableResponce runQue = new RunnableResponce() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				
				if(CommonFunctions.HasValue(Response)){					
					// A response carrying ERROR_MSG is treated as no questions rather than parsed.
					if(Response.contains("ERROR_MSG"))
						Questions = new ArrayList<SurveyQuestions>();
					else
						Questions = new SurveyQuestionsParser(Response).GetList();
					
					if(getContext()!=null){
						txtNext = (TextView) getContext().findViewById(R.id.txtNext);
						txtNext.setVisibility(Questions.size() > 0 ? View.VISIBLE : View.GONE);
						
						txtNext.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								
								// Next has four outcomes: in review it just advances; without a
								// selection it alerts; on the last question it records the answer
								// and asks to submit; otherwise it records the answer and
								// advances.
								if(ShowAns){
									
									SetNewQuestion();
									
								}else if (!CommonFunctions.HasValue(que.getSelectedChoice())) {
				
									ShowAlert(getMessage(getContext(), "QuestionMandatory"));
									
								}else if(CurrentQue == Questions.size() - 1){
									
									Questions.get(CurrentQue).Answer = que.getSelectedChoice() + "";
									
									AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
									
									String title = getMessage(getContext(), "alertTitle");
									
									if(CommonFunctions.HasValue(title))
										builder.setTitle(title);

									builder.setMessage(getMessage(getContext(), "QuizSubmit"));
									
									builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
												
												public void onClick(DialogInterface arg0, int arg1) {
														
													String itemCode = GetEventCode() + "/" + GetGameID();
													
													String userID = GetUserID();
													String Xml = "<ROOT>";
													
													for (int i = 0; i < Questions.size(); i++) {
														// This local que is the SurveyQuestions entry,
														// shadowing the Question fragment field; each item
														// carries the question id, quiz id, user id,
														// event/game code and recorded answer.
														SurveyQuestions que = Questions.get(i);
														
															Xml = Xml + "<ITEM>";
															Xml = Xml + "<QUESTION_ID>" + que.QUESTION_ID + "</QUESTION_ID>";
															Xml = Xml + "<SURVEY_ID>" + ID + "</SURVEY_ID>";
															Xml = Xml + "<ID>" + userID + "</ID>";
															Xml = Xml + "<ITEM_CODE>" + itemCode + "</ITEM_CODE>";
															Xml = Xml + "<ANSWER>";
															Xml = Xml + que.Answer + "</ANSWER>";
															Xml = Xml + "</ITEM>";
													}
													
													Xml = Xml + "</ROOT>";
													
													WSResponce WS = new WSResponce(getContext());
														
													WSRequest wReq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runSave, WSResponce.METHOD_POST);
													
													String requestBody = CommonFunctions.getRequestBody(getString(R.string.SaveSurveyAns),
																						"",
																						"",
																						Xml);
													
													wReq.SetUploadJsonResponce(true);
													wReq.AddParameters("request body", requestBody);
													WS.AddRequest(wReq);
													
													WS.SetShowNetNotavalableMessage(true);
													WS.Start();
												}
									});
									
									builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
									builder.show();
	
								}else{
									
									Questions.get(CurrentQue).Answer = que.getSelectedChoice() + "";								
									SetNewQuestion();
								}
							}
						});
						
						txtNext.setText(getMessage(getContext(), "APP_Next"));
					}
				}
				
				// Runs even when the response was empty, so an empty list ends in the
				// QuizNotExists alert.
				if(Questions.size() > 0)
					SetNewQuestion();
				else
					ShowAlert(getMessage(getContext(), "QuizNotExists"));
			}
			
		};
		
		RunnableResponce runSave = new RunnableResponce() {
			
			@Override
			public void run() {
				
				boolean succ = false;

				if (CommonFunctions.HasValue(Response)) {
					Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
					// Success is a case-insensitive substring test on the RESPONSE field; the same
					// text is passed as Points to the home screen's points animation.
					succ = CommonFunctions.convertStringToLowerCase(Points).contains("success");
				}
				
				if(succ){
					getHomeInstance().AddPointForAnimation(Points);
					ShowAnswers();
				}else
					ShowAlert(getMessage(getContext(), "QuizSubmitFail"));
					
			}
		};		
		
	void SetNewQuestion(){
		CurrentQue++;
		String question = getMessage(getContext(), "APP_Question_of");
		// Fills the localized template: moving on from index 1 of a five-question quiz makes
		// CurrentQue 2, giving {POS} 3 and {TOTAL} 5.
		question = question.replace("{POS}", "" + (CurrentQue + 1));
		question = question.replace("{TOTAL}", "" + Questions.size());
		
		if(txtQuestion!=null)
			txtQuestion.setText(question);
		
		// A fresh fragment is built per question with the current ShowAns, so switching to review
		// affects only questions loaded afterwards.
		que = new Question().newInstence(ShowAns, Questions.get(CurrentQue));
		LoadFragment(R.id.LlQuestions, que, true);
		
		// On the last question the button reads Submit while answering, but is hidden in review
		// since there is nothing left to advance to.
		if(CurrentQue == Questions.size() -1){
			
			if(ShowAns && txtNext!=null){
				txtNext.setVisibility(View.GONE);
			}else if(txtNext!=null)
				txtNext.setText(getMessage(getContext(), "APP_Submit"));
			
		}else if(txtNext!=null)
			txtNext.setText(getMessage(getContext(), "APP_Next"));
	}

	/**
	 * Called after a successful save: hides the quiz controls and empties the question area, then
	 * turns txtSeeAns into a two-step button.
	 */
	void ShowAnswers(){
		
		if(txtNext!=null)
			txtNext.setVisibility(View.GONE);
		
		if(txtQuestion!=null)
			txtQuestion.setVisibility(View.GONE);
		
		ViewGroup llQuestions = (ViewGroup) getView().findViewById(R.id.LlQuestions);
		llQuestions.removeAllViews();
		
		if(txtSeeAns!=null){
			
			txtSeeAns.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	                
	            	// A press after review has begun calls the base back handling; the first press
	            	// restarts from question one in review mode and relabels the button Finish.
	            	if(ShowAns)
	            		QuizHome.super.performBack();
	            	else{
	            		
	            		// Reset to -1 so SetNewQuestion's increment lands on the first question.
	            		CurrentQue = -1;
	                	ShowAns = true;
	                	
	                	if(txtQuestion!=null)
	                		txtQuestion.setVisibility(View.VISIBLE);
	                	
	                	if(txtNext!=null)
	                		txtNext.setVisibility(View.VISIBLE);
	                	
	                	SetNewQuestion();
	                	
	                	txtSeeAns.setText(getMessage(getContext(), "APP_Finish"));
	            	}
	            }
	        });
			
			txtSeeAns.setText(getMessage(getContext(), "APP_Review_Ans"));
			txtSeeAns.setVisibility(View.VISIBLE);
		}
		
	}	
		
}
