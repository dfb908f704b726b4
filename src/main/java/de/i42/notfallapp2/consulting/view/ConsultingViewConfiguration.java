/*
 * Feature switches for the consulting screens; the title and subtitle methods receive a default
 * that an implementation may return as is or replace.
 */
package de.i42.notfallapp2.consulting.view;

interface ConsultingViewConfiguration {

    String getTitle(String defaultTitle);
    boolean hasChat();
    boolean hasAPIAppointmentArrangement();
    String getUrlForWebAppointmentArrangement();
    boolean hasAppointmentSubtitle();
    String getSubtitle(String defaultSubtitle);
    boolean hasAppointmentInfoButton();
    boolean hasToRequestAppointmentStatus();
}
