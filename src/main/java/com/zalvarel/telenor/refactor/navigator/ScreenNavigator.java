/*
 * Moves between screens by asking FragmentFrameHelper to swap in a new fragment instance built
 * from a Bundle, or by starting VideoLandingScreenActivity. Search and payment go through
 * replaceFragment, while the other fragment targets use replaceFragmentDontAddToBackstack. Two
 * methods cast the helper's activity to WelcomeActivity and work only inside that host. No state
 * is kept beyond the helper, so a navigator can be rebuilt at any time.
 */
package com.zalvarel.telenor.refactor.navigator;

import android.content.Intent;
import android.os.Bundle;

import com.zalvarel.telenor.fragment.bottom_menu.FollowFragment;
import com.zalvarel.telenor.fragment.bottom_menu.PaymentOptionFragment;
import com.zalvarel.telenor.fragment.bottom_menu.SettingsFragment;
import com.zalvarel.telenor.models.TabsModel;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.fragmenthelper.FragmentFrameHelper;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.telenor.refactor.screens.fragments.channels.ChannelsFragment;
import com.zalvarel.telenor.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.telenor.refactor.screens.fragments.search.SearchFragment;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.utility.Constants;

import java.io.Serializable;
import java.util.List;

public class ScreenNavigator {

    private FragmentFrameHelper mFragmentFrameHelper;

    public ScreenNavigator(FragmentFrameHelper fragmentFrameHelper) {
        mFragmentFrameHelper = fragmentFrameHelper;
    }

    public void toSearchFragment(Bundle arguments) {
        // Unlike most targets here, search uses plain replaceFragment rather than the
        // DontAddToBackstack variant.
        mFragmentFrameHelper.replaceFragment(SearchFragment.newInstance(arguments));
    }

    public void toMasterFeedFragment(Bundle arguments) {
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(MasterFeedFragment
                .newInstance(arguments));
    }

    /**
     * The premium category's feed; the category screen needs its tab.
     */
    public void toGoonjPlus(Bundle arguments) {
        // A null Bundle is replaced by an empty one so the tab can still be stored. A Bundle the
        // caller passes in is changed in place.
        Bundle bundle = arguments != null ? arguments : new Bundle();
        // The TabsModel is built from "Premium", null and Constants.GOONJ_PLUS_CATEGORY and stored
        // as a Serializable under CategoryFragment.ARGS_TAB.
        bundle.putSerializable(CategoryFragment.ARGS_TAB, new TabsModel("Premium", null, Constants.GOONJ_PLUS_CATEGORY));
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(CategoryFragment.newInstance(bundle));
    }

    public void toChannelsFragment(Bundle arguments) {
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(ChannelsFragment
                .newInstance(arguments));
    }

    /**
     * No fragment is replaced here: the Bundle is handed to the host WelcomeActivity's changeMenu
     * with index 2. Any other host activity makes the cast throw.
     */
    public void toSpecificChannel(Bundle bundle) {
        ((WelcomeActivity) mFragmentFrameHelper.getActivity()).changeMenu(2, bundle);
    }

    public void toFollowFragment(Bundle arguments) {
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(FollowFragment
                .newInstance(arguments));
    }

    public void toSettingsFragment(Bundle arguments) {
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(SettingsFragment
                .newInstance(arguments));
    }

    public void toPaymentScreen(Bundle arguments) {
        // Payment goes through replaceFragment, like search, rather than the DontAddToBackstack
        // path.
        mFragmentFrameHelper.replaceFragment(PaymentOptionFragment
                .newInstance(arguments));
    }

    public void toVideoDetailsScreen(Video video,List<Video> list) {
        // The whole launch is wrapped, so any exception is printed and the user stays on the
        // current screen. This includes a NullPointerException from a null video or a
        // ClassCastException when the list is not Serializable.
        try {
            Intent intent = new Intent(mFragmentFrameHelper.getActivity(), VideoLandingScreenActivity.class);
            // The extras use the keys videoObject, feed_list and feed, which the receiving
            // activity has to read back under the same names.
            intent.putExtra("videoObject",video);
            // The list must be a Serializable implementation such as ArrayList. Otherwise this
            // cast throws and the catch below handles it.
            intent.putExtra("feed_list",(Serializable) list);
            intent.putExtra("feed",video.getCategory());
            mFragmentFrameHelper.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the News tab on the page at tabIndex, with News highlighted in the bottom menu.
     */
    public void toTabChange(int tabIndex) {
        // The index rides to MasterFeedFragment as an argument; toTabChange(3), for example,
        // yields a Bundle holding tabIndex=3.
        Bundle arguments = new Bundle();
        arguments.putInt("tabIndex",tabIndex);
        ((WelcomeActivity) mFragmentFrameHelper.getActivity()).enableMenuIndex(0);
        MasterFeedFragment fragment = MasterFeedFragment.newInstance(arguments);
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(fragment);
    }
}
