/*
 * Wraps a BitFieldPair of two 16-bit fields, naming its first value start and its second value
 * end.
 */
package stimulation.settings;

import app.rf.link.model.BitField16;
import app.rf.link.schedule.BitFieldPair;

/**
 * The program and host data sync ids of one program, read as a start and an end.
 */
public class RangePair extends BitFieldPair {

    public RangePair(BitField16 start, BitField16 end) {
        super(start, end);
    }

    public BitField16 getStart() {
        return getFirst();
    }

    public BitField16 getEnd() {
        return getSecond();
    }
}
