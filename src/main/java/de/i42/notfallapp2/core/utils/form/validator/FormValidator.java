package de.i42.notfallapp2.core.utils.form.validator;

import de.i42.notfallapp2.core.utils.form.FormItem;

public interface FormValidator {
    /**
     * Returns whether the form item is valid according to its logic and rules
     *
     * @param formItem Form item to check validness of input data
     * @return Whether form item is valid according to its logic and rules
     */
    public boolean validate(FormItem formItem);

    /**
     * Returns the resource string ID, indicating an error that occured during validation of data
     * within the form
     */
    public int getErrorMessageResourceId();
}
