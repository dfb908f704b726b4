/*
 * Abstracts how an activity is rebuilt, so the way it is done can be swapped.
 */
package de.i42.notfallapp2.core.utils.recreator;

import android.app.Activity;

public interface ActivityRecreator {
    void recreate(Activity activity);
}
