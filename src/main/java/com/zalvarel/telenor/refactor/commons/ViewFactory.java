/*
 * Creates the app's screen view objects. Each is built from the one LayoutInflater given to the
 * factory, an optional parent container and any extra input that view needs. Every call constructs
 * a fresh view and nothing is cached, so two calls give two separate views.
 */
package com.zalvarel.telenor.refactor.commons;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.navigator.ScreenNavigator;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryView;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryViewImpl;
import com.zalvarel.telenor.refactor.screens.fragments.channels.ChannelsView;
import com.zalvarel.telenor.refactor.screens.fragments.channels.ChannelsViewImpl;
import com.zalvarel.telenor.refactor.screens.fragments.masterfeed.MasterFeedViewImpl;
import com.zalvarel.telenor.refactor.screens.fragments.search.Search;
import com.zalvarel.telenor.refactor.screens.fragments.search.SearchViewImpl;
import com.zalvarel.telenor.refactor.screens.splash.SplashView;
import com.zalvarel.telenor.refactor.screens.splash.SplashViewImpl;
import com.zalvarel.telenor.refactor.screens.videoscreen.MyVideoView;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoViewImpl;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeViewImpl;

import java.util.List;

public class ViewFactory {
    private final LayoutInflater mLayoutInflater;

    /**
     * The inflater is kept for the factory's lifetime and shared by every view it makes.
     */
    public ViewFactory(LayoutInflater inflater) {
        mLayoutInflater = inflater;
    }

    /**
     * Returns the implementation class itself rather than a view type, and passes the layouts
     * value through untouched.
     */
    public WelcomeViewImpl getWelcomeViewImpl(@Nullable ViewGroup container, Integer layouts){
        return new WelcomeViewImpl(mLayoutInflater, container, layouts);
    }

    public MasterFeedViewImpl getMasterFeedImpl(@Nullable ViewGroup container, FragmentManager childFragmentManager) {
        return new MasterFeedViewImpl(mLayoutInflater, container, childFragmentManager);
    }
    /**
     * The declared return type limits callers to CategoryView's members even though a
     * CategoryViewImpl is built.
     */
    public CategoryView getCategoryViewImpl(@Nullable ViewGroup container){
        return new CategoryViewImpl(mLayoutInflater, container);
    }

    public SplashView getSplashViewImpl(@Nullable ViewGroup container) {
        return new SplashViewImpl(mLayoutInflater, container);
    }
    public ChannelsView getChannelsImpl(@Nullable ViewGroup container) {
        return new ChannelsViewImpl(mLayoutInflater, container);
    }

    /**
     * The video list is handed over exactly as given; the factory itself neither copies nor checks
     * it.
     */
    public MyVideoView getVideoViewImpl(@Nullable ViewGroup container, List<Video> videos) {
        return new VideoViewImpl(mLayoutInflater, container, videos);
    }

    /**
     * Unlike the other views, the search view also receives the ScreenNavigator at construction.
     */
    public Search getSearchViewImpl(@Nullable ViewGroup container, ScreenNavigator screenNavigator) {
        return new SearchViewImpl(mLayoutInflater, container, screenNavigator);
    }
}
