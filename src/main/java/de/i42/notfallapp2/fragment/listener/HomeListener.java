/*
 * Callback contract whose five no-argument methods each signal one selected home entry.
 */
package de.i42.notfallapp2.fragment.listener;

public interface HomeListener
{
    void onCountryInfoClick();
    void onConsultantClick();
    void onDocumentsClick();
    void onEmergencyCallClick();
    void onMyPositionClick();
}
