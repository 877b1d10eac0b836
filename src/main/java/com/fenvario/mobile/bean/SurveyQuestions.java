/*
 * Serializable survey question; QUESTION_ID starts at 0, the three flags false, and every String,
 * including MARKS and Answer, null.
 */
package com.fenvario.mobile.bean;

import java.io.Serializable;

public class SurveyQuestions implements Serializable{

	private static final long serialVersionUID = 1L;
		
	public int QUESTION_ID;
	public String TITLE, QUESTION, QUESTION_TYPE,DESCRIPTION,CORRECT_CHOICE, MARKS, SURVEY_ID, CHOICE_ID, SPEAKER_ID, SPEAKER_NAME, CHOICE;
	public boolean MANDATORY, REPEAT_FOR_SPEAKERS ,CHOICE_EXISTS;
	public String Answer;
}
