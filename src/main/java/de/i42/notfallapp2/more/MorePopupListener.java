/*
 * Declares the click callbacks that a host of the "more" popup implements; MorePopupDataSource
 * wires each built item's click to one of these methods.
 */
package de.i42.notfallapp2.more;

public interface MorePopupListener
{
    public void onMyPositionClick();
    public void onSettingsClick();
    public void onFlicButtonClick();
    /**
     * Called by the entry that matches the ihealth type key.
     */
    public void onHealthClick();
    public void onTrackingClick();
    public void onTrackingLocationListClick();
    public void onTrackingTestDriveClick();
    /**
     * Called by the tracking-settings entry, while the plain tracking entry calls onTrackingClick.
     */
    public void onTrackingTimeIntervalClick();
    public void onAboutAppClick();
    public void onAboutAppOwnerClick();
    public void onAboutUsClick();
    public void onOtherInsurancesClick();
    public void onImprintClick();
    public void onLogoutClick();
    public void onHintsAndTipsClick();
    public void onLegalClick();
    public void onTermsOfUseClick();
    public void onInsuranceCardClick();
    public void onSubmitInvoiceClick();
    public void onInvoiceArchiveClick();
    public void onDocumentsClick();
    public void onSensitiveDataClick();
    public void onEmergencyClick();
    public void onConsultantClick();
    public void onCountryInfoClick();
}
