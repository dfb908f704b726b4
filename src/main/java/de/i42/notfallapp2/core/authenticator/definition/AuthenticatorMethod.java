/*
 * Names the authentication methods. toString yields the wire value that is sent as "method" in the
 * request JSON, so CUSTOMER_GROUP becomes "CustomerGroup".
 */
package de.i42.notfallapp2.core.authenticator.definition;

/**
 * Enumeration of authenticator methods.
 */
public enum AuthenticatorMethod {
    INSURANT_NUMBER("InsurantNumber"),
    CUSTOMER_GROUP("CustomerGroup"),
    CUSTOMER_GROUP_KEY("CustomerGroupKey");

    private String value;

    AuthenticatorMethod(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
