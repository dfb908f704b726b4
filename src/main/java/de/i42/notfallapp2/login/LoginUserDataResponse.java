/*
 * Parses the user-data response into a timestamp, PIN, name, birthday, contact details, ekvnr and
 * the emergency number nested under "data.company". Each call of handleResponse first resets every
 * field, so keys missing from the response read as "" or 0L rather than as values from an earlier
 * response.
 */
package de.i42.notfallapp2.login;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserDataResponse extends ApiResponse
{

    /**
     * Null until handleResponse has run at least once.
     */
    private Long apiTimestamp;
    private String PIN;
    private String firstname;
    private String lastname;
    private Long birthday;
    private String phone;
    private String email;
    private String ekvnr;
    private String emergencyNumber;

    public Long getApiTimestamp() {
        return apiTimestamp;
    }

    public String getPIN() {
        return PIN;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public Long getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getEkvnr() {
        return ekvnr;
    }

    public String getEmergencyNumber() {
        return emergencyNumber;
    }

    public LoginUserDataResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public void handleResponse(JSONObject result) {

        // These defaults make each parse independent of the one before it.
        apiTimestamp = 0L;
        PIN = "";
        firstname  = "";
        lastname   = "";
        birthday   = 0L;
        phone      = "";
        email      = "";
        ekvnr      = "";
        emergencyNumber = "";

        if(result.has("apiTimestamp"))
        {
            try
            {
                // A timestamp that is not a number leaves 0L.
                apiTimestamp = result.getLong("apiTimestamp");

            }
            catch (Exception e){}
        }
        if(result.has("data"))
        {
            try
            {
                // All remaining fields share one try block, so a failure stops the fields after
                // it; for example, if "birthday" is not numeric, getLong throws and phone, email,
                // ekvnr and emergencyNumber stay "".
                JSONObject data = result.getJSONObject("data");

                if(data.has("PIN"))
                {
                    // String values are trimmed, so " 1234 " becomes "1234"; birthday is a number
                    // and is not trimmed.
                    this.PIN = data.getString("PIN").trim();
                }

                if(data.has("firstname"))
                {
                    this.firstname = data.getString("firstname").trim();
                }

                if(data.has("lastname"))
                {
                    this.lastname = data.getString("lastname").trim();
                }

                if(data.has("birthday"))
                {
                    this.birthday = data.getLong("birthday");
                }

                if(data.has("phone"))
                {
                    this.phone = data.getString("phone").trim();
                }

                if(data.has("email"))
                {
                    this.email = data.getString("email").trim();
                }

                if(data.has("ekvnr"))
                {
                    this.ekvnr = data.getString("ekvnr").trim();
                }


                if(data.has("company"))
                {
                    // Its own try block means a malformed "company" only loses the emergency
                    // number.
                    try {
                        JSONObject company = data.getJSONObject("company");
                        if(company.has("emergencynumber"))
                        {
                            this.emergencyNumber = company.getString("emergencynumber").trim();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Unboxes the field, so it relies on handleResponse having set it first.
     */
    public long getApiTimeStamp()
    {
        return  apiTimestamp;
    }

    @Override
    public void handleError(Exception error) {

    }


}
