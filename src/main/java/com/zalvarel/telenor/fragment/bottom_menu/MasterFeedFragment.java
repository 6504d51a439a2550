/*
 * Hosts a tabbed ViewPager with one CategoryFragment per comma-separated entry in
 * Constants.CATEGORIES_STRING, passing each entry lowercased as its category. The search icon
 * swaps the whole content frame for a SearchFragment on the back stack. While the pager is off its
 * first page, the host WelcomeActivity gets a back listener that returns to the first page. On
 * resume, the first page's feed is refreshed when the pager is on page 0 or 1.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MasterFeedFragment extends Fragment {

    private CustomViewPager viewPager;
    private TabLayout tabs;
    private AppBarLayout appbar;
    private Adapter adapter;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes; the pager and its adapter are rebuilt
        // with the new view, and the adapter takes the pages the child fragment manager restores.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewpager);
        ImageView search = view.findViewById(R.id.search);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });
        setupViewPager(viewPager);
        tabs = view.findViewById(R.id.tabLayout);
        tabs.setupWithViewPager(viewPager);
    }

    private void popFragment() {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The search screen replaces content_frame and is put on the back stack under
                // "search", so Back returns to this feed.
                transaction.addToBackStack("search").replace(R.id.content_frame, new SearchFragment());
                transaction.commit();
            }
        }

    }

    private void setupViewPager(final CustomViewPager viewPager) {


        // The first tab is always titled "My Feed" whatever its entry says; each other title
        // upper-cases the first letter, e.g. "pakistan" becomes "Pakistan".
        String tabs[] = Constants.CATEGORIES_STRING.split(",");
        // The child fragment manager owns the pages, so they live and are restored with this
        // fragment.
        adapter = new Adapter(getChildFragmentManager());

        for (int i = 0; i < tabs.length; i++) {
            Fragment categoryFragment = new CategoryFragment();

            Bundle args = new Bundle();
            args.putString("category", tabs[i].toLowerCase());
            categoryFragment.setArguments(args);

            adapter.addFragment(categoryFragment, i == 0 ? "My Feed" : tabs[i].substring(0, 1).toUpperCase().concat(tabs[i].substring(1, tabs[i].length())));
        }
        // All pages are added before the adapter is set, since getCount reads the list size.
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a swipe; each call off page 0 installs a
                // new back listener, and on page 0 it is cleared so Back falls to the activity.
                // The host activity must be a WelcomeActivity or the cast throws.
                if (position != 0) {
                    if (getActivity()!=null) {
                        ((WelcomeActivity) getActivity()).setOnBackPressedListener(new WelcomeActivity.IOnBackPressed() {
                            @Override
                            public void onBackPressed() {
                                if (viewPager.getCurrentItem() != 0)
                                    viewPager.setCurrentItem(0, true);
                            }
                        });
                    }
                } else {
                    if (getActivity()!=null) {
                        ((WelcomeActivity) getActivity()).setOnBackPressedListener(null);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    public ViewPager getViewPager() {
        return this.viewPager;
    }

    /**
     * Keeps two parallel lists, where one index gives both a page and its tab title; addFragment
     * must run before the adapter is set on the pager.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a configuration change the pager shows the page restored under its tag, not
            // the new one made up front; the list then holds the page that is shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onResume() {
        // Page 0 is refreshed whether the pager shows page 0 or page 1; its onRefresh does nothing
        // until its first page has loaded.
        if(viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
            ((CategoryFragment) adapter.getItem(0)).onRefresh();
        }
        super.onResume();
    }

    /**
     * Moves to tab i only once the view has set the pager; before that the call does nothing.
     */
    public void updateTab(int i){
        if(getViewPager()!=null){
            getViewPager().setCurrentItem(i);
        }
    }
}
