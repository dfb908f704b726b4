/*
 * A form item that, after the inherited non-empty check, also requires the trimmed text to match a
 * phone number pattern.
 */
package de.i42.notfallapp2.core.utils.form;

import android.widget.EditText;

import de.i42.notfallapp2.core.utils.form.validator.PhoneNumberFormValidator;

public class PhoneNumberFormItem extends FormItem {

    public PhoneNumberFormItem(EditText editText, boolean isMandatory) {
        super(editText, isMandatory);

        validators.add(new PhoneNumberFormValidator());
    }
}
