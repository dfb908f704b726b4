package de.i42.notfallapp2.core.utils.form;

import android.view.View;

import de.i42.notfallapp2.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Object representing a form containing multiple of its form fields (a.k.a. form items)
 */
public class Form {

    private List<FormItem> formItems;
    private View validationErrorView;
    /**
     * Rebuilt on every validateForm call, so it only holds the errors of the latest run.
     */
    private List<Integer> errorMessageResourceIds;

    public Form() {
        formItems = new ArrayList<>();
        validationErrorView = null;
        errorMessageResourceIds = new ArrayList<>();
    }

    /**
     * Adds a form item to this form
     *
     * @param formItem Form item to add
     */
    public void addFormItem(FormItem formItem) {
        formItems.add(formItem);
    }

    /**
     * Sets the UI view showing up an overall validation error
     *
     * @param validationErrorView Error view
     */
    public void setValidationErrorView(View validationErrorView) {
        this.validationErrorView = validationErrorView;
    }

    /**
     * Returns whether all data within a form is valid
     *
     * @return Is data within the form completely valid?
     */
    public boolean validateForm() {
        // Every item is validated without stopping at the first failure, so each field gets its
        // error icon set or cleared.
        boolean isFormValid = true;

        errorMessageResourceIds = new ArrayList<>();

        for (FormItem formItem : formItems) {
            if (!validateFormField(formItem)) {
                isFormValid = false;
            }
        }

        // setValidationErrorView must have been called before validating, because a null view
        // throws here.
        validationErrorView.setVisibility(isFormValid ? View.GONE : View.VISIBLE);

        return isFormValid;
    }

    /**
     * Returns whether all data within the form field is valid
     *
     * @param formItem Form item to validate
     * @return Is data within the form field valid?
     */
    private boolean validateFormField(FormItem formItem) {
        if (formItem.isValid()) {
            formItem.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            return true;
        } else {
            Integer errorMessageResourceId = formItem.getErrorMessageResourceId();

            // Items that fail without an error id add nothing to the list. The ids that are added
            // follow the order in which the items were added.
            if (null != errorMessageResourceId) {
                errorMessageResourceIds.add(errorMessageResourceId);
            }

            // The error icon goes in the right-hand drawable slot. A valid field has all drawables
            // cleared.
            formItem.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_form_validation_error, 0);

            return false;
        }
    }

    public List<Integer> getErrorMessageResourceIds() {
        return errorMessageResourceIds;
    }
}
