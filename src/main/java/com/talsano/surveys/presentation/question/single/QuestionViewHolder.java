/*
 * Row holder for an option without a comment box. The constructor themes the radio button
 * drawable, the text colors and the card background once per holder. bind sets only what changes
 * per option: the label, the selected and checked state, and the click listener. The inflated root
 * view must be a CardView.
 */
package com.talsano.surveys.presentation.question.single;

import android.view.View;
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

public class QuestionViewHolder extends RecyclerView.ViewHolder {

    private RadioButton optionButton;
    private TextView optionText;

    public QuestionViewHolder(View itemView, ThemeColorScheme colorScheme, boolean isMultiChoice) {
        super(itemView);
        optionButton = itemView.findViewById(R.id.talsano_option_button);
        // isMultiChoice picks the multi-choice or single-choice drawable. QuestionSingleAdapter
        // always passes false.
        optionButton.setButtonDrawable(
                isMultiChoice
                        ? new TalsanoCheckboxMultiDrawable(itemView.getContext(), colorScheme)
                        : new TalsanoCheckboxSingleDrawable(itemView.getContext(), colorScheme)
        );
        optionText = itemView.findViewById(R.id.talsano_option_text);
        optionText.setTextColor(new SelectableTextColorStates(colorScheme));
        ((CardView) itemView).setCardBackgroundColor(colorScheme.backgroundSecondary);
    }

    public void bind(QuestionPointAnswer questionPointAnswer, boolean isSelected, View.OnClickListener onClickListener) {
        optionText.setText(questionPointAnswer.possibleAnswer);
        // Both the text's selected state and the button's checked state come from isSelected. A
        // recycled row therefore never keeps the state of the option it showed before.
        optionText.setSelected(isSelected);
        optionButton.setChecked(isSelected);
        // The listener is replaced on every bind, and it is set on the whole card so a tap
        // anywhere on the row selects it.
        itemView.setOnClickListener(onClickListener);
    }
}
