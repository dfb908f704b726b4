/*
 * Wraps an EditText with an ordered list of validators and records which validator failed, so the
 * caller can show its message.
 */
package de.i42.notfallapp2.core.utils.form;

import android.widget.EditText;

import de.i42.notfallapp2.core.utils.form.validator.EmptyFormValidator;
import de.i42.notfallapp2.core.utils.form.validator.FormValidator;

import java.util.ArrayList;
import java.util.List;

public class FormItem {
    protected EditText editText;
    public boolean isMandatory;
    protected List<FormValidator> validators;
    protected Integer errorMessageResourceId;

    public FormItem(EditText editText, boolean isMandatory) {
        this.validators = new ArrayList<>();

        this.editText = editText;
        this.isMandatory = isMandatory;
        this.errorMessageResourceId = null;

        // The non-empty check always comes first; subclasses append stricter validators after it.
        this.validators.add(new EmptyFormValidator());
    }

    public boolean isValid() {
        // An optional field left blank or whitespace-only passes without running any validator.
        if (!isMandatory && editText.getText().toString().trim().isEmpty()) {
            return true;
        }

        errorMessageResourceId = null;

        for (FormValidator validator : validators) {
            if (!validator.validate(this)) {
                // Validation stops at the first failure, so only that validator's message is kept.
                errorMessageResourceId = validator.getErrorMessageResourceId();

                return false;
            }
        }

        return true;
    }

    public EditText getEditText() {
        return editText;
    }

    public Integer getErrorMessageResourceId() {
        return errorMessageResourceId;
    }
}
