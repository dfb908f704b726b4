/*
 * Works like the base popup but inflates a layout with a back button. The two public methods
 * toggle that layout's back and close buttons, so it must contain both ids.
 */
package de.i42.notfallapp2.app.activity;

import android.view.View;

import androidx.annotation.LayoutRes;

import de.i42.notfallapp2.R;

public class PopupBackActivity extends PopupActivity {

    @Override
    @LayoutRes
    protected int getContentViewResource() {
        return R.layout.activity_popup_back;
    }

    @Override
    public void onCloseButtonClick(View v) {
        super.onCloseButtonClick(v);
    }

    public void setBackButtonInvisible() {
        findViewById(R.id.popup_back_button).setVisibility(View.GONE);
    }

    public void setCloseButtonVisible() {
        findViewById(R.id.popup_close_button).setVisibility(View.VISIBLE);
    }

}
