/*
 * Runs a symptom questionnaire in a ViewPager backed by SymptomCheckQuestionsViewModel. onCreate
 * builds the view model through a factory with SymptomCheckNetwork and the Config from
 * ServiceLocator, observes its question list and dialog messages, then asks it to load questions.
 * When the list arrives the progress bar hides and a pager adapter is made for the group count.
 * Page changes swap the navigation buttons, and the done button sends the answers and picks one of
 * three follow-up fragments in PopupActivity by score, finishing this activity.
 */
package de.i42.notfallapp2.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.consulting.fragment.ArrangeAppointmentFragment;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.fragment.SymptomCheckGreenFragment;
import de.i42.notfallapp2.fragment.SymptomCheckRedFragment;
import de.i42.notfallapp2.symptomcheck.adapter.SymptomCheckQuestionsPagerAdapter;
import de.i42.notfallapp2.symptomcheck.model.SymptomCheckQuestionsViewModel;
import de.i42.notfallapp2.symptomcheck.model.SymptomCheckQuestionsViewModelFactory;
import de.i42.notfallapp2.symptomcheck.network.SymptomCheckNetwork;
import de.i42.notfallapp2.symptomcheck.network.login.SymptomCheckLoginService;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class SymptomCheckPagerActivity extends AppCompatActivity implements View.OnClickListener,
    ViewPager.OnPageChangeListener{
    CircleIndicator indicator;
    ViewPager viewPager;
    AppButton nextButton;
    AppButton previousButton;
    AppButton doneButton;
    AppButton skipButton;
    ImageView closeButton;
    SymptomCheckQuestionsPagerAdapter pagerAdapter;
    /**
     * The same activity, kept as the dialog owner for the message observer.
     */
    Activity activity;
    SymptomCheckLoginService symptomCheckLogin;
    SymptomCheckQuestionsViewModel viewModel;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_symptom_check_anamnese_view_pager);
        activity = this;
        Config config = ServiceLocator.getInstance().get(Config.class);
        symptomCheckLogin = new SymptomCheckLoginService(new Api(), config);
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.view_pager);
        closeButton = findViewById(R.id.close_button);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        skipButton = findViewById(R.id.skip_button);
        previousButton = findViewById(R.id.previous_button);
        nextButton = findViewById(R.id.next_button);
        doneButton = findViewById(R.id.done_button);
        viewPager.addOnPageChangeListener(this);
        final SymptomCheckNetwork symptomCheckNetwork = new SymptomCheckNetwork(new Api(), config);
        SymptomCheckQuestionsViewModelFactory symptomCheckQuestionsViewModelFactory = new SymptomCheckQuestionsViewModelFactory(symptomCheckNetwork, config);
        // A view model from ViewModelProvider outlives configuration changes, so a recreated
        // activity re-attaches to the same loaded data.
        viewModel = new ViewModelProvider(
                this,
                symptomCheckQuestionsViewModelFactory
        ).get(SymptomCheckQuestionsViewModel.class);
        // Each emission rebuilds the adapter; its page count comes from getQuestionsGroupListSize,
        // not from the emitted list.
        viewModel.getQuestionGroupListLiveData().observe(this, questionGroupList -> {
            progressBar.setVisibility(View.GONE);
            FragmentManager fm = getSupportFragmentManager();
            pagerAdapter = new SymptomCheckQuestionsPagerAdapter(fm, viewModel.getQuestionsGroupListSize());
            viewPager.setAdapter(pagerAdapter);
            indicator.setViewPager(viewPager);


        });

        viewModel.getDialogMessageLiveData().observe(this, message -> {
            // Message alerts have an empty title and a single OK button with no action.
            DialogHelper.showAlertWithTitleMessageAndOneActionButton("", message, "OK", activity, null);
        });
        // Starts the load that feeds both observers registered above.
        viewModel.getQuestions(this);


    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is tested first, so with a single page the next button shows rather than
        // done.
        if(position == 0) {
            previousButton.setVisibility(View.GONE);
            nextButton.setText(getString(R.string.symptom_check_next_button_text));
            doneButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);

        } else if(position == pagerAdapter.getCount()-1) {
            // With a count of 4, position 3 lands here: done and previous show and next is hidden.
            nextButton.setText(getString(R.string.symptom_check_done_button_text));
            previousButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);

        } else {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.symptom_check_next_button_text));
            doneButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole questionnaire rather than stepping to the previous page.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference against the fields found in onCreate.
        if(v == closeButton){
            finish();
        }else if(v == nextButton){
            // ViewPager clamps the index to the page range, so stepping past either end stays on
            // the edge page.
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);

        }else if(v == previousButton){
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1);

        }else if(v == doneButton){
            // The result is sent before the score and goal list are read for routing.
            viewModel.sendAnamneseResult(this);
            int finalScore = viewModel.getCalculatedScore();
            List<Integer> goalList = viewModel.getFormGoalList();
               // With goals [0, 10, 20], score 5 opens the appointment screen, 15 the green result
               // and 25 or -1 the red one; fewer than three goals opens nothing and the activity
               // stays.
               if(goalList.size() > 2) {
                          if (finalScore >= goalList.get(0) && finalScore < goalList.get(1)) {
                            startArrangeAppointmentFragment();

                            } else if (finalScore >= goalList.get(1) && finalScore < goalList.get(2)) {
                            startGreenFragment();
                            } else {
                              startRedFragment();
                               }
                        }

        }else if(v == skipButton){
            // Skipping goes straight to the appointment screen without sending answers.
            startArrangeAppointmentFragment();
        }
    }

    /**
     * The extra key string is the same value as PopupImageActivity.EXTRA_FRAGMENT_NAME.
     */
    private void startArrangeAppointmentFragment() {
        finish();
        Intent intent = new Intent(SymptomCheckPagerActivity.this, PopupActivity.class);
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", ArrangeAppointmentFragment.class.getName());
        startActivity(intent);
    }
    private void startGreenFragment() {
        finish();
        Intent intent = new Intent(SymptomCheckPagerActivity.this, PopupActivity.class);
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME",  SymptomCheckGreenFragment.class.getName());
        startActivity(intent);
    }
    private void startRedFragment() {
        finish();
        Intent intent = new Intent(SymptomCheckPagerActivity.this, PopupActivity.class);
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME",  SymptomCheckRedFragment.class.getName());
        startActivity(intent);
    }
}
