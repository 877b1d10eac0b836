package com.fenvario.mobile.TabStacker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one back stack of fragments per named tab, all shown in one container. Only the top
 * fragment of the current tab is attached; covered fragments and the stacks of other tabs stay in
 * the fragment manager detached, so their views are rebuilt when they come back. The first
 * fragment of a tab replaces the fragments the container shows outside the stacks.
 * The current tab name is "" until switchToTab is called and again after clearAllTabStack.
 */
public class TabStacker {

	public enum PresentReason {
		/** Pushed by addFragment or replaceFragment. */
		NEW,
		/** The fragment above it was popped. */
		BACK,
		/** Its tab became the current tab again. */
		SWITCHING_TAB
	}

	public enum DismissReason {
		/** Another fragment was pushed on top of it. */
		OVERLAPPED,
		/** It was popped by back. */
		BACK,
		/** replaceFragment put another fragment in its place. */
		REPLACED,
		/** Another tab became the current tab. */
		SWITCHING_TAB,
		/** Its stack was cleared. */
		CLEARING_STACK
	}

	/**
	 * Implemented by fragments that want to hear about their place in the stack.
	 */
	public interface TabStackInterface {
		void onTabFragmentPresented(PresentReason presentReason);

		void onTabFragmentDismissed(DismissReason dismissReason);

		/**
		 * Called when the fragment is covered or its tab left. State put in the bundle is handed
		 * back to onRestoreTabFragmentInstance when it is shown again; the returned view (may be
		 * null) is kept for restoreView.
		 */
		View onSaveTabFragmentInstance(Bundle bundle);

		void onRestoreTabFragmentInstance(Bundle bundle);
	}

	private FragmentManager mFragmentManager;
	private int mContainerId;
	private String mCurrentTab = "";
	public Map<String, ArrayList<FragmentInfo>> mStacks = new HashMap<String, ArrayList<FragmentInfo>>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Posted at the front of the main queue by a push, so the pushed fragment gets its view before
	 * the next layout pass, whose listeners may ask for the top fragment.
	 */
	private Runnable mExecutePending = new Runnable() {
		@Override
		public void run() {
			mFragmentManager.executePendingTransactions();
		}
	};

	public TabStacker(FragmentManager fragmentManager, int containerId) {
		mFragmentManager = fragmentManager;
		mContainerId = containerId;
	}

	public String getCurrentTabName() {
		return mCurrentTab;
	}

	public int getCurrentTabSize() {
		ArrayList<FragmentInfo> stack = mStacks.get(mCurrentTab);
		return stack == null ? 0 : stack.size();
	}

	/**
	 * Returns null when the current tab's stack is empty.
	 */
	public Fragment getCurrentTopFragment() {
		FragmentInfo top = getTop(mCurrentTab);
		return top == null ? null : top.mFragment;
	}

