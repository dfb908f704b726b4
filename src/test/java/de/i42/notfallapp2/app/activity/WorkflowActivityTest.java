/*
 * Checks the step-by-step workflow. The launcher builds the introduction workflow from its fixed
 * step list. WorkflowActivity starts each step for a result, advances on each returned result, and
 * finally opens the home activity with the launcher's extras. A cancelled step ends the workflow,
 * and a later launch with the same workflow ID starts at the step that was not completed.
 * Robolectric does not pass results between activities, so each step is built from the intent the
 * workflow started, and its result is handed back by hand.
 */
package de.i42.notfallapp2.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WorkflowActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Two steps and PopupImageActivity as home. The workflow ID lets the cancel test relaunch with
     * the same ID. The "noteId" extra is added so the test can check that it reaches the home
     * activity.
     */
    private Intent workflowIntent(String workflowId) {
        Intent intent = new WorkflowActivity.Builder()
                .setActivityClasses(new Class[]{TermsOfUseActivity.class, PagerActivity.class})
                .setHomeActivtyClass(PopupImageActivity.class)
                .setWorkflowID(workflowId)
                .build(context);
        intent.putExtra("noteId", "5");
        return intent;
    }

    /** Runs the step the workflow just started and hands its result back to the workflow. */
    private static <T extends Activity> T runStep(WorkflowActivity workflow, Class<T> step, int requestCode) {
        // The request code is taken from the started-for-result record. The tests expect 6000 for
        // the first step and 6001 for the second.
        ShadowActivity.IntentForResult started = shadowOf(workflow).getNextStartedActivityForResult();
        assertEquals(step.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The step is built from the exact intent the workflow sent, so it sees the same extras.
        ActivityController<T> controller = Robolectric.buildActivity(step, started.intent).setup();
        return controller.get();
    }

    @Test
    public void theLauncherStartsTheIntroductionWorkflowWithItsExtras() {
        // "noteId" stands for any launcher extra that must be carried into the workflow intent.
        Intent launch = new Intent(context, EntryPointActivity.class).putExtra("noteId", "5");
        EntryPointActivity entry = Robolectric.buildActivity(EntryPointActivity.class, launch).setup().get();
        Intent workflow = shadowOf(entry).getNextStartedActivity();
        assertEquals(WorkflowActivity.class.getName(), workflow.getComponent().getClassName());
        // The introduction's four steps in the order they run.
        assertArrayEquals(new Class[]{TermsOfUseActivity.class, PagerActivity.class, RegistrationActivity.class, PermissionActivity.class},
                (Class[]) workflow.getSerializableExtra(WorkflowActivity.EXTRA_ACTIVITY_LIST));
        assertEquals(AppActivity.class, workflow.getSerializableExtra(WorkflowActivity.EXTRA_ACTIVITY_HOME));
        assertEquals("introduction", workflow.getStringExtra(WorkflowActivity.EXTRA_WORKFLOW_ID));
        assertEquals("5", workflow.getStringExtra("noteId"));
        // The entry point only forwards, so it finishes after starting the workflow.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void stepsRunInOrderAndTheHomeGetsTheLauncherExtras() {
        WorkflowActivity workflow = Robolectric.buildActivity(WorkflowActivity.class, workflowIntent("complete")).setup().get();

        TermsOfUseActivity terms = runStep(workflow, TermsOfUseActivity.class, 6000);
        // Accepting returns result code 6000 and stores "1" under the terms-of-use key.
        terms.onAcceptButtonClick(null);
        assertEquals(6000, shadowOf(terms).getResultCode());
        assertEquals("1", Preferences.get(DefaultConfig.getInstance(context).getPrefTermsOfUseKey(), "", context));
        // Robolectric matches the returned result to the pending request by the intent's
        // component. Naming TermsOfUseActivity therefore delivers result 6000 for request 6000.
        shadowOf(workflow).receiveResult(new Intent(context, TermsOfUseActivity.class), 6000, null);

        PagerActivity pager = runStep(workflow, PagerActivity.class, 6001);
        // The pager's button closes onboarding: it returns 6000 and stores "1" under the
        // onboarding key.
        pager.findViewById(de.i42.notfallapp2.R.id.pager_button).performClick();
        assertEquals(6000, shadowOf(pager).getResultCode());
        assertEquals("1", Preferences.get(DefaultConfig.getInstance(context).getPrefOnBoardingKey(), "", context));
        shadowOf(workflow).receiveResult(new Intent(context, PagerActivity.class), 6000, null);

        // After the last step the home activity is started with a plain start, not for a result.
        // It carries the launcher's "noteId" but not the workflow's step list.
        Intent home = shadowOf(workflow).getNextStartedActivity();
        assertEquals(PopupImageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("5", home.getStringExtra("noteId"));
        assertFalse(home.hasExtra(WorkflowActivity.EXTRA_ACTIVITY_LIST));
        assertTrue(workflow.isFinishing());
    }

    @Test
    public void aCancelledStepClosesTheWorkflowAndTheNextLaunchResumesThere() {
        WorkflowActivity workflow = Robolectric.buildActivity(WorkflowActivity.class, workflowIntent("cancelled")).setup().get();
        runStep(workflow, TermsOfUseActivity.class, 6000);
        shadowOf(workflow).receiveResult(new Intent(context, TermsOfUseActivity.class), 6000, null);
        runStep(workflow, PagerActivity.class, 6001);
        // Only the result code differs from the test above: a cancel on the second step finishes
        // the workflow.
        shadowOf(workflow).receiveResult(new Intent(context, PagerActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(workflow.isFinishing());

        // A new workflow with the same ID starts directly with PagerActivity under request 6001.
        // The accepted terms step is skipped.
        WorkflowActivity again = Robolectric.buildActivity(WorkflowActivity.class, workflowIntent("cancelled")).setup().get();
        runStep(again, PagerActivity.class, 6001);
    }
}
