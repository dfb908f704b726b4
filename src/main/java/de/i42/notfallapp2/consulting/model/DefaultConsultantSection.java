/*
 * Section view over a ConsultantSectionResource that resolves its values lazily. getTitle looks up
 * the title string on each call. getItems builds a fresh list of new DefaultConsultantItem objects
 * on each call, which resolves every item's resources again. The Context passed in by
 * ConsultantRepository serves these lookups.
 */
package de.i42.notfallapp2.consulting.model;

import android.content.Context;

import de.i42.notfallapp2.consulting.entity.ConsultantItem;
import de.i42.notfallapp2.consulting.entity.ConsultantSection;

import java.util.ArrayList;
import java.util.List;

public class DefaultConsultantSection implements ConsultantSection {
    private final Context context;
    private final ConsultantSectionResource sectionResource;

    DefaultConsultantSection(ConsultantSectionResource sectionResource, Context context) {
        this.context = context;
        this.sectionResource = sectionResource;
    }

    @Override
    public String getTitle() {
        return getStringFromResourceName(this.sectionResource.getTitleResourceName(), context);
    }

    @Override
    public List<ConsultantItem> getItems() {
        List<ConsultantItem> items = new ArrayList<>();

        // Items keep the order they have in the section's JSON list.
        for(ConsultantItemResource itemResource : sectionResource.getItems()) {
            items.add(new DefaultConsultantItem(itemResource, context));
        }

        return items;
    }

    private static String getStringFromResourceName(String resourceName, Context context) {
        String text = context.getString(context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));

        return text;
    }
}
