/*
 * Shows a cursor-backed list of items for one of several modules, chosen by fromModule, and reacts
 * to row taps. The list adapter creates each row and binds it through getListItem, which reads the
 * row's object from the subclass's GetObectClicked and sets the title, image, lock icon and tag. A
 * tap looks the object up again by tag through GetObjFromID, then checks its security level and
 * the user's login. It either starts login, shows a members-only dialog, or records the selection
 * and hands the object to OnListItemClick. Bind needs the view already created, because it reads
 * views from getView and rows use the margin and layout params set in onViewCreated.
 */
package com.fenvario.mobile.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventMoreDetail;
import com.fenvario.mobile.bean.FetchNews;
import com.fenvario.mobile.bean.GetHelp;
import com.fenvario.mobile.bean.LocalFetchNews;
import com.fenvario.mobile.bean.SocialDetail;

/**
 * Subclasses supply the data objects and the click action. fromModule must be set before Bind,
 * because row layout, casting and colors all depend on it.
 */
public abstract class ListDetailView extends MainFragment {
    public ListView twListView;
    public TextView txtMessage;
    /**
     * Rebuilt on every Bind with a non-empty cursor. Row clicks call notifyDataSetChanged on it to
     * repaint the highlight.
     */
    private listAdapterCur adapter;
    /**
     * Set by Bind to the list's visible range just before the new adapter is attached.
     */
    public int firstPos, lastPos;
    public int mCurrentX;
    public int mCurrentY;
    private String JoinUrl;
    public int fromModule = -1;
    /**
     * Cursor position of the last tapped row, set before any security check.
     */
    public int position = 0;
    private int margin = 0;
    /**
     * List position to scroll to on the next Bind. It is restored from saved state and set on a
     * successful click. Bind resets it to 0 after use.
     */
    private int Pos = 0;
    /**
     * Shared by every row so they fill the list width and wrap their height. It stays null until
     * onViewCreated runs.
     */
    private AbsListView.LayoutParams lp = null;


