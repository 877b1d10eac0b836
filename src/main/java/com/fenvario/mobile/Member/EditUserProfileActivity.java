package com.fenvario.mobile.Member;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

/**
 * Form for the logged-in member's own profile, opened for a result by UserProfile (203) and
 * NewMemberProfile (205). Save posts the fields to EditUserProfile; when the service answers
 * ERROR_CODE 0 they are stored in tblUsers (UserInfoParser) and RESULT_OK is returned, so the
 * caller reloads the profile from there.
 */
public class EditUserProfileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * tblUsers columns that can be edited, sent under the same element names.
	 */
	private static final String[] FIELDS = { "FIRST_NAME", "MIDDLE_NAME", "LAST_NAME", "DESIGNATION", "COMPANY",
			"TITLE", "EMAIL", "WORK_PHONE", "HOME_PHONE", "FAX", "ADDRESS_LINE_1", "ADDRESS_LINE_2", "CITY",
			"STATE_PROVINCE", "ZIP", "COUNTRY", "WEBSITE" };
	/**
	 * Resource message of each field's label, in FIELDS order.
	 */
	private static final String[] LABELS = { "APP_First_Name", "APP_Middle_Name", "APP_Last_Name",
			"APP_Designation", "APP_Company", "APP_Title", "APP_Email", "APP_Workphone", "APP_Homephone", "APP_Fax",
			"APP_ADDRESS_1", "APP_ADDRESS_2", "APP_City", "APP_State", "APP_Zip", "APP_Country", "APP_WEBSITE" };

	private EditText[] edFields = new EditText[FIELDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackView("Edit Profile");
		setContentView(R.layout.edit_user_profile_activity);

		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(getMessage(this, "APP_Profile"));
		((View) txtHeader.getParent()).setBackgroundColor(getBrandColor());

		TextView imgSave = (TextView) findViewById(R.id.imgSave);
		imgSave.setText(getMessage(this, "APP_Save"));
		imgSave.setOnClickListener(this);
		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(this, "APP_Cancel"));
		imgCancel.setOnClickListener(this);

		addFields();
		changeFontSize(this);
	}

	/**
	 * One label and one EditText per field, filled from the logged-in row of tblUsers. A saved
	 * instance state restores what was typed.
	 */
	private void addFields() {
		LinearLayout LLProfileFields = (LinearLayout) findViewById(R.id.LLProfileFields);
		int margin = CommonFunctions.convertDpToPixel(10, this);
		UserInfoParser uip = new UserInfoParser(this);
		for (int i = 0; i < FIELDS.length; i++) {
			TextView txtLabel = new TextView(this);
			String label = getMessage(this, LABELS[i]);
			// Without the resource message the column name is shown, e.g. "First name".
			txtLabel.setText(CommonFunctions.HasValue(label) ? label : getColumnLabel(FIELDS[i]));
			txtLabel.setTextColor(getResources().getColor(R.color.textLabel));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = margin;
			LLProfileFields.addView(txtLabel, lp);

			EditText edField = new EditText(this);
			// Ids let the framework keep the typed text across rotation.
			edField.setId(i + 1);
			edField.setSingleLine(true);
			edField.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
			edField.setTextColor(getResources().getColor(R.color.textColor));
			if (FIELDS[i].equals("EMAIL"))
				edField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			else if (FIELDS[i].endsWith("PHONE") || FIELDS[i].equals("FAX"))
				edField.setInputType(InputType.TYPE_CLASS_PHONE);
			else if (FIELDS[i].equals("WEBSITE"))
				edField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			edField.setText(uip.getString(FIELDS[i]));
			LLProfileFields.addView(edField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			edFields[i] = edField;
		}
		uip.close();
	}

	/**
	 * "STATE_PROVINCE" gives "State province".
	 */
	private String getColumnLabel(String column) {
		String text = column.replace('_', ' ').toLowerCase();
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgSave:
			hideKeyboard();
			SaveProfile();
			break;
		case R.id.imgCancel:
			onBackPressed();
			break;
		}
	}

	private void SaveProfile() {
		if (!checkNetworkRechability()) {
			ShowAlert(getMessage(this, "internetUnavailable"));
			return;
		}
		WSResponce WS = new WSResponce(this);
		WSRequest wreq = new WSRequest(Constants.WSUrl + "/EditUserProfile", "", runSave, WSResponce.METHOD_POST);
		String requestBody = CommonFunctions.getRequestBody("", "", getProfileXML());
		wreq.AddParameters("request body", requestBody);
		wreq.SetUploadJsonResponce(true);
		WS.AddRequest(wreq);
		WS.Start();
	}

	/**
	 * The member's ID, the edited fields and FULL_NAME as leaf elements, e.g.
	 * &lt;ID&gt;1001&lt;/ID&gt;&lt;FIRST_NAME&gt;Alice&lt;/FIRST_NAME&gt;...
	 */
	private String getProfileXML() {
		StringBuilder xml = new StringBuilder();
		xml.append(getLeaf("ID", GetUserID()));
		for (int i = 0; i < FIELDS.length; i++)
			xml.append(getLeaf(FIELDS[i], edFields[i].getText().toString().trim()));
		xml.append(getLeaf("FULL_NAME", getFullName()));
		return xml.toString();
	}

	private String getLeaf(String name, String value) {
		return "<" + name + ">" + CommonFunctions.encodeXmlAttribute(value) + "</" + name + ">";
	}

	/**
	 * First, middle and last name joined by single spaces, skipping empty parts.
	 */
	private String getFullName() {
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			String part = edFields[i].getText().toString().trim();
			if (part.length() > 0) {
				if (name.length() > 0)
					name.append(" ");
				name.append(part);
			}
		}
		return name.toString();
	}

	/**
	 * ERROR_CODE 0 stores the edited fields as the member's row, then the profile the service
	 * returns, if it carries this member's ID, and closes with RESULT_OK. Anything else shows ERROR_MSG, or serverError
	 * when there is none, and keeps the form open.
	 */
	private RunnableResponce runSave = new RunnableResponce() {
		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response) && CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equals("0")) {
				UserInfoParser uip = new UserInfoParser(EditUserProfileActivity.this);
				uip.UpdateOnly = true;
				// Stored through the response parser, so columns it has never seen are added.
				uip.SetResponse("<ROOT><ITEM>" + getProfileXML() + "</ITEM></ROOT>");
				uip.InsertRecodsFromResponce();
				// A returned profile is stored only when it is this member's row.
				if (CommonFunctions.GetFieldFromXML(Response, "ID").equals(GetUserID())) {
					uip.SetResponse(Response);
					uip.InsertRecodsFromResponce();
				}
				uip.close();
				setResult(RESULT_OK);
				finish();
			} else {
				String message = CommonFunctions.GetFieldFromXML(Response, "ERROR_MSG");
				ShowAlert(CommonFunctions.HasValue(message) ? message : getMessage(EditUserProfileActivity.this, "serverError"));
			}
		}
	};
}
