/*
 * Shows a chapter's contact details and description, fetched once from the GetData web service.
 * newInstance puts the chapter code into the arguments, and onCreateView reads it back. initUI
 * then binds the views, attaches click and long-click handlers, and sends the request when a code
 * is present. The startDrawing callback parses the reply into infoBean, fills the fields and hides
 * any with empty values. The long-click dialogs read infoBean, so they rely on a reply that has
 * already been parsed.
 */
package com.fenvario.mobile.News;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.ChapterInfoBean;
import com.fenvario.mobile.parser.ChapterInfoParser;
import com.fenvario.mobile.utility.ApplicationWebViewClient;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

public class ChapterInfoFragment extends MainFragment implements View.OnLongClickListener
{

	TextView OrgName, OrgAddress, OrgPhone, OrgFax, OrgMail,OrgWebSite,labelPhone,labelFax;
	WebView OrgDescription;
	ImageView imgOrgLogo;
	LinearLayout linearLayout2,LLPhone,LLFax;
	private ChapterInfoBean infoBean;
	private String CHAPTER_CODE;
	/**
	 * Sets the arguments on this same instance and returns it rather than creating a new fragment.
	 * Call it before the fragment's view is created so onCreateView can find the code.
	 */
	public ChapterInfoFragment newInstance(String CHAPTER_CODE)
	{
		Bundle bundle = new Bundle();
		bundle.putString("CHAPTER_CODE", CHAPTER_CODE);
		setArguments(bundle);
		return this;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Information");
		View v = inflater.inflate(R.layout.chapter_info, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// CHAPTER_CODE stays null when there are no arguments or no CHAPTER_CODE key, and initUI
		// then sends no request.
		if(getArguments() != null)
		{
			if(getArguments().containsKey("CHAPTER_CODE"))
			CHAPTER_CODE = getArguments().getString("CHAPTER_CODE");
		}
		initUI(v);
		return v;
	}
	
	public void initUI(View v) 
	{	
		ChangeFontSize = true;
		OrgName             	= (TextView)  v.findViewById(R.id.OrgName);
		OrgAddress              = (TextView)  v.findViewById(R.id.OrgAddress);
		OrgPhone              	= (TextView)  v.findViewById(R.id.OrgPhone);
		OrgFax              	= (TextView)  v.findViewById(R.id.OrgFax);
		OrgMail              	= (TextView)  v.findViewById(R.id.OrgMail);
		OrgWebSite           	= (TextView)  v.findViewById(R.id.OrgWebSite);
		labelPhone           	= (TextView)  v.findViewById(R.id.labelPhone);
		labelFax           		= (TextView)  v.findViewById(R.id.labelFax);
		OrgDescription       	= (WebView)   v.findViewById(R.id.OrgDescription);
		imgOrgLogo           	= (ImageView) v.findViewById(R.id.imgOrgLogo);
		// The address, phone and mail views get both a click and a long-click handler. onLongClick
		// returns true, so a long press runs only the dialog.
		OrgAddress.setOnLongClickListener(this);
		OrgPhone.setOnLongClickListener(this);
		OrgMail.setOnLongClickListener(this);
		OrgPhone.setOnClickListener(MakeCall);
		OrgMail.setOnClickListener(MakeEmail);
		OrgAddress.setOnClickListener(ShowAddress);
		
		linearLayout2 = (LinearLayout) v.findViewById(R.id.linearLayout2);
		LLPhone = (LinearLayout) v.findViewById(R.id.LLPhone);
		LLFax = (LinearLayout) v.findViewById(R.id.LLFax);
		labelPhone.setText(getMessage(getContext(),"APP_Phone_colon"));
		labelFax.setText(getMessage(getContext(),"APP_Fax_colon"));
		
		if(CommonFunctions.HasValue(CHAPTER_CODE))
			getChapterInfo();
	}
	
	
	private void getChapterInfo()
	{
		WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawing, WSResponce.METHOD_POST);
		String key = "";
		WSResponce wsResponce = new WSResponce(getContext());
		// The code is sent only when CommonFunctions.HasDoubleValue accepts it; otherwise the
		// parameter is built from an empty string.
		String param = CommonFunctions
				.getChapterInfoParam(CommonFunctions.HasDoubleValue(CHAPTER_CODE) ? CHAPTER_CODE : "");
		String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetChapterInfo, this), key,
				param);
		req.AddParameters("request body", requestBody);
		req.SetUploadJsonResponce(true);
		wsResponce.AddRequest(req);
		wsResponce.showProgressDialog(false);
		wsResponce.Start();
	}
	
	/**
	 * This is a field initializer, so the callback exists from construction and is non-null when
	 * getChapterInfo passes it to WSRequest.
	 */
	private RunnableResponce startDrawing = new RunnableResponce()
	{		
		public void run() 
		{	
				try
				{

				// An empty reply, or one containing ERROR_MESSAGE, changes no view, and
				// linearLayout2 is not made visible.
				if(CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE"))
				{		
					ChapterInfoParser parser = new ChapterInfoParser(Response);
					infoBean = parser.GetInfo();
					// When the parser returns null, the layout is left exactly as inflated.
					if(infoBean != null)
					{
						OrgName.setText(infoBean.getCHAPTER_NAME());
						if(CommonFunctions.HasValue(infoBean.getADDRESS()))
						{
							OrgAddress.setText(infoBean.getADDRESS());
							// The address is also kept as the view's tag, in addition to its text.
							OrgAddress.setTag(infoBean.getADDRESS());
						}
						else
						{
							OrgAddress.setVisibility(View.GONE);
						}
						
						if(CommonFunctions.HasValue(infoBean.getCONTACT_PHONE()))
						{
							OrgPhone.setText(infoBean.getCONTACT_PHONE());
						}
						else
						{
							// For the phone, the whole LLPhone row, label included, is hidden.
							// Address, mail and website hide only their own text view.
							LLPhone.setVisibility(View.GONE);
						}
						
						// The fax row is hidden for every reply; no fax value is read from the
						// bean.
						LLFax.setVisibility(View.GONE);
						
						if(CommonFunctions.HasValue(infoBean.getCONTACT_EMAIL()))
						{
							OrgMail.setText(infoBean.getCONTACT_EMAIL());
						}
						else
						{
							OrgMail.setVisibility(View.GONE);
						}
						
						if(CommonFunctions.HasValue(infoBean.getWEBSITE()))
						{
							OrgWebSite.setText(infoBean.getWEBSITE());
						}
						else
						{
							OrgWebSite.setVisibility(View.GONE);
						}
						
						// The listener is attached even when the website view is hidden. It reads
						// infoBean at click time.
						OrgWebSite.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								openURLInWebView(infoBean.getWEBSITE());
							}
						});
						
				        final String html = infoBean.getDESCRIPTION();
						OrgDescription.setBackgroundColor(Color.WHITE);
				    	// The description HTML is loaded with no base URL and about:blank as the
				    	// history URL, on a white background.
				    	OrgDescription.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
				    	OrgDescription.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false));
			           
			            if(CommonFunctions.HasValue(infoBean.getLOGO()))
			            {
			            	imageLoader.displayImage(infoBean.getLOGO(), imgOrgLogo, options, null);
			            }
			            else
			            	imgOrgLogo.setVisibility(View.GONE);
			            // The content container is shown only after all fields have been filled,
			            // so a failure part-way through leaves it in its inflated state.
			            linearLayout2.setVisibility(View.VISIBLE);
					}
				}
				}
				catch (Exception e)
				{
					// Parse or view errors are only printed; fields already set keep their values.
					e.printStackTrace();
				}
		}
	};
	
	@Override
	public boolean performBack() 
	{
		return super.performBack();
	}
	@Override
	public void performOncreate() 
	{
		
	}
	
	@Override
	public boolean onLongClick(View v) 
	{
		// The name from getOrg("ORG_NAME_MASTER") is passed as both of the first two dialog
		// arguments.
		String Name = getOrg("ORG_NAME_MASTER");
		
		switch (v.getId()) 
		{
		case R.id.OrgPhone:
			// The phone, address and email passed to each dialog come from the last parsed
			// infoBean, not from the view text.
			showCallDialog(Name, Name, infoBean.getCONTACT_PHONE(), infoBean.getADDRESS(), infoBean.getCONTACT_EMAIL());
			break;
		case R.id.OrgMail:
			showEmailDialog(Name, Name, infoBean.getCONTACT_PHONE(), infoBean.getADDRESS(), infoBean.getCONTACT_EMAIL());
			break;
		case R.id.OrgAddress:
			showAddressDialog(Name, Name, infoBean.getCONTACT_PHONE(), infoBean.getADDRESS(), infoBean.getCONTACT_EMAIL());
			break;
		default:
			break;
		}
		// Returning true consumes the long click, so the view's click listener does not also fire
		// when the touch ends.
		return true;
	}
}
