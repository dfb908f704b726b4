package de.i42.notfallapp2.core.utils;

import android.os.Build;
import android.text.method.TransformationMethod;
import android.widget.TextView;

import androidx.appcompat.text.AllCapsTransformationMethod;

public class ViewHelper {

    /**
     * Return whether the text in a TextView is getting rendered completely in uppercase
     *
     * @param textView TextView to inspect
     * @return Whether the text in TextView is getting rendered completely in uppercase
     */
    public static boolean isAllCaps(TextView textView) {
        // TextView.isAllCaps() exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return textView.isAllCaps();
        } else {
            TransformationMethod method = textView.getTransformationMethod();

            // Compares simple class names rather than classes, so an all-caps transformation of
            // the same name from any package counts.
            if (null != method) {
                return method
                    .getClass()
                    .getSimpleName()
                    .equalsIgnoreCase(AllCapsTransformationMethod.class.getSimpleName());
            }

            return false;
        }
    }
}
