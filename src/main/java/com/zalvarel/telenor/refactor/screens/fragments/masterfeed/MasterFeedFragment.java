/*
 * Builds a tabbed category feed. onCreateView takes the view and the screen navigator from the
 * composition root, so init and the listener callbacks rely on that having run first. Once the
 * view exists, init parses a fixed categories JSON string into tab models and wraps each one in a
 * CategoryFragment whose arguments hold the model under "tab". It then hands that list to the view
 * for paging, and an optional TAB_INDEX argument picks the starting page. A search tap relayed by
 * the view is forwarded to the navigator.
 */
package com.zalvarel.telenor.refactor.screens.fragments.masterfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.telenor.models.TabsModel;
import com.zalvarel.telenor.refactor.commons.views.BaseFragment;
import com.zalvarel.telenor.refactor.navigator.ScreenNavigator;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class MasterFeedFragment extends BaseFragment implements MasterFeedView.Listener
{
    private MasterFeedViewImpl mMasterView;

    private ScreenNavigator mNavigator;

    /**
     * Argument key read in init; when present, its int value is passed to updateTab after the
     * pager has been bound.
     */
    public static final String TAB_INDEX = "tabIndex";

    public static MasterFeedFragment newInstance(Bundle bundle)
    {
        MasterFeedFragment fragment = new MasterFeedFragment();
        // A null bundle leaves the arguments unset, so init finds getArguments() null and the
        // pager stays on its default first page.
        if (bundle != null)
        {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, but onCreateView still runs again
        // and replaces mMasterView and mNavigator with new objects.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The child fragment manager is passed so that the pager's CategoryFragments are attached
        // as children of this fragment.
        mMasterView =
                getCompositionRoot().getViewFactory().getMasterFeedImpl(
                        container, getChildFragmentManager());
        mNavigator = getCompositionRoot().getScreensNavigator();
        return mMasterView.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init()
    {
        List<TabsModel> feedTabsList =
                JSONParser.getTabsList(Constants.CATEGORIES_STRING_JSON);
        List<CategoryFragment> categoryFragments = new ArrayList<>();
        for (TabsModel tabsModel : feedTabsList)
        {
            Bundle bundle = new Bundle();
            // The key "tab" must match the key the view's pager adapter reads when it builds each
            // tab title.
            bundle.putSerializable("tab", tabsModel);
            CategoryFragment categoryFragment = CategoryFragment.newInstance(bundle);
            categoryFragments.add(categoryFragment);
        }
        mMasterView.bindViewPager(categoryFragments);

        // This step must come after bindViewPager, because ViewPager ignores setCurrentItem while
        // it has no adapter.
        if (getArguments() != null && getArguments().containsKey(TAB_INDEX))
        {
            updateTab(getArguments().getInt(TAB_INDEX));
        }
    }

    public void updateTab(int index) {

        mMasterView.changeTabForcefully(index);

    }

    @Override
    public void onSearchClicked() {

        mNavigator.toSearchFragment(null);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The listener is registered in onResume and removed in onStop, so page and search events
        // reach this fragment only between those two callbacks.
        mMasterView.registerListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mMasterView.unregisterListener(this);
    }

    @Override
    public void onPageSelected(int position) { }
}
