package com.fenvario.mobile.GameZone;

import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.GameDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

/**
 * Home of the game GameList selected (GAME_ID): the game's picture and description, and one tile
 * each for the rules, the leaderboard, the user's board, the quiz and the QR scan. A tile opens
 * its screen as this home's nested detail.
 */
public class GameZoneHome extends MainFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Ads stay off inside the game.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		trackView("Game Home - " + GetGameID());
		View v = inflater.inflate(R.layout.game_zone_home, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// made again when the detail above it has left
		detail = null;
		// This screen sets its own font sizes.
		ChangeFontSize = false;
		int fontSize = isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize;

		ImageView imgGame = (ImageView) view.findViewById(R.id.imgGame);
		TextView txtGameTitle = (TextView) view.findViewById(R.id.txtGameTitle);
		TextView txtGameDesc = (TextView) view.findViewById(R.id.txtGameDesc);
		txtGameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 4);
		txtGameDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

		GameDB gdb = new GameDB(getContext());
		Cursor c = gdb.GetGame(GetGameID());
		String title = MainDB.getString(c, "TITLE");
		if (!CommonFunctions.HasValue(title))
			title = MainDB.getString(c, "GAME_NAME");
		String image = MainDB.getString(c, "IMAGE_PATH");
		setTextOrHide(txtGameTitle, title);
		setTextOrHide(txtGameDesc, MainDB.getString(c, "DESCRIPTION"));
		gdb.cursorDeactivate(c);
		gdb.close();

		if (CommonFunctions.HasValue(image)) {
			imgGame.setVisibility(View.VISIBLE);
			imageLoader.displayImage(image, imgGame, options);
		} else
			imgGame.setVisibility(View.GONE);

		setTile(view, R.id.txtRules, "APP_Rules", fontSize);
		setTile(view, R.id.txtLeaderboard, "APP_Leaderboard", fontSize);
		setTile(view, R.id.txtMyBoard, "APP_Myboard", fontSize);
		setTile(view, R.id.txtQuiz, "APP_Quiz", fontSize);
		setTile(view, R.id.txtScanQR, "APP_ScanQRCode", fontSize);
	}

	private void setTextOrHide(TextView textView, String text) {
		textView.setText(text);
		textView.setVisibility(CommonFunctions.HasValue(text) ? View.VISIBLE : View.GONE);
	}

	private void setTile(View view, int id, String messageCode, int fontSize) {
		TextView tile = (TextView) view.findViewById(id);
		tile.setText(getMessage(getContext(), messageCode));
		tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		tile.setBackgroundColor(brandcolor);
		tile.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtRules:
				openDetail(new Rules(), "APP_Rules");
				break;
			case R.id.txtLeaderboard:
				openDetail(new LeaderBoard(), "APP_Leaderboard");
				break;
			case R.id.txtMyBoard:
				openDetail(new MyBoard(), "APP_Myboard");
				break;
			case R.id.txtQuiz:
				openDetail(new QuizHome(), "APP_Quiz");
				break;
			case R.id.txtScanQR:
				openDetail(new QrCode(), "APP_ScanQRCode");
				break;
			default:
				break;
		}
	}

	/**
	 * The screen becomes this home's detail. In a tab stack it is pushed on the stack; without one
	 * (under GameList) it goes on the back stack above this home.
	 */
	private void openDetail(MainFragment f, String messageCode) {
		ShowDetailView(f, getMessage(getContext(), messageCode), true);
	}

	/**
	 * Back leaves the nested detail before the home itself. Outside a tab stack (the game opened
	 * from the menu) the home is the module's first screen, so back is not taken there; in a tab
	 * stack it pops the home.
	 */
	@Override
	public boolean performBack() {
		if (BackFromDetail())
			return true;
		if (getHomeInstance().mTabStacker.getCurrentTabSize() == 0)
			return false;
		return super.performBack();
	}

	/**
	 * The nested detail goes back itself (a quiz in progress first asks whether to quit) and
	 * returns whether it took the press; false when none is open or it has nothing to leave, and
	 * GameList then opens this home afresh.
	 */
	public boolean BackFromDetail() {
		return detail != null && detail.performBack();
	}

	/**
	 * In a tab stack the nested detail pops itself, so coming back to this home only forgets it.
	 */
	@Override
	public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
		super.onTabFragmentPresented(presentReason);
		if (presentReason == TabStacker.PresentReason.BACK) {
			detail = null;
			setHeader(Header);
		}
	}

	/**
	 * The back button shows unless the game is the app's own module, where the home is the first
	 * screen.
	 */
	@Override
	public void ShowButtons() {
		if (BaseActivity.CurrentModule != 26)
			ShowBackButtonInBoth();
		super.ShowButtons();
	}

	@Override
	public void performOncreate() {
	}
}
