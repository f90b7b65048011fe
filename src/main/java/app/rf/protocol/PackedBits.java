package app.rf.protocol;

public class PackedBits {

    //region fields

    private int high;
    private int low;

    //endregion

    //region constructor

    public PackedBits(int high, int low) {
        this.high = high;
        this.low = low;
    }

    /**
     * Mask 56 (0b111000) takes bits 3 to 5 as high, and mask 7 takes bits 0 to 2 as low. Bits 6
     * and 7 are dropped. For example, 43 (0b101011) gives high 5 and low 3.
     */
    public PackedBits(byte packed) {
        this.high = (packed & 56) >> 3;
        this.low = packed & 7;
    }

    //endregion

    //region public methods

    public byte pack() {
        return (byte) ((byte) high << 3 | (byte) low);
    }

    //endregion

    //region setters and getters

    public int getHigh() {
        return high;
    }

    //endregion
}
