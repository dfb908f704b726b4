/*
 * Shows the questions of one group as list rows, each a title with up to five radio buttons, and
 * writes the chosen option's weight back into the shared view model. The adapter is created with
 * the group's field list and the group's index. Each row holder gets that index and the view
 * model, and bind fills the buttons from the field's options and then puts the selection listener
 * back. A selection is reported as the weight stored in the button's tag, together with the group
 * index and the row position, which the view model uses to find the field to update.
 */
package de.i42.notfallapp2.symptomcheck.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.symptomcheck.model.AnamneseFormField;
import de.i42.notfallapp2.symptomcheck.model.SymptomCheckQuestionsViewModel;

import java.util.List;

public class SymptomCheckQuestionAdapter extends RecyclerView.Adapter {
    /**
     * Row i here is reported to the view model as question i of the group, so this list must keep
     * the view model's order for that group.
     */
    List<AnamneseFormField> questionList;
    SymptomCheckQuestionsViewModel viewModel;
    /**
     * Index of this group in the view model's outer list, passed to every holder so that
     * selections land in the right group.
     */
    int questionListPosition;

    public SymptomCheckQuestionAdapter(SymptomCheckQuestionsViewModel viewModel, List<AnamneseFormField> questionList, int questionListPosition) {
        this.questionList = questionList;
        this.questionListPosition = questionListPosition;
        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.symptom_check_question_item, parent, false);
        // A holder is tied to one group index for its whole life, because an adapter only ever
        // shows a single group.
        return new QuestionsViewHolder(view, viewModel, questionListPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AnamneseFormField anamneseFormField = questionList.get(position);
        // The cast is sound because onCreateViewHolder only returns QuestionsViewHolder.
        QuestionsViewHolder questionsViewHolder = (QuestionsViewHolder)holder;
        questionsViewHolder.bind(anamneseFormField, position);
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    /**
     * Holds one row's views. Holders are recycled between rows, so bind has to reset the text,
     * checked state and listener of the radio group on each call.
     */
    public static class QuestionsViewHolder extends RecyclerView.ViewHolder {
        public TextView questionTitle;
        public RadioGroup radioGroup;
        public RadioButton radioButton0, radioButton1, radioButton2, radioButton3, radioButton4;
        public View divider2, divider3, divider4;
        SymptomCheckQuestionsViewModel viewModel;
        int questionListPosition;

        QuestionsViewHolder(final View itemView, SymptomCheckQuestionsViewModel viewModel, int questionListPosition) {
            super(itemView);
            this.viewModel = viewModel;
            this.questionListPosition = questionListPosition;
            questionTitle = itemView.findViewById(R.id.question);
            radioGroup = itemView.findViewById(R.id.radio_group);
            radioButton0 = itemView.findViewById(R.id.radio_0);
            radioButton1 = itemView.findViewById(R.id.radio_1);
            radioButton2 = itemView.findViewById(R.id.radio_2);
            radioButton3 = itemView.findViewById(R.id.radio_3);
            radioButton4 = itemView.findViewById(R.id.radio_4);
            divider2 = itemView.findViewById(R.id.divider_2);
            divider3 = itemView.findViewById(R.id.divider_3);
            divider4 = itemView.findViewById(R.id.divider_4);
        }

        /**
         * Fills the row from the field. Each present option sets its button's text, stores its
         * weight in the button's tag, and checks the button when that weight equals the field's
         * selected weight. Buttons 2 to 4 and their dividers are hidden when the field has fewer
         * options, while buttons 0 and 1 are never hidden.
         */
        void bind(AnamneseFormField anamneseFormField, int questionPosition) {
            questionTitle.setText(anamneseFormField.text);
            // detach the listener of a previous binding so resetting the buttons does not report to the old question
            radioGroup.setOnCheckedChangeListener(null);
            // Clearing while no listener is attached keeps a recycled row from showing the
            // previous question's choice, and nothing is reported.
            radioGroup.clearCheck();

            if (anamneseFormField.options.size() > 0) {
                radioButton0.setText(anamneseFormField.options.get(0).value);
                radioButton0.setTag(anamneseFormField.options.get(0).weight);
                // Matching is by weight rather than by position, so the restored choice depends
                // only on the stored weight.
                if (anamneseFormField.selectedOptionWeight == anamneseFormField.options.get(0).weight) {
                    radioButton0.setChecked(true);
                } else {
                    radioButton0.setChecked(false);
                }
            }

            if (anamneseFormField.options.size() > 1) {
                radioButton1.setText(anamneseFormField.options.get(1).value);
                radioButton1.setTag(anamneseFormField.options.get(1).weight);
                if (anamneseFormField.selectedOptionWeight == anamneseFormField.options.get(1).weight) {
                    radioButton1.setChecked(true);
                } else {
                    radioButton1.setChecked(false);
                }
            }

            // Example: a field with three options shows buttons 0 to 2 with divider 2, and hides
            // buttons 3 and 4 with their dividers.
            if (anamneseFormField.options.size() > 2) {
                radioButton2.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                radioButton2.setText(anamneseFormField.options.get(2).value);
                radioButton2.setTag(anamneseFormField.options.get(2).weight);
                if (anamneseFormField.selectedOptionWeight == anamneseFormField.options.get(2).weight) {
                    radioButton2.setChecked(true);
                } else {
                    radioButton2.setChecked(false);
                }
            } else {
                radioButton2.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            }

            if (anamneseFormField.options.size() > 3) {
                radioButton3.setVisibility(View.VISIBLE);
                divider3.setVisibility(View.VISIBLE);
                radioButton3.setText(anamneseFormField.options.get(3).value);
                radioButton3.setTag(anamneseFormField.options.get(3).weight);
                if (anamneseFormField.selectedOptionWeight == anamneseFormField.options.get(3).weight) {
                    radioButton3.setChecked(true);
                } else {
                    radioButton3.setChecked(false);
                }
            } else {
                radioButton3.setVisibility(View.GONE);
                divider3.setVisibility(View.GONE);
            }

            if (anamneseFormField.options.size() > 4) {
                radioButton4.setVisibility(View.VISIBLE);
                divider4.setVisibility(View.VISIBLE);
                radioButton4.setText(anamneseFormField.options.get(4).value);
                radioButton4.setTag(anamneseFormField.options.get(4).weight);
                if (anamneseFormField.selectedOptionWeight == anamneseFormField.options.get(4).weight) {
                    radioButton4.setChecked(true);
                } else {
                    radioButton4.setChecked(false);
                }
            } else {
                radioButton4.setVisibility(View.GONE);
                divider4.setVisibility(View.GONE);
            }

            // The listener is set last so that none of the setChecked calls above reach the view
            // model. The lambda captures this bind's questionPosition, so a rebound holder reports
            // for its new row.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // The tag was set from an int in this bind, so it holds the option's weight boxed
                // as an Integer.
                Integer weight = (Integer)((RadioButton)group.findViewById(checkedId)).getTag();
                viewModel.updateSelectedOptionWeight(weight, questionListPosition, questionPosition);
            });
        }
    }
}
