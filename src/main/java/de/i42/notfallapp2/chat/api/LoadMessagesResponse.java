/*
 * Turns the JSON array of a load-messages reply into Message objects in ascending createdAt order.
 * Each message gets its author as a User, an own-message flag from comparing the author id with
 * senderId, and a formatted day label that only the earliest message of each day keeps.
 * ChatApi.loadMessages reads the resulting list through getMessages.
 */
package de.i42.notfallapp2.chat.api;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.chat.model.Message;
import de.i42.notfallapp2.chat.model.User;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.utils.DateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMessagesResponse extends ApiResponse {
    private Context context;
    /**
     * Filled by handleResponse; stays empty when parsing fails before the first message is added.
     */
    private List<Message> messages;
    int senderId;

    public LoadMessagesResponse(Context context, int senderId, ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
        this.context = context;
        this.senderId = senderId;
        this.messages = new ArrayList<>();
    }

    @Override
    public void handleResponse(JSONArray responseArray) {
        try {
            List<JSONObject> messages = new ArrayList<>();
            for (int i = 0; i < responseArray.length(); i++) {
                messages.add(responseArray.getJSONObject(i));
            }

            // Sorts by createdAt.timestamp in seconds. If reading a's timestamp throws, both
            // values stay 0 and the pair counts as equal; if only b's throws, b sorts as 0.
            Collections.sort(messages, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    Integer valA = 0, valB = 0;
                    try {
                        valA = a.getJSONObject("createdAt").getInt("timestamp");
                        valB = b.getJSONObject("createdAt").getInt("timestamp");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return valA.compareTo(valB);
                }
            });

            Set dateSet = new HashSet<String>();

            // Bounded by the responseArray length, which equals the size of the sorted list built
            // above.
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject messageJsonObject = messages.get(i);

                JSONObject userJsonObject = messageJsonObject.getJSONObject("user");
                JSONObject createdAtJsonObject = messageJsonObject.getJSONObject("createdAt");

                User user = new User(userJsonObject.getInt("id"),
                        userJsonObject.getString("email"),
                        userJsonObject.getString("name"),
                        userJsonObject.getString("username"));

                int timestamp = createdAtJsonObject.getInt("timestamp");
                // Seconds are cast to long before multiplying by 1000 to get milliseconds; in int
                // arithmetic 1,700,000,000 * 1000 would overflow.
                String date = DateHelper.formatDate(this.context, new Date((long) timestamp * 1000), this.context.getString(R.string.chat_date_format));
                // only the first message of each day carries the date
                if (dateSet.contains(date)) {
                    // With a format that yields one string per day, messages at 09:00 and 18:00 on
                    // one day and 08:00 the next get date, null, date.
                    date = null;
                } else {
                    dateSet.add(date);
                }

                Message chatMessage = new Message(messageJsonObject.getInt("id"),
                        messageJsonObject.getString("text"),
                        user,
                        timestamp,
                        this.senderId == userJsonObject.getInt("id"),
                        date);

                // A JSONException in any message stops the loop, keeping the messages already
                // added and dropping the rest.
                this.messages.add(chatMessage);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Message> getMessages() {
        return messages;
    }

    @Override
    public void handleError(Exception e) {

    }
}
