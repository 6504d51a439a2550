/*
 * Controls the search screen by joining a Search view with a FetchVideosListUseCase. The view
 * comes from the composition root in onCreateView and the use case in onViewCreated. Both register
 * this fragment as a listener in onStart and drop it in onStop, so callbacks only arrive while the
 * fragment is started. A term from the view goes to the use case; a successful result is kept and
 * handed back to the view, and a failure shows a toast. Clicking a result opens the video landing
 * screen with that video and the whole result list.
 */
package com.zalvarel.telenor.refactor.screens.fragments.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.commons.views.BaseFragment;
import com.zalvarel.telenor.refactor.network.usecases.FetchVideosListUseCase;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.telenor.refactor.utils.ToastHelper;

import java.io.Serializable;
import java.util.List;

public class SearchFragment extends BaseFragment implements Search.Listener, FetchVideosListUseCase.Listener {

    /**
     * Last list delivered by onVideosSuccess; it is null until the first success and is sent whole
     * as feed_list on each item click.
     */
    private List<Video> mSearchList;
    private Search mSearchView;
    private FetchVideosListUseCase mUseCase;

    /**
     * Arguments are set only when non-null, so a null bundle leaves the fragment with no
     * arguments.
     */
    public static SearchFragment newInstance(Bundle args) {
        SearchFragment f = new SearchFragment();

        if (null != args) {
            f.setArguments(args);
        }

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSearchView = getCompositionRoot()
                .getViewFactory()
                .getSearchViewImpl(container, getCompositionRoot().getScreensNavigator());

        return mSearchView.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUseCase = getCompositionRoot().getVideoListUseCase();
    }

    @Override
    public void onStart() {
        super.onStart();

        mSearchView.registerListener(this);
        mUseCase.registerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        mSearchView.unregisterListener(this);
        mUseCase.unregisterListener(this);
    }

    @Override
    public void onVideosSuccess(List<Video> list) {
        mSearchList = list;
        mSearchView.onBindSearchResults(list);
    }

    @Override
    public void onVideosFailed(String error) {
        new ToastHelper(getContext()).showToast("Error: " + error);
    }

    @Override
    public void onItemClicked(Video video) {
        Intent intent = new Intent(getContext(), VideoLandingScreenActivity.class);
        intent.putExtra("videoObject", video);
        intent.putExtra("feed", "search");
        // The cast needs the use case's list to be a Serializable implementation, or it throws
        // ClassCastException.
        intent.putExtra("feed_list", (Serializable) mSearchList);

        // start activity
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }

        // log search result click
        ReportEvent.getInstance(getActivity()).searchResultsVideoClick();
    }

    @Override
    public void onSearch(String term) {
        // Page size comes from the view's configuration LIMIT; the result arrives later through
        // onVideosSuccess or onVideosFailed.
        mUseCase.fetchSearchAndNotify(term, mSearchView.getConfigurations().LIMIT, 0);
    }

    @Override
    public void onBackPressed() {
        if (getActivity() != null) {
            // Pops the top entry of the host activity's back stack; when the fragment is detached
            // from an activity nothing happens.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            fm.popBackStack();

            ft.commit();
        }
    }
}
