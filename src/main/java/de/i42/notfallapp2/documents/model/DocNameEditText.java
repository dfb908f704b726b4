package de.i42.notfallapp2.documents.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import de.i42.notfallapp2.core.view.AppEditText;

/**
 * Field for the document name. Closing the keyboard with the back key counts as "Done", so the
 * name typed so far is taken like on the Done key.
 */
public class DocNameEditText extends AppEditText {

    public DocNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
