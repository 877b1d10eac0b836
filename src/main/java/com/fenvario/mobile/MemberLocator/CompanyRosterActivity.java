package com.fenvario.mobile.MemberLocator;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.AttendeesAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Connect.MessageDetail;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.AttendeeSectionModel;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.CompanyRosterParser;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.HidingScrollListener;
import com.fenvario.mobile.utility.IndexFastScrollRecyclerView;
import com.fenvario.mobile.utility.SearchListner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The members of one company, opened from a company profile. The members are fetched into
 * CompanyRosterParser (tblRosters) and listed from there in alphabetical sections; a member
 * opens as a COMPANY_ROSTER profile, which reads the same table.
 */
public class CompanyRosterActivity extends BaseConnectDetailFragment {
	private String companyId;
	private String module;
	private AttendeesAdapter attendeesAdapter;
	private IndexFastScrollRecyclerView recyclerView;
	private TextView txtMessage;

	/**
	 * Sets the arguments on this instance and returns it, so call it on a new fragment. module is
	 * the module of the profile the roster was opened from.
	 */
	public CompanyRosterActivity newInstance(String companyId, String module) {
		Bundle bundle = new Bundle();
		bundle.putString("COMPANY_ID", companyId);
		bundle.putString("module", module);
		setArguments(bundle);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.company_roster_activity, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		ChangeFontSize = false;
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);

		companyId = getArguments().getString("COMPANY_ID");
		module = getArguments().getString("module");
		SubCode = getValueIfNotNull(companyId);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The base registers this roster as the connect list, so connect syncs rebind it.
		super.onViewCreated(view, savedInstanceState);
		txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		setUpRecyclerView(view);

