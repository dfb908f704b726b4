/*
 * Checks that the trimmed text is an email address as matched by Android's EMAIL_ADDRESS pattern,
 * reusing the non-empty check.
 */
package de.i42.notfallapp2.core.utils.form.validator;

import android.util.Patterns;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.form.FormItem;

public class EMailFormValidator extends EmptyFormValidator {
    @Override
    public boolean validate(FormItem formItem) {
        boolean valid = false;

        String value = formItem.getEditText().getText().toString().trim();

        if (!formItem.isMandatory && value.length() == 0) {
            return true;
        }

        // The pattern is tried only when the text is non-empty; a failed match switches the
        // reported message to the email error.
        if (super.validate(formItem)) {
            valid = Patterns.EMAIL_ADDRESS.matcher(value).matches();

            if (!valid) {
                errorMessageResourceId = R.string.form_item_error_email;
            }
        }

        return valid;
    }

}
