package com.talsano.surveys.entities;

import java.io.Serializable;

public class QuestionPointAnswer implements Serializable {
    public long id;
    public String possibleAnswer;
    public boolean addingCommentAvailable;
    /** Text questions: the length the counter shows; null uses the default. */
    public Integer charLimit;
    /** Point to go to when this answer is chosen; null for the next one in order. */
    public Long nextQuestionId;
    /** Typed by the user while the option is selected. */
    public String comment;

    /**
     * Same option by id; the comment the user types does not count.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof QuestionPointAnswer && ((QuestionPointAnswer) o).id == id);
    }

    @Override
    public int hashCode() {
        // Matches equals: only the id counts, so a HashSet keeps one entry per option whatever its
        // comment.
        return Long.valueOf(id).hashCode();
    }
}
