/*
 * Aggregates the parts of one stimulation program that have already been parsed. These are the
 * program-level data, each channel's waveform parameters, the electrode block and the host data,
 * together with the program number and a clinician flag. It does no parsing of its own. It holds
 * references and renders nested JSON-like text by delegating to each part's toString.
 */
package stimulation.settings;

import java.util.Iterator;
import java.util.List;

/**
 * Program settings from a user or clinician.
 */
public class Program {

    private int programNumber;

    private boolean isClinicianProgram;

    private ProgramData programData;

    private List<WaveformParameters> channelDataList;

    private ElectrodesData electrodeData;

    private ProgramHostData programHostData;

    /**
     * Stores every reference as given, without copying or null checks. toString needs all four
     * parts and the list to be non-null.
     */
    public Program(ProgramData programData, List<WaveformParameters> channelDataList,
                   ElectrodesData electrodeData, ProgramHostData programHostData, int programNumber,
                   boolean isClinicianProgram) {
        this.programData = programData;
        this.channelDataList = channelDataList;
        this.electrodeData = electrodeData;
        this.programHostData = programHostData;
        this.programNumber = programNumber;
        this.isClinicianProgram = isClinicianProgram;
    }

    /**
     * A comma is added only when iterator.hasNext is true, so there is no trailing comma, and an
     * empty list gives "[]".
     */
    private String formatChannelDataList(List<WaveformParameters> data) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Iterator<WaveformParameters> iterator = data.iterator(); iterator.hasNext(); ) {
            WaveformParameters params = iterator.next();
            builder.append(params.toString());
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    public List<WaveformParameters> getChannelDataList() {
        return channelDataList;
    }

    public ElectrodesData getElectrodeData() {
        return electrodeData;
    }

    public ProgramData getProgramData() {
        return programData;
    }

    public ProgramHostData getProgramHostData() {
        return programHostData;
    }

    public int getProgramNumber() {
        return programNumber;
    }

    public boolean isClinicianProgram() {
        return isClinicianProgram;
    }

    /**
     * The sections appear in this order: the clinician flag, the number, the program data, the
     * channel list, the electrodes and the host data.
     */
    @Override
    public String toString() {
        return "{" +
                "\"Program\":\n" +
                "{\n" +
                "\"IsClinicianProgram\":" + isClinicianProgram +
                ",\n\"ProgramNumber\":" + programNumber +
                ",\n\"ProgramData\":" + programData.toString() +
                ",\n\"ChannelDataList\":\n" + formatChannelDataList(channelDataList) +
                ",\n\"ElectrodeData\":\n" + electrodeData.toString() +
                ",\n\"ProgramHostData\":" + programHostData.toString() +
                "}" +
                "}";
    }
}
