/*
 * Fragment that shows the default organization's name, address, phone, fax, email, website, HTML
 * description and logo. onCreateView inflates the layout and calls initUI, which finds the views,
 * wires click and long-click listeners and then calls BindData. BindData loads the tblOrganization
 * row with isSetDefault = '1' into OrganizationDetail and fills each view, hiding any whose value
 * is empty. Long presses on phone, email and address open dialogs built from that same
 * OrganizationDetail.
 */
package com.fenvario.mobile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Databases.OrganzationController;
import com.fenvario.mobile.bean.OrganizationInfo;
import com.fenvario.mobile.utility.ApplicationWebViewClient;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.MainFragment;

public class OrganizationInfoList extends MainFragment implements View.OnLongClickListener
{
	TextView OrgName;
	TextView OrgAddress;
	TextView OrgPhone;
	TextView OrgFax;
	TextView OrgMail;
	TextView OrgWebSite;
	WebView OrgDescription;
	ImageView imgOrgLogo = null;
	TextView labelPhone;
	TextView labelFax;
	LinearLayout linearLayout2;
	
	public OrganizationInfo OrganizationDetail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The showAdds flag is set to true each time this fragment is created.
		AppSharedPref.putBoolean(AppSharedPref.showAdds,true);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
        trackView("Information");
		// The layout is inflated without a parent, so its root's own layout parameters are not
		// applied; match-parent parameters are set explicitly below instead.
		View v = inflater.inflate(R.layout.organizationinfo,null);
		
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(params);
		
		initUI(v);
		return v;		
	}
	public void initUI(View v)
	{
		ChangeFontSize = true;
		
		OrgName  = (TextView)v.findViewById(R.id.OrgName);
		OrgAddress  = (TextView)v.findViewById(R.id.OrgAddress);
		OrgPhone  = (TextView)v.findViewById(R.id.OrgPhone); 
		OrgFax  = (TextView)v.findViewById(R.id.OrgFax);
		OrgMail  = (TextView)v.findViewById(R.id.OrgMail);
		OrgWebSite  = (TextView)v.findViewById(R.id.OrgWebSite);
		labelPhone  = (TextView)v.findViewById(R.id.labelPhone);
		labelFax  = (TextView)v.findViewById(R.id.labelFax);
		OrgDescription  = (WebView)v.findViewById(R.id.OrgDescription);
		imgOrgLogo = (ImageView) v.findViewById(R.id.imgOrgLogo);
		
		// Address, phone and email respond to both taps and long presses; the website gets its
		// click listener later, in BindData.
		OrgAddress.setOnLongClickListener(this);
		OrgPhone.setOnLongClickListener(this);
		OrgMail.setOnLongClickListener(this);
		
		OrgPhone.setOnClickListener(MakeCall);
		OrgMail.setOnClickListener(MakeEmail);
		OrgAddress.setOnClickListener(ShowAddress);
		linearLayout2 = (LinearLayout)v.findViewById(R.id.linearLayout2);
		// Label text comes from getMessage keys rather than from the layout.
		labelPhone.setText(getMessage(getContext(), "APP_Phone_colon"));
		labelFax.setText(getMessage(getContext(),"APP_Fax_colon"));

		BindData(v);
	}
	
	public void BindData(View v)
	{
		// Only the row flagged isSetDefault = '1' is used. When GetOrg returns null, every field
		// keeps its layout state and linearLayout2 is not made visible.
		String sql1 = "select * from tblOrganization where isSetDefault = '1'";
		OrganzationController objOrgCtrl = new OrganzationController();
		OrganizationDetail = objOrgCtrl.GetOrg(sql1,getContext());

		if (OrganizationDetail != null) 
		{
			OrgName.setText(OrganizationDetail.Org_Name);

			if (CommonFunctions.HasValue(OrganizationDetail.Org_Address))
			{
				OrgAddress.setText(OrganizationDetail.Org_Address);
				OrgAddress.setTag(OrganizationDetail.Org_Address);
			} 
			else 
			{
				OrgAddress.setVisibility(View.GONE);
			}
			if (CommonFunctions.HasValue(OrganizationDetail.Org_Phone)) 
			{
				OrgPhone.setText(OrganizationDetail.Org_Phone);
			} 
			else 
			{
				// Phone and fax hide their whole row, label included, while address, email and
				// website hide only the text view.
				v.findViewById(R.id.LLPhone).setVisibility(View.GONE);
			}

			if (CommonFunctions.HasValue(OrganizationDetail.Org_Fax)) 
			{
				OrgFax.setText(OrganizationDetail.Org_Fax);
			} 
			else 
			{
				v.findViewById(R.id.LLFax).setVisibility(View.GONE);
			}

			if (CommonFunctions.HasValue(OrganizationDetail.Org_Email)) 
			{
				OrgMail.setText(OrganizationDetail.Org_Email);
			}
			else
			{
				OrgMail.setVisibility(View.GONE);
			}

			if (CommonFunctions.HasValue(OrganizationDetail.Org_Website))
			{
				OrgWebSite.setText(OrganizationDetail.Org_Website);
			}
			else
			{
				OrgWebSite.setVisibility(View.GONE);
			}

			// The listener is attached even when the website is empty, but a view set to GONE
			// receives no clicks.
			OrgWebSite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openURLInWebView(OrganizationDetail.Org_Website);
				}
			});
			

			String html = OrganizationDetail.Org_Description;
			OrgDescription.setBackgroundColor(Color.WHITE);
			// The description is loaded as HTML text on a white background, with no base URL and
			// about:blank as the history URL.
			OrgDescription.loadDataWithBaseURL(null, html, "text/html", "utf-8",
					"about:blank");
			OrgDescription.setWebViewClient(new ApplicationWebViewClient(GetUserENID(),false));
			
			if(CommonFunctions.HasValue(OrganizationDetail.Org_Logo))
			{
			   // The logo is loaded by imageLoader with the shared options.
			   imageLoader.displayImage(OrganizationDetail.Org_Logo, imgOrgLogo, options, null);
			}
			else
			{
				imgOrgLogo.setVisibility(View.GONE);    
			}
			linearLayout2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		// This name is passed as both of the first two arguments to each dialog, and the contact
		// values come from OrganizationDetail.
		String Name = getOrg("ORG_NAME_MASTER");

		switch (v.getId()) {
		case R.id.OrgPhone:
			showCallDialog(Name, Name, OrganizationDetail.Org_Phone,
					OrganizationDetail.Org_Address, OrganizationDetail.Org_Email);
			break;

		case R.id.OrgMail:
			showEmailDialog(Name, Name, OrganizationDetail.Org_Phone,
					OrganizationDetail.Org_Address, OrganizationDetail.Org_Email);
			break;

		case R.id.OrgAddress:
			showAddressDialog(Name, Name, OrganizationDetail.Org_Phone,
					OrganizationDetail.Org_Address, OrganizationDetail.Org_Email);
			break;
		}
		// Returning true consumes the long press, so the view's click listener does not also run
		// on release.
		return true;
	}

	@Override
	public void performOncreate() {
	}
}
