/*
 * Shows the items of one RSS feed and, when one is tapped, that item's detail inside the same
 * view. onCreateView downloads the feed URL as a string. The responce callback parses it with a
 * SAX parser and SocialRSSParser, then binds RSSAdapter, which shows at most RSS_COUNT items with
 * a formatted date and plain-text description. Tapping an item fills LLRssDetail through addDetail
 * and hides the list; performBack shows the list again, and returns false when the list is already
 * showing so the caller handles back.
 */
package com.fenvario.mobile.Social;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.RSSItem;
import com.fenvario.mobile.bean.SocialDetail;
import com.fenvario.mobile.parser.SocialRSSParser;
import com.fenvario.mobile.utility.ApplicationWebViewClient;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SocialItemDetailActivity extends MainFragment {

    /**
     * Kept from onCreateView for RSSAdapter, which inflates its rows with it.
     */
    private LayoutInflater inflater;
    /**
     * Null until the download callback runs; RSSAdapter is only attached after it is set.
     */
    private List<RSSItem> list;
    private View viewMain;
    private SocialDetail socialItem;

    /**
     * Stores the item in the arguments and returns this same instance, so it must be called on a
     * fresh fragment; onCreateView reads the item back.
     */
    public SocialItemDetailActivity newInstance(SocialDetail item) {
        Bundle extras = new Bundle();
        extras.putSerializable("socialItem", item);
        setArguments(extras);
        return this;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only tablets take their header from the "SOCIAL" label here.
        if(isTablet) {
            Header = getHeader("SOCIAL");
            setHeader(Header);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Social RSS List");
        viewMain = inflater.inflate(R.layout.social_detail, null);
        viewMain.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        socialItem = (SocialDetail) getArguments().getSerializable("socialItem");

        SubCode = getSubCodeValue(socialItem,
                socialItem.MEDIA_ID);


        if (socialItem != null) {
            // GET request whose body comes back as a string in Response for the responce callback.
            new WSResponce(socialItem.MEDIA_URL, "", null, null, responce,
                    WSResponce.METHOD_GET, getContext())
                    .SetNeedStringResponce(true).Start();
        }

        ChangeFontSize = false;
        return viewMain;
    }

    RunnableResponce responce = new RunnableResponce() {

        @Override
        public void run() {
            // Starts from an empty list, so an empty or failed download still gives the adapter
            // zero rows instead of null.
            list = new ArrayList<RSSItem>();
            if (CommonFunctions.HasValue(Response)) {
                try {
                    SocialRSSParser myRSSHandler = new SocialRSSParser();
                    SAXParserFactory mySAXParserFactory = SAXParserFactory
                            .newInstance();
                    mySAXParserFactory.setNamespaceAware(true);
                    // The feed comes from a remote source; do not resolve external entities
                    mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
                    XMLReader myXMLReader = mySAXParser.getXMLReader();
                    myXMLReader.setContentHandler(myRSSHandler);
                    myXMLReader.parse(new InputSource(new StringReader(Response)));
                    list = myRSSHandler.getList();

                } catch (Exception e) {
                    // A parse error leaves list as the empty list set above, so the adapter shows
                    // no rows.
                    e.printStackTrace();
                }
            }

            ListView LLlist = (ListView) viewMain.findViewById(R.id.LLlist);
            // A colour value of zero is fully transparent, which hides the dividers.
            LLlist.setDivider(new ColorDrawable(0000));
            LLlist.setAdapter(new RSSAdapter());
        }
    };

    class RSSAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Shows the smaller of the feed's configured count and the parsed items, e.g.
            // RSS_COUNT "5" with 20 items gives 5, while "10" with 3 items gives 3.
            return Math.min(Integer.parseInt(socialItem.RSS_COUNT), list.size());
        }

        @Override
        public RSSItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the adapter does not declare stable ids, so the list does
            // not rely on them.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call; convertView is not reused.
            View view = inflater.inflate(R.layout.social_item, null);

            RSSItem item = getItem(position);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);

            txtTitle.setText(item.title);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    (isTablet ? Constants.TabletFontSize
                            : Constants.FontSize) + 4);
            TextView txtDisc = (TextView) view.findViewById(R.id.txtDisc);
            txtDisc.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    isTablet ? Constants.TabletFontSize : Constants.FontSize
            );
            // The input pattern expects a literal Z after the time. If pubDate does not parse,
            // disc keeps the raw pubDate with no ": " separator; an empty pubDate leaves only the
            // description.
            String disc =CommonFunctions.HasValue(item.pubDate)?item.pubDate:"";
            DateFormat dateFormat = new SimpleDateFormat(
                    "EEE, dd MMM yyyy HH:mm:ss 'Z'", Locale.US);
            DateFormat outputFormat = new SimpleDateFormat(
                    "MM/dd/yyyy hh:mm a", Locale.US);
            try {
                disc = outputFormat.format(dateFormat.parse(disc))+": ";
            } catch (ParseException e) {
            }

            if (item.description != null) {
                // Jsoup text() strips the HTML tags, so the row shows plain text only.
                disc+=Jsoup.parse(item.description).text();
            }
            txtDisc.setText(disc);
            view.setTag(item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackView("Social RSS Details");
                    // Hiding LLlist is the signal performBack checks to know that a detail is
                    // showing; the top bar switches to a back button at the same time.
                    getActivity().findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.imgMenu).setVisibility(View.INVISIBLE);
                    getActivity().findViewById(R.id.imgCancel).setVisibility(View.GONE);
                    addDetail((RSSItem) v.getTag());
                    viewMain.findViewById(R.id.LLlist)
                            .setVisibility(View.GONE);
                }
            });
            return view;
        }

    }

    void addDetail(RSSItem item) {
        LinearLayout LLRssDetail = (LinearLayout) viewMain
                .findViewById(R.id.LLRssDetail);
        // Clears the previous detail, so only one item is shown at a time.
        LLRssDetail.removeAllViews();
        View v = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.rss_detail, null);
        LinearLayout llMoreInfo = (LinearLayout) v
                .findViewById(R.id.llMoreInfo);
        TextView txtTitleDetail = (TextView) v.findViewById(R.id.txtTitleDetail);
        TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
        WebView txtDescription = (WebView) v
                .findViewById(R.id.txtDescription);



        // The detail body renders in a WebView with JavaScript on and a minimum font size of 22.
        txtDescription.getSettings().setMinimumFontSize(22);
        txtDescription.getSettings().setJavaScriptEnabled(true);
        txtDescription.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false));
        TextView txtMoreDetail = (TextView) v.findViewById(R.id.txtMoreDetail);

        txtTitleDetail.setText(item.title);
        txtTitleDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP,(isTablet ? Constants.TabletFontSize
                : Constants.FontSize) + 2 );

        String val = "";
        DateFormat dateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss 'Z'", Locale.US);
        DateFormat outputFormat = new SimpleDateFormat(
                "MM/dd/yyyy hh:mm a", Locale.US);
        try {
            // If pubDate does not parse, val stays empty and no date is shown.
            val = outputFormat.format(dateFormat.parse(item.pubDate));
        } catch (ParseException e) {
        }
        txtDate.setText(val);
        // The item HTML is cleaned with Jsoup's relaxed whitelist before loading; a null
        // description is passed on as null.
        String description = item.description != null
                ? Jsoup.clean(item.description, Whitelist.relaxed()) : null;
        // There is no base URL, and about:blank is the history URL.
        txtDescription.loadDataWithBaseURL(null, description,
                "text/html", "utf-8", "about:blank");


        txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet ? Constants.TabletFontSize : Constants.FontSize);
        txtMoreDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet ? Constants.TabletFontSize : Constants.FontSize);

        txtMoreDetail.setText(getMessage(getContext(),
                "APP_MoreDetails_dots"));
        // The item link is kept on the row, so a tap opens that link in the web view.
        llMoreInfo.setTag(item.link);
        llMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURLInWebView(v.getTag().toString());
            }
        });
        LLRssDetail.addView(v);
    }

    @Override
    public boolean performBack() {
        // A hidden list means a detail is showing: the list is shown again, tablets get their
        // cancel button back, and true tells the caller that back was handled.
        if ((viewMain.findViewById(R.id.LLlist).getVisibility() != View.VISIBLE)) {
            viewMain.findViewById(R.id.LLlist).setVisibility(View.VISIBLE);
            if(isTablet && getContext()!=null) {
                getActivity().findViewById(R.id.llBackButton).setVisibility(View.GONE);
                TextView imgCancel = (TextView)getContext().findViewById(R.id.imgCancel);
                imgCancel.setText(getMessage(getContext(),
                        "APP_Cancel"));
                imgCancel.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            // The list is already showing, so the caller handles back.
            return false;
        }
    }

    @Override
    public void performOncreate() {
    }
}
