/*
 * Decodes one electrode byte into a polarity flag and a percentage. ElectrodesData creates 33 of
 * these for each selected channel.
 */
package stimulation.settings;

import app.rf.link.model.ByteField;
import app.util.ByteUtils;

/**
 * Holds a single electrode's polarity (anode or cathode) and its percentage.
 */
public class ElectrodeSetting {

    private int electrodeNumber;

    private boolean isAnode;

    private int percentage;

    private ByteField rawValue;

    /**
     * electrodeNumber is whatever index the caller passes; ElectrodesData passes the 0-based
     * position of the byte within its channel. A null rawValue leaves the polarity false and the
     * percentage 0.
     */
    public ElectrodeSetting(int electrodeNumber, ByteField rawValue) {
        this.rawValue = rawValue;
        this.electrodeNumber = electrodeNumber;
        parseFields();
    }

    private void parseFields() {
        if (rawValue != null) {
            // Bit 7 is the polarity (set: anode), the lower bits are the percentage.
            isAnode = rawValue.isBitSet(7);
            // The percentage is the raw byte with bit 7 cleared, so the polarity flag never adds
            // to it.
            percentage = ByteUtils.clearBit(rawValue.getValue(), 7);
        }
    }

    public ByteField getRawValue() {
        return rawValue;
    }

    public int getElectrodeNumber() {
        return electrodeNumber;
    }

    public int getPercentage() {
        return percentage;
    }

    public boolean isAnode() {
        return isAnode;
    }

    @Override
    public String toString() {
        return "{" +
                "\"ElectrodeNumber\":" + electrodeNumber +
                ",\n\"IsPolarityAnode\":" + isAnode +
                ",\n\"Percentage\":" + percentage +
                '}';
    }
}
