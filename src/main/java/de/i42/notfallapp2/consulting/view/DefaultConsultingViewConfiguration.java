/*
 * Default feature switches for the consulting screens, shared through a single instance created on
 * first use. Chat is available when DefaultConfig holds a non-empty text chat API URL. The API
 * appointment, subtitle, info button and status request switches are fixed to true. Titles and
 * subtitles pass their defaults through, and the web appointment URL is empty.
 */
package de.i42.notfallapp2.consulting.view;

import android.content.Context;

import de.i42.notfallapp2.core.utils.DefaultConfig;

public class DefaultConsultingViewConfiguration implements ConsultingViewConfiguration {
    private final Context context;
    private static DefaultConsultingViewConfiguration instance;

    public static DefaultConsultingViewConfiguration getInstance(Context context) {
        // The first caller's Context is kept for the instance's lifetime; later calls ignore their
        // argument.
        if (DefaultConsultingViewConfiguration.instance == null) {
            DefaultConsultingViewConfiguration.instance = new DefaultConsultingViewConfiguration(context);
        }

        return DefaultConsultingViewConfiguration.instance;
    }

    public DefaultConsultingViewConfiguration(Context context) {
        this.context = context;
    }

    @Override
    public boolean hasChat() {
        // The config is read anew on each call, not cached.
        DefaultConfig defaultConfig = new DefaultConfig(context);
        return !defaultConfig.getTextChatApiUrl().isEmpty();
    }

    @Override
    public boolean hasAPIAppointmentArrangement() {
        return true;
    }

    @Override
    public String getUrlForWebAppointmentArrangement() {
        return "";
    }

    @Override
    public boolean hasAppointmentSubtitle() {
        return true;
    }

    @Override
    public String getTitle(String defaultTitle) {
        return defaultTitle;
    }

    @Override
    public String getSubtitle(String defaultSubtitle) {
        return defaultSubtitle;
    }

    @Override
    public boolean hasAppointmentInfoButton() {
        return true;
    }

    @Override
    public boolean hasToRequestAppointmentStatus() {
        return true;
    }
}
