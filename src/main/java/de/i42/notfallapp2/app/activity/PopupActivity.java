/*
 * Hosts one fragment chosen at runtime by class name, passed in the EXTRA_FRAGMENT_NAME extra,
 * inside a shared popup frame with a title and a close button. onCreate inflates the layout from
 * getContentViewResource and applies the optional hide-button and header-logo extras. It then
 * creates the fragment by reflection, hands it all the intent extras and adds it. Subclasses
 * change the layout, or how the fragment is built, by overriding the protected hooks.
 */
package de.i42.notfallapp2.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.AppTextView;

import java.lang.reflect.InvocationTargetException;

public class PopupActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT_NAME = "POPUP_EXTRA_FRAGMENT_NAME";
    public static final String EXTRA_HIDE_BUTTON = "POPUP_EXTRA_HIDE_BUTTON";
    public static final String EXTRA_SHOW_HEADER_LOGO = "POPUP_EXTRA_SHOW_HEADER_LOGO";

    private AppTextView title;
    private FrameLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout returned here must contain popup_title and fragment_container. It must also
        // contain popup_close_button or header_logo_image whenever the matching extra is set.
        setContentView(getContentViewResource());

        title = findViewById(R.id.popup_title);
        fragmentContainer = findViewById(R.id.fragment_container);

        Intent intent = getIntent();

        if (intent.getBooleanExtra(EXTRA_HIDE_BUTTON, false)) {
            findViewById(R.id.popup_close_button).setVisibility(View.GONE);
        }

        if (intent.getBooleanExtra(EXTRA_SHOW_HEADER_LOGO, false)) {
            findViewById(R.id.header_logo_image).setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
        }

        // Only a BaseFragment instance is added. Any other object, or a reflection failure (which
        // is only printed), leaves the popup with an empty container.
        try {
            Object instance = getFragmentInstance(intent.getStringExtra(EXTRA_FRAGMENT_NAME));
            if (instance instanceof BaseFragment) {
                BaseFragment fragment = (BaseFragment) instance;
                initializeFragment(fragment);
                setFragment(fragment);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    protected void initializeFragment(BaseFragment baseFragment) {
        // Every intent extra, including the popup's own keys, is handed to the fragment before it
        // is added.
        baseFragment.setParameters(getIntent().getExtras());
    }

    @LayoutRes
    protected int getContentViewResource() {
        return R.layout.activity_popup;
    }

    /**
     * Takes a fully qualified class name and needs a public no-argument constructor on that class.
     */
    protected Object getFragmentInstance(String fragmentName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> fragmentClass = Class.forName(fragmentName);
        return fragmentClass.newInstance();
    }

    protected void setFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
        // Each fragment supplies its own heading. When the header logo extra is set, the title
        // view is already hidden.
        title.setText(fragment.getTitle(this));
    }

    public void onCloseButtonClick(View v) {
        finish();
    }

}
