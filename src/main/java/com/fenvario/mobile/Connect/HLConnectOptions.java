/*
 * Shows a small menu of three connect options: inbox, sent items and contact requests.
 * onViewCreated finds the rows, sets their labels in the brand colour at two points above
 * Constants.FontSize, gives each row a card look and registers this fragment as the click handler.
 * A click either pushes a message list detail view or switches the Connect pager to its requests
 * page. Login and logout are passed first to any open detail fragment; PerformLoginLogout then
 * chooses between a login-required message and the option list.
 */
package com.fenvario.mobile.Connect;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.R;
import com.fenvario.mobile.sliceview.Slice;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.TextViewPlus;

public class HLConnectOptions extends BaseConnectDetailFragment implements View.OnClickListener {
    private final String TAG = HLConnectOptions.class.getSimpleName();

    private RelativeLayout rlOpt1, rlOpt2, rlOpt3;
    private LinearLayout llOptions;
    private TextViewPlus txtMessage;
    private TextView txtOpt1;
    private TextView txtOpt2;
    private TextView txtOpt3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ads flag is cleared before the base onCreate runs.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, Boolean.valueOf(false));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_connect_options, null);
        ChangeFontSize = false;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view built in onCreateView, the same one passed in as view.
        txtMessage = (TextViewPlus) this.getView().findViewById(R.id.txtMessage);

        txtOpt1 = (TextView) this.getView().findViewById(R.id.txtOpt1);
        txtOpt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
        txtOpt1.setTextColor(brandcolor);
        txtOpt1.setText(getMessage(getContext(), "APP_Inbox"));

        txtOpt2 = (TextView) this.getView().findViewById(R.id.txtOpt2);
        txtOpt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
        txtOpt2.setTextColor(brandcolor);
        txtOpt2.setText(getMessage(getContext(), "APP_Sent_Items"));

        txtOpt3 = (TextView) this.getView().findViewById(R.id.txtOpt3);
        txtOpt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
        txtOpt3.setTextColor(brandcolor);
        // Unlike the other two labels, this one is a fixed string and does not come from
        // getMessage.
        txtOpt3.setText("Contact Requests");

        rlOpt1 = (RelativeLayout) this.getView().findViewById(R.id.rlOpt1);
        addSlice(rlOpt1);
        rlOpt1.setOnClickListener(this);

        rlOpt2 = (RelativeLayout) this.getView().findViewById(R.id.rlOpt2);
        addSlice(rlOpt2);
        rlOpt2.setOnClickListener(this);

        rlOpt3 = (RelativeLayout) this.getView().findViewById(R.id.rlOpt3);
        addSlice(rlOpt3);
        rlOpt3.setOnClickListener(this);

        llOptions = (LinearLayout) this.getView().findViewById(R.id.llOptions);


    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();

        // The menu button shows on the empty tab, or on the "Group" tab when a ConnectFeedFragment
        // is on top. Otherwise a back button is shown, but only on tablets.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("") || (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("Group") && getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof ConnectFeedFragment)) {
            getHomeInstance().ShowMenuButton();
        } else {
            if (isTablet)
                getHomeInstance().ShowBackButton();

        }
    }

    /**
     * Builds a Slice on the row with elevation 2, corner radius 5 and no top or bottom edge
     * shadows; the Slice object itself is not kept.
     */
    private void addSlice(View view) {
        Slice slice = new Slice(view);
        slice.setElevation(2.0F);
        slice.setRadius(5.0F);
        slice.showTopEdgeShadow(false);
        slice.showBottomEdgeShadow(false);
    }

    /**
     * true opens the inbox list and false opens sent items; the third row shows the Request tab.
     */
    @Override
    public void onClick(View view) {
        if (view == rlOpt1) {
            Header = "Inbox";
            ShowDetailView(new HLMessageListFragment().newInstance(true), Header);
        } else if (view == rlOpt2) {
            Header = "Sent Items";
            ShowDetailView(new HLMessageListFragment().newInstance(false), Header);
        } else if (view == rlOpt3) {
            // The requests are the Connect screen's own tab, which loads them when shown.
            ((ConnectFeedFragment) getHomeInstance().mf).view_pager.setCurrentItem(3);
        }

    }

    @Override
    public void PerformLoginLogout() {
        // A null context means the fragment is detached, so in that case nothing is changed.
        if (getContext() != null) {
            if (!CommonFunctions.HasValue(GetUserID())) {

                ShowMenuButton();

                String Message = "";

                // This inner check repeats the outer one, so in this branch Message is always
                // "ConnectLoginRequire".
                if (!CommonFunctions.HasValue(GetUserID()))
                    Message = "ConnectLoginRequire";

                is5050View = false;

                // Resetting the tab to -1 and LastID to empty leaves no earlier selection behind
                // after logout.
                CurrentTab = -1;
                LastID = "";

                txtMessage.setText(getMessage(getContext(), Message));
                txtMessage.setVisibility(View.VISIBLE);
                llOptions.setVisibility(View.GONE);
            } else {
                is5050View = false;
                txtMessage.setVisibility(View.GONE);
                llOptions.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void PerformLogin() {
        // Any open detail fragment is updated first, then this screen's visibility, and finally
        // the base class.
        if (detail != null)
            detail.PerformLogin();

        PerformLoginLogout();

        super.PerformLogin();
    }

    @Override
    public void PerformLogout() {
        if (detail != null)
            detail.PerformLogout();

        PerformLoginLogout();

        super.PerformLogout();
    }

}
