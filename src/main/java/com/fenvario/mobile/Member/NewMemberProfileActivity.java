/*
 * Hosts the NewMemberProfile fragment in the LLTabDetail container for the attendee whose ID comes
 * in the "USER_ID" intent extra, and shows a back button that calls onBackPressed.
 */
package com.fenvario.mobile.Member;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;

public class NewMemberProfileActivity extends BaseActivity {
    private LinearLayout llContent;
    private final String TAG = NewMemberProfileActivity.class.getSimpleName();
    private String USER_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_member_profile);

        // get ID of attendee

        if (getIntent().getExtras() != null) {
            // Without extras, USER_ID stays null and is passed to the fragment as is.
            USER_ID = getIntent().getExtras().getString("USER_ID");
        }

        changeFontSize(this);


        llContent = (LinearLayout) findViewById(R.id.LLTabDetail);

        // The third argument is "EVENT_CONNECT" when an event code is set and "LEFT_CONNECT"
        // otherwise.
        NewMemberProfile mf = new NewMemberProfile().newInstance(
                USER_ID,
                false,
                CommonFunctions.HasValue(GetEventCode()) ? "EVENT_CONNECT" : "LEFT_CONNECT");

        LoadFragment(R.id.LLTabDetail, mf);

        findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }


}
