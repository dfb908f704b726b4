/*
 * Two registration variants: account login or PIN code.
 */
package de.i42.notfallapp2.core.model;

public enum RegistrationType {
    Login,
    PinCode
}
