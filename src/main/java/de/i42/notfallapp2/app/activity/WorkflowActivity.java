/*
 * Runs a fixed list of activities one after another, each started for a result, then opens a home
 * activity and closes itself. The nested Builder makes the launching Intent; it carries the step
 * classes, the home class, a workflow id and a reset flag, and only the flag may be left unset.
 * The current step index is stored in Preferences under a key built from the workflow id, so
 * launching the same workflow again continues at the saved step. Each step is started with request
 * code 6000 plus its index, and only a step that returns WORKFLOW_RESULT_CODE moves the workflow
 * forward. All launch extras except the four workflow keys are copied at creation and passed on to
 * the home activity.
 */
package de.i42.notfallapp2.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.i42.notfallapp2.core.utils.Preferences;

public class WorkflowActivity extends AppCompatActivity {
    public static final String EXTRA_WORKFLOW_ID = "EXTRA_WORKFLOW_ID";
    public static final String EXTRA_RESET_ON_FINISH = "EXTRA_RESET_ON_FINISH";
    public static final String EXTRA_ACTIVITY_LIST = "EXTRA_ACTIVITY_LIST";
    public static final String EXTRA_ACTIVITY_HOME = "EXTRA_ACTIVITY_HOME";
    /**
     * Used twice: as the result code a step must return to advance, and as the base of request
     * codes, so step i is started with 6000 + i.
     */
    public static final int WORKFLOW_RESULT_CODE = 6000;

    /**
     * Only a suffix; the real preference key is workflowId + "_" + this value, e.g.
     * "intro_current_workflow_index" for workflow id "intro", so each workflow keeps its own
     * progress.
     */
    private static final String PREF_CURRENT_INTRODUCTION_INDEX = "current_workflow_index";

    private String workflowId;

    /**
     * Index into activityClasses of the step now running; equal to activityClasses.length once
     * every step is done.
     */
    private int currentIntroductionIndex = 0;

    private boolean resetOnFinish = false;

    private Class[] activityClasses;

    private Class homeActivityClass;

