/*
 * Contract for a fragment to report a parent fragment, which may be null.
 */
package com.zalvarel.telenor.refactor.fragmenthelper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public interface HierarchicalFragment {
	@Nullable
	public Fragment getHierarchicalParentFragment();
}
