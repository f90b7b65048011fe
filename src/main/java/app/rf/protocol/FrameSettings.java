/*
 * Builds a per-device set of nine small integer settings and lets callers read one of them by a
 * one-byte code. forDeviceCode starts with every field at 8 and overwrites some of them according
 * to the device code, using the same codes that DeviceNames lists. valueFor then picks a field by
 * one of the nine codes that CodeMapper also accepts. Instances are made only through
 * forDeviceCode and the setters are private, so an instance does not change after it is built.
 */
package app.rf.protocol;

public class FrameSettings {

    //region fields

    private int sizeBits;
    private int crcBits;
    private int modeBits;
    private int padBits;
    private int typeBits;
    private int rateBits;
    private int idBits;
    private int countBits;
    private int flagBits;

    //endregion

    //region constructor

    private FrameSettings() {
        // Every field defaults to 8. A device code with no case, or a field that a case leaves
        // alone, keeps this value.
        sizeBits = 8;
        crcBits = 8;
        modeBits = 8;
        padBits = 8;
        typeBits = 8;
        rateBits = 8;
        idBits = 8;
        countBits = 8;
        flagBits = 8;
    }

    //endregion

    //region public methods

    public static FrameSettings forDeviceCode(int code) {
        FrameSettings settings = new FrameSettings();
        // Example: code 96 sets rate, size and mode to 0, count to 5 and flag to 0, while crc,
        // pad, type and id stay at 8.
        switch (code) {
            case 65: {
                settings.setRateBits(0);
                settings.setSizeBits(0);
                settings.setCountBits(5);
                settings.setFlagBits(0);
                break;
            }
            // Codes 104, 129 and 128 share one branch. Code 105 differs from this branch only in
            // leaving pad at 8.
            case 104:
            case 129:
            case 128: {
                settings.setRateBits(0);
                settings.setSizeBits(0);
                settings.setModeBits(0);
                settings.setCrcBits(0);
                settings.setPadBits(0);
                settings.setCountBits(6);
                settings.setFlagBits(1);
                break;
            }
            case 96: {
                settings.setRateBits(0);
                settings.setSizeBits(0);
                settings.setModeBits(0);
                settings.setCountBits(5);
                settings.setFlagBits(0);
                break;
            }
            case 105: {
                settings.setRateBits(0);
                settings.setSizeBits(0);
                settings.setModeBits(0);
                settings.setCrcBits(0);
                settings.setCountBits(6);
                settings.setFlagBits(1);
                break;
            }
            case 131: {
                settings.setRateBits(1);
                settings.setSizeBits(0);
                settings.setModeBits(0);
                settings.setCrcBits(0);
                settings.setPadBits(0);
                settings.setCountBits(7);
                settings.setFlagBits(2);
                break;
            }
            // Codes 160 and 161 are the only ones that also set id and type to 0.
            case 160:
            case 161: {
                settings.setRateBits(1);
                settings.setSizeBits(0);
                settings.setModeBits(0);
                settings.setCrcBits(0);
                settings.setPadBits(0);
                settings.setIdBits(0);
                settings.setTypeBits(0);
                settings.setCountBits(7);
                settings.setFlagBits(2);
                break;
            }
            // Any other code, including an unknown one, returns the all-8 defaults instead of
            // failing.
            default:
                break;
        }
        return settings;
    }

    /**
     * For example, forDeviceCode(131).valueFor(226) returns count, which is 7, and
     * forDeviceCode(65).valueFor(234) returns crc, which is still 8.
     */
    public int valueFor(int code) {
        switch (code) {
            case 232: {
                return rateBits;
            }
            case 228: {
                return sizeBits;
            }
            case 234: {
                return crcBits;
            }
            case 233: {
                return modeBits;
            }
            case 240: {
                return padBits;
            }
            case 235: {
                return typeBits;
            }
            case 236: {
                return idBits;
            }
            case 226: {
                return countBits;
            }
            case 225: {
                return flagBits;
            }
            // Returns -1 for an unknown code. No field can hold -1, because every stored value is
            // between 0 and 8.
            default:
                return -1;
        }
    }

    //endregion

    //region setters and getters

    private void setSizeBits(int value) {
        this.sizeBits = value;
    }

    private void setCountBits(int value) {
        this.countBits = value;
    }

    private void setCrcBits(int value) {
        this.crcBits = value;
    }

    private void setModeBits(int value) {
        this.modeBits = value;
    }

    private void setPadBits(int value) {
        this.padBits = value;
    }

    private void setTypeBits(int value) {
        this.typeBits = value;
    }

    private void setRateBits(int value) {
        this.rateBits = value;
    }

    private void setIdBits(int value) {
        this.idBits = value;
    }

    private void setFlagBits(int value) {
        this.flagBits = value;
    }

    //endregion
}
