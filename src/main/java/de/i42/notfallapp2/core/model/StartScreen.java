package de.i42.notfallapp2.core.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.i42.notfallapp2.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Filled by Gson from the start_screens raw JSON by reflection, so field names must match the JSON
 * keys; a renamed field stays null or false without error.
 */
public class StartScreen {


    /**
     * Methode, die das Authentifikationsverfahren definiert, dass für diese Start_Screen Konfiguration verwendet werden soll
     */
    String method;
    /**
     * Reference auf die string resource, die darüber Aufschluss gibt, welcher Titel unter diesem Stat_screen angezeigt werden soll
     */
    String title;

    /**
     * Ist der Start-Screen die Root-View?, dann wird kein Back button angezeigt
     */
    boolean backButtonEnabled;

    public String getMethod() {
        return method;
    }

    public String getTitle(Context ctx) {
        // title holds a resource name, not an id; an unknown name makes getIdentifier return 0,
        // and getString then throws.
        return ctx.getString(ctx.getResources().getIdentifier(title, "string", ctx.getPackageName()));
    }

    public boolean hasBackButtonEnabled() {
        return backButtonEnabled;
    }

    /**
     * Returns the parsed list, or an empty list when reading the resource fails.
     */
    public static List<StartScreen> loadStartScreenRawResource(Context ctx) {
        InputStream stream = ctx.getResources().openRawResource(R.raw.start_screens);
        try {
            String json_string = IOUtils.toString(stream);
            Gson gson = new Gson();
            return gson.fromJson(json_string, new TypeToken<ArrayList<StartScreen>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on every path, including after a successful return.
            IOUtils.closeQuietly(stream);
        }
        return new ArrayList<>();
    }


}
