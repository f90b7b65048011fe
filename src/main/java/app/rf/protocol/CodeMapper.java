/*
 * Translates one code from a fixed set of nine values between 225 and 240 into a small number
 * through a switch, and gives 99 for anything else.
 */
package app.rf.protocol;

import java.util.ArrayList;

public class CodeMapper {

    //region fields

    private static ArrayList<Integer> codes = new ArrayList<>();

    static {
        codes.add(0xE2);
        codes.add(0xE8);
        codes.add(0xE4);
        codes.add(0xF0);
        codes.add(0xE9);
        codes.add(0xEA);
        codes.add(0xEC);
        codes.add(0xEB);
        codes.add(0xE1);
    }

    //endregion

    //region public methods

    public static int translateCode(int code) {
        // Case labels are the decimal forms of the hex values in codes; for example, 226 is 0xE2
        // and maps to 1. The same nine values select a field in FrameSettings.valueFor.
        switch (code) {
            case 226: {
                return 1;
            }
            case 232: {
                return 10;
            }
            case 228: {
                return 11;
            }
            case 240: {
                return 14;
            }
            case 233: {
                return 15;
            }
            case 234: {
                return 17;
            }
            case 236: {
                return 18;
            }
            case 235: {
                return 19;
            }
            case 225: {
                return 9;
            }
        }
        // A code passed as a signed byte, such as -30 for 0xE2, matches no case and also gives 99.
        return 99;
    }

    //endregion
}
