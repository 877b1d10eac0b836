package com.fenvario.mobile.TabStacker;

/**
 * The four animation resources of a push: enter and exit are used when the fragment is pushed,
 * popEnter and popExit when it is popped again by back.
 */
public class AnimationSet {
	public final int mEnter;
	public final int mExit;
	public final int mPopEnter;
	public final int mPopExit;

	public AnimationSet(int enter, int exit, int popEnter, int popExit) {
		mEnter = enter;
		mExit = exit;
		mPopEnter = popEnter;
		mPopExit = popExit;
	}
}
