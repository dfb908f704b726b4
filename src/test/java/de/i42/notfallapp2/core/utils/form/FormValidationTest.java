/*
 * Checks form validation under Robolectric. Single items report the string resource id of the rule
 * they break, and e-mail and phone format checks apply only to non-blank text. A Form gathers the
 * errors of its items and shows an error view. Each test builds real EditText fields through a
 * helper, then asserts isValid, the error id and the view's visibility.
 */
package de.i42.notfallapp2.core.utils.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.i42.notfallapp2.R;

@RunWith(RobolectricTestRunner.class)
public class FormValidationTest {

    /**
     * Items validate a view rather than a string, so the text is wrapped in a real EditText bound
     * to the Robolectric application.
     */
    private EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    @Test
    public void mandatoryBlankFieldReportsEmptyError() {
        // Three spaces still count as blank for a mandatory item, so whitespace alone does not
        // satisfy the empty check.
        FormItem item = new FormItem(field("   "), true);
        assertFalse(item.isValid());
        assertEquals(Integer.valueOf(R.string.form_item_error_empty), item.getErrorMessageResourceId());
    }

    @Test
    public void optionalBlankFieldsPassFormatChecks() {
        // With the mandatory flag false, empty text passes even the format-checking subclasses.
        assertTrue(new EMailFormItem(field(""), false).isValid());
        assertTrue(new PhoneNumberFormItem(field(""), false).isValid());
    }

    @Test
    public void emailFormatIsChecked() {
        FormItem bad = new EMailFormItem(field("no-at-sign"), true);
        assertFalse(bad.isValid());
        assertEquals(Integer.valueOf(R.string.form_item_error_email), bad.getErrorMessageResourceId());
        // Surrounding spaces do not fail the e-mail check, and a valid item reports a null error
        // id rather than zero.
        FormItem good = new EMailFormItem(field(" anna@example.org "), true);
        assertTrue(good.isValid());
        assertNull(good.getErrorMessageResourceId());
    }

    @Test
    public void phoneFormatIsChecked() {
        FormItem bad = new PhoneNumberFormItem(field("call me"), true);
        assertFalse(bad.isValid());
        assertEquals(Integer.valueOf(R.string.form_item_error_phone), bad.getErrorMessageResourceId());
        assertTrue(new PhoneNumberFormItem(field("+49 30 1234567"), true).isValid());
    }

    @Test
    public void formCollectsTheFirstErrorOfEachInvalidItem() {
        Form form = new Form();
        form.addFormItem(new FormItem(field(""), true));
        form.addFormItem(new EMailFormItem(field("x@"), true));
        form.addFormItem(new FormItem(field("ok"), true));
        android.view.View errorView = field("");
        form.setValidationErrorView(errorView);
        assertFalse(form.validateForm());
        // validateForm makes the registered error view VISIBLE when at least one item fails.
        assertEquals(android.view.View.VISIBLE, errorView.getVisibility());
        // Two of the three items fail (empty, and "x@"), so two ids are collected; the valid "ok"
        // item adds none.
        assertEquals(2, form.getErrorMessageResourceIds().size());
    }
}
