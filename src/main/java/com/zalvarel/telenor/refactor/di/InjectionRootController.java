/*
 * Builds the per-activity objects the screens need from one FragmentActivity and an InjectionRoot.
 * Each public getter makes a new object on every call. It returns a ViewFactory over a
 * LayoutInflater taken from the activity, one of five fetch use cases wired to the GoonjApi that
 * the InjectionRoot returns, or a ScreenNavigator over a FragmentFrameHelper. The GoonjApi is the
 * only part that comes from the root. Nothing is cached here, so two calls to the same getter give
 * two separate instances.
 */
package com.zalvarel.telenor.refactor.di;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zalvarel.telenor.refactor.commons.ViewFactory;
import com.zalvarel.telenor.refactor.fragmenthelper.FragmentFrameHelper;
import com.zalvarel.telenor.refactor.fragmenthelper.FragmentWrapper;
import com.zalvarel.telenor.refactor.navigator.ScreenNavigator;
import com.zalvarel.telenor.refactor.network.GoonjApi;
import com.zalvarel.telenor.refactor.network.usecases.FetchAnchorsListUseCase;
import com.zalvarel.telenor.refactor.network.usecases.FetchChannelsListUseCase;
import com.zalvarel.telenor.refactor.network.usecases.FetchProgramsListUseCase;
import com.zalvarel.telenor.refactor.network.usecases.FetchTopicsListUseCase;
import com.zalvarel.telenor.refactor.network.usecases.FetchVideosListUseCase;

/**
 * Creates objects instantiated in the composition root
 */
public class InjectionRootController {

    final private FragmentActivity mActivity;
    private final InjectionRoot mInjectionRoot;

    public InjectionRootController(InjectionRoot injectionRoot, FragmentActivity activity) {
        mInjectionRoot = injectionRoot;
        mActivity = activity;
    }

    private FragmentActivity getActivity() {
        return mActivity;
    }

    /**
     * The activity itself serves as the Context, so the inflater is tied to this activity rather
     * than to the application.
     */
    private Context getContext() {
        return mActivity;
    }

    private FragmentManager getFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    public ViewFactory getViewFactory() {
        return new ViewFactory(getLayoutInflater());
    }

    /**
     * Every use case made here gets whatever GoonjApi the root hands out at the time of the call.
     */
    private GoonjApi getGoonjApi() {
        return mInjectionRoot.getGoonjApi();
    }

    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    public FetchVideosListUseCase getVideoListUseCase() {
        return new FetchVideosListUseCase(getGoonjApi());
    }

    public FetchAnchorsListUseCase getAnchorsListUseCase() {
        return new FetchAnchorsListUseCase(getGoonjApi());
    }

    public FetchProgramsListUseCase getProgramsListUseCase() {
        return new FetchProgramsListUseCase(getGoonjApi());
    }

    public FetchTopicsListUseCase getTopicsListUseCase() {
        return new FetchTopicsListUseCase(getGoonjApi());
    }

    public FetchChannelsListUseCase getChannelsListUseCase() {
        return new FetchChannelsListUseCase(getGoonjApi());
    }

    /**
     * Each call builds a fresh FragmentFrameHelper from the same activity, the activity cast as
     * FragmentWrapper and its support FragmentManager.
     */
    public ScreenNavigator getScreensNavigator() {
        return new ScreenNavigator(getFragmentFrameHelper());
    }

    //Private methods
    private FragmentFrameHelper getFragmentFrameHelper() {
        return new FragmentFrameHelper(getActivity(),
                getFragmentWrapper(), getFragmentManager());
    }

    /**
     * The activity must implement FragmentWrapper. If it does not, this cast throws
     * ClassCastException as soon as a ScreenNavigator is requested.
     */
    private FragmentWrapper getFragmentWrapper() {
        return (FragmentWrapper) getActivity();
    }

}
