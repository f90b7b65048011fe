/*
 * Runs a block only when an array of data types holds a requested type or ALL, and otherwise
 * returns the given default.
 */
package app.fitness

inline fun <T> Array<GoogleFitDataType>.ifContains(
    type: GoogleFitDataType,
    default: T,
    ifBlock: () -> T
): T = if (contains(type) || contains(GoogleFitDataType.ALL)) ifBlock() else default

inline fun <T> Array<GoogleFitDataType>.ifContainsAny(
    vararg types: GoogleFitDataType,
    default: T,
    ifBlock: () -> T
): T {
    types.forEach { if (contains(it) || contains(GoogleFitDataType.ALL)) return ifBlock() }
    return default
}
