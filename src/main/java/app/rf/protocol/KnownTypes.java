/*
 * Lists the record type codes that are recognised.
 */
package app.rf.protocol;

import java.util.Arrays;
import java.util.List;

/**
 * The record types a PackedRecord can carry in its top 3 bits: 0 an IPG, 1 a link, 2 a remote
 * command word, 4 an ETS, 7 no device (0xFFFFFF).
 */
public final class KnownTypes {

    private KnownTypes() {
    }

    public static List<Integer> getAll() {
        // Arrays.asList gives a fixed-size list, so calling add or remove on it throws.
        return Arrays.asList(0, 1, 2, 4, 7);
    }
}
