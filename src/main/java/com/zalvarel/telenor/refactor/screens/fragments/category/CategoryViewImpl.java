/*
 * Implements the category view over an inflated layout with a vertical RecyclerView, a
 * swipe-to-refresh container, a loader, an empty-state text and a premium bar. Swipe refreshes,
 * item taps from the adapter and reaching the list's last item are each forwarded to every
 * registered Listener. The end-of-list scroll listener removes itself when it fires, so another
 * page request needs the owner to call addOnScrollListener again.
 */
package com.zalvarel.telenor.refactor.screens.fragments.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.GenericFeedAdapter;
import com.zalvarel.telenor.interfaces.OnItemClickListener;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.refactor.commons.utils.ProgressIndicatorView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CategoryViewImpl extends BaseObservableView<CategoryView.Listener> implements CategoryView,
        SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener
{

    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout mSwipeRefresh;

    private ProgressIndicatorView mProgressBar;

    private GenericFeedAdapter mAdapter;

    private FeedScrollListener mFeedScroller;

    private TextView mNoContentTxt;
    private LinearLayout goonjPlusBar;
    private LinearLayoutManager mLinearLayoutManager;

    public CategoryViewImpl(LayoutInflater inflater, ViewGroup container) {
        this.setRootView(inflater.inflate(R.layout.fragment_category_feed, container, false));

        init();
    }

    /**
     * Looks up the child views, creates the one scroll listener that add and remove both use, and
     * makes this view the refresh listener.
     */
    private void init() {
        this.mRecyclerView = this.findViewById(R.id.feed);
        this.goonjPlusBar = this.findViewById(R.id.goonjPlusBar);
        this.mNoContentTxt = this.findViewById(R.id.noItems);
        this.mSwipeRefresh = this.findViewById(R.id.swipeRefresh);
        this.mProgressBar = this.findViewById(R.id.loader);
        this.mFeedScroller = new FeedScrollListener();

        this.setRecyclerView(mRecyclerView);
        this.mSwipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void showProgressIndication() {
        this.mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressIndication() {
        this.mProgressBar.setVisibility(View.GONE);
    }

    private void setRecyclerView(RecyclerView recyclerView) {
        mLinearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
    }

    /**
     * The premium bar shows only for the exact category "premium"; each call replaces the adapter
     * with a new one over the given list.
     */
    @Override
    public void bindRecyclerView(List<Video> videos, String category) {
        if (category!=null&&category.equals("premium")){
            goonjPlusBar.setVisibility(View.VISIBLE);
        }else {
            goonjPlusBar.setVisibility(View.GONE);
        }

        this.mAdapter = new GenericFeedAdapter(getContext(), videos, category, this);
        this.mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public GenericFeedAdapter getAdapter() {
        return this.mAdapter;
    }

    @Override
    public void addOnScrollListener() {
        this.mRecyclerView.addOnScrollListener(mFeedScroller);
    }

    @Override
    public void removeOnScrollListener() {
        this.mRecyclerView.removeOnScrollListener(mFeedScroller);
    }

    @Override
    public void showNoContentTxt() {
        mNoContentTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoContentTxt() {
        mNoContentTxt.setVisibility(View.GONE);
    }

    /**
     * Forwards a tap from the adapter to each registered listener.
     */
    @Override
    public void onItemClick(Video videoModel) {
        for(Listener listener : this.getListeners())
        {
            listener.onItemSelected(videoModel);
        }
    }

    /**
     * Needs an adapter from bindRecyclerView first, as does hideLoadMoreLoader; unlike
     * notifyDataSetChanged, neither checks for null.
     */
    @Override
    public void showLoadMoreLoader() {
        this.mAdapter.addFooter();
    }

    @Override
    public void hideLoadMoreLoader() {
        this.mAdapter.removeFooter();
    }

    /**
     * Does nothing before an adapter has been bound.
     */
    @Override
    public void notifyDataSetChanged() {

        if(this.mAdapter != null)
            this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void stopRefreshIfRefreshing() {

        // Only turns the spinner off when it is on.
        if(this.mSwipeRefresh.isRefreshing())
            this.mSwipeRefresh.setRefreshing(false);
    }

    /**
     * Forwards the swipe to each listener; the spinner keeps turning until stopRefreshIfRefreshing
     * is called.
     */
    @Override
    public void onRefresh() {
        for(Listener listener : this.getListeners())
        {
            listener.onRefresh();
        }
    }

    /**
     * Only onScrolled adds behaviour; onScrollStateChanged just defers to the base class.
     */
    private class FeedScrollListener extends RecyclerView.OnScrollListener
    {


        @Override
        public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // With no items in the layout there is nothing to page past.
            if(mLinearLayoutManager.getItemCount() == 0)
                return;

            // Last item reached: stop listening and ask for the next page
            int lastVisibleIndex = mLinearLayoutManager.findLastVisibleItemPosition();
            // Fires when the last visible position is the adapter's final index, for example
            // position 9 of 10 items; removing the listener first means further scrolling sends no
            // more page-end events until it is re-added.
            if(lastVisibleIndex == recyclerView.getAdapter().getItemCount() - 1) {
                removeOnScrollListener();
                for(Listener listener : getListeners())
                {
                    listener.onPageEnd();
                }
            }
        }
    }
}
