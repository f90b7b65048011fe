/*
 * Holds a fixed table from nine numeric device codes to display names, filled once at class load
 * and read through two static accessors.
 */
package app.rf.protocol;

import android.util.ArrayMap;

import java.util.Set;

public class DeviceNames {

    //region fields

    private static final ArrayMap<Integer, String> names = new ArrayMap<>();

    //endregion

    //region static initializer

    static {
        names.put(65, "Precision Spectra IPG/ETS");
        names.put(96, "ARCHIE SCS IPG");
        names.put(104, "Montana SCS IPG(MRI)");
        names.put(105, "Montana SCS IPG");
        names.put(128, "Nighthawk DBS ETS");
        names.put(129, "Nighthawk DBS IPG");
        names.put(131, "Montana DBS IPG");
        names.put(160, "Ninja Spectra SCS IPG");
        names.put(161, "Ninja Spectra SCS ETS");
    }

    //endregion

    //region public methods

    public static String nameOf(int code) {
        // Returns null for a code that is not in the table, such as 97.
        return names.get(code);
    }

    /**
     * These are the same nine codes that FrameSettings.forDeviceCode gives a case of its own.
     */
    public static Set<Integer> getKnownCodes() {
        return names.keySet();
    }

    //endregion
}
