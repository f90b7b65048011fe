/*
 * Gives code outside the module the internal StimulatorPropertiesSerializer object, typed only as
 * JsonSerializer<StimulatorProperties> so its own type stays hidden.
 */
package model.gson.adapter

import e.e.b.a.telemetry.status.StimulatorProperties
import com.google.gson.JsonSerializer

/**
 * Public handle to the module-internal stimulator properties serializer, typed as JsonSerializer.
 */
object StimulatorPropertiesSerializerHolder {
    val stimulatorPropertiesAdapter: JsonSerializer<StimulatorProperties> = StimulatorPropertiesSerializer
}
