package de.i42.notfallapp.pushnotification;

/**
 * This Class works as a container for some static string definitions
 *  - Constants
 */

public class PushNotification {

    /**
     * Action of the local broadcast; the three extras below carry its title, message and data.
     */
    public static final String INTENT_FILTER = "intent_filter_message_received";

    public static final String EXTRA_TITLE = "extra_title";

    public static final String EXTRA_MESSAGE = "extra_message";

    public static final String EXTRA_DATA = "extra_data";
}
