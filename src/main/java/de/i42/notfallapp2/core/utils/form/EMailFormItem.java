/*
 * A form item that, after the inherited non-empty check, also requires the text to look like an
 * email address.
 */
package de.i42.notfallapp2.core.utils.form;

import android.widget.EditText;

import de.i42.notfallapp2.core.utils.form.validator.EMailFormValidator;

public class EMailFormItem extends FormItem {

    public EMailFormItem(EditText editText, boolean isMandatory) {
        super(editText, isMandatory);

        validators.add(new EMailFormValidator());
    }
}
