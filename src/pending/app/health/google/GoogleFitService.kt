/*
 * Reads Google Fit history one day at a time for a chosen set of metrics and turns each day into a
 * HealthData record. getHealthData clamps the time range, builds a DataReadRequest with one
 * aggregation per requested metric, reads it through the history client from FitnessManager, and
 * passes each returned bucket to summarize. summarize adds up data points by type and sorts
 * activity-summary durations into active time, stair climbing, naps and sleep stages.
 * checkPermissions first copies the constructor's type list into the shared
 * FitnessManager.dataTypes and then asks FitnessManager whether permission is held.
 */
package app.health.google

import androidx.appcompat.app.AppCompatActivity
import app.fitness.AppDispatchers
import app.fitness.FitnessManager
import app.fitness.GoogleFitDataType
import app.fitness.HealthData
import app.fitness.SleepSegment
import app.fitness.ifContains
import app.fitness.ifContainsAny
import com.google.android.gms.fitness.FitnessActivities
import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GoogleFitService(
    private val activity: AppCompatActivity,
    private val types: List<DataType>
) {

    companion object {
        /**
         * A ready-made list that callers can pass as the types constructor argument.
         */
        val defaultTypes = listOf(
            DataType.TYPE_STEP_COUNT_DELTA,
            DataType.AGGREGATE_STEP_COUNT_DELTA,
            DataType.TYPE_DISTANCE_DELTA,
            DataType.TYPE_CALORIES_EXPENDED,
            DataType.TYPE_HEART_RATE_BPM
        )
    }


    /**
     * Every ifContains call here gets a fallback (0, Unit or an empty list) next to the block that
     * computes the metric, so a metric that was not requested keeps its fallback.
     */
    private fun Bucket.summarize(vararg dataTypes: GoogleFitDataType): HealthData {
        var steps = 0
        var distance = 0
        var calories = 0
        var heartRate = 0

        var activeTime = 0L
        var flights = 0
        var naps = 0L
        val states = mutableMapOf<SleepSegment.Stage, Long>()

        steps = dataTypes.ifContains(GoogleFitDataType.STEPS, 0) {
            filterDataPoints(DataType.TYPE_STEP_COUNT_DELTA).fold(0) { acc, dataPoint ->
                acc + dataPoint.getValue(Field.FIELD_STEPS).asInt()
            }
        }
        distance = dataTypes.ifContains(GoogleFitDataType.DISTANCE, 0) {
            // Float distances are added as a Double and rounded once at the end, so 1234.6 + 0.5
            // gives 1235.1 and then 1235.
            filterDataPoints(DataType.TYPE_DISTANCE_DELTA)
                .fold(0.0) { acc, dataPoint ->
                    acc + dataPoint.getValue(Field.FIELD_DISTANCE).asFloat()
                }.roundToInt()
        }
        calories = dataTypes.ifContains(GoogleFitDataType.CALORIES, 0) {
            filterDataPoints(DataType.TYPE_CALORIES_EXPENDED)
                .fold(0.0) { acc, dataPoint ->
                    acc + dataPoint.getValue(Field.FIELD_CALORIES).asFloat()
                }.roundToInt()
        }
        heartRate = dataTypes.ifContains(GoogleFitDataType.HEARTBEAT, 0) {
            // Adds the FIELD_AVERAGE of each heart-rate summary point, so a day with a single
            // point of 72.4 gives 72.
            filterDataPoints(DataType.AGGREGATE_HEART_RATE_SUMMARY).fold(0.0) { acc, it ->
                acc + it.getValue(Field.FIELD_AVERAGE).asFloat()
            }.roundToInt()
        }

        // Each activity-summary point carries an activity name and a duration, and the when below
        // compares that name.
        for (dataSet in filterDataPoints(DataType.AGGREGATE_ACTIVITY_SUMMARY)) {
            val activityType = dataSet.getValue(Field.FIELD_ACTIVITY).asActivity()
            val duration = dataSet.getValue(Field.FIELD_DURATION).asInt()

            when (activityType) {
                // STILL and IN_VEHICLE points are dropped, so they add nothing to activeTime.
                FitnessActivities.STILL -> {}
                FitnessActivities.IN_VEHICLE -> {}
                FitnessActivities.STAIR_CLIMBING -> {
                    flights += dataTypes.ifContains(GoogleFitDataType.FLIGHTS, 0) {
                        duration
                    }
                }
                // Durations for the same stage add up, so two DEEP points of 1200 and 1800 give
                // 3000.
                FitnessActivities.SLEEP_DEEP -> {

                    dataTypes.ifContains(GoogleFitDataType.SLEEP, Unit) {
                        states.addDuration(SleepSegment.Stage.DEEP, duration)
                    }
                }
                FitnessActivities.SLEEP_AWAKE -> {
                    dataTypes.ifContains(GoogleFitDataType.SLEEP, Unit) {
                        states.addDuration(SleepSegment.Stage.WAKE, duration)
                    }

                }
                FitnessActivities.SLEEP_LIGHT -> {
                    dataTypes.ifContains(GoogleFitDataType.SLEEP, Unit) {
                        states.addDuration(SleepSegment.Stage.LIGHT, duration)
                    }

                }
                FitnessActivities.SLEEP_REM -> {
                    dataTypes.ifContains(GoogleFitDataType.SLEEP, Unit) {
                        states.addDuration(SleepSegment.Stage.REM, duration)
                    }

                }
                // The plain SLEEP activity feeds naps, which becomes sleepDuration and not a
                // sleep-quality segment.
                FitnessActivities.SLEEP -> {
                    naps += dataTypes.ifContains(GoogleFitDataType.SLEEP, 0) {
                        duration
                    }
                }
                else -> {
                    // Every activity not matched above is added here, and this step has no
                    // dataTypes check.
                    activeTime += duration
                }
            }
        }

        // mutableMapOf keeps insertion order, so there is one segment per stage, listed in the
        // order that stage first appeared.
        val sleep = dataTypes.ifContains(GoogleFitDataType.SLEEP, listOf()) {
            states.map { (segment, duration) ->
                SleepSegment(duration, segment.name)
            }
        }
        return HealthData(
            activeTime = activeTime,
            calories = calories,
            distance = distance,
            flightsClimbed = flights,
            logTime = getStartTime(TimeUnit.MILLISECONDS),
            provider = HealthData.DataProvider.google,
            sleepDuration = naps,
            steps = steps,
            heartRate = heartRate,
            sleepQuality = sleep
        )
    }

    /**
     * A stage that is not in the map yet starts from 0.
     */
    private fun MutableMap<SleepSegment.Stage, Long>.addDuration(stage: SleepSegment.Stage, duration: Int) {
        val current = this[stage]
        this[stage] = (current ?: 0L) + duration
    }

    /**
     * Merges the points from every data set of the given type into one list. If there are none,
     * the list is empty and the folds above return 0.
     */
    private fun Bucket.filterDataPoints(dataType: DataType): List<DataPoint> =
        dataSets.filter { it.dataType == dataType }.fold(listOf()) { acc, it ->
            acc + it.dataPoints
        }


    fun disconnect() {
        FitnessManager.disableAction(activity)
    }


    /**
     * The types parameter hides the constructor property of the same name. It selects both the
     * aggregations and the fields that get summarized.
     */
    fun getHealthData(
        from: Long, to: Long,
        types: Array<GoogleFitDataType>, result: (List<HealthData>) -> Unit,
    ) {
        GlobalScope.launch(AppDispatchers.mainDispatcher) {
            val currentTime = Calendar.getInstance().timeInMillis
            // A reversed range collapses to an empty one, so from=1000 and to=500 become 1000 to
            // 1000. A future end is cut back to the current time.
            val adjustedTo = when {
                to < from -> from
                to > currentTime -> currentTime
                else -> to
            }
            val request =
                DataReadRequest.Builder().setTimeRange(from, adjustedTo, TimeUnit.MILLISECONDS)
                    .bucketByTime(1, TimeUnit.DAYS).enableServerQueries()
            types.ifContains(GoogleFitDataType.STEPS, Unit) {
                // Steps come from the derived estimated_steps stream of the Play services package
                // and not from the default step source.
                val source = DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .setType(DataSource.TYPE_DERIVED).setStreamName("estimated_steps")
                    .setAppPackageName("com.google.android.gms").build()
                request.aggregate(source, DataType.AGGREGATE_STEP_COUNT_DELTA)
            }
            types.ifContains(GoogleFitDataType.DISTANCE, Unit) {
                request.aggregate(
                    DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA
                )
            }
            types.ifContains(GoogleFitDataType.CALORIES, Unit) {
                request.aggregate(
                    DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED
                )
            }
            // Active time, sleep and flights all come from the same activity summary, so a single
            // aggregation serves all three.
            types.ifContainsAny(
                *arrayOf(GoogleFitDataType.ACTIVE_TIME, GoogleFitDataType.SLEEP, GoogleFitDataType.FLIGHTS), default = Unit
            ) {
                request.aggregate(
                    DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY
                )
            }
            types.ifContains(GoogleFitDataType.HEARTBEAT, Unit) {
                request.aggregate(
                    DataType.TYPE_HEART_RATE_BPM, DataType.AGGREGATE_HEART_RATE_SUMMARY
                )
            }
            // If the provider returns null, or the read fails, no listener runs and result is
            // never called.
            FitnessManager.historyClientProvider(activity)?.readData(request.build())
                ?.addOnSuccessListener { response ->
                    val models = response.buckets.map {
                        it.summarize(*types)
                    }

                    // result runs on the io dispatcher, so a caller that updates UI has to switch
                    // threads itself.
                    GlobalScope.launch(AppDispatchers.ioDispatcher) {
                        result(models)
                    }
                }
        }
    }

    /**
     * Runs at once and calls exactly one of the two callbacks.
     */
    fun checkPermissions(onSuccess: () -> Unit, onError: (GoogleFitError) -> Unit) {
        FitnessManager.dataTypes = types
        when {
            FitnessManager.hasPermissionCheck(activity) -> onSuccess()
            else -> onError(GoogleFitError.PERMISSIONS_REQUIRED)
        }
    }

    fun requestPermissions(requestCode: Int) {
        FitnessManager.requestPermissionAction(activity, requestCode)
    }

    /**
     * Only PERMISSIONS_REQUIRED is produced in this class.
     */
    enum class GoogleFitError {
        PERMISSIONS_REQUIRED, UNKNOWN
    }


}
