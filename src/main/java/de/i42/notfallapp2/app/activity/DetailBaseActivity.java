/*
 * Base for pager-driven detail screens: onCreate inflates the subclass layout, binds the pager,
 * dot indicator and add-photo button, calls setup() so the subclass can fill the pager, and then
 * wires the left and right arrows to scroll it. The arrows fade in and out when the screen resumes
 * or the content is tapped. Back steps to earlier pages before leaving. The page-change callbacks
 * are empty hooks for subclasses.
 */
package de.i42.notfallapp2.app.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.InterceptTouchEventViewPager;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public abstract class DetailBaseActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    protected InterceptTouchEventViewPager viewPager;
    protected CircleIndicator circleIndicator;
    protected ImageButton addPhotoImageButton;

    protected ImageView pageControlLeft;
    protected ImageView pageControlRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContentViewResource() must name a layout that contains view_pager, indicator,
        // page_control_left and page_control_right, because these are cast and used without null
        // checks.
        setContentView(getContentViewResource());

        viewPager = (InterceptTouchEventViewPager) findViewById(R.id.view_pager);
        circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
        addPhotoImageButton = (ImageButton) findViewById(R.id.add_photo_image_button);

        // setup() runs before the arrow views are looked up, so pageControlLeft and
        // pageControlRight are still null here and a subclass must not call animatePageControls()
        // from setup().
        setup();

        pageControlLeft = (ImageView) findViewById(R.id.page_control_left);
        pageControlRight = (ImageView) findViewById(R.id.page_control_right);

        pageControlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.arrowScroll(View.FOCUS_LEFT);
            }
        });

        pageControlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        // A tap anywhere on the root content view replays the arrow fade, so hidden arrows can be
        // shown again.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animatePageControls();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        animatePageControls();
    }

    protected abstract int getContentViewResource();
    protected abstract void setup();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * The list is only used for its size, and the dots attach to viewPager. Null, empty or
     * single-item lists hide the indicator with GONE, so it takes no space.
     */
    protected void initializeCircleIndicator(List<?> dataList) {
        if (dataList != null && dataList.size() > 1) {
            circleIndicator.setVisibility(View.VISIBLE);
            circleIndicator.setViewPager(viewPager);
        } else {
            circleIndicator.setVisibility(View.GONE);
        }
    }

    public void animatePageControls() {
        // The fade starts only while both arrows are hidden, so repeated taps during a running
        // fade don't stack new animators. Each arrow becomes visible when its animation starts and
        // GONE when it ends.
        if (pageControlLeft.getVisibility() != View.VISIBLE && pageControlRight.getVisibility() != View.VISIBLE) {
            ObjectAnimator leftObjectAnimator = getAnimator(pageControlLeft);
            ObjectAnimator rightObjectAnimator = getAnimator(pageControlRight);

            leftObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    pageControlLeft.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    pageControlLeft.setVisibility(ImageView.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            rightObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    pageControlRight.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pageControlRight.setVisibility(ImageView.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            leftObjectAnimator.start();
            rightObjectAnimator.start();
        }
    }

    private ObjectAnimator getAnimator(ImageView imageView) {
        // Alpha goes from 0 to 1 in 1000 ms, and one REVERSE repeat brings it back to 0, so each
        // arrow fades in and out over about 2 seconds in total.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, ImageView.ALPHA, 0f, 1f);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.setRepeatCount(1);
        return objectAnimator;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the pages down, for example from page 2 to 1 to 0, and only on page 0
        // falls through to the default handling.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * The (View) signature fits a layout android:onClick attribute; it closes the screen whatever
     * page is shown.
     */
    public void onCloseButtonClick(View view) {
        this.finish();
    }
}
