/*
 * Turns stored blood pressure readings into display values and an upload payload.
 * getBloodPressurelevel sorts a systolic/diastolic pair into three bands. Both colour methods
 * parse the TEXT readings and map the band to a colour resource, each from its own palette. The
 * date helpers split a dash-separated date-time string into display forms.
 * getBloodPressureJsonBody assembles the upload body from a user object read from the current User
 * and a data array built from the readings.
 */
package de.i42.notfallapp2.health;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IHealthHelper {
    public enum BloodPressureLevel {
        NORMAL, MID, HIGH
    }
    ;
    /**
     * A band applies only if both values fit it, checked NORMAL first, then MID, then HIGH. For
     * 135/80, 135 exceeds 129 so it is not NORMAL, but 135≤139 and 80≤89 gives MID. 125/88 is also
     * MID because 88 exceeds 84, and 140/70 is HIGH.
     */
    public static BloodPressureLevel getBloodPressurelevel(int high, int low) {
        BloodPressureLevel level;
        if(high <= 129 && low <= 84) {
            level = BloodPressureLevel.NORMAL;
            Log.d("BARCHARTVIEW","high: " + high + " low: " + low + "NORMAL");
        } else if(high <= 139 && low <= 89) {
            level = BloodPressureLevel.MID;
            Log.d("BARCHARTVIEW","high: " + high + " low: " + low + "MID");
        } else {
            level = BloodPressureLevel.HIGH;
            Log.d("BARCHARTVIEW","high: " + high + " low: " + low + "HIGH");
        }
        return level;
    }
    public static int getHighBloodPressureColor(Context context, String high, String low) {
        int color;
        // Throws NumberFormatException when high or low is not a plain integer string.
        BloodPressureLevel level = getBloodPressurelevel(Integer.parseInt(high), Integer.parseInt(low));
        if(level.equals(BloodPressureLevel.NORMAL)) {
            color = context.getResources().getColor(R.color.health_high_blood_pressure_normal);
        } else if(level.equals(BloodPressureLevel.MID)) {
            color = context.getResources().getColor(R.color.health_high_blood_pressure_mid);
        } else {
            color = context.getResources().getColor(R.color.health_high_blood_pressure_high);
        }
        return color;
    }

    /**
     * Same bands as getHighBloodPressureColor, but with the diastolic palette.
     */
    public static int getLowBloodPressureColor(Context context, String high, String low) {
        int color;
        BloodPressureLevel level = getBloodPressurelevel(Integer.parseInt(high), Integer.parseInt(low));
        if(level.equals(BloodPressureLevel.NORMAL)) {
            color = context.getResources().getColor(R.color.health_low_blood_pressure_normal);
        } else if(level.equals(BloodPressureLevel.MID)) {
            color = context.getResources().getColor(R.color.health_low_blood_pressure_mid);
        } else {
            color = context.getResources().getColor(R.color.health_low_blood_pressure_high);
        }
        return color;
    }
    private static Date parseDate(String date, String format) throws ParseException {
        return new SimpleDateFormat(format).parse(date);
    }
    public static String getFormattedDateDayMonth(String oldDateTimeString) {
        // Expects day-month-year, a space, then the time. For "dd-MM-yyyy HH:mm" the third part is
        // "yyyy HH:mm" and is cut at the space; only month and year reach the result, giving
        // "MM.yyyy".
        String[] dateParts = oldDateTimeString.split("-");
        String day = dateParts[0];
        String month = dateParts[1];
        String year = dateParts[2].split(" ")[0];
        return (month + "." + year);
    }
    public static String getFormattedDate(String oldDateTimeString) {
        // Same split as above, giving "dd.MM.yyyy"; a string with fewer than two dashes throws
        // ArrayIndexOutOfBoundsException.
        String[] dateParts = oldDateTimeString.split("-");
        String day = dateParts[0];
        String month = dateParts[1];
        String year = dateParts[2].split(" ")[0];
        return (day + "." + month + "." + year);
    }
    /**
     * Built by string concatenation as {"user":{...},"data":[...]}, with the user part taken
     * unwrapped from getBloodPressureUserJsonObjectString.
     */
    public static String getBloodPressureJsonBody(List<BloodPressure> aBloodPressureList, Context context) {
        //[start]
        String jsonBody = "{";


        // [user]
        jsonBody += "\"user\":"; //start of user details
        //add user data
        jsonBody += getBloodPressureUserJsonObjectString(context).toString();

        // [user] end
        jsonBody += ","; // end of user and start of data

        // [data]
        jsonBody += "\"data\":"; //start of data array
        //data array string
        jsonBody += getBloodPressureDataJsonArrayString(aBloodPressureList);
        // [data] end
        //[end]
        jsonBody += "}";
        return jsonBody;
    }
    public static String getBloodPressureDataJsonArrayString(List<BloodPressure> aBloodPressureList) {
        JSONArray dataJsonArray =  new JSONArray();
        String dataJsonArrayString = "[";
        // Each reading becomes {type, sys, dia, heartRate, time}, with the three measurements
        // converted to integers. A reading whose text does not parse throws inside the try and is
        // left out, while the rest are still added.
        for ( int i = 0 ; i < aBloodPressureList.size(); i++) {
            JSONObject dataChildObj = new JSONObject();
            BloodPressure bPObject = aBloodPressureList.get(i);
            try {
                dataChildObj.put("type", bPObject.type);
                dataChildObj.put("sys", Integer.parseInt(bPObject.sys));
                dataChildObj.put("dia", Integer.parseInt(bPObject.dia));
                dataChildObj.put("heartRate", Integer.parseInt(bPObject.heartRate));
                dataChildObj.put("time", bPObject.time);
                // The comma goes before every record but the first one appended, so a skipped
                // last record leaves no trailing comma.
                if (dataJsonArrayString.length() > 1) {
                    dataJsonArrayString += ",";
                }
                dataJsonArrayString += dataChildObj.toString();
                dataJsonArray.add(dataChildObj);
            } catch (Exception e) {}
        }
        dataJsonArrayString += "]";
        return dataJsonArrayString;
    }
    public static String getBloodPressureUserJsonObjectString(Context context) {
        User user = User.getInstance(context);
        String firstName = user.getFirstname();
        String lastName = user.getLastname();
        // The birthday is converted by DateHelper and then parsed as a long, so the payload
        // carries it as a number.
        String birthDay = DateHelper.convertDateToTimeStamp(user.getBirthday(), "-");
        String insuranceNumber = user.getEKVNr();
        JSONObject userJsonObject = new JSONObject();
        JSONObject userChildJsonObject = new JSONObject();
        try {
            userChildJsonObject.put("firstname", firstName);
            userChildJsonObject.put("lastname", lastName);
            userChildJsonObject.put("birthday", Long.parseLong(birthDay));
            userChildJsonObject.put("insuranceNumber", insuranceNumber);
            userJsonObject.put("user", userChildJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the inner object is returned, because getBloodPressureJsonBody writes the "user"
        // key itself.
        return userChildJsonObject.toString();
    }
    public static String getFormattedTime(String oldDateTimeString) {
        // Takes the part after the first space and keeps hours and minutes, so "HH:mm:ss" becomes
        // "HH:mm".
        String timeString = oldDateTimeString.split(" ")[1];
        String hh = timeString.split(":")[0];
        String mm = timeString.split(":")[1];
        return (hh + ":" + mm);
    }
    public static String getFormattedDateAndTime(String oldDateTimeFormat) {
        return  getFormattedDate(oldDateTimeFormat) + " - " + getFormattedTime(oldDateTimeFormat);
    }
}
