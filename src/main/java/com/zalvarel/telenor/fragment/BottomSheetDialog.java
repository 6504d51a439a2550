/*
 * Shows a bottom-sheet filter whose ViewPager holds a topics page and an analysts page, and shows
 * a clear-filter bar only while at least one filter item is selected. Both page fragments report
 * picks through the ItemClickListener callbacks, which move a counter seeded from LocalDatabase's
 * temp record count. The clear button deletes every database record, notifies the registered
 * FilterClearListeners and resets the counter. Closing through the floating button or by
 * cancelling calls the BottomSheetCallback, and creating the dialog fires a Filter View analytics
 * event.
 */
package com.zalvarel.telenor.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.firebase_and_ga.ReportAppAnalytics;
import com.zalvarel.telenor.firebase_and_ga.ReportingParams;
import com.zalvarel.telenor.interfaces.ItemClickListener;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.sqlite.LocalDatabase;

import java.util.ArrayList;

public class BottomSheetDialog extends BottomSheetDialogFragment implements ItemClickListener{


    ImageButton floatingButton;
    ViewPager viewPager;
    ArrayList<Fragment> fragmentList;
    View view;
    /**
     * Holds at most three listeners, as setFilterClearListener enforces; null entries are skipped
     * when they are notified.
     */
    ArrayList<FilterClearListener> filterClearListeners;
    TextView tabTitle;
    LinearLayout tabTopics;
    LinearLayout tabAnchors;
    ImageView tabIcon;
    LocalDatabase localDatabase;
    LinearLayout clearButton;
    LinearLayout clearFilterLayout;
    GoonjPrefs prefs;
    /**
     * Count of selected filter items, kept in step by onItemSelected and onItemDeSelected and
     * reset by the clear button; zero or any lower value hides the clear bar.
     */
    private int CLEAR_FILTER_COUNTER = 0;
    BottomSheetCallback bottomSheetCallback;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // This local shadows the view field, which is assigned only near the end of this method.
        View view = inflater.inflate(R.layout.bottom_dialog_layout, container, false);
        fragmentList = new ArrayList<>();
        filterClearListeners = new ArrayList<>();

        // Both pages share this one Bundle, so each one sees from=bottomSheet.
        Bundle bundle = new Bundle();
        bundle.putString("from","bottomSheet");
        FilterTopicsFragment topics = new FilterTopicsFragment();
        topics.setArguments(bundle);
        topics.setOnItemClickListener(this);
        FilterAnchorsFragment anchors = new FilterAnchorsFragment();
        anchors.setArguments(bundle);
        anchors.setOnItemClickListener(this);

        fragmentList.add(topics);
        fragmentList.add(anchors);

        viewPager = (ViewPager)view.findViewById(R.id.viewPager);
        tabTitle = (TextView)view.findViewById(R.id.tabTitle);
        tabIcon = (ImageView) view.findViewById(R.id.tabIcon);
        tabTopics = (LinearLayout) view.findViewById(R.id.tabTopics);
        tabAnchors = (LinearLayout) view.findViewById(R.id.tabAnchors);
        floatingButton = (ImageButton)view.findViewById(R.id.floatingButton);
        clearButton = (LinearLayout) view.findViewById(R.id.clearButtonLayout);
        clearFilterLayout = (LinearLayout) view.findViewById(R.id.clearFilterLayout);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records are deleted before the listeners run, so each listener is notified after
                // the deletion.
                localDatabase.deleteAllRecord();
                for (FilterClearListener l : filterClearListeners) {
                    if (l != null)
                        l.onFilterCleared();
                }

                CLEAR_FILTER_COUNTER = 0;
                handleClearFilterButton();
            }
        });

        // The child fragment manager is used because the pages are nested inside this fragment;
        // position 0 is topics and 1 is anchors, matching onPageSelected.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, while the sheet is still attached.
                if (bottomSheetCallback != null)
                    bottomSheetCallback.onDismiss();

                dismiss();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With only two pages, any position other than 0 is the anchors page, which is
                // labelled Analysts.
                if (position == 0){
                    tabTitle.setText("Topics");
                    tabTopics.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.blue));
                    tabAnchors.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.cloudy_gray));
                    tabIcon.setImageResource(R.drawable.ic_topic);
                }else{
                    tabTitle.setText("Analysts");
                    tabTopics.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.cloudy_gray));
                    tabAnchors.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.blue));
                    tabIcon.setImageResource(R.drawable.ic_user);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The database must exist before the counter is read and before any clear click; clicks
        // can only come after this method returns, so it is set by then.
        localDatabase = new LocalDatabase(getActivity());
        this.view = view;
        // For example, two stored temp records give 2, so the clear bar is visible as soon as the
        // sheet opens.
        CLEAR_FILTER_COUNTER = localDatabase.getNumberOfTempRecords();
        prefs = new GoonjPrefs(getActivity());
        handleClearFilterButton();

        return view;
    }

    /**
     * Call only after onCreateView, since the list is created there and is null before; any
     * listener after the third is dropped without notice.
     */
    public void setFilterClearListener(FilterClearListener l){
        if (filterClearListeners.size() < 3)
            filterClearListeners.add(l);
    }

    @Override
    public void onItemSelected() {
        CLEAR_FILTER_COUNTER++;
        handleClearFilterButton();
    }

    @Override
    public void onItemDeSelected() {
        CLEAR_FILTER_COUNTER--;
        handleClearFilterButton();
    }

    public void handleClearFilterButton(){
        if (CLEAR_FILTER_COUNTER > 0) {
            clearFilterLayout.setVisibility(View.VISIBLE);
        }else{
            clearFilterLayout.setVisibility(View.GONE);
        }
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.bottomSheetCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The analytics event fires each time a dialog is created, with a null label and a null
        // value, so no cap applies.
        Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        ReportAppAnalytics.fireEvent(ReportingParams.ScreenNames.FILTER_SCREEN,
                ReportingParams.Categories.FILTER_CATEGORY, ReportingParams.Actions.VIEW, null, null);
        return dialog;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Touching outside or pressing back closes the sheet too, and the caller reacts as to the
        // floating button.
        if (bottomSheetCallback != null)
            bottomSheetCallback.onDismiss();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        // Runs only when the window exists: full width, content height, pinned to the bottom, and
        // cancellable by touching outside or pressing back.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            super.setupDialog(dialog, style);
        }
    }

    public interface BottomSheetCallback {
        void onDismiss();
    }

    public interface FilterClearListener {
        void onFilterCleared();
    }

}
