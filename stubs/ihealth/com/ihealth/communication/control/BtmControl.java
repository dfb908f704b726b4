// Stand-in for the outside library iHealth SDK (com.ihealth.communication), written from the app's calls.
package com.ihealth.communication.control;

/** Settings for connecting a thermometer. */
public class BtmControl {
    public static final Byte TEMPERATURE_UNIT_C = 0;
    public static final Byte MEASURING_TARGET_BODY = 1;
    public static final Byte FUNCTION_TARGET_OFFLINE = 0;
}
