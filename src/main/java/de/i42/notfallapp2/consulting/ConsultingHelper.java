/*
 * Asks the video chat appointment service for the current user's appointment status through the V2
 * request, keyed by the user's EKV number. The request goes out only when first name, last name,
 * birthday and EKV number are all non-blank; otherwise the method returns and the listener is
 * never called.
 */
package de.i42.notfallapp2.consulting;

import android.content.Context;

import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.videochat.model.VideoChatAppointmentProvider;

public class ConsultingHelper {

    public static void requestAppointmentStatus(Context context, VideoChatAppointmentProvider.OnStatusRequestResultListener statusRequestResultListener) {
        Config config = ((Config)ServiceLocator.getInstance().get(Config.class));
        VideoChatAppointmentProvider videoChatAppointmentProvider = new VideoChatAppointmentProvider(config);
        User user = User.getInstance(context); // get current user instance

        String ekvNr = user.getEKVNr(); // get ekv from current user

        // The provider and EKV number are obtained before this check, but nothing is sent for an
        // incomplete user.
        if (!isUserValidForRequestingAppointmentStatus(user)) {
            return;
        }

        videoChatAppointmentProvider.requestStatusV2(ekvNr, context, statusRequestResultListener);
    }

    private static boolean isUserValidForRequestingAppointmentStatus(User user) {
        return !isNullOrEmpty(user.getFirstname())
                && !isNullOrEmpty(user.getLastname())
                && !isNullOrEmpty(user.getBirthday())
                && !isNullOrEmpty(user.getEKVNr());
    }

    private static boolean isNullOrEmpty(String s) {
        // Trimming makes a whitespace-only value such as "  " count as empty.
        return s == null || s.trim().isEmpty();
    }
}
