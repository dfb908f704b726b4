/*
 * Tests IHealthHelper's pure helpers: classifying a reading into NORMAL, MID or HIGH, building the
 * upload JSON array while skipping unparsable readings, and reshaping the device time string for
 * display.
 */
package de.i42.notfallapp2.health;

import static de.i42.notfallapp2.health.IHealthHelper.BloodPressureLevel.HIGH;
import static de.i42.notfallapp2.health.IHealthHelper.BloodPressureLevel.MID;
import static de.i42.notfallapp2.health.IHealthHelper.BloodPressureLevel.NORMAL;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric provides the Android org.json implementation the JSON test parses with.
 */
@RunWith(RobolectricTestRunner.class)
public class IHealthHelperTest {

    @Test
    public void bothValuesMustFallWithinABand() {
        // Bounds per the assertions: sys 129 with dia 84 is NORMAL; sys 130 or dia 85 lifts to
        // MID; sys 140 or dia 90 lifts to HIGH, so the worse value decides.
        assertEquals(NORMAL, IHealthHelper.getBloodPressurelevel(129, 84));
        assertEquals(MID, IHealthHelper.getBloodPressurelevel(130, 84));
        assertEquals(MID, IHealthHelper.getBloodPressurelevel(120, 85));
        assertEquals(MID, IHealthHelper.getBloodPressurelevel(139, 89));
        assertEquals(HIGH, IHealthHelper.getBloodPressurelevel(140, 80));
        assertEquals(HIGH, IHealthHelper.getBloodPressurelevel(125, 90));
    }

    @Test
    public void aSkippedLastReadingLeavesValidJson() throws Exception {
        BloodPressure good = new BloodPressure();
        good.type = "KN-550BT"; good.sys = "120"; good.dia = "80"; good.heartRate = "70"; good.time = "03-04-2024 08:15:30";
        BloodPressure broken = new BloodPressure();
        // Non-numeric sys and no type or time; as the last element it is dropped, and the array
        // must still parse with only the good reading.
        broken.sys = "n/a"; broken.dia = "80"; broken.heartRate = "70";
        JSONArray data = new JSONArray(IHealthHelper.getBloodPressureDataJsonArrayString(Arrays.asList(good, broken)));
        assertEquals(1, data.length());
        assertEquals(120, data.getJSONObject(0).getInt("sys"));
    }

    @Test
    public void dateAndTimeAreReshapedFromTheDeviceFormat() {
        // "dd-MM-yyyy HH:mm:ss" becomes "dd.MM.yyyy - HH:mm", dropping the seconds.
        assertEquals("03.04.2024 - 08:15", IHealthHelper.getFormattedDateAndTime("03-04-2024 08:15:30"));
    }
}
