/*
 * Binds each row of a chat message cursor into a chat_item view. Messages whose SENDERID differs
 * from the current user sit right in our_bubble, and the rest sit left in their_bubble. CONNECTED
 * rows show as a plain text line instead of a bubble. A row's date header appears only when its
 * HEADER differs from the previous row's. newView only inflates, so bindView resets every
 * visibility it uses on each call.
 */
package com.fenvario.mobile.Adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.util.Date;

public class UserMessagesAdapter extends CursorAdapter {
	String CurrentUser;
	Activity activity;
	public static int Headetinterval=600000;// 10 minute;
	public UserMessagesAdapter(Context context, Cursor cursor,String CurrentUser) {
		super(context, cursor, false);
		this.CurrentUser=CurrentUser;
		
		// The context must be an Activity, because this cast fails otherwise and newView uses it
		// to get the inflater.
		this.activity=(Activity) context;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		LinearLayout main = (LinearLayout) view.findViewById(R.id.LLChatMessage);
		TextView txtChatMessage = (TextView) view.findViewById(R.id.txtChatMessage);
		View LLHeader=view.findViewById(R.id.LLDateHeader);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) main.getLayoutParams();
		
		// The SENDERID comparison ignores case, so "Bob" and "bob" count as the same sender.
		if(!MainDB.getString(cursor, "SENDERID").equalsIgnoreCase(CurrentUser)){
			lp.gravity=Gravity.RIGHT;
			view.findViewById(R.id.LLChatMessage).setBackgroundResource(R.drawable.our_bubble);
			txtChatMessage.setTextColor(mContext.getResources().getColor(R.color.chat_msgcolor));
		}
		else{
			lp.gravity=Gravity.LEFT;
			view.findViewById(R.id.LLChatMessage).setBackgroundResource(R.drawable.their_bubble);
			txtChatMessage.setTextColor(mContext.getResources().getColor(R.color.textColor));
		}
		main.setLayoutParams(lp);
		
		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		// Both views are reset to their default visibility first, because recycled views may still
		// carry the state of a CONNECTED row.
		txtMessage.setVisibility(View.GONE);
		main.setVisibility(View.VISIBLE);
		TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
		if(CommonFunctions.HasValue(MainDB.getString(cursor,"MESSAGE_TYPE")) && MainDB.getString(cursor,"MESSAGE_TYPE").equalsIgnoreCase("CONNECTED"))
		{
			txtMessage.setText(MainDB.getString(cursor,"MESSAGE"));
			txtMessage.setVisibility(View.VISIBLE);
			main.setVisibility(View.GONE);
			
		}
		else
		{
			String message= MainDB.getString(cursor,"MESSAGE");
			// Encrypted rows store the message as Base64 and are decoded before unescaping.
			if(MainDB.getBoolean(cursor, "IS_ENCRYPTED")){
				message=CommonFunctions.convertBase64ToString(message);
				
			}
			txtChatMessage.setText(CommonFunctions.unescapeString(message));
		}
		
		String Header=MainDB.getString(cursor,"HEADER");
		
		Date dateItem=CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", Header);
		
		boolean ShowHeader=true;
		// The code peeks at the previous row and then steps back, so the cursor stays on the
		// current row. Row 0 always shows its header, and the headers "A", "A", "B" show for rows
		// 0 and 2.
		if(cursor.getPosition()>0){
			cursor.moveToPrevious();
			String LastHeader=MainDB.getString(cursor,"HEADER");
			cursor.moveToNext();
			ShowHeader=!LastHeader.equalsIgnoreCase(Header);
		}
		
		if(ShowHeader){
			
			LLHeader.setVisibility(View.VISIBLE);
		}
		else{
			LLHeader.setVisibility(View.GONE);
		}
		
		// HEADER is parsed as yyyy-MM-dd HH:mm:ss and shown in the app's date and hour format.
		String Date = CommonFunctions.getLocalDate(AppSharedPref.getAppDateFormat()+" "+AppSharedPref.getAppHourFormat(), dateItem);
		txtDate.setText(Date);
		
		
		txtChatMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,Constants.FontSize);
		// The date text is set 2 sp larger than the message text.
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,Constants.FontSize+2);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_item, null);

	
	}
}
