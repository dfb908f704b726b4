package de.i42.notfallapp2.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.i42.notfallapp2.core.view.AppTextView;

import java.util.Locale;

/**
 * An abstract fragment which adds the possibility to handle additional header decoration
 */

public abstract class BaseFragment extends Fragment {

    /**
     * Associated parameters as @Bundle
     */

    Bundle parameters;

    public Bundle getParameters() {
        return this.parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Determine if the fragment handles back navigation on its own.
     * @see #handleBackNavigation()
     */
    public boolean shouldHandleBackNavigation() {
        // Returns false by default, so the host handles back navigation; subclasses that return
        // true must also override handleBackNavigation.
        return false;
    }

    /**
     * Handle back navigation for current fragment
     * @see #shouldHandleBackNavigation()
     */
    public void handleBackNavigation() {}

    /**
     * Get associated title as simple string
     * @param context context of fragment
     * @return string title of fragment
     */
    public abstract String getTitle(Context context);

    /**
     * Get associated header decorator for header view
     * @param context context of fragment
     * @return HeaderDecorator instance defining header
     * @see HeaderDecorator
     */
    public abstract HeaderDecorator getHeader(Context context);

    /**
     * Default header decorator for logo image
     */
    public class ImageHeaderDecorator extends HeaderDecorator {


        public int resourceId ;

        public ImageHeaderDecorator(int mResourceId) {
            super();
            resourceId = mResourceId;
        }

        public ImageHeaderDecorator(){
            super();
            resourceId = -1;
        }

        @Override
        public void decorate (AppTextView textView, ImageView imageView){
            // A resourceId of -1 comes from the no-argument constructor and leaves the image
            // view's current drawable in place; only the visibility is switched.
            if(resourceId != -1) {
                imageView.setImageResource(resourceId);
            }
            // INVISIBLE rather than GONE keeps the text view's layout space, so the image does not
            // shift position when the header changes.
            textView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Default header decorator for title text
     */
    public class TextHeaderDecorator extends HeaderDecorator {

        private String text;

        public TextHeaderDecorator(String mText){
            super();
            text = mText;
        }
        @Override
        public void decorate(AppTextView textView, ImageView imageView) {
            // The text must not be null, because it is upper-cased with the device's default
            // locale every time the header is decorated.
            textView.setText(text.toUpperCase(Locale.getDefault()));
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Default header decorator for title text and logo image
     */
    public class ImageAndTextHeaderDecorator extends HeaderDecorator {

        public int resourceId;
        private String text;


        public ImageAndTextHeaderDecorator(int mResourceId, String mText){
            super();
            resourceId = mResourceId;
            text = mText;

        }

        @Override
        public void decorate (AppTextView textView, ImageView imageView){
            imageView.setImageResource(resourceId);
            // Neither the text nor the resource id is checked here, so both must be valid when
            // this decorator is created.
            textView.setText(text.toUpperCase(Locale.getDefault()));
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Base class for header decorations
     */
    public abstract class HeaderDecorator {

        /**
         * Each decorator sets the visibility of both views, so switching between decorators never
         * leaves a stale header element showing.
         */
        public abstract void decorate(final AppTextView textView, final ImageView imageView);
    }
}
