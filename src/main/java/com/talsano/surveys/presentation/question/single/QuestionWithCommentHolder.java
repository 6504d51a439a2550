/*
 * Row holder for an option that carries a comment box. The constructor themes the button, the
 * label, the input and both cards. bind sets the label, the selected state and the click listener
 * on the inner card. It then reattaches a text watcher that writes edits back into the bound
 * option's comment, and shows the input only while the option is selected. Because holders are
 * recycled, the old watcher is detached before the input text is replaced. Otherwise the new
 * option's comment would be written into the option bound before it.
 */
package com.talsano.surveys.presentation.question.single;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.QuestionPointAnswer;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.theming.SelectableTextColorStates;
import com.talsano.surveys.presentation.theming.TalsanoCheckboxMultiDrawable;
import com.talsano.surveys.presentation.theming.TalsanoCheckboxSingleDrawable;
import com.talsano.surveys.presentation.theming.TalsanoInputBackgroundDrawable;

public class QuestionWithCommentHolder extends RecyclerView.ViewHolder {

    private final TextView optionText;
    private final RadioButton optionButton;
    /**
     * Clicks are attached to this inner talsano_item_view card, not to itemView.
     */
    private final View button;
    private final EditText input;
    /**
     * Holds the watcher from the latest bind so the next bind can detach it.
     */
    private TextWatcher textWatcher;

    /**
     * Both the root view and the talsano_item_view child are cast to CardView, so the layout must
     * provide a CardView for each.
     */
    public QuestionWithCommentHolder(View itemView, ThemeColorScheme colorScheme, boolean isMultiChoice) {
        super(itemView);
        optionButton = itemView.findViewById(R.id.talsano_option_button);
        optionText = itemView.findViewById(R.id.talsano_option_text);
        button = itemView.findViewById(R.id.talsano_item_view);
        input = itemView.findViewById(R.id.talsano_comment_input);

        optionButton.setButtonDrawable(
                isMultiChoice
                        ? new TalsanoCheckboxMultiDrawable(itemView.getContext(), colorScheme)
                        : new TalsanoCheckboxSingleDrawable(itemView.getContext(), colorScheme)
        );
        optionText.setTextColor(new SelectableTextColorStates(colorScheme));
        input.setBackground(new TalsanoInputBackgroundDrawable(itemView.getContext(), colorScheme));
        input.setTextColor(colorScheme.textSecondary);

        ((CardView) itemView.findViewById(R.id.talsano_item_view)).setCardBackgroundColor(colorScheme.backgroundSecondary);
        ((CardView) itemView).setCardBackgroundColor(colorScheme.backgroundSecondary);
    }

    public void bind(final QuestionPointAnswer questionPointAnswer, boolean isSelected, View.OnClickListener onClickListener) {
        optionText.setText(questionPointAnswer.possibleAnswer);
        optionText.setSelected(isSelected);
        optionButton.setChecked(isSelected);
        button.setOnClickListener(onClickListener);

        // Detaching must come before setText. Otherwise setting the new option's text would fire
        // the old watcher and overwrite the previous option's comment.
        input.removeTextChangedListener(textWatcher);
        input.setText(questionPointAnswer.comment);
        // The watcher captures this bind's option and stores every change, including an empty
        // string when the box is cleared.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                questionPointAnswer.comment = s.toString();
            }
        };
        input.addTextChangedListener(textWatcher);

        // Hiding the input does not clear the stored comment. An option that is unselected and
        // later selected again shows its earlier text. The adapter's transition animates this
        // visibility change.
        input.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }
}
