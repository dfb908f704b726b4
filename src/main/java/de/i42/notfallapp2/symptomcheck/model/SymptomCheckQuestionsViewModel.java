/*
 * Loads the symptom questionnaire through the network object, groups its fields by headline, keeps
 * the user's chosen weights, sums them into a score and sends the answers back. The view model
 * registers itself as the network listener in its constructor, so getQuestions and
 * sendAnamneseResult only start requests, and their results arrive in the delegate methods. A
 * successful load posts the grouped list to LiveData and stores the form goals, and a successful
 * send stores the returned id in the config. Failures of type ApiError are posted as a dialog
 * message.
 */
package de.i42.notfallapp2.symptomcheck.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.i42.notfallapp2.core.api.ApiError;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.symptomcheck.network.SymptomCheckNetwork;
import de.i42.notfallapp2.symptomcheck.network.anamnese.AnamneseResultPostResponse;
import de.i42.notfallapp2.symptomcheck.network.anamnese.SymptomCheckAnamneseGetResponse;

import java.util.ArrayList;
import java.util.List;

public class SymptomCheckQuestionsViewModel extends ViewModel implements SymptomCheckNetwork.SymptomCheckNetworkListener {
    SymptomCheckNetwork network;
    Config config;
    /**
     * The outer list has one entry per headline group, and each inner list holds that group's
     * fields in the order received; the answer state lives in these field objects.
     */
    MutableLiveData<List<List<AnamneseFormField>>> questionGroupLiveDataList = new MutableLiveData<>();
    List<Integer> formGoals = new ArrayList<>();
    MutableLiveData<String> dialogMessage = new MutableLiveData<>();

    public SymptomCheckQuestionsViewModel(SymptomCheckNetwork network, Config config) {
        this.network = network;
        this.network.setListener(this);
        this.config = config;
    }

    public void setFormGoalList(List<Integer> goalList) { formGoals = goalList; }
    public List<Integer> getFormGoalList() { return formGoals; }

    public List<List<AnamneseFormField>> getQuestionGroupList() { return questionGroupLiveDataList.getValue(); }

    public LiveData<List<List<AnamneseFormField>>> getQuestionGroupListLiveData() { return questionGroupLiveDataList; }
    public LiveData<String> getDialogMessageLiveData() { return dialogMessage; }

    /**
     * Changes the field in place without posting, so observers are not notified; the score and the
     * result upload read the new weight later. Does nothing while no list has been set yet.
     */
    public void updateSelectedOptionWeight(int selectedOptionWeight, int groupPosition, int questionPosition) {
        List<List<AnamneseFormField>> list = questionGroupLiveDataList.getValue();
        if (list != null) {
            AnamneseFormField anamnese = list.get(groupPosition).get(questionPosition);
            anamnese.selectedOptionWeight = selectedOptionWeight;
        }
    }

    /**
     * Sums the selected weights of all fields in all groups and skips negative ones; for weights
     * 2, 0, 3 and -1 the score is 5. Call only after the questions have loaded.
     */
    public int getCalculatedScore() {
        List<List<AnamneseFormField>> list = questionGroupLiveDataList.getValue();

        int calculatedScore = 0;
        for (int i = 0; i < list.size(); i++) {
            List<AnamneseFormField> groups = list.get(i);
            for (int j = 0; j < groups.size(); j++) {
                int weight = groups.get(j).selectedOptionWeight;
                if (weight > -1) calculatedScore += weight;
            }
        }

        return calculatedScore;
    }

    /**
     * Number of headline groups; like the score, this needs the loaded list.
     */
    public int getQuestionsGroupListSize() {
        List<List<AnamneseFormField>> list = questionGroupLiveDataList.getValue();
        return list.size();
    }

    // groups consecutive fields that share the same headline
    List<List<AnamneseFormField>> getGroupedQuestionList(List<AnamneseFormField> anamneseFormFields) {
        // Example: headlines A, A, B, A give [[A, A], [B], [A]], because only a change from the
        // previous field starts a new group. A null or empty input gives an empty outer list.
        List<List<AnamneseFormField>> groupQuestionList = new ArrayList();
        List<AnamneseFormField> groupedList = new ArrayList();
        if (anamneseFormFields != null && anamneseFormFields.size() > 0) {
            String previousTitle = anamneseFormFields.get(0).headline;
            for (int i=0; i<anamneseFormFields.size(); i++) {
                AnamneseFormField anamneseFormField = anamneseFormFields.get(i);
                if (!previousTitle.equals(anamneseFormField.headline)) {

                    groupQuestionList.add(groupedList);
                    groupedList = new ArrayList();
                    groupedList.add(anamneseFormField);

                } else {
                    groupedList.add(anamneseFormField);
                }
                previousTitle = anamneseFormField.headline;
            }
            // Closes the last group, which the loop itself never adds.
            groupQuestionList.add(groupedList);
        }

        return groupQuestionList;
    }

    public void getQuestions(Context context) {
        network.getQuestions(context);
    }

    public void sendAnamneseResult(Context context) {
        network.sendAnamneseResult(context, getQuestionGroupList());
    }

    //-- API network delegates
    // ---------------------

    @Override
    public void onSymptomCheckLoginFail(Exception error) {
        onFail(error);
    }

    @Override
    public void onSymptomCheckGetAnamneseSuccess(ApiResponse response) {
        SymptomCheckAnamneseGetResponse anamneseGetResponse = (SymptomCheckAnamneseGetResponse) response;
        List<AnamneseFormField> anamneseFormFieldList = anamneseGetResponse.anamneseFormFieldList;
        List<Integer> integerList = anamneseGetResponse.formGoalList;
        List<List<AnamneseFormField>> formFieldList = getGroupedQuestionList(anamneseFormFieldList);
        // postValue hands the list over to the main thread, so getValue may still return the old
        // value right after this call.
        questionGroupLiveDataList.postValue(formFieldList);
        setFormGoalList(integerList);
    }

    @Override
    public void onSymptomCheckGetAnamneseFail(Exception error) {
        onFail(error);
    }

    @Override
    public void onSymptomCheckSendAnamneseResultSuccess(ApiResponse response) {
        AnamneseResultPostResponse anamneseResultPostResponse = (AnamneseResultPostResponse) response;
        // Keeps the id returned for the stored result in the config.
        config.setAnamnaseResultUID(anamneseResultPostResponse.uID);
    }

    @Override
    public void onSymptomCheckSendAnamneseResultFail(Exception error) {
        onFail(error);
    }

    private void onFail(Exception error) {
        // Only ApiError messages reach the dialog; other exceptions produce no message.
        if (error instanceof ApiError) {
            dialogMessage.postValue(error.getMessage());
        }
    }
}
