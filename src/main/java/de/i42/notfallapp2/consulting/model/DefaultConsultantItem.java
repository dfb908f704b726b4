/*
 * Turns one ConsultantItemResource into display values by resolving its resource names in the
 * app's own package: strings through getString, the image through getDrawable and the padding
 * through getDimension. Every lookup happens once, in the constructor, so the getters only return
 * stored values. A name that matches no resource makes getIdentifier return 0, which fails the
 * lookup and with it the construction.
 */
package de.i42.notfallapp2.consulting.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.i42.notfallapp2.consulting.entity.ConsultantItem;

public class DefaultConsultantItem implements ConsultantItem {
    private final int id;
    private final String title;
    private final String subtitle;
    private final String buttonTitle;
    private Drawable buttonDrawable;
    private float buttonDrawablePadding;



    /**
     * Package-private; DefaultConsultantSection.getItems builds one of these for each item
     * resource.
     */
    DefaultConsultantItem(ConsultantItemResource itemResource, Context context) {
        this.id = itemResource.getId();
        this.title = getStringFromResourceName(itemResource.getTitleResourceName(), context);
        this.subtitle = getStringFromResourceName(itemResource.getSubtitleResourceName(), context);
        this.buttonTitle = getStringFromResourceName(itemResource.getButtonTitleResourceName(), context);
        this.buttonDrawable = getDrawableFromResourceName(itemResource.getButtonImageResourceName(), context);
        this.buttonDrawablePadding = getFloatFromResourceName(itemResource.getButtonImagePaddingResourceName(), context);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getButtonTitle() {
        return buttonTitle;
    }

    @Override
    public Drawable getButtonDrawable() {
        return buttonDrawable;
    }

    @Override
    public float getButtonDrawablePadding() { return buttonDrawablePadding; }

    private static String getStringFromResourceName(String resourceName, Context context) {
        // getIdentifier searches the "string" type in this package and returns 0 when nothing
        // matches; getString(0) then throws Resources.NotFoundException.
        String text = context.getString(context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));

        return text;
    }

    private static float getFloatFromResourceName(String resourceName, Context context) {
        int dimenId = context.getResources().getIdentifier(resourceName, "dimen", context.getPackageName());

        // getDimension applies the dimen's unit against the current display metrics, for example
        // 8dp at density 2.0 returns 16.0.
        return context.getResources().getDimension(dimenId);
    }

    private static Drawable getDrawableFromResourceName(String resourceName, Context context) {
        // A null image name means no button image, so getButtonDrawable returns null.
        if(resourceName == null) {
            return null;
        }

        int imageId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        return context.getDrawable(imageId);
    }
}
