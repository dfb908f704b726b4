/*
 * Pairs the Android string resource IDs for a registration error's title and message, both fixed
 * at construction.
 */
package de.i42.notfallapp2.core.api;

public class RegistrationErrorInfo {

    public final int titleResId;

    public final int messageResId;

    public RegistrationErrorInfo(int titleResId, int messageResId) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }
}
