/*
 * Shows a question's options in a RecyclerView and lets any number of them be toggled on or off.
 * Each option gets one of two row layouts, depending on whether it allows a comment. A click
 * handler created in each bind toggles that option in selectedItems and redraws only that row, so
 * each row's checked state is read back from the shared list. The hosting fragment reads the
 * selections through getSelectedItems when it builds its answers.
 */
package com.talsano.surveys.presentation.question.multiple;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.QuestionPointAnswer;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.DebouncingOnClickListener;
import com.talsano.surveys.presentation.question.single.QuestionViewHolder;
import com.talsano.surveys.presentation.question.single.QuestionWithCommentHolder;
import com.talsano.surveys.utils.TalsanoViewUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionMultipleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType, chosen by the option's addingCommentAvailable flag.
     */
    private static final int WITHOUT_COMMENT_VIEW_TYPE = 101;
    private static final int WITH_COMMENT_VIEW_TYPE = 102;

    private List<QuestionPointAnswer> items;
    /**
     * Holds the selected options in the order they were clicked, not the order they are shown;
     * membership is checked with contains, so it depends on how the option class defines equals.
     */
    private List<QuestionPointAnswer> selectedItems;

    private ThemeColorScheme colorScheme;

    QuestionMultipleAdapter(List<QuestionPointAnswer> items, ThemeColorScheme colorScheme) {
        this.items = items;
        this.colorScheme = colorScheme;
        this.selectedItems = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == WITHOUT_COMMENT_VIEW_TYPE) {
            holder = new QuestionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_option, parent, false),
                    colorScheme,
                    true);
        } else {
            holder = new QuestionWithCommentHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_option_comment, parent, false),
                    colorScheme,
                    true);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        QuestionPointAnswer item = items.get(position);

        // A new listener is created on each bind and captures both this item and this holder, so a
        // recycled holder always toggles the option it currently shows.
        DebouncingOnClickListener listener = new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Rows that take a comment animate their layout change, since selecting them can
                // show or hide the comment field.
                if (item.addingCommentAvailable) {
                    TransitionManager.beginDelayedTransition(TalsanoViewUtils.getHolderAnimationRoot(viewHolder), TalsanoViewUtils.DEFAULT_QUESTION_COMMENT_TRANSITION);
                }
                onItemClicked(item);
            }
        };

        // The cast always matches, because onCreateViewHolder built this holder from the same view
        // type.
        if (getItemViewType(position) == WITHOUT_COMMENT_VIEW_TYPE) {
            ((QuestionViewHolder) viewHolder)
                    .bind(item, selectedItems.contains(item), listener);
        } else {
            ((QuestionWithCommentHolder) viewHolder)
                    .bind(item, selectedItems.contains(item), listener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).addingCommentAvailable) {
            return WITH_COMMENT_VIEW_TYPE;
        }

        return WITHOUT_COMMENT_VIEW_TYPE;
    }

    /**
     * Returns the live list, so the caller sees later toggles too.
     */
    public List<QuestionPointAnswer> getSelectedItems() {
        return selectedItems;
    }

    private void onItemClicked(QuestionPointAnswer item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        // Only the clicked row is rebound; indexOf finds the first matching position, so if two
        // options are equal only the first is redrawn.
        notifyItemChanged(items.indexOf(item));
    }
}
