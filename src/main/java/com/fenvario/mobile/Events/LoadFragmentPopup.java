package com.fenvario.mobile.Events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.utility.BaseActivity;

/**
 * Popup opened from the floor map for a tapped spot. Extras: "isExhib" (true for a booth) and
 * "Obj" (booth number, or the room FloorMap matched against the sessions' LOCATION). It hosts the
 * exhibitor or session detail fragment under the event header; closing it makes FloorMap redraw
 * the map.
 */
public class LoadFragmentPopup extends BaseActivity {
	private boolean isExhib;
	private String Obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first so CommonActivity.onCreate finds LLHeader for the event colour.
		setContentView(R.layout.load_fragment_popup);
		super.onCreate(savedInstanceState);

		isExhib = getIntent().getBooleanExtra("isExhib", false);
		Obj = getIntent().getStringExtra("Obj");
		trackView((isExhib ? "Floor Map Exhibitor - " : "Floor Map Session - ") + Obj);

		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setText(getMessage(this, "APP_Done"));
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		setHeader(getMessage(this, isExhib ? "APP_Exhibitors" : "APP_Sessions"));

		// After a recreation the fragment manager restores the detail itself.
		if (savedInstanceState == null) {
			Fragment detail;
			if (isExhib)
				detail = new ExhibitorDetail().newInstance(Obj, true);
			else {
				// The room's first session; an Obj that is no room is taken as a session code
				EventSessionDB sdb = new EventSessionDB(this);
				List<EventSessions> sessions = sdb.getSessions(Obj);
				sdb.close();
				detail = new EventSessionDetailActivity().newInstance(sessions.isEmpty() ? Obj : sessions.get(0).SESSION, false);
			}
			LoadFragment(R.id.frmentView, detail);
		}
		changeFontSize(this);
	}
}
