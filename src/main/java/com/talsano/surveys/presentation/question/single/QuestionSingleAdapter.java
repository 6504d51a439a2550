/*
 * Binds a list of answer options to rows in a RecyclerView and tracks which one option is
 * selected. getItemViewType picks a plain row or a row with a comment box for each option, and
 * onCreateViewHolder builds the matching holder. Each bind attaches a debounced click listener.
 * For options that allow a comment, the listener first starts a transition on the row, then
 * records the click as the new selection. The newly selected row and the previously selected row
 * are then redrawn. The fragment reads the choice back through getSelectedItem.
 */
package com.talsano.surveys.presentation.question.single;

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
import com.talsano.surveys.utils.TalsanoViewUtils;

import java.util.List;

public class QuestionSingleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two values only need to differ from each other; getItemViewType returns one of them, and
     * onCreateViewHolder and onBindViewHolder compare against it.
     */
    private static final int WITHOUT_COMMENT_VIEW_TYPE = 101;
    private static final int WITH_COMMENT_VIEW_TYPE = 102;

    /**
     * Null until the first click. Rows count as selected when equals() matches this object, so
     * each option should appear once in items.
     */
    private QuestionPointAnswer selectedItem;
    private List<QuestionPointAnswer> items;
    private ThemeColorScheme colorScheme;

    QuestionSingleAdapter(List<QuestionPointAnswer> items, ThemeColorScheme colorScheme) {
        this.items = items;
        this.colorScheme = colorScheme;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than WITHOUT_COMMENT_VIEW_TYPE gets the comment holder. Both holders
        // are given false for isMultiChoice, so they draw the single-choice button.
        if (viewType == WITHOUT_COMMENT_VIEW_TYPE) {
            return new QuestionViewHolder(
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.item_option, parent, false),
                    colorScheme,
                    false
            );
        }

        return new QuestionWithCommentHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_option_comment, parent, false),
                colorScheme,
                false
        );
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final QuestionPointAnswer questionPointAnswer = items.get(position);
        View.OnClickListener onClickListener =
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        // The transition must begin before onItemClicked triggers the rebind. That
                        // rebind shows or hides the comment input, and starting first lets the
                        // change animate.
                        if (questionPointAnswer.addingCommentAvailable) {
                            TransitionManager.beginDelayedTransition(
                                    TalsanoViewUtils.getHolderAnimationRoot(holder),
                                    TalsanoViewUtils.DEFAULT_QUESTION_COMMENT_TRANSITION
                            );
                        }
                        onItemClicked(questionPointAnswer);
                    }
                };
        // The cast is valid because getItemViewType returns the same type that onCreateViewHolder
        // used for this position.
        if (getItemViewType(position) == WITHOUT_COMMENT_VIEW_TYPE) {
            ((QuestionViewHolder) holder).bind(questionPointAnswer, questionPointAnswer.equals(selectedItem), onClickListener);
        } else {
            ((QuestionWithCommentHolder) holder).bind(questionPointAnswer, questionPointAnswer.equals(selectedItem), onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).addingCommentAvailable ? WITH_COMMENT_VIEW_TYPE : WITHOUT_COMMENT_VIEW_TYPE;
    }

    /**
     * The previous value is captured before it is overwritten so both rows can be redrawn.
     * Clicking the already selected option notifies the same row twice, and the option stays
     * selected, so it cannot be unselected.
     */
    private void onItemClicked(QuestionPointAnswer selectedItem) {
        QuestionPointAnswer previous = this.selectedItem;
        this.selectedItem = selectedItem;
        notifyItemChanged(items.indexOf(this.selectedItem));
        notifyItemChanged(items.indexOf(previous));
    }

    public QuestionPointAnswer getSelectedItem() {
        return selectedItem;
    }
}
