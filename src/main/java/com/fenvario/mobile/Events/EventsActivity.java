/*
 * Presents events in a dialog-style fragment with Past, Current and Upcoming tabs and hands the
 * chosen event to the home screen. A tab click either downloads events through a POST to the
 * GetData web service or binds straight from the local database once an event has been chosen. For
 * a download, startDrawing stores the response in the database before binding. On first display
 * Bind falls back from an empty Current tab to Upcoming and then Past, and it auto-selects the
 * event named by the MEETING argument. Tapping an event checks whether its data was downloaded,
 * asking before opening a past event, and long-pressing offers to reset that data.
 */
package com.fenvario.mobile.Events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.EventsDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventInfo;
import com.fenvario.mobile.parser.EventInfoParser;
import com.fenvario.mobile.utility.BaseTabFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

public class EventsActivity extends BaseTabFragment{
	
	/**
	 * True until Bind first shows a non-empty list or gives up on a tab; while true, empty tabs
	 * trigger the automatic tab fallback.
	 */
	private boolean  firsttime = true;
	/**
	 * Set by goNxt on phones so that later tab clicks bind from the local database instead of
	 * calling the web service.
	 */
	private boolean BindFromLocal= false;
	private EventInfo event;
	/**
	 * Meeting code from the arguments; while set, Bind opens that event directly, and goNxt clears
	 * it once used.
	 */
	private String MEETING;
	private String noRecord;
	/**
	 * Tab indexes in display order; the stored event category is the index plus one, so Past is 1
	 * and Upcoming is 3.
	 */
	private final  int PastEvents = 0;
	private final  int CurrentEvents = 1;
	private final  int UpcommingEvents = 2;
	private ListAdapter adapter;
	private String Search=""; 
	private LinearLayout LLEventTab;
	
	@Override
	public void onCreate(Bundle icicle) {
		ShowAsDialog=true;
		super.onCreate(icicle);
	}
	
	@Override
	public void onPushNotificationReceive(String Type) {
		Bind();
		super.onPushNotificationReceive(Type);
	}
	
