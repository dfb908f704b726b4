/*
 * Supplies the activity classes for the first-run flow and for the home screen.
 * getIntroductionActivityClasses returns a new array on each call, ordered terms of use, pager,
 * registration, permission; getHomeActivityClass returns AppActivity.
 */
package de.i42.notfallapp2.introduction;

import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.app.activity.PagerActivity;
import de.i42.notfallapp2.app.activity.PermissionActivity;
import de.i42.notfallapp2.app.activity.RegistrationActivity;
import de.i42.notfallapp2.app.activity.TermsOfUseActivity;

public class IntroductionDataSource {

    public Class[] getIntroductionActivityClasses() {
        return new Class[] {
                TermsOfUseActivity.class,
                PagerActivity.class,
                RegistrationActivity.class,
                PermissionActivity.class
        };
    }

    public Class getHomeActivityClass() {
        return AppActivity.class;
    }
}
