/*
 * Accepts a non-empty trimmed value that fully matches Android's PHONE pattern, while optional
 * blank fields pass.
 */
package de.i42.notfallapp2.core.utils.form.validator;

import android.util.Patterns;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.form.FormItem;

/**
 * Validates that a form item contains a phone number
 */
public class PhoneNumberFormValidator extends EmptyFormValidator {
    @Override
    public boolean validate(FormItem formItem) {
        boolean valid = false;

        String value = formItem.getEditText().getText().toString().trim();

        if (!formItem.isMandatory && value.length() == 0) {
            return true;
        }

        if (super.validate(formItem)) {
            // matches requires the whole trimmed string to fit the pattern, not just part of it;
            // on failure the phone error replaces the empty-field message.
            valid = Patterns.PHONE.matcher(value).matches();

            if (!valid) {
                errorMessageResourceId = R.string.form_item_error_phone;
            }
        }

        return valid;
    }
}
