/*
 * Shows topic titles as rows and opens a search screen for the topic that is tapped. Each row is
 * inflated from topics_single_item and shows its Model title. A tap on the row layout starts
 * SearchResultActivity with the tab string, the type "Topic" and that title as extras. The list is
 * stored as given, so the row count follows its current size.
 */
package com.zalvarel.telenor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.SearchResultActivity;
import com.zalvarel.telenor.models.Model;

import java.util.ArrayList;

public class TopicsCarouselListAdapter extends RecyclerView.Adapter<TopicsCarouselListAdapter.MyViewHolder>
{

    private ArrayList<Model> list;
    private Context context;
    /**
     * Passed unchanged into every search intent as the "tab" extra.
     */
    private String tab;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView topicname;
        public LinearLayout topicbox;

        public MyViewHolder(View view) {
            super(view);
            topicname = view.findViewById(R.id.item);
            topicbox= view.findViewById(R.id.topicLayout);
        }
    }


    public TopicsCarouselListAdapter(ArrayList<Model> list, Context context, String tab)
    {
        this.list = list;
        this.context=context;
        this.tab=tab;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent means the item root's layout_ attributes are not applied by
        // the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.topics_single_item,null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {

        holder.topicname.setText(list.get(position).getTitle());
        // The same drawable is set on every row, whatever its position.
        holder.topicname.setBackgroundResource(R.drawable.text_selected);
        holder.topicbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The title is read from the list again at tap time, using the position captured
                // when the row was bound.
                Intent intent = new Intent(context,SearchResultActivity.class);
                intent.putExtra("tab", tab);
                intent.putExtra("TYPE", "Topic");
                intent.putExtra("TOPIC_NAME", list.get(position).getTitle());
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount()
    {
        return list.size();
    }
}
