/*
 * Maps numeric registration error codes to localized title and message strings through a static
 * table filled once at class load. Lookups resolve the stored resource IDs with the given Context.
 */
package de.i42.notfallapp2.core.api;

import android.content.Context;

import de.i42.notfallapp2.R;

import java.util.HashMap;
import java.util.Map;

public class RegistrationErrorMessage {

    private static final Map<Integer, RegistrationErrorInfo> ERROR_MAP = new HashMap<>();

    static {
        ERROR_MAP.put(1001, new RegistrationErrorInfo(R.string.error_title_1001, R.string.error_message_1001));
        ERROR_MAP.put(1002, new RegistrationErrorInfo(R.string.error_title_1002, R.string.error_message_1002));
        ERROR_MAP.put(1003, new RegistrationErrorInfo(R.string.error_title_1003, R.string.error_message_1003));
        ERROR_MAP.put(1004, new RegistrationErrorInfo(R.string.error_title_1004, R.string.error_message_1004));
        ERROR_MAP.put(1005, new RegistrationErrorInfo(R.string.error_title_1005, R.string.error_message_1005));
        ERROR_MAP.put(1010, new RegistrationErrorInfo(R.string.error_title_1010, R.string.error_message_1010));
    }

    public static RegistrationErrorInfo getErrorInfo(int errorCode) {
        return ERROR_MAP.get(errorCode);
    }

    /**
     * For example, 1010 returns the text of error_title_1010 resolved by the context; an unmapped
     * code returns null, so callers need their own fallback text.
     */
    public static String getErrorTitle(Context context, int errorCode) {
        RegistrationErrorInfo errorInfo = ERROR_MAP.get(errorCode);

        if (errorInfo != null) {
            return context.getString(errorInfo.titleResId);
        }

        return null;
    }

    /**
     * Mirrors getErrorTitle but resolves the message resource.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        RegistrationErrorInfo errorInfo = ERROR_MAP.get(errorCode);

        if (errorInfo != null) {
            return context.getString(errorInfo.messageResId);
        }

        return null;
    }
}
