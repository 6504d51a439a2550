/*
 * Declares the contract of the feed view: it takes the category fragments to page through and
 * reports page selections and search taps to its registered listeners.
 */
package com.zalvarel.telenor.refactor.screens.fragments.masterfeed;

import com.zalvarel.telenor.refactor.commons.obervables.ObservableView;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryFragment;

import java.util.List;

public interface MasterFeedView extends ObservableView<MasterFeedView.Listener>
{
    interface Listener
    {
        void onPageSelected(int position);

        void onSearchClicked();
    }

    void bindViewPager(List<CategoryFragment> categoryFragments);

}
