/*
 * Builds a search screen that shows suggested anchors and topics taken from GoonjPrefs, and runs a
 * text search. When the view is created, init looks up the views, fills a horizontal carousel with
 * up to nine shuffled anchors and a flex row of shuffled topic chips, and wires the back button
 * and the keyboard search action. Submitting a term logs it, shows a progress bar and places a
 * SearchResultFragment carrying the term into R.id.fragmentLayout; a callback registered just
 * before then lists anchors whose names contain the term. The suggestion section, the results
 * section and the progress bar are switched purely by visibility, and close() restores the
 * suggestion state.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.SearchResultActivity;
import com.zalvarel.telenor.adapters.AnchorsCarouselListAdapter;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.Model;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.JSONParser;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends Fragment {
    /**
     * The suggestion section, visible while idle and restored by close(); anchorVideoLayout below
     * is the results section shown once results load.
     */
    private LinearLayout anchorTopicLayout;
    private LinearLayout anchorsLayout;
    private LinearLayout anchorVideoLayout;
    private FlexboxLayout topicsFlex;
    private RecyclerView anchorsRv;
    private EditText mSearchView;
    private RecyclerView anchorSearchRv;
    private ImageView backButton;
    private ProgressBar progressBar;
    private GoonjPrefs prefs;
    /**
     * Kept as a field so the listener can remove itself from anchorsRv after its first report.
     */
    private CarouselScrollListener listener;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every field used by the other methods is assigned in init, so it has to run before any
        // click or search can happen.
        init(view);
    }

    private void init(View view) {
        // Reported on each view creation, so returning to this fragment reports the screen again.
        ReportEvent.getInstance(getActivity()).searchScreenView();
        anchorTopicLayout = view.findViewById(R.id.anchorTopicLayout);
        anchorsLayout = view.findViewById(R.id.anchorsLayout);
        anchorVideoLayout = view.findViewById(R.id.anchorVideoLayout);
        anchorSearchRv = view.findViewById(R.id.anchorsSearchRv);
        mSearchView = view.findViewById(R.id.searchView);
        backButton = view.findViewById(R.id.backButton);
        anchorsRv = view.findViewById(R.id.anchorsRv);
        listener = new CarouselScrollListener();
        anchorsRv.addOnScrollListener(listener);
        topicsFlex = view.findViewById(R.id.topicsFlex);
        progressBar = view.findViewById(R.id.progressBar);
        topicsFlex.setJustifyContent(JustifyContent.CENTER);
        // prefs must be set before bindAnchors and bindTopics, which both read from it.
        prefs = new GoonjPrefs(getActivity());

        bindAnchors();
        bindTopics();

        // Starting state: suggestions visible, results and spinner hidden; close() returns to
        // exactly this state.
        anchorTopicLayout.setVisibility(View.VISIBLE);
        anchorVideoLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, so a late click does
                // nothing.
                if (getActivity() != null){
                    // Resets the sections before the back stack entry is popped.
                    close();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStack();
                    ft.commit();
                }

            }
        });

        mSearchView.setSingleLine();
        // This replaces the DONE action set earlier; the listener below reacts only to
        // IME_ACTION_SEARCH.
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Search presses are consumed even when the trimmed term is empty, so an all-space
                // entry just does nothing; other actions return false and get default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String term = mSearchView.getText().toString().trim();
                    if (!term.isEmpty()){
                        onSearch(term);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the spinner, hands the term to a new SearchResultFragment, and switches to the results
     * section once that fragment's loaded callback runs.
     */
    private void onSearch(String term) {
        if (term != null && !term.isEmpty()){
            // The term is reported lowercased, so "News" and "news" are logged the same.
            ReportEvent.getInstance(getActivity()).textualSearchResults(term.toLowerCase());
            anchorVideoLayout.setVisibility(View.GONE);
            anchorTopicLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Registered through a static setter before the fragment is created, so it is in place
            // before the new fragment starts loading.
            SearchResultFragment.setOnDataLoadedListener(new SearchResultFragment.OnDataLoaded() {
                @Override
                public void onLoaded() {
                    // Anchor matches are computed only once the callback runs, then the results
                    // section replaces the spinner.
                    bindSearchAnchorsView(term);
                    anchorVideoLayout.setVisibility(View.VISIBLE);
                    anchorTopicLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            SearchResultFragment fragment = new SearchResultFragment();
            Bundle args = new Bundle();
            args.putString("term", term);
            fragment.setArguments(args);
            replaceFragment(fragment);
        }
        else{
            // An empty or null term drops back to the suggestion state.
            close();
        }
    }

    /**
     * Swaps the content of R.id.fragmentLayout through the manager that holds this fragment;
     * nothing happens when detached or when that manager is null.
     */
    public void replaceFragment(Fragment fragment) {
        if (getActivity() == null)
            return;
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragmentLayout, fragment);
            ft.commit();
        }
    }


    private void close() {
        anchorVideoLayout.setVisibility(View.GONE);
        anchorTopicLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Topics are parsed from the stored JSON and shuffled, so chip order changes on every view
     * creation.
     */
    private void bindTopics(){
        ArrayList<Model> topics = JSONParser.getTopicsList(prefs.getTopicsJson());
        Collections.shuffle(topics);
        for (Model m: topics){
            topicsFlex.addView(getTextView(m.getTitle()));
        }
    }

    /**
     * Builds one topic chip; value is captured by the click handler and sent as TOPIC_NAME.
     */
    private View getTextView(final String value){
        View view = getLayoutInflater().inflate(R.layout.topics_single_item, null);
        TextView item = view.findViewById(R.id.item);
        item.setText(value);
        item.setBackgroundResource(R.drawable.text_rounded);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                // Opens SearchResultActivity in topic mode with extras tab=Search, TYPE=Topic and
                // the chip's title.
                Intent topicVideosActivity = new Intent(getActivity(), SearchResultActivity.class);
                topicVideosActivity.putExtra("tab", "Search");
                topicVideosActivity.putExtra("TYPE", "Topic");
                topicVideosActivity.putExtra("TOPIC_NAME", value);
                startActivity(topicVideosActivity);
                ReportEvent.getInstance(getActivity()).searchSuggestedTopicsClick();
            }
        });
        return view;
    }

    /**
     * Fills the suggestion carousel with a random sample of at most nine stored anchors, e.g. 15
     * stored gives the first 9 after shuffling and 4 stored gives all 4.
     */
    private void bindAnchors(){
        List<Anchor> models = prefs.getAnchors();
        Collections.shuffle(models);
        List<Anchor> modelList;
        if (models.size() > 9)
            modelList = models.subList(0, 9);
        else
            modelList = models;

        // subList returns a view of models, so it is copied into a new ArrayList before going to
        // the adapter.
        AnchorsCarouselListAdapter adapter = new AnchorsCarouselListAdapter(new ArrayList<>(modelList), getActivity(), "Search_Suggested_Anchors", "Search");
        setRecyclerView(anchorsRv);
        anchorsRv.setAdapter(adapter);
    }

    /**
     * Case-insensitive substring match on anchor names, kept in stored order; e.g. term "ali"
     * matches both "Ali Khan" and "Khalid".
     */
    private void bindSearchAnchorsView(String term){
        List<Anchor> models = prefs.getAnchors();
        ArrayList<Anchor> modelList = new ArrayList<>();
        for (Anchor m: models){
            if (m.getName().toLowerCase().contains(term.toLowerCase()))
                modelList.add(m);
        }
        // With no matches the anchor row is hidden instead of shown empty.
        if (modelList.size() > 0){
            anchorsLayout.setVisibility(View.VISIBLE);
            AnchorsCarouselListAdapter adapter = new AnchorsCarouselListAdapter(modelList, getActivity(), "Search_Results_Anchors", "Search");
            setRecyclerView(anchorSearchRv);
            anchorSearchRv.setAdapter(adapter);
        }
        else{
            // hide it
            anchorsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Both carousels scroll horizontally in normal, not reversed, order.
     */
    private void setRecyclerView(RecyclerView rv){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(layoutManager);
    }

    /**
     * Reports the first rightward scroll of the suggestion carousel, once per listener.
     */
    private class CarouselScrollListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only positive dx counts, so vertical moves or scrolling back toward the start are
            // not reported.
            if (dx > 0){
                ReportEvent.getInstance(getActivity()).searchSuggestedAnchorsScroll();
                // Removing itself makes the report fire at most once until init creates a new
                // listener.
                anchorsRv.removeOnScrollListener(listener);
            }
        }
    }


}
