/*
 * Parses a program's host block using a running offset, so the steps must stay in this order. Four
 * ChannelHostData records of 22 bytes start at offsets 0, 22, 44 and 66. A 10-byte ASCII program
 * name follows at bytes 88 to 97. Then four ChannelExternalData records of 9 bytes start at 98,
 * 107, 116 and 125, for 134 bytes in all. Each record's getLength decides where the next one
 * begins.
 */
package stimulation.settings;

import app.util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Host data of a program: its name and each channel's host and external host data.
 */
public class ProgramHostData {

    private byte[] rawData;

    /**
     * Holds channels 1 to 4 in order.
     */
    private List<ChannelHostData> channelHostDataList;

    private String programName;

    /**
     * Has no getter, so it is reachable only through toString.
     */
    private List<ChannelExternalData> channelExternalHostDataList;

    public ProgramHostData(byte[] rawData) {
        this.rawData = rawData;
        parseFields();
    }

    /**
     * As with the external list below, a comma goes only between elements, and an empty list
     * prints "[]".
     */
    private String formatChannelHostData(List<ChannelHostData> data) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Iterator<ChannelHostData> iterator = data.iterator(); iterator.hasNext(); ) {
            ChannelHostData hostData = iterator.next();
            builder.append(hostData.toString());
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    private String formatChannelExternalData(List<ChannelExternalData> data) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Iterator<ChannelExternalData> iterator = data.iterator(); iterator.hasNext(); ) {
            ChannelExternalData externalData = iterator.next();
            builder.append(externalData.toString());
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    private void parseFields() {

        if (rawData != null) {

            channelHostDataList = new ArrayList<>();

            int offset = 0;

            for (int i = 0; i < 4; i++) {
                // Each record receives a copy of everything from offset to the end, so its own
                // indexes start at 0 and it reads only its prefix.
                channelHostDataList.add(new ChannelHostData(i + 1, Arrays.copyOfRange(rawData,
                        offset, rawData.length)));
                // Advances by the length the record reports, which is 22 after a successful parse.
                offset += channelHostDataList.get(i).getLength();
            }

            // If the array ends partway through the name, Arrays.copyOfRange pads the copy with
            // zero bytes. A start index beyond the array throws instead.
            programName = ByteUtils.toAsciiString(Arrays.copyOfRange(rawData,
                    offset, offset + 10));
            offset += 10;

            channelExternalHostDataList = new ArrayList<>();

            for (int i = 0; i < 4; i++) {
                channelExternalHostDataList.add(new ChannelExternalData(i + 1,
                        Arrays.copyOfRange(rawData, offset, rawData.length)));
                // Advances by 9 per external record, so the fourth record ends at byte 134.
                offset += channelExternalHostDataList.get(i).getLength();
            }
        }
    }

    public List<ChannelHostData> getChannelHostDataList() {
        return channelHostDataList;
    }

    public String getProgramName() {
        return programName;
    }

    /**
     * Formats both lists, so it needs a non-null rawData at construction.
     */
    @Override
    public String toString() {
        return "{" +
                "\"ProgramName\":\"" + programName +
                "\", \"ChannelHostDataList\":" + formatChannelHostData(channelHostDataList) +
                ", \"ChannelExternalHostDataList\":" + formatChannelExternalData(channelExternalHostDataList) +
                '}';
    }
}
