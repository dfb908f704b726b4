/*
 * Parses a login response: it takes an optional apiTimestamp, then from "data" a token and a list
 * of clients, each with a name, URL and logo. The fields are filled only by handleResponse and
 * then read through the getters, and errors are not handled here.
 */
package de.i42.notfallapp2.login;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends ApiResponse {

    /**
     * Stays null until a response holding "data.token" has been parsed.
     */
    String loginToken;
    List<Client> clients = new ArrayList<Client>();
    /**
     * Stays null when the key is missing or not a number, because that failure is swallowed.
     */
    Long apiTimestamp;


    public LoginResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }

    /**
     * No field is reset here, so a second call keeps the old values and appends its clients to the
     * existing list.
     */
    @Override
    public void handleResponse(JSONObject result) {
        if(result.has("apiTimestamp"))
        {
            try
            {
                apiTimestamp = result.getLong("apiTimestamp");

            }catch (Exception e){}
        }
        if(result.has("data"))
        {
            try{
                // A JSONException anywhere in this block stops parsing at that point; clients
                // added before it stay in the list.
                JSONObject jsonobj_2 = result.getJSONObject("data");
                if(jsonobj_2.has("token"))
                {
                    loginToken = jsonobj_2.getString("token");
                }
                if (jsonobj_2.has("clients")) {
                    JSONArray JsonArray = jsonobj_2.getJSONArray("clients");

                    for (int i = 0; i < JsonArray.length(); i++) {

                        JSONObject jsonobj = JsonArray.getJSONObject(i);

                        // Each field a client lacks keeps its default of "", so callers never get
                        // null from a Client getter.
                        Client client = new Client();
                        if (jsonobj.has("name"))
                            client.setName(jsonobj.getString("name"));
                        if (jsonobj.has("url"))
                            client.setUrl(jsonobj.getString("url"));
                        if (jsonobj.has("logo"))
                            client.setLogo(jsonobj.getString("logo"));

                        clients.add(client);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public String getLoginToken()
    {
        return  loginToken;
    }

    public List<Client> getClients()
    {
        return  clients;
    }
    public Long getApiTimeStamp()
    {
        return  apiTimestamp;
    }

    @Override
    public void handleError(Exception error) {

    }

    /**
     * An inner, non-static class, so each Client holds a reference to its LoginResponse; its
     * setters for name and URL are private and only this file calls them.
     */
    public class Client
    {
        private String name = "" ;
        private String url = "" ;
        private String logo = "";

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
        private void setName(String name) {
            this.name = name;
        }
        private void setUrl(String url) {
            this.url = url;
        }
    }
}
