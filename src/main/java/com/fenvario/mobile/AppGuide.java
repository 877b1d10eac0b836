/*
 * Shows a title-less pager of guide images chosen by the "Module" extra: "SESSION" and "EXHIBITOR"
 * each get three drawables, and any other value adds no pages.
 */
package com.fenvario.mobile;

import android.os.Bundle;
import android.view.Window;

import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.MyPager;

public class AppGuide extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The window feature must be requested before any content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_guide);
		String Module = "";
		if(getIntent().getExtras()!=null)
			Module=getIntent().getStringExtra("Module");
		
		
		
		MyPager myPager=(MyPager) findViewById(R.id.myPager); 
		// Comparing with the literal first keeps a null extra from throwing; it simply matches
		// neither case.
		if("SESSION".equals(Module))
		{
			int iconRes[] = {R.drawable.game_bg,R.drawable.splash,R.drawable.game_bg}; 
			myPager.AddPages(iconRes);
		}
		else if("EXHIBITOR".equals(Module))
		{
			int iconRes[] = {R.drawable.splash,R.drawable.game_bg,R.drawable.splash}; 
			myPager.AddPages(iconRes);
		}
			
	}

	
	
	
	
}
