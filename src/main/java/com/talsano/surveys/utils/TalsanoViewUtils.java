package com.talsano.surveys.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;

public final class TalsanoViewUtils {

    /**
     * Shared by every row; TransitionManager works on a copy of it.
     */
    public static final Transition DEFAULT_QUESTION_COMMENT_TRANSITION = new AutoTransition();

    /**
     * Static helpers only.
     */
    private TalsanoViewUtils() {
    }

    /**
     * The row's own card, so the comment field can appear and disappear inside it.
     */
    public static ViewGroup getHolderAnimationRoot(RecyclerView.ViewHolder holder) {
        // The cast holds only for rows whose item view is a ViewGroup. A plain View row throws
        // ClassCastException.
        return (ViewGroup) holder.itemView;
    }
}
