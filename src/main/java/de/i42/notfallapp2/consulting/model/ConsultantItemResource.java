/*
 * Plain data holder for one consultant entry as Gson reads it from the raw consulting JSON: an id
 * plus the names, not ids, of string, drawable and dimen resources. Gson fills the private fields
 * by reflection, so the JSON keys must match these field names. DefaultConsultantItem later turns
 * each name into its resource value.
 */
package de.i42.notfallapp2.consulting.model;

public class ConsultantItemResource {
    private int id;
    private String titleResourceName;
    private String subtitleResourceName;
    private String buttonTitleResourceName;
    /**
     * This is the only name allowed to be absent: a null image name yields a null drawable, while
     * the other names go straight to resource lookups.
     */
    private String buttonImageResourceName;
    /**
     * Names a dimen resource that is read with getDimension, so the value arrives in pixels.
     */
    private String buttonImagePaddingResourceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitleResourceName() {
        return titleResourceName;
    }

    public void setTitleResourceName(String titleResourceName) {
        this.titleResourceName = titleResourceName;
    }

    public String getSubtitleResourceName() {
        return subtitleResourceName;
    }

    public void setSubtitleResourceName(String subtitleResourceName) {
        this.subtitleResourceName = subtitleResourceName;
    }

    public String getButtonTitleResourceName() {
        return buttonTitleResourceName;
    }

    public void setButtonTitleResourceName(String buttonTitleResourceName) {
        this.buttonTitleResourceName = buttonTitleResourceName;
    }

    public String getButtonImageResourceName() {
        return buttonImageResourceName;
    }

    public void setButtonImageResourceName(String buttonImageResourceName) {
        this.buttonImageResourceName = buttonImageResourceName;
    }

    public String getButtonImagePaddingResourceName() {
        return buttonImagePaddingResourceName;
    }

    public void setButtonImagePaddingResourceName(String buttonImagePaddingResourceName) {
        this.buttonImagePaddingResourceName = buttonImagePaddingResourceName;
    }
}
