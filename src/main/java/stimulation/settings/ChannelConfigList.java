package stimulation.settings;

import java.util.ArrayList;

/**
 * The program schedules read from a stimulator.
 */
public class ChannelConfigList extends ArrayList<ProgramSchedule> {
}
