/*
 * Builds the POST that sends the anamnese answers, with the same URL the GET request uses and a
 * bearer token header. The body flattens the nested field lists in order and turns each field into
 * one {"id","value"} object. The value is that of the first option whose weight equals
 * selectedOptionWeight. For example, a field with id 7, options (0,"no") and (2,"yes") and
 * selected weight 2 gives [{"id":7,"value":"yes"}]. A field still at -1 matches no option and is
 * left out.
 */
package de.i42.notfallapp2.symptomcheck.network.anamnese;

import de.i42.notfallapp2.core.api.ApiPostRequest;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.symptomcheck.model.AnamneseFormField;
import de.i42.notfallapp2.symptomcheck.model.Option;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnamneseResultPostRequest extends ApiPostRequest {
    private String urlString;
    private String loginToken;
    List<List<AnamneseFormField>> anamneseList;

    public AnamneseResultPostRequest(Config config, String token, List<List<AnamneseFormField>> anamneseList) {
        // Built once in the constructor, so later Config changes do not alter this request.
        this.urlString = config.getVideoChatApiUrlV2() + config.getSymptomCheckAnamneseUrl();
        this.loginToken = token;
        this.anamneseList = anamneseList;
    }

    @Override
    public String getJsonBody() {
        JSONArray anamneseRequestData = new JSONArray();

        for (int i = 0; i < this.anamneseList.size(); i++) {
            List<AnamneseFormField> currentAnamneseList = anamneseList.get(i);
            for (int j = 0; j < currentAnamneseList.size(); j++) {

                AnamneseFormField formFeldAnamnese = currentAnamneseList.get(j);
                String value = "";

                // The loop stops at the first option with a matching weight, so if two options
                // share a weight, the earlier one wins.
                for (Option option : formFeldAnamnese.options) {
                    if (option.weight == formFeldAnamnese.selectedOptionWeight) {
                        value = option.value;
                        break;
                    }
                }

                JSONObject optionRequestData = new JSONObject();

                // Skips both a field with no matching option and a matching option whose value is
                // empty, so unanswered fields never reach the body.
                if (!"".equals(value)) {
                    try {
                        optionRequestData.put("id", formFeldAnamnese.id);
                        optionRequestData.put("value", value);
                        // The object is added only after both puts have worked, so a failing put
                        // drops just this field.
                        anamneseRequestData.put(optionRequestData);
                    } catch (Exception e) {
                    }
                }
            }

        }
        String array = anamneseRequestData.toString();

        return array;
    }

    @Override
    public String getUrlString() {
        return this.urlString;
    }

    /*
     * Populates the Header of the request with the authorization token
     */
    @Override
    public Map<String, String> getHeaders() {
        // Adds to the base class headers rather than replacing them; the bearer value is the token
        // given to the constructor.
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + this.loginToken);
        return headers;
    }
}
