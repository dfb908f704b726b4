/*
 * Parses the anamnese form GET reply into formGoalList, anamneseFormFieldList and formID. Each key
 * is read only if present, and a failure while reading it leaves that field at its default. Absent
 * lists stay null and an absent id stays -1. Inside the lists, bad entries are skipped one by one,
 * so the remaining entries keep their order.
 */
package de.i42.notfallapp2.symptomcheck.network.anamnese;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.symptomcheck.model.AnamneseFormField;
import de.i42.notfallapp2.symptomcheck.model.Option;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymptomCheckAnamneseGetResponse extends ApiResponse {

    public List<AnamneseFormField> anamneseFormFieldList;
    public List<Integer> formGoalList;
    /**
     * -1 marks a reply without a readable "form_id".
     */
    public int formID = -1;

    public SymptomCheckAnamneseGetResponse(ApiResponseListener listener) {
        super(listener);
    }

    @Override
    public void handleResponse(JSONObject response) {

        if (response.has("form_goals")) {
            try {
                this.formGoalList = getFormGoalList(response.getJSONArray("form_goals"));
            } catch (Exception e) {
            }
        }

        if (response.has("form_fields")) {
            try {
                // The helper also assigns this field itself, so a partly built list remains even
                // when this assignment is reached by the helper returning.
                this.anamneseFormFieldList = getAnamneseFormFieldList(response.getJSONArray("form_fields"));
            } catch (Exception e) {
            }
        }

        if (response.has("form_id")) {
            try {
                this.formID = response.getInt("form_id");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void handleError(Exception error) {

    }

    /**
     * Assigns the field as a side effect as well as returning it, replacing any earlier list.
     */
    List<AnamneseFormField> getAnamneseFormFieldList(JSONArray formFieldJsonArray) {
        this.anamneseFormFieldList = new ArrayList<>();

        int length = formFieldJsonArray.length();

        for (int i = 0; i < length; i++) {
            try {
                // Any missing key, wrong type or bad option throws into the catch below, which
                // drops the whole field. With three fields where the second lacks "options", the
                // list holds two fields.
                JSONObject formFieldJsonObject = (JSONObject) formFieldJsonArray.get(i);
                AnamneseFormField anamneseFormField = new AnamneseFormField();

                anamneseFormField.id = formFieldJsonObject.getLong("id");
                anamneseFormField.headline = formFieldJsonObject.getString("headline");
                anamneseFormField.order = formFieldJsonObject.getInt("order");
                anamneseFormField.required = formFieldJsonObject.getInt("required");
                anamneseFormField.text = formFieldJsonObject.getString("text");
                anamneseFormField.type = formFieldJsonObject.getString("type");
                // -1 marks the field as unanswered; AnamneseResultPostRequest sends only fields
                // whose selected weight matches an option.
                anamneseFormField.selectedOptionWeight = -1;

                JSONArray optionsJsonArray = formFieldJsonObject.getJSONArray("options");
                List<Option> optionList = new ArrayList<>();
                for (int k = 0; k < optionsJsonArray.length(); k++) {

                    JSONObject optionsJsonObject = (JSONObject) optionsJsonArray.get(k);
                    Option option = new Option();
                    option.value = optionsJsonObject.getString("value");
                    option.weight = optionsJsonObject.getInt("weight");

                    optionList.add(option);
                }

                anamneseFormField.options = optionList;
                anamneseFormFieldList.add(anamneseFormField);

            } catch (Exception e) {

            }
        }

        return this.anamneseFormFieldList;
    }

    List<Integer> getFormGoalList(JSONArray formGoalListJsonArray) {
        List<Integer> formGoalList = new ArrayList<>();
        int formGoalListLength = formGoalListJsonArray.length();
        // Entries that are not readable as int are skipped, so the list can be shorter than the
        // JSON array.
        for (int i = 0; i < formGoalListLength; i++) {
            try {
                formGoalList.add(formGoalListJsonArray.getInt(i));
            } catch (Exception e) {

            }
        }
        return formGoalList;
    }
}
