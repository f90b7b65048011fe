package app.fitness

import com.google.gson.annotations.SerializedName
import java.util.TimeZone

/**
 * logTimeOffset is serialized as tzOffset and defaults to the zone's offset in milliseconds at
 * logTime, daylight saving included.
 */
data class HealthData(
    val activeTime: Long = 0,
    val calories: Int = 0,
    val distance: Int = 0,
    val flightsClimbed: Int = 0,
    val logTime: Long,
    val provider: DataProvider,
    val sleepDuration: Long = 0,
    val sleepQuality: List<SleepQuality> = emptyList(),
    val steps: Int = 0,
    val heartRate: Int = 0,
    @get:SerializedName("tzOffset")
    val logTimeOffset: Long = TimeZone.getDefault().getOffset(logTime).toLong()
) {
    enum class DataProvider { fitbit, samsung, google, apple }
}
