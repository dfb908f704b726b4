/*
 * Turns a JSON array of days, each with a date and a list of time slots, into an
 * AppointmentDateTime array. handleResponse walks the days and passes each times array to
 * getAppointmentTimeList. That method fills AppointmentTime objects from whichever of the four UTC
 * and timezone start/end keys are present. Parse errors are swallowed per element, so one bad
 * element does not fail the whole response.
 */
package de.i42.notfallapp2.videochat.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.videochat.model.AppointmentDateTime;
import de.i42.notfallapp2.videochat.model.AppointmentTime;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAppointmentDateTimeListApiResponse extends ApiResponse {

    /**
     * Null until handleResponse runs; after that its length equals the length of the response
     * array.
     */
    private AppointmentDateTime[] AppointmentDateTimeList;

    public VideoAppointmentDateTimeListApiResponse(ApiResponseListener apiResponseListener) {

        super(apiResponseListener);
    }

    private AppointmentTime[] getAppointmentTimeList(JSONArray timesJsonArray) {
        // The array is sized to the input, so a slot whose element cannot be read as an object
        // stays null.
        AppointmentTime[] appointmentTimesList = new AppointmentTime[timesJsonArray.length()];

        for (int i = 0; i < timesJsonArray.length(); i++) {
            try {

                JSONObject ymes = timesJsonArray.getJSONObject(i);
                // The object is created before the key checks, so a slot that fails on a later
                // getString keeps the fields set before the failure.
                appointmentTimesList[i] = new AppointmentTime();

                if (ymes.has("utc_start_datetime")) {
                    appointmentTimesList[i].setUtcStartDateTime(ymes.getString("utc_start_datetime"));
                }
                if (ymes.has("utc_end_datetime")) {
                    appointmentTimesList[i].setUtcEndDateTime(ymes.getString("utc_end_datetime"));
                }
                if (ymes.has("timezone_start_datetime")) {
                    appointmentTimesList[i].setTimeZoneStartDateTime(ymes.getString("timezone_start_datetime"));
                }
                if (ymes.has("timezone_end_datetime")) {
                    appointmentTimesList[i].setTimeZoneEndDateTime(ymes.getString("timezone_end_datetime"));
                }

            } catch (Exception exception) {
            }
        }

        return appointmentTimesList;
    }

    @Override
    public void handleResponse(JSONArray responseArray) {

        AppointmentDateTimeList = new AppointmentDateTime[responseArray.length()];

        for (int i = 0; i < responseArray.length(); i++) {

            AppointmentDateTime tmpAppointmentDateTime = new AppointmentDateTime();

            try {
                JSONObject appointmentDateTime = responseArray.getJSONObject(i);

                if (appointmentDateTime.has("date")) {
                    tmpAppointmentDateTime.setDate(appointmentDateTime.getString("date"));
                }
                if (appointmentDateTime.has("times")) {
                    JSONArray timesJsonArray = appointmentDateTime.getJSONArray("times");
                    AppointmentTime[] timesList = getAppointmentTimeList(timesJsonArray);
                    tmpAppointmentDateTime.setTimes(timesList);

                }

                // An entry is stored only after all reads succeed. A day that throws anywhere, for
                // example because its times value is not an array, leaves a null slot even if its
                // date was read.
                AppointmentDateTimeList[i] = tmpAppointmentDateTime;

            } catch (Exception exception) {
            }
        }

    }

    @Override
    public void handleError(Exception exception) {
        exception.printStackTrace();
    }

    public AppointmentDateTime[] getAppointmentDateTime() { return AppointmentDateTimeList; }
}
