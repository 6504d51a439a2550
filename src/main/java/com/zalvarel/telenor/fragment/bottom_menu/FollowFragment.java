/*
 * Shows three pages under tabs, in the order of TITLES, inside a ViewPager whose adapter makes one
 * child fragment per position. onCreateView only inflates the layout. onViewCreated then finds the
 * pager and tabs in it, sets the adapter on the child fragment manager and links the tabs to the
 * pager, which takes the tab labels from getPageTitle.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvarel.telenor.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The Follow tab: the anchors, programs and topics to follow, one page each under tabs. The pages
 * are child fragments, so they reach the activity through getParentFragment().
 */
public class FollowFragment extends Fragment {

    /**
     * The order sets the positions: getCount returns this length and getItem maps 1 and 2 to
     * programs and topics, so adding or reordering a title needs a matching case.
     */
    private static final String[] TITLES = {"Anchors", "Programs", "Topics"};

    public static FollowFragment newInstance(Bundle arguments) {
        FollowFragment fragment = new FollowFragment();
        if (arguments != null)
            fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager pager = view.findViewById(R.id.followPager);
        TabLayout tabs = view.findViewById(R.id.followTabs);
        // The child fragment manager ties the pages to this fragment rather than to the activity.
        pager.setAdapter(new FollowPagerAdapter(getChildFragmentManager()));
        tabs.setupWithViewPager(pager);
    }

    private static class FollowPagerAdapter extends FragmentPagerAdapter {

        FollowPagerAdapter(FragmentManager fm) {
            // Only the visible page is moved up to resumed; the other pages stay at most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new ProgramsFollowFragment();
                case 2:
                    return new TopicsFollowFragment();
                // Position 0, and any position other than 1 or 2, gives the anchors page.
                default:
                    return new AnchorsFollowFragment();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
