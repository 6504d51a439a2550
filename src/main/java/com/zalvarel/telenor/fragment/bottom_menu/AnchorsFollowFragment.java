/*
 * Shows a grid of anchors read from preferences, marks those the database already lists as
 * followed, and lets the user follow or unfollow each one by tapping it. init runs the steps in a
 * fixed order: load the list, mark followed names, then hand the same list to the adapter, so the
 * grid shows saved state from its first draw. Each tap flips the anchor's flag, writes the change
 * to the database and reports it to analytics. On first visit a delayed two-step tutorial
 * highlights the first cell and then the host's bottom bar.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.Adapters;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.MessageEvents;
import com.zalvarel.telenor.refactor.commons.views.BaseFragment;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.storage.DBHelper;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AnchorsFollowFragment extends BaseFragment {

    private GridView anchorsGrid;
    /**
     * The adapter is built on this same list, so flipping a flag here and calling
     * notifyDataSetChanged is enough to redraw the cell.
     */
    private List<Anchor> anchorsList;
    private GoonjPrefs prefs;
    private ProgressBar pb;
    /**
     * Stays null until setDateSourceToGrid receives a non-null list, which is why toggleSelection
     * checks it.
     */
    private Adapters.AnchorAdapter adapter;
    private DBHelper dbHelper;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_anchor_follow, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }


    private void init(View view) {
        prefs = new GoonjPrefs(getActivity());
        anchorsGrid = (GridView) view.findViewById(R.id.anchorsGrid);
        pb = (ProgressBar) view.findViewById(R.id.progressBar);
        anchorsList = new ArrayList<>();
        dbHelper = new DBHelper(getActivity());
        anchorsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelection(position);
            }
        });
        // Preferences may return null, so mapDataSetFromDb and setDateSourceToGrid both guard
        // against a null list.
        anchorsList = new GoonjPrefs(getContext()).getAnchors();
        mapDataSetFromDb();
        setDateSourceToGrid(anchorsList);
        // Loading is synchronous, so the progress bar is hidden as soon as the grid has its data.
        pb.setVisibility(View.GONE);
        ReportEvent.getInstance(getActivity()).shootFollowAnchorView();
    }

    /**
     * The 1 written here is the same value mapDataSetFromDb reads with, so a follow saved now
     * shows as selected on the next load.
     */
    private void toggleSelection(int position) {
        if (anchorsList.get(position).isSelected() != true) {
            anchorsList.get(position).setSelected(true);
            dbHelper.insertUserFollowing(anchorsList.get(position).getName(), 1);
            // Spaces become underscores in the analytics label, e.g. "Morning Show" is sent as
            // "Morning_Show".
            ReportEvent.getInstance(getActivity()).shootAnchorFollowSelect(anchorsList.get(position).getName().replaceAll(" ", "_"));
        } else {
            anchorsList.get(position).setSelected(false);
            dbHelper.deleteUserFollowing(anchorsList.get(position).getName());
            ReportEvent.getInstance(getActivity()).shootAnchorUnFollowSelect(anchorsList.get(position).getName().replaceAll(" ", "_"));

        }
        // Guards the case where no adapter was created because the anchor list was null.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Matching is exact and case-sensitive on the name; each followed name is checked against
     * every anchor, and a name stored twice only sets the flag to true again.
     */
    private void mapDataSetFromDb() {
        List<String> followedAnchors = dbHelper.getUserFollowings(1);
        // With no anchor list in prefs there is nothing to mark.
        if (anchorsList == null)
            return;
        for (String followedName : followedAnchors) {
            for (Anchor a : anchorsList)
                if (a.getName().equals(followedName)) {
                    a.setSelected(true);
                }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setDateSourceToGrid(List<Anchor> data) {
        if (data != null) {
            adapter = new Adapters.AnchorAdapter(getActivity(), data);
            anchorsGrid.setAdapter(adapter);
            if (!prefs.isAnchorTabTipDisplayed()) {

                // The one-second delay gives the grid time to lay out its cells, since
                // getChildAt(0) returns null until the first cell is on screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached or its view torn down during the
                        // delay.
                        if (getActivity() != null && anchorsGrid != null) {
                            if (anchorsGrid.getChildAt(0) != null) {
                                TapTargetView.showFor(getActivity(),
                                        TapTarget.forView(anchorsGrid.getChildAt(0),
                                                "Anchors, Programs, and Topics you select will appear in the News tab")
                                        .outerCircleColor(R.color.darkColorPrimary)
                                        .outerCircleAlpha(0.96f)
                                        .targetCircleColor(R.color.darkColorPrimary)
                                        .cancelable(true)
                                        .drawShadow(true)
                                        .targetRadius(60)
                                        .tintTarget(false),
                                        new TapTargetView.Listener() {
                                            @Override
                                            public void onTargetClick(TapTargetView view) {
                                                super.onTargetClick(view);
                                                // Tapping the highlighted cell follows the first
                                                // anchor just as a normal tap would.
                                                toggleSelection(0);
                                                // The second tip points at the first cell of the
                                                // host's bottom grid, so the host activity must be a
                                                // WelcomeActivity for this cast to succeed.
                                                TapTargetView.showFor(getParentFragment().getActivity(),
                                                        TapTarget.forView(((WelcomeActivity) getParentFragment().getActivity()).getBottomGrid().getChildAt(0), "Click on News to see videos featuring your followed Anchors")
                                                                .outerCircleColor(R.color.colorPrimary)
                                                                .outerCircleAlpha(0.96f)
                                                                .targetCircleColor(R.color.bottomSheetBackground)
                                                                .cancelable(true)
                                                                .drawShadow(true)
                                                                .targetRadius(60)
                                                                .tintTarget(false)
                                                        , new TapTargetView.Listener() {
                                                            @Override
                                                            public void onTargetClick(TapTargetView view) {
                                                                super.onTargetClick(view);
                                                                // Switches to tab 0 and posts "on_myfeed" so the
                                                                // feed can respond to the newly followed anchor.
                                                                getCompositionRoot().getScreensNavigator().toTabChange(0);
                                                                EventBus.getDefault().post(new MessageEvents("on_myfeed"));
                                                            }
                                                        });

                                                // Set only once the first target is tapped, so
                                                // dismissing the first tip without tapping leaves
                                                // this flag unset.
                                                prefs.setFollowTabTipDisplayed(true);
                                            }
                                        });
                                // Set as soon as the first tip is shown, so it will not appear
                                // again even if dismissed; if no first cell existed yet, the flag
                                // stays unset and the tip is retried on a later visit.
                                prefs.setAnchorTabTipDisplayed(true);
                            }
                        }

                    }
                }, 1000);
            }
        }
    }

}
