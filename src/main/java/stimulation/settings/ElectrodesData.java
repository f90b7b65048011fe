/*
 * Parses an electrode block. It starts with a mask byte whose four lowest bits select channels 1
 * to 4. Each selected channel is followed by its 33 electrode bytes, in ascending channel order.
 * The results go into a map keyed by the 1-based channel number, and toString renders them as
 * JSON-like text.
 */
package stimulation.settings;

import android.util.ArrayMap;

import app.rf.link.model.ByteField;

import java.util.Map;

public class ElectrodesData {

    /**
     * Only channels whose mask bit is set get an entry, so channels that are not selected are
     * absent rather than empty.
     */
    private ArrayMap<Integer, ElectrodeSetting[]> channelElectrodes;

    private ByteField channelMask;

    private byte[] rawData;

    public ElectrodesData(byte[] rawData) {
        this.rawData = rawData;
        parseFields();
    }

    /**
     * Each channel entry ends with "},". lastIndexOf then removes the comma after the final entry,
     * and an empty map yields "[]".
     */
    private String formatElectrodes(ArrayMap<Integer, ElectrodeSetting[]> data) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Map.Entry<Integer, ElectrodeSetting[]> pair : data.entrySet()) {
            builder.append("{ ");
            builder.append("\"ChannelNumber\" :");
            builder.append(pair.getKey());
            builder.append(",");
            builder.append(" \"DataArray\" :");
            builder.append("[");
            ElectrodeSetting[] electrodes = pair.getValue();
            for (ElectrodeSetting electrodeSetting : electrodes) {
                builder.append(electrodeSetting.toString());
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append("]");
            builder.append("},");
            builder.append("\n");
        }
        int lastComma = builder.lastIndexOf(",");
        if (lastComma >= 0) {
            builder.deleteCharAt(lastComma);
        }
        builder.append("]");
        return builder.toString();
    }

    private void parseFields() {

        if (rawData != null) {

            channelElectrodes = new ArrayMap<>();

            // Starts at 1 because byte 0 is the channel mask.
            int offset = 1;

            channelMask = new ByteField(rawData[0]);

            // Each channel set in the mask is followed by 33 electrode bytes.
            for (int i = 0; i < 4; i++) {

                // For example, mask 0x05 selects channels 1 and 3. Channel 1 reads bytes 1 to 33
                // and channel 3 reads bytes 34 to 66, so the block needs 67 bytes.
                if (channelMask.isBitSet(i)) {

                    ElectrodeSetting[] electrodes = new ElectrodeSetting[33];

                    for (int j = 0; j < electrodes.length; j++) {
                        ByteField electrodeByte = new ByteField(rawData[offset]);
                        electrodes[j] = new ElectrodeSetting(j, electrodeByte);
                        offset++;
                    }

                    // Channel keys are 1-based, whereas the mask bit index i is 0-based.
                    channelElectrodes.put(i + 1, electrodes);
                }
            }
        }
    }

    public ByteField getChannelMask() {
        return channelMask;
    }

    public ArrayMap<Integer, ElectrodeSetting[]> getChannelElectrodes() {
        return channelElectrodes;
    }

    /**
     * Reads channelMask directly, so it needs a non-null rawData at construction.
     */
    @Override
    public String toString() {
        return "{" +
                "\"ChannelMask\":" + channelMask.getShortValue() +
                ",\n\"ElectrodesDataArray\":" + formatElectrodes(channelElectrodes) +
                '}';
    }
}
