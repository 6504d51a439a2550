/*
 * Implements the feed view by inflating fragment_feed and looking up its pager, tab strip and
 * search icon. bindViewPager builds an adapter over the supplied CategoryFragments with the child
 * fragment manager, links the tabs to the pager and subscribes this object to page changes and
 * search clicks. Those events are then passed on to every listener registered through the
 * observable base class. The inner adapter titles each tab from the TabsModel stored in its
 * fragment's arguments.
 */
package com.zalvarel.telenor.refactor.screens.fragments.masterfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.models.TabsModel;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class MasterFeedViewImpl extends BaseObservableView<MasterFeedView.Listener> implements MasterFeedView,
        ViewPager.OnPageChangeListener,
        View.OnClickListener
{
    private ViewPager mViewPager;

    private TabLayout mTabsLayout;

    private ImageView mSearch;

    private FragmentManager mChildFragmentManager;

    public MasterFeedViewImpl(LayoutInflater inflater, ViewGroup container,
                              FragmentManager childFragmentManager)
    {
        mChildFragmentManager = childFragmentManager;
        this.setRootView(inflater.inflate(R.layout.fragment_feed, container, false));
        mViewPager = findViewById(R.id.viewpager);
        mTabsLayout = findViewById(R.id.tabLayout);
        mSearch = findViewById(R.id.search);
    }

    private ViewPager getViewPager()
    {
        return mViewPager;
    }

    public void bindViewPager(List<CategoryFragment> categoryFragments)
    {

        // Called before setAdapter; setupWithViewPager makes the TabLayout listen for adapter
        // changes on the pager, so the tabs are filled in once the adapter is set below.
        mTabsLayout.setupWithViewPager(getViewPager());
        PagerAdapter pagerAdapter = new PagerAdapter(mChildFragmentManager, categoryFragments);
        mViewPager.setAdapter(pagerAdapter);
        // Page selections now arrive at onPageSelected below, which relays the position to the
        // listeners.
        mViewPager.addOnPageChangeListener(this);

        mSearch.setOnClickListener(this);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position)
    {
        for (MasterFeedView.Listener listener : getListeners())
        {
            listener.onPageSelected(position);
        }
    }

    @Override public void onPageScrollStateChanged(int state) {}

    @Override public void onClick(View view)
    {
        // Only the search icon is given this click handler; a click from any other view is
        // ignored.
        if (view == mSearch)
        {
            for (MasterFeedView.Listener listener : getListeners())
            {
                listener.onSearchClicked();
            }
        }
    }

    public void changeTabForcefully(int tabIndex) {
        // ViewPager clamps an out-of-range index instead of rejecting it: with 5 tabs, index 7
        // selects tab 4 and index -1 selects tab 0.
        getViewPager().setCurrentItem(tabIndex);
    }

    /**
     * Pages are the prebuilt fragments in list order, and the page count is the size of the list.
     */
    class PagerAdapter extends FragmentPagerAdapter
    {
        private List<CategoryFragment> categoryFragments;

        PagerAdapter(FragmentManager fm, List<CategoryFragment> categoryFragments)
        {
            super(fm);
            this.categoryFragments = categoryFragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            return categoryFragments.get(position);
        }

        @Override
        public int getCount()
        {
            return categoryFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            CategoryFragment fragment = categoryFragments.get(position);
            Bundle bundle = fragment.getArguments();
            // A fragment with no arguments or no "tab" entry gets an empty title instead of a
            // failure.
            if (bundle != null && bundle.containsKey("tab"))
            {
                TabsModel tab = (TabsModel) bundle.getSerializable("tab");
                return tab.getTabName();
            }
            else
            {
                return "";
            }
        }
    }
}
