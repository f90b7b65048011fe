package app.ipg.bluetooth

import app.rf.link.model.PackedRecord
import com.garteren.library.android.ipg.remote.NapiException
import com.garteren.library.android.ipg.remote.NetworkException

/**
 * Returns the error message for the given throwable.
 */
fun getErrorMessage(error: Throwable): String =
    if (error is NapiException && !error.errorCode.isNullOrEmpty())
        /**
         * A null or empty errorCode falls through, giving "Unknown" unless it is a
         * NetworkException.
         */
        error.errorCode
    else if (
        error is NetworkException) "error.no_internet"
    else "Unknown"

/**
 * Returns the name for the given [PackedRecord].
 */
fun PackedRecord.getTypeName() = when (type) {
    4 -> "ETS"
    0 -> "IPG"
    else -> "Other"
}

/**
 * Returns the log name for the given log type code.
 */
fun Int.getLogStringRes(): String {
    // Unlisted codes return text with the code in it, e.g. 7 gives "Not a log type: 7".
    return when (this) {
        234 -> "Impedance"
        225 -> "System Data"
        240 -> "MRI"
        226 -> "Fault"
        228 -> "Charge"
        236 -> "Rating"
        232 -> "Program Usage"
        235 -> "Program Schedule"
        233 -> "Maintenance"
        else -> "Not a log type: $this"
    }
}