	/**
	 * Stores the meeting code in this instance's arguments and returns the same instance rather
	 * than a new one.
	 */
	public EventsActivity newInstance(String MEETING)
	{
    	Bundle bundle = new Bundle();
    	bundle.putString("MEETING", MEETING);
    	setArguments(bundle);
    	return this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		if(CommonFunctions.isTablet(getContext())){					
			getDialog().setCanceledOnTouchOutside(false);	
			AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		}
		super.onCreateView(inflater, container, bundle);
		// Without saved state the arguments bundle is read; MEETING is then blanked in that
		// bundle, so recreating the view with the same bundle does not open that meeting again.
		if(bundle==null){
			bundle= getArguments();
		}
		
		MEETING = bundle.getString("MEETING"); 
		bundle.putString("MEETING", "");
		setHeader = !isTablet;
		
		View v = inflater.inflate(R.layout.event_tabs, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));	
		 LLEventTab = (LinearLayout) v.findViewById(R.id.LLEventTab);
	
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		BindFromLocal=false;
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	@Override
	public void onResume() {
		ChangeFontSize =false;
		super.onResume();	
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		
		// Tablet dialogs are sized to a square of the shorter screen side; a 1280 by 800 screen
		// gives an 800 by 800 window.
		if(CommonFunctions.isTablet(getContext()) && getDialog()!=null){
			Window window = getDialog().getWindow(); 
			window.setLayout(Math.min(getScreenHeight(), getScreenWidth()), Math.min(getScreenHeight(), getScreenWidth()));
		}
		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void ExecuteEvent()
	{		
		// Picks the empty-list message for the active tab before the download starts, so Bind can
		// show it if nothing comes back.
		if(CurrentTab==PastEvents)
		{
			noRecord= getMessage(getContext(),"noPastEvents"); 
		}
		else if(CurrentTab==CurrentEvents)
		{
			noRecord= getMessage(getContext(),"noCurrentEvents"); 
		}
		else if(CurrentTab==UpcommingEvents)
		{
			noRecord= getMessage(getContext(),"noUpcomingEvents");
		}
		onConfigurationChanged(getContext().getResources().getConfiguration());
		// Only rows with TO_DELETE=0 are requested, and the response is delivered to startDrawing.
		String strSearch = "TO_DELETE=0" ;
		WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawing, WSResponce.METHOD_POST);
		WSResponce wsResponce = new WSResponce(getContext());
		String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetEvents, this), strSearch, "");
		req.AddParameters("request body", requestBody);
		req.SetUploadJsonResponce(true);
		wsResponce.AddRequest(req);
		wsResponce.Start();
	}
	
	private RunnableResponce startDrawing = new RunnableResponce() {
		@Override
		public void run() {
			try{
				// A non-empty response replaces the stored events of the current tab's category,
				// CurrentTab+1; an empty one leaves the database as it is and still rebinds.
				if(CommonFunctions.HasValue(Response))
				{
					EventInfoParser eventInfoParser = new EventInfoParser(getContext());
					eventInfoParser.SetResponse(Response);
					eventInfoParser.DeleteEvents(CurrentTab+1);
					eventInfoParser.InsertRecodsFromResponce(CurrentTab+1);
					eventInfoParser.close();
				}
				Bind();		
				// Clearing Response makes later direct runs, such as from PerformListSearch,
				// rebind without importing the old response again.
				Response="";
			}catch(Exception c){}
			
		}
	};
	
	public void Bind()
	{		
		ChangeFontSize =false;
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);
		EventInfoParser ep = new EventInfoParser(getContext());
		// The category is passed as a string, so the Current tab queries "2".
		adapter =  new ListAdapter(getContext(), ep.Fetch(""+(CurrentTab+1),Search));
		listview.setAdapter(adapter);
		if(adapter==null || adapter.getCursor()==null || adapter.getCursor().getCount() < 1)
		{   
			// On first display an empty Current tab switches to Upcoming and an empty Upcoming tab
			// switches to Past, so the first tab with events is shown; Past, or any empty result
			// after the first display, shows a message instead.
			if(CurrentTab== CurrentEvents && firsttime)
			{
				PerformTabClick(R.id.LLEventTab, 2);
			}
			else if(CurrentTab== UpcommingEvents && firsttime)
			{
				PerformTabClick(R.id.LLEventTab, 0);
			}
			else
			{
				// Search takes priority: a no-result message while searching, else the tab's
				// message from ExecuteEvent, else a generic no-record message.
				String Message = CommonFunctions.HasValue(Search) 
						 ? getMessage(getContext(),"APP_No_Result") :
							 CommonFunctions.HasValue(noRecord) ? noRecord : getMessage(getContext(),"noRecord");
				listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
				listview.SetNoItemMessage(Message); 
				firsttime=false;
			}
			
		}		
		else
		{
			// With a MEETING argument, the matching event opens right away if any of its data is
			// already downloaded; otherwise the choice is dropped and the list stays.
			if(CommonFunctions.HasValue(MEETING))
			{
				EventInfoParser Parser= new EventInfoParser(getContext());
				event= Parser.getEventFromMeetingCode(MEETING);
				Parser.close();
				
				if(isDataDownloaded())
				{
					goNxt();	
				}else{
					event=null;
				}
			}
			firsttime = false;
		}
	}
		
	public void goNxt()
	{
		// On tablets the home screen takes over with module 3 and the dialog closes; on phones the
		// fragment stays open and switches to local binding.
		if(CommonFunctions.isTablet(getContext()))
			HomeScreen.CurrentModule = 3; 
		getHomeInstance().events=this;
		if(CommonFunctions.isTablet(getContext()))
			dismiss();			
		else
			BindFromLocal=true;
			
		
		// Cleared so that a later Bind does not reopen the same meeting.
		MEETING="";
	}
	
	 @Override
	public void onCancel(DialogInterface dialog) {
		 // Cancelling on a tablet without a chosen event refreshes the home menu before the dialog
		 // closes.
		 if(CommonFunctions.isTablet(getContext()))
		 {
			 if(event==null)
				 getHomeInstance().RefreshMenu(); 
			 dismiss();		
		 }
		super.onCancel(dialog);
	}
	
	@Override
	public boolean performBack()
	{
		return false;
	}

	private boolean isDataDownloaded()
	{
	// True when any of the session, exhibitor or speaker preference entries for the event's
	// meeting code holds a value; event must be set before the call.
	return CommonFunctions.HasValue(AppSharedPref.getString(event.MEETING_CODE+"_SESSION", ""))
			
			|| CommonFunctions.HasValue(AppSharedPref.getString(event.MEETING_CODE+"_EXHIBITORS", ""))
			|| CommonFunctions.HasValue(AppSharedPref.getString(event.MEETING_CODE+"_SPEAKERS", ""));
	}
	
	public void OnListItemClick(int Position)
	{	
		// Positions the shared cursor on the tapped row so that event reflects that row.
		adapter.getCursor().moveToPosition(Position);
		event= EventInfoParser.cursorToObj(adapter.getCursor());
		Constants.IsWSCalled = false;
		// Only a past event without downloaded data asks for confirmation first; answering No
		// leaves the list as it is.
		if(CurrentTab ==0 && !isDataDownloaded())
		{
			AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
			builder.setTitle(getMessage(getContext(),"alertTitle")); 
			  builder.setMessage(getMessage(getContext(),"downloadEventData"));
			  builder.setPositiveButton(getMessage(getContext(),"APP_Yes"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goNxt();		
				}
			});
			  builder.setNegativeButton(getMessage(getContext(),"APP_No"), null);
			 builder.show();   
		}
		else
		{
			goNxt();
		}
	}

	
	public class ListAdapter extends CursorAdapter {
		
		public ListAdapter(Context context, Cursor c) {				
			super(context, c, false);
		
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
	 
			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);

			return retView;
		}
		
		@Override
		public long getItemId(int position) {			
			// Every row reports id 0; clicks use the position stored in the view tag instead.
			return 0;
		}
		
	     
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		
			 EventInfo obj = EventInfoParser.cursorToObj(cursor);  
                 
			 String title=  obj.TITLE;
			
			 
			 String Logo="";
			 // The meeting image is preferred, falling back to the category image.
			 if(CommonFunctions.HasValue(obj.MEET_IMAGE))
				 Logo=obj.MEET_IMAGE;
			 else
				 Logo= obj.CATEGORY_IMAGE;
			 
			 
				// Joins city, state and country with commas, skipping blank parts and leaving out
				// a country that isUnitedStates accepts; Lyon with no state and country France
				// gives "Lyon, France".
				String address = "";
				if (CommonFunctions.HasValue(obj.CITY))
					address += obj.CITY;
				if (CommonFunctions.HasValue(obj.STATE_PROVINCE)) {
					if (CommonFunctions.HasValue(address))
						address += ", ";
					address += obj.STATE_PROVINCE;
				}
				if (CommonFunctions.HasValue(obj.COUNTRY) && !CommonFunctions.isUnitedStates(obj.COUNTRY)) {
					if (CommonFunctions.HasValue(address))
						address += ", ";
					address += obj.COUNTRY;
				}
				
			final String Desc = address;
			
			// Begin and end dates are formatted with the current date format and joined with a
			// dash.
			final String Desc2= CommonFunctions.convertDateToString(getCurrentDateFormat(),obj.BEGIN_DATE) + " - " + CommonFunctions.convertDateToString(getCurrentDateFormat(),obj.END_DATE);
				
			TextView txtTitle = (TextView) view	.findViewById(R.id.txtTitle);
			
			TextView WebArticle = (TextView) view 	.findViewById(R.id.WebArticle);
			final TextView txtEventDate = (TextView) view.findViewById(R.id.txtEventDate);
			final TextView txtConnectCount = (TextView) view.findViewById(R.id.txtConnectCount);
			MessagesDB mdb = new MessagesDB(context);
			int messages = mdb.GetNewMessageCount(obj.MEETING_CODE);
			mdb.close();
			// The badge shows the number of new messages for this meeting and is hidden at zero.
			if(messages>0){
				txtConnectCount.setText(""+ messages);
				txtConnectCount.setVisibility(View.VISIBLE);
			}else{
				txtConnectCount.setVisibility(View.GONE);				
			}
			ImageView imgImage = (ImageView) view.findViewById(R.id.imgImage);		
				
			txtTitle.setText(title);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 3);
			if(WebArticle!=null)
			{
				WebArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet ? Constants.TabletFontSize : Constants.FontSize);
				WebArticle.setText( Html.fromHtml(Desc));
			}
			
			if(txtEventDate!=null)
			{
				txtEventDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet ? Constants.TabletFontSize : Constants.FontSize);
				txtEventDate.setText(Desc2);
			}
			
			
			WebArticle.setVisibility(View.VISIBLE);
			txtEventDate.setVisibility(View.VISIBLE);
			
			imageLoader.displayImage(Logo,imgImage, options,null);
				
			// The row's cursor position is kept in the tag because getItemId returns 0 for every
			// row.
			view.setTag(cursor.getPosition());
			
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {	
					int Postition = Integer.parseInt(v.getTag().toString());
					OnListItemClick(Postition);	
				}
			});
			
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A long press re-reads the event for this row; with downloaded data it offers
					// a reset, otherwise it acts as a normal tap.
					int pos = Integer.parseInt(v.getTag().toString());				
					adapter.getCursor().moveToPosition(pos);
					event= EventInfoParser.cursorToObj(adapter.getCursor());
					if(isDataDownloaded())
					{
						ShowAlertWithYesNoButton(getMessage(getContext(),"resetEventData"));
					}else
						view.performClick();
					
					return true;
				}
			});
		
			
			
			// The brand colour tints imageView1 in every row.
			MainFragment.brandcolor = Constants.brandcolor;
			ImageColor = MainFragment.brandcolor;
			ChangeImageColor((ImageView) view.findViewById(R.id.imageView1));
					
		}
	}

	@Override
	public void onYesButtonClick() {
		
		deleteAllEventData();
		
		super.onYesButtonClick();
			
	}
	
	public void deleteAllEventData()
	{			
		// Removes the stored data for the selected meeting and clears the saved EventCode before
		// handing off through goNxt.
		new EventsDB(getContext()).removeEventData(event.MEETING_CODE);
		AppSharedPref.putString("EventCode", "");
		if(event!=null)
			goNxt();

	}
	
	@Override
	public void OnTabClick(int Tab) {
		Search="";
		// All three tabs fall through to the same handling: the search text is cleared and the
		// list reloads from the database or from the web service.
		switch (Tab) {
		case 0:	
									
		case 1:
			
		case 2:
			listview.SetSearchText("");	
			if(BindFromLocal)
					Bind();
			else			
					ExecuteEvent();				
			break;
		}
	}

	@Override
	public LinearLayout GetListParantView() {
		return (LinearLayout) getView().findViewById(R.id.LLEvent);
	}

	@Override
	public LinearLayout GetTabView() {
		return null;
	}
	
	@Override
	public void performOncreate() {
		if(!isTablet)
			ShowMenuButton();
		// isTablet is forced off after the menu check, so bindView uses phone font sizes; the
		// tablet-only steps in this fragment call CommonFunctions.isTablet instead.
		isTablet=false;
		LLEventTab.removeAllViews();
		AddTab(R.id.LLEventTab, getMessage(getContext(),"APP_Tab_Past"), CurrentTab==0);
		// A CurrentTab of -1 also selects Current, making it the default tab.
		AddTab(R.id.LLEventTab, getMessage(getContext(),"APP_Tab_Current"), CurrentTab==1 || CurrentTab==-1);
		AddTab(R.id.LLEventTab, getMessage(getContext(),"APP_Tab_Upcoming"), CurrentTab==2);
	}
	
	@Override
	public void PerformListSearch(String Search, boolean Clear) {	
		// Stores the search text and rebinds through startDrawing; its Response is normally
		// already cleared by then, so only Bind runs.
		this.Search=Search;
		startDrawing.run();
	}
	
}
