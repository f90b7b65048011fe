/*
 * Lists 60 spinal levels in order, with Unassigned at ordinal 0, and maps an ordinal back to its
 * constant name.
 */
package app.rf.protocol;

public enum SpinalLevel {
    Unassigned,
    C1,
    C1_5,
    C2,
    C2_5,
    C3,
    C3_5,
    C4,
    C4_5,
    C5,
    C5_5,
    C6,
    C6_5,
    C7,
    C7_5,
    T1,
    T1_5,
    T2,
    T2_5,
    T3,
    T3_5,
    T4,
    T4_5,
    T5,
    T5_5,
    T6,
    T6_5,
    T7,
    T7_5,
    T8,
    T8_5,
    T9,
    T9_5,
    T10,
    T10_5,
    T11,
    T11_5,
    T12,
    T12_5,
    L1,
    L1_5,
    L2,
    L2_5,
    L3,
    L3_5,
    L4,
    L4_5,
    L5,
    L5_5,
    S1,
    S1_5,
    S2,
    S2_5,
    S3,
    S3_5,
    S4,
    S4_5,
    S5,
    S5_5,
    X1;

    public static String nameAt(int index) {
        SpinalLevel[] levels = SpinalLevel.values();
        // Out-of-range input falls back to the same name as index 0. For example, nameAt(1) is C1,
        // while nameAt(-1) and nameAt(60) both give Unassigned.
        if (index < 0 || index >= levels.length)
            return Unassigned.name();
        return levels[index].name();
    }
}