	/**
	 * Makes the tab current: the old tab's top is detached and the new tab's top, if it has one,
	 * attached again. The same name does nothing.
	 */
	public void switchToTab(String tabName) {
		if (tabName == null)
			tabName = "";
		if (tabName.equals(mCurrentTab))
			return;

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		FragmentInfo oldTop = getTop(mCurrentTab);
		if (oldTop != null) {
			dismiss(oldTop, DismissReason.SWITCHING_TAB);
			ft.detach(oldTop.mFragment);
		}

		mCurrentTab = tabName;
		FragmentInfo newTop = getTop(mCurrentTab);
		if (newTop != null) {
			ft.attach(newTop.mFragment);
			ft.runOnCommit(presentRunnable(newTop, PresentReason.SWITCHING_TAB));
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Pushes the fragment on the current tab's stack. A null fragment is ignored. The push runs
	 * before anything else waiting on the main thread.
	 */
	public void addFragment(Fragment fragment, AnimationSet animationSet) {
		if (fragment == null)
			return;

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (animationSet != null)
			ft.setCustomAnimations(animationSet.mEnter, animationSet.mExit);

		FragmentInfo top = getTop(mCurrentTab);
		if (top != null) {
			dismiss(top, DismissReason.OVERLAPPED);
			ft.detach(top.mFragment);
		}
		push(ft, fragment, animationSet);
		ft.commitAllowingStateLoss();
		mHandler.postAtFrontOfQueue(mExecutePending);
	}

	/**
	 * Puts the fragment in place of the current top, so the stack does not grow. With an empty
	 * stack it is the same as addFragment.
	 */
	public void replaceFragment(Fragment fragment, AnimationSet animationSet) {
		if (fragment == null)
			return;

		FragmentInfo top = getTop(mCurrentTab);
		if (top != null && top.mFragment == fragment)
			return;

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (animationSet != null)
			ft.setCustomAnimations(animationSet.mEnter, animationSet.mExit);

		if (top != null) {
			mStacks.get(mCurrentTab).remove(top);
			dismiss(top, DismissReason.REPLACED);
			ft.remove(top.mFragment);
		}
		push(ft, fragment, animationSet);
		ft.commitAllowingStateLoss();
		mHandler.postAtFrontOfQueue(mExecutePending);
	}

	/**
	 * Pops the current tab's top and shows the fragment below it. Returns false, changing nothing,
	 * when the stack holds one fragment or none.
	 */
	public boolean onBackPressed() {
		ArrayList<FragmentInfo> stack = mStacks.get(mCurrentTab);
		if (stack == null || stack.size() <= 1)
			return false;

		FragmentInfo top = stack.remove(stack.size() - 1);
		FragmentInfo previous = stack.get(stack.size() - 1);

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The pop animations of the fragment leaving are used for both sides.
		if (top.mAnimationSet != null)
			ft.setCustomAnimations(top.mAnimationSet.mPopEnter, top.mAnimationSet.mPopExit);

		dismiss(top, DismissReason.BACK);
		ft.remove(top.mFragment);
		ft.attach(previous.mFragment);
		ft.runOnCommit(presentRunnable(previous, PresentReason.BACK));
		ft.commitAllowingStateLoss();
		return true;
	}

	/**
	 * Removes every fragment of the current tab. The tab stays current.
	 */
	public void clearTabStack() {
		ArrayList<FragmentInfo> stack = mStacks.get(mCurrentTab);
		if (stack == null || stack.isEmpty())
			return;

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		clear(ft, stack);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Removes the fragments of every tab and resets the current tab name to "".
	 */
	public void clearAllTabStack() {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (ArrayList<FragmentInfo> stack : mStacks.values())
			clear(ft, stack);
		mStacks.clear();
		mCurrentTab = "";
		ft.commitAllowingStateLoss();
	}

	/**
	 * For a fragment whose view is being rebuilt: the view it returned from
	 * onSaveTabFragmentInstance, if any, replaces the children of the given container view.
	 */
	public void restoreView(Fragment fragment, View view) {
		FragmentInfo info = findInfo(fragment);
		if (info == null || info.mSavedView == null)
			return;

		View saved = info.mSavedView;
		info.mSavedView = null;
		if (view instanceof ViewGroup && saved != view) {
			if (saved.getParent() instanceof ViewGroup)
				((ViewGroup) saved.getParent()).removeView(saved);
			((ViewGroup) view).removeAllViews();
			((ViewGroup) view).addView(saved);
		}
	}

	private void push(FragmentTransaction ft, Fragment fragment, AnimationSet animationSet) {
		if (fragment.isDetached())
			ft.attach(fragment);
		else if (getTop(mCurrentTab) == null)
			ft.replace(mContainerId, fragment);
		else if (!fragment.isAdded())
			ft.add(mContainerId, fragment);

		ArrayList<FragmentInfo> stack = mStacks.get(mCurrentTab);
		if (stack == null) {
			stack = new ArrayList<FragmentInfo>();
			mStacks.put(mCurrentTab, stack);
		}
		FragmentInfo info = new FragmentInfo(fragment, animationSet);
		stack.add(info);
		ft.runOnCommit(presentRunnable(info, PresentReason.NEW));
	}

	/**
	 * Dismisses and removes the stack's fragments, top first, and empties the stack.
	 */
	private void clear(FragmentTransaction ft, ArrayList<FragmentInfo> stack) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			FragmentInfo info = stack.get(i);
			dismiss(info, DismissReason.CLEARING_STACK);
			ft.remove(info.mFragment);
		}
		stack.clear();
	}

	private FragmentInfo getTop(String tabName) {
		ArrayList<FragmentInfo> stack = mStacks.get(tabName);
		if (stack == null || stack.isEmpty())
			return null;
		return stack.get(stack.size() - 1);
	}

	private FragmentInfo findInfo(Fragment fragment) {
		for (ArrayList<FragmentInfo> stack : mStacks.values())
			for (FragmentInfo info : stack)
				if (info.mFragment == fragment)
					return info;
		return null;
	}

	/**
	 * A fragment that stays in a stack (covered or its tab left) saves its state first.
	 */
	private void dismiss(FragmentInfo info, DismissReason reason) {
		if (!(info.mFragment instanceof TabStackInterface))
			return;

		TabStackInterface tsi = (TabStackInterface) info.mFragment;
		if (reason == DismissReason.OVERLAPPED || reason == DismissReason.SWITCHING_TAB) {
			Bundle state = new Bundle();
			info.mSavedView = tsi.onSaveTabFragmentInstance(state);
			info.mSavedState = state;
		}
		tsi.onTabFragmentDismissed(reason);
	}

	/**
	 * Runs once the transaction showing the fragment has been executed, so its view exists.
	 */
	private Runnable presentRunnable(final FragmentInfo info, final PresentReason reason) {
		return new Runnable() {
			@Override
			public void run() {
				if (!(info.mFragment instanceof TabStackInterface))
					return;

				TabStackInterface tsi = (TabStackInterface) info.mFragment;
				if (info.mSavedState != null) {
					Bundle state = info.mSavedState;
					info.mSavedState = null;
					tsi.onRestoreTabFragmentInstance(state);
				}
				tsi.onTabFragmentPresented(reason);
			}
		};
	}
}
