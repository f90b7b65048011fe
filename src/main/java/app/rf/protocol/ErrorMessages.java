/*
 * Keeps three fixed tables that map numeric error codes to readable messages: one for argument and
 * response-check failures, one for telemetry link failures and one for command rejections. All
 * three are built in the static block at class load and handed out by static getters. The same
 * number appears in more than one table, for example 41 and 65 in both the telemetry and command
 * tables, so a caller must know which kind of error it holds before choosing a table.
 */
package app.rf.protocol;

import java.util.Hashtable;

public class ErrorMessages {

    //region fields

    private static Hashtable<Integer, String> argumentErrors;
    /**
     * Telemetry keys run from 33 to 67, with gaps.
     */
    private static Hashtable<Integer, String> telemetryErrors;
    /**
     * Command keys mostly fall between 2 and 132, plus one outlier at 4407.
     */
    private static Hashtable<Integer, String> commandErrors;

    static {
        // The tables are created before any put, because the puts below run in the same static
        // block and would fail on a null table.
        argumentErrors = new Hashtable<>();
        telemetryErrors = new Hashtable<>();
        commandErrors = new Hashtable<>();

        // Argument codes sit at the top of the unsigned 16-bit range, 65535 down to 65533, so they
        // cannot clash with any telemetry or command key below.
        argumentErrors.put(65535, "Invalid Argument passed");
        argumentErrors.put(65534, "Invalid crc in response");
        argumentErrors.put(65533, "Invalid data in response");

        // Gaps such as 34, 36 and 40 have no message, and a lookup on them returns null.
        telemetryErrors.put(33, "The response from IPG had a bad CRC");
        telemetryErrors.put(35, "The stimulator responds, but the telemetry communication failed and command packet transaction is incomplete");
        telemetryErrors.put(37, "There is no response in the time allowed");
        telemetryErrors.put(38, "Start code not found in the reply from the implant");
        telemetryErrors.put(39, "Response has wrong host telemetry ID");
        telemetryErrors.put(41, "Response from IPG/ETS has incorrect transport code");
        telemetryErrors.put(48, "Wand has internal HW error condition");
        telemetryErrors.put(49, "Incoming message has wrong CRC");
        telemetryErrors.put(50, "Invalid command length");
        telemetryErrors.put(51, "Incoming message from the CP was not received in the allowed time");
        telemetryErrors.put(52, "Incoming message does not refer to a known command");
        telemetryErrors.put(58, "Incoming message has invalid command parameter");
        telemetryErrors.put(59, "Incoming message has invalid password");
        telemetryErrors.put(60, "Wand is not linked to any stimulator");
        telemetryErrors.put(61, "Invalid Wand ID");
        telemetryErrors.put(62, "CP Serial communication session not open or already opened");
        telemetryErrors.put(64, "Invalid Transport code found in the Message");
        telemetryErrors.put(65, "The destination code is not allowed (i.e. Wand has been linked to IPG, but message is targeted for an ETS)");
        telemetryErrors.put(66, "During switch to Bootloader code, the Boot CRC verification failed");
        telemetryErrors.put(67, "Response from IPG/ETS has invalid Pad Byte number");

        // A few keys are inserted out of numeric order (68 before 67), which has no effect on
        // Hashtable lookups. Several messages end with a trailing space, and that space is part of
        // the stored string.
        commandErrors.put(2, "Command Error: invalid CRC");
        commandErrors.put(4, "Command Error: invalid Destination Device Type");
        commandErrors.put(6, "Command Error: Unknown Command or Bad Option Byte");
        commandErrors.put(7, "Command Error: No Room in Message for Response");
        commandErrors.put(8, "Command Error: invalid Password");
        commandErrors.put(10, "Command Error: Expected more Parameters");
        commandErrors.put(13, "Command Error: Unsupported Parameter");
        commandErrors.put(15, "Command Error: Parameter Out of Range");
        commandErrors.put(16, "Command Error: Don't Extend Session ");
        commandErrors.put(24, "Command Error: Invalid FileId");
        commandErrors.put(34, "Command Error: Not in Download mode ");
        commandErrors.put(39, "Command Error: Command not supported over Telemetry");
        commandErrors.put(40, "Command Error: Channel number out of range");
        commandErrors.put(41, "Command Error: Unsupported Program number");
        commandErrors.put(42, "Command Error: Command not supported over Serial ");
        commandErrors.put(50, "Command Error: Channel Mask is Zero ");
        commandErrors.put(56, "Command Error: Log File empty");
        commandErrors.put(57, "Command Error: Not Log FileId");
        commandErrors.put(58, "Command Error: Transaction mode out of range");
        commandErrors.put(59, "Command Error: Transaction Mismatch ");
        commandErrors.put(61, "Command Error: Case Mask out of range");
        commandErrors.put(63, "Command Error: Copy Src and Dest are the same ");
        commandErrors.put(65, "Command Error: Invalid Asic Buf number ");
        commandErrors.put(68, "Command Error: Command restricted by Ate Only ");
        commandErrors.put(67, "Command Error: Command restricted by Mri mode ");
        commandErrors.put(69, "Command Error: Command restricted by Active state");
        commandErrors.put(70, "Command Error: Command restricted by Eos Expiration");
        commandErrors.put(71, "Command Error: Command restricted Flash writes");
        commandErrors.put(72, "Command Error: Ti Adc is Busy");
        commandErrors.put(73, "Command Error: Attempt to read past end of LogRec");
        commandErrors.put(80, "Command Error: Stimulation Off ");
        commandErrors.put(81, "Command Error: Arbitration Off ");
        commandErrors.put(83, "Command Error: Too many parameters");
        commandErrors.put(85, "Command Error: Ipg in Storage mode");
        commandErrors.put(96, "Command Error: Mri modeisOff ");
        commandErrors.put(97, "Command Error: Mri mode is disabled ");
        commandErrors.put(99, "Command Error: Fails to enter Mri mode for Active Faults");
        commandErrors.put(100, "Command Error: Reed Switch is disabled ");
        commandErrors.put(112, "Command Error: NPolar Impedance measurement failed ");
        commandErrors.put(128, "Command Error: Sms mode is On");
        commandErrors.put(129, "Command Error: Invalid SessionId");
        commandErrors.put(130, "Command Error: Reset Emulation is On");
        commandErrors.put(131, "Command Error: Boundary values overwritten");
        commandErrors.put(132, "Command Error: Reset Emulation is Off");
        // This is the only key above 132, and its message starts with Program Error rather than
        // Command Error, so a caller cannot rely on the prefix.
        commandErrors.put(4407, "Program Error: Core program did not pass CRC integrity check.");
    }

    //endregion

    //region setters and getters

    public static Hashtable<Integer, String> getArgumentErrors() {
        // Returns the live static table, not a copy, so a put or remove by any caller changes what
        // every later caller sees.
        return argumentErrors;

    }

    public static Hashtable<Integer, String> getCommandErrors() {
        // The returned table is the same one built at class load, shared like the other getters.
        return commandErrors;

    }

    public static Hashtable<Integer, String> getTelemetryErrors() {
        // Hashtable methods are synchronized, so concurrent gets on this shared table need no
        // extra locking. A get on an unlisted code returns null.
        return telemetryErrors;
    }

    //endregion
}
