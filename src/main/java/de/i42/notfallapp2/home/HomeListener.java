/*
 * Callback contract for the home screen's actions, one no-argument method per entry, from
 * emergency and position through documents, invoices, insurances and settings; implementers must
 * handle all thirteen.
 */
package de.i42.notfallapp2.home;

public interface HomeListener {

    public void onEmergencyClick();

    public void onEmergencyCallClick();

    public void onMyPositionClick();

    public void onConsultantClick();

    public void onCountryInfoClick();

    public void onTrackingClick();

    public void onHealthClick();

    public void onDocumentsClick();

    public void onSubmitInvoiceClick();

    public void onInvoiceArchiveClick();

    public void onOtherInsurancesClick();

    public void onSettingsClick();

    public void onTrackingSettingsClick();
}
