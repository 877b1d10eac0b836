/*
 * Keeps the saved-news on/off flag and refreshes the Saved header control from a saved-news
 * database. BindSavedNewsCount picks NewsSelectedDB or LocalNewsSelectedDB by the runtime type of
 * the subclass. It then sets the star icon and count text, or hides the control when ShowSaved is
 * false. The flag is written in onSaveInstanceState and read back in onViewStateRestored, so it
 * survives recreation. The remaining overrides are empty defaults for subclasses to replace.
 */
package com.fenvario.mobile.News;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.mobile.Databases.LocalNewsSelectedDB;
import com.fenvario.mobile.Databases.NewsSelectedDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.ListDetailView;

public class BaseNewsActivity extends ListDetailView
{

	private ImageView imgStart;
	View LLSaved;
	/**
	 * When true, BindSavedNewsCount shows LLSaved with the count; when false it hides LLSaved.
	 * Subclasses set it to false while the saved list or a phone detail view is shown.
	 */
	protected boolean ShowSaved = true;
	public void onViewStateRestored(Bundle savedInstanceState) 
	{
		if(savedInstanceState != null)
		{
		// The flag is restored before super, so base restore logic already sees the saved value.
		ShowSaved = savedInstanceState.getBoolean("ShowSaved");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		 outState.putBoolean("ShowSaved", ShowSaved);

	     super.onSaveInstanceState(outState);
		}
	
	public void BindSavedNewsCount(Activity ctx)
	{
		TextView txtSaved = (TextView) ctx.findViewById(R.id.txtSaved);
		LLSaved = ctx.findViewById(R.id.LLSaved);
		Cursor c = null;
		try
		{
			// GetNewsDetails and NewsDetail read NewsSelectedDB; every other subclass, including
			// GetLocalNewsDetails, reads LocalNewsSelectedDB.
			if(this instanceof GetNewsDetails || this instanceof NewsDetail)
			{
		 NewsSelectedDB n = new NewsSelectedDB(ctx);
		 c = n.NewsFetch();
			}
			else
			{
			 LocalNewsSelectedDB n = new LocalNewsSelectedDB(ctx);
			 c = n.NewsFetch();
			}
		 if(ShowSaved)
		 {
		 int count = 0;
		 // A null or empty cursor leaves count at 0, so the plain news_save icon is used and the
		 // text reads "0".
		 if(c != null && c.getCount() > 0)
			 count = c.getCount();
		 
		 imgStart = (ImageView) LLSaved.findViewById(R.id.imgStar);
	     

			if(count > 0)
			{
				imgStart.setImageResource(R.drawable.news_saved_header);
			}
			else 
			{
			 // The icon is set through the view's message queue, using the drawable GetDrawable
			 // builds from news_save and white.
			 imgStart.post(new Runnable() 
			    {
				    public void run() 
				    {
						imgStart.setImageDrawable(GetDrawable(R.drawable.news_save, getResources().getColor(android.R.color.white)));
				    }
			    });
			}
			txtSaved.setText(""+count);
			
			// local news shows the Saved button only for logged-in users; other news modules always show it
			if((this instanceof GetLocalNewsDetails && CommonFunctions.HasValue(GetUserID())) || (this instanceof GetLocalNewsDetails == false))
			LLSaved.setVisibility(View.VISIBLE);
		 }
		else
		{
			LLSaved.setVisibility(View.GONE);	
		}
		
		}
		catch(Exception x)
		{
			
		}
		finally
		{
			// The cursor is closed here even when an exception in the try block was caught and
			// ignored.
			if(c != null)
			c.close();
		}
		
	}
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	@Override
	public void performOncreate()
	{
		
	}
	@Override
	public void OnListItemClick(Object o)
	{
		
	}
	@Override
	public Object GetObectClicked(Cursor c)
	{
		return null;
	}
	@Override
	public Object GetObjFromID(String ID)
	{
		return null;
	}
}
