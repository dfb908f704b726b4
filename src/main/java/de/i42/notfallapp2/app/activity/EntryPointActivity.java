/*
 * Launches the introduction workflow: it builds a WorkflowActivity intent from
 * IntroductionDataSource's activity classes and home class under the id "introduction", forwards
 * any launch extras, starts it and finishes itself, so this screen never stays on the back stack.
 */
package de.i42.notfallapp2.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.i42.notfallapp2.introduction.IntroductionDataSource;

public class EntryPointActivity extends AppCompatActivity {

    private static final String INTRODUCTION_WORKFLOW_ID = "introduction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntroductionDataSource dataSource = new IntroductionDataSource();
        WorkflowActivity.Builder builder = new WorkflowActivity.Builder();
        builder.setActivityClasses(dataSource.getIntroductionActivityClasses())
                .setHomeActivtyClass(dataSource.getHomeActivityClass())
                .setWorkflowID(INTRODUCTION_WORKFLOW_ID);

        Intent intent = builder.build(this);
        Bundle bundle = this.getIntent().getExtras();

        // Extras are copied only when present, so a plain launch still starts the workflow.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);

        finish();
    }

}
