/*
 * Contract for exposing a FrameLayout; InjectionRootController casts the activity to it.
 */
package com.zalvarel.telenor.refactor.fragmenthelper;

import android.widget.FrameLayout;

public interface FragmentWrapper {
	FrameLayout getFragmentFrame();
}
