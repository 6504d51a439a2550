/*
 * Shows topics as centred, wrapping chips in a FlexboxLayout inside a BottomSheetDialog, and saves
 * each tapped topic as a "topics" filter preference. onCreateView parses the cached topics JSON
 * synchronously against the saved preferences and inflates one chip per topic. Each chip toggles
 * its topic's selected flag, swaps the background, inserts or deletes a LocalDatabase row with
 * status 2 and then notifies the optional ItemClickListener. When the parent clears filters,
 * doRefactor unselects every topic and rebuilds all chips.
 */
package com.zalvarel.telenor.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.interfaces.ItemClickListener;
import com.zalvarel.telenor.models.LocalPrefsModel;
import com.zalvarel.telenor.models.TopicModel;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.sqlite.LocalDatabase;
import com.zalvarel.telenor.utility.JSONParser;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;

/**
 * Must be a child of BottomSheetDialog, since init casts getParentFragment to that type.
 */
public class FilterTopicsFragment extends Fragment {

    FlexboxLayout layout;
    ArrayList<TopicModel> list;
    ProgressBar pb;
    RestClient restClient;
    GoonjPrefs prefs;
    LocalDatabase localDatabase;
    ArrayList<LocalPrefsModel> userPrefs;

    ItemClickListener itemClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_topics_follow, container, false);
        init(view);

        // Builds the chips on the main thread from JSON cached in preferences; no network request
        // is made here.
        uponSuccess(prefs.getTopicsJson());

        return view;
    }

    private void init(View view) {

        prefs = new GoonjPrefs(getActivity());
        list = new ArrayList<>();
        layout = view.findViewById(R.id.flexBox);
        pb = view.findViewById(R.id.progressBar);
        localDatabase = new LocalDatabase(getActivity());
        layout.setJustifyContent(JustifyContent.CENTER);
        userPrefs = localDatabase.getPrefsForFilter(
                "topics"
        );

        ((BottomSheetDialog) getParentFragment()).setFilterClearListener(new BottomSheetDialog.FilterClearListener() {
            @Override
            public void onFilterCleared() {
                layout.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                doRefactor();
                pb.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Removes every chip, then rebuilds one per topic with selection and status cleared, so each
     * chip is drawn with the unselected background. Only memory and views change, not
     * LocalDatabase.
     */
    private void doRefactor() {

        layout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(false);
            list.get(i).setStatus(0);
            View view = getTextView(
                    i,
                    list.get(i).getTitle(),
                    list.get(i).getId()
            );
            if (view != null) layout.addView(view);
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void uponSuccess(String json) {

        pb.setVisibility(View.GONE);

        // Clearing first means a repeat call replaces the topics instead of duplicating them;
        // chips are added in list order, so index i is the key each click handler uses.
        list.clear();
        list.addAll(
                JSONParser.getTopicsForFilters(json, userPrefs)
        );

        for (int i = 0; i < list.size(); i++) {
            View view = getTextView(
                    i,
                    list.get(i).getTitle(),
                    list.get(i).getId()
            );
            if (view != null) layout.addView(view);
        }
    }

    /**
     * Returns null when the fragment is detached, and both callers skip null. Because the chip is
     * inflated with a null root, its XML layout params are dropped and FlexboxLayout's defaults
     * apply on addView.
     */
    private View getTextView(int position, String title, String id) {

        if (getActivity() != null) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.topics_single_item, null);
            final TextView tv = v.findViewById(R.id.item);

            tv.setText(title);

            // The starting background reflects the topic's saved selection, as parsed against
            // userPrefs.
            if (list.get(position).isSelected())
                tv.setBackgroundResource(R.drawable.text_selected);
            else
                tv.setBackgroundResource(R.drawable.text_rounded);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LocalPrefsModel model = new LocalPrefsModel();

                    // The flag is read from list on every click, so each tap toggles according to
                    // the model, not the drawable currently shown.
                    if (!list.get(position).isSelected()) {
                        tv.setBackgroundResource(R.drawable.text_selected);
                        model.setPrefsId(id);
                        model.setTitle(tv.getText().toString());
                        model.setCategory("topics");
                        model.setStatus(2);
                        list.get(position).setSelected(true);
                        localDatabase.insertSinglePref(model);

                        if (itemClickListener != null)
                            itemClickListener.onItemSelected();

                    } else {
                        tv.setBackgroundResource(R.drawable.text_rounded);
                        list.get(position).setSelected(false);
                        // Deselect passes the chip's title text to deleteSinglePref, with true as
                        // the third argument.
                        localDatabase.deleteSinglePref(
                                "topics",
                                tv.getText().toString(),
                                true,
                                2
                        );
                        if (itemClickListener != null)
                            itemClickListener.onItemDeSelected();
                    }
                }
            });
            return v;
        } else
            return null;
    }
}
