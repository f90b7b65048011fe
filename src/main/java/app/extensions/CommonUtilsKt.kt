/*
 * Provides top-level helpers that validate and mask contact text, format and anchor timestamps in
 * the device's default zone, and check the platform and build. The date helpers load epoch millis
 * into a Calendar and pin it to midnight, noon or 5 PM. They then shift it by whole days, and the
 * today, yesterday and window checks compare those pinned values against
 * DateFormatter.getNowMillis(). Phone masking relies on findIndexOf to cut the mask just after the
 * last placeholder it can fill. None of the functions keep state between calls.
 */
package app.extensions

import android.content.Context
import android.net.Uri
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.util.Patterns
import com.elsadex.cadence.BuildConfig
import com.elsadex.cadence.R
import com.elsadex.cadence.util.DateFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import okhttp3.Request
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * A value passes only if Android's loose PHONE pattern matches and it holds exactly ten digits, so
 * an eleven-digit number with a leading country code fails.
 */
fun String.validPhoneNumber(): Boolean {
    val isMatchedByAndroidPatterns = Patterns.PHONE.matcher(this).matches()
    val is10DigitPhoneNumber = this.count { it.isDigit() } == 10

    return isMatchedByAndroidPatterns && is10DigitPhoneNumber
}

fun String.isValidZip(): Boolean = isNotEmpty() && length == 5 && all { it.isDigit() }

/**
 * Non-digits are stripped, the mask is cut after the placeholder matching the digit count, and
 * each remaining placeholder becomes %c for String.format. Example: "5551234" with the default
 * mask is cut at the seventh '#', giving "(555) 123-4". Input with no digits, or with more digits
 * than the mask has placeholders (findIndexOf returns -1), comes back unchanged.
 */
fun String.maskPhone(mask: String = "(###) ###-####"): String {
    val phone = this.replace("[^0-9]".toRegex(), "").toCharArray()

    return phone
        .takeIf { it.isNotEmpty() }
        ?.let { mask.findIndexOf('#', it.size) }
        ?.takeIf { it >= 0 }
        ?.let { endIndex ->
            mask.substring(0..endIndex).replace("#", "%c")
        }
        ?.let { String.format(it, *phone.toTypedArray()) }
        ?: this
}

fun String.unmaskPhone(): String = replace("[^0-9]".toRegex(), "")

// Index of the n-th occurrence of the given char (at least the first), or -1
fun String.findIndexOf(
    char: Char,
    occurrence: Int
): Int {
    // An occurrence of zero or below is treated as 1, so the first match is returned.
    val targetCount = maxOf(1, occurrence)
    var charCount = 0

    // The return inside the lambda exits the whole function at the first index where the tally
    // reaches the target.
    forEachIndexed { i, c ->
        if (c == char) charCount++
        if (charCount == targetCount) return i
    }

    return -1
}

/**
 * The month is zero-based, as Calendar expects, and only the date fields are set, so the hour,
 * minute, second and millisecond of the current moment are kept.
 */
fun getMillisForDate(year: Int, month: Int, dayOfMonth: Int): Long =
    Calendar.getInstance().apply { set(year, month, dayOfMonth) }.timeInMillis

/**
 * Dates in the same year as the injected clock get the weekday, month and day plus a localized
 * suffix. Dates in other years drop the suffix and add the year instead.
 */
fun Long.formatDisplayDate(
    context: Context,
): String =
    Instant.ofEpochMilli(DateFormatter.getNowMillis())
        .atZone(ZoneId.systemDefault())
        .takeIf { it.year == Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).year }
        ?.let { formatMillis("EEEE, MMMM d") + getDaySuffix(this, context) }
        ?: formatMillis("EEEE, MMMM d, yyyy")

fun Long.formatMillis(
    pattern: String,
): String =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern(pattern))

/**
 * Uses SimpleDateFormat with the default locale, unlike formatMillis, which uses the threeten
 * formatter.
 */
fun Long.formatDate(
    dateFormat: String,
): String =
    SimpleDateFormat(dateFormat, Locale.getDefault()).format(this)

fun getDaySuffix(
    millis: Long,
    context: Context,
): String {
    val cal = Calendar.getInstance()
    cal.timeInMillis = millis
    // The days 11, 12 and 13 fall in the 4..20 range, so they take the general suffix rather than
    // the ones used for 1, 2 and 3.
    return when (cal.get(Calendar.DATE)) {
        1, 21, 31 -> context.getString(R.string.day_suffix_1)
        2, 22 -> context.getString(R.string.day_suffix_2)
        3, 23 -> context.getString(R.string.day_suffix_3)
        in 4..20, in 24..30 -> context.getString(R.string.day_suffix_n)
        else -> ""
    }
}

fun String.formatPhoneNumber(): String =
    if (isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
        PhoneNumberUtils.formatNumber(this, Locale.getDefault().country)
    } else {
        PhoneNumberUtils.formatNumber(this)
    } ?: this

/**
 * Takes the first character of each trimmed segment and concatenates them, so "Jane Q Doe" with "
 * " gives "JQD".
 */