		// tblRosters holds one company at a time, so the list is bound only once this
		// company's members have replaced the stored rows.
		ExecuteEvent(true, "");
	}

	private void setUpRecyclerView(View view) {
		recyclerView = (IndexFastScrollRecyclerView) view.findViewById(R.id.sectioned_recycler_view);
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		recyclerView.setIndexTextSize(12);
		recyclerView.setIndexBarColor("#00ffffff");
		recyclerView.setIndexBarCornerRadius(0);
		recyclerView.setIndexBarTransparentValue((float) 0.4);
		recyclerView.setIndexbarMargin(0);
		recyclerView.setIndexbarWidth(40.0F);
		recyclerView.setPreviewPadding(0);
		recyclerView.setIndexBarTextColor(brandcolor);
		recyclerView.setPreviewTextSize(60);
		recyclerView.setPreviewColor("#33334c");
		recyclerView.setPreviewTextColor("#FFFFFF");
		recyclerView.setPreviewTransparentValue((float) 0.6);
		recyclerView.setIndexBarVisibility(true);
		recyclerView.setIndexbarHighLateTextColor("#33334c");
		recyclerView.setIndexBarHighLateTextVisibility(true);

		recyclerView.addOnScrollListener(new HidingScrollListener() {
			@Override
			public void onHide() {
			}

			@Override
			public void onShow() {
			}
		});
	}

	/**
	 * Runs after a full roster load has been stored.
	 */
	private RunnableResponce startDrawing = new RunnableResponce() {
		@Override
		public void run() {
			Response = "";
			RebindData();
		}
	};

	/**
	 * Fetches the company's members (GetMembers filtered on CO_ID) into tblRosters. Without a
	 * memberId the whole roster replaces the stored rows and the list is rebound; with one only
	 * that member is fetched again (after a connect request), followed by a connect sync that
	 * rebinds this roster.
	 */
	public void ExecuteEvent(boolean showLoading, String memberId) {
		CompanyRosterParser crp = new CompanyRosterParser(getContext());
		String search = "CO_ID=" + companyId;
		if (CommonFunctions.HasValue(memberId))
			search = search + ",ID=" + memberId;
		else
			crp.DeleteAllBeforeInsert = true;

		WSResponce ws = new WSResponce(getContext());
		WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "",
				CommonFunctions.HasValue(memberId) ? connectWS : startDrawing, WSResponce.METHOD_POST);
		String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMembers, this), search, "");
		req.AddParameters("request body", requestBody);
		req.SetUploadJsonResponce(true);
		req.SetdatabaseObj(crp);
		ws.AddRequest(req);
		if (showLoading)
			ws.Start();
		else
			ws.StartInBackGround();
	}

	/**
	 * Rebuilds the list from tblRosters, filtered by Search, in one section per upper-cased first
	 * letter of the last name.
	 */
	public void RebindData() {
		if (recyclerView == null)
			return;

		CompanyRosterParser crp = new CompanyRosterParser(getContext());
		Cursor c = crp.FetchAll(CommonFunctions.convertStringToLowerCase(Search));

		ArrayList<AttendeeSectionModel> sections = new ArrayList<AttendeeSectionModel>();
		HashMap<String, ArrayList<UserInfo>> map = new HashMap<String, ArrayList<UserInfo>>();
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				String sortColumn = MainDB.getString(c, "sortcolumn");
				if (CommonFunctions.HasValue(sortColumn)) {
					String group = CommonFunctions.convertStringToUpperCase(sortColumn.trim().substring(0, 1));
					ArrayList<UserInfo> items = map.get(group);
					if (items == null) {
						items = new ArrayList<UserInfo>();
						map.put(group, items);
					}
					items.add(MainDB.UserCursorToObj(c));
				}
			} while (c.moveToNext());
		}
		crp.cursorDeactivate(c);
		crp.close();

		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		for (String key : keys)
			sections.add(new AttendeeSectionModel(key, map.get(key)));

		if (attendeesAdapter == null) {
			attendeesAdapter = new AttendeesAdapter(getContext(), sections, brandcolor, new SearchListner() {
				@Override
				public void onSearch(String search, boolean hide) {
					executeSearch(search);
				}
			}, new AttendeesAdapter.ItemClickListener() {
				@Override
				public void showDetail(String ID, String Header, boolean isCompany, UserInfo userInfo) {
					addview(ID, Header, isCompany);
				}

				@Override
				public void sendConnectReq(String ID) {
					sendConnectRequest(ID);
				}

				@Override
				public void showMessageDetailView(String ID, String header) {
					ShowDetailView(CommonFunctions.HasValue(ID) ? new MessageDetail().newInstance(ID) : null, header);
				}
			}, isOptOut(), false, EVENT_CONNECT_MODULE.equalsIgnoreCase(module));
			recyclerView.setAdapter(attendeesAdapter);
		} else {
			attendeesAdapter.updateOptOut(isOptOut());
			attendeesAdapter.updateData(sections);
			attendeesAdapter.notifyDataSetChanged();
		}

		// "APP_No_Result" for an empty search, "noRecord" for an empty roster.
		if (sections.size() > 0)
			recyclerView.SetNoItemMessage("", txtMessage);
		else
			recyclerView.SetNoItemMessage(getMessage(getContext(),
					CommonFunctions.HasValue(Search) ? "APP_No_Result" : "noRecord"), txtMessage);
	}

	/**
	 * A repeated search, ignoring case, is skipped.
	 */
	public void executeSearch(String search) {
		if (!Search.equalsIgnoreCase(search)) {
			Search = search;
			attendeesAdapter.setSearchText(Search);
			RebindData();
		}
	}

	/**
	 * A sent connect request is shown at once from the updated request table.
	 */
	@Override
	public void refreshPage() {
		RebindData();
	}

	private void addview(String ID, String Header, boolean isCompany) {
		hideSearchHeader();
		ShowDetailView(CommonFunctions.HasValue(ID)
				? new NewMemberProfile().newInstance(ID, isCompany, COMPANY_ROSTER_MODULE) : null, Header);
	}
}
