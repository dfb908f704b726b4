/*
 * Loads the consultant sections from the raw JSON resource R.raw.consulting. getSections parses
 * the whole file into ConsultantSectionResource objects with Gson and wraps each one in a
 * DefaultConsultantSection bound to the stored Context, keeping file order. Nothing is cached, so
 * each call reads and parses the file again.
 */
package de.i42.notfallapp2.consulting.model;

import android.content.Context;

import com.google.gson.Gson;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.consulting.entity.ConsultantSection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ConsultantRepository {
    private final Context context;

    public ConsultantRepository(Context context) {
        this.context = context;
    }

    public List<ConsultantSection> getSections() {
        ConsultantSectionResource[] sectionResources = loadSectionResources();
        List<ConsultantSection> sections = new ArrayList<>();
        for(ConsultantSectionResource resource : sectionResources) {
            sections.add(new DefaultConsultantSection(resource, context));
        }

        return sections;
    }

    private ConsultantSectionResource[] loadSectionResources() {
        final InputStream inputStream = context.getResources().openRawResource(R.raw.consulting);

        try {
            String jsonString = IOUtils.toString(inputStream);
            Gson gson = new Gson();

            return gson.fromJson(jsonString, ConsultantSectionResource[].class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, and swallows any error from closing.
            IOUtils.closeQuietly(inputStream);
        }

        return new ConsultantSectionResource[0];
    }
}
