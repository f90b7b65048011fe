/*
 * Holds a boolean flag together with two BitField16 values. It stores what the constructor
 * receives and returns it through getters, with no setters.
 */
package sync.records;

import app.rf.link.model.BitField16;

@SuppressWarnings("ALL")
public class FlaggedPair {
    private boolean flag;
    private BitField16 first;
    private BitField16 second;

    public FlaggedPair(boolean flag, BitField16 first, BitField16 second) {
        this.flag = flag;
        this.first = first;
        this.second = second;
    }

    public BitField16 getFirst() {
        return first;
    }

    public BitField16 getSecond() {
        return second;
    }

    public boolean isFlag() {
        return flag;
    }
}