fun String.getAllFirstLetters(
    delimiter: String,
): String =
    this
        .split(delimiter)
        .asSequence()
        .map {
            it.trim()[0].toString()
        }
        .reduce { acc, it -> acc + it }

/**
 * Lowercases the whole string first, so only the first letter of each word ends up title-cased:
 * "hELLO wORLD" becomes "Hello World".
 */
fun String.capitalizeWords(separator: String = " "): String =
    Locale.getDefault().let { locale ->
        lowercase(locale).split(separator).joinToString(separator) { it.replaceFirstChar { it.titlecase(locale) } }
    }

/**
 * Names not listed map to -1.
 */
fun String.toLogType(): Int =
    when (this) {
        "SYSTEM_DATA_LOG" -> 225
        "FAULT_LOG" -> 226
        "CHARGE_LOG" -> 228
        "PROGRAM_USAGE_LOG" -> 232
        "MAINTENANCE_LOG" -> 233
        "IMPEDANCE_LOG" -> 234
        "PROGRAM_SCHEDULE_LOG" -> 235
        "RATING_LOG" -> 236
        "MRI_LOG" -> 240
        else -> -1
    }

/**
 * The hour is pinned before the day shift, so days=1 yields 5 PM tomorrow in the default zone.
 */
fun getDateAtFivePm(
    millis: Long,
    days: Int = 0,
): Date {
    val cal = Calendar.getInstance()
    cal.timeInMillis = millis
    cal[Calendar.HOUR_OF_DAY] = 17
    cal[Calendar.MINUTE] = 0
    cal[Calendar.SECOND] = 0
    cal[Calendar.MILLISECOND] = 0
    cal.add(Calendar.DATE, days)
    return cal.time
}

fun getDateAtNoon(
    millis: Long,
    days: Int = 0,
): Date {
    val cal = Calendar.getInstance()
    cal.timeInMillis = millis
    cal[Calendar.HOUR_OF_DAY] = 12
    cal[Calendar.MINUTE] = 0
    cal[Calendar.SECOND] = 0
    cal[Calendar.MILLISECOND] = 0
    cal.add(Calendar.DATE, days)
    return cal.time
}

/**
 * Clears the time to local midnight, moves by whole days, then adds the offset. Example: days=-1
 * with offsetMillis=3600000 gives 1 AM yesterday.
 */
fun Long.getMidnightOffset(
    days: Int = 0,
    offsetMillis: Long = 0,
): Date {
    val cal = Calendar.getInstance()
    cal.timeInMillis = this
    cal[Calendar.HOUR_OF_DAY] = 0
    cal[Calendar.MINUTE] = 0
    cal[Calendar.SECOND] = 0
    cal[Calendar.MILLISECOND] = 0
    cal.add(Calendar.DATE, days)
    cal.add(Calendar.MILLISECOND, offsetMillis.toInt())
    return cal.time
}

/**
 * Non-positive millis yield 0. Otherwise the result is the local hour*60+minute, so 14:30 gives
 * 870.
 */
fun getMinutesOfDay(millis: Long): Int =
    if (millis <= 0) {
        0
    } else {
        Calendar.getInstance().let { cal ->
            cal.timeInMillis = millis
            (cal[Calendar.HOUR_OF_DAY] * 60) + cal[Calendar.MINUTE]
        }
    }

fun isSdkAtLeast(sdk: Int) = Build.VERSION.SDK_INT >= sdk

/**
 * Both sides are reduced to local midnight, so equal Dates mean the same calendar day.
 */
fun Long.isSameDayAsToday(): Boolean =
    getMidnightOffset() == DateFormatter.getNowMillis().getMidnightOffset()

fun Long.isYesterday(): Boolean =
    getMidnightOffset() == DateFormatter.getNowMillis().getMidnightOffset(-1)

// Now is between midnight and one millisecond before noon today
fun isInCurrentWindow(): Boolean =
    DateFormatter.getNowMillis() >= DateFormatter.getNowMillis().getMidnightOffset().time &&
        DateFormatter.getNowMillis() < (getDateAtNoon(DateFormatter.getNowMillis()).time - 1)

// Outside the morning window and later than 5 PM today
fun isPastDeadline(): Boolean =
    !isInCurrentWindow() && DateFormatter.getNowMillis() > getDateAtFivePm(DateFormatter.getNowMillis()).time

fun Request.Builder.addAuthorizationHeader(value: String): Request.Builder = header("Authorization", "Bearer $value")

/**
 * When the scheme is missing or not in the list, it is replaced by defaultScheme, which is the
 * first listed scheme unless given. With an empty list and no default, the scheme is set to null.
 */
fun Uri.ensureScheme(
    expectedSchemes: List<String>,
    defaultScheme: String? = expectedSchemes.getOrNull(0),
): Uri =
    if (!expectedSchemes.contains(scheme ?: "")) {
        buildUpon()
            .scheme(defaultScheme)
            .build()
    } else {
        this
    }

/**
 * True only when the build type is exactly "release".
 */
val isReleaseBuild
    get() = BuildConfig.BUILD_TYPE == "release"
