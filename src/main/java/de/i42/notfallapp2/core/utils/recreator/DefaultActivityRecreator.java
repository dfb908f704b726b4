/*
 * Rebuilds an activity by finishing it and starting a new instance from the intent that started
 * it.
 */
package de.i42.notfallapp2.core.utils.recreator;

import android.app.Activity;
import android.content.Intent;

public class DefaultActivityRecreator implements ActivityRecreator {

    @Override
    public void recreate(Activity activity) {
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

}
