/*
 * Hosts one fragment, named by class in an intent extra, inside a popup layout topped by a logo.
 * onCreate inflates the layout from getContentViewResource, loads the logo, optionally hides the
 * close button, then builds the fragment by reflection, hands it the intent extras and adds it to
 * fragment_container. The protected hooks let a subclass change the layout, how the fragment is
 * created, how it is initialised and how it is attached.
 */
package de.i42.notfallapp2.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DefaultConfig;

import java.lang.reflect.InvocationTargetException;

public class PopupImageActivity extends AppCompatActivity {

    public final static String EXTRA_HIDE_BUTTON = "POPUP_EXTRA_HIDE_BUTTON";
    public final static String EXTRA_FRAGMENT_NAME = "POPUP_EXTRA_FRAGMENT_NAME";

    private FrameLayout fragmentContainer;

    String getLogoUrl(){
        return new DefaultConfig(this).getLogoUrl();
    }

    void setLogoInActionBar(){
        ImageView logoImageView = findViewById(R.id.popup_image_view);
        String logoUrl = getLogoUrl().trim();

        // A blank URL or the literal text "null" in any letter case falls back to the bundled
        // header logo; for example " NULL " trims to "NULL" and takes the else branch.
        if(logoUrl.length() > 0 && !logoUrl.equalsIgnoreCase("null")){
            Glide.with(this)
                    .load(logoUrl)
                    .into(logoImageView);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
            // Margins are only added when a remote logo is loaded; setMargins takes raw pixels, so
            // the gap is 15 by 20 pixels whatever the screen density.
            lp.setMargins(15, 20, 15, 20);
            logoImageView.setLayoutParams(lp);
        }else{
            logoImageView.setImageResource(R.drawable.ic_header_logo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(getContentViewResource());

        setLogoInActionBar();

        Intent intent = getIntent();

        // optionally hide the close button
        boolean hideCloseButton = intent.getBooleanExtra(EXTRA_HIDE_BUTTON, false);
        if (hideCloseButton) {
            ImageButton btnCloseButton = findViewById(R.id.popup_close_button);
            btnCloseButton.setVisibility(View.GONE);
        }

        fragmentContainer = findViewById(R.id.fragment_container);

        // Any of the listed reflection failures is only printed, so the popup then shows the logo
        // and close button with an empty container.
        try {
            String fragmentName = intent.getStringExtra(EXTRA_FRAGMENT_NAME);
            Object iFragment = this.getFragmentInstance(fragmentName);
            // An object that is not a BaseFragment is dropped silently, because only BaseFragment
            // offers the setParameters call used below.
            if (iFragment instanceof BaseFragment) {
                BaseFragment fragment = (BaseFragment) iFragment;
                initializeFragment(fragment);
                setFragment(fragment);
            }
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }catch(IllegalAccessException e){
            e.printStackTrace();
        }catch(InstantiationException e){
            e.printStackTrace();
        }catch(NoSuchMethodException e){
            e.printStackTrace();
        }catch(InvocationTargetException e){
        e.printStackTrace();
        }
    }
    protected void initializeFragment(BaseFragment fragment) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The fragment receives every extra of the launching intent, including the fragment name
        // and hide-button flag, before it is added.
        fragment.setParameters(extras);
    }

    protected int getContentViewResource() {
        return R.layout.activity_popup_image_view;
    }

    protected Object getFragmentInstance(String fragmentName) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Class.newInstance needs a public no-argument constructor; a null or unknown name ends in
        // the exception handling of onCreate.
        return Class.forName(fragmentName).newInstance();
    }

    protected void setFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Takes the clicked View, the form Android expects for a handler named in a layout's onClick
     * attribute.
     */
    public void onCloseButtonClick(View view) {
        finish();
    }
}
