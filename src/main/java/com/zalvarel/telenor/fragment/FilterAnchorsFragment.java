/*
 * Shows a grid of anchors inside a BottomSheetDialog parent and saves each tap as an "anchors"
 * filter preference in LocalDatabase. init reads the saved preferences first; loadAnchors then
 * parses the cached anchors JSON against them on an AsyncTask and sets the adapter on the main
 * thread. A tap toggles the item's selected flag, inserts or deletes its row with status 2 and
 * notifies the optional ItemClickListener. The parent's clear callback unselects every item in
 * memory.
 */
package com.zalvarel.telenor.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.Adapters;
import com.zalvarel.telenor.interfaces.ItemClickListener;
import com.zalvarel.telenor.models.AnchorsModel;
import com.zalvarel.telenor.models.LocalPrefsModel;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.sqlite.LocalDatabase;
import com.zalvarel.telenor.utility.JSONParser;

import java.util.ArrayList;

/**
 * Must be a child of BottomSheetDialog, since init casts getParentFragment to that type.
 */
public class FilterAnchorsFragment extends Fragment {

    GridView anchorsGrid;
    ArrayList<AnchorsModel> anchorsList;
    Adapters.AnchorsAdapter adapter;
    ProgressBar pb;
    RestClient restClient;
    GoonjPrefs prefs;
    LocalDatabase localDatabase;
    ArrayList<LocalPrefsModel> localPrefs;

    ItemClickListener itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_anchor_follow, container, false);

        // init has to run before loadAnchors, because the background task reads prefs and
        // localPrefs, which init sets.
        init(view);
        loadAnchors();

        return view;
    }

    private void init(View view) {

        prefs = new GoonjPrefs(getActivity());
        anchorsGrid = view.findViewById(R.id.anchorsGrid);
        pb = view.findViewById(R.id.progressBar);
        anchorsList = new ArrayList<>();
        localDatabase = new LocalDatabase(getActivity());

        localPrefs = localDatabase.getPrefsForFilter(
                "anchors"
        );

        anchorsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The next action follows the in-memory selected flag. Selecting stores the first
                // name as the title and the anchor id as the prefs id.
                if (!anchorsList.get(position).isSelected()) {
                    LocalPrefsModel model = new LocalPrefsModel();
                    model.setTitle(anchorsList.get(position).getFirstName());
                    model.setPrefsId(anchorsList.get(position).getId());
                    model.setCategory("anchors");
                    model.setStatus(2);
                    anchorsList.get(position).setSelected(true);
                    localDatabase.insertSinglePref(model);

                    if (itemClickListener != null)
                        itemClickListener.onItemSelected();

                } else {
                    // Deselect deletes by anchor id, stored on insert as the prefs id.
                    localDatabase.deleteSinglePref(
                            "anchors",
                            anchorsList.get(position).getId(),
                            false,
                            2
                    );

                    anchorsList.get(position).setSelected(false);
                    if (itemClickListener != null)
                        itemClickListener.onItemDeSelected();
                }

                // adapter stays null until the background load has finished.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });

        ((BottomSheetDialog) getParentFragment()).setFilterClearListener(new BottomSheetDialog.FilterClearListener() {
            @Override
            public void onFilterCleared() {
                // Resets selection and status on the in-memory items only and redraws the grid;
                // LocalDatabase is not touched here.
                for (int i = 0; i < anchorsList.size(); i++) {
                    anchorsList.get(i).setSelected(false);
                    anchorsList.get(i).setStatus(0);
                }

                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @SuppressLint("StaticFieldLeak")
    private void loadAnchors() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Replaces anchorsList with a new list rather than filling it, so the click
                // handler sees the parsed items only after this assignment.
                anchorsList = JSONParser.getAnchorsList(
                        prefs.getAnchorsJson(),
                        localPrefs
                );
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                setDateSourceToGrid(anchorsList);
                pb.setVisibility(View.GONE);
            }
        }.execute();
    }

    private void setDateSourceToGrid(ArrayList<AnchorsModel> arrayList) {

        // The adapter wraps the same list object that clicks modify in place, so
        // notifyDataSetChanged is enough to redraw selections.
        adapter = new Adapters.AnchorsAdapter(getActivity(), arrayList);
        anchorsGrid.setAdapter(adapter);
    }
}
