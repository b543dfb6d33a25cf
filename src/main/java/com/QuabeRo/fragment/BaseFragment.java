/*
 * Base type for the app's fragments: subclasses must supply init() and release().
 */
package com.QuabeRo.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	String tag = getClass().getSimpleName();

	public abstract void init();

	public abstract void release();
	
}