    /**
     * Launch extras minus the workflow keys; stays null when the launch intent had no extras, and
     * then the home activity gets none.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        copyExtras();

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();

        // getIntent().getExtras() must be non-null here; an Intent from Builder.build always has
        // extras.
        workflowId = extras.getString(EXTRA_WORKFLOW_ID);
        if (workflowId == null) {
            throw new RuntimeException("`WorkflowActivity`.`workflowId` not set! Abort!");
        }

        // Without this extra the field keeps its default of false.
        if (intent.hasExtra(EXTRA_RESET_ON_FINISH)) {
            resetOnFinish = extras.getBoolean(EXTRA_RESET_ON_FINISH);
        }

        activityClasses = (Class[]) extras.get(EXTRA_ACTIVITY_LIST);
        homeActivityClass = (Class) extras.get(EXTRA_ACTIVITY_HOME);

        // Continues from the stored step; 0 when this workflow id has nothing saved.
        currentIntroductionIndex = getSavedIntroductionIndex();

        // After recreation the step activity is still on the stack and will deliver its result.
        if (savedInstanceState == null) {
            startCurrentIntroductionActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: step 1 returns 6000 under request code 6001, so the index becomes 1 and the
        // next step started is 2.
        if (isIntroductionRequestCode(requestCode) && resultCode == WORKFLOW_RESULT_CODE) {
            // Taken from the request code, not from the field, so the right step advances even
            // when the activity was recreated while the step was running.
            currentIntroductionIndex = indexFromRequestCode(requestCode);
            showNextIntroductionActivity();
        } else if (resultCode != WORKFLOW_RESULT_CODE) {
            // any other result (e.g. the user pressed back) ends the workflow
            finish();
        }
    }

    private void showNextIntroductionActivity() {
        currentIntroductionIndex++;

        startCurrentIntroductionActivity();
    }

    private void startCurrentIntroductionActivity() {
        // Must come before the check: isIntoductionDone reads the stored preference, not the
        // field.
        saveIntroductionIndex(currentIntroductionIndex);

        // With three step classes, index 3 counts as done and the home activity is opened instead.
        if (isIntoductionDone()) {
            finishIntroduction();
        } else {
            Class activityClass = activityClasses[currentIntroductionIndex];

            startActivityForResult(new Intent(this, activityClass),
                    requestCodeForIndex(currentIntroductionIndex));
        }
    }

    private void finishIntroduction() {
        // Without the reset the stored index stays at the list length, so a later launch with the
        // same id goes straight to the home activity.
        if (resetOnFinish) {
            resetIntroductionIndex();
        }

        Intent intent = new Intent(this, homeActivityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }

    private boolean isIntroductionRequestCode(int requestCode) {
        int length = activityClasses.length;
        // Valid codes are 6000 up to 6000 + length - 1; other requests that return 6000 are
        // ignored.
        return requestCode >= WORKFLOW_RESULT_CODE && requestCode < length + WORKFLOW_RESULT_CODE;
    }

    private int getSavedIntroductionIndex() {
        return Preferences.get(getPrefCurrentIntroductionIndex(), 0, this);
    }

    private void saveIntroductionIndex(int index) {
        Preferences.set(getPrefCurrentIntroductionIndex(), index, this);
    }

    private void resetIntroductionIndex() {
        Preferences.remove(getPrefCurrentIntroductionIndex(), this);
    }

    private String getPrefCurrentIntroductionIndex() {
        return workflowId + "_" + PREF_CURRENT_INTRODUCTION_INDEX;
    }

    private boolean isIntoductionDone() {
        // Reads the stored value, so it depends on saveIntroductionIndex having run first.
        return getSavedIntroductionIndex() >= activityClasses.length;
    }

    private void copyExtras() {
        Intent introductionIntent = getIntent();

        // remove extras that are relevant to this class only,
        // the rest is passed on to the home activity when the workflow finishes
        Bundle extras = introductionIntent.getExtras();

        if (extras != null) {
            // The clone is stripped, so the keys are removed only from the bundle kept for
            // forwarding.
            Bundle copy = (Bundle) extras.clone();

            copy.remove(EXTRA_ACTIVITY_LIST);
            copy.remove(EXTRA_ACTIVITY_HOME);
            copy.remove(EXTRA_WORKFLOW_ID);
            copy.remove(EXTRA_RESET_ON_FINISH);

            this.extras = copy;
        }
    }

    private int indexFromRequestCode(int requestCode) {
        return requestCode - WORKFLOW_RESULT_CODE;
    }

    private int requestCodeForIndex(int index) {
        return index + WORKFLOW_RESULT_CODE;
    }

    /**
     * Gathers the launch settings; nothing is checked until build is called.
     */
    public static class Builder {
        private String workflowID;
        private boolean resetOnFinish = false;
        private Class[] activityClasses;
        private Class homeActivityClass;

        public Builder setActivityClasses(Class[] activityClasses) {
            this.activityClasses = activityClasses;
            return this;
        }

        public Builder setHomeActivtyClass(Class homeActivtyClass) {
            this.homeActivityClass = homeActivtyClass;
            return this;
        }

        public Builder setWorkflowID(String workflowID) {
            this.workflowID = workflowID;
            return this;
        }

        public Builder setResetOnFinish(boolean resetOnFinish) {
            this.resetOnFinish = resetOnFinish;
            return this;
        }

        /**
         * Throws IllegalStateException if the step classes, home class or workflow id are missing;
         * resetOnFinish is always written, false unless it was set.
         */
        public Intent build(Context context) {
            if (this.activityClasses == null) {
                throw new IllegalStateException("`activityClasses` not set. Call `setActivityClasses(). Abort!");
            }

            if (this.homeActivityClass == null) {
                throw new IllegalStateException("`homeActivtyClass` not set. Call setHomeActivityClass(). Abort!");
            }

            if (this.workflowID == null) {
                throw new IllegalStateException("`workflowID` not set. Call setWorkflowID(). Abort!");
            }

            Intent intent = new Intent(context, WorkflowActivity.class);

            intent.putExtra(EXTRA_ACTIVITY_LIST, this.activityClasses);
            intent.putExtra(EXTRA_ACTIVITY_HOME, this.homeActivityClass);
            intent.putExtra(EXTRA_WORKFLOW_ID, this.workflowID);
            intent.putExtra(EXTRA_RESET_ON_FINISH, this.resetOnFinish);

            return intent;
        }
    }
}
