/*
 * Holds two BitField16 values in the order they were passed to the constructor and adds no other
 * logic.
 */
package app.rf.link.schedule;

import app.rf.link.model.BitField16;

public class BitFieldPair {
    private BitField16 first;
    private BitField16 second;

    public BitFieldPair(BitField16 first, BitField16 second) {
        this.first = first;
        this.second = second;
    }

    public BitField16 getFirst() {
        return first;
    }

    public BitField16 getSecond() {
        return second;
    }
}
