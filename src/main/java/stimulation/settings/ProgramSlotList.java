package stimulation.settings;

import java.util.ArrayList;

/**
 * The programs read from a stimulator.
 */
public class ProgramSlotList extends ArrayList<Program> {
}
