/*
 * Starts the app through AppTest.startApp, then prints the titles of HomeScreen's menu items and
 * every non-empty text of its visible views, and checks that the menu holds a "News Feed" entry.
 * AppTest.texts reuses visibleTexts.
 */
package com.fenvario.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvario.mobile.utility.Item;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as the README's start command runs it: prints what HomeScreen shows.
 */
public class AppStartTest extends AppTest {

	/**
	 * Walks the view tree depth first, in child order.
	 */
	static void visibleTexts(View v, List<String> out) {
		// A view that is not VISIBLE is skipped with its whole subtree, so a hidden parent hides
		// its children's texts too.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				visibleTexts(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void startReachesHomeScreenWithTheServedMenu() throws Exception {
		HomeScreen screen = startApp();
		List<String> menu = new ArrayList<String>();
		for (Item item : screen.Menu)
			menu.add(item.mTitle);
		List<String> texts = new ArrayList<String>();
		// Starting at the decor view covers the whole window.
		visibleTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("HomeScreen menu: " + menu);
		System.out.println("HomeScreen shows: " + texts);
		assertFalse(menu.isEmpty());
		// "News Feed" is the NEWS entry of the stand-in's GetMainMenu (stubs/server/association.xml)
		assertTrue(menu.toString(), menu.contains("News Feed"));
	}
}
