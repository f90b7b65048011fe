/*
 * Lets other modules register the internal schedule serializer with Gson; the property always
 * returns the same singleton.
 */
package model.gson.adapter

import stimulation.settings.ProgramSchedule
import com.google.gson.JsonSerializer

/**
 * Public handle to the module-internal schedule serializer, typed as JsonSerializer.
 */
object ProgramScheduleSerializerHolder {
    val programScheduleAdapter: JsonSerializer<ProgramSchedule> = ProgramScheduleSerializer
}
