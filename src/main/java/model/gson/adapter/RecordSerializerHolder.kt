package model.gson.adapter

import e.e.b.a.telemetry.status.StimulatorProperties
import com.google.gson.JsonSerializer

/**
 * Public handle to the module-internal record serializer, typed as JsonSerializer.
 */
object RecordSerializerHolder {
    val recordAdapter: JsonSerializer<StimulatorProperties> = RecordSerializer
}