    @Override
    public void performOncreate() {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        ChangeFontSize = false;
        super.onCreate(savedInstanceState);
        AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.event_tabs, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        return v;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Row padding in pixels, converted from 10 dp on tablets or 5 dp otherwise.
        margin = CommonFunctions.convertDpToPixel(isTablet ? 10.0F : 5.0F, getContext());
        lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        // Restores the module and scroll position before the superclass restores views, so a later
        // Bind can use them.
        if (savedInstanceState != null) {
            this.fromModule = savedInstanceState.getInt("fromModule");
            this.Pos = savedInstanceState.getInt("Pos");
        }
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putInt("fromModule", fromModule);
        // Click handling sets lastid to the row id, which is 500 plus the position, so this stores
        // the position. Example: tapping the fourth row (position 3) gives id 503 and saves 3.
        // Bind resets lastid to -1, so with no tap since then this saves -501, and Bind then skips
        // setSelection because Pos is negative.
        outState.putInt("Pos", lastid - 500);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills one row from the cursor's current position. Only modules 5, 6, 7, 12 and 33 set
     * fields; any other value leaves the title and logo empty and Security at 0. Module 33 sets no
     * logo, and only modules 7 and 5 set Security.
     */
    public void getListItem(View view, Cursor c) {
        view.findViewById(R.id.LLitem).setPadding(margin, margin, margin, margin);
        Object o = GetObectClicked(c);
        // Captured as final so the click listener below keeps this row's position, since the
        // cursor moves on as other rows bind.
        final int Pos = c.getPosition();
        int Security = 0;
        String Logo = "", title = "", ID = "";
        if (fromModule == 7) {
            FetchNews obj = (FetchNews) o;
            ID = obj.NewsID;
            Security = obj.Security;
            title = obj.Title;
            Logo = obj.ImagePath;
        } else if (fromModule == 6) {
            SocialDetail obj = (SocialDetail) o;
            ID = obj.MEDIA_ID;
            Logo = obj.MEDIA_LOGO;
            title = obj.MEDIA_NAME;
        } else if (fromModule == 5) {
            EventMoreDetail obj = (EventMoreDetail) o;
            ID = obj.ID;
            Security = obj.Security;
            title = obj.Title;
            Logo = obj.Image;
        } else if (fromModule == 12) {
            GetHelp obj = (GetHelp) o;
            ID = obj.HELP_ID;
            title = obj.HELP_NAME;
            Logo = obj.HELP_LOGO;
        } else if (fromModule == 33) {
            LocalFetchNews obj = (LocalFetchNews) o;
            ID = obj.NewsID;
            title = obj.Title;
        }
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        ImageView imgImage = (ImageView) view.findViewById(R.id.imgImage);
        ImageView imgLock = (ImageView) view.findViewById(R.id.imgLock);
        // The lock shows only for security levels above 1. INVISIBLE keeps the lock's space, so
        // titles line up on every row.
        if (Security > 1) {
            imgLock.setVisibility(View.VISIBLE);
        } else {
            imgLock.setVisibility(View.INVISIBLE);
        }
        txtTitle.setText(title.trim());
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 18 : Constants.FontSize + 3);
        if (fromModule == 6) {
            // Module 6 loads its logo without the color override that every other module passes.
            imageLoader.displayImage(Logo, imgImage, options);
        } else {
            imageLoader.displayImage(Logo, imgImage, options, overrideColorImage);
        }
        if (fromModule == 7 || fromModule == 33) {
            txtTitle.setTextColor(labelColor);
        }
        view.setLayoutParams(lp);
        // The tag holds the item ID that the click handler uses to look the object up and to
        // compare with LastID.
        view.setTag(ID);
        // row ids are offset by 500 so the list position can be recovered from the id
        view.setId(500 + Pos);
        // On tablets the selected row (LastID) is painted blue and every other row is cleared,
        // because recycled row views may still carry an old highlight.
        if (isTablet) {
            if (LastID.equals(ID)) {
                view.setBackgroundColor(getResources().getColor(R.color.Blue));
            } else {
                view.setBackgroundColor(0);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open fragment instance before handling the tap, even when the tap is
                // then ignored.
                if (Constants.FragmentInstance != null && !Constants.FragmentInstance.isFinished)
                    Constants.FragmentInstance.finish();
                position = Pos;
                // On a tablet with a detail showing, tapping the row that is already selected does
                // nothing.
                if (LastID.equalsIgnoreCase(v.getTag().toString()) && isTablet && detail != null)
                    return;
                SubCode = v.getTag().toString();
                int Security = 0;
                Object Obj = GetObjFromID(v.getTag().toString());
                String URL = "";
                // Only FetchNews and EventMoreDetail carry a security level, and only events carry
                // a URL. Any other object keeps Security at 0 and an empty URL.
                if (Obj instanceof FetchNews) {
                    FetchNews obj = (FetchNews) Obj;
                    Security = obj.Security;

                } else if (Obj instanceof EventMoreDetail) {
                    EventMoreDetail obj = (EventMoreDetail) Obj;
                    Security = obj.Security;
                    URL = CommonFunctions.HasValue(obj.URL) ? obj.URL : "";
                }
                // The && binds tighter than ||. The tap goes on when the item is open (level 1 or
                // below and no [ENID] or I_M_I_S_I_D marker in its URL), or when a user ID exists.
                // Otherwise login starts. Example: an event with Security 2 and no logged-in user
                // goes to login.
                if (Security <= 1 && !URL.contains("[ENID]") && !URL.contains("I_M_I_S_I_D") || CommonFunctions.HasValue(GetUserID()))
                    if (Security > 1 && Security > GetUserSecurity()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getMessage(getContext(), "MemberAlert"));
                        JoinUrl = ((HomeScreen) getContext()).getOrg("USER_JOIN_URL");
                        // The dialog content depends on the join URL. A value containing "http"
                        // gives OK and Cancel buttons, with OK opening the URL. Any other value is
                        // shown as the message text. An empty value gives a fixed members-only
                        // message.
                        if (CommonFunctions.HasValue(JoinUrl) && JoinUrl.contains("http")) {
                            builder.setPositiveButton(getMessage(getContext(), "APP_OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String Url = JoinUrl;
                                    // Both placeholder forms are replaced with the user's ENID
                                    // before the browser opens the URL.
                                    Url = Url.replace("[ENID]", "" + GetUserENID());
                                    Url = Url.replace("U_S_E_R_I_D", "" + GetUserENID());
                                    SendAnalytic("Join", "", "");
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(Url));
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
                            builder.setMessage(getMessage(getContext(), "joinMemberMsg"));
                        } else if (CommonFunctions.HasValue(JoinUrl)) {
                            builder.setMessage(JoinUrl);
                        } else {
                            builder.setMessage(getMessage(getContext(), "memberOnlyResource"));
                            builder.setNeutralButton(getMessage(getContext(), "APP_OK"), null);
                        }
                        builder.show();

                    } else {
                        // Stores the selection before repainting, so getListItem highlights the
                        // new row. Pos is kept so a later Bind scrolls back to it.
                        LastID = v.getTag().toString();
                        lastid = v.getId();
                        ListDetailView.this.Pos = lastid - 500;
                        adapter.notifyDataSetChanged();
                        HomeScreen.LLTabList.setTag(v.getId());
                        if (!(fromModule == 7 || fromModule == 33)) {
                            getHomeInstance().ResetButton();
                        }
                        OnListItemClick(Obj);
                    }
                else
                    startLoginActivityForResult();
            }
        });
    }

    public abstract void OnListItemClick(Object Obj);

    public abstract Object GetObectClicked(Cursor cur);

    public abstract Object GetObjFromID(String ID);

    /**
     * Resets lastid first, so state saved before the next tap stores a negative position. An empty
     * or null cursor clears the adapter and shows the "noRecord" message instead of the list.
     */
    public void Bind(Cursor cur) {
        lastid = -1;
        ChangeFontSize = false;
        twListView = (ListView) getView().findViewById(R.id.twListView);
        txtMessage = (TextView) getView().findViewById(R.id.txtMessage);
        txtMessage.setVisibility(View.GONE);
        if (cur != null && cur.getCount() > 0) {
            adapter = new listAdapterCur(getContext(), cur);
            firstPos = twListView.getFirstVisiblePosition();
            lastPos = twListView.getLastVisiblePosition();
            twListView.setAdapter(adapter);
            // Scrolls to the restored or last tapped position, then clears it so later rebinds
            // start at the top.
            if (Pos >= 0)
                twListView.setSelection(Pos);
            Pos = 0;
        } else {
            twListView.setAdapter(null);
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 5);
            txtMessage.setText(getMessage(getContext(), "noRecord"));
        }
    }



    /**
     * Binds rows through getListItem. The third constructor argument (false) turns off automatic
     * requery.
     */
    class listAdapterCur extends CursorAdapter {


        public listAdapterCur(Context ctx, Cursor items) {
            super(ctx, items, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            getListItem(view, c);
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Both news modules (7 and 33) use the news row layout. Every other module uses the
            // dashboard item layout.
            if (fromModule == 7 || fromModule == 33) {
                return inflater.inflate(R.layout.news_item, null);
            } else {
                return inflater.inflate(R.layout.dashboard_more_item, null);
            }
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);

        }

    }//end of class

}
