/*
 * Shows every topic stored in GoonjPrefs as a tappable chip in a centered flexbox and lets the
 * user follow or unfollow each one. onViewCreated runs init, then uponSuccess with the stored
 * topics. uponSuccess copies them into list, marks those already followed in the DBHelper store,
 * and builds one chip per entry. Each tap flips its Topic's selected flag, inserts or deletes the
 * matching database row and reports the change, so list and the database move together while the
 * view lives.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.models.Topic;
import com.zalvarel.telenor.storage.DBHelper;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

public class TopicsFollowFragment extends Fragment{


    private ProgressBar pb;

    private GoonjPrefs prefs;

    /**
     * Working copy of the topics; chip listeners index into it by position, so its order must stay
     * fixed once chips are built.
     */
    private List<Topic> list;

    private FlexboxLayout layout;


    private DBHelper dbHelper;

    public TopicsFollowFragment()
    {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topics_follow,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
        uponSuccess(prefs.getTopics());
    }

    private void init(View view)
    {
        prefs = new GoonjPrefs(getActivity());
        list = new ArrayList<>();

        layout = view.findViewById(R.id.flexBox);
        pb = view.findViewById(R.id.progressBar);
        layout.setJustifyContent(JustifyContent.CENTER);

        dbHelper = new DBHelper(getActivity());


        ReportEvent.getInstance(getActivity())
                .shootFollowTopicView();
    }




    private void uponSuccess(List<Topic> topics)
    {
        // Hidden first, so the spinner goes away even when topics is null and no chips are drawn.
        pb.setVisibility(View.GONE);

        if (list != null && topics != null)
        {
            list.clear();
            list.addAll(topics);

            // Must run before the chips are built, because getTextView reads isSelected to pick
            // each chip's starting look.
            mapTopicsFromDb();

            for (int i = 0; i < list.size(); i++)
            {
                View view = getTextView(i, list.get(i).getName());
                if (view != null)
                {
                    layout.addView(view);
                }
            }
        }
    }

    /**
     * Marks a Topic selected when its name exactly equals a stored following from
     * getUserFollowings(0). Stored names with no matching topic are ignored, and a duplicate only
     * sets the flag again.
     */
    private void mapTopicsFromDb()
    {
        List<String> topics = dbHelper.getUserFollowings(0);

        for (String s : topics)
        {
            for (Topic topic : list)
            {
                if (topic.getName().equals(s))
                {
                    topic.setSelected(true);
                }
            }
        }
    }

    /**
     * Returns null when no activity is attached, and uponSuccess skips such entries.
     */
    private View getTextView(final int position, final String text)
    {
        if (getActivity()!= null)
        {
            View view = getActivity().getLayoutInflater().inflate(R.layout.topics_single_item, null);

            final TextView tv = view.findViewById(R.id.item);
            final ImageView tickIcon = view.findViewById(R.id.filter_check);

            tv.setText(text);

            if (list.get(position).isSelected())
            {
                tickIcon.setVisibility(View.VISIBLE);
                tv.setBackgroundResource(R.drawable.text_selected);
            }
            else
            {
                tickIcon.setVisibility(View.GONE);
                tv.setBackgroundResource(R.drawable.text_rounded);
            }


            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The current flag decides the action: an unselected chip is followed and
                    // stored under the same 0 used by getUserFollowings, and a selected one is
                    // unfollowed and deleted by name.
                    if (!list.get(position).isSelected())
                    {
                        tv.setBackgroundResource(R.drawable.text_selected);
                        tickIcon.setVisibility(View.VISIBLE);
                        list.get(position).setSelected(true);

                        dbHelper.insertUserFollowing(list.get(position).getName(), 0);

                        // Spaces become underscores in the event label, so "Local News" is sent as
                        // "Local_News".
                        ReportEvent.getInstance(getActivity())
                                .shootTopicFollowSelect(list.get(position).getName().replaceAll(" ", "_"));
                    }
                    else
                    {
                        tickIcon.setVisibility(View.GONE);
                        tv.setBackgroundResource(R.drawable.text_rounded);
                        list.get(position).setSelected(false);

                        dbHelper.deleteUserFollowing(list.get(position).getName());

                        ReportEvent.getInstance(getActivity())
                                .shootTopicUnFollowSelect(list.get(position).getName().replaceAll(" ", "_"));

                    }

                }
            });

            return view;
        }

        return null;
    }
}
