/*
 * Rejects a mandatory field whose trimmed text is empty and reports the empty-field message;
 * subclasses reuse this check and may replace the message.
 */
package de.i42.notfallapp2.core.utils.form.validator;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.form.FormItem;

public class EmptyFormValidator implements FormValidator {
    protected int errorMessageResourceId;

    public EmptyFormValidator () {
        errorMessageResourceId = R.string.form_item_error_empty;
    }

    @Override
    public boolean validate(FormItem formItem) {
        String value = formItem.getEditText().getText().toString().trim();

        // Whitespace-only input counts as empty, so three spaces fail on a mandatory field.
        if (!formItem.isMandatory && value.length() == 0) {
            return true;
        }

        return value.length() > 0;
    }

    @Override
    public int getErrorMessageResourceId() {
        return errorMessageResourceId;
    }
}
