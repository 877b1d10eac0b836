/*
 * Shows a single quiz question with its answer choices and records which choice the user taps. The
 * host builds it through newInstence, which stores the review flag and the question in the
 * arguments. onViewCreated reads them back, splits the pipe-delimited choice texts and ids into
 * option rows via setOptions, then SetSize sizes the text and, outside review mode, makes this
 * fragment the click listener. onClick keeps one row highlighted and exposes its id through
 * getSelectedChoice, while in review mode rows stay unclickable and show right or wrong markers
 * instead.
 */
package com.fenvario.mobile.GameZone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.SurveyQuestions;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

public class Question extends MainFragment implements View.OnClickListener{
	
	LayoutInflater inflater;
	private LinearLayout radGP;
	/**
	 * Id tag of the tapped option; it stays empty until a row is clicked, which the host treats as
	 * no answer given.
	 */
	private String SelectedAns = "";
	private boolean ShowAnswers;
	private SurveyQuestions que;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.question, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		Header = getMessage(getContext(), "APP_Quiz");
		super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	@SuppressWarnings("deprecation")
	Question newInstence( boolean ShowAnswers, SurveyQuestions que) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("ShowAnswers", ShowAnswers);
		bundle.putSerializable("que", que);
		setArguments(bundle);
		
		return this;
	}
	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ChangeFontSize = false;
		ShowAnswers = getArguments().getBoolean("ShowAnswers");
		que = (SurveyQuestions)getArguments().getSerializable("que");
		
		TextView txtQuestion = (TextView) view.findViewById(R.id.txtQuestion);
		
		txtQuestion.setText(que.QUESTION);
		txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.NormalTabletFontSize + 10: Constants.NormalFontSize + 5);
		
		
		radGP = (LinearLayout) view.findViewById(R.id.radGP);
		
		if (CommonFunctions.HasValue(que.CHOICE) && CommonFunctions.HasValue(que.CHOICE_ID)) {
			
			 String[] options = que.CHOICE.split("\\|", 0);
			 String[] optionsId = que.CHOICE_ID.split("\\|" );
			
			 // Counts only non-empty choices so labels stay consecutive: for CHOICE "A||B" the
			 // rows are labelled 1 and 2, while their ids still come from positions 0 and 2 of
			 // CHOICE_ID.
			 int Choiceadded = 0;
				for (int j = 0; j < options.length; j++) {
					if (CommonFunctions.HasValue(options[j])) {	
						setOptions(Choiceadded++, options[j], optionsId[j]);
					}
				}
		}
		
		SetSize(radGP);
	}
	
	void setOptions(int i, String Options,String Tag) {
				
        View v = inflater.inflate(R.layout.option_item, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView tv = (TextView) v.findViewById(R.id.txtOption);
		TextView Label = (TextView) v.findViewById(R.id.Label);
		Label.setText((i + 1) + "");
		tv.setText(Options);
		// The choice id is kept in the tag; onClick reads it back as the selected answer, and the
		// review check below compares it with CORRECT_CHOICE and Answer.
		tv.setTag(Tag);
		
		if(ShowAnswers && getContext()!=null){
			// Comparison ignores case; because of the else, a correctly answered option shows only
			// the right marker, and a wrong pick gets the wrong marker while the correct option
			// still gets the right one.
			if(Tag.equalsIgnoreCase(que.CORRECT_CHOICE)){				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.right, null), null);
				else
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null,  getContext().getResources().getDrawable(R.drawable.right), null);
				
			}else if(Tag.equalsIgnoreCase(que.Answer)){
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.wrong, null), null);
				else
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null,  getContext().getResources().getDrawable(R.drawable.wrong), null);
			}
		}
		radGP.addView(v);
	}
	
	/**
	 * Walks the tree recursively: a TextView at index 0 of its parent gets the larger size and
	 * later ones the normal size, and each nested ViewGroup becomes clickable unless answers are
	 * being shown.
	 */
	void SetSize(ViewGroup v){
		for (int i = 0; i < v.getChildCount(); i++) {
			if(v.getChildAt(i) instanceof TextView){
				TextView button = (TextView) v.getChildAt(i);
				
				if(i==0)
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.NormalTabletFontSize +5: Constants.NormalFontSize +10);
				else
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize);
			}else if(v.getChildAt(i) instanceof ViewGroup){
				
				SetSize((ViewGroup)v.getChildAt(i));
				
				if(!ShowAnswers)
					v.getChildAt(i).setOnClickListener(this);
			}
		}
	}
	@Override
	public boolean performBack() {
		
		
		return false;
	}

	@Override
	public void performOncreate() {
		
		
	}
  
	public String getSelectedChoice(){
		return SelectedAns;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
		//unselect all
		for(int i=0;i<radGP.getChildCount();i++){
			
			// Only ViewGroup children are cleared, matching the rows SetSize made clickable; a
			// background colour of 0 is transparent.
			if(radGP.getChildAt(i) instanceof ViewGroup){				
				
				radGP.getChildAt(i).setSelected(false);
				radGP.getChildAt(i).setBackgroundColor(0);
				
			}
		}
		
		TextView tv = (TextView) v.findViewById(R.id.txtOption);
		
		// A clicked view without a txtOption yields an empty answer, which the host rejects as not
		// yet answered.
		SelectedAns = tv != null ? tv.getTag().toString() : "";
		
		v.setSelected(true);
		v.setBackgroundColor(brandcolor);
		
	}
}
