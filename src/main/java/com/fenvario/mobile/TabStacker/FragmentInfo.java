package com.fenvario.mobile.TabStacker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * One entry of a tab's back stack.
 */
public class FragmentInfo {
	public Fragment mFragment;
	/**
	 * Animations given when the fragment was pushed; null for none.
	 */
	public AnimationSet mAnimationSet;
	/**
	 * State saved by onSaveTabFragmentInstance when the fragment was covered, until it is
	 * restored.
	 */
	public Bundle mSavedState;
	/**
	 * The view returned by onSaveTabFragmentInstance, if any.
	 */
	public View mSavedView;

	public FragmentInfo(Fragment fragment, AnimationSet animationSet) {
		mFragment = fragment;
		mAnimationSet = animationSet;
	}
}
